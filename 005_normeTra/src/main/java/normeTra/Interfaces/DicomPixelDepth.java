/*
 * Defines two int constants, 0 and 1, that name 8-bit and 16-bit pixel depth.
 */
package normeTra.Interfaces;

public interface DicomPixelDepth
{
    public static final int DICOM_PIXEL_8BIT = 0;
    public static final int DICOM_PIXEL_16BIT = 1;
}
