/*
 * Stores an axis-aligned box as two integer corners with inclusive bounds, so each size is the
 * difference plus one. Corner getters return new coords3D copies. The int setters take their
 * arguments in z, y, x order. The box is valid while each lower coordinate is at most its upper
 * one.
 */
package lorneVio.geom;

public class extents3D {

    private int x0, y0, z0;
    private int x1, y1, z1;

    public extents3D(int X0, int Y0, int Z0, int X1, int Y1, int Z1) {

        x0 = X0; y0 = Y0; z0 = Z0; x1 = X1; y1 = Y1; z1 = Z1;

    }

    public coords3D getUpperLeft() {

        return new coords3D(x0, y0, z0);

    }

    public coords3D getLowerRight() {

        return new coords3D(x1, y1, z1);

    }

    public void setUpperLeft(coords3D coords) {

        x0 = coords.getX();
        y0 = coords.getY();
        z0 = coords.getZ();

    }

    /**
     * The arguments come in z, y, x order, the reverse of the coords3D constructor, so
     * setUpperLeft(1, 2, 3) sets x0 = 3 and z0 = 1.
     */
    public void setUpperLeft(int z, int y, int x) {

        x0 = x; y0 = y; z0 = z;
    }

    public void setLowerRight(coords3D coords) {

        x1 = coords.getX();
        y1 = coords.getY();
        z1 = coords.getZ();

    }

    public void setLowerRight(int z, int y, int x) {

        x1 = x; y1 = y; z1 = z;
    }

    public boolean areValid() {

        // A single-voxel box, with equal corners, is valid and measures 1 on each axis.
        return ((x0 <= x1) && (y0 <= y1) && (z0 <= z1));

    }

    public int getDepth() {

        // Inclusive bounds: z0 = 2 and z1 = 5 give a depth of 4 slices.
        return z1 - z0 + 1;
    }

    public int getHeight() {

        return y1 - y0 + 1;
    }

    public int getWidth() {

        return x1 - x0 + 1;
    }

}
