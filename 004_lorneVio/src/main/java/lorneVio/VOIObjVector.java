/*
 * A list of VOIObject that combines the objects flagged by getUseInAssembly into whole-grid
 * volumes, masks, contours, voxel counts and TLG sums. It also builds tree and table views and
 * runs analyze on every object, either serially or on a thread pool depending on a static flag. It
 * can pick the object with the largest detector value or maximum, and merge several objects into
 * one re-analysed object. The merged object inherits its settings from whichever object sorts
 * first by detector value.
 */
package lorneVio;

import lorneVio.geom.coords3D;
import lorneVio.geom.extents3D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class VOIObjVector extends ArrayList<VOIObject> implements ErosionInterface
{
    private final static Logger LOGGER = Logger.getLogger(VOIObjVector.class.getName());
    /**
     * Shared by every instance; analyzeVOIs reads it to choose between thread-pool and serial
     * analysis.
     */
    private static boolean multi_processing=true;
    public static boolean get_MP(){ return multi_processing; }
    public static synchronized boolean set_MP(boolean status){ multi_processing = status; return status; }
    /**
     * Passed to every table built by getEmptyTable and getTable.
     */
    private static boolean textureEnabled=true;
    public static void EnableTexture(boolean status){ textureEnabled=status; }
    public VOIObjVector()
    {
        super();
    }
    /**
     * The array returned by each selected object's insertVOI replaces vol, so each object receives
     * the grid produced by the objects before it in list order.
     */
    public double[][][] assembleVolume(int z,int y,int x)
    {
        double[][][] vol=MatrixOps.createDoubles(z,y,x);
        for(VOIObject vObj : this)
            if(vObj.getUseInAssembly())
                vol=vObj.insertVOI(vol);
        return vol;
    }
    /**
     * Chains insertMask the same way assembleVolume chains insertVOI, starting from an all-false
     * grid of the given size.
     */
    public boolean[][][] assembleMask(int z,int y,int x)
    {
        boolean[][][] target=new boolean[z][y][x];
        for(VOIObject vObj : this)
            if(vObj.getUseInAssembly())
                target=vObj.insertMask(target);
        return target;
    };
    public boolean[][][] assembleContours(int z,int y,int x){
        boolean[][][] target=new boolean[z][y][x];
        for(VOIObject vObj : this)
            if(vObj.getUseInAssembly())
                target=vObj.insertContour(target);
        return target;
    }
    /**
     * Uses the same getUseInAssembly filter as the assembly methods, so it equals the number of
     * objects they combine.
     */
    public int getNumSelectedObjects(){
        int counter=0;
        for(VOIObject vObj : this)
            if(vObj.getUseInAssembly())
                counter++;
        return counter;
    }
    public TreeMap<String,VOIObjVector> getVOIObjClassDictionary()
    {
        VOIObjClassDictionary vocd=new VOIObjClassDictionary(this);
        return vocd.getVOIClassDictionary();
    }
    /**
     * Children are numbered from 1 in list order, because the index is incremented before each
     * call.
     */
    public TreeNode getTreeNode(String topNodeName){
        DefaultMutableTreeNode tree=new DefaultMutableTreeNode(topNodeName);
        int idx=0;
        for(VOIObject vObj : this)
            tree.add(vObj.getAsTreeNode(++idx));
        return tree;
    }
    /**
     * A table over a null vector with zero coordinates, built with the current texture flag.
     */
    public static AbstractTableModel getEmptyTable()
    {
        return new VOIObjTable(null,"Detector",0,0,0,textureEnabled);
    }
    public AbstractTableModel getTable(String theDetector,double x,double y,double z)
    {
        VOIObjTable myTable=new VOIObjTable(this,theDetector,x,y,z,textureEnabled);
        return myTable;
    };
    /**
     * The id is one leading character followed by a 1-based index: " V3 " trims to "V3",
     * substring(1) gives "3", and element 2 is returned. A non-numeric tail throws
     * NumberFormatException, and an index outside the list throws IndexOutOfBoundsException.
     */
    public VOIObject getVOIObject(String id)
    {
        return this.get(Integer.parseInt(id.trim().substring(1))-1);
    };
    public double getTLG(double cell_volume)
    {
        double tlg=0;
        for(VOIObject vObj : this)
            if(vObj.getUseInAssembly())
                tlg+=vObj.getTLG();
        return tlg;
    }
    /**
     * Sums getCount over selected objects only, as an int.
     */
    public int getTotalVoxels(){
        int count=0;
        for(VOIObject vObj : this)
            if(vObj.getUseInAssembly())
                count+=vObj.getCount();
        return count;        
    }
    /**
     * The new vector holds the same object references as this one, so changes made through it
     * reach these objects.
     */
    public VOIObjVector getVectorToUse(){
        VOIObjVector voiObjVector=new VOIObjVector();
        for(VOIObject vObj : this)
            if(vObj.getUseInAssembly())
                voiObjVector.add(vObj);
        return voiObjVector;
    }
    /**
     * Texture settings go to every object, selected or not, before all of them are analysed again.
     */
    public void reanalyzeVOIs(short[][][] nGLCM,TextureSettings texture){
        for(VOIObject vObj : this)
            vObj.setTextureSettings(nGLCM, texture);
        analyzeVOIs();
    }
    public void analyzeVOIs()
    {
        if(!multi_processing)
            analyzeVOIs_SP();
        else analyzeVOIs_MP();
    }
    /**
     * Submits one analyze task per object to a cached pool, calls shutdown, then loops until
     * isTerminated. The method returns only after every analyze has finished, and then logs the
     * elapsed seconds.
     */
    private void analyzeVOIs_MP()
    {
        long timer;

        timer=System.nanoTime();
        ExecutorService exec=Executors.newCachedThreadPool();
        for(VOIObject vObj : this)
        {
            final VOIObject theObj=vObj;
            exec.execute(new Runnable(){
                @Override
                public void run(){
                    theObj.analyze();
                }
            });
        }
        exec.shutdown();
        while(!exec.isTerminated())
            ;
        LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.", ((System.nanoTime()-timer)/1e9)));
    }
    private void analyzeVOIs_SP()
    {
        long timer;

        timer=System.nanoTime();
        for(VOIObject vObj : this)
            vObj.analyze();
        LOGGER.log(Level.INFO, String.format("Runtime: %.5f seconds.",((System.nanoTime()-timer)/1e9)));
    }
    /**
     * Returns null for an empty vector. Otherwise it keeps the first object with the strictly
     * greatest detector value: for values 2, 5, 5 the second object is returned. Every value is
     * logged at INFO.
     */
    private VOIObject getMaxDetectorObject(VOIObjVector disease){
        if(disease.size() > 0){
            VOIObject detectorObject=disease.get(0);
            LOGGER.log(Level.INFO, String.format("First DetectorObject: %.2f", detectorObject.getDetectorValue()));

            for(VOIObject vObj:disease){
                LOGGER.log(Level.INFO, String.format("Next DetectorObject: %.2f", vObj.getDetectorValue()));
                if(vObj.getDetectorValue() > detectorObject.getDetectorValue()){
                    detectorObject=vObj;
                }
            }
            LOGGER.log(Level.INFO, String.format("Return DetectorObject: %.2f", detectorObject.getDetectorValue()));
            return detectorObject;
        }
        return null;
    }
    public VOIObject getMaxDetectorObject(){
        return getMaxDetectorObject(this);
    }
    /**
     * Only objects selected for assembly are searched, so the result is null when none is
     * selected.
     */
    public VOIObject getMaxDetectorDiseaseObject(){
        return getMaxDetectorObject(getVectorToUse());
    }    
    /**
     * get(0) throws on an empty vector. The strict > keeps the earliest object among equal maxima.
     */
    public VOIObject getMaxSUVObject(VOIObjVector disease){
        VOIObject maxObject=disease.get(0);
        for(VOIObject vObj:disease)
            maxObject=vObj.getMax()>maxObject.getMax()?vObj:maxObject;
        return maxObject;
    }
    public VOIObject getMaxSUVObject(){                
        return getMaxSUVObject(this);
    }
    /**
     * Searches the objects selected for assembly, which throws when none is selected.
     */
    public VOIObject getMaxSUVDiseaseObject(VOIObjVector disease){
        return getMaxSUVObject(getVectorToUse());
    }
    public void sortByDetectorValue(){
        Collections.sort(this,new DetectorComparator());
    }
    /**
     * With two or more objects, their selected members are assembled on a z, y, x grid and cropped
     * to their extents. A new VOIObject is placed at the upper-left corner of the cropped grid,
     * analysed, and swapped in for the originals. The list is then re-sorted and the new object's
     * index is returned. With fewer than two objects nothing changes and -1 is returned.
     */
    public int consolidate(VOIObjVector objsToConsolidate,int z,int y,int x){
        if(objsToConsolidate.size() > 1){
            double[][][] target=objsToConsolidate.assembleVolume(z,y,x);
            extents3D extents=MatrixOps.getExtents3D(target);
            coords3D origin=extents.getUpperLeft();
            double[][][] voi=MatrixOps.crop(target);

            // objsToConsolidate is sorted in place, and its first element after sorting supplies
            // the dimensions, source, GLCM, texture and detector parameters of the merged object.
            objsToConsolidate.sortByDetectorValue();
            VOIObject vObj=objsToConsolidate.get(0);
            VOIObject cVOI=new VOIObject(voi,origin,vObj.getVDimensions(),vObj.getSource(),vObj.getGLCM(),vObj.getTextureSettings());
            cVOI.setDetectorParams(vObj.getDetectorValue(),vObj.getDetectorSD(),vObj.getDetectorCount(),vObj.getDetectorCoord());
            cVOI.analyze();
            this.removeAll(objsToConsolidate);
            this.add(cVOI);
            sortByDetectorValue();
            return this.indexOf(cVOI);
        }
        return -1;
    }
    /**
     * True when the getClusters values of all objects sum to the list size, for example three
     * objects each reporting 1.
     */
    public boolean fullyDecomposed(){
        int totalSubClusters=0;
        for(VOIObject vObj : this)
            totalSubClusters+=vObj.getClusters();
        return (totalSubClusters==this.size());
    }
}
