/*
 * Collects DicomImage slices into one ordered series and answers questions about the series,
 * mostly by reading the first image of the shared list, while setters and cleaners apply the same
 * change to each image in turn. Construction loads images from a file's folder (keeping those
 * whose series UID matches that file), from an explicit file list or from ready images, then sorts
 * them by instance number when the model name is "XD" and by slice location otherwise. Most later
 * methods rely on that order and on the list holding at least one image. Pixel data can be read as
 * int, double or float volumes, or scaled to SUV using dose, decay, weight, height and sex values,
 * some of which are cached in fields or asked for in dialogs. A series can be written back as Part
 * 10 files, as one multi-frame file, or as an Interfile header plus raw data file.
 */
package normeTra;

import normeTra.Interfaces.DicomInterface;
import normeTra.Interfaces.DicomSUVInterface;
import normeTra.dialogs.DCMPatientSex;
import normeTra.dialogs.DCMPatientSize;
import normeTra.dialogs.DCMPatientWeight;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javafx.geometry.Point3D;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import utils.DateAndTime;
import utils.FileSystem;
import utils.MathUtilities;

public class DicomSeries implements DicomSUVInterface, DicomInterface {
    
    /**
     * Shared, synchronized list of slices in sorted order. Every accessor that calls firstImage or
     * get(0) requires it to be non-empty, and getImageList hands out this same list, so outside
     * changes reorder or resize the series directly.
     */
    private List<DicomImage> myList = Collections.synchronizedList(new ArrayList<>());
    
    /** Creates a new instance of DicomSeries */
    
    public DicomSeries(String inFilename){
    // open a given DICOM file
    // and read all slices of the DICOM series
        load(inFilename);
    }  
    
    /**
     * Scans the folder holding the given file, opens each regular file there as a DicomImage and
     * keeps those whose trimmed series UID matches the given file's. The given file is opened
     * twice, once to read its UID and once in the scan. Files raising FileNotFoundException are
     * logged and skipped. If nothing matches, the sort step's call to getManufModelName throws
     * IndexOutOfBoundsException because the list is empty.
     */
    private synchronized void load(String in){
        File targetFile = new File(in);
        // The folder path is everything before the last separator of the absolute path, e.g.
        // /data/pet/slice1.dcm gives /data/pet.
        String inRoot = targetFile.getAbsolutePath().substring(0, targetFile.getAbsolutePath().lastIndexOf(File.separator));
        // The names returned are joined back onto inRoot below, so they are treated as bare entry
        // names.
        String[] fileList = FileSystem.getDirectory(inRoot);
        
        // A null UID, returned when the given file cannot be opened, makes the comparison below
        // throw NullPointerException.
        String seriesUID = getSeriesUID(in);
        
        String newUID, inFileName;
        File inFile;
        for (int i = 0; i < fileList.length; i++) {
            inFileName = inRoot + File.separator + fileList[i];
            inFile = new File(inFileName);
            // Subfolders are skipped; only regular files are parsed.
            if (inFile.isFile()) {
                try {
                    DicomImage dv = new DicomImage(inFileName);
                    newUID = dv.getSeriesUID().trim();
                    // Both sides are trimmed and compared ignoring case, so padding or letter case
                    // in the UID value does not split a series.
                    if (seriesUID.equalsIgnoreCase(newUID)) myList.add(dv);
                } catch (FileNotFoundException fnfe) {
                    Logger.getLogger(DicomSeries.class.getName()).log(Level.SEVERE, null, fnfe);
                }
            }
        }
        
        // The first image's model name picks the order: instance number for "XD", slice location
        // otherwise. The other two constructors make the same choice.
        if (getManufModelName().equalsIgnoreCase("XD"))
            sortSeriesArrayByInstanceNumber();
        else
            sortSeriesArrayBySliceLocation();

    }

    public DicomSeries(String[] inFilenames){
    // open the given DICOM files as one series
        load(inFilenames);
    }
    
    /**
     * The images are added to this series' own list, so sorting does not reorder the caller's
     * list, but the DicomImage objects are shared and setters change them for both.
     */
    public DicomSeries(List<DicomImage> images){
        myList.addAll(images);
        
        if (getManufModelName().equalsIgnoreCase("XD"))
            sortSeriesArrayByInstanceNumber();
        else
            sortSeriesArrayBySliceLocation();
    }
    
