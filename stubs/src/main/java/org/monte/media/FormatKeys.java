/*
 * Stand-in for org.monte.media.FormatKeys, which no registry serves. Written from the calls in
 * this project: the keys of a Format that describe any media.
 */
package org.monte.media;

/**
 * Keys here are plain strings, whereas Monte Media declares them as typed FormatKey constants.
 */
public interface FormatKeys {

    enum MediaType {
        VIDEO
    }

    /** Value: a MediaType. */
    String MediaTypeKey = "mediaType";
    /** Value: the encoding as a four-character code, e.g. "MJPG". */
    String EncodingKey = "encoding";
    /** Value: the Java class of Buffer.data, e.g. BufferedImage.class. */
    String DataClassKey = "dataClass";
}
