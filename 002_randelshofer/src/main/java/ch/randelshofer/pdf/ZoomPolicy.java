/*
 * Read by ZoomableViewportLayout, which computes a zoom factor for every value except FIXED_SIZE.
 */
package ch.randelshofer.pdf;

/**
 * How the page panel is sized in its viewport: to the width, the height or the whole of the
 * viewport, or at the zoom factor set by the user.
 */
public enum ZoomPolicy {
    FIT_WIDTH, FIT_HEIGHT, FIT_PAGE, FIXED_SIZE
}
