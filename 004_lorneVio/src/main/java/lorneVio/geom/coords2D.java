package lorneVio.geom;

/**
 * Integer 2D coordinate pair where -1 in either axis marks an unset coordinate.
 */
public class coords2D {

    private int theXCoordinate;
    private int theYCoordinate;

    //a no-args constructor initializing the coordinate set to (-1,-1)
    public coords2D() {
        theXCoordinate = -1;
        theYCoordinate = -1;
    }

    //a full-args constructor
    public coords2D(int X, int Y) {
        theXCoordinate = X;
        theYCoordinate = Y;
    }

    public void setCoords(int X, int Y) {
        theXCoordinate = X;
        theYCoordinate = Y;
    }

    //method chaining require returning the object; though this violates a strict definition
    //of the setter method paradigm, is very useful in java coding
    public coords2D setCoords2(int X, int Y) {
        theXCoordinate = X;
        theYCoordinate = Y;
        return(this);
    }

    public int getX() { return(theXCoordinate); }

    public int getY() { return(theYCoordinate); }

    public void setX(int newX) { theXCoordinate = newX; }    

    public void setY(int newY) { theYCoordinate = newY; }

    /**
     * False if either axis is -1, so a legitimate -1 coordinate also reads as invalid.
     */
    public boolean areValid() {
        return ((theYCoordinate != -1) && (theXCoordinate != -1));
    }

    /**
     * Compares by value; target must not be null.
     */
    public boolean isEqualTo(coords2D target) {
        return ((getX() == target.getX()) && (getY() == target.getY()));
    }

    //creates a copy of this set of coordinates
    public coords2D copy() {
        return new coords2D(getX(), getY());
    }

}
