package lorneVio.lut;

/**
 * Defines properties and property change events for LUT objects
 *
 */
public interface LUTInterface
{

    //*****************************************************************
    // Properties
    //*****************************************************************
    /**
     * LUT window and level change property
     */
    public static final String MSG_CHANGE_WINDOWLEVEL = "MSG_CHANGE_WINDOWLEVEL";
    /**
     * LUT change property
     */
    public static final String MSG_CHANGE_LUT = "MSG_CHANGE_LUT";
    /**
     * Current LUT inverted property
     */
    public static final String MSG_INVERT_LUT = "MSG_INVERT_LUT";
    /**
     * The name of the current LUT
     */
    public static final String PROP_IMAGE_DISPLAY_LUT = "IMAGE_DISPLAY_LUT";
    /**
     * Whether the current LUT is inverted
     */
    public static final String PROP_IMAGE_DISPLAY_LUT_INVERTED = "IMAGE_DISPLAY_LUT_INVERTED";
}
