/*
 * Holds one segmented volume of interest, a box of voxel values placed at an origin inside a
 * larger source volume, and derives statistics from it. analyze walks the voxels under the mask
 * once for first-order statistics, face-neighbour counts and centre of mass. When texture settings
 * are present, it then builds a gray-level volume from the source through MatrixOps, forms a
 * normalized co-occurrence matrix over a distance shell and reduces that matrix to texture
 * features. calcClusters splits the object by repeated erosion and regrows the pieces by dilation,
 * recursing until no piece splits further. The insert methods paste the box back into whole-volume
 * arrays at the origin.
 */
package lorneVio;

import lorneVio.geom.coords3D;
import lorneVio.geom.extents3D;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Point3D;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Compares instances by detector value, so a collection sorted with it puts the weakest detector
 * first. Most getters return whatever the last analyze left in its field, or the field default
 * before any analyze; getCOV and getCount compute lazily instead.
 */
public class VOIObject implements Comparator<VOIObject>,VOIInterface,ErosionInterface{
    private static final Logger LOGGER = Logger.getLogger(VOIObject.class.getName());
    /**
     * clone does not copy this flag or the class name below, so a clone starts with true and the
     * default class.
     */
    private boolean useInAssembly=true;
    public boolean getUseInAssembly(){return this.useInAssembly;}
    public void setUseInAssembly(boolean newUseInAssembly){this.useInAssembly=newUseInAssembly;}
    
    private String voiClass=VOIClass.getDefault().toString();
    public String getVOIClass(){return this.voiClass;}
    public void setVOIClass(String _voiClass){this.voiClass=_voiClass;}
    
    /**
     * Voxel values indexed [z][y][x] in coordinates local to origin. getCount and calcCovariance
     * treat a value above zero as part of the object, while analyze follows the mask derived from
     * this array. The size getters below read voi[0] and voi[0][0].
     */
    private double[][][] voi=null;
    
    public int getDepth(){
        return this.voi.length;
    }
    
    public int getHeight(){
        return this.voi[0].length;
    }
    
    public int getWidth(){
        return this.voi[0][0].length;
    }
    
    /**
     * Set by analyze only when at least one voxel lies under the mask.
     */
    private double mean=0;
    public double getMean(){return this.mean;}
    
    private double stdev=0;
    public double getMeanSD(){return this.stdev;} //Standard deviation on the Mean
    
    private double cv=Double.NaN;//Coefficient of Variation
    public double getCV(){return this.cv;}
    
    /**
     * NaN marks the cached value as not yet computed; analyze never resets it, so it is computed
     * at most once per object.
     */
    private double cov=Double.NaN;
    public double getCOV(){//Coefficient of Variance
        if(Double.isNaN(this.cov)){
            this.cov=calcCovariance();
        }
        return this.cov;
    }
    
    /**
     * Uses only voxels above zero. The first pass gets their sum and count; the second compares
     * each voxel with the mean of all the other positive voxels, (sum-element)/(cnt-1), and
     * averages the squared differences over cnt. For values 2, 4 and 6 the leave-one-out means are
     * 5, 4 and 3, the squares 9, 0 and 9, giving 6.
     */
    private double calcCovariance(){
        long cnt=0;
        double sum=0;
        for(double[][] plane:voi){
            for(double[] vector:plane){
                for(double element:vector){
                    if(element>0){
                        sum=sum+element;
                        cnt=cnt+1;
                    }
                }
            }
        }
        double sumDiffs=0;
        for(double[][] plane:voi){
            for(double[] vector:plane){
                for(double element:vector){
                    if(element>0){
                        double diff=(sum-element)/(cnt-1);
                        sumDiffs=sumDiffs+((element-diff)*(element-diff));
                    }
                }
            }
        }
        return sumDiffs/cnt;
    }  
    
    private double median=0;
    public double getMedian(){return this.median;}
    
    /**
     * Starting bounds for the scan in analyze, which resets both to these values before each pass.
     */
    private double max=Double.MIN_VALUE;
    public double getMax(){return this.max;}
    
    /**
     * Holds the whole-volume coordinate of the brightest masked voxel. The same object is updated
     * in place, so a caller holding the returned reference sees later analyze results.
     */
    private final coords3D maxCoord=new coords3D();
    public coords3D getMaxCoord(){return this.maxCoord;}
    
    
    private double min=Double.MAX_VALUE;
    public double getMin(){return this.min;}
    
    private int count=0;
    /**
     * Counts voxels above zero only while the field is zero, then caches the result. After analyze
     * the field holds the number of masked voxels instead. If no voxel is above zero the field
     * stays zero and the scan reruns on every call.
     */
    public int getCount(){
        if(this.count==0){
            for(double[][] voi1 : voi){
                for(int y=0;y<voi[0].length;y++){
                   for(int x=0;x<voi[0][0].length;x++){
                       if(voi1[y][x] > 0){
                           this.count++;
                       }
                   }
                }
            }
        }
        return this.count;
    }
    
    /**
     * Multiplies mean, voxel count and one voxel's physical volume, so it depends on mean and
     * count as analyze left them; before analyze the mean is zero and so is the result. A mean of
     * 2.0 over 10 voxels sized 1 x 1 x 2 gives 40.
     */
    public double getTLG(){
        double cell_volume=voxelDimensions.getX()*voxelDimensions.getY()*voxelDimensions.getZ();
        return this.mean*this.count*cell_volume;
    }
    
    private coords3D origin=new coords3D();
    /**
     * Integer halves of the box size are added to the origin, so an origin x of 10 with a width of
     * 7 gives 13. Each call returns a new coords3D.
     */
    public coords3D getCenter(){
        return new coords3D(this.origin.getX() + this.getWidth() /2,
                            this.origin.getY() + this.getHeight() /2,
                            this.origin.getZ() + this.getDepth()/2);
    }
    
    /**
     * The box starts at the origin and spans the voxel counts on each axis, so its upper edge lies
     * one past the last voxel.
     */
    public Bounds getBoundingBox(){
        if(this.origin!=null){
            return new BoundingBox(this.origin.getX(),
                                   this.origin.getY(),
                                   this.origin.getZ(),
                                   this.getWidth(),
                                   this.getHeight(),
                                   this.getDepth());
        }else{
            return new BoundingBox(0,this.voi[0][0].length-1,0,this.voi[0].length-1,0,this.voi.length-1);
        }
    }
    
    
    /**
     * Local to voi and truncated to whole voxels by analyze. It stays null until analyze finds at
     * least one masked voxel. getCenterOfMass adds the current origin on each call, so the result
     * follows offsetOrigin.
     */
    private coords3D ctrOfMass=null;
    public coords3D getCenterOfMass(){return new coords3D(ctrOfMass.getX() + this.origin.getX(),
                                                          ctrOfMass.getY() + this.origin.getY(),
                                                          ctrOfMass.getZ() + this.origin.getZ());
                                     }
    
    private double gmean=0;public double getGeomMean(){return this.gmean;}
    private double hmean=0;public double getHarmMean(){return this.hmean;}
    
