/*
 * Wraps a PImageDisplay volume viewer in a panel of Swing controls and keeps the two in step in
 * both directions. User actions on the layout combo box, the axial, sagital and coronal sliders,
 * the MIP rotation slider with its view buttons, the cine timer, the zoom slider and the overlay
 * button are forwarded to the display. Property change events from the display, the LUT control
 * and the PImageControls panel come back as slider positions, LUT ranges and voxel report text, or
 * are re-fired to this panel's own listeners. Callers load data through setOrigData, which resets
 * the LUT and sizes every slider from the volume. clearImagePanel returns to the empty state in
 * which the cine button does nothing. Settings persist through getProperties and setProperties,
 * which pass part of the work to the controls panel and the LUT control.
 */
package draberex.ui.display;

import draberex.AppMessages;
import draberex.AppProperties;

import lorneVio.VOIObjVector;
import lorneVio.geom.coords3D;
import lorneVio.lut.LUTControl;
import lorneVio.lut.LUTInterface;
import lorneVio.lut.LUTObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import utils.PropertiesTyped;

/**
 * A panel to display bitmap/RGB/voxel data.
 * 
 */
public class PImageContainer extends JPanel implements AppMessages, AppProperties, LUTInterface, PImageDisplayInterface {

    /** Creates new form PImageContainer */
    public PImageContainer() {
        // initComponents must run first because it creates every component field that
        // myInitComponents and the listeners use; the icon fields and isEmpty already exist from
        // their field initializers.
        initComponents();
        myInitComponents();
    }

