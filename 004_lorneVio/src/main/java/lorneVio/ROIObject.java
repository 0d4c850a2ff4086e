package lorneVio;

import lorneVio.geom.coords2D;

import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Holds a copy of one rectangular region of voxels with its placement in the larger image, and
 * computes its statistics once, at construction. The compare method orders by max or peak value,
 * depending on roiCompareMode.
 */
public class ROIObject implements Comparator, ROIInterface {

    private double roi[][] = null;
    private coords2D origin = null;
    private coords2D maxCoord;
    private coords2D ctrOfMass = null;
    private coords2D peakCoord = null;

    private double mean;
    private double stdev;
    private double median;
    private double max;
    private double min;
    private int count;
    private double gmean;     // geometric mean
    private double hmean;     // harmonic mean
    private double kurtosis;
    private double skew;
    private double density;   // ratio of non-zero voxels to all voxels in the ROI
    private long connections; // # face-face adjacent dbl voxels
    private long exposures; // # face-face adjacent 0-voxels
    private double peakValue;
    private double peakSD;
    private boolean useInAssembly = true;

    /**
     * @return the useInAssembly
     */
    public boolean getUseInAssembly() {
        return useInAssembly;
    }

    /**
     * @param newUseInAssembly the useInAssembly to set
     */
    public void setUseInAssembly(boolean newUseInAssembly) {
        this.useInAssembly = newUseInAssembly;
    }

    /**
     * get ROI height
     *
     * @return ROI height in voxels
     */
    public int getHeight() {
        return roi.length;
    }

    /**
     * get ROI width
     *
     * @return ROI width in voxels
     */
    public int getWidth() {
        return roi[0].length;
    }

    /**
     * get the ROI mean value
     *
     * @return the ROI mean voxel value
     */
    public double getMean() {
        return mean;
    }

    /**
     * get the standard deviation of the ROI
     *
     * @return the ROI standard deviation
     */
    public double getMeanSD() {
        return stdev;
    }

    /**
     * get the median value of the ROI
     *
     * @return the median ROI voxel value
     */
    public double getMedian() {
        return median;
    }

    /**
     * get the maximum voxel value in the ROI
     *
     * @return maximum ROI voxel value - as double
     */
    public double getMax() {
        return max;
    }

    public coords2D getMaxCoord() {
        return maxCoord;
    }

    /**
     * get the smallest, non-zero voxel value in the ROI
     *
     * @return minimum ROI voxel value - as double
     */
    public double getMin() {
        return min;
    }

    /**
     * get the number of valid voxels in the ROI
     *
     * @return voxel count - as int
     */
    public int getCount() {
        return count;
    }

    /**
     * get the total lesion glycolysis for this lesion by multiplying the
     * lesion's mean voxel intensity by the volume of the lesion
     *
     * @param cell_volume - the volume of each voxel
     * @return the product of the mean voxel intensity, the number of voxels
     * and the cell volume
     */
    public double getTLG(double cell_volume) {
        // For example, a mean of 2.0 over 10 voxels with a cell volume of 0.5 gives 10.0. The
        // count covers positive voxels only.
        return mean * count * cell_volume;
    }

    /**
     * get the center of the ROI in local image coordinates this point is the
     * center of the ROI 2D rectangle and doesn't mean anything more not really
     * even that the VOI "lies" somewhat inside of the ROI
     *
     * @return center of ROI in local image coordinates
     */
    public coords2D getCenter() {
        // Integer division rounds the half extents down. A width of 5 puts the center at origin.x
        // + 2. This is the rectangle's center, not the object's.
        return new coords2D(origin.getX() + (getWidth() / 2), origin.getY() + (getHeight() / 2));
    }

    /**
     * get the center of the ROI in local image coordinates this point is the
     * center (weighted centroid) and does mean something. it is the "center of
     * mass" with light (more dense) regions pulling the center toward that area
     * of the image.
     *
     * @return center of mass of ROI in local image coordinates
     */
    public coords2D getCenterOfMass() {
        return new coords2D(ctrOfMass.getX() + origin.getX(), ctrOfMass.getY() + origin.getY());
    }

    /**
     * get the geometrical mean of the values in the ROI
     *
     * @return the geometric mean of the ROI voxel values
     */
    public double getGeomMean() {
        return gmean;
    }

    /**
     * get the harmonic mean of the values in the ROI
     *
     * @return the harmonic mean of the ROI voxel values
     */
    public double getHarmMean() {
        return hmean;
    }

    /**
     * get the kurtosis calculated from the voxel values in the ROI
     *
     * @return kurtosis calculated from the ROI voxels
     */
    public double getKurtosis() {
        return kurtosis;
    }

