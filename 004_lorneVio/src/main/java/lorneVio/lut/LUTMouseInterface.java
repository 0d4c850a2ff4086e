/*
 * Declares a LUT floor and ceiling as plain doubles and as JavaFX DoubleProperty objects, together
 * with reset and zoom actions and a MouseState enum of tracking modes.
 */
package lorneVio.lut;

import javafx.beans.property.DoubleProperty;

public interface LUTMouseInterface {

    enum MouseState {
        NotTracking,
        AdjustingCeiling,
        AdjustingFloor,
        Moving
    };

    double getLUTCeiling();

    void setLUTCeiling(double aLUTCeiling);

    DoubleProperty getLUTCeilingProperty();

    double getLUTFloor();

    void setLUTFloor(double aLUTFloor);

    DoubleProperty getLUTFloorProperty();

    void reset();

    void zoom();

}