    /**
     * Finishes setup once the components exist. It hooks the display's background LUT into the LUT
     * control and fills the layout combo box with the real display modes. It also records the
     * overlay button's default background and builds the action the cine timer fires.
     */
    private void myInitComponents() {
        // register & apply the associated LUT to the display panel
        myLUTControl.registerNewLUT(getLUT());
        myLUTControl.reset();

        // get the valid view modes
        jcbViewMode.removeAllItems();
        // Clearing the placeholder items above can fire an action event with no selection, which
        // jcbViewModeActionPerformed ignores through its null check; each addItem below can also
        // select and apply a mode before the default is chosen.
        String[] availViewModes = PImageDisplayInterface.DISPLAY_MODE.getValidValues();
        for (String view : availViewModes) {
            jcbViewMode.addItem(view);
        }
        // Selecting the default by its string form triggers jcbViewModeActionPerformed, which
        // turns the string back into a DISPLAY_MODE with valueOf, so the default's toString must
        // equal one of the valid values.
        jcbViewMode.setSelectedItem(PImageDisplayInterface.DISPLAY_MODE.getDefaultValue().toString());

        // Captured before any overlay colour is applied, so setOverlayColor can bring back the
        // button's normal background whenever the overlay colour is null.
        nullOverlayColor = jbOverlay.getBackground();

        // Shows only the slider panels that belong to the default mode; jcbViewModeActionPerformed
        // calls setupScrollers again on every later mode change.
        setupScrollers(PImageDisplayInterface.DISPLAY_MODE.getDefaultValue());
        // Each timer tick only advances the MIP slider by one notch. The slider's change listener
        // then rotates the display, so the timer never calls the display directly.
        cineUpdate = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                incMIPDisplay();
            }
        };
    }

    /**
     * Steps the MIP slider forward one notch and wraps from the maximum back to 1, not to the
     * minimum; with a maximum of 72 the sequence runs 70, 71, 72, 1, 2. Because setValue fires a
     * change event, jsMIPSliderStateChanged redraws the display at the new angle.
     */
    private void incMIPDisplay() {
        int curFrame = jsMIPSlider.getValue();
        if (curFrame == jsMIPSlider.getMaximum()) {
            jsMIPSlider.setValue(1);
        } else {
            jsMIPSlider.setValue(curFrame + 1);
        }

    }

    /**
     * Removes the image and resets the PImagePanel to it's default values
     */
    public void clearImagePanel() {
        // The display is cleared before the zoom is synced, so the zoom slider then shows whatever
        // zoom the cleared display reports.
        pnlImageDisplay1.clearImagePanel();
        myLUTControl.reset();
        // Passes the display's own zoom back through setZoom, which moves the zoom slider and its
        // tooltip to match it.
        setZoom(pnlImageDisplay1.getZoom());
        // Marks the panel empty, so cine button presses are ignored until setOrigData loads new
        // data.
        isEmpty = true;

        // Only stops a running timer and keeps the Timer object, unlike setSliderParameters, which
        // discards it; the button goes back to its start icon and command so the next press starts
        // playback again.
        if (myTimer != null && myTimer.isRunning()) {
            myTimer.stop();
            jbCineControl.setIcon(cineIcon);
            jbCineControl.setActionCommand("start");
        }
    }

    /**
     * Sets the rendering hint of the display panel.
     *
     * @param RenderingHint new rendering hint
     *
     */
    public void setRenderingHint(int RenderingHint) {
        pnlImageDisplay1.setRenderingHint(RenderingHint);
    }

    /**
     * returns the rendering hint.
     *
     * @return the rendering hint of the display panel
     *
     */
    public int getRenderingHint() {
        return pnlImageDisplay1.getRenderingHint();
    }

    /**
     * Sets the image data from the voxel array
     *
     * @param vol voxel array to set
     * @param xDim x dimension of 1 voxel (in mm)
     * @param zDim z dimension of 1 voxel (in mm)
     * 
     *
     *
     */
    public void setOrigData(double[][][] vol, double xDim, double zDim) {
        // The volume goes to the display first because the MIP frame count used for the rotation
        // slider below is read from the display after it has taken the volume.
        pnlImageDisplay1.setOrigData(vol, xDim, zDim);

        // If getMaxMIPFrames() returns 35, the MIP slider below gets value 36, minimum 0 and
        // maximum 72, so its centre notch is the 0 degree view. The ortho sliders read the array
        // as vol[z][y][x]: vol.length sizes the axial slider, vol[0].length the coronal slider and
        // vol[0][0].length the sagital slider. An array whose first or second dimension is empty
        // throws ArrayIndexOutOfBoundsException there.
        myLUTControl.reset();

        // MIP scroller params
        setSliderParameters(pnlImageDisplay1.getMaxMIPFrames() + 1, 0, (pnlImageDisplay1.getMaxMIPFrames() + 1) * 2);

        // translator params
        setScrollerParameters(vol[0][0].length, vol[0].length, vol.length);

        // Cleared only after every slider is set up; from here on the cine button responds to
        // presses.
        isEmpty = false;
    }

    /**
     * Sets the mip overlay shine through mode (true/false).
     *
     * @param _shineThrough boolean value for the new shine through
     * 
     */
    public void setMIPOverlayShineThrough(boolean _shineThrough) {
        pnlImageDisplay1.setOverlayShineThrough(_shineThrough);
    }

    /**
     * Gets the mip overlay shine through mode (true/false).
     *
     * @return boolean value of the current shine through mode
     * 
     */
    public boolean getMIPOverlayShineThrough() {
        return pnlImageDisplay1.getOverlayShineThrough();
    }

    /**
     * Sets the parameters for the MIP scroller (these give degrees).
     *
     * @param value Initial value to set the scroller. This is the 0 degree
     * position
     * @param min Minimum scroll value (likely = 0 )
     * @param max Maximum scroll value (likely = value * 2 )
     *
     */
    public void setSliderParameters(int value, int min, int max) {
        // Minimum and maximum are set before the value so that setValue is not clamped by the
        // previous range, since JSlider forces any value into its current bounds.
        jsMIPSlider.setMinimum(min);
        jsMIPSlider.setMaximum(max);
        jsMIPSlider.setValue(value);

        // With value 36, min 0 and max 72 the labels sit at 0 for -360, (36 - 0) / 2 = 18 for
        // -180, 36 for 0, 36 + (72 - 36) / 2 = 54 for +180 and 72 for +360. calcMIPOffset maps
        // those same notches to the same degrees.
        Hashtable<Integer, JLabel> labelTable = new Hashtable<>();
        labelTable.put(new Integer(min), new JLabel("-360"));
        labelTable.put(new Integer((value - min) / 2), new JLabel("-180"));
        labelTable.put(new Integer(value), new JLabel("0"));
        labelTable.put(new Integer(value + (max - value) / 2), new JLabel("+180"));
        labelTable.put(new Integer(max), new JLabel("+360"));
        jsMIPSlider.setLabelTable(labelTable);
        jsMIPSlider.setPaintLabels(true);
        // A new range ends any cine playback: the timer is stopped and dropped, so getTimer builds
        // a fresh one at the reset speed. myTimer is set to null before jsCineSpeed is reset
        // because that setValue can fire jsCineSpeedStateChanged, which restarts any timer it
        // still finds.
        if (myTimer != null) {
            myTimer.stop();
            myTimer = null;
            jsCineSpeed.setValue(8);
            jbCineControl.setIcon(cineIcon);
            jbCineControl.setActionCommand("start");
        }
    }

    /**
     * Gives a slider the index range 0 to max - 1 and labels both ends and the middle; a value of
     * -1 means start at max / 2. For max 128 and value -1 the slider runs 0 to 127, starts at 64
     * and is labelled 0, 64 and 127. When setValue changes the value, the change listener scrolls
     * the display to that slice.
     */
    private void setupScroller(JSlider theSlider, int max, int value) {
        theSlider.setMinimum(0);
        theSlider.setMaximum(max - 1);
        if (value == -1) {
            value = max / 2;
        }
        theSlider.setValue(value);
        Hashtable<Integer, JLabel> labelTable = new Hashtable<>();
        labelTable.put(new Integer(0), new JLabel("0"));
        labelTable.put(new Integer(max / 2), new JLabel(Integer.toString(max / 2)));
        labelTable.put(new Integer(max - 1), new JLabel(Integer.toString(max - 1)));
        theSlider.setLabelTable(labelTable);
        theSlider.setPaintLabels(true);
    }

    /**
     * Sets the parameters for the ortho view scrollers.
     *
     * Each scroller ranges from 0 to the supplied maximum minus one and starts
     * at the middle of its range.
     *
     * @param x Maximum slices in the X domain (sagital)
     * @param y Maximum slices in the Y domain (coronal)
     * @param z Maximum slices in the Z domain (axial)
     * 
     */
    public void setScrollerParameters(int x, int y, int z) {
        // Each setupScroller call moves its slider to the middle slice, and through the slider's
        // change listener it moves the matching display plane there too.
        setupScroller(jsAxialSlider, z, -1);
        setupScroller(jsSagitalSlider, x, -1);
        setupScroller(jsCoronalSlider, y, -1);

    }

    /**
     * Sets the parameters for the ortho view scrollers.
     *
     * Each scroller ranges from 0 to the supplied maximum minus one and starts
     * at the supplied default (-1 selects the middle of the range).
     *
     * @param maxX Maximum slices in the X domain (sagital)
     * @param defX Starting slice in the X domain
     * @param maxY Maximum slices in the Y domain (coronal)
     * @param defY Starting slice in the Y domain
     * @param maxZ Maximum slices in the Z domain (axial)
     * @param defZ Starting slice in the Z domain
     * 
     */
    public void setScrollerParameters(int maxX, int defX, int maxY, int defY, int maxZ, int defZ) {
        setupScroller(jsAxialSlider, maxZ, defZ);
        setupScroller(jsSagitalSlider, maxX, defX);
        setupScroller(jsCoronalSlider, maxY, defY);

    }

    /**
     * Sets the positions of the ortho view scrollers.
     *
     * @param x Position of cursor in X domain (sagital)
     * @param y Position of cursor in the Y domain (coronal)
     * @param z Position of cursor in the Z domain (axial)
     * 
     */
    public void setScrollerPositions(int x, int y, int z) {
        // JSlider clamps values outside a slider's range, and each value that changes scrolls the
        // matching display plane through that slider's change listener.
        jsAxialSlider.setValue(z);
        jsSagitalSlider.setValue(x);
        jsCoronalSlider.setValue(y);
    }

    /**
     * Sets a 3D boolean representation of the liver disease focal lesion system
     * data.
     *
     * @param disease 3D disease model
     * 
     */
    public void setDiseaseModel(boolean[][][] disease) {
        pnlImageDisplay1.setDiseaseModel(disease);
    }

    /**
     * Sets the Look Up Table used for background display.
     *
     * @param aLUT the Look Up Table to register
     *
     */
    public void setLUT(LUTObject aLUT) {
        myLUTControl.registerNewLUT(aLUT);

    }

    /**
     * Gets the Look Up Table used for background display
     *
     *
     */
    public LUTObject getLUT() {
        return pnlImageDisplay1.getBackgroundLUT();
    }

    /**
     * Sets the displayable range of the Look Up Table.
     *
     * @param min LUT range minimum value
     * @param max LuT range maximum value
     * 
     */
    public void setLutRange(double min, double max) {
        myLUTControl.setRange(min, max);
    }

    /**
     * Scroll the MIP to the given frame
     *
     * @param frame frame number for display
     * 
     */
    public void scrollTo(int frame) {
        // The frame is a slider notch, not degrees. It is clamped to the slider range, and the
        // change listener forwards it to the display.
        jsMIPSlider.setValue(frame);
    }

    /**
     * Moves the ortho viewer (crosshairs) to the requested voxel
     *
     * @param target coord3D XYZ voxel location to scroll ortho views to
     */
    public void triangulate(coords3D target) {
        // X goes to the sagital slider, Y to the coronal slider and Z to the axial slider. Each
        // slider that changes scrolls its display plane, and values out of range are clamped.
        jsAxialSlider.setValue(target.getZ());
        jsSagitalSlider.setValue(target.getX());
        jsCoronalSlider.setValue(target.getY());
    }

    /*
     * Gets the triangulated point
     *
     */
    public coords3D getTriangulatedPoint() {
        // Reads the slider positions back with the same X, Y, Z mapping that triangulate uses, so
        // after any clamping it reports the point actually on screen.
        return new coords3D(jsSagitalSlider.getValue(), jsCoronalSlider.getValue(), jsAxialSlider.getValue());
    }

    /**
     * Updates the slider first, then the display. Setting the slider fires
     * jsZoomSliderStateChanged, which, with auto-zoom off, calls setZoom again with the
     * whole-percent value. That inner call sets the slider to the same value, which fires no
     * further event, so the recursion stops after one level and the outer call then gives the
     * display the exact zoom.
     */
    private void setZoom(double zoom) {
        zoomChanged(zoom);
        pnlImageDisplay1.setZoom(zoom);
    }

    /**
     * Only updates the slider and its tooltip. The slider value is truncated to an int while the
     * tooltip is rounded, so a zoom of 1.257 puts the slider at 125 and shows "126%".
     */
    private void zoomChanged(double zoom) {
        jsZoomSlider.setValue((int) (zoom * 100));
        jsZoomSlider.setToolTipText(String.format("%.0f%%", zoom * 100));
    }

    private double getZoom() {
        return pnlImageDisplay1.getZoom();
    }

    /**
     * Data getters
     */
    public int getMaxMIPFrames() {
        return pnlImageDisplay1.getMaxMIPFrames();
    }

    /**
     * Sets the selected objects to be highlighted with locators.
     *
     * @param selected_objects the selected objects
     *
     */
    public void setLocator(VOIObjVector selected_objects) {
        pnlImageDisplay1.setLocator(selected_objects);
    }

    public void setLiverTriangulationMode(boolean state) {
        pnlImageDisplay1.setLiverTriangulationMode(state);
    }

    /**
     * Stores the origin as the reference point that a later triangulate request from the controls
     * panel jumps to. A null origin is still passed to the display but leaves the sliders where
     * they are.
     */
    public void setLiver(coords3D origin, double Radius, double Depth, double Height, double Width) {
        referenceVOI = origin;
        pnlImageDisplay1.setLiver(referenceVOI, Radius, Depth, Height, Width);
        if (referenceVOI != null) {
            // Moves the ortho sliders to the reference origin, and through their listeners the
            // display planes follow.
            setScrollerPositions(referenceVOI.getX(), referenceVOI.getY(), referenceVOI.getZ());
        }
    }

    /**
     * Gets a buffered image of the 3 ortho planes modified to match the
     * calculates liver bounds
     *
     * @param centerOnLiver if the image is to be centered on the liver volume
     * (true) or use the current image dimensions (false)
     * @return BufferedImage of the 3 planes
     */
    public BufferedImage getTriPlanarImage(boolean centerOnLiver) {
        return pnlImageDisplay1.getRefTriPlanarImage(centerOnLiver);
    }

    public void writeImageToFile(String filename, String fileFormat) {
        pnlImageDisplay1.saveImageToFile(filename, fileFormat);
    }

    public ArrayList<String> getCompatibleExportFormats() {
        return pnlImageDisplay1.getCompatibleExportFormats();
    }

    /**
     * The units set here are appended to each voxel report line built in
     * pnlImageDisplay1PropertyChange.
     */
    public void setLUTUnits(String lutUnits) {
        myLUTControl.setUnits(lutUnits);
    }

    /***********************************************
     * AppProperties :: interface
     */
    @Override
    public Properties getProperties(Properties properties) {
        // A null Properties is returned as null, and no key is written.
        if (properties != null) {
            properties.setProperty("IMAGE_DISPLAY_ZOOM_AUTO", Boolean.toString(jcbZoomAutoFit.isSelected()));
            // A null overlay colour is saved as a missing key, which setProperties reads back as
            // null.
            if (overlayColor != null) {
                // getRGB includes the alpha byte, so an opaque colour is stored as a negative
                // decimal, for example Color.BLUE as -16776961; Color.decode in setProperties
                // accepts that text and keeps only the low 24 bits.
                properties.setProperty("IMAGE_DISPLAY_OVERLAY_COLOR", Integer.toString(overlayColor.getRGB()));
            } else {
                properties.remove("IMAGE_DISPLAY_OVERLAY_COLOR");
            }

            // The controls panel and the LUT control each return a Properties object, and the
            // result is reassigned so the zoom key below goes into whatever they returned.
            properties = pnlImageControls1.getProperties(properties);
            properties = myLUTControl.getProperties(properties);

            // Locale.ROOT keeps a dot as the decimal separator whatever the user's locale is, so
            // the text parses back the same way; a zoom of 1.5 is saved as "1.50".
            properties.setProperty("IMAGE_DISPLAY_ZOOM_FACTOR", String.format(Locale.ROOT, "%.2f", getZoom()));

        }
        return properties;
    }

    @Override
    public void setProperties(Properties properties) {
        // The cast makes PropertiesTyped a precondition: a plain Properties throws
        // ClassCastException here, before any setting is applied.
        PropertiesTyped theProperties = (PropertiesTyped) properties;

        // The controls panel is restored before its reference VOI flag is read two lines down, so
        // the display receives the restored setting.
        pnlImageControls1.setProperties(theProperties);
        myLUTControl.setProperties(theProperties);
        pnlImageDisplay1.setLiverLocatorDisplay(pnlImageControls1.getDisplayReferenceVOI());

        // Auto-zoom defaults to on, and the saved zoom factor, defaulting to 1.0, is applied only
        // when auto-zoom is off.
        jcbZoomAutoFit.setSelected(theProperties.getPropertyAsBoolean("IMAGE_DISPLAY_ZOOM_AUTO", true));
        if (!jcbZoomAutoFit.isSelected()) {
            double zoom = theProperties.getPropertyAsDouble("IMAGE_DISPLAY_ZOOM_FACTOR", 1.0);
            setZoom(zoom);
        }

        // A missing key yields null, which setOverlayColor shows as the button's default
        // background and passes to the display as null.
        String strColor = theProperties.getProperty("IMAGE_DISPLAY_OVERLAY_COLOR", null);
        overlayColor = (strColor != null ? Color.decode(strColor) : null);
        setOverlayColor(overlayColor);

    }

    /**
     * TCS shows all three ortho slider panels, and each single-plane mode shows only its own. MIP
     * hides the ortho panels and the voxel report line and shows the rotation slider with its
     * buttons; every mode other than MIP shows the report line.
     */
    private void setupScrollers(PImageDisplayInterface.DISPLAY_MODE dmode) {
        jpAxial.setVisible(dmode.equals(PImageDisplayInterface.DISPLAY_MODE.Axial) || dmode.equals(PImageDisplayInterface.DISPLAY_MODE.TCS));
        jpSagital.setVisible(dmode.equals(PImageDisplayInterface.DISPLAY_MODE.Sagital) || dmode.equals(PImageDisplayInterface.DISPLAY_MODE.TCS));
        jpCoronal.setVisible(dmode.equals(PImageDisplayInterface.DISPLAY_MODE.Coronal) || dmode.equals(PImageDisplayInterface.DISPLAY_MODE.TCS));
        jpReporter.setVisible(!dmode.equals(PImageDisplayInterface.DISPLAY_MODE.MIP));
        jpMIP.setVisible(dmode.equals(PImageDisplayInterface.DISPLAY_MODE.MIP));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Builds the component tree. The LUT control sits to the west of a bordered area whose
        // centre holds the layout toolbar, the scrollable display and the strip of sliders, with
        // the zoom slider on its east side. The PImageControls panel sits under all of it.
        jPanel1 = new JPanel();
        myLUTControl = new LUTControl();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        jPanel6 = new JPanel();
        jLabel1 = new JLabel();
        jcbViewMode = new JComboBox<>();
        jcbZoomAutoFit = new JCheckBox();
        jbOverlay = new JButton();
        jScrollPane1 = new JScrollPane();
        pnlImageDisplay1 = new PImageDisplay();
        jPanel5 = new JPanel();
        jPanel8 = new JPanel();
        jpReporter = new JPanel();
        jlReporter = new JLabel();
        jPanel9 = new JPanel();
        jpCoronal = new JPanel();
        jsCoronalSlider = new JSlider();
        jpSagital = new JPanel();
        jsSagitalSlider = new JSlider();
        jpAxial = new JPanel();
        jsAxialSlider = new JSlider();
        jpMIP = new JPanel();
        jsMIPSlider = new JSlider();
        jPanel10 = new JPanel();
        jbLeftSideView = new JButton();
        jbFrontView = new JButton();
        jbRightSideView = new JButton();
        jbCineControl = new JButton();
        jPanel11 = new JPanel();
        jsCineSpeed = new JSlider();
        jPanel7 = new JPanel();
        jsZoomSlider = new JSlider();
        pnlImageControls1 = new PImageControls();

        setMinimumSize(new Dimension(512, 512));

        jPanel1.setLayout(new BorderLayout());

        // Each component listener set up here only forwards its event to a private handler further
        // down, so any change in behaviour belongs in those handlers.
        myLUTControl.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                myLUTControlPropertyChange(evt);
            }
        });
        jPanel1.add(myLUTControl, BorderLayout.WEST);

        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jPanel4.setLayout(new BorderLayout());

        jPanel6.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jPanel6.setMinimumSize(new Dimension(480, 0));

        jLabel1.setText("Layout:");

        // These placeholder items are replaced in myInitComponents with the real display mode
        // names before the combo box is used.
        jcbViewMode.setModel(new DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4"}));
        jcbViewMode.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jcbViewModeActionPerformed(evt);
            }
        });

        // Auto-zoom starts selected, which matches the default that setProperties uses when its
        // key is missing.
        jcbZoomAutoFit.setSelected(true);
        jcbZoomAutoFit.setText("Auto-Zoom");
        jcbZoomAutoFit.setDoubleBuffered(true);
        jcbZoomAutoFit.setHorizontalAlignment(SwingConstants.TRAILING);
        jcbZoomAutoFit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jcbZoomAutoFitActionPerformed(evt);
            }
        });

        jbOverlay.setText("Overlay");
        jbOverlay.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbOverlayActionPerformed(evt);
            }
        });

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbViewMode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbOverlay)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 331, Short.MAX_VALUE)
                .addComponent(jcbZoomAutoFit)
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jcbViewMode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbZoomAutoFit)
                    .addComponent(jbOverlay))
                .addContainerGap(13, Short.MAX_VALUE))
        );

        jPanel4.add(jPanel6, BorderLayout.PAGE_START);

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        pnlImageDisplay1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        pnlImageDisplay1.setPreferredSize(new Dimension(320, 200));
        // Display events are turned into slider positions, zoom, LUT range and voxel report text
        // by pnlImageDisplay1PropertyChange.
        pnlImageDisplay1.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                pnlImageDisplay1PropertyChange(evt);
            }
        });

        GroupLayout pnlImageDisplay1Layout = new GroupLayout(pnlImageDisplay1);
        pnlImageDisplay1.setLayout(pnlImageDisplay1Layout);
        pnlImageDisplay1Layout.setHorizontalGroup(pnlImageDisplay1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 596, Short.MAX_VALUE)
        );
        pnlImageDisplay1Layout.setVerticalGroup(pnlImageDisplay1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 310, Short.MAX_VALUE)
        );

        jScrollPane1.setViewportView(pnlImageDisplay1);

        jPanel4.add(jScrollPane1, BorderLayout.CENTER);

        jPanel5.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jPanel5.setOpaque(false);

        // A single space rather than empty text keeps the report label's height when there is
        // nothing to report; pnlImageDisplay1PropertyChange blanks it the same way.
        jlReporter.setText(" ");
        jlReporter.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        GroupLayout jpReporterLayout = new GroupLayout(jpReporter);
        jpReporter.setLayout(jpReporterLayout);
        jpReporterLayout.setHorizontalGroup(jpReporterLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpReporterLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlReporter, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jpReporterLayout.setVerticalGroup(jpReporterLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jpReporterLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jlReporter))
        );

        // The ortho sliders keep JSlider's default range of 0 to 100 until one of the
        // setScrollerParameters overloads sizes them from the data.
        jsCoronalSlider.setDoubleBuffered(true);
        jsCoronalSlider.setPreferredSize(new Dimension(50, 26));
        jsCoronalSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jsCoronalSliderStateChanged(evt);
            }
        });
        GroupLayout jpCoronalLayout = new GroupLayout(jpCoronal);
        jpCoronal.setLayout(jpCoronalLayout);
        jpCoronalLayout.setHorizontalGroup(jpCoronalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpCoronalLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jsCoronalSlider, GroupLayout.DEFAULT_SIZE, 49, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );
        jpCoronalLayout.setVerticalGroup(jpCoronalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpCoronalLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jsCoronalSlider, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        jsSagitalSlider.setDoubleBuffered(true);
        jsSagitalSlider.setPreferredSize(new Dimension(50, 26));
        jsSagitalSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jsSagitalSliderStateChanged(evt);
            }
        });
        GroupLayout jpSagitalLayout = new GroupLayout(jpSagital);
        jpSagital.setLayout(jpSagitalLayout);
        jpSagitalLayout.setHorizontalGroup(jpSagitalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpSagitalLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jsSagitalSlider, GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );
        jpSagitalLayout.setVerticalGroup(jpSagitalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpSagitalLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jsSagitalSlider, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        jsAxialSlider.setDoubleBuffered(true);
        jsAxialSlider.setPreferredSize(new Dimension(50, 26));
        jsAxialSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jsAxialSliderStateChanged(evt);
            }
        });
        GroupLayout jpAxialLayout = new GroupLayout(jpAxial);
        jpAxial.setLayout(jpAxialLayout);
        jpAxialLayout.setHorizontalGroup(jpAxialLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpAxialLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jsAxialSlider, GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );
        jpAxialLayout.setVerticalGroup(jpAxialLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpAxialLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jsAxialSlider, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        jsMIPSlider.setDoubleBuffered(true);
        jsMIPSlider.setPreferredSize(new Dimension(50, 26));
        jsMIPSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jsMIPSliderStateChanged(evt);
            }
        });

        // Icons are loaded from the class path; getResource returns null for a missing file, and
        // the ImageIcon constructor then fails.
        jbLeftSideView.setIcon(new ImageIcon(getClass().getResource("/draberex/ui/display/resources/Side View Left.png")));
        jbLeftSideView.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbLeftSideViewActionPerformed(evt);
            }
        });

        jbFrontView.setIcon(new ImageIcon(getClass().getResource("/draberex/ui/display/resources/Frontal View.png")));
        jbFrontView.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbFrontViewActionPerformed(evt);
            }
        });

        jbRightSideView.setIcon(new ImageIcon(getClass().getResource("/draberex/ui/display/resources/Side View Right.png")));
        jbRightSideView.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbRightSideViewActionPerformed(evt);
            }
        });

        // The action command doubles as the cine button's state: "start" while stopped and "stop"
        // while playing. It is switched in jbCineControlActionPerformed, clearImagePanel and
        // setSliderParameters.
        jbCineControl.setIcon(new ImageIcon(getClass().getResource("/draberex/ui/display/resources/Cine.png")));
        jbCineControl.setActionCommand("start");
        jbCineControl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbCineControlActionPerformed(evt);
            }
        });

        // Speed runs from JSlider's default minimum of 0 up to 10 and starts at 8. getCineSpeed
        // turns the value into a timer delay, so higher values play faster.
        jsCineSpeed.setMaximum(10);
        jsCineSpeed.setOrientation(SwingConstants.VERTICAL);
        jsCineSpeed.setValue(8);
        jsCineSpeed.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jsCineSpeedStateChanged(evt);
            }
        });

        GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout.setHorizontalGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jsCineSpeed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel11Layout.setVerticalGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jsCineSpeed, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0))
        );

        GroupLayout jPanel10Layout = new GroupLayout(jPanel10);
        jPanel10.setLayout(jPanel10Layout);
        jPanel10Layout.setHorizontalGroup(jPanel10Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel10Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jbLeftSideView)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbFrontView)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbRightSideView)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbCineControl)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The four view and cine buttons are linked to equal width here and to equal height after
        // the vertical group below.
        jPanel10Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jbCineControl, jbFrontView, jbLeftSideView, jbRightSideView});
        jPanel10Layout.setVerticalGroup(jPanel10Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel10Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel10Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jbLeftSideView)
                    .addComponent(jbFrontView)
                    .addComponent(jbRightSideView)
                    .addComponent(jbCineControl)
                    .addComponent(jPanel11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel10Layout.linkSize(SwingConstants.VERTICAL, new Component[] {jbCineControl, jbFrontView, jbLeftSideView, jbRightSideView});

        GroupLayout jpMIPLayout = new GroupLayout(jpMIP);
        jpMIP.setLayout(jpMIPLayout);
        jpMIPLayout.setHorizontalGroup(jpMIPLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpMIPLayout.createSequentialGroup()
                .addComponent(jsMIPSlider, GroupLayout.DEFAULT_SIZE, 49, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jpMIPLayout.setVerticalGroup(jpMIPLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jsMIPSlider, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jpCoronal, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jpSagital, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jpAxial, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpMIP, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );
        jPanel9Layout.setVerticalGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jpAxial, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jpSagital, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jpCoronal, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jpMIP, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );

        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addGroup(jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel8Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jpReporter, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel8Layout.setVerticalGroup(jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addComponent(jpReporter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jPanel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );
        jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jPanel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        jPanel4.add(jPanel5, BorderLayout.PAGE_END);

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        jPanel7.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        // The zoom slider holds percent: 0 to 1000 means a zoom of 0.0 to 10.0, and it starts at
        // 100, a zoom of 1.0.
        jsZoomSlider.setMaximum(1000);
        jsZoomSlider.setMinorTickSpacing(1);
        jsZoomSlider.setOrientation(SwingConstants.VERTICAL);
        jsZoomSlider.setValue(100);
        jsZoomSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jsZoomSliderStateChanged(evt);
            }
        });

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jsZoomSlider, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel7Layout.setVerticalGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jsZoomSlider, GroupLayout.DEFAULT_SIZE, 445, Short.MAX_VALUE)
                .addContainerGap())
        );

        jPanel2.add(jPanel7, BorderLayout.EAST);

        jPanel1.add(jPanel2, BorderLayout.CENTER);

        pnlImageControls1.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                pnlImageControls1PropertyChange(evt);
            }
        });

        // The outer layout stacks the main area above the controls panel; the controls panel keeps
        // its preferred height and the main area takes the remaining space.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pnlImageControls1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlImageControls1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>

    /**
     * Handles toggles and requests from the controls panel. The first name is compared ignoring
     * case and the others must match exactly. New values for the flag messages are cast to
     * Boolean, so the controls panel must send Boolean values for them.
     */
    private void pnlImageControls1PropertyChange(PropertyChangeEvent evt) {
       if ("MSG_IMAGE_DISPLAY_REFERENCE_VOI".equalsIgnoreCase(evt.getPropertyName())) {
            Boolean value = (Boolean)evt.getNewValue();
            pnlImageDisplay1.setLiverLocatorDisplay(value);
        } else if ("MSG_IMAGE_DISPLAY_TRIANGULATE".equals(evt.getPropertyName())) {
            // A triangulate request does nothing until setLiver has stored a non-null reference
            // point.
            if (referenceVOI != null) {
                triangulate(referenceVOI);
            }
        } else if ("MSG_IMAGE_DISPLAY_SHOW_DISEASE_LOCATORS".equals(evt.getPropertyName())) {
            pnlImageDisplay1.showDisplayLocators((Boolean) evt.getNewValue());
        } else if( "MSG_IMAGE_DISPLAY_MIP_OVERLAY_SHINETHROUGH".equals(evt.getPropertyName())) {
            pnlImageDisplay1.setOverlayShineThrough((Boolean) evt.getNewValue());
        }
    }

    /**
     * Routes LUT control events to the display. Window/level events carry the low clamp as the old
     * value and the high clamp as the new value, and both LUT-changing events send the control's
     * current LUT to the display in full.
     */
    private void myLUTControlPropertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equalsIgnoreCase("MSG_CHANGE_WINDOWLEVEL")) {
            // The control reported a window/level change; pass the clamps to the display
            Double lo = (Double) evt.getOldValue();
            Double hi = (Double) evt.getNewValue();
            pnlImageDisplay1.setWindowClamps(lo, hi);
        } else if (evt.getPropertyName().equalsIgnoreCase("MSG_INVERT_LUT")) {
            // Setting the entire LUT again
            pnlImageDisplay1.setBackgroundLUT(myLUTControl.getCurrentLUT());
        } else if (evt.getPropertyName().equalsIgnoreCase("MSG_CHANGE_LUT")) {
            pnlImageDisplay1.setBackgroundLUT(myLUTControl.getCurrentLUT());
        }
    }

    /**
     * Keeps the controls in step with the display. A scroll event moves the matching slider, whose
     * change listener then calls the display back with the slider's value; an unchanged value
     * fires nothing, so the loop ends there. Triangulate moves all three ortho sliders, and the
     * manual normalisation message is re-fired unchanged to this panel's own listeners.
     */
    private void pnlImageDisplay1PropertyChange(PropertyChangeEvent evt) {
       if ("MSG_IMAGE_DISPLAY_SCROLL_AXIAL".equals(evt.getPropertyName())) {
            Integer value = (Integer) evt.getNewValue();
            jsAxialSlider.setValue(value.intValue());

       } else if ("MSG_IMAGE_DISPLAY_SCROLL_SAGITAL".equals(evt.getPropertyName())) {
            Integer value = (Integer) evt.getNewValue();
            jsSagitalSlider.setValue(value.intValue());

       } else if ("MSG_IMAGE_DISPLAY_SCROLL_CORONAL".equals(evt.getPropertyName())) {
            Integer value = (Integer) evt.getNewValue();
            jsCoronalSlider.setValue(value.intValue());

       } else if (evt.getPropertyName().equalsIgnoreCase("MSG_IMAGE_DISPLAY_ZOOM_AUTOFIT")) {
            // The auto-fit zoom arrives as a Double and only updates the zoom slider and its
            // tooltip through zoomChanged.
            Double z = (Double) evt.getNewValue();
            zoomChanged(z.doubleValue());
       } else if ("MSG_CHANGE_WINDOWLEVEL".equals(evt.getPropertyName())) {
            // For this message too, the old value is the low end and the new value the high end of
            // the range.
            Double min = (Double) evt.getOldValue();
            Double max = (Double) evt.getNewValue();
            myLUTControl.setRange(min, max);
        } else if ("MSG_IMAGE_DISPLAY_SCROLL".equals(evt.getPropertyName())) {
            Integer i = (Integer) evt.getNewValue();
            jsMIPSlider.setValue(i);
        } else if ("MSG_IMAGE_DISPLAY_TRIANGULATE".equals(evt.getPropertyName())) {
            coords3D triangulate_coord = (coords3D) evt.getNewValue();
            triangulate(triangulate_coord);
        } else if ("MSG_IMAGE_DISPLAY_VOXEL_REPORT".equals(evt.getPropertyName())) {
            // The report prints z first, then x:y. For z 12, x 40, y 55 and value 3.14159 the
            // label reads "Voxel Coords: [12, 40:55] has value of 3.14" followed by the LUT
            // control's units. A null report blanks the line with a single space.
            voxelReporter vr = (voxelReporter) evt.getNewValue();
            if (vr != null) {
                String msg = String.format(
                        "Voxel Coords: [%d, %d:%d] has value of %.2f %s",
                        vr.getCoordinate().getZ(),
                        vr.getCoordinate().getX(),
                        vr.getCoordinate().getY(),vr.getValue(),
                        myLUTControl.getUnits()
                );
                jlReporter.setText(msg);
            } else {
                jlReporter.setText(" ");
            }
        } else if ("MSG_IMAGE_DISPLAY_WINLEV".equals(evt.getPropertyName())) {
            // For this message the old value carries the level change and the new value the window
            // change, in the order amendRange takes them.
            Double levGrow = (Double) evt.getOldValue();
            Double winGrow = (Double) evt.getNewValue();

            myLUTControl.amendRange(levGrow, winGrow);
        }else if ("MSG_NORMAL_METHOD_MANUAL_IS_CHANGING".equals(evt.getPropertyName()))
           firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }

    /**
     * With auto-zoom off the slider value is a percentage, so 250 gives setZoom(2.5). With
     * auto-zoom on, a user's drag is undone by snapping the slider back to the display's zoom;
     * that setValue fires this handler once more, which sets the same value and stops.
     */
    private void jsZoomSliderStateChanged(ChangeEvent evt) {
        if (jcbZoomAutoFit.isSelected() == false) {
            double zoom = (double) jsZoomSlider.getValue();
            zoom /= 100.0;
            setZoom(zoom);
        } else {
            jsZoomSlider.setValue((int) (pnlImageDisplay1.getZoom() * 100));
        }

    }

    /**
     * The three ortho handlers work the same way: each sends its slider value to the display as
     * the slice index for its plane and shows that index as the tooltip.
     */
    private void jsCoronalSliderStateChanged(ChangeEvent evt) {
        pnlImageDisplay1.coronalScrollTo(jsCoronalSlider.getValue());
        jsCoronalSlider.setToolTipText(String.format("%d", jsCoronalSlider.getValue()));
    }

    private void jsSagitalSliderStateChanged(ChangeEvent evt) {
        pnlImageDisplay1.sagitalScrollTo(jsSagitalSlider.getValue());
        jsSagitalSlider.setToolTipText(String.format("%d", jsSagitalSlider.getValue()));
    }

    private void jsAxialSliderStateChanged(ChangeEvent evt) {
        pnlImageDisplay1.axialScrollTo(jsAxialSlider.getValue());
        jsAxialSlider.setToolTipText(String.format("%d", jsAxialSlider.getValue()));
   }

    /**
     * Maps a MIP slider notch to degrees over a full -360 to +360 sweep: degrees per notch is 720
     * / maxValue, and 360 is then subtracted. With maxValue 72 each notch is 10 degrees, so notch
     * 36 gives 0, 18 gives -180 and 72 gives +360.
     */
    private double calcMIPOffset(int curValue, int maxValue) {
        final double degPerNotch = 720.0 / maxValue;
        double degrees = curValue * degPerNotch;
        degrees -= 360.0;
        return degrees;
    }

    /**
     * The display receives the raw notch index; only the tooltip is converted to degrees and
     * rounded to a whole number.
     */
    private void jsMIPSliderStateChanged(ChangeEvent evt) {
        pnlImageDisplay1.scrollTo(jsMIPSlider.getValue());
        jsMIPSlider.setToolTipText(String.format("%.0f", calcMIPOffset(jsMIPSlider.getValue(), jsMIPSlider.getMaximum())));
    }

    /**
     * valueOf needs the exact enum constant name and throws IllegalArgumentException for any other
     * text, so the combo box must hold only names from DISPLAY_MODE.getValidValues. A null
     * selection, as during removeAllItems, is ignored. The display switches mode before the slider
     * panels are shown or hidden.
     */
    private void jcbViewModeActionPerformed(ActionEvent evt) {
        String reqAction = (String) jcbViewMode.getSelectedItem();
        if (reqAction != null) {
            DISPLAY_MODE mode = PImageDisplayInterface.DISPLAY_MODE.valueOf(reqAction);
            pnlImageDisplay1.setDisplayMode(mode);
            setupScrollers(mode);
        }
    }

    /**
     * Only forwards the checkbox state to the display.
     */
    private void jcbZoomAutoFitActionPerformed(ActionEvent evt) {
        pnlImageDisplay1.setAutoZoom(jcbZoomAutoFit.isSelected());

    }

    /**
     * null is a valid overlay colour: the button falls back to its captured default background,
     * and null is passed on to the display.
     */
    private void setOverlayColor(Color newColor) {
        overlayColor = newColor;

        jbOverlay.setBackground(overlayColor == null ? nullOverlayColor : overlayColor);
        pnlImageDisplay1.setOverlayColor(overlayColor);
    }

    private void jbOverlayActionPerformed(ActionEvent evt) {
        // Cancelling the chooser returns null, which setOverlayColor applies as no overlay colour.
        Color newColor = JColorChooser.showDialog(this, "Choose Overlay Color", overlayColor);
        setOverlayColor(newColor);
}

    /**
     * The three view buttons put the MIP slider at fixed fractions of its range, with integer
     * division rounding each step down. With a maximum of 72 the front position is (72 - 1) / 2 +
     * 1 = 36, the 0 degree notch. The left position is 36 / 4 = 9, which calcMIPOffset shows as
     * -270, and the right position is 72 - 9 = 63, shown as +270.
     */
    private void jbLeftSideViewActionPerformed(ActionEvent evt) {
        jsMIPSlider.setValue((((jsMIPSlider.getMaximum() - 1) / 2 + 1) / 4));
    }

    private void jbFrontViewActionPerformed(ActionEvent evt) {
        jsMIPSlider.setValue((jsMIPSlider.getMaximum() - 1) / 2 + 1);
    }

    private void jbRightSideViewActionPerformed(ActionEvent evt) {
        jsMIPSlider.setValue((jsMIPSlider.getMaximum() - (((jsMIPSlider.getMaximum() - 1) / 2 + 1) / 4)));
    }

    /**
     * Turns the speed slider into a Swing Timer delay in milliseconds: (10 - value) * 100. The
     * default of 8 gives 200 ms, 0 gives 1000 ms and 10 gives 0 ms.
     */
    private int getCineSpeed() {
        return (jsCineSpeed.getMaximum()-jsCineSpeed.getValue())*100;
    }

    /**
     * Creates the timer lazily at the current speed and reuses it until setSliderParameters
     * discards it. Swing timers fire on the event dispatch thread, so cineUpdate can change the
     * slider directly.
     */
    private Timer getTimer() {
        if ( myTimer == null)
            myTimer = new Timer(getCineSpeed(), cineUpdate);
        return myTimer;
    }

    /**
     * Any speed change stops an existing timer, gives it the new delay and starts it; if no timer
     * exists yet, getTimer picks up the new speed when it creates one.
     */
    private void jsCineSpeedStateChanged(ChangeEvent evt) {
        if (myTimer != null) {
            myTimer.stop();
            myTimer.setDelay(getCineSpeed());
            myTimer.start();
    }
    }

    /**
     * Presses are ignored while isEmpty is true. The else below belongs to the inner if, so it
     * runs only for a "stop" command when data is present. It relies on myTimer having been set by
     * the matching "start" press; setSliderParameters, the only method that drops the timer, also
     * resets the command to "start".
     */
    private void jbCineControlActionPerformed(ActionEvent evt) {
        if (isEmpty == false)
            if ( evt.getActionCommand().equalsIgnoreCase("start"))  {
                myTimer = getTimer();
                myTimer.start();
                jbCineControl.setIcon(stopIcon);
                jbCineControl.setActionCommand("stop");
        } else {
        myTimer.stop();
                jbCineControl.setIcon(cineIcon);
                jbCineControl.setActionCommand("start");
        }
    }

    // Variables declaration - do not modify
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JScrollPane jScrollPane1;
    private JButton jbCineControl;
    private JButton jbFrontView;
    private JButton jbLeftSideView;
    private JButton jbOverlay;
    private JButton jbRightSideView;
    private JComboBox jcbViewMode;
    private JCheckBox jcbZoomAutoFit;
    private JLabel jlReporter;
    private JPanel jpAxial;
    private JPanel jpCoronal;
    private JPanel jpMIP;
    private JPanel jpReporter;
    private JPanel jpSagital;
    private JSlider jsAxialSlider;
    private JSlider jsCineSpeed;
    private JSlider jsCoronalSlider;
    private JSlider jsMIPSlider;
    private JSlider jsSagitalSlider;
    private JSlider jsZoomSlider;
    private LUTControl myLUTControl;
    private PImageControls pnlImageControls1;
    private PImageDisplay pnlImageDisplay1;
    // End of variables declaration
    private coords3D referenceVOI = null;
    /**
     * The overlay button's normal background, captured in myInitComponents and shown whenever
     * overlayColor is null.
     */
    private Color nullOverlayColor;
    /**
     * Starts as blue, but the display only receives a colour through setOverlayColor, which runs
     * from setProperties or the overlay button. null means no overlay colour and is saved as a
     * missing key.
     */
    private Color overlayColor = Color.BLUE;
    /**
     * true until setOrigData runs and again after clearImagePanel; while true, cine button presses
     * do nothing.
     */
    private boolean isEmpty=true;
    /**
     * null until the first cine start, and set back to null by setSliderParameters.
     */
    private Timer myTimer;
    /**
     * Built in myInitComponents and used by each timer that getTimer creates.
     */
    private Action cineUpdate;
    /**
     * Relative resource names resolve against this class's package, so these load the same images
     * as the absolute paths in initComponents. As field initializers they exist before the
     * constructor body runs.
     */
    private final ImageIcon cineIcon = new ImageIcon(getClass().getResource("resources/Cine.png"));
    private final ImageIcon stopIcon = new ImageIcon(getClass().getResource("resources/Stop.png"));
}
