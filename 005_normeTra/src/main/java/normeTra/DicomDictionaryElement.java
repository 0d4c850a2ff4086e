/*
 * Holds one dictionary entry: its tag, description, retired flag and allowed VRs, all set once in
 * the constructor. getValidVRs returns the stored array itself, which is null when the loader
 * found no VR field.
 */
package normeTra;

public final class DicomDictionaryElement
{

    private DicomTag tag;
    private boolean retired;
    private String description;
    private String[] vrs;

    public DicomDictionaryElement(DicomTag aTag, String aDescription, boolean isRetired, String[] aVRs)
    {
        this.tag = aTag;
        this.retired = isRetired;
        this.description = aDescription;
        this.vrs = aVRs;
    }

    public DicomTag getTag()
    {
        return tag;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean getRetired()
    {
        return retired;
    }

    public String[] getValidVRs()
    {
        return vrs;
    }
}
