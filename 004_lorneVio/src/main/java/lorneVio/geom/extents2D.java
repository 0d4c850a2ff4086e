/*
 * Stores a rectangle as two integer corners. The corner getters build new coords2D objects, so
 * editing a returned object leaves the extents unchanged. Width and height are plain differences,
 * and the extents are valid while neither corner coordinate passes the other.
 */
package lorneVio.geom;

public class extents2D {

    private int x0, y0;
    private int x1, y1;

    public extents2D (int X0, int Y0, int X1, int Y1) {

        x0 = X0; y0 = Y0; x1 = X1; y1 = Y1;
    }

    public coords2D getUpperLeft() {

        return new coords2D(x0, y0);

    }

    public coords2D getLowerRight() {

        return new coords2D(x1, y1);

    }

    public void setUpperLeft(coords2D coords) {

        x0 = coords.getX();
        y0 = coords.getY();

    }

    public void setUpperLeft(int x, int y) {

        x0 = x; y0 = y;
    }

    public void setLowerRight(coords2D coords) {

        x1 = coords.getX();
        y1 = coords.getY();

    }

    public void setLowerRight(int x, int y) {

        x1 = x; y1 = y;
    }

    public int getWidth() {

        // Exclusive span: x0 = 2 and x1 = 5 give 3, and equal corners give 0.
        return x1 - x0;

    }

    public int getHeight() {

        return y1 - y0;

    }

    public boolean areValid() {

        // Equal corners still count as valid; they give width and height 0.
        return ((x0 <= x1) && (y0 <= y1));

    }

}
