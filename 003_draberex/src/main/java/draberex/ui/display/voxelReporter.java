package draberex.ui.display;

import lorneVio.geom.coords3D;

/**
 * A voxel's coordinate and its value, sent with MSG_IMAGE_DISPLAY_VOXEL_REPORT.
 */
public class voxelReporter {

    private final coords3D coordinate;
    private final double value;

    public voxelReporter(coords3D coordinate, double value) {
        this.coordinate = coordinate;
        this.value = value;
    }

    public coords3D getCoordinate() {
        return coordinate;
    }

    public double getValue() {
        return value;
    }
}
