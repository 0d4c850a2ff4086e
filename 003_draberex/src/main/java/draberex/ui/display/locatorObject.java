package draberex.ui.display;

import lorneVio.geom.coords3D;

/**
 * Data structure used to hold the information related to a disease locator
 * object.
 */
class locatorObject {

    /**
     * 3D coordinates of the top left corner of the locator box.
     */
    coords3D myOrigin;

    /**
     * 3D dimensions of the locator box.
     */
    int myDepth, myHeight, myWidth;

    /**
     * Creates an instance of the disease locator.
     *
     * @param origin   the coordinates of the top left corner of the displayed
     *                 locator.
     * @param z  the depth of the displayed locator
     * @param y the height of the displayed locator
     * @param x  the width of the displayed locator
     */
    public locatorObject(coords3D origin, int z, int y, int x) {
        // The origin is stored as passed, so later changes to that object move this locator. The
        // arguments run depth, height, width, in z, y, x order.
        myOrigin = origin;
        myDepth = z;
        myHeight = y;
        myWidth = x;
    }

}
