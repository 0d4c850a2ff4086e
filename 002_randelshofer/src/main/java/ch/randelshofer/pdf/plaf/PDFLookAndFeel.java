/*
 * Builds and caches the Swing defaults table for the PDF viewer's look and feel, layering
 * image-based borders, icons, fonts and colors over the table that BasicLookAndFeel produces. The
 * first call to getDefaults builds the table through initColorDefaults, and later calls reuse it.
 * The typed getters and the static install helpers all read from one lazily created shared
 * instance. The image helpers load images from class-path resources next to this class. Several of
 * them split one image strip into per-state borders or icons.
 */
package ch.randelshofer.pdf.plaf;

import ch.randelshofer.gui.border.ColorBorder;
import ch.randelshofer.gui.border.ImageBevelBorder;
import ch.randelshofer.gui.border.ScrollBarThumbBorder;
import ch.randelshofer.gui.icon.ButtonStateIcon;
import ch.randelshofer.gui.icon.SliderThumbIcon;
import ch.randelshofer.pdf.plaf.color.GradientColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.DimensionUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.IconUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicLookAndFeel;

import org.monte.media.image.Images;

public class PDFLookAndFeel extends BasicLookAndFeel {
    /**
     * Absolute class-path prefix; the relative "images/..." paths passed to makeImage resolve to
     * this same folder because Class.getResource resolves them against this class's package.
     */
    protected static final String commonDir = "/ch/randelshofer/pdf/plaf/images/";
    /**
     * Shared instance used by the static install helpers. It is separate from any instance handed
     * to UIManager, although both build the same table.
     */
    private static PDFLookAndFeel instance;
    /**
     * Built on the first getDefaults call and returned unchanged afterwards.
     */
    private UIDefaults defaults;
    
    /** Creates a new instance. */
    public PDFLookAndFeel() {
    }
    
    public static PDFLookAndFeel getInstance() {
        // Created on first use only; every later call returns the same object.
        if (instance == null) {
            instance = new PDFLookAndFeel();
        }
        return instance;
    }

    public String getName() {
        return "PDF Look and Feel";
    }

    public String getID() {
        return "PDF";
    }

    public String getDescription() {
        return "PDF Look and Feel";
    }

    public boolean isNativeLookAndFeel() {
        return false;
    }

    public boolean isSupportedLookAndFeel() {
        return true;
    }


    public UIDefaults getDefaults() {
        // The basic table is built first so that initColorDefaults can overwrite its entries. Once
        // cached, the table is never rebuilt, so later changes to the overrides have no effect on
        // an instance that has already been queried.
        if (defaults == null) {
            UIDefaults table = super.getDefaults();
            initColorDefaults(table);
            defaults = table;
           
        }
        return defaults;
    }

    public boolean getBoolean(Object key) {
        return getDefaults().getBoolean(key);
    }

    public Color getColor(Object key) {
        return getDefaults().getColor(key);
    }

    public Font getFont(Object key) {
        return getDefaults().getFont(key);
    }

    public Border getBorder(Object key) {
        return getDefaults().getBorder(key);
    }

    public Insets getInsets(Object key) {
        return getDefaults().getInsets(key);
    }

    public Icon getIcon(Object key) {
        return getDefaults().getIcon(key);
    }

    /** Returns an object from the UIDefaults of this look and feel. */
    public Object get(Object key) {
UIManager.get(key);
        // The value comes from this look and feel's own cached table, not from whichever look and
        // feel UIManager currently has installed.
        return getDefaults().get(key);
    }

