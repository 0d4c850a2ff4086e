package lorneVio.lut;

public interface LUTMouseInterface {

    /**
     * Which drag action the mouse is performing on the LUT window, if any.
     */
    enum MouseState {
        NotTracking,
        AdjustingCeiling,
        AdjustingFloor,
        Moving
    };

}
