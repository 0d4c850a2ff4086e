/*
 * Stand-in for org.monte.media.VideoFormatKeys, which no registry serves. Written from the calls
 * in this project: the keys of FormatKeys plus those that describe a video track.
 */
package org.monte.media;

public interface VideoFormatKeys extends FormatKeys {

    /** Value: frames per second, a math.Rational. */
    String FrameRateKey = "frameRate";
    /** Value: frame width in pixels, an Integer. */
    String WidthKey = "width";
    /** Value: frame height in pixels, an Integer. */
    String HeightKey = "height";
    /** Value: bits per pixel, an Integer. */
    String DepthKey = "depth";
}