    /**
     * Unlike the folder scan, no series UID check is made. Every listed path that is a regular
     * file and opens is kept, so images from different series can end up in one object.
     */
    private synchronized void load(String[] fileList){
        
        for (String inFileName : fileList) {
            File inFile = new File(inFileName);
            if (inFile.isFile()) {
                try { myList.add(new DicomImage(inFileName)); } 
                catch (FileNotFoundException fnfe) {
                    Logger.getLogger(DicomSeries.class.getName()).log(Level.SEVERE, null, fnfe);
                }
            }
        }
        
        if (getManufModelName().equalsIgnoreCase("XD"))
            sortSeriesArrayByInstanceNumber();
        else
            sortSeriesArrayBySliceLocation();

    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<DicomImage> getImageList() {
        return myList;
    }
    
    /**
     * Byte order, transfer syntax and VR type are taken from the first image alone and treated as
     * holding for the whole series.
     */
    public ByteOrder getByteOrder(){
        return myList.get(0).getByteOrder();
    }    
    
    public String getTransferSyntax() {
        return myList.get(0).getTransferSyntax();
    }    
    
    public VRType getVRType() {
        return myList.get(0).getVRType();
    }

    public String getPhysicianName(){
        // Reads (0008,0090) from the first image; a missing element gives an empty string.
        DicomElement de = myList.get(0).getElement(0x0008,0x0090);
        if (de != null) return de.getDataAsString().trim();
        return "";
    }
    
    /**
     * Merges the headers of all images into one map keyed by tag description. A tag seen once
     * keeps a one-element array. Each later value that differs from the first stored value is
     * appended. Example: slice locations 0, 2, 2 across three images give [0, 2, 2], because each
     * value is compared only with element 0, not with all stored values. Equality comes from
     * DicomElement.equals.
     */
    public TreeMap<String, DicomElement[]> getAsTreeMap() {
        TreeMap<String, DicomElement[]> seriesMap = new TreeMap<>();
        Iterator<DicomImage> sit;
        DicomImage di;
        DicomElement[] deArray;
        boolean isFirst = true;
        
        sit = myList.iterator();
        while (sit.hasNext()) {
            di = sit.next();
            for (Map.Entry<DicomTag, DicomElement> entry : di.getTreeMap().entrySet()) {
                // Pixel data is left out, so the map holds header elements only.
                if (entry.getKey().equals(DicomInterface.IMAGE_DATA)) continue;
                
                // While reading the first image every tag is stored fresh, so if two of its tags
                // share a description the later one overwrites the earlier.
                if ((isFirst == true) || (seriesMap.containsKey(entry.getKey().getTagDescription()) == false)) {
                    deArray = new DicomElement[1];
                    deArray[0] = entry.getValue();
                    seriesMap.put(entry.getKey().getTagDescription(), deArray);
                }else
                    if (seriesMap.containsKey(entry.getKey().getTagDescription())) {
                        // The array stays under its key and is replaced only by a longer one, so
                        // the entry is never lost when values are equal.
                        deArray = seriesMap.get(entry.getKey().getTagDescription());
                        if (deArray[0].equals(entry.getValue()) == false) {
                            DicomElement[]  deArray2 = new DicomElement[deArray.length + 1];
                            System.arraycopy(deArray, 0,  deArray2, 0, deArray.length);
                            deArray2[deArray.length] = entry.getValue();
                            seriesMap.put(entry.getKey().getTagDescription(), deArray2);
                        }
                    }
            }
            isFirst = false;
        }
        return seriesMap;
    }

    /**
     * Builds a Swing tree from getAsTreeMap. A single-valued tag becomes one child. A multi-valued
     * tag gets a parent node with one Slice#NNN child per stored value. NNN is the position in the
     * value array, so Slice#002 is the second value that differed from the first, not necessarily
     * the third image.
     */
    public TreeNode getTreeNode(String topNodeName) {
        DefaultMutableTreeNode tree = new DefaultMutableTreeNode(topNodeName);
        DefaultMutableTreeNode tagNode;
        DefaultMutableTreeNode aNode;
        DicomElement[] deArray;
        
        for (Map.Entry<String, DicomElement[]> entry : getAsTreeMap().entrySet()) {
            deArray = entry.getValue();
            if (deArray.length == 1) {
                tree.add(deArray[0].getAsTreeNode2());
            }else {
                aNode = new DefaultMutableTreeNode(deArray[0].getDicomTag().getTagDescription());
                for (int i = 0; i < deArray.length; i++){
                    tagNode = new DefaultMutableTreeNode(String.format("Slice#%03d", i));
                    tagNode.add(deArray[i].getAsTreeNode2());
                    aNode.add(tagNode);
                }
                tree.add(aNode);
            }
        }
        return tree;
    }

    /**
     * Series-wide header getters go through here; an empty list throws IndexOutOfBoundsException.
     */
    private DicomImage firstImage() {
        return myList.get(0);
    }
    
    /**
     * Opens the file only to read its series UID, trimmed; on FileNotFoundException it logs and
     * returns null.
     */
    private static String getSeriesUID(String inFileName){
        try {
            DicomImage dv = new DicomImage(inFileName);
            return dv.getSeriesUID().trim();
        } 
        catch (FileNotFoundException ex) {
            Logger.getLogger(DicomSeries.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Unlike the static helper, this returns the value untrimmed.
     */
    public String getSeriesUID(){
        return firstImage().getSeriesUID();
    }
    
    public String getSeriesNumber(){
        DicomElement de = firstImage().getElement(0x0020,0x0011);
        if (de != null) return de.getDataAsString().trim();
        return "";
     }
    
    /**
     * Each image receives the same UID; the amend, study, accession and patient setters below
     * follow the same per-image pattern.
     */
    public void setSeriesUID(String seriesUID){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.setSeriesUID(seriesUID); }
    }

    public void amendSeriesUID(String amendment){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.amendSeriesUID(amendment); }
    }

    public String getManufacturer(){ return firstImage().getManufacturer(); }
    
    /**
     * Model name from (0008,1090), trimmed; this value drives the sort order chosen at
     * construction.
     */
    public String getManufModelName(){ 
        return firstImage().getDataAsString(0x0008,0x1090).trim(); 
    }
    
    public String getSoftwareVersion(){ 
        return firstImage().getDataAsString(0x0018,0x1020).trim(); 
    }    
    
    public String getReconstructionMethod(){ 
        return firstImage().getDataAsString(0x0054,0x1103).trim(); 
    }
    
    public String getStudyDescription(){ return firstImage().getStudyDescription(); }
    public void setStudyDescription(String studyDescription){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.setStudyDescription(studyDescription); }
    }  
    
    public String getStudyDate(){ return firstImage().getStudyDate(); }
    
    public String getStudyTime(){ return firstImage().getStudyTime(); }
    
    /**
     * Joins the first image's study date and time strings through DateAndTime; acquisition and
     * series date-times are built the same way.
     */
    public Calendar getStudyDateTime(){
        String studyDate = getStudyDate();
        String studyTime = getStudyTime();
        
        return DateAndTime.DateTimeStr2Calendar(studyDate, studyTime);
    }
    
    public String getStudyUID() { return firstImage().getStudyUID(); }
    public void setStudyUID(String studyUID) {
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.setStudyUID(studyUID); }
    }
    
