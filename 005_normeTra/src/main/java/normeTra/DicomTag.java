/*
 * Represents a DICOM attribute tag as a pair of 16-bit numbers. A tag can be read from a stream or
 * written to one in either byte order. It is classified by group into command, sequence, reserved,
 * private or standard kinds, and serves as a key in hash and sorted maps. The stream constructor
 * and saveToStream mirror each other: both put group before element and differ only in the byte
 * order inside each 16-bit half. Equality, hashCode and compareTo use only group and element, so
 * two separately built tags with the same numbers reach the same map entry.
 */
package normeTra;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

/**
 * Group and element number of a DICOM attribute; ordered by unsigned group, then element, so a
 * TreeMap keyed by tags holds a dataset in file order (group 0002 first).
 */
public final class DicomTag implements Comparable<DicomTag>
{

    public static final DicomTag ImagePositionPatient = new DicomTag(0x0020, 0x0032);
    public static final DicomTag RescaleIntercept = new DicomTag(0x0028, 0x1052);
    public static final DicomTag RescaleSlope = new DicomTag(0x0028, 0x1053);
    public static final DicomTag RescaleType = new DicomTag(0x0028, 0x1054);

    private final int group;
    private final int element;

    public DicomTag(int group, int element)
    {
        this.group = group;
        this.element = element;
    }

    /**
     * Reads 2 bytes of group and 2 bytes of element in the given byte order; throws EOFException
     * at the end of the stream.
     */
    public DicomTag(DataInputStream in, ByteOrder byteOrder) throws IOException
    {
        // readUnsignedShort always reads big endian, so for little endian the bytes are swapped
        // afterwards: bytes 10 00 read as 0x1000 become 0x0010. The mask keeps the result
        // unsigned, because reverseBytes of 0x00FF gives the negative short 0xFF00.
        int g = in.readUnsignedShort();
        int e = in.readUnsignedShort();
        if (byteOrder == ByteOrder.LITTLE_ENDIAN)
        {
            g = Short.reverseBytes((short) g) & 0xffff;
            e = Short.reverseBytes((short) e) & 0xffff;
        }
        this.group = g;
        this.element = e;
    }

    public int getGroup()
    {
        return group;
    }

    public int getElement()
    {
        return element;
    }

    /**
     * @return "gggg,eeee" in hexadecimal
     */
    public String getTagAsString()
    {
        // %04X pads to four upper-case hex digits, so group 0x10 and element 0x10 give 0010,0010.
        return String.format("%04X,%04X", group, element);
    }

    public String getTagDescription()
    {
        return DicomDictionary.getDescription(group, element);
    }

    public String getTypeDescription()
    {
        // The checks run in this order, so a tag that fits several kinds gets the first match.
        // Group FFFF is odd and therefore also private, but it returns Reserved.
        if (isCommandElement())
        {
            return "Command";
        }
        if (isSequenceElement())
        {
            return "Sequence";
        }
        if (isReservedElement())
        {
            return "Reserved";
        }
        if (isPrivateElement())
        {
            return "Private";
        }
        return "Standard";
    }

    public boolean isPrivateElement()
    {
        return (group & 1) == 1;
    }

    public boolean isCommandElement()
    {
        return group == 0x0000;
    }

    /**
     * Odd groups 0001 to 0007 and group FFFF may not be used, not even privately.
     */
    public boolean isReservedElement()
    {
        return (isPrivateElement() && group <= 0x0007) || group == 0xFFFF;
    }

    public boolean isStandardElement()
    {
        // Every reserved group is odd, so the private test already excludes reserved tags here.
        return !isPrivateElement() && !isCommandElement() && !isSequenceElement();
    }

    /**
     * Group FFFE holds the item and delimiter tags, which are always read as implicit.
     */
    public boolean isSequenceElement()
    {
        return group == 0xFFFE;
    }

    public void saveToStream(OutputStream os, ByteOrder byteOrder) throws IOException
    {
        if (byteOrder == ByteOrder.LITTLE_ENDIAN)
        {
            // The byte casts keep only the low 8 bits, so shifting by 8 gives the high byte;
            // little endian writes the low byte of each half first.
            os.write(new byte[]
            {
                (byte) group, (byte) (group >> 8), (byte) element, (byte) (element >> 8)
            });
        }
        else
        {
            os.write(new byte[]
            {
                (byte) (group >> 8), (byte) group, (byte) (element >> 8), (byte) element
            });
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof DicomTag))
        {
            return false;
        }
        final DicomTag other = (DicomTag) obj;
        return group == other.group && element == other.element;
    }

    @Override
    public int hashCode()
    {
        // Values read from a stream are below 0x10000, so placing group in the high half and
        // element in the low half gives each such tag its own hash.
        return (group << 16) | element;
    }

    @Override
    public int compareTo(DicomTag o)
    {
        // Sorting by group first and then element yields file order: for example 0002,0010 <
        // 0008,0016 < 0008,0018 < 7FE0,0010 < FFFE,E000.
        int c = Integer.compareUnsigned(group, o.group);
        return (c != 0) ? c : Integer.compareUnsigned(element, o.element);
    }

    @Override
    public String toString()
    {
        return getTagAsString();
    }
}
