package lorneVio.lut;

/**
 * <h2>MouseStateInterface</h2>
 *
 * MouseStateInterface is used for coordinating mouse events and specifying important state information for
 * certain key actions that are used in the manipulation of lookup tables.
 * 
 */
public interface MouseStateInterface {
    /**
     * Which part of the LUT a mouse drag is changing, or none.
     */
    public enum MouseState { NotTracking, AdjustingTop, AdjustingBottom, Moving };
}
