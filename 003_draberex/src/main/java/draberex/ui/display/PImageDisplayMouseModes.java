package draberex.ui.display;

/**
 * Generic interface for the mouse modes used with the image view panel components
 */
public interface PImageDisplayMouseModes {
    
    /**
     * Plain constants with no default or parsing helper.
     */
    public static enum MOUSE_MODE {REPORTER,SCROLLER,TRACKER,WINDOW_LEVEL}
    
}
