/*
 * Stand-in for org.monte.media.tiff.BaselineTagSet, which no registry serves. Written from the calls of
 * EXIFView and of the stand-in EXIFReader: the names of the baseline TIFF and EXIF tags. Tag -1 is the JPEG thumbnail that the reader cuts out of the file.
 */
package org.monte.media.tiff;

import java.util.HashMap;

public class BaselineTagSet {

    private static BaselineTagSet instance;
    private final HashMap<Integer, TIFFTag> tags = new HashMap<Integer, TIFFTag>();

    private BaselineTagSet() {
        Object[] t = {
            -1, "JPEGThumbnailImage",
            0xfe, "NewSubfileType", 0x100, "ImageWidth", 0x101, "ImageLength", 0x102, "BitsPerSample",
            0x103, "Compression", 0x106, "PhotometricInterpretation", 0x10e, "ImageDescription",
            0x10f, "Make", 0x110, "Model", 0x111, "StripOffsets", 0x112, "Orientation",
            0x115, "SamplesPerPixel", 0x116, "RowsPerStrip", 0x117, "StripByteCounts",
            0x11a, "XResolution", 0x11b, "YResolution", 0x11c, "PlanarConfiguration",
            0x128, "ResolutionUnit", 0x131, "Software", 0x132, "DateTime", 0x13b, "Artist",
            0x13e, "WhitePoint", 0x13f, "PrimaryChromaticities", 0x201, "JPEGInterchangeFormat",
            0x202, "JPEGInterchangeFormatLength", 0x211, "YCbCrCoefficients", 0x213, "YCbCrPositioning",
            0x214, "ReferenceBlackWhite", 0x8298, "Copyright", 0x829a, "ExposureTime", 0x829d, "FNumber",
            0x8822, "ExposureProgram", 0x8827, "ISOSpeedRatings", 0x9000, "ExifVersion",
            0x9003, "DateTimeOriginal", 0x9004, "DateTimeDigitized", 0x9101, "ComponentsConfiguration",
            0x9201, "ShutterSpeedValue", 0x9202, "ApertureValue", 0x9204, "ExposureBiasValue",
            0x9207, "MeteringMode", 0x9209, "Flash", 0x920a, "FocalLength", 0x927c, "MakerNote",
            0x9286, "UserComment", 0xa000, "FlashpixVersion", 0xa001, "ColorSpace",
            0xa002, "PixelXDimension", 0xa003, "PixelYDimension", 0xa402, "ExposureMode",
            0xa403, "WhiteBalance", 0xa406, "SceneCaptureType"};
        for (int i = 0; i < t.length; i += 2) {
            tags.put((Integer) t[i], new TIFFTag((String) t[i + 1], (Integer) t[i]));
        }
    }

    public static synchronized BaselineTagSet getInstance() {
        if (instance == null) {
            instance = new BaselineTagSet();
        }
        return instance;
    }

    /** The tag of the number, or null when this set has no name for it. */
    public TIFFTag getTag(int number) {
        return tags.get(number);
    }
}
