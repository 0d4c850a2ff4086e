package lorneVio;

import java.util.TreeSet;

import utils.MathUtilities;

/**
 * Keeps one entry per distinct value, in ascending order, each with how many voxels carried that
 * value.
 */
public class voxelSet {

    private TreeSet<voxelEntry> voxels = new TreeSet<voxelEntry>();

    public voxelSet() {};

    public void addVoxel(double aValue) {

        // TreeSet.add returns false when an equal entry exists, so the duplicate's count is added
        // to the stored entry found by a linear scan on exact value.
        if (! voxels.add(new voxelEntry(aValue)))
            for (voxelEntry ve : voxels)
                if (ve.getValue() == aValue) {
                    ve.incCount();
                    break;
                }
    }

    public void addVoxel(double aValue, long aCount) {
        // A rejected add means the value is already present; aCount is then added to that entry
        // instead of inserting a second one.
        if (!voxels.add(new voxelEntry(aValue, aCount)))
            for (voxelEntry ve : voxels)
                if (ve.getValue() == aValue) {
                    ve.incCount(aCount);
                    break;
                }

    }

    public int size() {
        return voxels.size();
    }

    public double[] getArray() {
        double[] vector = new double[voxels.size()];
        int i = 0;

        for (voxelEntry ve : voxels) {
            vector[i] = ve.getValue();
            i++;
        }

        return vector;
    }

    public double[][] getHistogram() {
        // Rows follow ascending value order; column 0 is the value and column 1 its count.
        double[][] histogram = new double[size()][2];
        Object[] ves = voxels.toArray();
        for (int i = 0; i < ves.length; i++) {
            voxelEntry ve = (voxelEntry) ves[i];
            histogram[i][0] = ve.getValue();
            histogram[i][1] = ve.getCount();
        }
        return histogram;
    }

    private voxelEntry getMedianVoxel(TreeSet<voxelEntry> src) {
        //calculate total number of voxels in the set
        long totalVoxels = 0;

        //count the number of voxels
        for (voxelEntry ve : src)
            totalVoxels += ve.getCount();

        //if no voxels, return
        if (totalVoxels == 0)
            return null;

        //if there is only one voxel, get it
        if (totalVoxels == 1)
            return src.first();

        voxelEntry ve2;

        // Example: counts 2,3,5 give a total of 10 and index 5; the running count reaches 5 at the
        // second bin, so the even-total branch averages its value with the next bin's.
        long medianIdx = totalVoxels / 2;
        long count = 0;
        //calculate which voxel bin has the median
        for (voxelEntry ve : src) {
            count += ve.getCount();

            //if this is the median and there are an even number of voxels, then must do some work
            if ((count == medianIdx) && (!MathUtilities.isOdd(totalVoxels))) {
                // higher() returns null when ve is the last entry, so this step needs a following
                // bin.
                ve2 = src.higher(ve);
                //the two middle voxels lie in this bin and the next, so take the average of their values
                return new voxelEntry((ve.getValue() + ve2.getValue()) / 2.0, ve.getCount());
            }
            else if (count > medianIdx)
                return ve;
        }

        // Reached only if the running count never passes the median index.
        return null;
    }

    public double getMedian() {

        voxelEntry ve = getMedianVoxel(voxels);

        if (ve != null)
            return ve.getValue();

        // An empty set reports 0, which cannot be told apart from a real median of 0.
        return 0;
    }

    /**
     * Collects every entry sharing the highest count; a new maximum discards earlier candidates.
     */
    private TreeSet<voxelEntry> getModalValues(TreeSet<voxelEntry> src) {

        TreeSet<voxelEntry> modalValues = new TreeSet<voxelEntry>();

        //identify the value of the mode
        long maxCount = 0;
        for (voxelEntry ve : src) {
            if (ve.getCount() > maxCount) {
                modalValues.clear();
                maxCount = ve.getCount();
                modalValues.add(ve);
            }
            else if (ve.getCount() == maxCount)
                modalValues.add(ve);
        }

        return modalValues;
    }

    public double getModal() {
        TreeSet<voxelEntry> modalValues = getModalValues(voxels);
        voxelEntry ve = null;
        // Ties between several modes are resolved by taking the median of the tied entries.
        if (modalValues.size() > 1)
            ve = getMedianVoxel(modalValues);
        else if (modalValues.size() == 1)
            ve = modalValues.first();
        return ve != null ? ve.getValue() : 0;
    }

}