    /**
     * The array below alternates key and value. A null value, as for "Label.border" or
     * "SplitPane.border", removes that key from the table, so a later lookup of it returns null.
     * For example, installBorder with "SplitPane.border" ends up setting no border on the split
     * pane.
     */
    protected void initColorDefaults(UIDefaults table) {
        // One font object is shared by the label, text-field and thumbnail entries, so those
        // components render text in the same face and size.
        FontUIResource font = new FontUIResource("Arial", Font.PLAIN, 13);
        FontUIResource emphasizedFont = new FontUIResource("Arial", Font.BOLD, 13);
        Object textFieldBorder = new PDFTextFieldBorder.UIResource(commonDir+"TextField.borders.png", new Insets(5,4,4,4), new Insets(3,3,3,3));
        Object[] uiDefaults = {
            "Button.opaque", Boolean.FALSE,

            "Label.font", font,
            "Label.opaque", Boolean.FALSE,
            "Label.border", null,
            
            "ScrollBar.minimumThumbSize",new DimensionUIResource(24, 24),
            "ScrollBar.smallMinimumThumbSize",new DimensionUIResource(18, 18),
            "ScrollBar.maximumThumbSize",new DimensionUIResource(Integer.MAX_VALUE, Integer.MAX_VALUE),

            "ScrollBar.hThumbBorder",new ScrollBarThumbBorder(Images.createImage(PDFLookAndFeel.class, commonDir+"ScrollBar.hThumbs.png"), 5, false, new Insets(0, 14, 0, 14), new Insets(0, 0, 0, 0), true),
            "ScrollBar.hTrack",  makeImageBevelBorder(commonDir+"ScrollBar.hTrack.png",   new Insets(0,0,0,0)),
            "ScrollBar.sep.hButtons",    makeImageBevelBorders(commonDir+"ScrollBar.sep.hButtons.png",   new Insets(14,26,0,26), 4, false),
            "ScrollBar.vThumbBorder",new ScrollBarThumbBorder(Images.createImage(PDFLookAndFeel.class, commonDir+"ScrollBar.vThumbs.png"), 5, true, new Insets(14, 0, 14, 0), new Insets(0, 0, 0, 0), true),
            "ScrollBar.vTrack",   makeImageBevelBorder(commonDir+"ScrollBar.vTrack.png",   new Insets(0,0,0,0)),
            "ScrollBar.sep.vButtons",    makeImageBevelBorders(commonDir+"ScrollBar.sep.vButtons.png",   new Insets(26,14,26,0), 4, true),
            "ScrollBar.focusable", Boolean.FALSE,
            
            "Slider.horizontalTracks", makeImageBevelBorders(commonDir+"Slider.horizontalTracks.png", new Insets(5, 4, 0, 4), 2, false), 
            "Slider.roundThumb", new SliderThumbIcon(Images.createImage(PDFLookAndFeel.class, commonDir+"Slider.roundThumbs.png"), 6, true),
           
            "SplitPane.opaque", Boolean.TRUE,            
            "SplitPane.background", new ColorUIResource(0x999999),
            "SplitPane.thumbDimple", new ImageIcon(Images.createImage(PDFLookAndFeel.class, commonDir+"SplitPane.thumbDimple.png")),
            "SplitPane.border", null,
            "SplitPane.dividerSize", 9,
            "SplitPaneDivider.border", null,
            
            "TextField.font", font,
            "TextField.border",textFieldBorder,
            "TextField.opaque", Boolean.FALSE,
            "TextField.background",new ColorUIResource(0xffffff),
            "TextField.selectionBackground",new ColorUIResource(0xb5d5ff),
            "TextField.selectionForeground",new ColorUIResource(0x000000),
            "TextField.autoSelect", Boolean.TRUE,
            "TextField.margin",new InsetsUIResource(1,1,1,1),
            
            "ToolBar.border",new BorderUIResource.CompoundBorderUIResource(new ColorBorder.UIResource(new Color(0x666666),new Insets(0,0,1,0)), new BorderUIResource.EmptyBorderUIResource(1, 5, 1, 5)),
            "ToolBar.background", new GradientColor(new Color(0xe9e9e9),new Color(0xe9e9e9),new Color(0xcccccc)),
            "ToolBar.separatorSize", new DimensionUIResource(10, 28),
            "ToolBarSeparator.foreground", new ColorUIResource(0x999999),
            
            "Viewport.background",new ColorUIResource(0x999999),
            
            "ScrollPane.viewportBorder", makeImageBevelBorder(commonDir+"ScrollPane.viewportBorder.png", new Insets(4,0,0,0),new Insets(0,0,0,0), false),
            
            "ThumbnailsPanel.font", font,
            "ThumbnailsPanel.selectionFont", emphasizedFont,
            "ThumbnailsPanel.iconTextGap", new Integer(2),
            "ThumbnailsPanel.foreground", new ColorUIResource(0x000000),
            "ThumbnailsPanel.background", new ColorUIResource(0x999999),
            "ThumbnailsPanel.selectionForeground", new ColorUIResource(0xffffff),
            "ThumbnailsPanel.selectionBackground", new ColorUIResource(0x66cc),            
            "ThumbnailsPanel.thumbnailBorders", makeImageBevelBorders(commonDir+"thumbnail.borders.png", new Insets(7,7,8,7), new Insets(3, 4, 5, 4), 2, true, false),

             "PagePanel.border", new BorderUIResource.EmptyBorderUIResource(3, 4, 6, 4),            
             "Page.border", new ImageBevelBorder(makeImage("images/page.border.png"),new Insets(9, 8, 10, 8), new Insets(3, 4, 6, 4), false),

            "View.nextPageIcon",new ButtonStateIcon(makeImage("images/view.nextPage.png"), 6, true), 
            "View.previousPageIcon",new ButtonStateIcon(makeImage("images/view.previousPage.png"), 6, true), 
            "View.fitWidthIcon",new ButtonStateIcon(makeImage("images/view.fitWidth.png"), 6, true), 
            "View.fitPageIcon",new ButtonStateIcon(makeImage("images/view.fitPage.png"), 6, true), 
            "View.rotatePageIcon",new ButtonStateIcon(makeImage("images/view.rotatePage.png"), 6, true), 
            "View.openInNewWindowIcon",new ButtonStateIcon(makeImage("images/view.openInNewWindow.png"), 6, true), 
            "View.printIcon",new ButtonStateIcon(makeImage("images/view.print.png"), 6, true), 

        };
        // Keys already present from the basic table are replaced, and keys not listed here keep
        // their basic values.
        table.putDefaults(uiDefaults);
    }
    /**
     * The location is resolved relative to this class's package. "images/view.print.png" therefore
     * becomes "/ch/randelshofer/pdf/plaf/images/view.print.png". When the resource is absent, a
     * warning is printed and null is returned instead of an exception being thrown.
     */
    protected Image makeImage(String location) {
        URL resource = PDFLookAndFeel.class.getResource(location);
        if (resource == null) {
            System.err.println("Warning: PDFButtonBorder couldn't find resource for " + location);
            return null;
        }
        return Images.createImage(resource);
    }
    
