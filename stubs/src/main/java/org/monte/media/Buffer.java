/*
 * Stand-in for org.monte.media.Buffer, which no registry serves. Written from the calls in this
 * project: one sample handed to MovieWriter.write.
 */
package org.monte.media;

import org.monte.media.math.Rational;

/**
 * Only three of the fields of Monte Media's Buffer are present; its flags, timestamps and other
 * fields are absent.
 */
public class Buffer {

    /** The format of data (its DataClassKey). */
    public Format format;
    /** How long the sample lasts, in seconds. */
    public Rational sampleDuration;
    /** The sample, e.g. a BufferedImage. */
    public Object data;
}