    private double kurtosis=0;
    public double getKurtosis(){return this.kurtosis;}
    
    private double skew=0;
    public double getSkew(){return this.skew;}
    
    private double density=0;
    public double getDensity(){return this.density;}
    
    /**
     * Number of face-adjacent pairs of nonzero voxels counted by analyze. exposures counts the
     * faces of masked voxels that touch zero or the box edge.
     */
    private long  connections=0;
    public long getConnections(){return this.connections;}
    
    private long  exposures=0;
    public long getExposures(){return this.exposures;}
    
    /**
     * -1 until calcClusters runs; after that, the number of direct sub-clusters, or 1 when the
     * object did not split.
     */
    private int clusters=-1;
    public int getClusters(){return this.clusters;}
    
    //TEXTURE DATA
    private double _energy=0;public double getEnergy(){return this._energy;}
    
    /**
     * Each texture field is written only by calcSecondOrderStatistics during analyze, and stays
     * zero until an analyze with texture settings has run.
     */
    private double _entropy=0;public double getEntropy(){return this._entropy;}
    
    private double _homogeneity_asm=0;public double getASM(){return this._homogeneity_asm;}
    
    private double _homogeneity_idm=0;public double getIDM(){return this._homogeneity_idm;}
    
    private double _contrast=0;public double getContrast(){return this._contrast;}
    
    private double _dissimilarity=0;public double getDissimilarity(){return this._dissimilarity;}
    
    private double _correlation=0;public double getCorrelation(){return this._correlation;}
    
    private double _clustertendency=0;public double getClusterTendency(){return this._clustertendency;}
    
    private double _clustershade=0;public double getClusterShade(){return this._clustershade;}
    
    private double _clusterprominence=0;public double getClusterProminence(){return this._clusterprominence;}
    
    private double _autocorrelation=0;public double getAutocorrelation(){return this._autocorrelation;}
    
    private double _absolute_value=0;public double getAbsoluteValue(){return this._absolute_value;}
    

    /**
     * The constructor derives mask from voi and contour from mask. Both keep the local [z][y][x]
     * layout that the insert methods rely on.
     */
    private boolean[][][] mask;
    private boolean[][][] contour;
    
    /**
     * True when the index triple lies inside the array; every plane is checked against the sizes
     * of the first plane and its first row.
     */
    private boolean validCoords(boolean[][][] mask,int z,int y,int x){
        return (z>=0 && z<mask.length && y>=0 && y < mask[0].length && x>=0 && x < mask[0][0].length);
    }
    
    /**
     * Places the local mask into a false-filled array the size of src, shifted by origin, so
     * source and mask can be scanned with the same indices. The origin plus the box size must fit
     * inside src on every axis, or the copy goes out of range.
     */
    private boolean[][][] expandMask(boolean[][][] mask,double[][][] src){
        boolean[][][] nMask=new boolean[src.length][src[0].length][src[0][0].length];
        for(int z=0;z<mask.length;z++){
            for(int y=0;y<mask[0].length;y++){
                for(int x=0;x<mask[0][0].length;x++){
                    nMask[z + this.origin.getZ()][y + this.origin.getY()][x + this.origin.getX()]=mask[z][y][x];
                    
                }
            }
        }
        return nMask;
    }
    
    /**
     * Scans every source voxel but keeps only those the mask marks, and returns {min, max}. When
     * the mask marks nothing, the starting values come back unchanged. Both arrays must have the
     * same shape.
     */
    private double[] getMinMaxwithMask(double[][][] src,boolean[][][] mask){
        double[] minmax=new double[2];
        minmax[0]=Double.MAX_VALUE; //Min
        minmax[1]=Double.MIN_VALUE; //Max
        for(int z=0;z<src.length;z++){
            for(int y=0;y<src[0].length;y++){
                for(int x=0;x<src[0][0].length;x++){
                    if(mask[z][y][x]){
                        minmax[0]=Math.min(minmax[0],src[z][y][x]);
                        minmax[1]=Math.max(minmax[1],src[z][y][x]);
                    }

                }
            }
        }           
        return minmax;    
    }
    
    
    /**
     * Turns theta into a per-axis neighbour reach in voxels that covers the shell's outer radius,
     * (theta+0.5) times the largest voxel dimension, on each axis. For example, dims (1,1,3) with
     * theta=2 give 2.5*3/1+0.5 rounded, which is 8 on x and y, and 2.5*3/3+0.5 rounded, which is 3
     * on z. With unit voxels the reach is theta on every axis.
     */
    private Point3D calcBuffer(Point3D voxelDim, int theta){
        if(voxelDim.getX()==1.0 && voxelDim.getY()==1.0 && voxelDim.getZ()==1.0){
            return new Point3D(theta,theta,theta);
        }else{
            double maxDimension=Math.max(voxelDim.getZ(),Math.max(voxelDim.getX(),voxelDim.getY()));
            double x=maxDimension*(theta+0.5)/voxelDim.getX();
            double y=maxDimension*(theta+0.5)/voxelDim.getY();
            double z=maxDimension*(theta+0.5)/voxelDim.getZ();
            x=Math.round(x+0.5);y=Math.round(y+0.5);z=Math.round(z+0.5);
            return new Point3D(x,y,z);
        }
    }
    
    
    /**
     * Builds one octant of physical offset lengths, from offset 0 up to the buffer on each axis,
     * scaled by voxel size. getCOMatrix looks these up by absolute offset, which works because the
     * length of an offset does not depend on its signs. With dims (1,1,3), offset z=1, y=1, x=0
     * gives sqrt(9+1), about 3.16.
     */
    private double[][][] getDistances(Point3D buffer,Point3D vDims){
        int xStart,yStart,zStart;
        int xStop,yStop,zStop;
        xStart=(int)buffer.getX();
        yStart=(int)buffer.getY();
        zStart=(int)buffer.getZ();
        xStop=xStart;
        yStop=yStart;
        zStop=zStart;
        double distances[][][]=new double[zStop+1][yStop+1][xStop+1];
        
        for(int z=0;z<=zStop;z++){
            for(int y=0;y<=yStop;y++){
                for(int x=0;x<=xStop;x++){
                        distances[z][y][x]=Math.sqrt((z*vDims.getZ()*z*vDims.getZ()) + 
                                                     (y*vDims.getY()*y*vDims.getY()) + 
                                                     (x*vDims.getX()*x*vDims.getX()));                           
                 }
            }
        }                
        return distances;
    }

    /**
     * Marks offsets whose physical length falls in [minDistance, maxDistance], both ends included.
     * With unit voxels and theta 1 the range is 0.5 to 1.5, which keeps lengths 1 and about 1.41
     * and drops about 1.73 and the centre at 0.
     */
    private boolean[][][] calcThetaMask(double[][][] distances, double minDistance,double maxDistance){
        boolean[][][] _tMask=new boolean[distances.length][distances[0].length][distances[0][0].length];
        for(int z=0;z<_tMask.length;z++){
            for(int y=0;y<_tMask[0].length;y++){
                for(int x=0;x<_tMask[0][0].length;x++){
                    _tMask[z][y][x]=(distances[z][y][x] >= minDistance) &&
                                    (distances[z][y][x] <= maxDistance); 
                }
            }
        }
        return _tMask;
    }  
    