    /**
     * The border is replaced only when the component has none or has one installed by a look and
     * feel. A border the application set itself survives a look-and-feel change.
     */
    public static void installBorder(JComponent c, String defaultBorderName) {
        Border b = c.getBorder();
        if (b == null || b instanceof UIResource) {
            c.setBorder(PDFLookAndFeel.getInstance().getBorder(defaultBorderName));
        }
    }
    /**
     * The font follows the same rule as installBorder: it is replaced only when it is null or a
     * UIResource. Colors are then handled the same way by installColors.
     */
    public static void installColorsAndFont(JComponent c, String defaultBgName, String defaultFgName, String defaultFontName) {
        Font f = c.getFont();
        if (f == null || f instanceof UIResource) {
            c.setFont(PDFLookAndFeel.getInstance().getFont(defaultFontName));
        }
        installColors(c, defaultBgName, defaultFgName);
    }
    /**
     * Background and foreground are checked independently. A client-set background is kept even
     * when the foreground is replaced.
     */
    public static void installColors(JComponent c, String defaultBgName, String defaultFgName) {
        Color bg = c.getBackground();
        if (bg == null || bg instanceof UIResource) {
            c.setBackground(PDFLookAndFeel.getInstance().getColor(defaultBgName));
        }

        Color fg = c.getForeground();
        if (fg == null || fg instanceof UIResource) {
            c.setForeground(PDFLookAndFeel.getInstance().getColor(defaultFgName));
        }
    }
    protected Object makeBufferedImage(String location) {
        return Images.createImage(PDFLookAndFeel.class, location);
    }
    /**
     * Returns an Icon array with one entry per state, in the order Images.split yields them. A
     * value of 0 for states gives an empty array.
     */
    protected static Object makeIcons(String location, int states, boolean horizontal) {
        Icon[] icons = new Icon[states];
        BufferedImage[] images = Images.split(Images.createImage(PDFLookAndFeel.class, location), states, horizontal);
        for (int i=0; i < states; i++) {
            icons[i] = new IconUIResource(new ImageIcon(images[i]));
        }
        return icons;
    }
    /**
     * The same insets serve for slicing the image and as the border's insets, and the middle is
     * not filled.
     */
    protected Object makeImageBevelBorder(String location, Insets insets) {
        return makeImageBevelBorder(location, insets, false);
    }
    protected Object makeImageBevelBorder(String location, Insets insets, boolean fill) {
        return new ImageBevelBorder.UIResource(Images.createImage(PDFLookAndFeel.class, location), insets, insets, fill);
    }
    /**
     * The image insets control how the picture is sliced, while the border insets set the space
     * reported to the component. The two may differ, as with the viewport border, which uses
     * (4,0,0,0) for the image and zero for the border.
     */
    protected Object makeImageBevelBorder(String location, Insets imageInsets, Insets borderInsets, boolean fill) {
        return new ImageBevelBorder.UIResource(Images.createImage(PDFLookAndFeel.class, location), imageInsets, borderInsets, fill);
    }
    /**
     * This convenience form fills the middle, unlike the single-border
     * makeImageBevelBorder(location, insets). For example, "ScrollBar.sep.hButtons" with 4 states
     * yields a Border array of length 4.
     */
    protected Object makeImageBevelBorders(String location, Insets insets, int states, boolean horizontal) {
        return makeImageBevelBorders(location, insets, insets, states, horizontal, true);
    }
    protected Object makeImageBevelBorders(String location, Insets imageInsets, Insets borderInsets, int states, boolean horizontal, boolean fill) {
        // The strip is cut into `states` pieces along the axis chosen by `horizontal`, and each
        // piece becomes one border, all sharing the same insets and fill flag.
        BufferedImage[] images = Images.split(Images.createImage(PDFLookAndFeel.class, location), states, horizontal);
        Border[] borders = new Border[states];
        for (int i=0; i < states; i++) {
            borders[i] = new ImageBevelBorder(images[i], imageInsets, borderInsets, fill);
        }
        return borders;
    }
    
}
