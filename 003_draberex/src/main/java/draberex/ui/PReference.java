/*
 * Collects the SUV settings and the liver-reference choice from three child panels behind a group
 * of radio buttons, and answers each getter from whichever panel holds that value. The selected
 * radio button decides which child panel is visible, and showChosenPanel keeps the two in step
 * after every change, including changes made in code. getProperties and setProperties save and
 * restore every panel's values under REFERENCE_ keys, using fallbacks equal to the values in
 * setToDefaults. The children's MSG_ property changes are re-fired from this panel, so listeners
 * need only watch it.
 */
package draberex.ui;

import draberex.AppMessages;
import draberex.AppProperties;

import normeTra.Interfaces.DicomSUVInterface;

import lorneVio.LiverAppInterface;

import java.awt.FlowLayout;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import utils.PropertiesTyped;

/**
 * The Reference tab of the disease threshold: the SUV type and method, and how the liver
 * reference is found: automatically (PLiverAutoParams), by manual VOI placement
 * (PLiverManualParams) or as a forced threshold value (PLiverForcedParams). Only the panel of the
 * chosen way is shown; the children's messages are passed up.
 */
public class PReference extends JPanel implements AppMessages, AppProperties, DicomSUVInterface, LiverAppInterface {

    public PReference() {
        // initComponents must run first, because setToDefaults writes into the child panels it
        // creates.
        initComponents();
        setToDefaults(true);
    }

    /**
     * Automatic liver detection with the default SUV and detection settings. The reference is the
     * same for baseline and follow-up studies.
     */
    public void setToDefaults(boolean baseline) {
        jcbSuvType.setSelectedItem(SUVTYPE.getDefaultValue());
        jcbSuvMethod.setSelectedItem(SUVMETHOD.getDefaultValue());
        // These numbers are also the fallbacks in setProperties, so change both together.
        pnlAuto.setInitFloor(0.9);
        pnlAuto.setTermSD(0.5);
        pnlAuto.setDetectMethod(DETECTMETHOD.getDefaultValue());
        pnlAuto.setContraLateralRemoved(true);
        pnlAuto.setDataSmoothed(false);
        pnlAuto.setFilterRadius(5.0);
        pnlAuto.setVOIRadius(15.0);
        pnlManual.setVOIRadius(15.0);
        pnlForced.setDiseaseThreshold(2.5);
        jrbAuto.setSelected(true);
        // setSelected sends no action event, so the panels would not switch without this call.
        showChosenPanel();
    }

    public SUVTYPE getSuvType() {
        // The combo holds only SUVTYPE values, so the cast holds; the same goes for SUVMETHOD
        // below.
        return (SUVTYPE) jcbSuvType.getSelectedItem();
    }

    public SUVMETHOD getSuvMethod() {
        return (SUVMETHOD) jcbSuvMethod.getSelectedItem();
    }

    public boolean isLiverValueForced() {
        return jrbForced.isSelected();
    }

    public boolean isPlacementManual() {
        return jrbManual.isSelected();
    }

    public boolean isLiverPlacementLocked() {
        return pnlManual.isLiverVOIPlacementLocked();
    }

    public boolean removeContraLateralData() {
        return pnlAuto.removeContraLateralData();
    }

    public boolean smoothData() {
        return pnlAuto.smoothData();
    }

    public double getFilterRadius() {
        return pnlAuto.getFilterRadius();
    }

    /**
     * The radius of the reference VOI: the manual one while placement is manual.
     */
    public double getVOIRadius() {
        // For example, with an automatic radius of 15 and a manual one of 20, this gives 20 under
        // Manual and 15 under Automatic or Forced.
        return isPlacementManual() ? pnlManual.getVOIRadius() : pnlAuto.getVOIRadius();
    }

    public double getInitFloor() {
        return pnlAuto.getInitFloor();
    }

    public double getTermSD() {
        return pnlAuto.getTermSD();
    }

    public double getForcedPercistThreshold() {
        return pnlForced.getDiseaseThreshold();
    }

    public DETECTMETHOD getDetectMethod() {
        return pnlAuto.getDetectMethod();
    }

