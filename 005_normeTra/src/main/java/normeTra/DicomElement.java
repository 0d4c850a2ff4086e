/*
 * Represents one DICOM data element and moves it between three forms: a DICOM byte stream, raw
 * bytes, and typed Java values. Each element holds a tag, a two-character VR, a stored length, and
 * either a value byte array or a list of child elements. Reading starts once the caller has
 * consumed the tag. loadElement then reads the VR and length, and either the value bytes or, for
 * SQ, items and undefined-length pixel data, recursively builds children in SQVector, keeping the
 * terminating delimiters it reads. saveToStream writes the same layout back, walking the children
 * instead of the data whenever a child list exists. The typed setters all end in setString or
 * setData, which fix padding, byte order and the stored size; the getters, text exports and Swing
 * tree views read back through getDataSize and the element's ByteOrder.
 */
package normeTra;

import normeTra.Interfaces.DicomInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;

import utils.Converter;
import utils.MathUtilities;
import utils.StringUtilities;

/**
 * Equality, hashing and ordering all key on the tag. equals also needs matching VR type, byte
 * order and data bytes, so two elements with the same tag can compare as 0 yet not be equal.
 */
public final class DicomElement implements DicomInterface, Comparable<DicomElement>
{
    //==========================================================================/
    //        DATA
    //==========================================================================/
    protected DicomTag tag;                             //group and element of this element
    /**
     * Length in its stored form, not its usable form: for LITTLE_ENDIAN it holds the byte-reversed
     * count, e.g. 10 bytes is kept as 0x0A000000, and getDataSize reverses it back to 10.
     */
    protected int size;                                 //stored length of the data
    /**
     * Value bytes in stream order. It is null until setData or loadElement fills it, and stays
     * null for elements whose content is parsed into SQVector instead.
     */
    protected byte[] data;                              //data array

