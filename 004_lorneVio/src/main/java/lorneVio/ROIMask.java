/*
 * Crops a 2-D region of interest to its bounding box and keeps a boolean mask of its positive
 * cells plus the box's top-left corner in the full image. Mask cell [y][x] maps to image cell [y +
 * origin y][x + origin x], which every method uses to read from or clear a full-size array; with
 * origin x 3, y 5, mask cell [1][2] maps to image [6][5].
 */
package lorneVio;

import lorneVio.geom.coords2D;
import lorneVio.geom.extents2D;

public class ROIMask {

    private boolean[][] myROIMask = null;
    private coords2D origin = null;

    /**
     * Cells inside the box become true only where roi > 0, so zero and negative cells are left out
     * of the mask.
     */
    public ROIMask(double[][] roi) {
        extents2D objExtents = MatrixOps.getExtents2D(roi);
        this.origin = objExtents.getUpperLeft();
        // extents2D's width and height leave out the last column and row of the box.
        this.myROIMask = new boolean[objExtents.getHeight() + 1][objExtents.getWidth() + 1];
        for (int y = 0; y < this.myROIMask.length; y++) {
            for (int x = 0; x < this.myROIMask[0].length; x++) {
               this.myROIMask[y][x] = roi[y+this.origin.getY()][x+this.origin.getX()] > 0.0;
            }
        }
    }

    public boolean[][] getROIMask() {
        return this.myROIMask;
    }

    public coords2D getOrigin() {
        return this.origin;
    }

    public int countVoxels() {
        int count = 0;
        for (int y = 0; y < this.myROIMask.length; y++) {
            for (int x = 0; x < this.myROIMask[0].length; x++) {
                if (myROIMask[y][x]) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * With no positive voxel the box is one false cell; isMaskValid(minSize) rejects that.
     */
    public boolean isMaskValid() {
        return (this.myROIMask.length > 0) && (this.myROIMask[0].length > 0);
    }

    /**
     * With minSize 0 or less, a box with no true cell still passes.
     */
    public boolean isMaskValid(int minSize) {
        return isMaskValid() && (countVoxels() >= minSize);
    }


    /**
     * Returns a box-sized array holding area's values under the mask and 0 elsewhere, tagged with
     * the same origin.
     */
    public ROIObject applyMask( double[][] area) {
        double[][] data = new double[myROIMask.length][myROIMask[0].length];
        for (int y = 0; y < this.myROIMask.length; y++) {
            for (int x = 0; x < this.myROIMask[0].length; x++) {
                data[y][x] = myROIMask[y][x]? area[y+this.origin.getY()][x+this.origin.getX()] : 0;
            }
        }
        return new ROIObject(data, this.origin);
    }

    /**
     * As above, but a masked cell below floor also becomes 0; with floor 2, a masked 1.5 gives 0
     * and a masked 2 stays 2.
     */
    public ROIObject applyMask(double[][] area, double floor) {
        double[][] data = new double[myROIMask.length][myROIMask[0].length];
        for (int y = 0; y < this.myROIMask.length; y++) {
            for (int x = 0; x < this.myROIMask[0].length; x++) {
                if ( myROIMask[y][x] && (area[y+this.origin.getY()][x+this.origin.getX()]>=floor)) {
                    data[y][x] = area[y + this.origin.getY()][x + this.origin.getX()];
                }
            }
        }
        return new ROIObject(data, this.origin);
    }

    /**
     * Zeroes area in place under the mask and returns that same array; cells outside the box are
     * untouched.
     */
    public double[][] clearMask( double[][] area) {
        for (int y = 0; y < this.myROIMask.length; y++) {
            for (int x = 0; x < this.myROIMask[0].length; x++) {
                if ( myROIMask[y][x]){
                    area[y + this.origin.getY()][x + this.origin.getX()] = 0;
                }
            }
        }
        return area;
    }

}