    @Override
    public Properties getProperties(Properties properties) {
        if (properties != null) {
            // The radio buttons are in one group, so at most one test is true; the word written
            // here is read back without regard to case.
            properties.setProperty("REFERENCE_METHOD", isLiverValueForced() ? "FORCED" : (isPlacementManual() ? "MANUAL" : "AUTO"));
            properties.setProperty("REFERENCE_SUV_TYPE", getSuvType().toString());
            properties.setProperty("REFERENCE_SUV_METHOD", getSuvMethod().toString());
            properties.setProperty("REFERENCE_AUTO_INIT_FLOOR", Double.toString(getInitFloor()));
            properties.setProperty("REFERENCE_AUTO_TERM_SD", Double.toString(getTermSD()));
            properties.setProperty("REFERENCE_AUTO_DETECT_METHOD", getDetectMethod().toString());
            properties.setProperty("REFERENCE_AUTO_REMOVE_CONTRALATERAL", Boolean.toString(removeContraLateralData()));
            properties.setProperty("REFERENCE_AUTO_SMOOTH", Boolean.toString(smoothData()));
            properties.setProperty("REFERENCE_AUTO_FILTER_RADIUS", Double.toString(getFilterRadius()));
            // Both radii are saved whichever way is chosen, so switching ways after a reload
            // restores each one.
            properties.setProperty("REFERENCE_AUTO_VOI_RADIUS", Double.toString(pnlAuto.getVOIRadius()));
            properties.setProperty("REFERENCE_MANUAL_VOI_RADIUS", Double.toString(pnlManual.getVOIRadius()));
            properties.setProperty("REFERENCE_FORCED_THRESHOLD", Double.toString(getForcedPercistThreshold()));
        }
        // A null argument writes nothing and is returned as null.
        return properties;
    }

    @Override
    public void setProperties(Properties properties) {
        // Callers must pass a PropertiesTyped, whose typed getters supply the fallbacks; a plain
        // Properties fails this cast.
        PropertiesTyped theProperties = (PropertiesTyped) properties;
        if (theProperties != null) {
            jcbSuvType.setSelectedItem(SUVTYPE.setValue(theProperties.getProperty("REFERENCE_SUV_TYPE")));
            jcbSuvMethod.setSelectedItem(SUVMETHOD.setValue(theProperties.getProperty("REFERENCE_SUV_METHOD")));
            pnlAuto.setInitFloor(theProperties.getPropertyAsDouble("REFERENCE_AUTO_INIT_FLOOR", 0.9));
            pnlAuto.setTermSD(theProperties.getPropertyAsDouble("REFERENCE_AUTO_TERM_SD", 0.5));
            pnlAuto.setDetectMethod(DETECTMETHOD.setValue(theProperties.getProperty("REFERENCE_AUTO_DETECT_METHOD")));
            pnlAuto.setContraLateralRemoved(theProperties.getPropertyAsBoolean("REFERENCE_AUTO_REMOVE_CONTRALATERAL", Boolean.TRUE));
            pnlAuto.setDataSmoothed(theProperties.getPropertyAsBoolean("REFERENCE_AUTO_SMOOTH", Boolean.FALSE));
            pnlAuto.setFilterRadius(theProperties.getPropertyAsDouble("REFERENCE_AUTO_FILTER_RADIUS", 5.0));
            pnlAuto.setVOIRadius(theProperties.getPropertyAsDouble("REFERENCE_AUTO_VOI_RADIUS", 15.0));
            pnlManual.setVOIRadius(theProperties.getPropertyAsDouble("REFERENCE_MANUAL_VOI_RADIUS", 15.0));
            pnlForced.setDiseaseThreshold(theProperties.getPropertyAsDouble("REFERENCE_FORCED_THRESHOLD", 2.5));
            // A missing key, or any word other than FORCED or MANUAL, selects Automatic.
            String method = theProperties.getProperty("REFERENCE_METHOD", "AUTO");
            if (method.equalsIgnoreCase("FORCED")) {
                jrbForced.setSelected(true);
            } else if (method.equalsIgnoreCase("MANUAL")) {
                jrbManual.setSelected(true);
            } else {
                jrbAuto.setSelected(true);
            }
            // Needed here too, because setSelected does not fire the radio buttons' action
            // listeners.
            showChosenPanel();
        }
    }