    /**
     * get the skew calculated from the voxel values in the ROI
     *
     * @return skew calculated from the ROI voxels
     */
    public double getSkew() {
        return skew;
    }

    /**
     * get the "density" of the ROI defined as the ratio of the number of
     * non-zero voxels in the ROI to the total number of voxels in the ROI
     * i.e. d = (double)size/(double)vol
     *
     * @return density of the ROI i.e. including 0 voxels
     */
    public double getDensity() {
        return density;
    }

    /**
     * get the number of positive face-face connections in the ROI
     *
     * @return the number of face-face connections in the ROI
     */
    public long getConnections() {
        return connections;
    }

    /**
     * get the number of zero face-face connections in the ROI
     *
     * @return the number of 0 face-face connections (aka exposures) in the ROI
     */
    public long getExposures() {
        return exposures;
    }

    /**
     * build and analyze a voi super roi based on the voi array that is sent...
     * the array is copied and stored internally
     *
     * @param aROI the voi being added
     */
    public ROIObject(double[][] aROI) {
        // copy the VOI
        roi = new double[aROI.length][aROI[0].length];
        // The origin must be set before analyze() runs, because analyze adds it to maxCoord.
        origin = new coords2D(0, 0);
        for (int y = 0; y < roi.length; y++) {
            for (int x = 0; x < roi[0].length; x++) {
                roi[y][x] = aROI[y][x];
            }
        }
        // Every statistic is fixed here. Later writes to the array returned by getROI do not
        // update them.
        analyze();
    }

    /**
     * build and analyze a roi based on the VOI sent
     *
     * @param aVOI the VOI being added to the roi
     * @param aOrigin the origin of the VOI
     */
    public ROIObject(double[][] aVOI, coords2D aOrigin) {
        this(aVOI);
        origin = aOrigin;
        // analyze() ran while origin was still (0,0), so maxCoord holds local indices here and is
        // shifted into image coordinates only now. Any constructor that sets origin must repeat
        // this shift, or getMaxCoord will be wrong.
        maxCoord.setCoords(maxCoord.getX() + origin.getX(), maxCoord.getY() + origin.getY());
    }

    public ROIObject(double[][] aROI, coords2D aOrigin, double aPeakValue, double aPeakSD) {
        this(aROI, aOrigin);
        peakValue = aPeakValue;
        peakSD = aPeakSD;
    }

    public DefaultMutableTreeNode getAsTreeNode(int idx) {
        DefaultMutableTreeNode aNode = new DefaultMutableTreeNode(String.format("Object [%d]", idx));
        aNode.add(new DefaultMutableTreeNode(String.format("Peak = %.2f", getPeakValue())));
        aNode.add(new DefaultMutableTreeNode(String.format("Peak-SD = %.2f", getPeakSD())));
        aNode.add(new DefaultMutableTreeNode(String.format("Max  = %.2f", getMax())));
        aNode.add(new DefaultMutableTreeNode(String.format("Mean = %.2f", getMean())));
        aNode.add(new DefaultMutableTreeNode(String.format("Mean-SD= %.2f", getMeanSD())));
        aNode.add(new DefaultMutableTreeNode(String.format("Count= %d", getCount())));
        aNode.add(new DefaultMutableTreeNode(String.format("Connections= %d", getConnections())));
        aNode.add(new DefaultMutableTreeNode(String.format("Exposures  = %d", getExposures())));

        return aNode;
    }

    /**
     * check to see if this extent overlaps the extent sent
     *
     * @param aROIObject the voxels to check against
     * @return primitive boolean for whether anything in the two vois overlap
     */
    public boolean overlaps(ROIObject aROIObject) {
        // Positions are compared in image coordinates. Each positive voxel of the other object is
        // mapped into this object's local indices through both origins.
        coords2D objOrigin = aROIObject.origin;

        // for the overlap between the two vois
        for (int y = 0; y < aROIObject.getHeight(); y++) {
            for (int x = 0; x < aROIObject.getWidth(); x++) {
                if (aROIObject.getROI()[y][x] > 0) {

                    // find the location of the point in this ROIObject
                    int yn = (y + objOrigin.getY()) - origin.getY();
                    int xn = (x + objOrigin.getX()) - origin.getX();

                    // check to see if it lies within the ROI AND if that voxel has a value > 0
                    // if so then there is an overlap to signal
                    if (yn >= 0 && yn < this.getHeight() && xn >= 0 && xn < this.getWidth()) {
                        if (this.getROI()[yn][xn] > 0) {
                            return true;
                        }
                    }

                }
            }
        }

        return false;
    }