    /**
     * Same placement as expandMask, but sized from the src field, so the mask shares indices with
     * the gray-level volume when that volume has the shape of src.
     */
    private boolean[][][] buildMaskForTexture(boolean[][][] aMask){
        boolean[][][] gMask=new boolean[src.length][src[0].length][src[0][0].length];
        for(int z=0;z<aMask.length;z++){
            for(int y=0;y<aMask[0].length;y++){
                for(int x=0;x<aMask[0][0].length;x++){
                    gMask[z + this.origin.getZ()][y + this.origin.getY()][x + this.origin.getX()]=aMask[z][y][x];
                }
            }
        }
        return gMask;
    }
    
    /**
     * Bounds check against the gray-level volume. Neighbour offsets that leave it are skipped, so
     * voxels near the volume edge see fewer partners.
     */
    private boolean validCoords(short[][][] src, int z,int y,int x){
        return (z>=0 && z<src.length && y>=0 && y < src[0].length && x>=0 && x < src[0][0].length);
    }    
    
    /**
     * For each voxel the mask marks inside the object's box, counts every neighbour whose offset
     * length falls in the theta shell, recording the pair's gray levels as a row and column of a
     * levels-by-levels matrix, then divides by the pair total. Every gray level in glcm must be
     * below levels, which calcLevels ensures. Offsets run over both signs on each axis, so a pair
     * in which both voxels qualify is seen once from each end.
     */
    private double[][] getCOMatrix(Point3D vDims,int levels,int theta,boolean thetaInclusive,
                                   Bounds bounds,boolean forceSymmetry,boolean limitToROI,boolean[][][]mask,
                                   short[][][] glcm){
        double[][] comatrix=new double[levels][levels];
        Point3D buffer = calcBuffer(vDims,theta);
        double maxVoxelDim=Math.max(vDims.getZ(),Math.max(vDims.getX(), vDims.getY()));
        // With thetaInclusive, the shell starts at one voxel length and takes in every nearer
        // ring; otherwise it is one voxel thick around theta. For unit voxels and theta 2 that is
        // 1 to 2.5, or 1.5 to 2.5 without the flag.
        double minDistance=thetaInclusive ? maxVoxelDim : ((theta * maxVoxelDim) - (maxVoxelDim/2)),
               maxDistance=((theta * maxVoxelDim) + (maxVoxelDim/2));
        double  sum=0;double den=0;
        int xStart,yStart,zStart;
        int xStop,yStop,zStop;
        xStart=this.origin.getX();
        yStart=this.origin.getY();
        zStart=this.origin.getZ();
        // Each stop is clamped to the last index of glcm so the scan cannot run past the
        // gray-level volume.
        xStop=(int)(this.origin.getX()+bounds.getWidth());
        if(xStop>=glcm[0][0].length){
            xStop=glcm[0][0].length-1;
        }
        yStop=(int)(this.origin.getY()+bounds.getHeight());
        if(yStop>=glcm[0].length){
            yStop=glcm[0].length-1;
        }
        zStop=(int)(this.origin.getZ()+bounds.getDepth());
        if(zStop>=glcm.length){
            zStop=glcm.length-1;
        }
        double[][][] distances=getDistances(buffer,vDims);
        boolean[][][] thetaMask=calcThetaMask(distances,minDistance,maxDistance);
        boolean[][][] gMask=buildMaskForTexture(mask);
        // The centre offset has length zero, so it lies in the shell only when minDistance is at
        // most zero, as with theta 0 and no inclusive flag. That case would pair each voxel with
        // itself, and it is logged.
        if(thetaMask[0][0][0]){LOGGER.log(Level.INFO,String.format("Error! ThetaMask[0][0]][0] = %b",thetaMask[0][0][0]));}
        //z,y,x index the source array; Z,Y,X are neighbour offsets within the buffer.
        for(int z=zStart;z<zStop;z++){
            for(int y=yStart;y<yStop;y++){
                for(int x=xStart;x<xStop;x++){
                    if(gMask[z][y][x]){
                        for(int Z=(int)(-buffer.getZ());Z<=(int)(buffer.getZ());Z++){
                            for(int Y=(int)(-buffer.getY());Y<=(int)(buffer.getY());Y++){
                                for(int X=(int)(-buffer.getX());X<=(int)(buffer.getX());X++){
                                    // A partner counts only if it lies inside glcm, inside the
                                    // mask when limitToROI is set, and in the shell; the absolute
                                    // offsets index the one-octant thetaMask.
                                    if(validCoords(glcm,(z+Z),(y+Y),(x+X)) &&
                                       ((!limitToROI) || gMask[(z+Z)][(y+Y)][(x+X)]) &&
                                       (thetaMask[Math.abs(Z)][Math.abs(Y)][Math.abs(X)])){
                                        comatrix[glcm[z][y][x]][glcm[(z+Z)][(y+Y)][(x+X)]]++;
                                        sum++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }            
        //Normalize, optionally forcing symmetry
        double[][] _comatrix=new double[comatrix.length][comatrix[0].length];
        // The entries sum to one either way. For raw counts [[2,1],[3,0]] with a sum of 6, forcing
        // symmetry divides each entry plus its mirror by 12, giving [[4/12,4/12],[4/12,0]].
        den=(forceSymmetry ? sum + sum : sum);
		for(int y=0;y<comatrix.length;y++){
			for(int x=0;x<comatrix[0].length;x++){
				_comatrix[x][y]=forceSymmetry ? (comatrix[x][y] + comatrix[y][x])/den 
                                              : comatrix[x][y]/den;
			}
		}
        return _comatrix;
    }
    
    /**
     * Treats the row index as the gray level of the first voxel and the column as its partner's;
     * since the matrix is normalized, entries act as probabilities. One pass accumulates every
     * feature. Entropy uses the natural log, skips zero entries whose log is undefined, and is
     * negated after the loop. Energy is the square root of the same sum of squares stored as ASM,
     * and correlation divides by the square root of the product of row and column variances.
     */
    private void calcSecondOrderStatistics(double[][] matrix){
        double _energy,_entropy,_homogeneity_asm,_homogeneity_idm,_contrast,_dissimilarity,_correlation,_clustertendency,_clustershade,_clusterprominence,_autocorrelation,_absolute_value;
        double mRows=meanOfRows(matrix);
        double mCols=meanOfCols(matrix);
        double vRows=varOfRows(matrix,mRows);
        if(vRows<=0 || Double.isNaN(vRows)){vRows=1;} //Prevent div. by zero.
        double vCols=varOfCols(matrix,mCols);
        if(vCols<=0 || Double.isNaN(vCols)){vCols=1;} //Prevent div. by zero.
        _energy=0;_entropy=0;_homogeneity_asm=0;_homogeneity_idm=0;_contrast=0;_dissimilarity=0;_correlation=0;_clustertendency=0;_clustershade=0;_clusterprominence=0;_autocorrelation=0;_absolute_value=0;
        double _sqrroot_variance=Math.sqrt(vCols*vRows);
        
        for(int y=0;y<matrix.length;y++){
            for(int x=0;x<matrix[0].length;x++){
                _homogeneity_asm=_homogeneity_asm + (matrix[y][x] * matrix[y][x]);
                _homogeneity_idm=_homogeneity_idm + (matrix[y][x]/(1+(y-x)*(y-x)));
                _energy=_energy + (matrix[y][x] * matrix[y][x]);
                if(matrix[y][x]>0){_entropy=_entropy + (matrix[y][x] * Math.log(matrix[y][x]));}
                _contrast=_contrast + (matrix[y][x] * ((y-x)*(y-x)));
                _dissimilarity=_dissimilarity + (matrix[y][x] * Math.abs(y-x));
                _correlation=_correlation + ((matrix[y][x] * (x-mCols) * (y-mRows))/_sqrroot_variance);
                _clustertendency=_clustertendency + ((x + y - mRows - mCols)*(x + y - mRows - mCols)*(matrix[y][x]));
                _clustershade=_clustershade + ((x + y - mRows - mCols)*(x + y - mRows - mCols)*(x + y - mRows - mCols)*(matrix[y][x]));
                _clusterprominence=_clusterprominence + ((x + y - mRows - mCols)*(x + y - mRows - mCols)*(x + y - mRows - mCols)*(x + y - mRows - mCols)*matrix[y][x]);
                _autocorrelation=_autocorrelation + (matrix[y][x]*y*x);
                _absolute_value=_absolute_value + (Math.abs(x-y)*matrix[y][x]);
            }
        }
        _entropy=-_entropy;
        _energy=Math.sqrt(_energy);
        this._energy=_energy;
        this._entropy=_entropy;
        this._homogeneity_asm=_homogeneity_asm;
        this._homogeneity_idm=_homogeneity_idm;
        this._contrast=_contrast;
        this._dissimilarity=_dissimilarity;
        this._correlation=_correlation;
        this._clustertendency=_clustertendency;
        this._clustershade=_clustershade;
        this._clusterprominence=_clusterprominence;
        this._autocorrelation=_autocorrelation;
        this._absolute_value=_absolute_value;
    }
    
    /**
     * Returns the expected row index: the sum of each index times its row total. The loop starts
     * at 1 because row 0 adds nothing. A 2x2 matrix of 0.25s gives 0.5.
     */
    private double meanOfRows(double[][] matrix){
        double _mean=0;
        for(int y=1;y<matrix.length;y++){
            double sum=0;
            for(int x=0;x<matrix[0].length;x++){
                sum=sum + matrix[y][x];
            }
            _mean=_mean + (y*sum);
        }
        return _mean;
    }
    
    /**
     * Same as meanOfRows, taken over column indices.
     */
    private double meanOfCols(double[][] matrix){
        double _mean=0;
        for(int x=1;x<matrix[0].length;x++){
            double sum=0;
            for(double[] matrix1 : matrix){
                sum=sum + matrix1[x];
            }
            _mean=_mean + (x*sum);
        }
        return _mean;
    }    
    
    /**
     * A null mean makes it compute one first. The result is the probability-weighted squared
     * distance of the row indices from the mean; for the 2x2 matrix of 0.25s with a mean of 0.5 it
     * is 0.25.
     */
    private double varOfRows(double[][] matrix,Double __mean){
        double _mean=__mean==null ? meanOfRows(matrix) : __mean,
                variance=0;
        for(int y=0;y<matrix.length;y++){
            for(int x=0;x<matrix[0].length;x++){
                variance=variance + (matrix[y][x] * (y - _mean) * (y - _mean));
            }
        }
        return variance;
    }
    
    private double varOfCols(double[][] matrix,Double __mean){
        double _mean=__mean==null ? meanOfCols(matrix) : __mean,
                variance=0;
        for(int x=0;x<matrix[0].length;x++){
            for(double[] matrix1 : matrix){
                variance=variance + (matrix1[x] * (x - _mean) * (x - _mean));       
            }
        }
        return variance;
    } 
    
    protected Point3D getVDimensions(){return this.voxelDimensions;}
    protected double[][][] getSource(){return this.src;}
    /**
     * setGLCM replaces the gray-level volume; a non-null volume makes analyze use it instead of
     * building its own.
     */
    protected short[][][] getGLCM(){return this.glcm;}public void setGLCM(short[][][] _glcm){this.glcm=_glcm;}
    protected TextureSettings getTextureSettings(){return this.texture;}
    public void setTextureSettings(TextureSettings _texture){this.texture=_texture;}
        
    /**
     * Scans every gray level for the largest so getCOMatrix can size its matrix; a largest level
     * of 63 yields 64 levels. The row and column counts come from the first plane.
     */
    protected short calcLevels(short[][][] _glcm){
        int _max=0;
        
        for(short[][] _glcm1 : _glcm){
            for(int y=0;y<_glcm[0].length;y++){
                for(int x=0;x<_glcm[0][0].length;x++){
                    _max=Math.max(_max,_glcm1[y][x]);
                }
            }
        }
        _max=_max + 1; //Since values on 0..N, make max=N+1 for levels count.
        LOGGER.log(Level.INFO,String.format("GLCM Levels = %d",_max));
        return (short)(_max);
    }
    
    
    
    /**
     * src, glcm and texture hold the references passed in, and calcSubClusters hands the same
     * references to every piece it builds.
     */
    private Point3D voxelDimensions=null;
    private double[][][] src=null;
    private short[][][] glcm=null;
    private TextureSettings texture=null;
    
    /**
     * Order matters: the mask comes from the stored voi and the contour from that mask. The origin
     * keeps its default coords3D here; the other constructors add the origin and detector data by
     * chaining into this one.
     */
    public VOIObject(double[][][] aVOI,Point3D vDims,double[][][] _src,short[][][] _glcm,TextureSettings _ts){
        this.voi=MatrixOps.copy(aVOI);
        this.mask=MatrixOps.mask(this.voi);
        this.contour=MatrixOps.contour(this.mask);
        voxelDimensions=vDims;
        src=_src;
        this.glcm=_glcm;
        this.texture=_ts;
    }
    
    /**
     * Stores the given coords3D itself, so offsetOrigin on this object also changes the caller's
     * instance.
     */
    public VOIObject(double[][][] aVOI,coords3D aOrigin,Point3D vDims,double[][][] _src,short[][][] _glcm,TextureSettings _ts){
        this(aVOI,vDims,_src,_glcm,_ts);
        this.setOrigin(aOrigin);
    }    
    
    /**
     * -1, and null for the coordinate below, mark detector data as unset until a constructor or
     * setter fills it in.
     */
    private double detectorValue=-1;
    private double detectorSD=-1;
    
    public VOIObject(double[][][] aVOI,coords3D aOrigin,double adetectorValue,double adetectorSD,Point3D vDims,
                     double[][][] _src,short[][][] _glcm,TextureSettings _ts){
        this(aVOI,aOrigin,vDims,_src,_glcm,_ts);
        this.detectorValue=adetectorValue;
        this.detectorSD=adetectorSD;
    } 
    
    private coords3D detectorCoord=null;
    public VOIObject(double[][][] aVOI,coords3D aOrigin,double aDetectorValue,double aDetectorSD,coords3D aDetectorCoord,
                      Point3D vDims,double[][][] _src,short[][][] _glcm,TextureSettings _ts){
        this(aVOI,aOrigin,aDetectorValue,aDetectorSD,vDims,_src,_glcm,_ts);
        this.detectorCoord=aDetectorCoord;
    }
    
    private int detectorCount=-1;
    public VOIObject(double[][][] aVOI,coords3D aOrigin,double aDetectorValue,double aDetectorSD,
                    coords3D aDetectorCoord,Point3D vDims, int aDetectorCount,
                    double[][][] _src,short[][][] _glcm,TextureSettings _ts){
        this(aVOI,aOrigin,aDetectorValue,aDetectorSD,aDetectorCoord,vDims,_src,_glcm,_ts);   
        this.detectorCount=aDetectorCount;
    }

    /**
     * Rebuilds through the fullest constructor rather than copying fields. voi passes through the
     * constructor again, so mask and contour are rederived, but statistics, clusters,
     * useInAssembly and the class name return to their defaults until analyze or calcClusters
     * runs. The origin and detector coordinate objects are shared with the original, and src, glcm
     * and texture are the same references.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        VOIObject tVObj = new VOIObject(this.voi,this.getOrigin(),
                                        this.getDetectorValue(),this.getDetectorSD(),this.getDetectorCoord(),
                                        this.voxelDimensions,
                                        this.getDetectorCount(),
                                        this.src,this.glcm,this.texture);
        return tVObj;
    }  
    
    /**
     * Swaps both at once so analyze uses a gray-level volume that matches the new settings.
     */
    public void setTextureSettings(short[][][] newGLCM,TextureSettings ts){this.glcm=newGLCM;this.texture=ts;}

    
    /**
     * Builds a labelled node with eight child entries read from the current fields. It does not
     * run analyze, so values are whatever the last analysis left; Count goes through getCount,
     * which may scan voi.
     */
    public DefaultMutableTreeNode getAsTreeNode(int idx){
        DefaultMutableTreeNode aNode=new DefaultMutableTreeNode(String.format("Object [%d]",idx));
        aNode.add(new DefaultMutableTreeNode(String.format("detector = %.2f",this.getDetectorValue())));
        aNode.add(new DefaultMutableTreeNode(String.format("detector-SD = %.2f",this.getDetectorSD())));
        aNode.add(new DefaultMutableTreeNode(String.format("Max  = %.2f",this.getMax())));
        aNode.add(new DefaultMutableTreeNode(String.format("Mean = %.2f",this.getMean())));
        aNode.add(new DefaultMutableTreeNode(String.format("Mean-SD= %.2f",this.getMeanSD())));
        aNode.add(new DefaultMutableTreeNode(String.format("Count= %d",this.getCount())));
        aNode.add(new DefaultMutableTreeNode(String.format("Connections= %d",this.getConnections())));
        aNode.add(new DefaultMutableTreeNode(String.format("Exposures  = %d",this.getExposures())));
        return aNode;
    }
    
    /**
     * Tests only the other object's box centre against this box. The upper bounds use origin plus
     * size, one past the last voxel, so a centre on that face still counts.
     */
    public boolean encloses(VOIObject aVOIObject){
       return  (aVOIObject.getCenter().getX()>=this.getOrigin().getX()) && (aVOIObject.getCenter().getX()<=this.getOrigin().getX()+this.getWidth()) && //x
                (aVOIObject.getCenter().getY()>=this.getOrigin().getY()) && (aVOIObject.getCenter().getY()<=this.getOrigin().getY()+this.getHeight()) && //y
                (aVOIObject.getCenter().getZ()>=this.getOrigin().getZ()) && (aVOIObject.getCenter().getZ()<=this.getOrigin().getZ()+this.getDepth()); //z
    }
    
    /**
     * True when the other box lies wholly within this one on every axis; two equal boxes
     * encapsulate each other.
     */
    public boolean encapsulates(VOIObject aVOIObj){
        return (aVOIObj.getOrigin().getX() >=this.getOrigin().getX()) &&    (aVOIObj.getOrigin().getX()+aVOIObj.getWidth() <= this.getOrigin().getX()+this.getWidth()) && //x
               (aVOIObj.getOrigin().getY() >=this.getOrigin().getY()) &&    (aVOIObj.getOrigin().getY()+aVOIObj.getHeight() <= this.getOrigin().getY()+this.getHeight()) && //y
               (aVOIObj.getOrigin().getZ() >=this.getOrigin().getZ()) &&    (aVOIObj.getOrigin().getZ()+aVOIObj.getDepth() <= this.getOrigin().getZ()+this.getDepth()); //z
    }    
    
    public void setDetectorValue(double aValue){this.detectorValue=aValue;}
    public void setDetectorCoord(coords3D aCoord){this.detectorCoord=aCoord;}
    /**
     * Shifts the origin in place. Because the coords3D may be shared with clones or with the
     * caller, those move as well.
     */
    public void offsetOrigin(coords3D anOffset){
        this.origin.setX(anOffset.getX()+this.origin.getX());
        this.origin.setY(anOffset.getY()+this.origin.getY());
        this.origin.setZ(anOffset.getZ()+this.origin.getZ());
    }
    public void setDetectorStDev(double aValue){this.detectorSD=aValue;}
    public void setDetectorParams(double aValue,double aSDValue,int aCount, coords3D aCoord){
        this.detectorValue=aValue;
        this.detectorSD=aSDValue;
        this.detectorCount=aCount;
        this.detectorCoord=aCoord;
    }

    public double getDetectorValue(){return this.detectorValue;}
    public double getDetectorSD(){return this.detectorSD;}
    public int getDetectorCount(){return this.detectorCount;}
    public coords3D getDetectorCoord(){return this.detectorCoord;}
    public double[][][] getVOI(){return this.voi;}
    public boolean[][][] getMask(){return this.mask;}
    public boolean[][][] getContour(){return this.contour;}
    
    /**
     * Shifted one voxel back in x and y but not in z, so insertContour for boolean targets lays
     * contour cell (z,1,1) onto the object's origin cell.
     */
    public coords3D getContourOrigin(){
        return new coords3D(this.origin.getX()-1,
                            this.origin.getY()-1,
                            this.origin.getZ());
    }
    
    public coords3D getOrigin(){return this.origin;}
    
    /**
     * Adds rather than assigns, so overlapping objects sum in the target. The target must cover
     * origin plus box size on every axis.
     */
    public double[][][] insertVOI(double[][][] target){
        for(int z=0;z<voi.length;z++){
            for(int y=0;y<voi[0].length;y++){
                for(int x=0;x<voi[0][0].length;x++){
                    target[z + this.origin.getZ()][y + this.origin.getY()][x + this.origin.getX()]+=voi[z][y][x];
                }
            }
        }
        return target;
    }

    /**
     * ORs the mask in, so marks already in the target are never cleared.
     */
    public boolean[][][] insertMask(boolean[][][] target){
        for(int z=0;z<voi.length;z++){
            for(int y=0;y<voi[0].length;y++){
                for(int x=0;x<voi[0][0].length;x++){
                    target[z + this.origin.getZ()][y + this.origin.getY()][x + this.origin.getX()]=
                    target[z + this.origin.getZ()][y + this.origin.getY()][x + this.origin.getX()] || mask[z][y][x];
                }
            }
        }
        return target;
    }    
        
    /**
     * Adds voxel values only where the contour is set, walking the voi dimensions with the
     * unshifted origin.
     */
    public double[][][] insertContour(double[][][] target){
        for(int z=0;z<voi.length;z++){
            for(int y=0;y<voi[0].length;y++){
                for(int x=0;x<voi[0][0].length;x++){
                    if(this.contour[z][y][x]){
                        target[z + this.origin.getZ()][y + this.origin.getY()][x + this.origin.getX()]+=voi[z][y][x];
                    }
                }
            }
        }
        return target;
    }
    
    /**
     * Walks the contour's own dimensions and places it through getContourOrigin.
     */
    public boolean[][][] insertContour(boolean[][][] target){
        coords3D cOrigin=this.getContourOrigin();
            for(int z=0;z<this.contour.length;z++){
                for(int y=0;y<this.contour[0].length;y++){
                    for(int x=0;x<this.contour[0][0].length;x++){
                        target[z + cOrigin.getZ()][y + cOrigin.getY()][x + cOrigin.getX()]=
                        target[z + cOrigin.getZ()][y + cOrigin.getY()][x + cOrigin.getX()] || this.contour[z][y][x];
                    }
                }
            }
        return target;
    }    
    
    /**
     * Must run before most getters mean anything. A first pass over masked voxels gathers sums for
     * mean and variance, coordinate-weighted sums for the centre of mass, reciprocal and log sums
     * for the harmonic and geometric means, extremes, the voxel set for the median and
     * face-neighbour counts. A second pass gives skew and kurtosis, and the texture stage runs
     * when texture settings exist.
     */
    public void analyze(){
        double voxel,var;
        //Variables for statistical calculations
        voxelSet vs=new voxelSet();
        boolean[][][] voiMask=this.getMask();
        double sum=0, sumsqr=0,hsum=0,
               geom=0,density_den=0,
               ctrZ=0,ctrY=0,ctrX=0;
        
        // Only these counters and extremes are reset here; the other statistics are overwritten
        // only when count ends above zero.
        this.count=0;
        this.connections=0;
        this.exposures=0;
        this.max=Double.MIN_VALUE;
        this.min=Double.MAX_VALUE;
        for(int z=0;z<voi.length;z++){
            for(int y=0;y<voi[0].length;y++){
                for(int x=0;x<voi[0][0].length;x++){
                    if(voiMask[z][y][x]){
                        voxel=voi[z][y][x];
                        this.count++;
                        sum=sum + voxel;
                        sumsqr=sumsqr + (voxel * voxel);
                        ctrZ=ctrZ + (voxel * z);
                        ctrY=ctrY + (voxel * y);
                        ctrX=ctrX + (voxel * x);
  
                        // Zero voxels would make 1/voxel infinite and the log undefined, so they
                        // are left out of both sums while still being counted.
                        if(voxel > 0 || voxel < 0){
                            hsum=hsum + (1/voxel);
                            geom=geom + Math.log(voxel);
                        }
                        // Strict greater-than keeps the first voxel in z, y, x order when several
                        // share the maximum.
                        if(voxel>this.max){
                            this.max=voxel;
                            this.maxCoord.setCoords(x+this.origin.getX(),y+this.origin.getY(),z+this.origin.getZ());
                        }
                        if(voxel < this.min){
                            this.min=voxel;
                        }
                        vs.addVoxel(voxel);
                        
                        // Each face counts as a connection when its neighbour lies in the box and
                        // is nonzero, otherwise as an exposure. Two adjacent voxels on their own
                        // give 2 connection counts and 10 exposures, and the halving below then
                        // leaves 1 connection.
                        if(z> 0 && voi[z-1][y][x] !=0 ){ this.connections++;}else{ this.exposures++; }
                        if(z<voi.length-1 && voi[z+1][y][x] !=0 ){ this.connections++;}else{ this.exposures++; }  
                        
                        if(y> 0 && voi[z][y-1][x] !=0 ){ this.connections++;}else{ this.exposures++; }
                        if(y<voi[0].length-1 && voi[z][y+1][x] !=0 ){ this.connections++;}else{ this.exposures++; } 
                        
                        if(x> 0 && voi[z][y][x-1] !=0 ){ this.connections++;}else{ this.exposures++; }
                        if(x<voi[0][0].length-1 && voi[z][y][x+1] !=0 ){ this.connections++;}else{ this.exposures++; } 
                    }
                }
            }
        }
        if(count>0){
            this.mean=sum/this.count;
            // Population variance, the mean of squares minus the square of the mean. Values 1, 2
            // and 3 give 14/3 - 4, about 0.667, and a deviation of about 0.816.
            var=( (sumsqr /(double)count) - (mean*mean) );
            this.stdev=Math.sqrt(var);
            this.cv=stdev/mean;
            // count includes the zero voxels that hsum skipped, and the same holds for the log sum
            // below.
            hmean=((double)count)/hsum;
            this.median=vs.getMedian();
            // Intensity-weighted centroid in local coordinates, truncated to int when stored.
            ctrZ=ctrZ/sum;ctrY=ctrY/sum;ctrX=ctrX/sum;
            this.ctrOfMass=new coords3D((int)ctrX,(int)ctrY,(int)ctrZ);
            geom=geom/count;
            gmean=Math.exp(geom);
            // Fraction of the box the mask fills; 30 masked voxels in a 4x4x4 box give about
            // 0.469.
            density_den=voi.length * voi[0].length * voi[0][0].length;
            density=(double)this.count/density_den;
            this.connections/=2; //Each connection is counted from both of its voxels
            double m4=0,m3=0,diff=0;
            // A stdev of zero, when all voxels are equal, would make these ratios NaN, so they are
            // only computed when the voxels differ.
            if(this.count>1 && this.max>this.min){ // to prevent divide by zero!
                for(int z=0;z<voi.length;z++){
                    for(int y=0;y<voi[0].length;y++){
                        for(int x=0;x<voi[0][0].length;x++){
                            if(voiMask[z][y][x]){
                                diff=voi[z][y][x]-this.mean;
                                m3=m3 + Math.pow((diff/this.stdev),3);
                                m4=m4 + Math.pow((diff/this.stdev),4);
                            }
                        }
                    } 
                }   
                skew=m3/count;
                // Subtracting 3 reports excess kurtosis, which is zero for a normal distribution.
                kurtosis=(m4/count)-3.0;
            }
            LOGGER.log(Level.INFO,String.format("Origin.Z=%d, Origin.Y=%d, Origin.X=%d, Skew: m3=%.2f, Kurtosis: m4=%.2f, Counter=%d",this.origin.getZ(),this.origin.getY(),this.origin.getX(),m3,m4,this.count));
            if(this.texture!=null){
                Bounds bounds=this.getBoundingBox();
                // A missing gray-level volume is built from src over the object's mask, with
                // levels bounded by the masked min and max; the settings choose a fixed or a
                // variable level count.
                if(this.glcm==null){
                    boolean[][][] mask2use=this.expandMask(this.mask,this.src);
                    double[] minmax=this.getMinMaxwithMask(this.src,mask2use);
                    if(this.texture.isLevelConstraintFixed()){
                        this.glcm=MatrixOps.getGLCMFixedwithMaskDouble(this.src,mask2use,minmax[0],minmax[1],this.texture.getGrayLevels());
                    }else{
                        this.glcm=MatrixOps.getGLCMDynamicwithMaskDouble(this.src,mask2use,minmax[0],minmax[1],this.texture.variableGrayLevelDepth());
                    }
                }
                // The level count comes from the gray-level volume actually used, so a shared
                // global volume sizes every object's matrix alike.
                short LevelsToUse=this.calcLevels(this.glcm);
                double[][] cMatrices=this.getCOMatrix(this.voxelDimensions,
                                                      LevelsToUse,
                                                      this.texture.getTheta(),
                                                      this.texture.isThetaInclusive(),
                                                      bounds,this.texture.isSymmetryForced(),
                                                      this.texture.isCOlimitedToVOI(),
                                                      this.mask,
                                                      this.glcm);
                this.calcSecondOrderStatistics(cMatrices);
                if(this.texture.isDomainGlobal()==false){
                    this.glcm=null; //Remove GLCM from memory! It will be re-created on-the-fly if needed.
                }
            }
        }else{
            // With no masked voxel, mean and the other derived statistics keep their previous
            // values, while count, extremes and neighbour counts stay reset.
            LOGGER.log(Level.SEVERE,String.format("VOIObject(%8x).Analyze Error! Count = %d",
                                                   this.hashCode(),this.count));
        }
    }
    
    /**
     * Returns the same field as getClusters.
     */
    public int getSubClusterCnt(){return this.clusters;}
    
    private VOIObjVector subClusters=null;
    public VOIObjVector getSubClusters(){return this.subClusters;}
    private VOIObjVector rSubClusters=null;
    /**
     * 1 stands for the unsplit object when no recursive split has been computed.
     */
    public int getRSubClusters(){return this.rSubClusters!=null ? this.rSubClusters.size() : 1;}
    /**
     * subClusters must be assigned before calcRSubClusters runs, because that method reads it
     * through getSubClusters. A null result from calcSubClusters means no split, recorded as one
     * cluster, and any earlier recursive result is left in place.
     */
    public VOIObjVector calcClusters(final int grow_method,
                                     EROSIONMETHODS  erosionMethod,
                                     EROSIONRESIDUAL erosionResidual,
                                     double[][][] detector,
                                     double[][][] detector_sd,
                                     int[][][] detector_count,
                                     int minObjSize,
                                     int minConnections){
        this.subClusters=calcSubClusters(grow_method,
                                         erosionMethod,
                                         erosionResidual,
                                         detector,
                                         detector_sd,
                                         detector_count,
                                         minObjSize,
                                         minConnections);
        if(this.subClusters!=null){
            this.clusters=this.subClusters.size();
            this.rSubClusters=calcRSubClusters(grow_method,
                                               erosionMethod,
                                               erosionResidual,
                                               detector,
                                               detector_sd,
                                               detector_count,
                                               minObjSize,
                                               minConnections);  
        }else{
            this.clusters=1;
        }
        return this.subClusters;
    }
    
    /**
     * Expects getSubClusters to be non-null, as calcClusters ensures. Each pass clones every piece
     * and asks the clone to split, replacing it with its pieces when it yields more than one.
     * Passes repeat until one finds no split, so the result holds only pieces that do not split
     * further. Because calcClusters on each clone calls this method again, splitting recurses
     * through every level.
     */
    public VOIObjVector calcRSubClusters(final int grow_method,
                                         EROSIONMETHODS  erosionMethod,
                                         EROSIONRESIDUAL erosionResidual,
                                         double[][][] detector,
                                         double[][][] detector_sd,
                                         int[][][] detector_count,
                                         int minObjSize,
                                         int minConnections){
        VOIObjVector sClusters=new VOIObjVector();//Step 1: Initialize all subclusters into sClusters 
        this.getSubClusters().stream().forEach((vObj1) -> {
            try {
                sClusters.add((VOIObject) vObj1.clone());
            } catch (CloneNotSupportedException ex1) {
                LOGGER.log(Level.SEVERE, null, ex1);
            }
        });
        VOIObjVector tmp=new VOIObjVector();
        boolean hasSubClusters;
        do{
            hasSubClusters=false;   
        //Step 2: Traverse each item and extract subclusters into tmp.
            for(VOIObject vObj : sClusters){
                try {
                    VOIObject vObj2 = (VOIObject) vObj.clone();
                    VOIObjVector tmp2 = vObj2.calcClusters(grow_method,
                                                erosionMethod,
                                                erosionResidual,
                                                detector,
                                                detector_sd,
                                                detector_count,
                                                minObjSize,
                                                minConnections);
                    // Null or a single piece means this object is final for the pass.
                    if((tmp2==null)|| (tmp2.size()<=1)){
                        tmp.add(vObj2); // no re-cluster found... get the next object 
                                        // to re-cluster.
                    }else{
                        hasSubClusters=true; // set that a re-cluster was found.
                                             // add to tmp for the next re-cluster 
                                             // in this pass
                        tmp.addAll(tmp2); 
                    }
                } catch (CloneNotSupportedException ex) {
                    LOGGER.log(Level.SEVERE, null, ex);
                }
            }
        //Step 3: Clear the original list, replace with the found clusters
            sClusters.clear(); // we're gonna keep calling this 
                               // until we can't re-cluster.
            sClusters.addAll(tmp);
            tmp.clear(); // we're re-populating on the next loop cnt
        }while(hasSubClusters);
        return sClusters;
    }
    
    /**
     * Erodes a copy of voi step by step until it falls apart into several objects. Each object
     * then seeds a volume that grows back through MatrixOps.dilateInto into a copy of the uneroded
     * voi, and each grown volume becomes a new piece. Returns null when erosion never yields more
     * than one object.
     */
    private VOIObjVector calcSubClusters(final int grow_method,
                                         EROSIONMETHODS  erosionMethod,
                                         EROSIONRESIDUAL erosionResidual,
                                         double[][][] detector,
                                         double[][][] detector_sd,
                                         int[][][] detector_count,
                                         int minObjSize,
                                         int minConnections){
        final double null_value=0;
        VOIObjVector items=null;
        this.getMin();
        // voi itself is never eroded; each round erodes voiCopy into the cleared erosion buffer
        // and then takes the eroded result as the next input.
        double[][][] voiCopy=MatrixOps.copy(this.getVOI());
        double[][][] erosion=MatrixOps.createDoubles(voiCopy.length,voiCopy[0].length,voiCopy[0][0].length);
        VOIObjVector foundObjects;
        do{
            MatrixOps.setTo(erosion,null_value); //Prepare buffer to receive eroded contents.
            if(erosionMethod.equals(EROSIONMETHODS.ALLEDGES)){
                MatrixOps.erodeLowestEdge(voiCopy,
                                       erosion,
                                       null_value,
                                       grow_method);
            }else{
                MatrixOps.erodeExteriorEdge(voiCopy,
                                       erosion,
                                       null_value,
                                       grow_method,
                                       minConnections);
            }
            // Objects are extracted from the eroded volume with getMin() and the caller's
            // settings. The loop keeps eroding while exactly one object is found and
            // MatrixOps.getPixelCount reports more than one voxel.
            items=MatrixOps.getObjects(erosion,this.getMin(),grow_method,minObjSize,
                                        minConnections,this.getVDimensions(),
                                        src,
                                        glcm,
                                        this.texture);
            voiCopy=MatrixOps.copy(erosion);//Replace original with eroded contents.
        }while(items.size() ==  1 && MatrixOps.getPixelCount(voiCopy,null_value) > 1);
        
        if(items.size()>1){ // re-clustered... build objects and return the found objects.
            //Build some terrain items...
            ArrayList<VolumeWrapper> srcTerrains=new ArrayList<>();
            VolumeWrapper terrain2=new VolumeWrapper(MatrixOps.copy(this.getVOI()));
            VolumeWrapper vw;
            boolean growing;
            coords3D terrain_origin=this.getOrigin();
            for(VOIObject vObj:items){
                // Each found object is pasted at its own origin into a voi-sized array filled with
                // null_value; those origins are in voi's local frame because the eroded array has
                // voi's shape.
                double[][][] vObjTerrain=MatrixOps.createDoubles(terrain2.getData().length,terrain2.getData()[0].length,terrain2.getData()[0][0].length,null_value);
                for(int z=0;z<vObj.getVOI().length;z++){
                    for(int y=0;y<vObj.getVOI()[0].length;y++){
                        System.arraycopy(vObj.getVOI()[z][y],
                                         0,
                                         vObjTerrain[z+vObj.getOrigin().getZ()][y+vObj.getOrigin().getY()],
                                         vObj.getOrigin().getX(),
                                         vObj.getVOI()[0][0].length);
                             
                    }
                }
                srcTerrains.add(new VolumeWrapper(vObjTerrain));
            }
            do{
                growing=false;
                for (VolumeWrapper srcTerrain : srcTerrains) {
                    vw = srcTerrain;
                    // dilateInto is called before the OR, so every seed grows once per round even
                    // after another has already reported growth. Rounds continue until no seed
                    // grows.
                    growing = MatrixOps.dilateInto(vw,terrain2, null_value,grow_method) || growing;
                }
            }while(growing);
            
            
            foundObjects=new VOIObjVector();
            double max_detector, max_detector_sd;int max_detector_count;coords3D detector_coord;
            for (VolumeWrapper srcTerrain : srcTerrains) {
                vw = srcTerrain;
                // For each piece, the detector maximum over its nonzero voxels is found in
                // whole-volume coordinates, with local indices offset by the parent origin.
                max_detector=Double.MIN_VALUE;
                max_detector_sd=Double.MIN_VALUE;
                max_detector_count=Integer.MIN_VALUE;
                detector_coord=new coords3D();
                for(int z=0;z<vw.getData().length;z++){
                    for(int y=0;y<vw.getData()[0].length;y++){
                        for(int x=0;x<vw.getData()[0][0].length;x++){
                            if(vw.getVoxel(z,y,x)>null_value){
                                int dZ=z + terrain_origin.getZ(),
                                    dY=y+ terrain_origin.getY(),
                                    dX=x+terrain_origin.getX();
                                double detValue=detector[dZ][dY][dX];
                                if(detValue>max_detector){
                                    max_detector=detValue;
                                    // Values are taken at the voxel holding the largest detector
                                    // value. Without an SD array the SD is NaN and the count 1;
                                    // with an SD array but no count array the count is 1.
                                    if(detector_sd!=null){
                                        max_detector_sd=detector_sd[dZ][dY][dX];
                                        if(detector_count!=null){
                                            max_detector_count=detector_count[dZ][dY][dX];
                                        }else{
                                            max_detector_count=1;
                                        }
                                    }else{
                                        max_detector_sd=Double.NaN;
                                        max_detector_count=1;
                                    }
                                    detector_coord.setCoords(dX, dY, dZ);
                                }
                            }
                        }
                    }
                }
                // The piece is cropped to its nonzero extent, and its new origin is the parent
                // origin plus the extent's upper-left corner; parent origin (10,20,5) with corner
                // (2,3,1) gives (12,23,6).
                extents3D extents=MatrixOps.getExtents3D(vw.getData());
                double[][][] nT=MatrixOps.crop(vw.getData());
                coords3D nOrigin=new coords3D(terrain_origin.getX() + extents.getUpperLeft().getX(),
                                              terrain_origin.getY() + extents.getUpperLeft().getY(),
                                              terrain_origin.getZ() + extents.getUpperLeft().getZ());
                // The new piece shares voxel dimensions, src, glcm and texture with this object
                // and has not been analyzed.
                foundObjects.add(new VOIObject(nT,
                                                 nOrigin,
                                                 max_detector,
                                                 max_detector_sd,
                                                 detector_coord,
                                                 this.voxelDimensions,
                                                 max_detector_count,
                                                 src,
                                                 glcm,
                                                 this.texture));
            }
        }else{ 
            foundObjects=null; // cannot be re-clustered
        }
        return foundObjects;
    }

    /**
     * Ascending by detector value; a NaN value compares equal to everything because both tests
     * fail.
     */
    @Override
    public int compare(VOIObject o1, VOIObject o2) {
        return o1.getDetectorValue()<o2.getDetectorValue()? -1 : o1.getDetectorValue()>o2.getDetectorValue() ? 1 : 0;
    }

    private void setOrigin(coords3D aOrigin){this.origin=aOrigin;}
    
    /**
     * Names the file from the index padded to three digits, so index 7 gives REGION007, and
     * delegates meshing to a VOIMask built from this object's mask, returning its result.
     */
    public boolean exportAsSTL(double x,double y, double z,int index,boolean isotropic,ResamplerInterface.RESAMPLERTYPE resampler,String path){
        String filename=String.format("REGION%03d",index);
        VOIMask meshMask=new VOIMask(this.getMask());
        return meshMask.exportAsSTL(x,y,z,isotropic,resampler,filename,path); 
    }

}