    /**
     * Shows the panel of the chosen way only. Showing or hiding the manual and forced panels sends
     * their messages (placement start/stop, threshold forced).
     */
    private void showChosenPanel() {
        // The automatic panel is simply shown or hidden. The other two get setVisible only when
        // their state differs, so choosing the same way again sends no repeated start, stop or
        // forced message.
        pnlAuto.setVisible(jrbAuto.isSelected());
        if (pnlManual.isVisible() != jrbManual.isSelected()) {
            pnlManual.setVisible(jrbManual.isSelected());
        }
        if (pnlForced.isVisible() != jrbForced.isSelected()) {
            pnlForced.setVisible(jrbForced.isSelected());
        }
        // Makes the BoxLayout lay out again, since a hidden panel takes no space.
        revalidate();
    }

    private void setImageUnits() {
        // The SUV type's text becomes the units label of the automatic and forced panels; the
        // manual panel gets none.
        pnlAuto.setImageUnits(getSuvType().toString());
        pnlForced.setImageUnits(getSuvType().toString());
    }

    private void initComponents() {
        jcbSuvType = new JComboBox<>(SUVTYPE.values());
        jcbSuvMethod = new JComboBox<>(SUVMETHOD.values());
        jrbAuto = new JRadioButton("Automatic");
        jrbManual = new JRadioButton("Manual");
        jrbForced = new JRadioButton("Forced");
        ButtonGroup bgMethod = new ButtonGroup();
        bgMethod.add(jrbAuto);
        bgMethod.add(jrbManual);
        bgMethod.add(jrbForced);
        pnlAuto = new PLiverAutoParams();
        pnlManual = new PLiverManualParams();
        pnlForced = new PLiverForcedParams();
        // Hidden before any listener is attached, so the first showChosenPanel finds them already
        // hidden and sends no message.
        pnlManual.setVisible(false);
        pnlForced.setVisible(false);

        // A new SUV type relabels the units, and a click on a radio button switches panels.
        jcbSuvType.addActionListener(evt -> setImageUnits());
        jrbAuto.addActionListener(evt -> showChosenPanel());
        jrbManual.addActionListener(evt -> showChosenPanel());
        jrbForced.addActionListener(evt -> showChosenPanel());
        // All three children's events go through one filter.
        pnlAuto.addPropertyChangeListener(evt -> childPropertyChange(evt));
        pnlManual.addPropertyChangeListener(evt -> childPropertyChange(evt));
        pnlForced.addPropertyChangeListener(evt -> childPropertyChange(evt));

        JPanel suv = new JPanel(new FlowLayout(FlowLayout.LEFT));
        suv.add(new JLabel("SUV type:"));
        suv.add(jcbSuvType);
        suv.add(new JLabel("Method:"));
        suv.add(jcbSuvMethod);
        JPanel method = new JPanel(new FlowLayout(FlowLayout.LEFT));
        method.add(new JLabel("Reference:"));
        method.add(jrbAuto);
        method.add(jrbManual);
        method.add(jrbForced);

        // Stacks the rows from top to bottom in the order they are added.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(suv);
        add(method);
        add(pnlAuto);
        add(pnlManual);
        add(pnlForced);
    }

    /**
     * The children's own messages (MSG_THRESHOLD_VALUE_FORCED, MSG_NORMAL_LOCATION_MANUAL_START
     * and _STOP, MSG_NORMAL_METHOD_MANUAL_NEW_VOI_RADIUS) go on to this panel's listeners;
     * Swing's own property changes of the children stay here.
     */
    private void childPropertyChange(java.beans.PropertyChangeEvent evt) {
        if (evt.getPropertyName().startsWith("MSG_")) {
            // Re-fired with the same name and values, so listeners see this panel as the source;
            // as with any firePropertyChange, nothing is sent when the old and new values are
            // equal and not null.
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        }
    }

    private JComboBox<SUVTYPE> jcbSuvType;
    private JComboBox<SUVMETHOD> jcbSuvMethod;
    private JRadioButton jrbAuto;
    private JRadioButton jrbManual;
    private JRadioButton jrbForced;
    /**
     * Each child keeps its own values while hidden, so switching ways loses nothing.
     */
    private PLiverAutoParams pnlAuto;
    private PLiverManualParams pnlManual;
    private PLiverForcedParams pnlForced;
}
