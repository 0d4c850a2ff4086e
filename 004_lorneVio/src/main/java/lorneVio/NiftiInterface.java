/*
 * Declares the NIfTI header constants for voxel data types, measurement units and orientation
 * codes, which any implementing class can use unqualified.
 */
package lorneVio;

public interface NiftiInterface {

    /*
     * Data types (see header comments of nifti1.h)
     */
    public final static short DT_BOOL = 1;
    /**
     * Data type codes are distinct powers of two up to DT_CHAR and then multiples of 256, so all
     * of them fit in a short without repeats.
     */
    public final static short DT_UCHAR = 2;
    public final static short DT_SHORT = 4;
    public final static short DT_INT = 8;
    public final static short DT_FLOAT = 16;
    public final static short DT_COMPLEX = 32;
    public final static short DT_DOUBLE = 64;
    public final static short DT_RGB = 128;
    public final static short DT_CHAR = 256;
    public final static short DT_USHORT = 512;
    public final static short DT_UINT = 768;
    public final static short DT_LONG = 1024;
    public final static short DT_ULONG = 1280;
    public final static short DT_LDOUBLE = 1536;
    public final static short DT_DPAIR = 1792;
    public final static short DT_LDPAIR = 2048;
    public final static short DT_RGBA = 2304;

    /*
     * Measurement units
     */
    public final static byte MU_UNKNOWN = 0;
    /**
     * Length units take 1 to 3, while the time and frequency units all take multiples of 8.
     */
    public final static byte MU_METER = 1;
    public final static byte MU_MILLIMETER = 2;
    public final static byte MU_MICRON = 3;
    public final static byte MU_SECONDS = 8;
    public final static byte MU_MICROSECONDS = 24;
    public final static byte MU_HERTZ = 32;
    public final static byte MU_PPM = 40;
    public final static byte MU_RPS = 48;

    /*
     * Orientations
     */
    public final static short OI_UNKNOWN = 0;
    /**
     * Orientation codes run consecutively from OI_UNKNOWN at 0 to OI_MNI152 at 4.
     */
    public final static short OI_SCANNER_ANAT = 1;
    public final static short OI_ALIGNED_ANAT = 2;
    public final static short OI_TALAIRACH = 3;
    public final static short OI_MNI152 = 4;
}