    //<editor-fold defaultstate="collapsed" desc="overwrite Object.hashCode and Object.equals">
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Requires an exact class match, so null and any other type give false before the cast
        // below.
        if (obj == null || obj.getClass() != this.getClass())
        {
            return false;
        }
        final DicomElement de = (DicomElement) obj;
        // VR type is compared through getVRType, so sequence-structure tags always agree on
        // IMPLICIT. The VR characters and the stored size are not compared; only the data bytes
        // are.
        return (de.getGroup() == this.getGroup())
                && (de.getElement() == this.getElement())
                && (de.getVRType() == this.getVRType())
                && (de.getByteOrder() == this.getByteOrder())
                && (arrays_equal(de.getDataArray(), this.getDataArray()));
    }

    /**
     * Both arrays must be non-null to match: if either is null the result is false, even when both
     * are. Once result turns false the && short-circuits, so when the lengths differ a shorter b2
     * is never indexed past its end.
     */
    private boolean arrays_equal(byte[] b1, byte[] b2)
    {
        boolean result = ((b1 != null) && (b2 != null));
        if ((b1 != null) && (b2 != null))
        {
            result = (b1.length == b2.length);
            for (int i = 0; i < b1.length; i++)
            {
                result = result && (b1[i] == b2[i]);
            }
        }
        return result;
    }

    /**
     * Uses only group plus element, which equal elements always share, so it stays consistent with
     * equals. For group 0x0010 and element 0x0020 it gives 89*3 + 48 = 315. Tags whose sums match,
     * such as (1,2) and (2,1), collide.
     */
    @Override
    public int hashCode()
    {
        int hash = 3;
        hash = 89 * hash + (this.tag.getGroup() + this.tag.getElement());
        return hash;
    }
    //</editor-fold>

    protected char[] vr = {' ', ' '};                   //vr
    /**
     * Byte order of the stream this element belongs to. It decides how size is stored, whether
     * setData swaps bytes, and how every ByteBuffer getter reads data.
     */
    protected ByteOrder byteOrder;
    /**
     * EXPLICIT or IMPLICIT as given by the enclosing dataset. getVRType may override it for
     * sequence-structure tags, but children are always created with this inherited value.
     */
    protected VRType vrtype;
    /**
     * Children of a sequence, an item or fragmented pixel data; null means a plain value element.
     * hasVector, resizeElement, saveToStream and the tree views all branch on this null check.
     */
    protected ArrayList<DicomElement> SQVector = null; //list of element vectors

    //==========================================================================/
    //        CONSTRUCTORs
    //==========================================================================/
    //basic constructor
    public DicomElement(final DicomTag tag, final ByteOrder byteOrder, final VRType vrtype)
    {
        // Leaves data null, size 0 and vr as two blanks, so the element has no value until a
        // setter or loadElement runs.
        this.tag = tag;
        this.byteOrder = byteOrder;
        this.vrtype = vrtype;
    }

    //set element based on group and element number
    public DicomElement(final int g, final int e, final ByteOrder byteOrder, final VRType vrtype)
    {
        this(new DicomTag(g, e), byteOrder, vrtype);
    }

    //external constuctor for defined VR
    public DicomElement(final int g, final int e, final ByteOrder byteOrder, final VRType vrtype, final char[] vr)
    {
        this(new DicomTag(g, e), byteOrder, vrtype);
        // Keeps the caller's array itself. readVR and loadElement later write into vr[0] and
        // vr[1], so anyone else holding that array would see the change.
        this.vr = vr;
    }

    //data constructor with byte array
    public DicomElement(final int g, final int e, final ByteOrder byteOrder, final VRType vrtype, final char[] vr, final byte[] data)
    {
        this(g, e, byteOrder, vrtype, vr);
        // The VR is assigned before setData because setData picks its little-endian byte swap by
        // VR; setting data first would skip the swap.
        setData(data);
    }

    //data constructor with string data
    public DicomElement(final int g, final int e, final ByteOrder byteOrder, final VRType vrtype, final char[] vr, final String data)
    {
        this(g, e, byteOrder, vrtype, vr);
        // setString also reads the VR: it appends a zero byte to odd-length UI values and routes
        // PN to setPNString, so the VR must already be in place.
        setString(data);
    }

    //==========================================================================/
    //        STATIC FACTORY METHODs
    //==========================================================================/
    //create DicomElement with default VR
    public static DicomElement createDicomElement(final int g, final int e, final ByteOrder byteOrder, final VRType vrtype)
    {
        // The dictionary's default VR for this group and element decides later padding and byte
        // swapping. toCharArray gives this element its own array.
        DicomElement de = new DicomElement(g, e, byteOrder, vrtype, DicomDictionary.getDefaultVR(g, e).toCharArray());
        return de;
    }

    //create DicomElement with defined data and external VR
    public static DicomElement createDicomElement(final int g, final int e, final ByteOrder byteOrder, final VRType vrType, final char[] vr, final byte[] data)
    {
        // No dictionary lookup happens here, so the given VR alone decides how the data is swapped
        // and padded.
        DicomElement de = new DicomElement(g, e, byteOrder, vrType, vr, data);
        return de;
    }

    //create DicomElement with defined data (using default VR)
    public static DicomElement createDicomElement(final int g, final int e, final ByteOrder byteOrder, final VRType vrtype, final byte[] data)
    {
        DicomElement de = new DicomElement(g, e, byteOrder, vrtype, DicomDictionary.getDefaultVR(g, e).toCharArray(), data);
        return de;
    }

    //create DicomElement with defined data (using default VR)
    public static DicomElement createDicomElement(final int g, final int e, final ByteOrder byteOrder, final VRType vrtype, final String data)
    {
        DicomElement de = new DicomElement(g, e, byteOrder, vrtype, DicomDictionary.getDefaultVR(g, e).toCharArray(), data);
        return de;
    }

    //create DicomElement with defined integer data (using default VR)
    public static DicomElement createDicomElement(final int g, final int e, final ByteOrder byteOrder, final VRType vrtype, final int data)
    {
        DicomElement de = new DicomElement(g, e, byteOrder, vrtype, DicomDictionary.getDefaultVR(g, e).toCharArray());
        // setInt runs only after the VR is known: a US VR stores 2 bytes through setUnsignedShort,
        // and any other VR stores 4 bytes.
        de.setInt(data);
        return de;
    }

    //create DicomSQElement
    public static DicomElement createSQElementItem(final ByteOrder byteOrder, final VRType vrtype)
    {
        // An item with blank VR and no data. getNewItemElement appends such items to a sequence,
        // and addToItem fills them with children.
        DicomElement de = new DicomElement(SQITEM.getGroup(), SQITEM.getElement(), byteOrder, vrtype);
        return de;
    }

    //create element termination
    public static DicomElement createSQElementDelimiter(final ByteOrder byteOrder, final VRType vrtype)
    {
        // Has zero size and no data, so saveToStream writes only the tag and its length field.
        DicomElement de = new DicomElement(SQITEMDEL.getGroup(), SQITEMDEL.getElement(), byteOrder, vrtype);
        return de;
    }

    //create sequence delimiter
    public static DicomElement createSQSeqDelimiter(final ByteOrder byteOrder, final VRType vrtype)
    {
        DicomElement de = new DicomElement(SQSEQDEL.getGroup(), SQSEQDEL.getElement(), byteOrder, vrtype);
        return de;
    }

    //==========================================================================/
    //        Getters Methods
    //==========================================================================/
    //return the group number of the element
    public int getGroup()
    {
        return this.tag.getGroup();
    }

    //return the element number of the element
    public int getElement()
    {
        return this.tag.getElement();
    }

    //return the VR as string (2 chars)
    public String getVR()
    {
        return String.copyValueOf(vr);
    }

    //return the VR type of the element
    public VRType getVRType()
    {
        // Tags that DicomTag reports as sequence elements are handled as IMPLICIT, so no VR bytes
        // are read or written for them even in an explicit-VR stream. All other tags follow the
        // inherited type.
        return (tag.isSequenceElement()) ? VRType.IMPLICIT : vrtype;
    }

    //return the VR type of the element as set from the dataset
    public VRType getInheritedVRType()
    {
        // Returns the dataset's type unchanged. Children are built with this value, so the
        // override in getVRType does not spread to them.
        return vrtype;
    }

    //return the byte order of the element
    public ByteOrder getByteOrder()
    {
        return byteOrder;
    }

    //return boolean indicating if this element was retired
    public boolean isRetired()
    {
        return DicomDictionary.getIsRetired(tag.getGroup(), tag.getElement());
    }

    //return boolean indicating if this is a group-size element (x000)
    public boolean isGroupSize()
    {
        // Element number 0 marks a group-length element in any group, e.g. (0008,0000).
        return tag.getElement() == 0;
    }

    //return data array wrapped as input stream
    public ByteArrayInputStream getDataAsByteArrayInputStream()
    {
        // Wraps the live array without copying, so reads reflect any later in-place change to
        // data.
        return new ByteArrayInputStream(data);
    }

    //get the dicomtag element
    public DicomTag getDicomTag()
    {
        return this.tag;
    }

    //return formated tag string
    @Override
    public String toString()
    {
        return this.tag.toString();
    }

    //return formated object string (TAB delimited)
    public String exportAsString()
    {
        // Builds one tab-separated line: tag, tag description, type description, VR and trimmed
        // value, ended by a newline. getDataAsString supplies the value, so sequences print [SEQ]
        // and pixel data prints Image Data.
        String delimit = "\t";
        String eol = "\n";
        String result = tag.toString().concat(delimit);
        result = result.concat(tag.getTagDescription()).concat(delimit);
        result = result.concat(tag.getTypeDescription()).concat(delimit);
        result = result.concat(getVR()).concat(delimit);
        result = result.concat(getDataAsString().trim()).concat(eol);
        return result;
    }

    /**
     * Get tree node representation of tag, labelled with the tag description
     */
    public DefaultMutableTreeNode getAsTreeNode2()
    {
        //create parent
        DefaultMutableTreeNode aNode = new DefaultMutableTreeNode(tag.getTagDescription());

        //create tag child
        DefaultMutableTreeNode tagNode = new DefaultMutableTreeNode("Tag");

        //create tag subnodes
        tagNode.add(new DefaultMutableTreeNode("Desc = " + this.getDicomTag().getTagDescription()));
        tagNode.add(new DefaultMutableTreeNode("Type = " + this.getDicomTag().getTypeDescription()));

        //append tag to parent
        aNode.add(tagNode);

        //create vr (data) child
        DefaultMutableTreeNode vrNode = new DefaultMutableTreeNode("Data");

        //create vr subnodes
        String vrDescription = "VR = " + this.getVR();
        vrNode.add(new DefaultMutableTreeNode(vrDescription));

        String vrStructure = "VR Type = " + this.getVRType().toString();
        vrNode.add(new DefaultMutableTreeNode(vrStructure));

        String vrEncoding = "Encoding = " + this.byteOrder.toString();
        vrNode.add(new DefaultMutableTreeNode(vrEncoding));

        // The warning below is added only when the dictionary rejects the VR and the tag is
        // neither private, command nor reserved. The single & means every one of these checks is
        // evaluated.
        boolean vrValid = DicomDictionary.isValidVR(this.getDicomTag().getGroup(), this.getDicomTag().getElement(), this.getVR());

        if (!vrValid & !this.getDicomTag().isPrivateElement() & !this.getDicomTag().isCommandElement() & !this.getDicomTag().isReservedElement())
        {
            vrNode.add(new DefaultMutableTreeNode("VR is invalid for this Element Type"));
        }
        vrNode.add(new DefaultMutableTreeNode("Desc : " + DicomVRDictionary.getDescription(getVR())));
        vrNode.add(new DefaultMutableTreeNode("Size = " + Integer.toString(getDataSize())));
        // Container elements list each child through getAsTreeNode, recursing to any depth; only
        // leaf elements show a value.
        if (hasVector())
        {
            DefaultMutableTreeNode valueNode = new DefaultMutableTreeNode("Values");
            for (final DicomElement de : getVector())
            {
                valueNode.add(de.getAsTreeNode());
            }
            vrNode.add(valueNode);
        }
        else
        {
            // Private tags get every reading of their bytes: text, hex, and the numeric forms
            // whose width matches a length of 2, 4 or 8.
            if (this.getDicomTag().isPrivateElement())
            {
                DefaultMutableTreeNode valueNode = new DefaultMutableTreeNode("Values");
                valueNode.add(new DefaultMutableTreeNode("String= " + getDataAsString().trim()));
                valueNode.add(new DefaultMutableTreeNode("Hex String= " + getDataAsHexString().trim()));
                if (this.getDataSize() == 2)
                {
                    valueNode.add(new DefaultMutableTreeNode("Short= " + getShort()));
                }
                if (this.getDataSize() == 4)
                {
                    valueNode.add(new DefaultMutableTreeNode("Integer= " + getInt()));
                    valueNode.add(new DefaultMutableTreeNode("Float= " + getFloat()));
                }
                if (this.getDataSize() == 8)
                {
                    valueNode.add(new DefaultMutableTreeNode("Double= " + getDouble()));
                }
                vrNode.add(valueNode);
            }
            else
            {
                vrNode.add(new DefaultMutableTreeNode("Value= " + this.getDataAsString().trim()));
            }
        }
        aNode.add(vrNode);
        return aNode;
    }

    /**
     * get Tree node representing this tag
     */
    public DefaultMutableTreeNode getAsTreeNode()
    {
        //create parent
        DefaultMutableTreeNode aNode = new DefaultMutableTreeNode("[" + tag.getTagAsString() + "]");
        //create tag child
        DefaultMutableTreeNode tagNode = new DefaultMutableTreeNode("Tag");

        //create tag subnodes
        tagNode.add(new DefaultMutableTreeNode("Desc = " + this.getDicomTag().getTagDescription()));
        // Differs from getAsTreeNode2 only in labelling the root with the bracketed tag string.
        // Both methods build child nodes with this one, so nested elements always show their tags.
        tagNode.add(new DefaultMutableTreeNode("Type = " + this.getDicomTag().getTypeDescription()));

        //append tag to parent
        aNode.add(tagNode);

        //create vr (data) child
        DefaultMutableTreeNode vrNode = new DefaultMutableTreeNode("Data");

        //create vr subnodes
        String vrDescription = "VR = " + this.getVR();
        vrNode.add(new DefaultMutableTreeNode(vrDescription));

        String vrStructure = "VR Type = " + this.getVRType().toString();
        vrNode.add(new DefaultMutableTreeNode(vrStructure));

        String vrEncoding = "Encoding = " + this.byteOrder.toString();
        vrNode.add(new DefaultMutableTreeNode(vrEncoding));

        boolean vrValid = DicomDictionary.isValidVR(this.getDicomTag().getGroup(), this.getDicomTag().getElement(), this.getVR());

        if (!vrValid & !this.getDicomTag().isPrivateElement() & !this.getDicomTag().isCommandElement() & !this.getDicomTag().isReservedElement())
        {
            vrNode.add(new DefaultMutableTreeNode("VR is invalid for this Element Type"));
        }
        vrNode.add(new DefaultMutableTreeNode("Desc : " + DicomVRDictionary.getDescription(getVR())));
        vrNode.add(new DefaultMutableTreeNode("Size = " + Integer.toString(getDataSize())));
        if (hasVector())
        {
            DefaultMutableTreeNode valueNode = new DefaultMutableTreeNode("Values");
            for (final DicomElement de : getVector())
            {
                valueNode.add(de.getAsTreeNode());
            }
            vrNode.add(valueNode);
        }
        else
        {
            if (this.getDicomTag().isPrivateElement())
            {
                DefaultMutableTreeNode valueNode = new DefaultMutableTreeNode("Values");
                valueNode.add(new DefaultMutableTreeNode("String= " + getDataAsString().trim()));
                valueNode.add(new DefaultMutableTreeNode("Hex String= " + getDataAsHexString().trim()));
                // Gives the same numeric views as getAsTreeNode2; any size other than 2, 4 or 8
                // adds none.
                switch (this.getDataSize())
                {
                    case 2:
                        valueNode.add(new DefaultMutableTreeNode("Short= " + getShort()));
                        break;
                    case 4:
                        valueNode.add(new DefaultMutableTreeNode("Integer= " + getInt()));
                        valueNode.add(new DefaultMutableTreeNode("Float= " + getFloat()));
                        break;
                    case 8:
                        valueNode.add(new DefaultMutableTreeNode("Double= " + getDouble()));
                        break;
                }
                vrNode.add(valueNode);
            }
            else
            {
                vrNode.add(new DefaultMutableTreeNode("Value= " + this.getDataAsString().trim()));
            }
        }
        aNode.add(vrNode);
        return aNode;
    }

    //==========================================================================/
    //        VR Reading (Load) Methods
    //==========================================================================/
    //check if current element vr is one of the special vrs
    private boolean isSpecialVR()
    {
        // Compares the two VR characters with the first six entries of defvr. In explicit streams
        // these VRs use two reserved bytes and a 4-byte length, as loadElement and saveToStream
        // expect. Any exception is printed, and the status found so far is returned.
        boolean status = false;
        int i = 0;
        try
        {
            // & evaluates both sides, but the loop still stops after the first match because
            // status is tested on each pass.
            while ((!status) & (i < 6))
            {
                status = ((vr[0] == defvr[i][0]) & (vr[1] == defvr[i][1]));
                i++;
            }
        }
        catch (Exception e)
        {
            System.err.println("DicomElement.isSpecialVR(vr): " + e.toString());
        }
        return status;
    }

    //check if SQ or IT
    private boolean isSequenceVR()
    {
        // Only the literal SQ counts. This decides whether loadElement parses children and whether
        // getNewItemElement accepts items.
        return (vr.length == 2) & (vr[0] == 'S') & (vr[1] == 'Q');
    }

    //check if sequence Item
    private boolean isItemSequence()
    {
        // An element carrying the item tag has its content parsed as children up to the item
        // delimiter instead of being read as bytes.
        return tag.equals(SQITEM);
    }

    /**
     * Must run right after the tag and before the length. In explicit mode the next two stream
     * bytes become the VR. In implicit mode nothing is read: the first VR the dictionary lists is
     * used, or two blanks when the dictionary returns null.
     */
    private void readVR(final DataInputStream in) throws IOException
    {
        //check vr Type of current element
        if (getVRType().equals(VRType.EXPLICIT))
        {
            vr[0] = (char) in.read();
            vr[1] = (char) in.read();
        }
        else
        {
            //if implicit VR get valid VR from group/element
            String[] possible_vrs = DicomDictionary.getValidVRs(this.tag.getGroup(), this.tag.getElement());

            //get which vr is in the dictionary
            if (possible_vrs == null)
            {
                this.vr[0] = ' ';
                this.vr[1] = ' ';
            }
            else
            {
                if (possible_vrs.length > 1)
                {
                    this.vr[0] = possible_vrs[0].charAt(0);
                    this.vr[1] = possible_vrs[0].charAt(1);
                }
                else
                {
                    this.vr[0] = possible_vrs[0].charAt(0);
                    this.vr[1] = possible_vrs[0].charAt(1);
                }
            }
        }
    }

    //read exactly length bytes, growing the buffer only as data arrives
    private static byte[] readElementBytes(final DataInputStream in, final int length) throws IOException
    {
        if (length < 0)
        {
            throw new IOException("Invalid element length: " + length);
        }
        // Up to 8192 bytes are allocated at once. Larger lengths are collected chunk by chunk, so
        // a corrupt length far beyond the stream's end fails with EOFException once the real bytes
        // run out, without first allocating the full array.
        final int chunk = 8192;
        if (length <= chunk)
        {
            final byte[] b = new byte[length];
            in.readFully(b);
            return b;
        }
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(chunk);
        final byte[] buf = new byte[chunk];
        int remaining = length;
        while (remaining > 0)
        {
            // read may return fewer bytes than asked, so remaining only drops by what arrived. For
            // example, 20000 bytes takes at least three reads: 8192, 8192 and 3616.
            final int n = in.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0)
            {
                throw new EOFException();
            }
            baos.write(buf, 0, n);
            remaining -= n;
        }
        return baos.toByteArray();
    }

    //read the next element from the stream and append it; null at end of stream
    private DicomElement addElementToVector(final DataInputStream in) throws IOException
    {
        try
        {
            // The DicomTag constructor consumes the tag from the stream, and only then does
            // loadElement read the VR and length. The child inherits the byte order and the
            // dataset's VR type, not the overridden one.
            DicomElement de = new DicomElement(new DicomTag(in, this.byteOrder),
                    this.byteOrder,
                    getInheritedVRType());
            // Recursive: a child that is itself a sequence or item loads all its own children
            // before control returns here.
            de.loadElement(in);
            // SQVector must already exist; both callers call getSQVector first. The child is added
            // before the caller checks for a terminator, so delimiters stay in the list and
            // saveToStream writes them back.
            SQVector.add(de);
            return de;
        }
        catch (EOFException eof)
        {
            // End of stream while reading the tag or the child returns null, which ends the
            // undefined-length loop. A partly read child is not added.
            return null;
        }
    }

    /**
     * return the list of nested elements, creating it if needed
     */
    public ArrayList<DicomElement> getSQVector()
    {
        ArrayList<DicomElement> list;
        // Creates the list on first use. From then on hasVector is true, and saveToStream writes
        // children instead of data.
        if (SQVector == null)
        {
            SQVector = list = new ArrayList<>();
        }
        else
        {
            list = SQVector;
        }
        return list;
    }

    /**
     * update size value of this element
     */
    private void resizeElement()
    {
        // Measures the children by writing them into a throwaway buffer and stores the total in
        // size's stored form. For example, 24 bytes of children in a little-endian element become
        // Integer.reverseBytes(24) = 0x18000000. Elements without children keep their size.
        if (hasVector())
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            for (final DicomElement de : getVector())
            {
                de.saveToStream(baos);
            }
            this.size = (byteOrder == ByteOrder.LITTLE_ENDIAN) ? Integer.reverseBytes(baos.size()) : baos.size();
        }
    }

    /**
     * append a new item to this sequence; null if this is not a sequence
     */
    public DicomElement getNewItemElement()
    {
        // Only an element whose VR is SQ accepts items. The sequence's size is recomputed
        // immediately, so saveToStream and getSizeForStream already count the new empty item.
        if (isSequenceVR())
        {
            DicomElement item = DicomElement.createSQElementItem(byteOrder, getInheritedVRType());
            // Calling getSQVector here only makes sure the list exists before the add.
            this.SQVector = this.getSQVector();
            this.SQVector.add(item);
            resizeElement();
            return item;
        }
        return null;
    }

    /**
     * append an element to this item; null if this is not a sequence item
     */
    public DicomElement addToItem(final DicomElement de)
    {
        // Accepts children only when this element carries the item tag. Any element may be added,
        // and the item's size is recomputed from all its children.
        if (isItemSequence())
        {
            this.SQVector = this.getSQVector();
            this.SQVector.add(de);
            resizeElement();
            return de;
        }
        return null;
    }

    /**
     * do not check any tag group or elements
     */
    public DicomElement addItemToSQVector(final DicomElement sq, final DicomElement item)
    {
        // Works on the sq argument, not on this. It adds only when sq already holds a list and
        // does not recompute sq's size.
        if (sq.hasVector())
        {
            sq.getSQVector().add(item);
            return item;
        }
        return null;
    }

    /**
     * override default parser process for retrieving nested image elements
     */
    public synchronized boolean loadNestedImageDataElements(final DataInputStream in)
    {
        // Reads fragments raw, with no VR step: tag, 4-byte length, then exactly that many bytes.
        // It stops once the sequence delimiter tag has been read and stored.
        this.SQVector = this.getSQVector();
        try
        {
            DicomElement de;
            do
            {
                de = new DicomElement(new DicomTag(in, this.byteOrder), this.byteOrder, getInheritedVRType());
                // readInt reads big-endian, so in a little-endian stream size comes out
                // byte-reversed, which is the stored form getDataSize undoes.
                de.size = in.readInt();
                de.data = readElementBytes(in, de.getDataSize());
                SQVector.add(de);
            }
            while (!de.getDicomTag().equals(SQSEQDEL));
        }
        catch (IOException ioe)
        {
            // Any read failure, including end of stream before the delimiter, is logged and
            // reported as false. Fragments read so far stay in SQVector.
            Logger.getLogger(DicomElement.class.getName()).log(Level.SEVERE, null, ioe);
            return false;
        }
        return true;
    }

    /**
     * get nested elements and copy them in an ArrayList
     *
     * @param in the input stream
     * @param sizeofstream size in bytes to read (-1 if undefined)
     * @param termTag the tag element that would normally terminate the segment
     * @return false if reading the stream failed
     */
    public synchronized boolean loadNestedElements(final DataInputStream in, int sizeofstream, final DicomTag termTag)
    {
        this.SQVector = this.getSQVector();
        DicomElement de;
        // Length -1 means undefined: children are read straight from the stream until the
        // terminator tag or end of stream. A defined length is first read into its own buffer, so
        // parsing cannot consume bytes beyond this element, and termTag is not consulted.
        if (sizeofstream == -1)
        {
            try
            {
                do
                {
                    de = this.addElementToVector(in);
                }
                while (de != null && !de.getDicomTag().equals(termTag));
            }
            catch (IOException ioe)
            {
                Logger.getLogger(DicomElement.class.getName()).log(Level.SEVERE, null, ioe);
                return true;
            }
        }
        else
        {
            byte[] buf;
            try
            {
                buf = readElementBytes(in, sizeofstream);
            }
            catch (IOException ioe)
            {
                // The element's bytes could not all be read, so nothing is added and false is
                // returned.
                Logger.getLogger(DicomElement.class.getName()).log(Level.SEVERE, null, ioe);
                return false;
            }

            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
            try
            {

                // For a ByteArrayInputStream, available is the exact count of unread bytes, so the
                // loop ends at the end of this element's buffer.
                while (dis.available() > 0)
                {
                    de = this.addElementToVector(dis);
                }
            }
            catch (IOException ioe)
            {
                Logger.getLogger(DicomElement.class.getName()).log(Level.SEVERE, null, ioe);
                return false;
            }
        }
        return true;
    }

    //load element from a dicom stream
    public synchronized boolean loadElement(final DataInputStream in) throws IOException
    {
        //check if explicit or implicit reading mode
        if (getVRType().equals(VRType.EXPLICIT))
        {
            // Must be called with the stream positioned just after the tag. It reads the VR
            // (explicit only), then the length, then the value or the children.
            readVR(in);
            //special VRs have 2 reserved bytes followed by a 4 byte length
            if (isSpecialVR())
            {
                // Skips the two reserved bytes. readInt then reads the 4-byte length big-endian,
                // which for little-endian streams is the byte-reversed stored form getDataSize
                // expects.
                in.skipBytes(2);
                size = in.readInt();
            }
            else
            {
                this.size = in.readUnsignedShort();
                // Brings a little-endian 2-byte length into stored form: bytes 0A 00 read as
                // 0x0A00, shift to 0x0A000000, and getDataSize reverses that to 10. Big-endian
                // lengths stay as read.
                this.size = (byteOrder == ByteOrder.LITTLE_ENDIAN) ? (this.size << 16) : this.size;
            }
        }
        else
        {
            // Implicit elements carry a 4-byte length and no VR bytes. The VR comes from the
            // dictionary default and stays as it was when there is none.
            this.size = in.readInt();

            //Check the dictionary of default VR==null
            String avr = DicomDictionary.getDefaultVR(this.tag.getGroup(), this.tag.getElement());
            if (avr != null)
            {
                vr[0] = avr.charAt(0);
                vr[1] = avr.charAt(1);
            }
        }
        //data array of this element
        final int dsize = getDataSize();
        //sq vr was detected, get all nested sequences
        if (this.isSequenceVR())
        {
            // Undefined-length sequences end at the sequence delimiter and items at the item
            // delimiter. A defined length bounds the children instead.
            this.loadNestedElements(in, dsize, SQSEQDEL);
        }
        else
        {
            if (this.isItemSequence())
            {
                this.loadNestedElements(in, dsize, SQITEMDEL);
            }
            else
            {
                //if standard data element read the data else it will be read after return
                if (dsize != -1)
                {
                    // A negative length other than -1 makes readElementBytes throw IOException.
                    data = readElementBytes(in, dsize);
                }
                else
                {
                    //image data of undefined length holds nested fragments
                    if (tag.equals(IMAGE_DATA))
                    {
                        // Undefined-length values other than pixel data leave data null.
                        this.loadNestedImageDataElements(in);
                    }
                }
            }
        }
        return true;
    }

    //get the size of this data element
    public int getDataSize()
    {
        // Undoes the little-endian reversal done by setData, loadElement and resizeElement; for
        // example, stored 0x0A000000 gives 10.
        final int dsize = (this.byteOrder == ByteOrder.LITTLE_ENDIAN) ? Integer.reverseBytes(this.size) : this.size;
        // Explicit short lengths: 65535, the largest 2-byte value, is reported as -1. A 4-byte
        // 0xFFFFFFFF is -1 in either byte order already.
        if (this.getVRType().equals(VRType.EXPLICIT) & !this.isSpecialVR())
        {
            if (dsize == 65535)
            {
                //just if its undefined length in Explicit VRType
                return -1;
            }
            else
            {
                return dsize;
            }
        }
        return dsize;
    }

    /**
     * Returns the internal array itself, so a caller who changes it alters this element without
     * changing size.
     */
    public byte[] getDataArray()
    {
        return this.data;
    }

    //return the number of bytes this element takes when written to a stream
    public int getSizeForStream()
    {
        // Writes the whole element, children included, into a buffer and counts the bytes, so the
        // cost grows with the value size.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        this.saveToStream(baos);
        int result = baos.size();
        return result;
    }

    /**
     * export the element to an outputstream
     */
    public synchronized void saveToStream(final OutputStream os)
    {
        // Writes tag, VR and length, then the value or the children, in the same layout
        // loadElement reads. Each write failure is logged and writing continues, so a failing
        // stream can receive a partial element.
        try
        {
            //group and element
            tag.saveToStream(os, byteOrder);
        }
        catch (IOException ex)
        {
            Logger.getLogger(DicomElement.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (getVRType().equals(VRType.EXPLICIT))
        {
            //vr
            try
            {
                os.write((byte) vr[0]);
                os.write((byte) vr[1]);
                // Special VRs get two zero reserved bytes, then the full 4-byte size in its stored
                // form.
                if (isSpecialVR())
                {
                    final byte[] buf = new byte[2];
                    buf[0] = 0;
                    buf[1] = 0;
                    os.write(buf);
                    os.write(Converter.Integer2ByteArray(this.size));
                }
                else
                {
                    // loadElement and setData keep a little-endian 2-byte length in the upper half
                    os.write(Converter.Short2ByteArray((byteOrder == ByteOrder.LITTLE_ENDIAN) ? (this.size >>> 16) : this.size));
                }
            }
            catch (IOException ex)
            {
                Logger.getLogger(DicomElement.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        else
        {
            try
            {
                // Implicit elements get no VR; the 4-byte size is written in its stored form,
                // mirroring the readInt in loadElement.
                os.write(Converter.Integer2ByteArray(this.size));
            }
            catch (IOException ex)
            {
                Logger.getLogger(DicomElement.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        //set all elements included in this vector to the stream
        if (hasVector())
        {
            // Children are written in order after this element's own length, including any
            // delimiters kept from loading, so writing a loaded sequence reproduces its structure.
            for (final DicomElement de : getVector())
            {
                de.saveToStream(os);
            }
        }
        else
        {
            //data if any
            if ((getDataSize() > 0) & (getDataSize() != -1))
            {
                // Zero-length and undefined-length values write no data bytes.
                try
                {
                    os.write(this.data);
                }
                catch (IOException ex)
                {
                    Logger.getLogger(DicomElement.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    public boolean hasVector()
    {
        return SQVector != null;
    }

    /**
     * Returns the live list, or null when there are no children.
     */
    public ArrayList<DicomElement> getVector()
    {
        return SQVector;
    }

    /**
     * From here on saveToStream and the tree views treat the element as a plain value and use
     * data; size keeps its old value.
     */
    public void removeVector()
    {
        this.SQVector = null;
    }

    //==========================================================================/
    //        Setters Methods VR Writing (Save) Methods
    //==========================================================================/
    public boolean setValue(final String value)
    {
        //exception: do not modify IMAGE_DATA
        if (tag.equals(IMAGE_DATA))
        {
            // Checked before the VR switch, so pixel data is refused whatever VR it carries.
            Logger.getLogger(DicomElement.class.getName()).log(Level.SEVERE, "Setting IMAGE data from String-type is not allowed.");
            return false;
        }
        // Dispatches on the two VR characters. A bad number makes parseByte, parseInt and the like
        // throw NumberFormatException to the caller instead of returning false.
        switch (getVR())
        {
            //sequence
            case "SQ":
                Logger.getLogger(DicomElement.class.getName()).log(Level.SEVERE, "Setting SEQ data from String-type is not allowed.");
                return false;
            //byte
            case "OB":
                // OB takes one decimal byte, e.g. "12" becomes the single byte 0x0C.
                setByte(Byte.parseByte(value));
                return true;
            //integer/long
            case "SL":
            case "UL":
            case "OW":
                // None of these VRs is US, so setInt stores 4 bytes.
                setInt(Integer.parseInt(value));
                return true;
            //bytestring
            case "UN":
                setUNBytes(value.getBytes());
                return true;
            //string
            case "AE":
                setAEString(value);
                return true;
            case "AS":
                setASString(value);
                return true;
            case "AT":
                Logger.getLogger(DicomElement.class.getName()).log(Level.SEVERE, "Setting AT data from String-type is not allowed.");
                return false;
            case "CS":
                final String[] csStrings = new String[1];
                // A single code value only; multiple CS values cannot be set through setValue.
                csStrings[0] = value.trim();
                setCSStrings(csStrings);
                return true;
            case "DA":
                setDAString(value);
                return true;
            case "DS":
            case "DT":
            case "TM":
                setString(value);
                return true;
            case "IS":
                setISString(value);
                return true;
            case "LO":
                setLOString(value);
                return true;
            case "LT":
                setLTString(value);
                return true;
            case "PN":
                // Splits on ^ and fills up to five components, using empty strings for missing
                // ones. "DOE^JOHN" becomes DOE, JOHN and three blanks, which setPNString joins as
                // DOE^JOHN^^^ plus one space for an even 12 bytes. Components past the fifth are
                // dropped.
                String[] pnString = value.split("\\^");
                String[] pnStrs = new String[5];
                for (int i = 0; i < pnStrs.length; i++)
                {
                    if (pnString.length > i)
                    {
                        pnStrs[i] = pnString[i];
                    }
                    else
                    {
                        pnStrs[i] = "";
                    }
                }
                setPNString(pnStrs[0], pnStrs[1], pnStrs[2], pnStrs[3], pnStrs[4]);
                return true;
            case "SH":
                setSHString(value);
                return true;
            case "ST":
                setSTString(value);
                return true;
            case "UI":
                setUIString(value);
                return true;
            //numeric data
            case "FL":
                // ByteBuffer.allocate writes big-endian; setData reverses the 4 or 8 bytes for FL
                // and FD when this element is little-endian.
                setData(ByteBuffer.allocate(4).putFloat(Float.parseFloat(value)).array());
                return true;
            case "FD":
                setData(ByteBuffer.allocate(8).putDouble(Double.parseDouble(value)).array());
                return true;
            case "SS":
                setShort(Short.parseShort(value));
                return true;
            case "US":
                // Parsed as an int so values up to 65535 fit; setUnsignedShort keeps only the low
                // 16 bits.
                setUnsignedShort(Integer.parseInt(value));
                return true;
            //unspecified type        
            case "  ":
                Logger.getLogger(DicomElement.class.getName()).log(Level.SEVERE, "Setting data from String-type to unspecified VR-type is not allowed.");
                return false;
            default:
                Logger.getLogger(DicomElement.class.getName()).log(Level.SEVERE, "Setting data from String-type to unknown VR-type is not allowed.");
                return false;
        }
    }

    //get data as byte
    public int getByte()
    {
        // Reads a value only when it is exactly one byte, as a signed byte; any other size gives
        // 0.
        return (getDataSize() == 1) ? data[0] : 0;
    }

    //get data as unsigned byte
    public int getUnsignedByte()
    {
        // The shift pair removes the sign extension: byte 0xFF becomes 0xFF000000, then 255.
        return (getDataSize() == 1) ? (data[0] << 24) >>> 24 : 0;
    }

    //set data as byte
    public void setByte(int d)
    {
        // Keeps only the low 8 bits of d, e.g. 300 (0x12C) becomes 44 (0x2C).
        final byte[] b1 = new byte[1];
        b1[0] = (byte) d;
        setData(b1);
    }

    public short getShort()
    {
        // Reads both bytes in the element's byte order. A size other than 2 gives 0, which is also
        // a possible real value.
        if (getDataSize() == 2)
        {
            ByteBuffer bbuf = ByteBuffer.wrap(data);
            bbuf.order(byteOrder);
            return bbuf.getShort();
        }
        return 0;
    }

    public void setShort(int d)
    {
        // Afterwards setData swaps the two bytes when the element is little-endian and its VR is
        // US or SS.
        setData(Converter.Short2ByteArray(d));
    }

    //get data as unsigned short
    public int getUnsignedShort()
    {
        if (getDataSize() == 2)
        {
            ByteBuffer bbuf = ByteBuffer.wrap(data);
            bbuf.order(byteOrder);
            // Masking with 0xffff maps the signed short to 0..65535, so FF FF reads as 65535.
            return bbuf.getShort() & 0xffff;
        }
        return 0;
    }

    //set data as unsigned short
    public void setUnsignedShort(int d)
    {
        // Both branches put the high byte first; the little-endian order comes from setData, which
        // swaps 2-byte US and SS values. For 0x1234 in a little-endian US element, b is 12 34,
        // data becomes 34 12, and getUnsignedShort reads 0x1234 back.
        final byte[] b = new byte[2];
        if (byteOrder == ByteOrder.LITTLE_ENDIAN)
        {
            b[0] = (byte) ((d >> 8) & 0xff);
            b[1] = (byte) (d & 0xff);
        }
        else
        {
            b[0] = (byte) ((d >> 8) & 0xff);
            b[1] = (byte) (d & 0xff);
        }
        setData(b);
    }

    //set ieee 32 float (only if the data already holds 4 bytes)
    public void setFloat(final float value)
    {
        // Writes only into an existing 4-byte array; with any other size the value is silently
        // ignored.
        if (getDataSize() == 4)
        {
            // The ByteBuffer writes straight into data, so the stored bytes change in place and
            // size is untouched.
            ByteBuffer bbuf = ByteBuffer.wrap(data);
            bbuf.order(byteOrder);
            bbuf.putFloat(value);
        }
    }

    //get data as float
    public float getFloat()
    {
        if (getDataSize() == 4)
        {
            ByteBuffer bbuf = ByteBuffer.wrap(data);
            bbuf.order(byteOrder);
            return bbuf.getFloat();
        }
        // NaN marks a value that is not exactly 4 bytes long.
        return Float.NaN;
    }

    //set ieee 64 double (only if the data already holds 8 bytes)
    public void setDouble(final double value)
    {
        // Follows the same in-place rule as setFloat: only an existing 8-byte value is
        // overwritten, and anything else is ignored.
        if (getDataSize() == 8)
        {
            ByteBuffer bbuf = ByteBuffer.wrap(data);
            bbuf.order(byteOrder);
            bbuf.putDouble(value);
        }
    }

    //get data as double
    public double getDouble()
    {
        if (getDataSize() == 8)
        {
            ByteBuffer bbuf = ByteBuffer.wrap(data);
            bbuf.order(byteOrder);
            return bbuf.getDouble();
        }
        return Double.NaN;
    }

    //get data as integer/long
    public int getInt()
    {
        // Two-byte values are read unsigned and four-byte values signed, in the element's byte
        // order. Any other length, including an empty value, gives 0 without touching data.
        if (getDataSize() == 2)
        {
            return getUnsignedShort();
        }
        if (getDataSize() == 4)
        {
            ByteBuffer bbuf = ByteBuffer.wrap(data);
            bbuf.order(byteOrder);
            return bbuf.getInt();
        }
        return 0;
    }

    //set data as integer/long
    public void setInt(int d)
    {
        // The VR decides the width: US values become 2 bytes, every other VR 4 bytes through
        // Converter and setData.
        if (getVR().equalsIgnoreCase("US"))
        {
            setUnsignedShort(d);
        }
        else
        {
            setData(Converter.Integer2ByteArray(d));
        }
    }

    //return unsigned int
    public long getUnsignedInt()
    {
        // Reinterprets a negative 4-byte value as unsigned, e.g. -1 becomes 4294967295. Two-byte
        // results from getInt are never negative.
        long r = getInt();
        if (r < 0)
        {
            return r & 0xffffffffL;
        }
        return r;
    }

    //get tag as hexidecimal string
    public String getAttributeTag(final byte[] tagbytes)
    {

        // Reads the four tag bytes from the argument, not from data, and combines each pair by
        // this element's byte order. Little-endian 10 00 20 00 gives group 0x0010, element 0x0020
        // and the text 10:20, with no leading zeros.
        int b1 = (tagbytes[0]) & 0xff;
        int b2 = (tagbytes[1]) & 0xff;
        int b3 = (tagbytes[2]) & 0xff;
        int b4 = (tagbytes[3]) & 0xff;
        int g, e;
        // The bytes are used as unsigned values, so a byte of 0x80 or more does not sign-extend.
        g = (byteOrder == ByteOrder.LITTLE_ENDIAN) ? (b2 << 8) | b1 : (b1 << 8) | b2;
        e = (byteOrder == ByteOrder.LITTLE_ENDIAN) ? (b4 << 8) | b3 : (b3 << 8) | b4;
        return Integer.toHexString(g) + ":" + Integer.toHexString(e);
    }

    //get as US array
    public String getDataAsUSArray()
    {
        //wrap into ByteBuffer
        final ByteBuffer bbuf = ByteBuffer.wrap(data);
        // Values are read back to back in the element's byte order and joined with backslashes.
        // length/2 rounds down, so an odd trailing byte is ignored; little-endian 01 00 FF FF
        // gives 1\65535.
        bbuf.order(byteOrder);
        String resultString = "";
        //now read this type
        final int lengthOfArray = data.length / 2;
        for (int i = 0; i < lengthOfArray; i++)
        {
            if (resultString.length() > 0)
            {
                resultString += "\\";
            }
            // Reads an unsigned short, so values over 32767 print as positive numbers.
            resultString += Integer.toString(bbuf.getShort() & 0xffff);
        }
        return resultString;
    }

    //get as SS array
    public String getDataAsSSArray()
    {
        //wrap into ByteBuffer
        final ByteBuffer bbuf = ByteBuffer.wrap(data);
        // Same join as the US form, but each short keeps its sign, so FF FF prints -1.
        bbuf.order(byteOrder);
        String resultString = "";
        //now read this type
        final int lengthOfArray = data.length / 2;
        for (int i = 0; i < lengthOfArray; i++)
        {
            if (resultString.length() > 0)
            {
                resultString += "\\";
            }
            resultString += Short.toString(bbuf.getShort());
        }
        return resultString;
    }

    //get as SL array
    public String getDataAsSLArray()
    {
        //wrap into ByteBuffer
        final ByteBuffer bbuf = ByteBuffer.wrap(data);
        // Four-byte values read with getInt and joined with backslashes; trailing bytes short of
        // four are ignored.
        bbuf.order(byteOrder);
        String resultString = "";
        //now read this type
        final int lengthOfArray = data.length / 4;
        for (int i = 0; i < lengthOfArray; i++)
        {
            if (resultString.length() > 0)
            {
                resultString += "\\";
            }
            resultString += Long.toString(bbuf.getInt());
        }
        return resultString;
    }

    //get as UL array
    public String getDataAsULArray()
    {
        //wrap into ByteBuffer
        final ByteBuffer bbuf = ByteBuffer.wrap(data);
        // Same loop as the SL form over 4-byte values.
        bbuf.order(byteOrder);
        String resultString = "";
        //now read this type
        final int lengthOfArray = data.length / 4;
        for (int i = 0; i < lengthOfArray; i++)
        {
            if (resultString.length() > 0)
            {
                resultString += "\\";
            }
            resultString += Long.toString(bbuf.getInt());
        }
        return resultString;
    }

    //get as FL array
    public String getDataAsFLArray()
    {
        //wrap into ByteBuffer
        final ByteBuffer bbuf = ByteBuffer.wrap(data);
        // Each 4-byte IEEE float is read in the element's byte order and joined with backslashes.
        bbuf.order(byteOrder);
        String resultString = "";
        //now read this type
        final int lengthOfArray = data.length / 4;
        for (int i = 0; i < lengthOfArray; i++)
        {
            if (resultString.length() > 0)
            {
                resultString += "\\";
            }
            resultString += Float.toString(bbuf.getFloat());
        }
        return resultString;
    }

    //get as FD array
    public String getDataAsFDArray()
    {
        //wrap into ByteBuffer
        final ByteBuffer bbuf = ByteBuffer.wrap(data);
        // Each 8-byte IEEE double is read in the element's byte order and joined with backslashes;
        // leftover bytes short of eight are ignored.
        bbuf.order(byteOrder);
        String resultString = "";
        //now read this type
        final int lengthOfArray = data.length / 8;
        for (int i = 0; i < lengthOfArray; i++)
        {
            if (resultString.length() > 0)
            {
                resultString += "\\";
            }
            resultString += Double.toString(bbuf.getDouble());
        }
        return resultString;
    }

    //extract data byte as string
    public String getDataAsString()
    {
        // Pixel data is never decoded; a fixed label is returned instead of the bytes.
        if (tag.equals(IMAGE_DATA))
        {
            return "Image Data";
        }
        // Multi-value numeric VRs switch to the backslash-joined form only when the length exceeds
        // one value: a 4-byte US prints two numbers, a 2-byte US prints one.
        switch (getVR())
        {
            //sequence
            case "SQ":
                return "[SEQ]";
            //byte
            case "OB":
                // OB shows a number only for a one-byte value and 0 otherwise. OW goes through
                // getInt, so only 2- or 4-byte values give non-zero.
                return Integer.toString(getByte());
            case "OW":
                return Integer.toString(getInt());
            //string
            case "UN":
            case "AE":
            case "AS":
            case "CS":
            case "DA":
            case "DS":
            case "DT":
            case "IS":
            case "LO":
            case "LT":
            case "PN":
            case "SH":
            case "ST":
            case "TM":
            case "UI":
                return getString();
            //tag
            case "AT":
                return getDataAsHexString();
            //float/double
            case "FL":
                return (getDataSize() > 4) ? getDataAsFLArray() : Float.toString(getFloat());
            case "FD":
                return (getDataSize() > 8) ? getDataAsFDArray() : Double.toString(getDouble());
            //short/integers
            case "SL":
                return (getDataSize() > 4) ? getDataAsSLArray() : Integer.toString(getInt());
            case "SS":
                return (getDataSize() > 2) ? getDataAsSSArray() : Integer.toString(getShort());
            //integer/long
            case "UL":
                return (getDataSize() > 4) ? getDataAsULArray() : Long.toString(getUnsignedInt());
            case "US":
                return (getDataSize() > 2) ? getDataAsUSArray() : Integer.toString(getUnsignedShort());
            //unspecified type        
            case "  ":
                // Blank VR: private elements print as text when StringUtilities.isAlphaNumeric
                // accepts the bytes and as hex otherwise. Other blank-VR elements print nothing.
                if (tag.isPrivateElement())
                {
                    return StringUtilities.isAlphaNumeric(data) ? getString() : getDataAsHexString();
                }
                else
                {
                    return "";
                }
            default:
                return "[Unknown Data Type]";
        }
    }

    //extract data byte as string
    public String getString()
    {
        // Decodes with the platform default charset and keeps any padding space or zero byte;
        // callers trim where needed.
        return new String(data);
    }

    //extract data byte as hex string
    public String getDataAsHexString()
    {
        // Each byte becomes two hex digits and a space. toHexString widens the byte to a signed
        // int, so -1 gives ffffffff and only its last two digits are kept, while 5 gives 5 and is
        // padded to 05.
        String result = new String();
        for (int i = 0; i < data.length; i++)
        {
            char[] buf = Integer.toHexString(data[i]).toCharArray();
            if (buf.length == 0)
            {
                result += "00";
            }
            else if (buf.length == 1)
            {
                result += "0" + buf[0] + " ";
            }
            else
            {
                result += buf[buf.length - 2] + "" + buf[buf.length - 1] + " ";
            }
        }
        return result;
    }

    //<editor-fold defaultstate="collapsed" desc="VR STRING">
    public void setString(String d)
    {
        // Trims first, so leading and trailing spaces never survive. PN text becomes the family
        // name, with the other four components empty.
        d = d.trim();
        if (getVR().equalsIgnoreCase("PN"))
        {
            setPNString(d, "", "", "", "");
        }
        else
        {
            //pad odd lengths: UI with a zero byte, others with a space
            if ((d.length() % 2) != 0)
            {
                if (getVR().equalsIgnoreCase("UI"))
                {
                    // \000 is the NUL character, so "1.2.3" becomes 1.2.3 plus a zero byte, 6
                    // bytes in all.
                    d = String.format("%s\000", d);
                }
                else
                {
                    d = d.concat(" ");
                }
            }

            //set data
            this.setData(d.getBytes());
        }
    }

    /**
     * Copies the array, so the caller may reuse d. For little-endian elements the bytes are then
     * reversed only for 2-byte US/SS, 4-byte FL/UL/SL and 8-byte FD values; other VRs and lengths
     * keep the caller's order. UL bytes 00 00 00 0A become 0A 00 00 00, and size becomes
     * Integer.reverseBytes(4).
     */
    public void setData(final byte[] d)
    {
        data = new byte[d.length];
        System.arraycopy(d, 0, data, 0, d.length);
        // size is stored already reversed for little endian so that getDataSize can undo it; any
        // code writing size directly must follow the same rule.
        if (this.byteOrder == ByteOrder.LITTLE_ENDIAN)
        {
            this.size = Integer.reverseBytes(data.length);
            final String myVR = this.getVR();
            // Swaps read from d, the untouched source, so reversing into data cannot overwrite a
            // byte that is still needed.
            switch (d.length)
            {
                case 2: //endian
                    switch (myVR)
                    {
                        case "US":
                        case "SS":
                            data[0] = d[1];
                            data[1] = d[0];
                            break;
                    }
                    break;
                case 4: //endian
                    switch (myVR)
                    {
                        case "FL":
                        case "UL":
                        case "SL":
                            for (int i = 3; i >= 0; i--)
                            {
                                data[3 - i] = d[i];
                            }
                            break;
                    }
                    break;
                case 8: //endian
                    switch (myVR)
                    {
                        case "FD":
                            for (int i = 7; i >= 0; i--)
                            {
                                data[7 - i] = d[i];
                            }
                            break;
                        // Other 8-byte values are copied again unchanged, matching the initial
                        // copy.
                        default:
                            System.arraycopy(d, 0, data, 0, 8);
                            break;
                    }
                    break;
            }   //switch (datasize)
        }   //if (LITTLE_ENDIAN)
        else
        {
            // Big-endian elements keep the plain length and the bytes in the caller's order.
            this.size = data.length;
        }
    }

    public void setAEString(String ae)
    {
        // Backslashes are removed so AE stays a single value, then the text is cut to 16
        // characters before setString trims and pads it.
        ae = ae.replaceAll("\\\\", "");
        if (ae.length() > 16)
        {
            ae = ae.substring(0, 16);
        }
        setString(ae);
    }

    public void setASInteger(final int age)
    {
        // For example, 7 becomes 007Y via setASString.
        setASString(Integer.toString(age).trim());
    }

    /**
     * Normalises to three digits plus Y. "45y" upper-cases to 45Y, loses the Y, parses to 45 and
     * becomes 045Y. Negatives keep their absolute value, and ages over 999 keep all digits, e.g.
     * 1234Y. Only Y is understood: "12M" does not parse and gives 000Y, as does null.
     */
    public void setASString(String as)
    {
        int age;
        if (as != null)
        {
            //transform string to uppercase
            as = as.toUpperCase();

            //remove the character 'Y' if exists
            if (as.contains("Y"))
            {
                as = as.replaceAll("Y", "");
            }

            //get age from string (0 if not correct)
            try
            {
                age = Integer.parseInt(as);
            }
            catch (NumberFormatException nfe)
            {
                age = 0;
            }
            age = (age < 0) ? Math.abs(age) : age;

            //transform to string
            as = Integer.toString(age).trim();

            //add leading zeros if necessary
            while (as.length() < 3)
            {
                as = "0" + as;
            }

            //append 'Y' to result
            setString(as.concat("Y"));
        }
        else
        {
            //set age to 0 if null string received
            setString("000Y");
        }
    }

    /**
     * AT is not among the VRs that setData swaps, so for an AT element the four bytes stay in the
     * given order.
     */
    public void setATData(final byte g1, final byte g2, final byte e1, final byte e2)
    {
        // group bytes, then element bytes; setData stores the size as it stores every size
        setData(new byte[]{g1, g2, e1, e2});
    }

    public void setATData(final int g, final int e)
    {
        // Group and element bytes come from Converter and are placed in this element's byte
        // order.
        final int lo = (byteOrder == ByteOrder.LITTLE_ENDIAN) ? 1 : 0;
        setATData(Converter.Short2ByteArray(g)[lo], Converter.Short2ByteArray(g)[1 - lo],
                Converter.Short2ByteArray(e)[lo], Converter.Short2ByteArray(e)[1 - lo]);
    }

    /**
     * Forces exactly 8 characters, cutting or padding with spaces; a 6-character value gets two
     * trailing spaces. It calls setData directly, so no trim happens, and null leaves the element
     * unchanged.
     */
    public void setDAString(String da)
    {
        if (da != null)
        {
            if (da.length() > 8)
            {
                da = da.substring(0, 8);
            }
            else if (da.length() < 8)
            {
                while (da.length() < 8)
                {
                    da = da.concat(" ");
                }
            }
            setData(da.getBytes());
        }
    }

    /**
     * Caps each value at 16 characters, writing the shortened text back into the caller's array,
     * and joins values with backslashes. An empty array stores an empty value; {"A","BC"} becomes
     * A\BC, 4 bytes.
     */
    public void setCSStrings(final String[] cs)
    {
        String finalString = "";
        if (cs.length > 0)
        {
            for (int i = 0; i < cs.length; i++)
            {
                if (i > 0)
                {
                    finalString = finalString.concat("\\");
                }
                //check length
                if (cs[i].length() > 16)
                {
                    cs[i] = cs[i].substring(0, 16);
                }
                finalString = finalString.concat(cs[i]);
            }
        }
        setString(finalString);
    }

    /**
     * The cut to 16 happens before setString's trim, so leading spaces count toward the limit. No
     * numeric check is made.
     */
    public void setDSString(String ds)
    {
        if (ds.length() > 16)
        {
            ds = ds.substring(0, 16);
        }
        setString(ds);
    }

    /**
     * Cut to 12 characters, counting any leading spaces, before setString trims and pads to even
     * length.
     */
    public void setISString(String is)
    {
        if (is.length() > 12)
        {
            is = is.substring(0, 12);
        }
        setString(is);
    }

    /**
     * Cut to 64 characters before setString trims and pads to even length.
     */
    public void setLOString(String lo)
    {
        if (lo.length() > 64)
        {
            lo = lo.substring(0, 64);
        }
        setString(lo);
    }

    /**
     * Cut to 10240 characters; the value may still contain backslashes and line breaks.
     */
    public void setLTString(String lt)
    {
        if (lt.length() > 10240)
        {
            lt = lt.substring(0, 10240);
        }
        setString(lt);
    }

    /**
     * Each component is cut to 64 characters and upper-cased, then all five are joined with ^, so
     * even empty parts leave four carets. An odd total gets a trailing space, and setData is
     * called directly, skipping setString's trim. "Doe", "John" and three empty parts give
     * DOE^JOHN^^^ plus a space, 12 bytes.
     */
    public void setPNString(String family_name,
            String given_name,
            String middle_name,
            String name_prefix,
            String name_suffix)
    {
        //check length, max 64 bytes per component
        if (family_name.length() > 64)
        {
            family_name = family_name.substring(0, 64);
        }
        if (given_name.length() > 64)
        {
            given_name = given_name.substring(0, 64);
        }
        if (middle_name.length() > 64)
        {
            middle_name = middle_name.substring(0, 64);
        }
        if (name_prefix.length() > 64)
        {
            name_prefix = name_prefix.substring(0, 64);
        }
        if (name_suffix.length() > 64)
        {
            name_suffix = name_suffix.substring(0, 64);
        }

        //concat
        String patient_name = family_name.toUpperCase().concat("^");
        patient_name = patient_name.concat(((given_name.toUpperCase()).concat("^")));
        patient_name = patient_name.concat(middle_name.toUpperCase().concat("^"));
        patient_name = patient_name.concat(name_prefix.toUpperCase().concat("^"));
        patient_name = patient_name.concat(name_suffix.toUpperCase());

        //odd?
        if ((patient_name.length() % 2) != 0)
        {
            patient_name = patient_name.concat(" ");
        }
        setData(patient_name.getBytes());
    }

    /**
     * split the person name on the given literal separator (spaces are read as '^')
     */
    public String[] getPNString(final String regex)
    {
        // Works on the decoded text: every space, padding or not, becomes ^, and regex is used as
        // a literal separator. With ^, DOE^JOHN^^^ plus a space splits into DOE and JOHN, because
        // String.split drops trailing empty strings.
        String pnString = getDataAsString();
        pnString = pnString.replaceAll(" ", "^");
        return pnString.split(Pattern.quote(regex));
    }

    /**
     * Cut to 16 characters before setString trims and pads to even length.
     */
    public void setSHString(String sh)
    {
        if (sh.length() > 16)
        {
            sh = sh.substring(0, 16);
        }
        setString(sh);
    }

    /**
     * Cut to 1024 characters before setString trims and pads to even length.
     */
    public void setSTString(String st)
    {
        if (st.length() > 1024)
        {
            st = st.substring(0, 1024);
        }
        setString(st);
    }

    /**
     * Only values over 64 characters are cut. Everything then goes to setString, which trims and
     * appends a NUL byte to odd lengths.
     */
    public void setUIString(String uid)
    {
        //check it does not exceed 64 bytes
        if (uid.length() > 64)
        {
            uid = uid.substring(0, 64);
            //if it is odd, then add a space ...
            if (MathUtilities.isOdd(uid.length()))
            {
                uid = uid.concat(" ");
            }
        }
        //odd length uids get a trailing zero byte in setString
        setString(uid);
    }

    /**
     * Raw bytes with no padding, so an odd-length UN value stays odd.
     */
    public void setUNBytes(final byte[] un)
    {
        setData(un);
    }

    /**
     * UT gets only setString's trim and even padding; there is no length cap here.
     */
    public void setUTString(String ut)
    {
        setString(ut);
    }
    //</editor-fold>

    @Override
    public int compareTo(final DicomElement o)
    {
        // Orders by group, then element, as plain ints; VR, byte order and data are ignored.
        // Elements that equals tells apart still compare as 0 when they share a tag, so a sorted
        // set keeps only one of them.
        if (this.getGroup() < o.getGroup())
        {
            return -1;
        }
        if (this.getGroup() > o.getGroup())
        {
            return 1;
        }
        if (this.getElement() < o.getElement())
        {
            return -1;
        }
        if (this.getElement() > o.getElement())
        {
            return 1;
        }
        return 0;
    }
}
