/*
 * Builds a Voxel from a coordinate and value by passing the coordinate's z, y and x to Voxel's
 * constructor, and returns it again through getCoords.
 */
package draberex.ui.display;

import lorneVio.Voxel;
import lorneVio.geom.coords3D;

/**
 * A voxel's coordinate and its value, sent with MSG_IMAGE_DISPLAY_VOXEL_REPORT.
 */
public class voxelReporter extends Voxel {

    public voxelReporter(coords3D coordinate, double value) {
        super(coordinate.getZ(), coordinate.getY(), coordinate.getX(), value);
    }

    public coords3D getCoordinate() {
        return getCoords();
    }
}
