/*
 * Holds the constants shared by the DICOM classes: the table of two-letter value representations,
 * the tags of pixel data and of sequence items and delimiters, and the kinds of value
 * multiplicity.
 */
package normeTra.Interfaces;

import normeTra.DicomTag;

/**
 * Value representations and tags shared by the DICOM classes.
 */
public interface DicomInterface
{
    /**
     * Known VRs. The first six (OB, OW, OF, SQ, UT, UN) are the special VRs whose explicit header
     * has 2 reserved bytes and a 4-byte length.
     */
    public static final char[][] defvr =
    {
        {'O', 'B'}, {'O', 'W'}, {'O', 'F'}, {'S', 'Q'}, {'U', 'T'}, {'U', 'N'},
        {'A', 'E'}, {'A', 'S'}, {'A', 'T'}, {'C', 'S'}, {'D', 'A'}, {'D', 'S'}, {'D', 'T'},
        {'F', 'L'}, {'F', 'D'}, {'I', 'S'}, {'L', 'O'}, {'L', 'T'}, {'P', 'N'}, {'S', 'H'},
        {'S', 'L'}, {'S', 'S'}, {'S', 'T'}, {'T', 'M'}, {'U', 'I'}, {'U', 'L'}, {'U', 'S'}
    };

    public static final DicomTag IMAGE_DATA = new DicomTag(0x7FE0, 0x0010);
    /**
     * The three group FFFE tags frame sequence content. An item starts with SQITEM. With undefined
     * lengths, an item ends at SQITEMDEL and the whole sequence ends at SQSEQDEL, as SyntheticPet
     * writes them.
     */
    public static final DicomTag SQITEM = new DicomTag(0xFFFE, 0xE000);
    public static final DicomTag SQITEMDEL = new DicomTag(0xFFFE, 0xE00D);
    public static final DicomTag SQSEQDEL = new DicomTag(0xFFFE, 0xE0DD);

    public enum MULTIPLICITY
    {
        FIXED, VARIABLE, UNDEFINED
    }
}