    public boolean encloses(ROIObject aVOIObject) {
        // Only the other object's rectangle center is tested. The bounds are inclusive at both
        // ends, so a center exactly at origin + width still counts.
        return (aVOIObject.getCenter().getX() >= this.getOrigin().getX() &&
                aVOIObject.getCenter().getX() <= this.getOrigin().getX() + this.getWidth() &&
                aVOIObject.getCenter().getY() >= this.getOrigin().getY() &&
                aVOIObject.getCenter().getY() <= this.getOrigin().getY() + this.getHeight());
    }

    public boolean encapsulates(ROIObject aVOIObj) {
        // True only when the other rectangle lies entirely within this one, edges included. The
        // voxel values are not consulted.
        return (aVOIObj.getOrigin().getX() >= this.getOrigin().getX() &&
                aVOIObj.getOrigin().getX() + aVOIObj.getWidth() <= this.getOrigin().getX() + this.getWidth() &&
                aVOIObj.getOrigin().getY() >= this.getOrigin().getY() &&
                aVOIObj.getOrigin().getY() + aVOIObj.getHeight() <= this.getOrigin().getY() + this.getHeight());
    }

    public void setPeakValue(double aValue) {
        peakValue = aValue;
    }

    public void setPeakCoord(coords2D aCoord) {
        peakCoord = aCoord;
    }

    public void setPeakStDev(double aValue) {
        peakSD = aValue;
    }

    public void setPeakParams(double aValue, double aSDValue, coords2D aCoord) {
        peakValue = aValue;
        peakSD = aSDValue;
        peakCoord = aCoord;
    }

    public double getPeakValue() {
        return (peakValue);
    }

    public double getPeakSD() {
        return (peakSD);
    }

    /**
     * @return the peakCoord
     */
    public coords2D getPeakCoord() {
        return peakCoord;
    }

    public double[][] getROI() {
        return roi;
    }

    public coords2D getOrigin() {
        return origin;
    }

    /**
     * used to load the roi into the larger VOI array - ostensibly the top level
     * roi
     *
     * @param target the target voi array
     * @return a voi array with this roi in it
     */
    public double[][] insertVOI(double[][] target) {
        // iterate across the internal ROI array and add all voxels to the target.
        for (int y = 0; y < roi.length; y++) {
            // Values are added, not copied, so overlapping regions accumulate. The target must
            // cover origin plus this size, or indexing throws.
            for (int x = 0; x < roi[0].length; x++) {
                // the value at this location is added to the target VOI array
                target[y + origin.getY()][x + origin.getX()] += roi[y][x];
            }
        }
        return target;
    }

