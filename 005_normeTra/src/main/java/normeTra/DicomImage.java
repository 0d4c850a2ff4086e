package normeTra;

import normeTra.Interfaces.DicomInterface;
import normeTra.Interfaces.DicomSUVInterface;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.Writer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import utils.DateAndTime;
import utils.Swapper;

/**
 * The DicomImage class encapsulates all the Attributes and pixel Data that make
 * up a single DICOM image.
 * Both the Meta-header Attributes (0002 Group Elements) and the body of the
 * image are supported.
 *
 * @see normeTra.DicomElement
 */
public class DicomImage implements DicomInterface, DicomSUVInterface
{

    private ByteOrder byteOrder;
    private VRType vrtype;
    private String source;
    private static int bufferSize = 4096;
    private TreeMap<DicomTag, DicomElement> myMap;

    /**
     * Creates a new instance of DicomImage from an open DataInputStream.
     * This constructor decodes the Meta-header parameters from the stream and
     * automatically establishes the Syntax and Byte Ordering.
     *
     * @param in An open DataInputStream from which DicomImage will be parsed
     */
    public DicomImage(DataInputStream in)
    {
        // These defaults are replaced by readMetaHeader and setSyntax during load.
        byteOrder = ByteOrder.LITTLE_ENDIAN;
        vrtype = VRType.IMPLICIT;
        source = null;
        myMap = new TreeMap<>();
        try
        {
            load(in);
        }
        catch (Exception ex)
        {
            Logger.getLogger(DicomImage.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            // Loading errors are only logged, so the object can end up holding some or none of the
            // elements. The source falls back to the stream's description.
            if (source == null)
            {
                source = in.toString();
            }
        }
    }

    /**
     * Creates a new instance of DicomImage with the specified byteOrder and
     * VR type parameters from an open DataInputStream.
     * Compatible byteOrder values are ByteOrder.LITTLE_ENDIAN and
     * ByteOrder.BIG_ENDIAN.
     * Compatible VR type values are VRType.EXPLICIT and VRType.IMPLICIT.
     * The syntax found in the meta-header of the stream replaces these settings.
     *
     * @param in An open DataInputStream from which DicomImage will be parsed
     * @param byteOrder initial ByteOrder
     * @param vrtype initial VRType ... Explicit or Implicit
     */
    public DicomImage(DataInputStream in, ByteOrder byteOrder, VRType vrtype)
    {
        this.byteOrder = byteOrder;
        this.vrtype = vrtype;
        source = null;
        myMap = new TreeMap<>();
        try
        {
            load(in);
        }
        catch (Exception ex)
        {
            Logger.getLogger(DicomImage.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            if (source == null)
            {
                source = in.toString().trim();
            }
        }
    }

    /**
     * Creates a new instance of DicomImage from a file.
     * This constructor decodes the Meta-header parameters from the stream and
     * automatically establishes the Syntax and Byte Ordering.
     *
     * @param inFileName a valid String Pathname for the source
     * @throws java.io.FileNotFoundException if the inFileName is not found
     */
    public DicomImage(String inFileName) throws FileNotFoundException
    {
        this(new DataInputStream(new BufferedInputStream(new FileInputStream(inFileName), bufferSize)));
        // Replaces the stream description set by the delegated constructor with the path.
        source = inFileName.trim();
    }

    /**
     * Creates a new instance of DicomImage from a file with the specified
     * byteOrder and VR type parameters.
     * The syntax found in the meta-header of the file replaces these settings.
     *
     * @param inFileName a valid String Pathname for the source
     * @param byteOrder initial ByteOrder
     * @param vrtype initial VRType ... Explicit or Implicit
     */
    public DicomImage(String inFileName, ByteOrder byteOrder, VRType vrtype)
    {
        this.byteOrder = byteOrder;
        this.vrtype = vrtype;
        source = null;
        myMap = new TreeMap<>();
        try
        {
            // A file not found here is logged, and the object stays empty with a null source.
            load(new DataInputStream(new BufferedInputStream(new FileInputStream(inFileName), bufferSize)));
            source = inFileName.trim();
        }
        catch (FileNotFoundException ex)
        {
            Logger.getLogger(DicomImage.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Creates a new empty instance of DicomImage with the provided byteOrder and
     * VR type parameters.
     * Compatible byteOrder values are ByteOrder.LITTLE_ENDIAN and
     * ByteOrder.BIG_ENDIAN.
     * Compatible VR type values are VRType.EXPLICIT and VRType.IMPLICIT.
     *
     * @param byteOrder Literal ByteOrder
     * @param vrtype Literal VRType ... Explicit or Implicit
     */
    public DicomImage(ByteOrder byteOrder, VRType vrtype)
    {
        this.byteOrder = byteOrder;
        this.vrtype = vrtype;
        source = null;
        myMap = new TreeMap<>();
    }

    public ByteOrder getByteOrder()
    {
        return byteOrder;
    }

    public TreeNode getTreeNode(String topNodeName)
    {
        DefaultMutableTreeNode tree = new DefaultMutableTreeNode(topNodeName);
        for (Map.Entry<DicomTag, DicomElement> entry : myMap.entrySet())
        {
            tree.add(entry.getValue().getAsTreeNode());
        }
        return tree;
    }

    public String getSource()
    {
        return source;
    }

    public TreeMap<DicomTag, DicomElement> getTreeMap()
    {
        // Returns the live map, so changes made by callers affect this image directly.
        return myMap;
    }

    public String getManufacturer()
    {
        DicomElement de = getElement(0x0008, 0x0070);
        if (de != null)
        {
            return de.getDataAsString().trim();
        }
        return "";
    }

    public String getManufModelName()
    {
        return getDataAsString(0x0008, 0x1090).trim();
    }

    /**
     * This method attempts to detect a GE Discovery-PET scanner.
     * <p>
     * @return a boolean which is true if the DICOM file appears to represent a
     * valid DICOM GE Discovery-PET scan image.
     */
    public boolean isGEPET()
    {
        boolean status = true;
        DicomElement de = getElement(0x0009, 0x103C);
        // Both private elements (0009,103C) and (0009,103D) must be present.
        status &= (de == null) ? false : true;
        de = getElement(0x0009, 0x103D);
        status &= (de == null) ? false : true;
        return status;
    }

    /**
     * This method attempts to detect a Philips scanner.
     * <p>
     * @return a boolean which is true if the DICOM file appears to represent a
     * Philips scan image.
     */
    public boolean isPHILIPSPET()
    {
        boolean status = true;
        DicomElement de = getElement(0x7053, 0x0010);
        status &= (de == null) ? false : true;
        // Falls back to a manufacturer name test when the private element is absent.
        if (status == false)
        {
            status = getManufacturer().toUpperCase().contains("PHILIPS");
        }
        return status;
    }

    /**
     * Public interface to remove a DicomElement from the dataset.
     * <p>
     * @param g the Group value of the DicomTag to remove
     * @param e the Element value of the DicomTag to remove
     * @return a boolean which will be true if this DicomElement was found and removed.
     */
    public boolean removeDicomElement(int g, int e)
    {
        DicomElement de = getElement(g, e);
        if (de != null)
        {
            myMap.remove(de.getDicomTag());
        }
        return (de != null);
    }

    /**
     * Public interface to insert a DicomElement into the dataset.
     * <p>
     * @param de the DicomElement to add to the DicomImage object
     * @return a boolean which will be true if this DicomElement was successfully added.
     * The TreeMap data structure will force the DicomElement into the correct position
     * (assigned by DicomTag value) in the current sequential structure of the data.
     */
    public boolean insertDicomElement(DicomElement de)
    {
        if (de != null)
        {
            // An existing element with the same group and element is removed first, so there is
            // never more than one element per tag.
            DicomElement oldDE = getElement(de.getDicomTag().getGroup(), de.getDicomTag().getElement());
            if (oldDE != null)
            {
                myMap.remove(oldDE.getDicomTag());
            }
            myMap.put(de.getDicomTag(), de);
            return true;
        }
        return false;
    }

    /**
     * Public interface to remove all private DicomElement(s) from the dataset.
     */
    public void CleanOfPrivateElements()
    {
        // Tags are collected first and removed afterwards, because removing from myMap while
        // streaming its entry set would fail. A TreeSet requires DicomElement to be comparable.
        TreeSet<DicomElement> privateElements = new TreeSet<>();
        myMap.entrySet().stream().filter((entry) -> (entry.getKey().isPrivateElement()))
                .forEachOrdered((entry) ->
                {
                    privateElements.add(entry.getValue());
                });
        for (Iterator<DicomElement> itr = privateElements.iterator(); itr.hasNext();)
        {
            myMap.remove(itr.next().getDicomTag());
        }
    }

    /**
     * Public interface to remove all retired DicomElement(s) from the dataset.
     */
    public void CleanOfRetiredElements()
    {
        TreeSet<DicomElement> retiredElements = new TreeSet<>();
        myMap.entrySet().stream().filter((entry) -> (entry.getValue().isRetired()))
                .forEachOrdered((entry) ->
                {
                    retiredElements.add(entry.getValue());
                });
        for (Iterator<DicomElement> itr = retiredElements.iterator(); itr.hasNext();)
        {
            myMap.remove(itr.next().getDicomTag());
        }
    }

    /**
     * Public interface to remove all standard group size element(s) from the dataset, except the
     * File Meta group length (0002,0000) that Part 10 requires.
     */
    public void CleanOfGroupSizeElements()
    {
        TreeSet<DicomElement> groupSizeElements = new TreeSet<>();
        // Only group length elements of standard groups other than 0002 are removed. Private ones
        // are left for CleanOfPrivateElements.
        myMap.entrySet().stream().filter((entry) -> (entry.getKey().isStandardElement()
                && entry.getValue().isGroupSize() && entry.getKey().getGroup() != 0x0002))
                .forEachOrdered((entry) ->
                {
                    groupSizeElements.add(entry.getValue());
                });
        for (Iterator<DicomElement> itr = groupSizeElements.iterator(); itr.hasNext();)
        {
            myMap.remove(itr.next().getDicomTag());
        }
    }

    /**
     * This method writes and exports a proper DICOM File Meta Information preamble
     * in the event the output stream represents a File.
     * The preamble is a 128 byte sequence of
     * 00 followed by "DICM" in bytes 128 through 131
     * preceding the first real DicomElement
     * (usually (0002x0000 FileMetaInformationGroupLength)
     * <p>
     * @param dos a DataOutputStream
     * @return a boolean which is true upon successful writing of the header
     */
    private boolean ExportDicomPart10Header(DataOutputStream dos)
    {
        try
        {
            int i;
            // 128 zero bytes followed by "DICM" give 132 bytes in total.
            byte[] buf = new byte[132];
            for (i = 0; i < buf.length; i++)
            {
                buf[i] = 0;
            }
            buf[128] = 'D';
            buf[129] = 'I';
            buf[130] = 'C';
            buf[131] = 'M';
            dos.write(buf);
        }
        catch (IOException ioe)
        {
            return false;
        }
        return true;
    }

    /**
     * This method will write the Part 10 preamble followed by all current
     * memory resident elements to an OutputStream.
     * <p>
     * @param out the stream to export DicomImage
     * @return true if the preamble is successfully written
     */
    public boolean ExportToStream(OutputStream out)
    {
        boolean status = false;
        // The stream is neither flushed nor closed here. That is left to the caller.
        DataOutputStream dos = new DataOutputStream(out);
        // Elements are written only after the preamble succeeds. Element write failures are not
        // reflected in the return value.
        if (ExportDicomPart10Header(dos))
        {
            // Elements are written in TreeMap order, which is ascending DicomTag order, so group
            // 0002 comes first.
            myMap.entrySet().forEach((entry) ->
            {
                entry.getValue().saveToStream(dos);
            });
            status = true;
        }
        return status;
    }

    public boolean ExportAsPart10File(String out)
    {
        try
        {
            return ExportToStream(new FileOutputStream(out));
        }
        catch (FileNotFoundException ex)
        {
            Logger.getLogger(DicomImage.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    public boolean ExportAsPart10File(
            String out,
            String description,
            String units,
            int SeriesUID,
            float min,
            float max,
            float[][] data)
    {
        try
        {
            // All edits are made on a copy, so this object's elements are not touched by the
            // export.
            DicomImage di = (DicomImage) this.copy();
            di.CleanOfPrivateElements();
            di.CleanOfRetiredElements();
            di.CleanOfGroupSizeElements();

            di.setSeriesDescription(description);
            di.setImageUnits(units);
            // Series and instance UIDs are amended only for positive ids. Otherwise the copy keeps
            // the source UIDs.
            if (SeriesUID > 0)
            {
                di.amendSeriesUID(String.format("%d", SeriesUID));
                di.setSeriesNumber(String.format("%d", SeriesUID));
                di.amendSOPInstanceUID(String.format("%d", SeriesUID));
            }
            // Every row is assumed to be as long as row 0. An empty data array throws at data[0].
            int[][] img_data = new int[data.length][data[0].length];
            float rescale = 1.0f;
            float img_max = (float) getImageMax(data);
            if (img_max > 0.)
            {
                // Scales the largest value to 32000. With img_max = 100, rescale = 320 and pixels
                // span 0 to 32000. A maximum of 0 or less leaves rescale at 1.
                rescale = 32000f / img_max;
            }
            for (int y = 0; y < data.length; y++)
            {
                for (int x = 0; x < data[0].length; x++)
                {
                    // The cast truncates toward zero, so a scaled value of 12.9 is stored as 12.
                    img_data[y][x] = (int) (rescale * data[y][x]);
                }
            }
            // The slope is the inverse of the scale, so the stored integers times the slope give
            // back the input values. With rescale = 320, the slope is 0.003125.
            di.setSlope(1. / rescale);
            di.setIntercept("0");
            di.setImageData(img_data);
            return di.ExportToStream(new FileOutputStream(out));
        }
        catch (FileNotFoundException ex)
        {
            Logger.getLogger(DicomImage.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    public boolean ExportAsPart10File(String out,
            String description,
            String units,
            int SeriesUID,
            int min,
            int max,
            int[][] data)
    {
        try
        {
            DicomImage di = (DicomImage) this.copy();
            di.CleanOfPrivateElements();
            di.CleanOfRetiredElements();
            di.CleanOfGroupSizeElements();

            di.setSeriesDescription(description);
            di.setImageUnits(units);
            if (SeriesUID > 0)
            {
                di.amendSeriesUID(String.format("%d", SeriesUID));
                di.setSeriesNumber(String.format("%d", SeriesUID));
                di.amendSOPInstanceUID(String.format("%d", SeriesUID));
            }
            int[][] img_data = new int[data.length][data[0].length];
            for (int y = 0; y < data.length; y++)
            {
                for (int x = 0; x < data[0].length; x++)
                {
                    img_data[y][x] = data[y][x];
                }
            }
            // The integer data is written unscaled, so the slope and intercept are reset to
            // identity.
            di.setSlope("1");
            di.setIntercept("0");
            di.setImageData(img_data);
            return di.ExportToStream(new FileOutputStream(out));
        }
        catch (FileNotFoundException ex)
        {
            Logger.getLogger(DicomImage.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    public boolean ExportAsPart10FileCT(
            String out,
            String description,
            int SeriesUID,
            int[][] data)
    {
        try
        {
            DicomImage di = (DicomImage) this.copy();
            di.CleanOfPrivateElements();
            di.CleanOfRetiredElements();
            di.CleanOfGroupSizeElements();

            di.setSeriesDescription(description);
            // Modality, rescale and units are rewritten only when a positive id is given.
            // Otherwise the copy keeps the source values.
            if (SeriesUID > 0)
            {
                di.amendSeriesUID(String.format("%d", SeriesUID));
                di.setSeriesNumber(String.format("%d", SeriesUID));
                di.amendSOPInstanceUID(String.format("%d", SeriesUID));
                di.setModality("CT");
                di.setSlope("1");
                // With slope 1 and intercept -1024, a stored value of 1024 reads back as 0 HU.
                di.setIntercept("-1024");
                di.setImageUnits("HU");
            }
            di.setImageData(data);
            return di.ExportToStream(new FileOutputStream(out));
        }
        catch (FileNotFoundException ex)
        {
            Logger.getLogger(DicomImage.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    public byte[] getFileMetaInformationVersion()
    {
        DicomElement de = getElement(0x0002, 0x0001);
        if (de != null)
        {
            return de.getDataArray();
        }
        return null;
    }

    public String getImplementationVersionName()
    {
        DicomElement de = getElement(0x0002, 0x0013);
        if (de != null)
        {
            return de.getDataAsString();

        }
        return "";
    }

    public void setImplementationVersionName(String name)
    {
        DicomElement de = getElement(0x0002, 0x0013);
        if (de != null)
        {
            int oSize = de.getDataSize();
            de.setSHString(name);
            // Keeps the group 0002 length element in step with the change in value size. For
            // example, a value growing from 10 to 12 bytes adds 2 to the group length.
            int delta = de.getDataSize() - oSize;
            DicomElement de0 = getElement(0x0002, 0x0000);
            if (de0 != null)
            {
                int gSize = de0.getInt();
                gSize += delta;
                de0.setInt(gSize);
            }
        }
    }

    public String getSOPInstanceUID()
    {
        DicomElement de = getElement(0x0008, 0x0018);
        if (de != null)
        {
            return de.getDataAsString().trim();
        }
        return "";
    }

    /**
     * setSOPInstanceUID ensures global consistency with the PartX File Meta-header.
     * <p>
     * @param SOPInstanceUID a proper String format of the new uid
     */
    public void setSOPInstanceUID(String SOPInstanceUID)
    {
        DicomElement de = getElement(0x0008, 0x0018);
        if (de != null)
        {
            int oSize = de.getDataSize();
            // Both the dataset copy (0008,0018) and the meta header copy (0002,0003) are
            // rewritten, each adjusting its own group length.
            de.setUIString(SOPInstanceUID);
            int nSize = de.getDataSize();
            if (oSize != nSize)
            {
                DicomElement gDE = getElement(0x0008, 0x0000);
                if (gDE != null)
                {
                    int gSize = gDE.getInt();
                    gSize += (nSize - oSize);
                    gDE.setInt(gSize);
                }
            }
            // The meta header copy is only updated when (0008,0018) exists.
            DicomElement de2 = getElement(0x0002, 0x0003);
            if (de2 != null)
            {
                oSize = de2.getDataSize();
                de2.setUIString(SOPInstanceUID);
                nSize = de2.getDataSize();
                if (oSize != nSize)
                {
                    DicomElement gDE = getElement(0x0002, 0x0000);
                    if (gDE != null)
                    {
                        int gSize = gDE.getInt();
                        gSize += (nSize - oSize);
                        gDE.setInt(gSize);
                    }
                }
            }
        }
    }

    /**
     * amendSOPInstanceUID ensures global consistency with the PartX File Meta-header
     * after amending the UID. This is an alternative to setSOPInstanceUID for minor
     * appendage to the UID.
     * <p>
     * @param amendment a proper String format of the UID amendment
     */
    public void amendSOPInstanceUID(String amendment)
    {
        String SOPInstanceUID = getSOPInstanceUID();
        // Adds a "." separator. amendStudyUID and amendInstanceCreatorUID concatenate with no
        // separator.
        SOPInstanceUID = SOPInstanceUID.concat(".").concat(amendment);
        setSOPInstanceUID(SOPInstanceUID);
    }

    public String getInstanceCreatorUID()
    {
        DicomElement de = getElement(0x0008, 0x0014);
        if (de != null)
        {
            return de.getDataAsString().trim();
        }
        return "";
    }

    /**
     * setInstanceCreatorUID also updates the group length element.
     * <p>
     * @param InstanceCreatorUID a proper String format of the new uid
     */
    public void setInstanceCreatorUID(String InstanceCreatorUID)
    {
        DicomElement de = getElement(0x0008, 0x0014);
        if (de != null)
        {
            int oSize = de.getDataSize();
            de.setUIString(InstanceCreatorUID);
            int delta = de.getDataSize() - oSize;
            DicomElement de0 = getElement(0x0008, 0x0000);
            if (de0 != null)
            {
                int gSize = de0.getInt();
                gSize += delta;
                de0.setInt(gSize);
            }
        }
    }

    /**
     * amendInstanceCreatorUID appends to the UID. This is an alternative to
     * setInstanceCreatorUID for minor appendage to the UID.
     * <p>
     * @param amendment a proper String format of the UID amendment
     */
    public void amendInstanceCreatorUID(String amendment)
    {
        String InstanceCreatorUID = getInstanceCreatorUID();
        InstanceCreatorUID = InstanceCreatorUID.concat(amendment);
        setInstanceCreatorUID(InstanceCreatorUID);
    }

    public String getStudyUID()
    {
        DicomElement de = getElement(0x0020, 0x000D);
        if (de != null)
        {
            return de.getDataAsString().trim();
        }
        return "";
    }

    /**
     * setStudyUID also updates the group length element.
     * <p>
     * @param StudyUID a proper String format of the new uid
     */
    public void setStudyUID(String StudyUID)
    {
        DicomElement de = getElement(0x0020, 0x000D);
        if (de != null)
        {
            int oSize = de.getDataSize();
            de.setUIString(StudyUID);
            int delta = de.getDataSize() - oSize;
            DicomElement de0 = getElement(0x0020, 0x0000);
            if (de0 != null)
            {
                int gSize = de0.getInt();
                gSize += delta;
                de0.setInt(gSize);
            }
        }
    }

    /**
     * amendStudyUID appends to the UID. This is an alternative to setStudyUID
     * for minor appendage to the UID.
     * <p>
     * @param amendment a proper String format of the UID amendment
     */
    public void amendStudyUID(String amendment)
    {
        String StudyUID = getStudyUID();
        StudyUID = StudyUID.concat(amendment);
        setStudyUID(StudyUID);
    }

    public String getAccession()
    {
        DicomElement de = getElement(0x0008, 0x0050);
        if (de != null)
        {
            return de.getDataAsString().trim();
        }
        return "";
    }

    /**
     * @param accession a proper String format for the accession number
     */
    public void setAccession(String accession)
    {
        DicomElement de = getElement(0x0008, 0x0050);
        if (de != null)
        {
            de.setSHString(accession);
        }
    }

    public String getStudyDescription()
    {
        DicomElement de = getElement(0x0008, 0x1030);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "<undefined>";
    }

    public void setStudyDescription(String StudyDescription)
    {
        DicomElement de = getElement(0x0008, 0x1030);
        de.setLOString(StudyDescription);
    }

    public String getStudyID()
    {
        DicomElement de = getElement(0x0020, 0x0010);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "";
    }

    public void setStudyID(String newID)
    {
        DicomElement de = getElement(0x0020, 0x0010);
        if (de != null)
        {
            de.setString(newID);
        }
    }

    public String getSeriesNumber()
    {
        DicomElement de = getElement(0x0020, 0x0011);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "";
    }

    public void setSeriesNumber(String newSeriesNumber)
    {
        DicomElement de = getElement(0x0020, 0x0011);
        if (de != null)
        {
            int oSize = de.getDataSize();
            de.setISString(newSeriesNumber);
            int nSize = de.getDataSize();
            if (oSize != nSize)
            {
                DicomElement gDE = getElement(0x0020, 0x0000);
                if (gDE != null)
                {
                    int gSize = gDE.getInt();
                    gSize += (nSize - oSize);
                    gDE.setInt(gSize);
                }
            }
        }
    }

    public String getInstanceNumber()
    {
        DicomElement de = getElement(0x0020, 0x0013);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "";
    }

    public void setInstanceNumber(String newInstanceNumber)
    {
        DicomElement de = getElement(0x0020, 0x0013);
        if (de != null)
        {
            de.setISString(newInstanceNumber);
        }
    }

    public void incrInstanceNumber()
    {
        DicomElement de = getElement(0x0020, 0x0013);
        if (de != null)
        {
            // The current value must parse as an integer. "7 " becomes "8", and a non-numeric
            // value throws NumberFormatException.
            int instanceNumber = Integer.parseInt(de.getDataAsString().trim());
            instanceNumber++;
            de.setISString(Integer.toString(instanceNumber));
        }
    }

    /**
     * Convenience method for instanceCreationDate
     * <p>
     * @return String in a DICOM compatible date format
     */
    public String getInstanceCreationDate()
    {
        DicomElement de = getElement(0x0008, 0x0012);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "";
    }

    /**
     * Convenience method for instanceCreationDate
     * <p>
     * @param date in String DICOM string representation YYYYMMDD
     */
    public void setInstanceCreationDate(String date)
    {
        DicomElement de = getElement(0x0008, 0x0012);
        if (de != null)
        {
            de.setString(date);
        }
    }

    /**
     * Convenience method for instanceCreationTime
     * <p>
     * @return String in a DICOM compatible time format
     */
    public String getInstanceCreationTime()
    {
        DicomElement de = getElement(0x0008, 0x0013);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "";
    }

    /**
     * Convenience method for InstanceCreationTime
     * <p>
     * @param time in DICOM string representation eg: HHMMSS.uuxxxx
     */
    public void setInstanceCreationTime(String time)
    {
        DicomElement de = getElement(0x0008, 0x0013);
        if (de != null)
        {
            de.setString(time);
        }
    }

    /**
     * Convenience method for studyDate
     * <p>
     * @return String in a DICOM compatible date format
     */
    public String getStudyDate()
    {
        DicomElement de = getElement(0x0008, 0x0020);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "";
    }

    /**
     * Convenience method for studyTime
     * <p>
     * @return String in a DICOM compatible time format
     */
    public String getStudyTime()
    {
        DicomElement de = getElement(0x0008, 0x0030);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "";
    }

    /**
     * Convenience method for studyDate
     * <p>
     * @param date in String DICOM string representation YYYYMMDD
     */
    public void setStudyDate(String date)
    {
        DicomElement de = getElement(0x0008, 0x0020);
        if (de != null)
        {
            de.setString(date);
        }
    }

    /**
     * Convenience method for studyTime
     * <p>
     * @param time in String DICOM string representation HHMMSS.FraCtion
     */
    public void setStudyTime(String time)
    {
        DicomElement de = getElement(0x0008, 0x0030);
        if (de != null)
        {
            de.setString(time);
        }
    }

    public String getSeriesUID()
    {
        DicomElement de = getElement(0x0020, 0x000E);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "<undefined>";
    }

    public void setSeriesUID(String SeriesUID)
    {
        DicomElement de = getElement(0x0020, 0x000E);
        de.setUIString(SeriesUID);
    }

    public void amendSeriesUID(String amendment)
    {
        DicomElement de = getElement(0x0020, 0x000E);
        // Trailing padding is trimmed before appending, so the separator directly follows the last
        // UID digit.
        String SeriesUID = de.getDataAsString().trim();
        SeriesUID = SeriesUID.concat(".").concat(amendment);
        int oSize = de.getDataSize();
        de.setUIString(SeriesUID);
        int nSize = de.getDataSize();
        if (oSize != nSize)
        {
            DicomElement gDE = getElement(0x0020, 0x0000);
            if (gDE != null)
            {
                int gSize = gDE.getInt();
                gSize += (nSize - oSize);
                gDE.setInt(gSize);
            }
        }
    }

    public String getSeriesDescription()
    {
        DicomElement de = getElement(0x0008, 0x103E);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "<undefined>";
    }

    public void setSeriesDescription(String SeriesDescription)
    {
        DicomElement de = getElement(0x0008, 0x103E);
        if (de == null)
        {
            return;
        }
        int oSize = de.getDataSize();
        de.setLOString(SeriesDescription);
        int nSize = de.getDataSize();
        if (oSize != nSize)
        {
            DicomElement gDE = getElement(0x0008, 0x0000);
            if (gDE != null)
            {
                int gSize = gDE.getInt();
                gSize += (nSize - oSize);
                gDE.setInt(gSize);
            }
        }
    }

    /**
     * Convenience method for seriesDate
     * <p>
     * @return String in a DICOM compatible date format
     */
    public String getSeriesDate()
    {
        DicomElement de = getElement(0x0008, 0x0021);
        if (de != null)
        {
            return de.getDataAsString();
        }
        // With no series date, today's date is returned rather than an empty string.
        return DateAndTime.Calendar2DicomDateString(Calendar.getInstance());
    }

    /**
     * Convenience method for seriesTime
     * <p>
     * @return String in a DICOM compatible time format
     */
    public String getSeriesTime()
    {
        DicomElement de = getElement(0x0008, 0x0031);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "";
    }

    /**
     * Convenience method for seriesDate
     * <p>
     * @param date in String DICOM string representation YYYYMMDD
     */
    public void setSeriesDate(String date)
    {
        DicomElement de = getElement(0x0008, 0x0021);
        if (de != null)
        {
            de.setString(date);
        }
    }

    /**
     * Convenience method for seriesTime
     * <p>
     * @param time in String DICOM string representation HHMMSS.FraCtion
     */
    public void setSeriesTime(String time)
    {
        DicomElement de = getElement(0x0008, 0x0031);
        if (de != null)
        {
            de.setString(time);
        }
    }

    /**
     * @return String Radiopharmaceutical
     */
    public String getRadiopharmaceutical()
    {
        DicomElement de = getElement(0x0054, 0x0016);// RadiopharmaceuticalInformationSequence
        if ((de != null) && (de.hasVector()))
        {
            DicomElement de2 = getChildElement(de, 0x0018, 0x0031); // Radiopharmaceutical
            if (de2 != null)
            {
                return de2.getDataAsString().trim();
            }
        }
        return "";
    }

    /**
     * @return String Radionuclide
     */
    public String getRadionuclide()
    {
        DicomElement de = getElement(0x0054, 0x0016);// RadiopharmaceuticalInformationSequence
        if ((de != null) && (de.hasVector()))
        {
            DicomElement de2 = getChildElement(de, 0x0054, 0x0300);// RadionuclideCodeSequence
            if ((de2 != null) && (de2.hasVector()))
            {
                DicomElement de3 = getChildElement(de2, 0x0008, 0x0104); // CodeMeaning
                if (de3 != null)
                {
                    return de3.getDataAsString();
                }
            }
        }
        return "";
    }

    public String getRadionuclideStartTime()
    {
        DicomElement de = getElement(0x0054, 0x0016);// RadiopharmaceuticalInformationSequence
        if ((de != null) && (de.hasVector()))
        {
            DicomElement de2 = getChildElement(de, 0x0018, 0x1072); // RadiopharmaceuticalStartTime
            if (de2 != null)
            {
                return de2.getDataAsString();
            }
            // Missing start time defaults to midnight so that date-time parsing still has a value.
            return "000000.00";
        }
        return "000000.00";
    }

    /**
     * @return Calendar injStartString
     */
    public Calendar getRadionuclideStartDateTime()
    {
        // The acquisition date is used as the injection date, so an injection on the previous day
        // is not represented.
        String injStartDate = getAcquisitionDate();
        String injStartTime = getRadionuclideStartTime();
        return DateAndTime.DateTimeStr2Calendar(injStartDate, injStartTime);
    }

    public String getRadionuclideStopTime()
    {
        DicomElement de = getElement(0x0054, 0x0016);// RadiopharmaceuticalInformationSequence
        if ((de != null) && (de.hasVector()))
        {
            DicomElement de2 = getChildElement(de, 0x0018, 0x1073); // RadiopharmaceuticalStopTime
            if (de2 != null)
            {
                return de2.getDataAsString();
            }
            return "";
        }
        return "";
    }

    /**
     * @return String RadionuclideTotalDose, empty if not found
     */
    public String getRadionuclideTotalDose()
    {
        DicomElement de = getElement(0x0054, 0x0016);// RadiopharmaceuticalInformationSequence
        if ((de != null) && (de.hasVector()))
        {
            DicomElement de2 = getChildElement(de, 0x0018, 0x1074); // RadionuclideTotalDose
            if (de2 != null)
            {
                return de2.getDataAsString();
            }
            return "";
        }
        return "";
    }

    /**
     * With the VENDOR method on GE Discovery PET scans the dose is taken from the
     * private vendor element (in MBq) and converted to Bq; otherwise the standard
     * RadionuclideTotalDose is returned.
     * <p>
     * @param suvMethod SUV method
     * @return String dose in Bq
     */
    public String getRadionuclideTotalDose(DicomSUVInterface.SUVMETHOD suvMethod)
    {
        if (DicomSUVInterface.SUVMETHOD.VENDOR.equals(suvMethod))
        {
            // The vendor dose is used only for GE-detected scans. Every other case falls back to
            // the standard sequence value.
            if (isGEPET())
            {
                DicomElement de = getElement(0x0009, 0x1038);
                if (de != null)
                {
                    // The vendor element holds MBq. 370.5 MBq becomes "370500000" Bq.
                    float dose = getDataAsFloat(0x0009, 0x1038);
                    dose *= 1000000f;
                    return String.format("%d", Math.round(dose));
                }
            }
        }
        return getRadionuclideTotalDose();
    }

    /**
     * @param dose - String representation of dose in Bq
     */
    public void setRadionuclideTotalDose(String dose)
    {
        DicomElement de = getElement(0x0054, 0x0016);// RadiopharmaceuticalInformationSequence
        if ((de != null) && (de.hasVector()))
        {
            DicomElement de2 = getChildElement(de, 0x0018, 0x1074); // RadionuclideTotalDose
            if (de2 != null)
            {
                de2.setString(dose);
            }
        }
    }

    /**
     * @return double RadionuclideResidual - currently only setup for GE Discovery PET
     */
    public double getRadionuclideResidual(DicomSUVInterface.SUVMETHOD suvMethod)
    {
        if (DicomSUVInterface.SUVMETHOD.VENDOR.equals(suvMethod))
        {
            if (isGEPET())
            {
                DicomElement de = getElement(0x0009, 0x103C);
                if (de != null)
                {
                    return getDataAsFloat(0x0009, 0x103C);
                }
            }
        }
        return 0.;
    }

    /**
     * @return Calendar RadionuclideResidual time - currently only setup for GE Discovery PET
     */
    public Calendar getRadionuclideResidualTime(DicomSUVInterface.SUVMETHOD suvMethod)
    {
        if (DicomSUVInterface.SUVMETHOD.VENDOR.equals(suvMethod))
        {
            if (isGEPET())
            {
                DicomElement de = getElement(0x0009, 0x103D);
                if (de != null)
                {
                    // The private element is parsed as a combined date and time string.
                    return DateAndTime.DateTimeStr2Calendar(de.getString().trim());
                }
            }
        }
        return null;
    }

    public String getRadionuclideHalfLife()
    {
        DicomElement de = getElement(0x0054, 0x0016);// RadiopharmaceuticalInformationSequence
        if ((de != null) && (de.hasVector()))
        {
            DicomElement de2 = getChildElement(de, 0x0018, 0x1075); // RadionuclideHalfLife
            if (de2 != null)
            {
                return de2.getDataAsString();
            }
            return "";
        }
        return "";
    }

    /**
     * @return double RadionuclidePositronFraction
     */
    public double getRadionuclidePositronFraction()
    {
        DicomElement de = getElement(0x0054, 0x0016);// RadiopharmaceuticalInformationSequence
        if ((de != null) && (de.hasVector()))
        {
            DicomElement de2 = getChildElement(de, 0x0018, 0x1076); // RadionuclidePositronFraction
            if (de2 != null)
            {
                return de2.getDouble();
            }
            return 0.;
        }
        return 0.;
    }

    /**
     * Convenience method for acquisitionDate
     * <p>
     * @return String in a DICOM compatible date format
     */
    public String getAcquisitionDate()
    {
        DicomElement de = getElement(0x0008, 0x0022);
        if (de != null)
        {
            return de.getDataAsString();
        }
        // With no acquisition date, today's date is returned. This also supplies the injection
        // date.
        return DateAndTime.Calendar2DicomDateString(Calendar.getInstance());//Today's date
    }

    /**
     * Convenience method for AcquisitionTime
     * <p>
     * @return String in a DICOM compatible time format
     */
    public String getAcquisitionTime()
    {
        DicomElement de = getElement(0x0008, 0x0032);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "";
    }

    /**
     * Convenience method for acquisitionDate
     * <p>
     * @param date in String DICOM string representation YYYYMMDD
     */
    public void setAcquisitionDate(String date)
    {
        DicomElement de = getElement(0x0008, 0x0022);
        if (de != null)
        {
            de.setString(date);
        }
    }

    /**
     * Convenience method for AcquisitionTime
     * <p>
     * @param time in String DICOM string representation HHMMSS.FraCtion
     */
    public void setAcquisitionTime(String time)
    {
        DicomElement de = getElement(0x0008, 0x0032);
        if (de != null)
        {
            de.setString(time);
        }
    }

    /**
     * Convenience method for ContentDate
     * <p>
     * @return String in a DICOM compatible date format
     */
    public String getContentDate()
    {
        DicomElement de = getElement(0x0008, 0x0023);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return DateAndTime.Calendar2DicomDateString(Calendar.getInstance());//Today's date
    }

    /**
     * Convenience method for ContentTime
     * <p>
     * @return String in a DICOM compatible time format
     */
    public String getContentTime()
    {
        DicomElement de = getElement(0x0008, 0x0033);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "";
    }

    /**
     * Convenience method for ContentDate
     * <p>
     * @param date in String DICOM string representation YYYYMMDD
     */
    public void setContentDate(String date)
    {
        DicomElement de = getElement(0x0008, 0x0023);
        if (de != null)
        {
            de.setString(date);
        }
    }

    /**
     * Convenience method for ContentTime
     * <p>
     * @param time in String DICOM string representation HHMMSS.FraCtion
     */
    public void setContentTime(String time)
    {
        DicomElement de = getElement(0x0008, 0x0033);
        if (de != null)
        {
            de.setString(time);
        }
    }

    public String getStorageSOP()
    {
        DicomElement de = getElement(0x0008, 0x0016);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "<undefined>";
    }

    public String getImageType()
    {
        DicomElement de = getElement(0x0008, 0x0008);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "<undefined>";
    }

    /**
     * @param ImageDescriptors String of Descriptors to specify the image type.
     * <p>
     * Some proposed terms:
     * <p>
     * Image Modality Specific ORIGINAL\PRIMARY
     * DERIVED\PRIMARY ORIGINAL\SECONDARY
     * <p>
     * ORIGINAL\PRIMARY
     * MR\NONE\ACQUISITION\"ACQ GEMS"\DERIVED\PRIMARY\NORM\"T2*"\M\ND\NORM
     * <p>
     * ORIGINAL\PRIMARY\AXIAL\CTSS
     * ORIGINAL\SECONDARY\SUBTRACTION_PJN
     * DERIVED\SECONDARY\PROJECTION IMAGE\MIP ANGIO
     */
    public void setImageType(String[] ImageDescriptors)
    {
        DicomElement de = getElement(0x0008, 0x0008);
        if (de != null)
        {
            de.setCSStrings(ImageDescriptors);
        }
    }

    public String getSeriesType()
    {
        DicomElement de = getElement(0x0054, 0x1000);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "<undefined>";
    }

    public void setSeriesType(String[] SeriesType)
    {
        DicomElement de = getElement(0x0054, 0x1000);
        if (de != null)
        {
            de.setCSStrings(SeriesType);
        }
    }

    public String getTransferSyntax()
    {
        DicomElement de = getElement(0x0002, 0x0010);
        if (de != null)
        {
            return de.getString().trim();
        }
        return "";
    }

    public VRType getVRType()
    {
        return vrtype;
    }

    /**
     * This is a DICOM utility function to configure most of the DICOM File Properties
     * based on the the pre-set UID found in the Meta-header.
     * This method will reset the byteOrder and the vrtype of the object based on the
     * observation of the ImageSyntax.
     */
    private void setSyntax()
    {
        String syntax = getTransferSyntax();
        // An image with no transfer syntax is treated as implicit little endian.
        if (syntax.isEmpty())// No syntax found!
        {
            vrtype = VRType.IMPLICIT;
            byteOrder = ByteOrder.LITTLE_ENDIAN;
        }
        else
        {
            switch (syntax.trim().toUpperCase())
            {
                case "1.2.840.10008.1.2":
                    vrtype = VRType.IMPLICIT;
                    byteOrder = ByteOrder.LITTLE_ENDIAN;
                    break;

                case "1.2.840.10008.1.2.1":
                    vrtype = VRType.EXPLICIT;
                    byteOrder = ByteOrder.LITTLE_ENDIAN;
                    break;

                case "1.2.840.10008.1.2.2":
                    vrtype = VRType.EXPLICIT;
                    byteOrder = ByteOrder.BIG_ENDIAN;
                    break;

                // These syntaxes are parsed as explicit little endian, like 1.2.840.10008.1.2.1.
                case "1.2.840.10008.1.2.4.90":
                case "1.2.840.10008.1.2.4.128":
                    vrtype = VRType.EXPLICIT;
                    byteOrder = ByteOrder.LITTLE_ENDIAN;
                    break;

                // Any unlisted syntax is assumed to be explicit little endian.
                default:    // Some junk in the header ... do something

                    vrtype = VRType.EXPLICIT;
                    byteOrder = ByteOrder.LITTLE_ENDIAN;
                    break;
            }
        }
    }

    /**
     * @return true if the Number of Time Slices element (0054,0101) is present,
     * denoting a dynamic scan
     */
    public boolean isDynamicScan()
    {
        DicomElement de = getElement(0x0054, 0x0101);// NUMBER OF TIME SLICES
        return (de != null);
    }

    /**
     * Convenience method to return the number of frames in a scan
     * @return the number of frames in the dataset, a 1 is returned if no data is found
     */
    public int getNumFrames()
    {
        DicomElement de = getElement(0x0028, 0x0008);
        if (de != null)
        {
            // A value that is not an integer throws NumberFormatException.
            return Integer.parseInt(de.getDataAsString().trim());
        }
        // With no frame count element, the image is treated as a single frame.
        return 1;// Single Frame image!
    }

    /**
     * @return true if the element (0028,0009) is present, denoting a multi-frame image
     */
    public boolean isMultiFrame()
    {
        DicomElement de = getElement(0x0028, 0x0009);
        return (de != null);
    }

    /**
     * This method attempts to detect the "DICM" string in the first 132 bytes of
     * a valid DICOM File.
     * <p>
     * @param in Input Stream from which the DicomImage object will be constructed.
     * If the 128 byte preamble followed by "DICM" is found it is skipped,
     * otherwise the stream is returned positioned at its start.
     * <p>
     * @return InputStream positioned after the preamble if one was found,
     * or the original stream if reading failed.
     */
    private synchronized InputStream skipMetaPrefix(InputStream in)
    {
        int prefixHdr = 0x80; //128 bytes prefixed to the dicm stream
        byte[] DICM =
        {
            'D', 'I', 'C', 'M'
        };
        byte[] prefix = new byte[DICM.length];
        BufferedInputStream bis = new BufferedInputStream(in);
        if (bis.markSupported())
        {
            // The read limit of 133 covers the 128-byte skip plus the 4 marker bytes, so reset()
            // can still return to the start of the stream.
            bis.mark(prefixHdr + DICM.length + 1);
            try
            {
                bis.skip(prefixHdr);// Move 128 bytes and verify DICM found.
                bis.read(prefix);
                if (Arrays.equals(DICM, prefix) == false)
                {
                    // Without the "DICM" marker, the stream is rewound so that a raw dataset with
                    // no preamble is parsed from byte 0.
                    bis.reset();// backs up 132 bytes.
                }
                return bis;
            }
            catch (IOException ex)
            {
                Logger.getLogger(DicomImage.class.getName()).log(Level.SEVERE, null, ex);
                return in;
            }
        }
        // buffer did not support mark/reset
        byte[] metaheader = new byte[prefixHdr + DICM.length];// 132 byte buffer
        // The pushback capacity must be at least 132 so that the whole preamble can be unread if
        // no marker is found.
        PushbackInputStream pbis = new PushbackInputStream(bis, metaheader.length);// 132 byte pbis
        try
        {
            pbis.read(metaheader);// Read the 132 bytes of header
            // The marker occupies bytes 128 to 131 of the 132-byte header.
            System.arraycopy(metaheader, prefixHdr, prefix, 0, prefix.length); // Copy last 4 bytes
            if (Arrays.equals(DICM, prefix) == false)
            {
                pbis.unread(metaheader);
            }
            return pbis;
        }
        catch (IOException ex)
        {
            Logger.getLogger(DicomImage.class.getName()).log(Level.SEVERE, null, ex);
            return in;
        }
    }

    /**
     * This is a DICOM Syntax verification tool.
     * Supports only two-letter Value Representations (VR)
     *
     * @param vr char[2]
     *
     * @return boolean if it is a known VR type
     */
    public boolean validVR(char[] vr)
    {
        if (vr.length != 2)
        {
            return false;
        }
        boolean status = false;
        try
        {
            // The loop stops at the first matching entry of defvr.
            for (int i = 0; (!status) & (i < defvr.length); i++)
            {
                status = (vr[0] == defvr[i][0]) & (vr[1] == defvr[i][1]);
            }
        }
        catch (Exception e)
        {
            Logger.getLogger(DicomImage.class.getName()).log(Level.WARNING,
                    String.format("DicomImage.validVR(%s) invalid!", String.copyValueOf(vr)));
        }
        return status;
    }

    /**
     * Tests the VR against the first six entries of the known VR table.
     *
     * @param vr char[2]
     *
     * @return boolean if it is one of the special VR types
     */
    public boolean specialVR(char[] vr)
    {
        if (vr.length != 2)
        {
            return false;
        }
        boolean status = false;
        try
        {
            // Only the first six entries of defvr count as special.
            for (int i = 0; (!status) & (i < 6); i++)
            {
                status = (vr[0] == defvr[i][0]) & (vr[1] == defvr[i][1]);
            }
        }
        catch (Exception e)
        {
            Logger.getLogger(DicomImage.class.getName()).log(Level.WARNING,
                    String.format("DicomImage.specialVR(%s) invalid!", String.copyValueOf(vr)));
        }
        return status;
    }

    /**
     * Tests whether the VR denotes a sequence (SQ).
     *
     * @param vr char[2]
     *
     * @return boolean if it is an SQ VR type
     */
    public boolean sequenceVR(char[] vr)
    {
        if (vr.length != 2)
        {
            return false;
        }
        return (vr[0] == 'S') & (vr[1] == 'Q');
    }

    /**
     * Loads the next DicomElement from the specified InputStream.
     * This method makes the assuming that the next DicomElement in the InputStream is properly
     * setup with Tag group,element > vr type > Length.
     * The call to loadElement reads the binary data of this dicom element and
     * stores a local copy depending on the template type.
     * <p>
     * @param dis an open DataInputStream
     *
     * @return boolean if successful
     *
     * @throws EOFException to indicate to the caller that the end of the stream has been reached.
     */
    private boolean loadNextElement(DataInputStream dis) throws EOFException
    {
        try
        {
            // Each tag is decoded with the syntax fixed by setSyntax. An element read before the
            // syntax switch would be misread.
            DicomElement de = new DicomElement(new DicomTag(dis, byteOrder), byteOrder, vrtype);
            de.loadElement(dis);
            // A repeated tag replaces the earlier element, because the map holds one element per
            // DicomTag.
            myMap.put(de.getDicomTag(), de);
        }
        catch (EOFException eof)
        {
            // End of stream is reported as false rather than thrown, so the caller cannot tell it
            // apart from an I/O failure.
            return false;// No data left!
        }
        catch (IOException ioe)
        {
            return false;// Flag status as bad IO
        }
        return true;
    }

    /**
     * This DICOM utility function reads the block of meta-information Elements
     * (group 0002) from the start of the stream, then sets the syntax from them.
     * The meta-information Elements are read as explicit little endian.
     *
     * @param in Input Stream from which the header metainformation will be constructed.
     * @return InputStream positioned after the meta-information Elements.
     */
    private synchronized InputStream readMetaHeader(InputStream in)
    {
        // The MetaHeader MUST be Explicit and LittleEndian
        byteOrder = ByteOrder.LITTLE_ENDIAN;
        vrtype = VRType.EXPLICIT;

        // Byte [] length must allow testing against 0002hhhh
        byte[] s = new byte[4];

        PushbackInputStream pbis = new PushbackInputStream(in, s.length);

        try
        {
            pbis.read(s);                                           //read 4 bytes

            // A group 0002 tag in little endian begins with the bytes 02 00. Anything else means
            // there is no meta header, and the four bytes are pushed back untouched.
            if (s[0] == 0x02 && s[1] == 0x00)
            {
                // Rebuilds the group number from its two little-endian bytes. The bytes 02 00 give
                // 0x0002.
                int g = ((s[1] << 8) | s[0]);                       // g = 0002

                // The first four bytes were already read, so the loop body runs at least once.
                // Each pass pushes the tag bytes back so that loadNextElement sees a complete
                // element.
                while (g == 0x02)                                   // Automatically executed 1st time through!
                {
                    pbis.unread(s);                                 // push back
                    loadNextElement(new DataInputStream(pbis));     // Read this element!
                    pbis.read(s);
                    g = ((s[1] << 8) | s[0]);
                }
                // The four bytes read after the last meta element belong to the first body tag.
                // They are returned to the stream so the body parse starts exactly on a tag
                // boundary.
                pbis.unread(s);                                     // Unread 4 bytes to recapture last disjoint element data
            }
            else
            {
                pbis.unread(s);                                     // push back
            }
        }
        catch (IOException e)
        {
        }

        // This must run after every group 0002 element is in the map, because it reads the
        // transfer syntax (0002,0010) to choose the byte order and VR type for the body.
        setSyntax();                                                // Reset the syntax parm

        // The caller has to keep reading from this pushback stream. The underlying stream no
        // longer holds the bytes that were unread.
        return pbis;
    }

    private synchronized void load(DataInputStream in)
    {
        try
        {
            // The 128-byte preamble and "DICM" marker must be skipped before the meta header is
            // read. readMetaHeader only recognises a meta header when the very next bytes are a
            // group 0002 tag.
            InputStream is = readMetaHeader(skipMetaPrefix(in));
            DataInputStream dis = new DataInputStream(is);
            // Reads elements until the stream reports no bytes available. The result of each
            // loadNextElement call is not checked here.
            while (is.available() > 0)
            {
                loadNextElement(dis);
            }
        }
        catch (IOException ex)
        {
            Logger.getLogger(DicomImage.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes all elements, including nested sequence elements, to the provided Writer.
     * <p>
     * @param writer destination of the text
     * @param prefix String prepended to every line
     * @param dicomImage DicomImage object
     */
    private void exportVectorAsElement(Writer writer, String prefix, DicomImage dicomImage)
    {
        for (Map.Entry<DicomTag, DicomElement> entry : myMap.entrySet())
        {
            try
            {
                writer.write(prefix + entry.getValue().exportAsString());
            }
            catch (IOException ex)
            {
                Logger.getLogger(DicomImage.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (entry.getValue().hasVector())
            {
                // Each nesting level adds one tab to the prefix.
                exportVectorAsElement(writer, prefix + "\t", entry.getValue().getVector());
            }
        }
    }

    private void exportVectorAsElement(Writer writer, String prefix, ArrayList<DicomElement> children)
    {
        for (DicomElement de : children)
        {
            try
            {
                writer.write(prefix + de.exportAsString());
            }
            catch (IOException ex)
            {
                Logger.getLogger(DicomImage.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (de.hasVector())
            {
                exportVectorAsElement(writer, prefix + "\t", de.getVector());
            }
        }
    }

    /**
     * @param writer which allows the calling application to change the default write streams.
     * for unit testing etc.
     */
    synchronized public void exportAsText(Writer writer)
    {
        exportVectorAsElement(writer, "", this);
    }

    public DicomElement getChildElement(DicomElement parent, int g, int e)
    {
        // Direct children are searched first. Only then is the search repeated depth-first in
        // nested sequences, returning the first match found.
        DicomElement child = null;
        if (parent.hasVector())
        {
            for (DicomElement de : parent.getVector())
            {
                if ((de.getGroup() == g) && (de.getElement() == e))
                {
                    child = de;
                    break;
                }
            }
            // If this still null ... search deeper!
            if (child == null)
            {
                for (DicomElement de : parent.getVector())
                {
                    if (de.hasVector())
                    {
                        child = getChildElement(de, g, e);
                        if (child != null)
                        {
                            break;
                        }
                    }
                }
            }
            return child;
        }
        return child;
    }

    /**
     * Provides direct public access to a DicomElement by group and element.
     * @see #getElement(String)
     *
     * @param g group
     * @param e element
     *
     * @return DicomElement which contains the data and VR type of the specified
     *         DicomElement, or null if not found.
     */
    public DicomElement getElement(int g, int e)
    {
        return myMap.get(new DicomTag(g, e));
    }

    /**
     * Utilizes Dictionary definitions to retrieve the DicomElement representing the field.
     *
     * @param description of the field.
     *
     * @return DicomElement which contains the data and VR type of the specified
     *         DicomElement.
     */
    public DicomElement getElement(String description)
    {
        // The description is resolved to a tag through the dictionary before the lookup.
        DicomTag dt = DicomDictionary.getTagFromDescription(description);
        return myMap.get(dt);
    }

    /**
     * Flips the image data vertically (reverses the row order).
     */
    public void flipRows()
    {
        int[][] imgData = getImageData();
        // Row swaps happen in the array itself. The middle row of an odd-height image stays in
        // place.
        for (int y = 0; y < imgData.length / 2; y++)
        {
            for (int x = 0; x < imgData[0].length; x++)
            {
                int temp = imgData[y][x];
                imgData[y][x] = imgData[imgData.length - y - 1][x];
                imgData[imgData.length - y - 1][x] = temp;
            }
        }
        setImageData(imgData);
    }

    /**
     * Flips the image data horizontally (reverses the column order).
     */
    public void flipCols()
    {
        int[][] imgData = getImageData();
        // Each row is mirrored around its centre. Every row is assumed to be as long as row 0.
        for (int x = 0; x < imgData[0].length / 2; x++)
        {
            for (int[] row : imgData)
            {
                int temp = row[x];
                row[x] = row[imgData[0].length - x - 1];
                row[imgData[0].length - x - 1] = temp;
            }
        }
        setImageData(imgData);
    }

    /**
     * Image Width indicates the number of pixels in the x direction of the front \
     * view of the scan.  Specifically 00280011 Attribute of the dataset.
     * @return the number of columns in the array
     */
    public int getWidth()
    {
        DicomElement de = getElement(0x0028, 0x0011);
        if (de != null)
        {
            return de.getInt();
        }
        return 0;
    }

    /**
     * Image Height indicates the number of pixels in the y direction of the front \
     * view of the scan.  Specifically 00280010 Attribute of the dataset.
     * @return the number of rows in the array
     */
    public int getHeight()
    {
        DicomElement de = getElement(0x0028, 0x0010);
        if (de != null)
        {
            return de.getInt();
        }
        return 0;
    }

    /**
     * Number of Slices indicates the number of temporal slices in a 4D data set.
     * If this is not found, a dimension of 0 is returned.
     * Specifically 00540101 Attribute of the dataset.
     * @return the dimension of the array
     */
    public int getNumTimeSlices()
    {
        DicomElement de = getElement(0x0054, 0x0101);
        if (de != null)
        {
            return Integer.parseInt(de.getDataAsString().trim());
        }
        return 0;
    }

    /**
     * Sets the Number of Time Slices element (0054,0101) if it exists.
     * <p>
     * @param numTimeSlices The number of temporal dimensions.
     */
    public void setNumTimeSlices(int numTimeSlices)
    {
        DicomElement de = getElement(0x0054, 0x0101);
        if (de != null)
        {
            de.setUnsignedShort(numTimeSlices);
        }
    }

    /**
     * Retrieves an int representing a DICOM Element data field. If the requested
     * field is not found a zero is returned.
     * <p>
     * @param g group
     * @param e element
     *
     * @return int value of the data
     */
    public int getDataAsInt(int g, int e)
    {
        DicomElement de = getElement(g, e);
        if (de != null)
        {
            return de.getInt();
        }
        return 0;
    }

    /**
     * Retrieves a float representing a DICOM Element data field. If the requested
     * field is not found a zero is returned.
     * <p>
     * @param g group
     * @param e element
     *
     * @return float value of the data
     */
    public float getDataAsFloat(int g, int e)
    {
        DicomElement de = getElement(g, e);
        if (de != null)
        {
            return de.getFloat();
        }
        return 0.0f;
    }

    /**
     * Retrieves a double representing a DICOM Element data field. If the requested
     * field is not found a zero is returned.
     * <p>
     * @param g group
     * @param e element
     *
     * @return double value of the data
     */
    public double getDataAsDouble(int g, int e)
    {
        DicomElement de = getElement(g, e);
        if (de != null)
        {
            return de.getDouble();
        }
        return 0.0D;
    }

    /**
     * Retrieves a String representing a DICOM Element data field. If the requested
     * field is not found an empty String will be returned.
     * <p>
     * @param g group
     * @param e element
     *
     * @return String value of the data
     */
    public String getDataAsString(int g, int e)
    {
        DicomElement de = getElement(g, e);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "";
    }

    /**
     * @return String "M" for male, "F" for female or "O" other
     */
    public String getPatientSex()
    {
        DicomElement de = getElement(0x0010, 0x0040);
        if (de != null)
        {
            return de.getDataAsString().trim();
        }
        // An image with no sex element reports "O".
        return "O";
    }

    public String getPatientID()
    {
        DicomElement de = getElement(0x0010, 0x0020);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "";
    }

    public String getCleanPatientID()
    {
        String id = getPatientID();
        id = id.trim();
        // A "+" at index 0 is kept. Only text from a later "+" onward is dropped. "AB-12 3+X"
        // becomes "AB123".
        if (id.indexOf("+") > 0)
        {
            id = id.substring(0, id.indexOf("+"));
        }
        id = id.replaceAll(" ", "");
        id = id.replaceAll("-", "");
        return id;
    }

    /**
     * Sets the Patient ID.
     *
     * @param patientid
     */
    public void setPatientID(String patientid)
    {
        DicomElement de = getElement(0x0010, 0x0020);
        de.setLOString(patientid);
    }

    /**
     * Provides direct public access to the Patient Name.
     * NOTE:  The PATIENT Name is represented in the DICOM specification
     * as a String with special characters inline to denote separate
     * components.
     * i.e.  LastName^Given Name^Middle Name^OtherPrefixes^OtherPostfixes.
     * <p>
     * @return A trimmed String containing all the fields sequentially.
     */
    public String getPatientName()
    {
        DicomElement de = getElement(0x0010, 0x0010);
        if (de != null)
        {
            return de.getString().trim();
        }
        return "";
    }

    /**
     * Provides public access to the Patient Name components.
     * NOTE:  The PATIENT Name is represented in the DICOM specification
     * as a String with special characters inline to denote separate
     * components.
     *
     * @return A String Array containing all the fields sequentially.
     * NOTE: this method will not return a trimmed String since the
     * fields on one machine may be correct and on another they may be padded etc.
     * <p>
     * [0] lastName - String value
     * [1] firstName - String value
     * [2] middleName - String value
     * [3] namePfx - String value
     * [4] nameSfx - String value
     */
    public String[] getPatientNames()
    {
        DicomElement de = getElement(0x0010, 0x0010);
        if (de != null)
        {
            return de.getPNString("^");
        }
        // With no name element, "ANON" is returned as the family name with blank components.
        String[] defName =
        {
            "ANON", " ", " ", " ", " "
        };
        return defName;
    }

    /**
     * Sets the Patient Name from its components.
     * NOTE:  The Patient Name is represented in the DICOM specification
     * as a String with special characters inline to denote separate
     * components.
     * LastName^Given Name^Middle Name^Other Prefixes^Other Postfixes.
     * <p>
     * @param family_name
     * @param given_name
     * @param middle_name
     * @param name_prefix
     * @param name_suffix
     */
    public void setPatientName(
            String family_name,
            String given_name,
            String middle_name,
            String name_prefix,
            String name_suffix
    )
    {
        DicomElement de = getElement(0x0010, 0x0010);
        de.setPNString(family_name, given_name, middle_name, name_prefix, name_suffix);
    }

    /**
     * Sets the Patient Name.
     *
     * @param patientname
     */
    public void setPatientName(String patientname)
    {
        DicomElement de = getElement(0x0010, 0x0010);
        de.setSTString(patientname);
    }

    /**
     * @return age String defaults to "<unknown>"
     */
    public String getPatientAge()
    {
        DicomElement de = getElement(0x0010, 0x1010);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "<unknown>";
    }

    public String getPatientBirthDate()
    {
        DicomElement de = getElement(0x0010, 0x0030);
        if (de != null)
        {
            return de.getDataAsString().trim();
        }
        return "";
    }

    public String getOtherPatientID()
    {
        DicomElement de = getElement(0x0010, 0x1000);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "";
    }

    public void setOtherPatientID(String id)
    {
        DicomElement de = getElement(0x0010, 0x1000);
        if (de != null)
        {
            de.setLOString(id);
        }
    }

    public String getOtherPatientName()
    {
        DicomElement de = getElement(0x0010, 0x1001);
        if (de != null)
        {
            return de.getDataAsString();
        }
        return "";
    }

    public void setOtherPatientName(String name)
    {
        DicomElement de = getElement(0x0010, 0x1001);
        if (de != null)
        {
            de.setSTString(name);
        }
    }

    // Convenience method: 0x0020,0x0020
    public String getPatientOrientation()
    {
        DicomElement de = getElement(0x0020, 0x0020);
        if (de != null)
        {
            return de.getString();
        }
        return "";
    }

    // Convenience method: 0x0020,0x1040
    public String getPositionReferenceIndicator()
    {
        DicomElement de = getElement(0x0020, 0x1040);
        if (de != null)
        {
            return de.getString();
        }
        return "";
    }

    public String getImageUnits()
    {
        DicomElement de = getElement(0x0054, 0x1001);
        if (de != null)
        {
            String units = de.getDataAsString().trim();
            return units;
        }
        return "<undefined>";
    }

    public void setImageUnits(String units)
    {
        DicomElement de = getElement(0x0054, 0x1001);
        if (de != null)
        {
            int oSize = de.getDataSize();
            String[] tmp =
            {
                units
            };
            // Units are stored as a single CS value, and the group length is updated if the size
            // changes.
            de.setCSStrings(tmp);
            int nSize = de.getDataSize();
            if (oSize != nSize)
            {
                DicomElement gDE = getElement(0x0054, 0x0000);
                if (gDE != null)
                {
                    int gSize = gDE.getInt();
                    gSize += (nSize - oSize);
                    gDE.setInt(gSize);
                }
            }
        }
    }

    /**
     * @return smallest encoded data value contained in the bulk data
     * May not be valid for 32 bit images!
     */
    public int getSmallestPixelValue()
    {
        DicomElement de = getElement(0x0028, 0x0106);
        // Read as unsigned 16-bit, so values above 65535 cannot be represented.
        return (de != null) ? de.getUnsignedShort() : 0;
    }

    /**
     * @return Largest encoded data value contained in the bulk data
     * May not be valid for 32 bit images!
     */
    public int getLargestPixelValue()
    {
        DicomElement de = getElement(0x0028, 0x0107);
        return (de != null) ? de.getUnsignedShort() : 0;
    }

    /**
     * @return String modality, "OT" if no modality element is present
     */
    public String getModality()
    {
        DicomElement de = getElement(0x0008, 0x0060);
        if (de != null)
        {
            return de.getDataAsString().trim();
        }
        return "OT";
    }

    public void setModality(String modality)
    {
        DicomElement de = getElement(0x0008, 0x0060);
        if (de != null)
        {
            // Stores the raw bytes without padding or a group length update.
            de.setData(modality.getBytes());
        }
    }

    /**
     * @return double slope, 1.0 if it cannot be parsed
     */
    public double getSlope()
    {
        // A missing or unparsable slope reads as 1.0, so the data is left unscaled.
        String data = getDataAsString(0x0028, 0x1053).trim();
        try
        {
            return Double.parseDouble(data);

        }
        catch (NumberFormatException nfe2)
        {
            try
            {
                return Integer.parseInt(data);

            }
            catch (NumberFormatException nfe1)
            {
                return 1.0;
            }
        }
    }

    public void setSlope(double slope)
    {
        // Seven decimals, so 0.003125 is written as "0.0031250".
        String data = String.format(Locale.ROOT, "%.7f", slope);
        DicomElement de = getElement(DicomTag.RescaleSlope.getGroup(), DicomTag.RescaleSlope.getElement());
        if (de != null)
        {
            de.setDSString(data);
        }
    }

    public void setSlope(String slope)
    {
        DicomElement de = getElement(DicomTag.RescaleSlope.getGroup(), DicomTag.RescaleSlope.getElement());
        if (de != null)
        {
            de.setDSString(slope);
        }
    }

    /**
     * @return double intercept, 0.0 if it cannot be parsed
     */
    public double getIntercept()
    {
        // A missing or unparsable intercept reads as 0.0.
        String data = getDataAsString(0x0028, 0x1052).trim();
        try
        {
            return Double.parseDouble(data);

        }
        catch (NumberFormatException nfe2)
        {
            try
            {
                return Integer.parseInt(data);

            }
            catch (NumberFormatException nfe1)
            {
                return 0.0;
            }
        }
    }

    public void setIntercept(double intercept)
    {
        String data = String.format(Locale.ROOT, "%.7f", intercept);
        DicomElement de = getElement(DicomTag.RescaleIntercept.getGroup(), DicomTag.RescaleIntercept.getElement());
        if (de != null)
        {
            de.setDSString(data);
        }
    }

    public void setIntercept(String intercept)
    {
        DicomElement de = getElement(DicomTag.RescaleIntercept.getGroup(), DicomTag.RescaleIntercept.getElement());
        if (de != null)
        {
            de.setDSString(intercept);
        }
    }

    public void setRescaleType(String type)
    {
        DicomElement de = getElement(DicomTag.RescaleType.getGroup(), DicomTag.RescaleType.getElement());
        if (de != null)
        {
            de.setData(type.getBytes());
        }
    }

    /**
     * @return effective bits allocated encoded by the image can diff from bitsStored
     */
    public int getBitsAllocated()
    {
        DicomElement deba = getElement(0x0028, 0x0100);
        if (deba != null)
        {
            int bitsAllocated = deba.getInt();
            // Emperical correction!
            if ((bitsAllocated == 0x07) | (bitsAllocated == 0x08))
            {
                return 8;
            }
            return 16;
        }
        return 16;
    }

    /**
     * @return effective bits stored in the image
     */
    public int getBitsStored()
    {
        DicomElement deba = getElement(0x0028, 0x0101);
        if (deba != null)
        {
            return deba.getInt();
        }
        return 0;
    }

    /**
     * @return the high bit of the stored pixel values
     */
    public int getHighBit()
    {
        DicomElement deba = getElement(0x0028, 0x0102);
        if (deba != null)
        {
            return deba.getInt();
        }
        return 0;
    }

    /**
     * @param Dimension 'X','Y', or 'Z'
     *
     * @return double PixelSpacing in that Dimension
     */
    public double getPixelSpacing(char Dimension)
    {
        String buf;
        switch (Dimension)
        {
            case 'X':
            {
                DicomElement de = getElement(0x0028, 0x0030);
                buf = de.getDataAsString();
                // Takes the text before the first backslash. "0.97\0.98" gives 0.97 for X and 0.98
                // for Y, and a value with no backslash throws for X.
                return Double.parseDouble(buf.substring(0, buf.indexOf("\\")).trim());
            }
            case 'Y':
            {
                DicomElement de = getElement(0x0028, 0x0030);
                buf = de.getDataAsString();
                return Double.parseDouble(buf.substring(buf.indexOf("\\") + 1).trim());
            }
            case 'Z':
            {
                DicomElement de = getElement(0x0018, 0x0050);
                return Double.parseDouble(de.getDataAsString().trim());
            }
            default:
            {
                throw new UnsupportedOperationException(
                        "DicomElement.getPixelSpacing(char Dimension) - unSupported Dimension ["
                        + String.valueOf(Dimension) + "]");
            }
        }
    }

    /**
     * @return double Slice position taken from the z component of ImagePositionPatient,
     * or from SliceLocation if ImagePositionPatient is absent.
     */
    public double getSliceLocation()
    {
        DicomElement de = getElement(0x0020, 0x0032);// ImagePositionPatient
        if (de != null)
        {
            String raw = de.getDataAsString().trim();
            // With "-250\-250\100", positions[2] = 100. If ImagePositionPatient exists but does
            // not have exactly three parts, 0 is returned without trying SliceLocation.
            String[] positions = raw.split(Pattern.quote("\\"));
            if (positions.length == 3)
            {
                return Double.parseDouble(positions[2]);
            }
        }
        else    // Did not find ImagePositionPatient try alternate Location
        {
            de = getElement(0x0020, 0x1041);// SliceLocation
            if (de != null)
            {
                return Double.parseDouble(de.getDataAsString().trim());
            }
        }
        return 0.;
    }

    /**
     * @return X offset of image
     */
    public double getXOffset()
    {
        DicomElement de = getElement(0x0020, 0x0032);// ImagePositionPatient
        if (de != null)
        {
            String buf = de.getDataAsString();
            char[] cBuf = buf.toCharArray();
            // Backslashes are swapped for "/" because String.split takes a regex, in which a lone
            // backslash is an escape.
            char regex = '\\';
            char nregex = '/';
            for (int i = 0; i < cBuf.length; i++)
            {
                if (cBuf[i] == regex)
                {
                    cBuf[i] = nregex;
                }
            }
            buf = new String(cBuf);
            String[] elements = buf.split("/");
            double xPosition = Double.parseDouble(elements[0]);
            return xPosition;
        }
        return 0.0;
    }

    public double getXIndexPosition(int x)
    {
        double xPosition = getXOffset() + ((double) x * getPixelSpacing('X'));
        return xPosition;
    }

    public double getYIndexPosition(int y)
    {
        double yPosition = getYOffset() + ((double) y * getPixelSpacing('Y'));
        return yPosition;
    }

    /**
     * @return Y offset of image
     */
    public double getYOffset()
    {
        DicomElement de = getElement(0x0020, 0x0032);// ImagePositionPatient
        if (de != null)
        {
            String buf = de.getDataAsString();
            char[] cBuf = buf.toCharArray();
            char regex = '\\';
            char nregex = '/';
            for (int i = 0; i < cBuf.length; i++)
            {
                if (cBuf[i] == regex)
                {
                    cBuf[i] = nregex;
                }
            }
            buf = new String(cBuf);
            String[] elements = buf.split("/");
            return Double.parseDouble(elements[1]);
        }
        return 0.0;
    }

    /**
     * @return Z offset of image slice
     */
    public double getZOffset()
    {
        DicomElement de = getElement(0x0020, 0x0032);// ImagePositionPatient
        if (de != null)
        {
            String buf = de.getDataAsString();
            char[] cBuf = buf.toCharArray();
            char regex = '\\';
            char nregex = '/';
            for (int i = 0; i < cBuf.length; i++)
            {
                if (cBuf[i] == regex)
                {
                    cBuf[i] = nregex;
                }
            }
            buf = new String(cBuf);
            String[] elements = buf.split("/");
            return Double.parseDouble(elements[2]);
        }
        return 0.0;
    }

    /**
     * @return int Image Index
     */
    public int getImageIndex()
    {
        DicomElement de = getElement(0x0054, 0x1330);
        if (de != null)
        {
            return de.getInt();
        }
        return 0;
    }

    public void setImageIndex(int Index)
    {
        DicomElement de = getElement(0x0054, 0x1330);
        if (de != null)
        {
            de.setUnsignedShort(Index);
        }
    }

    /**
     * @return int Frame Reference Time
     */
    public int getFrameReferenceTime()
    {
        int frameReferenceTime;
        DicomElement de = getElement(0x0054, 0x1300);
        if (de != null)
        {
            // The decimal string is truncated toward zero, so "12.9" is 12 and "010" is 10.
            frameReferenceTime = (int) Double.parseDouble(de.getDataAsString().trim());
            return frameReferenceTime;
        }
        return 0;
    }

    public String getFrameOfReferenceUID()
    {
        DicomElement de = getElement(0x0020, 0x0052); // UID Frame of reference
        if (de != null)
        {
            return de.getDataAsString().trim();
        }
        return "";
    }

    public void setFrameReferenceTime(String frameReferenceTime)
    {
        DicomElement de = getElement(0x0054, 0x1300);
        if (de != null)
        {
            de.setDSString(frameReferenceTime);

        }
    }

    public double[][] getRescaledDataAsDoubles()
    {
        int[][] image = getImageData();
        int rows = image.length;
        int cols = image[0].length;
        double[][] result = new double[rows][cols];
        // Missing or unparsable rescale elements fall back to the identity rescale.
        double intercept = getIntercept();
        double slope = getSlope();

        int smallestValue = getSmallestPixelValue();
        int largestValue = getLargestPixelValue();

        for (int y = 0; y < rows; y++)
        {
            for (int x = 0; x < cols; x++)
            {
                int pixel = image[y][x];
                result[y][x] = pixel;
                result[y][x] *= slope;
                result[y][x] += intercept;
            }
        }
        return result;
    }

    public float[][] getRescaledDataAsFloats()
    {
        int[][] image = getImageData();
        int rows = image.length;
        int cols = image[0].length;
        float[][] result = new float[rows][cols];
        float intercept = (float) getIntercept();
        float slope = (float) getSlope();

        int smallestValue = getSmallestPixelValue();
        int largestValue = getLargestPixelValue();

        for (int y = 0; y < rows; y++)
        {
            for (int x = 0; x < cols; x++)
            {
                int pixel = image[y][x];
                result[y][x] = pixel;
                result[y][x] *= slope;
                result[y][x] += intercept;
            }
        }
        return result;
    }

    /**
     * PATIENT WEIGHT in units of Kgs.
     *
     * @return a double of the quantified weight
     * otherwise return a bad double number.
     */
    public double getPatientWeight()
    {
        DicomElement de = getElement(0x0010, 0x1030);
        if (de != null)
        {
            String wStr = de.getDataAsString().trim();
            try
            {
                return Double.parseDouble(wStr);
            }
            catch (NumberFormatException nfe)
            {
                return Double.NaN;
            }
        }
        return Double.NaN;
    }

    /**
     * PATIENT HEIGHT in units of meters.
     *
     * @return a double of the quantified height
     * otherwise return a bad double number.
     */
    public double getPatientHeight()
    {
        DicomElement de = getElement(0x0010, 0x1020);
        if (de != null)
        {
            String hStr = de.getDataAsString().trim();
            try
            {
                return Double.parseDouble(hStr);
            }
            catch (NumberFormatException nfe)
            {
                return Double.NaN;
            }
        }
        return Double.NaN;
    }

    /**
     * This DICOM utility function will scan a supplied 2D data set of double datatypes
     * and return the maximum value of the set.
     *
     * @param data A valid 2D dataset
     * @return a double of the array maximum
     */
    private double getImageMax(double[][] data)
    {
        int rows = data.length;
        int cols = data[0].length;
        double max_value = data[0][0];
        for (int r = 0; r < rows; r++)
        {
            for (int c = 0; c < cols; c++)
            {
                if (max_value < data[r][c])
                {
                    max_value = data[r][c];
                }
            }
        }
        return max_value;
    }

    /**
     * This DICOM utility function will scan a supplied 2D data set of float datatypes
     * and return the maximum value of the set.
     */
    private double getImageMax(float[][] data)
    {
        int rows = data.length;
        int cols = data[0].length;
        double max_value = data[0][0];
        for (int r = 0; r < rows; r++)
        {
            for (int c = 0; c < cols; c++)
            {
                if (max_value < data[r][c])
                {
                    max_value = data[r][c];
                }
            }
        }
        return max_value;
    }

    /**
     * This DICOM utility function will scan a supplied 2D data set of double datatypes
     * and return the minimum value of the set.
     */
    private double getImageMin(double[][] data)
    {
        int rows = data.length;
        int cols = data[0].length;
        double min_value = data[0][0];
        for (int r = 0; r < rows; r++)
        {
            for (int c = 0; c < cols; c++)
            {
                if (min_value > data[r][c])
                {
                    min_value = data[r][c];
                }
            }
        }
        return min_value;
    }

    /**
     * This DICOM utility function will scan a supplied 2D data set of float datatypes
     * and return the minimum value of the set.
     */
    private double getImageMin(float[][] data)
    {
        int rows = data.length;
        int cols = data[0].length;
        double min_value = data[0][0];
        for (int r = 0; r < rows; r++)
        {
            for (int c = 0; c < cols; c++)
            {
                if (min_value > data[r][c])
                {
                    min_value = data[r][c];
                }
            }
        }
        return min_value;
    }

    /**
     * This DICOM utility function will re-quantify the image data using an 8-bit
     * representation with slope and update the rescale elements accordingly.
     *
     * @param data 2D array of double values
     *
     * @return boolean if indeed the data was properly set.
     */
    private boolean setRealDataAsOB(double[][] data)
    {
        int rows = data.length;
        int cols = data[0].length;
        double max_value = getImageMax(data);
        byte[][] img = new byte[rows][cols];

        // Maps the maximum to 127. A maximum of 254 gives slope 2, so the value 254 is stored as
        // 127.
        double slope = max_value / 127.0;

        for (int r = 0; r < rows; r++)
        {
            for (int c = 0; c < cols; c++)
            {
                double pixel = data[r][c] / max_value;
                pixel *= 127.0; // Scale to 8 bits.
                // Rounding then casting to byte keeps values from -128 to 127. Inputs below
                // -max/127*128 wrap around.
                img[r][c] = (byte) Math.round(pixel);
            }
        }
        DicomElement de = getElement(0x7FE0, 0x0010);
        if (de != null)
        {
            ByteBuffer bBuf = ByteBuffer.allocate(rows * cols);
            for (int r = 0; r < rows; r++)
            {
                for (int c = 0; c < cols; c++)
                {
                    bBuf.put(img[r][c]);
                }
            }
            bBuf.rewind();
            if (bBuf.hasArray())
            {
                de.setData(bBuf.array());
                de = getElement(0x0028, 0x1053);
                if (de != null)
                {
                    de.setDSString(Double.toString(slope));
                }
                de = getElement(0x0028, 0x1052);
                if (de != null)
                {
                    de.setDSString(Double.toString(0.0d));
                }
                de = getElement(0x0028, 0x0111);
                if (de != null)
                {
                    // Writes 127 as the largest pixel value to match the scale used above.
                    de.setUnsignedShort(127);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * This DICOM utility function will re-quantify the image data using an 8-bit
     * representation with slope and update the rescale elements accordingly.
     *
     * @param data 2D array of float values
     *
     * @return boolean if indeed the data was properly set.
     */
    private boolean setRealDataAsOB(float[][] data)
    {
        int rows = data.length;
        int cols = data[0].length;
        double max_value = getImageMax(data);
        byte[][] img = new byte[rows][cols];

        double slope = max_value / 127.0;

        for (int r = 0; r < rows; r++)
        {
            for (int c = 0; c < cols; c++)
            {
                double pixel = data[r][c] / max_value;
                pixel *= 127.0; // Scale to 8 bits.
                img[r][c] = (byte) Math.round(pixel);
            }
        }
        DicomElement de = getElement(0x7FE0, 0x0010);
        if (de != null)
        {
            ByteBuffer bBuf = ByteBuffer.allocate(rows * cols);
            for (int r = 0; r < rows; r++)
            {
                for (int c = 0; c < cols; c++)
                {
                    bBuf.put(img[r][c]);
                }
            }
            bBuf.rewind();
            if (bBuf.hasArray())
            {
                de.setData(bBuf.array());
                de = getElement(0x0028, 0x1053);
                if (de != null)
                {
                    de.setDSString(Double.toString(slope));
                }
                de = getElement(0x0028, 0x1052);
                if (de != null)
                {
                    de.setDSString(Double.toString(0.0d));
                }
                de = getElement(0x0028, 0x0111);
                if (de != null)
                {
                    de.setUnsignedShort(127);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * This DICOM utility function will scale the image data to signed 16-bit
     * arrays and update the image meta data consistent with the new representation.
     *
     * @param data 2D array of double values
     *
     * @return boolean if indeed the data was properly set.
     */
    private boolean setRealDataAsOW(double[][] data)
    {
        int rows = data.length;
        int cols = data[0].length;
        short[][] img = new short[rows][cols];

        double max_value = getImageMax(data);
        double min_value = getImageMin(data);

        // Scale by the largest magnitude of either sign
        double mag_value;
        // Both signs share one scale, so the larger magnitude maps to 32767. With min -500 and max
        // 200, mag is 500 and the slope is about 0.01526.
        if (Math.abs(min_value) > Math.abs(max_value))
        {
            mag_value = Math.abs(min_value);
        }
        else
        {
            mag_value = Math.abs(max_value);
        }

        // NOTE: Attempt to keep signed data.
        double slope = mag_value / 32767.0;
        double intercept = 0;

        // An intercept is written for every modality except PT. The stored pixels themselves are
        // not offset by it.
        if (getModality().equals("PT") == false)
        {
            intercept = min_value / 32767;
        }

        for (int r = 0; r < rows; r++)
        {
            for (int c = 0; c < cols; c++)
            {
                // NOTE: Negative offset --- full signed scale.  NO OFFSET
                double pixel = data[r][c] / slope;
                // Each pixel is divided by the slope, so -500 in the example above becomes -32767.
                img[r][c] = (short) Math.round(pixel);
            }
        }
        DicomElement de = getElement(0x7FE0, 0x0010);
        if (de != null)
        {
            ByteBuffer bBuf = ByteBuffer.allocate(rows * cols * 2);
            bBuf.order(byteOrder);
            for (int r = 0; r < rows; r++)
            {
                for (int c = 0; c < cols; c++)
                {
                    bBuf.putShort(img[r][c]);
                }
            }
            bBuf.rewind();
            if (bBuf.hasArray())
            {
                de.setData(bBuf.array());
                setBitsStored16();
                de = getElement(0x0028, 0x1053);
                if (de != null)
                {
                    de.setDSString(String.format(Locale.ROOT, "%1.14f", slope));
                }
                de = getElement(0x0028, 0x1052);
                if (de != null)
                {
                    de.setDSString(String.format(Locale.ROOT, "%1.14f", intercept));
                }
                de = getElement(0x0028, 0x0110);
                if (de != null)
                {
                    // The value is cast to short before being stored as an unsigned short, so
                    // negative results wrap.
                    double small_pixel = (min_value * slope);
                    de.setUnsignedShort((short) small_pixel);
                }
                de = getElement(0x0028, 0x0111);
                if (de != null)
                {
                    double large_pixel = (max_value * slope);
                    de.setUnsignedShort((short) large_pixel);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * This DICOM utility function will scale the image data to signed 16-bit
     * arrays and update the image meta data consistent with the new representation.
     * The largest magnitude of either sign is mapped to 32767 and the intercept is 0.
     *
     * @param data 2D array of float values
     *
     * @return boolean if indeed the data was properly set.
     */
    private boolean setRealDataAsOW(float[][] data)
    {
        int rows = data.length;
        int cols = data[0].length;
        short[][] img = new short[rows][cols];

        double max_value = getImageMax(data);
        double min_value = getImageMin(data);

        // Scale by the largest magnitude of either sign
        double mag_value;
        if (Math.abs(min_value) > Math.abs(max_value))
        {
            mag_value = Math.abs(min_value);
        }
        else
        {
            mag_value = Math.abs(max_value);
        }

        double slope = mag_value / 32767.0f;

        for (int r = 0; r < rows; r++)
        {
            for (int c = 0; c < cols; c++)
            {
                // NOTE: Negative offset --- full signed scale.  NO OFFSET
                double pixel = data[r][c] / mag_value;
                // Same mapping as the double version, written as a fraction of the magnitude times
                // 32767.
                pixel *= 32767;
                int ipixel = (int) Math.round(pixel);
                img[r][c] = (short) ipixel;
            }
        }
        DicomElement de = getElement(0x7FE0, 0x0010);
        if (de != null)
        {
            ByteBuffer bBuf = ByteBuffer.allocate(rows * cols * 2);
            bBuf.order(byteOrder);
            for (int r = 0; r < rows; r++)
            {
                for (int c = 0; c < cols; c++)
                {
                    bBuf.putShort(img[r][c]);
                }
            }
            bBuf.rewind();
            if (bBuf.hasArray())
            {
                de.setData(bBuf.array());
                setBitsStored16();
                de = getElement(0x0028, 0x1053);
                if (de != null)
                {
                    de.setDSString(String.format(Locale.ROOT, "%1.14f", slope));
                }
                de = getElement(0x0028, 0x1052);
                if (de != null)
                {
                    // The float version always writes intercept 0, whatever the modality.
                    de.setDSString("0");
                }
                de = getElement(0x0028, 0x0110);
                if (de != null)
                {
                    double small_pixel = (min_value * slope);
                    de.setUnsignedShort((short) small_pixel);
                }
                de = getElement(0x0028, 0x0111);
                if (de != null)
                {
                    double large_pixel = (max_value * slope);
                    de.setUnsignedShort((short) large_pixel);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Marks all 16 allocated bits as stored, with high bit 15, since setRealDataAsOW fills them
     * all; a header left at 12 stored bits would mask the new pixels.
     */
    private void setBitsStored16()
    {
        DicomElement de = getElement(0x0028, 0x0101);
        if (de != null)
        {
            de.setUnsignedShort(16);
        }
        de = getElement(0x0028, 0x0102);
        if (de != null)
        {
            de.setUnsignedShort(15);
        }
    }

    /**
     * This DICOM utility function will scale the image data to 8/16-bit
     * arrays and update the image meta data consistent with the new representation.
     * 16 bits are used when more than 8 bits are stored, otherwise 8 bits.
     *
     * @param data 2D array of float values that will be converted with an
     * accompanying scale factor to approximate the original value.
     *
     * @return boolean if indeed the data was properly set.
     */
    public boolean setRealData(float[][] data)
    {
        int bits = getBitsStored();
        // More than 8 stored bits, including 12, selects the 16-bit path. Any other value uses
        // the 8-bit path.
        if (bits > 8)
        {
            return setRealDataAsOW(data);
        }
        return setRealDataAsOB(data);
    }

    /**
     * This DICOM utility function will scale the image data to 8/16-bit
     * arrays and update the image meta data consistent with the new representation.
     * 16 bits are used when more than 8 bits are stored, otherwise 8 bits.
     *
     * @param data 2D array of double values that will be converted with an
     * accompanying scale factor to approximate the original value.
     *
     * @return boolean if indeed the data was properly set.
     */
    public boolean setRealData(double[][] data)
    {
        int bits = getBitsStored();
        if (bits > 8)
        {
            return setRealDataAsOW(data);
        }
        return setRealDataAsOB(data);
    }

    /**
     * utilized to get the Raw data buffer.
     * <p>
     * @return the ByteBuffer describing the image.
     */
    public ByteBuffer getImageDataAsBuffer()
    {
        DicomElement img = getElement(0x7fe0, 0x0010);
        if (img != null)
        {
            ByteBuffer bBuf = ByteBuffer.wrap(img.getDataArray());

            bBuf.order(byteOrder);
            return bBuf;
        }
        return null;
    }

    /**
     * <p>
     * @return the image data as a three dimensional int array
     */
    public int[][][] getMultiFrameImageData()
    {
        DicomElement imgs = getElement(0x7fe0, 0x0010);
        if (imgs != null)
        {
            ByteBuffer bBuf = ByteBuffer.wrap(imgs.getDataArray());
            bBuf.order(byteOrder);

            int frames = getNumFrames();
            int rows = getHeight();
            int cols = getWidth();

            int bits = getBitsStored();
            int hbit = getHighBit();

            // The buffer size is checked before the frame array is allocated, so oversized header
            // dimensions fail with BufferUnderflowException instead of allocating a huge array.
            requirePixelBytes(bBuf, (long) frames * cols * Math.max(rows, 1), (bits > 8) ? 2 : 1);

            int[][][] images = new int[frames][rows][cols];
            if (images != null)
            {
                if (bits > 8)
                {
                    for (int z = 0; z < frames; z++)
                    {
                        for (int y = 0; y < rows; y++)
                        {
                            for (int x = 0; x < cols; x++)
                            {
                                images[z][y][x] = bBuf.getShort();
                                if (hbit == 16)
                                {
                                    // Sign-extends the low 16 bits. The raw value 0xFFFF becomes
                                    // -1 here, while the unsigned branch below keeps it as 65535.
                                    images[z][y][x] = (images[z][y][x] << 16) >> 16;
                                }
                                else    // hbit is probably 15 and unsigned!
                                {
                                    images[z][y][x] = (images[z][y][x] << 16) >>> 16;
                                }
                            }
                        }
                    }
                }
                else    // bits is probably 8 and unsigned
                {
                    for (int z = 0; z < frames; z++)
                    {
                        for (int y = 0; y < rows; y++)
                        {
                            for (int x = 0; x < cols; x++)
                            {
                                images[z][y][x] = bBuf.get() & 0xFF;
                            }
                        }
                    }
                }
                return images;
            }
        }
        return null;
    }

    public void setImageData(int[][][] image)
    {
        DicomElement img = getElement(0x7fe0, 0x0010);
        if (img != null)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int z = 0; z < image.length; z++)
            {
                for (int y = 0; y < image[0].length; y++)
                {
                    for (int x = 0; x < image[0][0].length; x++)
                    {
                        try
                        {
                            // DataOutputStream always writes big endian. Bytes are swapped first
                            // so the stored order matches the element's little-endian order.
                            if (img.byteOrder.equals(ByteOrder.LITTLE_ENDIAN))
                            {
                                dos.writeShort((short) Swapper.Short(image[z][y][x]));
                            }
                            else
                            {
                                dos.writeShort(image[z][y][x]);
                            }
                        }
                        catch (IOException ex)
                        {
                            Logger.getLogger(DicomImage.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
            // Replaces the pixel data with a buffer of two bytes per value, sized from the input
            // array rather than from the header dimensions.
            img.setData(baos.toByteArray());
        }
    }

    public void setImageData(int[][] image)
    {
        DicomElement img = getElement(0x7fe0, 0x0010);
        if (img != null)
        {
            // Pixels are written into the existing data array in place. The element size never
            // changes, and writing more pixels than the array holds throws
            // BufferOverflowException.
            ByteBuffer bBuf = ByteBuffer.wrap(img.getDataArray());
            bBuf.order(byteOrder);

            int rows = getHeight();
            int cols = getWidth();

            int bits = getBitsStored();
            int hbit = getHighBit();

            if (image != null)
            {
                if (bits > 8)
                {
                    for (int y = 0; y < rows; y++)
                    {
                        for (int x = 0; x < cols; x++)
                        {
                            int pixel = image[y][x];
                            if (hbit == 16)
                            {
                                // Narrows each pixel to 16 bits before storing it. Only the low 16
                                // bits reach the buffer either way.
                                pixel = (pixel << 16) >> 16;
                            }
                            else    // hbit is probably 15 and unsigned!
                            {
                                pixel = (pixel << 16) >>> 16;
                            }
                            bBuf.putShort((short) pixel);
                        }
                    }
                }
                else    // bits is probably 8 and unsigned
                {
                    for (int y = 0; y < rows; y++)
                    {
                        for (int x = 0; x < cols; x++)
                        {
                            // The cast keeps the low 8 bits, so 300 is stored as 44.
                            bBuf.put((byte) image[y][x]);
                        }
                    }
                }
            }
            img.setData(bBuf.array());
        }
    }

    /**
     * <p>
     * @return the image data as an int array
     */
    public int[][] getImageData()
    {
        DicomElement img = getElement(0x7fe0, 0x0010);
        if (img != null)
        {
            ByteBuffer bBuf = ByteBuffer.wrap(img.getDataArray());
            bBuf.order(byteOrder);

            int rows = getHeight();
            int cols = getWidth();

            // There are situation where where this could be 12 bits!
            int bits = getBitsStored();
            // The mask keeps only the stored bits. bits = 12 gives 4095 (0x0FFF), bits = 16 gives
            // 65535, and bits = 0 gives a mask of 0, which clears every pixel.
            int mask = ((int) Math.pow(2, bits)) - 1;
            int hbit = getHighBit();

            // Pixels are two bytes each whenever more than 8 bits are stored. For 512 x 512 pixels
            // at 12 bits, the buffer must hold 524288 bytes.
            requirePixelBytes(bBuf, (long) cols * rows, (bits > 8) ? 2 : 1);

            int[][] image = new int[rows][cols];
            if (image != null)
            {
                if (bits > 8)
                {
                    for (int y = 0; y < rows; y++)
                    {
                        for (int x = 0; x < cols; x++)
                        {
                            image[y][x] = (int) bBuf.getShort();
                            if (hbit == 16)
                            {
                                image[y][x] = (image[y][x] << 16) >> 16;
                            }
                            else    // hbit is probably 15 and unsigned!
                            {
                                image[y][x] = (image[y][x] << 16) >>> 16;
                            }

                            // The mask is applied after sign extension, so any sign bits above the
                            // stored width are cleared again.
                            image[y][x] &= mask;    // Keep only the stored bits
                        }
                    }
                }
                else    // bits is probably 8 and unsigned
                {
                    for (int y = 0; y < rows; y++)
                    {
                        for (int x = 0; x < cols; x++)
                        {
                            // ByteBuffer.get returns a signed byte, so it is masked to keep stored
                            // values from 128 to 255 unsigned.
                            image[y][x] = bBuf.get() & 0xFF;
                        }
                    }
                }
                return image;
            }
        }
        return null;
    }

    /**
     * Ensures the pixel buffer holds enough bytes for the declared dimensions
     * before the pixel arrays are allocated.
     */
    private static void requirePixelBytes(ByteBuffer buf, long pixels, int bytesPerPixel)
    {
        // A pixel count of 0 or less skips the check. Otherwise the product is computed in long,
        // so large dimensions cannot overflow int.
        if (pixels > 0 && pixels * bytesPerPixel > buf.remaining())
        {
            throw new BufferUnderflowException();
        }
    }

    /**
     * Builds a new object by exporting this one to memory and parsing it again.
     *
     * @return Object a new DicomImage Object
     */
    public Object copy()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Copies by writing a complete Part 10 image to memory and parsing it again, so the copy
        // holds separate element objects.
        this.ExportToStream(baos);
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        // The copy's syntax comes from its own meta header, just as it would for a file.
        return new DicomImage(new DataInputStream(bais));
    }

}
