/*
 * Pairs a time index with a 3D point, where -1 time marks unset; getCoords returns the stored
 * object itself.
 */
package lorneVio.geom;

public class coords4D {

    private int _time = -1;
    private coords3D _coords = null;

    public coords4D() {

        _time = -1;
        _coords = new coords3D();
    }

    public coords4D(int time, coords3D coords) {

        _time = time;
        // Stores the caller's coords3D reference as it is, null included, so later setter calls on
        // it are visible here.
        _coords = coords;

    }

    public coords4D(int time, int x, int y, int z) {

        _time = time;
        _coords = new coords3D(x,y,z);

    }

    public coords3D getCoords() {
        return _coords;
    }

    public int getTime() {
        return _time;
    }

}
