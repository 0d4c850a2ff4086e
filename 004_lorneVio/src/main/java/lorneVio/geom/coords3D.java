/*
 * Holds a mutable integer point in three dimensions, with -1 on an axis meaning unset. areValid is
 * true only when no axis is -1. The delta getters return an offset value and leave the point
 * unchanged. adjustCoords moves the point itself. toPoint3D converts it to a JavaFX Point3D.
 */
package lorneVio.geom;

import javafx.geometry.Point3D;

public class coords3D {

    private int theZCoordinate;
    private int theYCoordinate;
    private int theXCoordinate;

    //a no-args constructor initializing the coordinate set to (-1,-1,-1)
    public coords3D() {
        // All three axes start at the -1 sentinel, so areValid returns false until each axis is
        // set.
        theXCoordinate = -1;
        theYCoordinate = -1;
        theZCoordinate = -1;
    }

    //a full-args constructor
    public coords3D(int X, int Y, int Z) {
        theXCoordinate = X;
        theYCoordinate = Y;
        theZCoordinate = Z;
    }

    public void setCoords(int X, int Y, int Z) {
        theXCoordinate = X;
        theYCoordinate = Y;
        theZCoordinate = Z;
    }

    /**
     * Adds the deltas in place; for example, (1,2,3) adjusted by (1,-1,0) becomes (2,1,3).
     */
    public void adjustCoords(int X, int Y, int Z) {
        theXCoordinate += X;
        theYCoordinate += Y;
        theZCoordinate += Z;
    }

    public int getX() { return(theXCoordinate); }

    public int getY() { return(theYCoordinate); }

    public int getZ() { return(theZCoordinate); }

    /**
     * Read-only offset: with x = 4, getX(-1) returns 3 and x stays 4.
     */
    public int getX(int deltaX) { return(theXCoordinate + deltaX); }

    public int getY(int deltaY) { return(theYCoordinate + deltaY); }

    public int getZ(int deltaZ) { return(theZCoordinate + deltaZ); }

    public void setX(int newX) { theXCoordinate = newX; }

    public void setY(int newY) { theYCoordinate = newY; }

    public void setZ(int newZ) { theZCoordinate = newZ; }

    public boolean areValid() {
        // A real coordinate of -1 on any axis also counts as invalid.
        return ((theZCoordinate != -1) && (theYCoordinate != -1) && (theXCoordinate != -1));
    }

    public Point3D toPoint3D() {
        // The int values widen to the double fields of Point3D.
        return new Point3D(getX(), getY(), getZ());
    }


}