    /**
     * analyze the super rectangle for various characteristics. these
     * characteristics are various types of statistics on the image elements
     * contained in the super rectangle.
     */
    private void analyze() {
        // an accumulator for image histogram
        voxelSet vs = new voxelSet();

        // an the various stats related things
        max = Double.MIN_VALUE;
        min = Double.MAX_VALUE;
        double sum = 0;
        double sumsqr = 0;
        double hsum = 0;
        double geom = 0; // geometric mean

        // the intensity weighted "center of mass" for the super rectangle and the count of active voxels
        count = 0;
        double ctrY = 0;
        double ctrX = 0;
        connections = 0;
        exposures = 0;
        // maxCoord is rebuilt on each analysis and filled with indices plus the origin current at
        // this time.
        maxCoord = new coords2D(0, 0);

        // do it all in a single pass for speed -- could do another pass for 2nd moments. oh well live a little
        for (int y = 0; y < roi.length; y++) {
            for (int x = 0; x < roi[0].length; x++) {
                // Only strictly positive voxels belong to the object. Zero and negative values are
                // treated alike as background, for counts, means, moments and the connection
                // tests.
                if (roi[y][x] > 0) {
                    double voxel = roi[y][x];
                    // count of valid voxels in the super rectangle
                    count++;

                    sum = sum + voxel;
                    sumsqr = sumsqr + (voxel * voxel);
                    ctrY += (voxel * y);
                    ctrX += (voxel * x);
                    hsum = hsum + (1.0 / voxel);
                    // Summing logs and exponentiating later keeps the geometric mean from
                    // overflowing a product of many voxels. For values 1 and 4: exp((0 + ln 4) /
                    // 2) = 2.
                    geom = geom + Math.log(voxel);

                    if (voxel > max) {
                        max = voxel;
                        maxCoord.setCoords(x + origin.getX(), y + origin.getY());
                    }
                    if (voxel < min && voxel > 0) {
                        min = voxel;
                    }
                    vs.addVoxel(voxel);

                    // compute the connections and exposures

                    // top of voxel
                    if (y <= 0 || roi[y - 1][x] == 0) {
                        exposures++;
                    } else {
                        connections++;
                    }

                    // bottom of the voxel
                    if (y >= roi.length - 1 || roi[y + 1][x] == 0) {
                        exposures++;
                    } else {
                        connections++;
                    }

                    // left side
                    if (x <= 0 || roi[y][x - 1] == 0) {
                        exposures++;
                    } else {
                        connections++;
                    }

                    // right side
                    if (x >= roi[0].length - 1 || roi[y][x + 1] == 0) {
                        exposures++;
                    } else {
                        connections++;
                    }

                }
            }
        }

        // When there are no positive voxels, only density, count, connections and exposures are
        // reset. The mean, stdev, moments and median keep their previous values, and ctrOfMass
        // stays null, so getCenterOfMass would throw.
        density = 0;
        if (count > 0) {
            // calculate the mean and standard deviation
            mean = (sum / (double) count);
            // Population variance as E[x²] − mean². For values 1 and 3: 10/2 − 2² = 1, so stdev is
            // 1. Rounding can make this slightly negative when all values are equal, and sqrt then
            // gives NaN.
            double var = (sumsqr / (double) count) - (mean * mean);
            stdev = Math.sqrt(var);

            // Harmonic mean is count / Σ(1/v). For values 1 and 3: 2 / (1 + 1/3) = 1.5. It is well
            // defined because every v is above zero.
            hmean = ((double) count) / hsum;

            median = vs.getMedian();

            // calculate the center of mass
            ctrY = ctrY / sum;
            ctrX = ctrX / sum;

            // The cast truncates toward zero. A centroid of 2.9 becomes index 2.
            ctrOfMass = new coords2D((int) ctrX, (int) ctrY);

            // values for geometric mean of the object
            geom = (geom) / (double) (count);
            gmean = Math.exp(geom);

            // the true density of the super rectangle i.e. the ratio of the nonzero voxels to the whole set of voxels inclduing 0's
            double density_den = (double) (roi.length * roi[0].length);
            density = (double) count / density_den;

            // each connection is counted from both of its voxels, so divide by two
            connections = connections / 2;

            // With one voxel, or with all voxels equal, m2 is 0, and the ratios below would divide
            // by zero. Both values are set to 0 instead.
            if (count > 1 && max > min) {
                // vars for the second through fourth moments needed to calculate the kurtosis and skew
                double m4 = 0;
                double m3 = 0;
                double m2 = 0;

                // accumulate the central moments
                for (int y = 0; y < roi.length; y++) {
                    for (int x = 0; x < roi[0].length; x++) {
                        if (roi[y][x] > 0) {

                            // kurtosis uses the sum of the 4th moment around mean
                            m4 = m4 + Math.pow((roi[y][x] - mean), 4);
                            // skew uses the sum of the third moment around mean
                            m3 = m3 + Math.pow((roi[y][x] - mean), 3);
                            // the sqrt(m2) is the std dev
                            m2 = m2 + Math.pow((roi[y][x] - mean), 2);
                        }
                    }
                }

                m4 = m4 / (double) count;
                m3 = m3 / (double) count;
                m2 = m2 / (double) count;

                // Excess kurtosis, which is the fourth standardized moment minus 3, so a normal
                // distribution scores 0.
                kurtosis = (m4 / (m2 * m2)) - 3;
                // Population skewness, m3 / m2^1.5, with no small-sample correction.
                skew = m3 / (Math.pow(m2, 3.0 / 2.0));
            } else {
                kurtosis = 0.0;
                skew = 0.0;
            }
        }
    }

    /**
     * @return the roiCompareMode
     */
    public ROIInterface.ROIComparator getRoiCompareMode() {
        return roiCompareMode;
    }

    /**
     * @param roiCompareMode the roiCompareMode to set
     */
    public void setRoiCompareMode(ROIInterface.ROIComparator roiCompareMode) {
        this.roiCompareMode = roiCompareMode;
    }
    /**
     * This mode is per instance. It is the mode of the ROIObject used as the Comparator that
     * decides the ordering, not the modes of the objects being compared.
     */
    private ROIComparator roiCompareMode = ROIComparator.MAXVALUE;

    @Override
    public int compare(Object o1, Object o2) {
        ROIObject v1 = (ROIObject) o1;
        ROIObject v2 = (ROIObject) o2;

        switch (roiCompareMode) {
            case MAXVALUE:
                // The comparison is ascending. Sorting with this comparator puts the smallest max
                // first.
                return (v1.getMax() < v2.getMax() ? -1 : (v1.getMax() > v2.getMax() ? 1 : 0));
            case PEAKVALUE:
                return (v1.getPeakValue() < v2.getPeakValue() ? -1 :
                       (v1.getPeakValue() > v2.getPeakValue() ? 1 : 0));
        }

        // Reached for any mode without a case above, in which case all objects compare as equal.
        return 0;
    }
}
