/*
 * Unit tests of the low-level rules the DICOM code relies on. They cover how DicomTag orders,
 * hashes, reads, writes and classifies tags, and that DicomDictionary answers correctly while
 * another thread rebuilds it. They also check that DicomElement writes the right length fields for
 * explicit elements. Each test builds its input by hand from bytes or constructors and checks
 * exact bytes or values, so no files are touched.
 */
package normeTra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/** Rules the DICOM jobs rest on: tag order, tag reading and tests, element length writing. */
class DicomRulesTest
{

    @Test
    void tagsOrderByUnsignedGroupThenElementAndKeyMaps()
    {
        // The tags go in out of order. The expected string shows the TreeMap iterating by group
        // and then element, with FFFE last.
        TreeMap<DicomTag, String> map = new TreeMap<>();
        map.put(new DicomTag(0xFFFE, 0xE000), "item");
        map.put(new DicomTag(0x7FE0, 0x0010), "pixels");
        map.put(new DicomTag(0x0008, 0x0018), "sop");
        map.put(new DicomTag(0x0002, 0x0010), "syntax");
        map.put(new DicomTag(0x0008, 0x0016), "class");
        assertEquals("[syntax, class, sop, pixels, item]", map.values().toString());
        HashMap<DicomTag, String> hash = new HashMap<>();
        hash.put(new DicomTag(0x0010, 0x0010), "name");
        // The lookup uses a freshly built equal tag, which works only because equals and hashCode
        // compare the numbers.
        assertEquals("name", hash.get(new DicomTag(0x0010, 0x0010)));
        assertEquals("0010,0010", new DicomTag(0x0010, 0x0010).getTagAsString());
        assertEquals("Pixel Data", normeTra.Interfaces.DicomInterface.IMAGE_DATA.getTagDescription());
    }

    @Test
    void tagsReadAndWriteInBothByteOrdersAndStopAtEnd() throws Exception
    {
        // Read as little endian, these bytes give group 0x0010 and element 0x0020; read as big
        // endian, they give 0x1000 and 0x2000.
        byte[] bytes = {0x10, 0x00, 0x20, 0x00};
        DataInputStream le = new DataInputStream(new ByteArrayInputStream(bytes));
        DicomTag tag = new DicomTag(le, ByteOrder.LITTLE_ENDIAN);
        assertEquals(new DicomTag(0x0010, 0x0020), tag);
        // The first read consumed all four bytes, so a second tag runs into the end of the stream.
        assertThrows(EOFException.class, () -> new DicomTag(le, ByteOrder.LITTLE_ENDIAN));
        assertEquals(new DicomTag(0x1000, 0x2000),
                new DicomTag(new DataInputStream(new ByteArrayInputStream(bytes)), ByteOrder.BIG_ENDIAN));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tag.saveToStream(out, ByteOrder.LITTLE_ENDIAN);
        tag.saveToStream(out, ByteOrder.BIG_ENDIAN);
        // The first four bytes are the little-endian form of the tag and the last four its
        // big-endian form.
        assertArrayEquals(new byte[]{0x10, 0x00, 0x20, 0x00, 0x00, 0x10, 0x00, 0x20}, out.toByteArray());
    }

    @Test
    void tagKinds()
    {
        DicomTag priv = new DicomTag(0x0009, 0x1038), cmd = new DicomTag(0x0000, 0x0100);
        // 0003 is odd and at most 0007, so it is reserved. FFFE,E00D is in the sequence group.
        DicomTag reserved = new DicomTag(0x0003, 0x0010), item = new DicomTag(0xFFFE, 0xE00D);
        DicomTag std = new DicomTag(0x0054, 0x0016);
        assertTrue(priv.isPrivateElement() && !priv.isStandardElement() && !priv.isReservedElement());
        assertTrue(cmd.isCommandElement() && !cmd.isStandardElement());
        assertTrue(reserved.isReservedElement());
        assertTrue(item.isSequenceElement() && !item.isStandardElement());
        assertTrue(std.isStandardElement() && !std.isSequenceElement() && !std.isPrivateElement());
        assertEquals("Private", priv.getTypeDescription());
        assertEquals("Sequence", item.getTypeDescription());
        assertEquals("Standard", std.getTypeDescription());
    }

    @Test
    void dictionaryIsNeverSeenHalfFilled()
    {
        // series loaded in parallel parse while the dictionary may be (re)loading
        Thread reloads = new Thread(() ->
        {
            // Each new DicomDictionary may refill the shared lookup. The main thread keeps asking
            // for the pixel data VR until the reloading thread ends, so any moment where the table
            // is empty or partial fails the assert.
            for (int i = 0; i < 20; i++)
            {
                new DicomDictionary();
            }
        });
        reloads.start();
        while (reloads.isAlive())
        {
            assertEquals("OW", DicomDictionary.getDefaultVR(0x7FE0, 0x0010));
        }
    }

    @Test
    void explicitElementsWriteTheirTwoByteLength()
    {
        for (ByteOrder bo : new ByteOrder[]{ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN})
        {
            // P1234567 has 8 characters, so the element is 4 tag bytes, 2 VR bytes, 2 length bytes
            // and 8 value bytes, 16 in all.
            DicomElement de = new DicomElement(0x0010, 0x0020, bo, VRType.EXPLICIT, "LO".toCharArray(), "P1234567");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            de.saveToStream(out);
            byte[] b = out.toByteArray();
            assertEquals(16, b.length);
            assertEquals("LO", new String(b, 4, 2));
            // The 2-byte length 8 sits at offset 6 in little endian and at offset 7 in big endian,
            // and the other byte is zero.
            assertEquals(8, bo == ByteOrder.LITTLE_ENDIAN ? b[6] : b[7]);
            assertEquals(0, bo == ByteOrder.LITTLE_ENDIAN ? b[7] : b[6]);
        }

        // lengths that a date, a new sequence item and a tag value set in code are written with
        DicomElement da = new DicomElement(0x0008, 0x0021, ByteOrder.LITTLE_ENDIAN, VRType.EXPLICIT, "DA".toCharArray());
        // setValue must also update the length, here 8 for eight characters, which then appears at
        // offsets 6 and 7.
        assertTrue(da.setValue("20240315"));
        assertEquals(8, da.getDataSize());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        da.saveToStream(out);
        assertArrayEquals(new byte[]{8, 0}, Arrays.copyOfRange(out.toByteArray(), 6, 8));

        DicomElement sq = new DicomElement(0x0054, 0x0016, ByteOrder.LITTLE_ENDIAN, VRType.EXPLICIT, "SQ".toCharArray());
        sq.getNewItemElement();                       // one empty item: tag + 4-byte length
        assertEquals(8, sq.getDataSize());
        out = new ByteArrayOutputStream();
        sq.saveToStream(out);
        // SQ is a special VR, so its 4-byte length starts at offset 8, after the tag, the VR and 2
        // reserved bytes.
        assertArrayEquals(new byte[]{8, 0, 0, 0}, Arrays.copyOfRange(out.toByteArray(), 8, 12));

        DicomElement at = new DicomElement(0x0028, 0x0009, ByteOrder.LITTLE_ENDIAN, VRType.EXPLICIT, "AT".toCharArray());
        at.setATData(0x0054, 0x0010);
        // An AT value holds the group and element of another tag, each as 2 little-endian bytes.
        assertArrayEquals(new byte[]{0x54, 0, 0x10, 0}, at.getDataArray());
        assertEquals(4, at.getDataSize());
    }
}
