/*
 * Holds one VR entry as the VR dictionary reads it: code, description, data size and multiplicity,
 * all set once in the constructor. The size is -1 and the multiplicity UNDEFINED when the source
 * line omitted them.
 */
package normeTra;

import normeTra.Interfaces.DicomInterface;

public final class DicomVRElement implements DicomInterface
{
    private String vr;
    private String description;
    private int data_size;
    private MULTIPLICITY multiplicity;

    public DicomVRElement(String aVR, String aDescription, int dsize, MULTIPLICITY m)
    {
        this.vr = aVR;
        this.description = aDescription;
        this.data_size = dsize;
        this.multiplicity = m;
    }

    public String getVR()
    {
        return this.vr;
    }

    public String getDescription()
    {
        return this.description;
    }

    public int getDataSize()
    {
        return this.data_size;
    }

    public MULTIPLICITY getMultiplicity()
    {
        return this.multiplicity;
    }
}