    public void amendStudyUID(String amendment){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.amendStudyUID(amendment); }
    }
    
    public String getStudyID() { return firstImage().getStudyID(); }
    public void setStudyID(String studyID) {
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.setStudyID(studyID); }
    }
    
    public String getAccession() { return firstImage().getAccession(); }
    public void setAccession(String accession) {
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.setAccession(accession); }
    }
    
    public String getModality(){ return firstImage().getModality(); }
    public String getPatientName(){ return firstImage().getPatientName().trim(); }
    public String[] getPatientNames(){ return firstImage().getPatientNames(); }
    
    public void setPatientName(String pName){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.setPatientName(pName); }
    }
    
    public String getPatientID(){ return firstImage().getPatientID().trim(); }
    
    public void setPatientID(String pID){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.setPatientID(pID); }
    }
    
    public String getPatientAge(){ return firstImage().getPatientAge(); }
    
    public String getPatientBirthDate(){ return firstImage().getPatientBirthDate(); }

    public String getAcquisitionDate(){ return firstImage().getAcquisitionDate().trim(); }
    
    public String getAcquisitionTime(){ return firstImage().getAcquisitionTime().trim(); }
    
    public Calendar getAcquisitionDateTime(){
        String acqDate = getAcquisitionDate();
        String acqTime = getAcquisitionTime();
        
        return DateAndTime.DateTimeStr2Calendar(acqDate, acqTime);
    }
    
    public String getSeriesDate(){ return firstImage().getSeriesDate().trim(); }
    
    public String getSeriesTime(){ return firstImage().getSeriesTime().trim(); }
    
    public Calendar getSeriesDateTime(){
        String seriesDate = getSeriesDate();
        String seriesTime = getSeriesTime();
        
        return DateAndTime.DateTimeStr2Calendar(seriesDate, seriesTime);
    }
    
    public String getRadionuclideStartTime(){
        return firstImage().getRadionuclideStartTime();
    }

    public Calendar getRadionuclideStartDateTime(){
        return firstImage().getRadionuclideStartDateTime();
    }
    
    /**
     * Elapsed time from radionuclide start to series start, formatted hh:mm:ss by flooring each
     * unit. Example: 5,430,000 ms is 1.5083 h, giving 1 hour, then 30.5 minutes floored to 30,
     * then 30 seconds, so "01:30:30". Hours are not wrapped at 24, so 25 hours prints as "25".
     */
    public String getRadionuclideUptakeTime(){
        Calendar toi = getRadionuclideStartDateTime();
        Calendar series = getSeriesDateTime();
        
        long decayInMillis = series.getTimeInMillis() - toi.getTimeInMillis();
        double decayInHours = decayInMillis / 3600000.0;
        int    hours = (int)Math.floor(decayInHours);
        double decayInMinutes = (decayInHours - hours) * 60.0;
        int    minutes = (int)Math.floor(decayInMinutes);
        int    seconds = (int)Math.floor((decayInMinutes - minutes) * 60.0);

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
    
    public String getRadiopharmaceutical(){
        return firstImage().getRadiopharmaceutical();
    }

    public String getRadionuclide(){
        return firstImage().getRadionuclide().trim();
    }    
    
    public String getSeriesDescription(){ return firstImage().getSeriesDescription(); }
    
    /**
     * Removes the tag from every image, so later readers of any slice no longer find it.
     */
    public void removeDicomElement(int group, int element){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.removeDicomElement(group, element); }
    }
    
    public int getWidth(){ return firstImage().getWidth(); }
    
    public String getFrameOfReferenceUID(){ return firstImage().getFrameOfReferenceUID(); }
    
    public int getHeight(){ return firstImage().getHeight(); }
    
    /**
     * Per-axis spacing caches, filled on first request by getPixelSpacing and never reset, so
     * later header changes to spacing are not seen.
     */
    private Double _xPixelSize = Double.NaN; 
    private Double _yPixelSize = Double.NaN;
    private Double _zPixelSize = Double.NaN;
    
    /**
     * Returns spacing for 'X', 'Y' or 'Z'; any other character gives NaN. X and Y come from the
     * first image's header. For Z the header value is compared with the gap between the third
     * ImagePositionPatient component of the first two images, and the smaller is kept. Example:
     * header 3.27 and positions z = -100.0 and -97.0 give min(3.27, 3.0) = 3.0. The gap assumes
     * the list is sorted, so images 0 and 1 are neighbours.
     */
    public double getPixelSpacing(char axis){
        Double _size = Double.NaN;
        
        switch (axis){
            case 'X':
                if (Double.isNaN(_xPixelSize)) _xPixelSize = myList.get(0).getPixelSpacing(axis);
                _size = _xPixelSize;
                break;
            case 'Y':
                if (Double.isNaN(_yPixelSize)) _yPixelSize = myList.get(0).getPixelSpacing(axis);
                _size = _yPixelSize;
                break;
            case 'Z':
                String df1Data, df2Data;
                String[] df1Pos, df2Pos;
                if (Double.isNaN(_zPixelSize)) {
                    _zPixelSize = myList.get(0).getPixelSpacing(axis);
                    // A single (multi-frame) image has no second image to measure the gap to, so
                    // its header spacing is kept.
                    if (myList.size() < 2) {
                        _size = _zPixelSize;
                        // This break leaves the whole switch, so the single-image case returns the
                        // header value directly.
                        break;
                    }
                    DicomImage d1 = myList.get(0), d2 = myList.get(1);
                    DicomElement de1, de2;
                    de1 = d1.getElement(DicomTag.ImagePositionPatient.getGroup(), DicomTag.ImagePositionPatient.getElement());
                    de2 = d2.getElement(DicomTag.ImagePositionPatient.getGroup(), DicomTag.ImagePositionPatient.getElement());
                    if (de1 != null && de2 != null) {
                        df1Data = de1.getDataAsString().trim();
                        df2Data = de2.getDataAsString().trim();
                        // The position string holds backslash-separated numbers. Pattern.quote is
                        // needed because split takes a regex, where a lone backslash is an escape.
                        // Index 2 is the z component. Fewer than three parts throw
                        // ArrayIndexOutOfBoundsException, and a non-number throws
                        // NumberFormatException.
                        df1Pos = df1Data.split(Pattern.quote("\\"));
                        df2Pos = df2Data.split(Pattern.quote("\\"));
                        Double size1 = Double.parseDouble(df1Pos[2]);
                        Double size2 = Double.parseDouble(df2Pos[2]);
                        // Math.abs makes the gap independent of whether slices run up or down.
                        _zPixelSize = Math.min(_zPixelSize, Math.abs( size1 - size2));                    
                    }
                }
                _size = _zPixelSize;
        }
        return _size;
    }
    
    /**
     * Goes through getPixelSpacing for all three axes, so it also fills the caches.
     */
    public Point3D getPixelDimensions(){
        return new Point3D(getPixelSpacing('X'),getPixelSpacing('Y'),getPixelSpacing('Z'));
    }
    
    /**
     * Any character other than 'Y' or 'Z', 'X' included, falls through to the X offset after the
     * switch.
     */
    public double getOrigin(char Dimension){
        // origin returned in mm
        switch (Dimension) {
            case 'X':
                break;
            case 'Y':
                return firstImage().getYOffset();
            case 'Z':
                return firstImage().getZOffset();
        }
        return firstImage().getXOffset();
    }
    
    public String getImageUnits(){
        return firstImage().getImageUnits();
    }
    
    /**
     * Instance number of the first image, untrimmed; "1" when the element is absent.
     */
    public String getInstanceNumber(){
        DicomElement de = firstImage().getElement(0x0020,0x0013);
        if (de != null) return de.getDataAsString();
        return "1";
    }
    
    public String getSeriesInstance(){
        DicomElement de = firstImage().getElement(0x0020,0x000E);
        if (de != null) return de.getDataAsString().trim();
        return "";
    }
    
    public double getXOffset(){ return firstImage().getXOffset(); }
    public double getYOffset(){ return firstImage().getYOffset(); }
    public double getZOffset(){ return firstImage().getZOffset(); }
    
    /**
     * Slice location of the image at that list index, or 0.0 when the index is past the end. The
     * index must not be negative.
     */
    public double getSliceLocation(int slice) {
        if (myList.size() > slice)
            return myList.get(slice).getSliceLocation();
        else return 0.0;
    }
    
    /**
     * Maps a position in mm to a list index. With several images, the offset from the first slice
     * location is divided by the Z spacing, negated when locations fall from first to last, and
     * rounded. Example: first 10, last -50, spacing 2 gives thickness -2, so mm = 0 yields (0 -
     * 10) / -2 = 5. A single image is treated as a centred multi-frame stack: depth = frames ×
     * spacing, and the index is (mm - depth/2) / spacing truncated toward zero. So 100 frames of 2
     * mm and mm = 150 give (150 - 100) / 2 = 25.
     */
    public int getSliceAtPosition(double mm){
        double startPos, endPos, sliceThickness, offset, depth;
        
        if (myList.size() > 1) {
            startPos = getSliceLocation(0);
            endPos = getSliceLocation(myList.size() - 1);
            sliceThickness = getPixelSpacing('Z');
            if (startPos > endPos) sliceThickness = -sliceThickness;
            offset = (mm - startPos)/sliceThickness;
        }else{
            sliceThickness = getPixelSpacing('Z');
            depth = getNumFrames() * sliceThickness;
            return (int)((-(depth / 2.0) + mm) / sliceThickness);
        }
        
        return (int)Math.round(offset);
    }

    /**
     * Returns the image at that index, or null past the end; the index must not be negative.
     */
    public DicomImage getDicomImageAtLocation(int slice){
        if (myList.size() > slice)
            return myList.get(slice);
        else
            return null;
    }

    /**
     * Only multi-image series are looked up; a single image yields null even if it is multi-frame.
     * The computed index can fall outside the list, giving null when too large.
     */
    public DicomImage getDicomImageAtPosition(double mm){
        if (myList.size() > 1) {
            return getDicomImageAtLocation(getSliceAtPosition(mm));
        }
        return null;
    }

    /**
     * Reads the element from the first image only.
     */
    public DicomElement getDicomElement(int g, int e){
        return firstImage().getElement(g, e);
    }
    
    public String getPatientOrientation(){
        return firstImage().getPatientOrientation();
    }
    
    public String getPositionReferenceIndicator(){
        return firstImage().getPositionReferenceIndicator();
    }
    
    /**
     * Rounds (mm - X offset) / X spacing; e.g. offset -250, spacing 2 and mm = 0 give column 125.
     * getPositionAtColumn is the inverse without rounding, and the row pair does the same with Y
     * values. These use the first image's own spacing, not the cached series values.
     */
    public int getColumnAtPosition(double mm){
        DicomImage dv = firstImage();
        double startPos = dv.getXOffset();
        double width = dv.getPixelSpacing('X');
        double offset = (mm - startPos)/width;
        return (int)Math.round(offset);
    }
    
    public double getPositionAtColumn(int column){
        DicomImage dv = firstImage();
        double startPos = dv.getXOffset();
        double width = dv.getPixelSpacing('X');
        return startPos + column * width;
    }
    
    public int getRowAtPosition(double mm){
        DicomImage dv = firstImage();
        double start = dv.getYOffset();
        double height = dv.getPixelSpacing('Y');
        double offset = (mm - start)/height;
        return (int)Math.round(offset);
    }
    
    public double getPositionAtRow(int row){
        DicomImage dv = firstImage();
        double startPos = dv.getYOffset();
        double height = dv.getPixelSpacing('Y');
        return startPos + row * height;
    }
    
    /**
     * Reverses slice content by swapping only the pixel data elements (7FE0,0010) between mirrored
     * images; headers such as slice location stay put. With five images, pairs 0↔4 and 1↔3 swap
     * and image 2 keeps its data. A missing pixel element causes a NullPointerException.
     */
    public void flipZAxis(){
        DicomElement de1, de2;
        DicomImage dv1, dv2;

        // Sorting first makes mirrored list positions match opposite ends in space, even if the
        // series was ordered by instance number at load.
        sortSeriesArrayBySliceLocation();

        int e;
        for (int i=0; i<(myList.size()/2); i++){
            e = myList.size() - 1 - i;
            dv1 = myList.get(i);
            dv2 = myList.get(e);
                        
            de1 = dv1.getElement(0x7FE0,0x0010);
            de2 = dv2.getElement(0x7FE0,0x0010);
            
            // Each image's element is removed before the other's is put into its tree map; the
            // swap works on the references captured above.
            dv1.removeDicomElement(0x7FE0,0x0010);
            dv1.getTreeMap().put(de2.getDicomTag(), de2);
            dv2.removeDicomElement(0x7FE0,0x0010);
            dv2.getTreeMap().put(de1.getDicomTag(), de1);
        }
    }
    
    /**
     * Flips each image's rows; flipXAxis does the same for columns. Both leave the slice order
     * alone.
     */
    public void flipYAxis(){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.flipRows();	}
    }
    
    public void flipXAxis(){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.flipCols(); }
    }
    
    /**
     * Exchange sort on a copied array. For each position i, every later entry with a smaller
     * instance number is swapped into i, so after the inner loop i holds the minimum. It takes
     * O(n²) comparisons and may reorder images with equal keys. Instance numbers are trimmed and
     * parsed as int; a blank or non-numeric value throws NumberFormatException. The list is then
     * cleared and refilled in the new order.
     */
    private void sortSeriesArrayByInstanceNumber() {
        DicomImage dv1, dv2;
        Object[] result;
        int in1, in2;
        
        if (myList.size() > 1) {
            result = myList.toArray();
            for (int i=0; i<result.length-1; i++) {
                for (int j=(result.length - 1); j > i; j--) {
                    dv1 = (DicomImage)result[i];
                    dv2 = (DicomImage)result[j];

                    in1 = Integer.parseInt(dv1.getInstanceNumber().trim());
                    in2 = Integer.parseInt(dv2.getInstanceNumber().trim());
                    if (in2 < in1) {
                        result[i] = dv2;
                        result[j] = dv1;
                    }
                }
            }
            myList.clear();
            for (int i=0; i<result.length; i++) {
                myList.add((DicomImage)result[i]);
            }
        }
    }

    /**
     * Same exchange sort, keyed on each image's slice location as a double, ascending.
     */
    private void sortSeriesArrayBySliceLocation() {
        DicomImage dv1, dv2;
        Object[] result;
        double sl1, sl2;
        
        if (myList.size() > 1) {
            result = myList.toArray();
            for (int i=0; i<result.length - (1); i++) {
                for (int j = result.length-1; j > i; j--) {
                    dv1 = (DicomImage)result[i];
                    dv2 = (DicomImage)result[j];

                    sl1 = dv1.getSliceLocation();
                    sl2 = dv2.getSliceLocation();
                    if (sl2 < sl1) {
                        result[i] = dv2;
                        result[j] = dv1;
                    }
                }
            }
            myList.clear();
            for (int i=0; i<result.length; i++) myList.add((DicomImage)result[i]);
        }
    }
    
    /**
     * Same sort, keyed on the unsigned short value of (0054,1330). A pair where either image lacks
     * that element is never swapped, so ordering around such images is only partial.
     */
    private void sortSeriesArrayByImageIndex() {
        DicomImage dv1, dv2;
        DicomElement de1, de2;
        Object[] result;
        int index1, index2;
        
        if (myList.size() > 1) {        
            result = myList.toArray();
            for (int i=0; i<result.length - 1; i++) {
                for (int j = result.length-1; j > i; j--) {
                    dv1 = (DicomImage)result[i];
                    dv2 = (DicomImage)result[j];
                    de1 = dv1.getElement(0x0054,0x1330);
                    de2 = dv2.getElement(0x0054,0x1330);
                    if (de1 != null && de2 != null) {
                        index1 = de1.getUnsignedShort();
                        index2 = de2.getUnsignedShort();
                        if (index2 < index1) {
                            result[i] = dv2;
                            result[j] = dv1;
                        }
                    }
                }
            }
            myList.clear();
            for (int i=0; i<result.length; i++)	{
                myList.add((DicomImage)result[i]);
            }
        }
    }
    
    /**
     * Static variant that sorts the given array in place and returns that same array. Here every
     * image must carry (0054,1330), or a NullPointerException is thrown.
     */
    private static Object[] sortSeriesArrayByImageIndex(Object[] input) {
        DicomImage dv1, dv2;
        Object[] result;
        int index1, index2;
        
        result = input;
        for (int i=0; i<result.length - (1); i++) {
            for (int j = (result.length - 1); j > i; j--) {
                dv1 = (DicomImage)result[i];
                dv2 = (DicomImage)result[j];
                index1 = dv1.getElement(0x0054,0x1330).getUnsignedShort();
                index2 = dv2.getElement(0x0054,0x1330).getUnsignedShort();
                if (index2 < index1) {
                    result[i] = dv2;
                    result[j] = dv1;
                }
            }
        }
        return result;
    }
        
    /**
     * Distinct trimmed series times over all images, in ascending string order from the TreeSet.
     */
    public Object[] extractSeriesTimes(){
        Set<String> seriesSet;
        Iterator<DicomImage> vItr;
        DicomImage dv;
        String seriesTime;
        
        seriesSet = new TreeSet<>();
        vItr = myList.iterator();
        while (vItr.hasNext()) {
            dv = vItr.next(); 
            seriesTime = dv.getSeriesTime().trim();
            seriesSet.add(seriesTime);
        }
        return seriesSet.toArray();
    }

    /**
     * Collects images whose trimmed series time equals frameTime, ignoring case, then orders them
     * by image index. The TreeSet relies on DicomImage's natural ordering and drops any image that
     * compares equal to one already added. frameTime itself is not trimmed.
     */
    public Object[] extractSeriesAtTime(String frameTime){
        Set<DicomImage> frameSet;
        Iterator<DicomImage> vItr;
        DicomImage dv;
        String aSeriesTime;
        
        frameSet = new TreeSet<>();
        vItr = myList.iterator();
        while (vItr.hasNext()) {
            dv = vItr.next(); 
            aSeriesTime = dv.getSeriesTime().trim();
            if (aSeriesTime.equalsIgnoreCase(frameTime))
                frameSet.add(dv);
        }
        return sortSeriesArrayByImageIndex(frameSet.toArray());
    }
    
    /**
     * Counts list entries, except that a lone multi-frame image reports its own frame count.
     * getDataAsInt and setImageData detect that case by the mismatch between this count and the
     * list size.
     */
    public int getNumFrames(){
        DicomImage dv;
        int frames = myList.size();
        if (frames == 1){
            dv = firstImage();
            if (dv.isMultiFrame()) frames = dv.getNumFrames();
        } 
        return frames;
    }
    
    /**
     * Builds a [frame][row][column] int volume. For a lone multi-frame image, the array allocated
     * above is replaced by the image's own multi-frame data. Otherwise each image's rows are
     * copied in list order using the first image's width and height, so every image must be at
     * least that size.
     */
    public int[][][] getDataAsInt(){
        DicomImage dv; int[][] img;
        int[][][] data = new int[getNumFrames()][getHeight()][getWidth()];
                
        if (getNumFrames() != myList.size()) {
            dv = firstImage();
            data = dv.getMultiFrameImageData();
        } else {
            for (int p = 0; p < getNumFrames(); p++) {
                dv = myList.get(p);
                img = dv.getImageData();
                for (int r = 0; r < getHeight(); r++) {
                    System.arraycopy(img[r], 0, data[p][r], 0, getWidth());
                }
            }
        }

        return data;
    }

    /**
     * Mirrors getDataAsInt: a lone multi-frame image receives the whole volume; otherwise plane p
     * goes to image p, so data needs at least getNumFrames() planes.
     */
    public void setImageData(int[][][] data){
        DicomImage dv;
        
        if (getNumFrames() != myList.size()) {
            dv = firstImage();
            dv.setImageData(data);
        } else {
            for (int p = 0; p < getNumFrames(); p++) {
                dv = myList.get(p);
                dv.setImageData(data[p]);
            }
        }
    }
    
    /**
     * Unlike getDataAsInt, the plane count is the list size, so a lone multi-frame image yields
     * one plane from getImageData. Values are converted to double with no further scaling here.
     */
    public double[][][] getDataAsDouble() {
        DicomImage dv; int[][] img;
        dv = firstImage();
        int cols = dv.getWidth();
        int rows = dv.getHeight();
        int planes = myList.size();
        double[][][] data = new double[planes][rows][cols];
        
        for(int p=0; p<planes; p++){
            dv = myList.get(p);
            img = dv.getImageData();
            for(int r=0; r<rows; r++)
                for(int c=0; c<cols; c++)
                    data[p][r][c] = img[r][c] * 1.0;
        }
        return data;
    }
    
    /**
     * Copies each image's getRescaledDataAsDoubles plane; the float version below does the same
     * with floats. The SUV methods scale these volumes.
     */
    public double[][][] extractDataMatrixAsDoubles() {
        DicomImage dv; double[][] img;
        dv = firstImage();
        int cols = dv.getWidth();
        int rows = dv.getHeight();
        int planes = myList.size();
        double[][][] data = new double[planes][rows][cols];
        
        for(int p=0; p<planes; p++){
            dv = myList.get(p);
            img = dv.getRescaledDataAsDoubles();
            for(int r=0; r<rows; r++)
                System.arraycopy(img[r], 0, data[p][r], 0, cols);
        }
        return data;
    }

    public float[][][] extractDataMatrixAsFloats() {
        DicomImage dv; float[][] img;
        dv = firstImage();
        int cols = dv.getWidth();
        int rows = dv.getHeight();
        int planes = myList.size();
        float[][][] data = new float[planes][rows][cols];
        
        for(int p=0; p<planes; p++){
            dv = myList.get(p);
            img = dv.getRescaledDataAsFloats();
            for(int r=0; r<rows; r++)
                System.arraycopy(img[r], 0, data[p][r], 0, cols);
        }
        return data;
    }
    
    /**
     * Scales the array in place and returns the same reference. Every plane and row is assumed to
     * have the first plane's and first row's lengths.
     */
    private static double[][][] multVolumeByScalar(double[][][] input, double scalar){
        for (int z=0; z<input.length; z++)
            for (int r=0; r<input[0].length; r++)
                for (int c=0; c<input[0][0].length; c++)
                    input[z][r][c] *= scalar;
        return input;
    }

    private static float[][][] multVolumeByScalar(float[][][] input, float scalar){
        for (int z=0; z<input.length; z++)
            for (int r=0; r<input[0].length; r++)
                for (int c=0; c<input[0][0].length; c++)
                    input[z][r][c] *= scalar;
        return input;
    }

    public String getRadionuclideHalfLife(){
        return firstImage().getRadionuclideHalfLife();
    }

    public String getRadionuclideTotalDose(){
        return firstImage().getRadionuclideTotalDose();
    }
    
    /**
     * Case-sensitive substring test on the first image's series type. isOriginal upper-cases the
     * image type first, so it ignores case.
     */
    public boolean isStatic(){
        return firstImage().getSeriesType().contains("STATIC");
    }
    
    public boolean isOriginal(){
        return firstImage().getImageType().toUpperCase().contains("ORIGINAL");
    }
    
    public boolean isDynamic(){
        return firstImage().getSeriesType().contains("DYNAMIC");
    }
    
    public boolean isGEPET(){ return firstImage().isGEPET(); }
    
    public boolean isPHILIPSPET(){ return firstImage().isPHILIPSPET(); }
    
    public String getCollimatorType(){
        return firstImage().getDataAsString(0x0018,0x1181).trim();
    }

    /**
     * Cached or user-entered weight in kg (getSUVFactor converts it to grams); NaN means none is
     * known yet.
     */
    double patient_weight = Double.NaN;

    /**
     * Returns the cached weight if set, else the first image's weight when it is a positive
     * number, else NaN. The header value is not stored.
     */
    public double getPatientWeight() {
        if (Double.isNaN(patient_weight)) {
            double tWeight = firstImage().getPatientWeight();
            return (Double.isNaN(tWeight) || tWeight <= 0.0) ? patient_weight : tWeight;
        } else 
            return patient_weight;
    }
    
    /**
     * Stores weight only when neither the cache nor the header has a usable value, and returns
     * true in that case. The first line also copies a valid header weight into the cache, so the
     * override is then refused and false is returned.
     */
    public boolean setPatientWeight(double weight){
        patient_weight = getPatientWeight();
        if (Double.isNaN(patient_weight)) {
            patient_weight = weight;
            return true;
        }
        return false;
    }
    
    /**
     * Fills the cache from the header. If it is still NaN and interact is true, a DCMPatientWeight
     * dialog is shown and its answer stored, so the prompt normally appears once per series. With
     * interact false, a missing weight stays NaN.
     */
    public double getPatientWeight(boolean interact) {
        if (Double.isNaN(patient_weight)) {
            patient_weight = getPatientWeight();

            if ((Double.isNaN(patient_weight)) && interact) {
                DCMPatientWeight dcmPWeight = new DCMPatientWeight(null, true);
                if (dcmPWeight != null) {
                    dcmPWeight.setVisible(true);
                    patient_weight = dcmPWeight.getPatientWeight();
                }
            }
        }

        return patient_weight;
    }

    /**
     * Patient height cache in meters, NaN until known; it is filled the same way as the weight
     * cache.
     */
    private double patient_size = Double.NaN;

    /**
     * Returns the cached height, or the header value when positive, else NaN, without caching it.
     */
    public double getPatientHeight()  {
        // Patient's Size is reported in meters
        if (Double.isNaN(patient_size)){
          double tSize =  firstImage().getPatientHeight();
          return (Double.isNaN(tSize) || tSize <= 0.0) ? patient_size : tSize;
        }
        else
          return patient_size;
    }
    
    /**
     * Caches the header height or, with interact, the value from a DCMPatientSize dialog. If the
     * dialog also yields NaN, the next call asks again.
     */
    public double getPatientHeight(boolean interact) {
        if (Double.isNaN(patient_size)) {
            patient_size = getPatientHeight();

            if ((Double.isNaN(patient_size)) && interact) {
                DCMPatientSize dcmPSize = new DCMPatientSize(null, true);
                if (dcmPSize != null) {
                    dcmPSize.setVisible(true);
                    patient_size = dcmPSize.getPatientSize();
                }
            }
        }

        return patient_size;
    }
    
    /**
     * Sex entered through the dialog; null until one is supplied.
     */
    private String patient_sex = null;
    
    /**
     * Prefers the entered value, otherwise the first image's trimmed sex string.
     */
    public String getPatientSex() {
        if (patient_sex == null)
            return firstImage().getPatientSex().trim();
        else return patient_sex;
    }
    
    /**
     * Accepts only "F" or "M", ignoring case. Any other or empty value falls back to an entered
     * sex or, with interact, to a DCMPatientSex dialog whose answer is cached. Without interact
     * and with no entered value, the unusable header string is returned as is.
     */
    public String getPatientSex(boolean interact) {
        String pSex = getPatientSex();
        if (pSex.isEmpty() || ((!pSex.equalsIgnoreCase("F")) && (!pSex.equalsIgnoreCase("M")))) {
            if (patient_sex != null)
                pSex = patient_sex;
            else if (interact) {
                DCMPatientSex dcmPSex = new DCMPatientSex(null, true);
                if (dcmPSex != null) {
                    dcmPSex.setVisible(true);
                    pSex = patient_sex = dcmPSex.getSex();
                }
            }
        }

        return pSex;
    }

    /**
     * The reference time for decay correction is the series start date and time.
     */
    public Calendar getDecayCorrectedDateTime() {
        return getSeriesDateTime();
    }
    
    /**
     * Returns exp(0.693 · t / T). Here t is injection start minus series start, in whole seconds
     * truncated toward zero, and T is the half-life string rounded to an integer. With injection
     * before the series, t is negative and the factor is below 1; e.g. t = -T gives exp(-0.693) ≈
     * 0.5. suvMethod is not used here. A blank or non-numeric half-life throws
     * NumberFormatException.
     */
    public double getDecayCorrectionFactor(SUVMETHOD suvMethod) {
        Calendar imgStarted = getDecayCorrectedDateTime();
        Calendar injStarted = getRadionuclideStartDateTime();
        
        long decayInMillis    = injStarted.getTimeInMillis() - imgStarted.getTimeInMillis();
        long decayInSeconds   = decayInMillis / 1000;
        
        String decayHalfLife = getRadionuclideHalfLife();
        
        int intHalfLife = (int)Math.round(Double.parseDouble(decayHalfLife.trim()));
        
        double t = (double)decayInSeconds;
        double T = (double)intHalfLife;
        return Math.exp((0.693 * t) / T);
    }
    
    /**
     * Multiplies the total dose by the same exp(0.693 · t / T) factor as getDecayCorrectionFactor;
     * for the DICOM method that product is the result. Otherwise, when isGEPET() is true and a
     * residual time exists, the residual activity is scaled by a factor built from residual time
     * minus series start, then subtracted. Example: 3.7e8 × 0.8 = 2.96e8, minus 1e7 × 0.9 = 9e6,
     * gives 2.87e8. An empty dose string gives 0.0.
     */
    public double getRadionuclideTotalDoseDecayCorrected(SUVMETHOD suvMethod){
        
        // The residual activity and its time both depend on suvMethod; a null time skips the
        // subtraction.
        double postInjActivity = firstImage().getRadionuclideResidual(suvMethod);
        Calendar postInjActTime = firstImage().getRadionuclideResidualTime(suvMethod);
        
        Calendar imgStarted = getDecayCorrectedDateTime();
        Calendar injStarted = getRadionuclideStartDateTime();
        
        long decayInMillis = injStarted.getTimeInMillis() - imgStarted.getTimeInMillis();
        long decayInSeconds   = decayInMillis / 1000;

        String decayHalfLife = getRadionuclideHalfLife();
        
        int intHalfLife = (int)Math.round(Double.parseDouble(decayHalfLife.trim()));

        double t = (double)decayInSeconds;
        double T = (double)intHalfLife;
        double decayCorrFactor = Math.exp((0.693 * t) / T);
        String totalDose = getRadionuclideTotalDose();        
       if (!totalDose.isEmpty()) {
            double dose = Double.parseDouble(totalDose) * decayCorrFactor;
            
            if (suvMethod.equals(DicomSUVInterface.SUVMETHOD.DICOM)) return dose;
            // for GE scanners, subtract the decay-corrected residual activity measured after injection
            if (isGEPET()) {
                if (postInjActTime != null) {
                    long piaDecayInMillis = postInjActTime.getTimeInMillis() - imgStarted.getTimeInMillis();
                    long piaDecayInSeconds   = piaDecayInMillis / 1000;

                    double piat = (double)piaDecayInSeconds;
                    double piaT = (double)intHalfLife;
                    double piaDecayCorrFactor = Math.exp((0.693 * piat) / piaT);
                    double piaDecayCorrDose = postInjActivity * piaDecayCorrFactor;
                    dose -= piaDecayCorrDose;
                }
            }
            return dose;
        }
       return 0.0;
    }

    /**
     * Returns the multiplier that turns rescaled pixel values into SUV. RAW returns 1.0 before any
     * dialog can appear. Otherwise weight is fetched, possibly by dialog, and an empty total dose
     * gives 0.0. Only units "BQML", in any case, lead to a computed factor; other units return
     * 1.0. BW is weight in grams over decay-corrected dose: 70 kg and 3.5e8 give 70000 / 3.5e8 =
     * 2e-4.
     */
    public double getSUVFactor(SUVTYPE suvType, SUVMETHOD suvMethod) {
        String units = getImageUnits();
        
        if (suvType.equals(SUVTYPE.RAW)) return 1.0;
        double weight = getPatientWeight(true);  // asks for the weight if never seen and stores it for later retrieval
        
        // Conversion constants: kg to g, and m² to cm².
        double Kg2g = 1000.0;
        double m2cm2 = 10000.0;
        String totalDose  = getRadionuclideTotalDose();
        if (!totalDose.trim().isEmpty()) {
            double decayCorrDose = getRadionuclideTotalDoseDecayCorrected(suvMethod);
                 
            double SUVFactor = 1.0;
            
            if (units.toUpperCase().equals("BQML")) {
                if (suvType.equals(SUVTYPE.BW)) {
                    double bw = (weight * Kg2g) / decayCorrDose;
                    SUVFactor = bw;
                }
                else {
                    String pSex = getPatientSex(true);
                    // Height is cached in meters and converted to cm here. A NaN height fails the
                    // > 0 test below, prints a message and leaves the factor at 1.0.
                    Double height = getPatientHeight(true) * 100.0; // in cm
                    
                    if (height > 0.0) {
                        /*  LBM - Lean Body Mass; BSA - Body Surface Area */
                        if (suvType.toString().startsWith("LBM")) {
                            // Lean body mass uses weight in kg and height in cm. A 70 kg, 175 cm
                            // male gives 1.1·70 − 128·(0.4)² = 77 − 20.48 = 56.52 kg, then 56520 /
                            // dose. "M" is tested before "F" using contains, and any other value
                            // throws RuntimeException.
                            if (pSex.toUpperCase().trim().contains("M")) {
                                double lbm =  (1.1 * weight) - ((128.0 * Math.pow((weight/height),2.0)));
                                SUVFactor *= ((lbm * Kg2g) / decayCorrDose);
                            }
                            else if (pSex.toUpperCase().trim().contains("F")) {
                                double lbm =  (1.07 * weight) - ((148.0 * Math.pow((weight/height),2.0)));
                                SUVFactor *= ((lbm * Kg2g) / decayCorrDose);
                            }
                            else
                                throw new RuntimeException("Unable to determine patient sex! Unable to calculate SUV-LBM type!");
                        }
                        else
                            switch (suvType) {
                                // Each BSA variant is a weight-height power formula scaled by
                                // 10000 from m² to cm² before dividing by the dose. The default
                                // branch prints an unknown type to stderr and keeps the factor at
                                // 1.0.
                                case BSA1: 
                                    double bsa1 = 0.007184 * m2cm2 * Math.pow(weight, 0.425) * Math.pow(height, 0.725);
                                    SUVFactor *= bsa1 / decayCorrDose;
                                    break;
                                case BSA2: 
                                    double bsa2 = 0.0235 * m2cm2 * Math.pow(weight, 0.51456) * Math.pow(height, 0.42246);
                                    SUVFactor *= bsa2 / decayCorrDose;
                                    break;
                                case BSA3: 
                                    double bsa3 = 0.024265 * m2cm2 * Math.pow(weight, 0.5378) * Math.pow(height, 0.3964);
                                    SUVFactor *= bsa3 / decayCorrDose;
                                    break;
                                case BSA4: 
                                    double bsa4 = 0.0167 * m2cm2 * Math.pow(weight, 0.5) * Math.pow(height, 0.5);
                                    SUVFactor *= bsa4 / decayCorrDose;
                                    break;
                                default:
                                    System.err.println(String.format("Unknown SUV Type requested = %s", suvType.toString().trim()));
                                    break;
                            }
                    } else {
                        System.err.println(String.format("Unable to determine patient height [%.3f], cannot calculate SUVlbm or SUVbsa!", height));
                    }
                }
            }
            return SUVFactor;
        }
        return 0.0;
    }

    /**
     * Returns null when the factor is not positive or is NaN, e.g. when no total dose is recorded.
     * Otherwise the rescaled volume is scaled in place and returned.
     */
    public double[][][] getPETinSUVasDoubles(SUVTYPE suvType, SUVMETHOD suvMethod) {
        double SUVfactor = getSUVFactor(suvType, suvMethod);
        if (SUVfactor > 0.0)
            return multVolumeByScalar(extractDataMatrixAsDoubles(), SUVfactor);
        return null;
    }
    
    public float[][][] getPETinSUVasFloats(SUVTYPE suvType, SUVMETHOD suvMethod) {
        float SUVfactor = (float)getSUVFactor(suvType, suvMethod);
        if (SUVfactor > 0.0)
            return multVolumeByScalar(extractDataMatrixAsFloats(), SUVfactor);
        return null;
    }
    
    /**
     * Removes private elements from each image. The retired and group-size cleaners below are
     * private and run only inside the double-data exportAsNewSeries.
     */
    public void cleanOfPrivateElements(){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.CleanOfPrivateElements(); }
    }
    
    private void cleanOfRetiredElements(){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.CleanOfRetiredElements(); }
    }
    
    /**
     * Drops group size and private elements from each image.
     */
    private void enforceDicom3Versioning(){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.CleanOfGroupSizeElements(); dv.CleanOfPrivateElements(); }
    }
    
    public void setSeriesDescription(String description){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.setSeriesDescription(description); }
    }
    
    public void setImageUnits(String units){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.setImageUnits(units); }
    }

    private void setFrameReferenceTime(String frameReferenceTime){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.setFrameReferenceTime(frameReferenceTime); }
    }
    
    /**
     * Plane i of imageData goes to the image at list index i, found by indexOf, which returns the
     * first equal image. imageData needs at least as many planes as there are images.
     */
    public void setRealData(double[][][] imageData){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) {
            dv = vItr.next();
            int idx = myList.indexOf(dv);
            dv.setRealData(imageData[idx]);
        }
    }

    private void setSeriesNumber(int seriesNumber){
        setSeriesNumber(Integer.toString(seriesNumber));
    }
    
    public void setSeriesNumber(String seriesNumber){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.setSeriesNumber(seriesNumber); }
    }
    
    /**
     * Removes (0054,0101) from each image.
     */
    private void cleanTimeSlices(){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) {
            dv = vItr.next();
            dv.removeDicomElement(0x0054,0x0101);
        }
    }
    
    private void setSOPInstanceUID(String SOPUID){
        DicomImage dv; String idxStr; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) {
            dv = vItr.next();
            idxStr = Integer.toString(myList.indexOf(dv));
            while (idxStr.length() < 3) idxStr = "0".concat(idxStr);
            dv.setSOPInstanceUID(SOPUID.concat(".").concat(idxStr));
        }
    }
    
    public void setImageType(String[] imgType){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.setImageType(imgType); }
    }

    public void setSeriesType(String[] seriesType){
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        while (vItr.hasNext()) { dv = vItr.next(); dv.setSeriesType(seriesType); }
    }
    
    public boolean exportSeries(String path){
        DicomImage dv; String fileName; Iterator<DicomImage> vItr;
        String strIndex; int index;
        boolean status = true;
        
        index = 0;
        vItr = myList.iterator();
        while (vItr.hasNext()) {
            dv = vItr.next();

            strIndex = String.format("%03d",++index).trim();
            dv.setSOPInstanceUID(dv.getSOPInstanceUID().concat(".").concat(strIndex));
            fileName = path.concat(dv.getSOPInstanceUID().concat(strIndex).concat(".dcm"));
            status &= FileSystem.CheckDirectories(fileName);
            status &= dv.ExportAsPart10File(fileName);
        }
        return status;
    }
    
    /**
     * Writes an Interfile pair: a header name.A00 with keys taken from the series plus fixed
     * values, and name.I00 holding each image's pixel data element bytes concatenated in list
     * order. Any IOException is logged and gives false; the header can exist even when the data
     * file fails.
     */
    public boolean exportAsInterfile(String name){
        DicomElement de;
        Calendar stdyDateTime;
        
        File hdrFile = new File(name.concat(".A00"));
        
        try {
            FileWriter fw;
            fw = new FileWriter(hdrFile);
            fw.write("!INTERFILE :=\n");

            fw.write("!Imaging modality := nucmed\n");
	    fw.write("!originating system := ".concat(getManufacturer().trim()).concat("\n"));
            fw.write("!version of keys := 3.3\n");
            fw.write("date of keys := 1992:01:01\n");

            fw.write("conversion program := test.jar\n");
            fw.write("program author := Sam Rivera, Example Imaging Lab\n");
            fw.write("program version := V1.0\n");
            fw.write("program date := 19-Oct-2012\n");
            fw.write(";\n");

            fw.write("!GENERAL DATA :=\n");

            fw.write("contact persion := Sam Rivera, Example Imaging Lab\n");
            fw.write("data description := tomographic transverse\n");
            fw.write("!data starting block := 0\n");
            fw.write("!name of data file := ".concat(name).concat(".I00\n"));
            fw.write("patient name := ".concat(getPatientName()).concat("\n"));
            fw.write("!patient ID := ".concat(getPatientID()).concat("\n"));
            fw.write("patient sex := ".concat(getPatientSex().trim()).concat("\n"));
            fw.write("!study ID := ".concat(getStudyID()).concat("\n"));
            fw.write("exam type := ".concat(getStudyDescription()).concat("\n"));
            fw.write("data compression := none\n");
            fw.write("data encode := none\n");
            fw.write(";\n");

            fw.write("!general image data :=\n");
            fw.write("!type of data := TOMOGRAPHIC\n");
            fw.write("!total number of images := ".concat(String.format("%d\n", getNumFrames())));
            
            stdyDateTime = getStudyDateTime();
            // Study date and time are formatted from the Calendar as YYYY:MM:DD and HH:MM:SS.
            fw.write("study date := ".concat(String.format("%1$tY:%1$tm:%1$td\n", stdyDateTime)));
            fw.write("study time := ".concat(String.format("%1$tH:%1$tM:%1$tS\n", stdyDateTime)));
            
            // The byte order declared for the data file is that of the first image's pixel data
            // element, since those bytes are copied without conversion.
            ByteOrder byteOrder = myList.get(0).getElement(0x7fe0,0x0010).getByteOrder();
            fw.write("imagedata byte order := ".concat(byteOrder.equals(ByteOrder.LITTLE_ENDIAN) ? "LITTLEENDIAN" : "BIGENDIAN").concat("\n"));
            
            fw.write(";\n");

            fw.write("!SPECT STUDY (general) :=\n");
            fw.write("!number of images/energy windows := ".concat(String.format("%d\n", getNumFrames())));
            // Matrix size [1] is rows and [2] is columns, with spacing in the same Y-then-X order.
            // Locale.ROOT keeps a dot as the decimal separator whatever the default locale is.
            fw.write("!matrix size [1] := ".concat(String.format("%d\n", getHeight())));
            fw.write("!matrix size [2] := ".concat(String.format("%d\n", getWidth())));
            fw.write("!scaling factor (mm/pixel) [1] := ".concat(String.format(Locale.ROOT, "%.2f\n", getPixelSpacing('Y'))));
            fw.write("!scaling factor (mm/pixel) [2] := ".concat(String.format(Locale.ROOT, "%.2f\n", getPixelSpacing('X'))));
            fw.write("!number format := unsigned integer\n");
            // Bytes per pixel is written as 2 whatever the images' bits allocated are.
            int pixel_size = 2;
            fw.write("!number of bytes per pixel := ".concat(String.format("%d\n", pixel_size)));
            fw.write("!number of projections := ".concat(String.format("%d\n", getNumFrames())));
            fw.write("!extent of rotation := 360\n");
            fw.write("!process status := reconstructed\n");
            fw.write("!time per projection (sec) := 45\n");
            fw.write("study duration (elapsed) sec := 3825\n");
            fw.write("patient orientation := head in\n");
            fw.write("patient rotation := prone\n");
            fw.write(";\n");

            fw.write("!SPECT STUDY (acquired data) :=\n");
            fw.write("!direction of rotation :=\n");
            fw.write("start angle := 0\n");
            fw.write("first projection angle in data set := 0\n");

            fw.write(";\n");

            fw.write("!SPECT STUDY (reconstructed data) :=\n");
            fw.write("!number of slices := ".concat(String.format("%d\n", getNumFrames())));
            fw.write("number of reference frame := 0\n");
            fw.write("slice orientation := transverse\n");
            fw.write("slice thickness (pixels) := 1\n");
            fw.write("centre-centre slice separation (pixels) := 1\n");
            fw.write("scatter corrected := N\n");
            fw.write("!END OF INTERFILE :=\n");
            fw.close();
        } catch (IOException ex) {
            Logger.getLogger(DicomSeries.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        
        byte[] data;
        File imgFile = new File(name.concat(".I00"));
        try {
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(imgFile));
            // Pixel bytes are written as stored, with no rescale or byte swapping.
            for (DicomImage i : getImageList()) {
                de = i.getElement(0x7fe0,0x0010);
                data = de.getDataArray();

                dos.write(data);
            }
            dos.close();
        } catch (FileNotFoundException ex) {
            Logger.getLogger(DicomSeries.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } catch (IOException ex) {
            Logger.getLogger(DicomSeries.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }

        return true;
    }

  /**
   * Builds one multi-frame file from a copy of the first image. It adds a frame count, a frame
   * increment pointer and a per-frame vector, loads all images' pixel data as frames in list
   * order, and exports to path. Byte order and VR of the new elements are copied from the first
   * image's (0010,0010) element.
   */
  public boolean exportSeriesAsMultiFrame(String path){
        DicomImage di; boolean status = true;

        di = firstImage();
        DicomElement refElement = di.getElement(0x0010, 0x0010);
        // The frame count (0028,0008) is written as the decimal text of getNumFrames().
        DicomElement numFrames = DicomElement.createDicomElement(0x0028, 0x0008, refElement.getByteOrder(), refElement.getVRType(), String.format("%d", getNumFrames()));
        byte[] fipData = {0x54,0x00,0x10,0x00};  // (0054,0010) Energy Window Vector
        DicomElement fip = DicomElement.createDicomElement(0x0028, 0x0009, refElement.getByteOrder(), refElement.getVRType(), fipData);
        byte[] ewVector = new byte[getNumFrames() * 2];  // 2 bytes per frame
        // Two bytes per frame, even bytes 1 and odd bytes 0, so 3 frames give 1,0,1,0,1,0.
        for (int i = 0; i < ewVector.length; i++) ewVector[i] = (MathUtilities.isOdd(i)) ? (byte)0 : (byte)1;  // Even, Odd
        DicomElement slope = DicomElement.createDicomElement(0x0054, 0x0010, refElement.getByteOrder(), refElement.getVRType(), ewVector);
        
        di.getElement(0x7fe0,0x0010);
        int[][][] dataAsInt = new int[getNumFrames()][getHeight()][getWidth()];
        DicomImage dv; Iterator<DicomImage> vItr;
        vItr = myList.iterator();
        int i = 0;
        while (vItr.hasNext()) { 
            dv = vItr.next();
            // Each image's 2D array replaces the preallocated plane at its position, so frames
            // follow list order.
            dataAsInt[i++] = dv.getImageData();
        }
        
        DicomImage mf = (DicomImage) di.copy();
        mf.CleanOfGroupSizeElements();
        mf.insertDicomElement(numFrames);
        mf.insertDicomElement(fip);
        mf.insertDicomElement(slope);
        // For 8-bit images each value is written as one byte, since ByteArrayOutputStream.write
        // keeps only the low 8 bits; other depths go through setImageData.
        if (di.getBitsAllocated() == 8) {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            for (int[][] frame : dataAsInt) for (int[] row : frame) for (int v : row) pixels.write(v);
            mf.getElement(0x7fe0,0x0010).setData(pixels.toByteArray());
        } else mf.setImageData(dataAsInt);
        status = mf.ExportAsPart10File(path);
        
        return status;
    }
    
    public String getSOPInstanceUID(){
        return firstImage().getSOPInstanceUID();
    }

    /**
     * Rewrites this series in place as a derived static series and exports it. imgData must match
     * list size, height and width; on a mismatch nothing changes and true is returned. Private,
     * retired and group-size elements are removed, identity and description tags are set, pixel
     * data is replaced and (0054,0101) removed. Image and series types are set before exportSeries
     * writes the files, and exportSeries appends its own counter to the SOP UIDs set here.
     */
    public boolean exportAsNewSeries(String path, int seriesID, String seriesUID, String SOPUID, String seriesDesc, String units, double[][][] imgData){
        String[] imageType, seriesType;
        boolean status = true;
        
        if (imgData.length == myList.size() && imgData[0].length == getHeight() && imgData[0][0].length == getWidth()) {
            cleanOfPrivateElements();
            cleanOfRetiredElements();
            enforceDicom3Versioning();
            setSeriesUID(seriesUID);
            setSeriesNumber(seriesID);
            setSOPInstanceUID(SOPUID);
            setSeriesDescription(seriesDesc);
            setImageUnits(units);
            setFrameReferenceTime("0");
            setRealData(imgData);
            cleanTimeSlices();
            imageType = new String[]{"DERIVED","SECONDARY"};
            setImageType(imageType);
            seriesType = new String[]{"STATIC","IMAGE"};
            setSeriesType(seriesType);
            status &= exportSeries(path);
        }
        return status;
    }

    /**
     * Int variant: it checks size against getNumFrames rather than list size, keeps private and
     * retired elements, sets no frame reference time or image and series type, and leaves
     * (0054,0101) in place. It returns false on a size mismatch.
     */
    public boolean exportAsNewSeries(String path, int seriesID, String seriesUID, String SOPUID, String seriesDesc, String units, int[][][] imgData){
        boolean status = false;
        
        if ((imgData.length == getNumFrames()) && (imgData[0].length == getHeight()) && (imgData[0][0].length == getWidth())) {
            setSeriesUID(seriesUID);
            setSeriesNumber(seriesID);
            setSOPInstanceUID(SOPUID);
            setSeriesDescription(seriesDesc);
            setImageUnits(units);
            setImageData(imgData);

            status = exportSeries(path); 	
        }
        return status;
    }
    
}
