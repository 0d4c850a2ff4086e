/*
 * Swing panel that frames a LUTPanel with a top strip (units label, expand "+" and compress "-"
 * buttons, max label) and a bottom strip (min label and a restore button). The buttons are JLabels
 * whose mouse handlers swap raised and lowered bevel borders and call range methods on the
 * LUTPanel. The panel listens to property changes from the LUTPanel and passes them on to its own
 * listeners as MSG_CHANGE_WINDOWLEVEL, MSG_CHANGE_LUT or MSG_INVERT_LUT events. It can also save
 * the current LUT name and inversion flag to a Properties object and restore them from one.
 */
package lorneVio.lut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;

import utils.PropertiesTyped;

/**
 * Swing panel showing a LUT together with its units, min/max percentage labels
 * and buttons to restore, expand and compress the displayed range.
 **/
public class LUTControl extends javax.swing.JPanel implements LUTInterface
{
    /**
     * Creates a new instance of LUTControl
     */
    public LUTControl()
    {
        initComponents();

        // Field initializers have already run here, so percentFormatter exists. Fixing one
        // fraction digit makes the drag labels read like the reset defaults, e.g. 0.255 formats as
        // "25.5%" and 1.0 as "100.0%".
        percentFormatter.setMaximumFractionDigits(1);
        percentFormatter.setMinimumFractionDigits(1);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        jPanel2 = new JPanel();
        jLabel3 = new JLabel();
        jPanel3 = new JPanel();
        jlRestoreRange = new JLabel();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jPanel4 = new JPanel();
        jlExpandRange = new JLabel();
        jlCompressRange = new JLabel();
        jLabel2 = new JLabel();
        LUTPanel1 = new LUTPanel();

        setLayout(new BorderLayout());

        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        // Two rows: the min label sits above the restore button at the bottom of the control.
        jPanel2.setLayout(new GridLayout(2, 1));

        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setText("Min");
        jLabel3.setMaximumSize(new Dimension(28, 14));
        jLabel3.setMinimumSize(new Dimension(28, 14));
        jLabel3.setPreferredSize(new Dimension(28, 14));
        jPanel2.add(jLabel3);

        jPanel3.setMaximumSize(new Dimension(28, 14));
        jPanel3.setMinimumSize(new Dimension(28, 14));
        jPanel3.setPreferredSize(new Dimension(28, 14));
        jPanel3.setLayout(new GridLayout(1, 2));

        jlRestoreRange.setHorizontalAlignment(SwingConstants.CENTER);
        jlRestoreRange.setText("restore");
        jlRestoreRange.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        jlRestoreRange.setHorizontalTextPosition(SwingConstants.CENTER);
        jlRestoreRange.setMaximumSize(new Dimension(14, 18));
        jlRestoreRange.setMinimumSize(new Dimension(14, 18));
        jlRestoreRange.setPreferredSize(new Dimension(14, 18));
        // The press handler only lowers the border and the release handler does the restore, so
        // the range is restored once per click, when the button is released.
        jlRestoreRange.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent evt)
            {
                jlRestoreRangeMousePressed(evt);
            }
            @Override
            public void mouseReleased(MouseEvent evt)
            {
                jlRestoreRangeMouseReleased(evt);
            }
        });
        jPanel3.add(jlRestoreRange);

        jPanel2.add(jPanel3);

        add(jPanel2, BorderLayout.PAGE_END);

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setMaximumSize(new Dimension(28, 42));
        // Three rows from the top: the units label, the +/- button row, then the max label.
        jPanel1.setLayout(new GridLayout(3, 0));

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("Units");
        jLabel1.setMaximumSize(new Dimension(28, 14));
        jLabel1.setMinimumSize(new Dimension(28, 14));
        jLabel1.setPreferredSize(new Dimension(28, 14));
        jPanel1.add(jLabel1);

        jPanel4.setMaximumSize(new Dimension(28, 14));
        jPanel4.setMinimumSize(new Dimension(28, 14));
        jPanel4.setPreferredSize(new Dimension(28, 14));
        jPanel4.setLayout(new GridLayout(1, 2));

        jlExpandRange.setHorizontalAlignment(SwingConstants.CENTER);
        jlExpandRange.setText("+");
        jlExpandRange.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        jlExpandRange.setHorizontalTextPosition(SwingConstants.CENTER);
        jlExpandRange.setMaximumSize(new Dimension(14, 18));
        jlExpandRange.setMinimumSize(new Dimension(14, 18));
        jlExpandRange.setPreferredSize(new Dimension(14, 18));
        jlExpandRange.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent evt)
            {
                jlExpandRangeMousePressed(evt);
            }
            @Override
            public void mouseReleased(MouseEvent evt)
            {
                jlExpandRangeMouseReleased(evt);
            }
        });
        jPanel4.add(jlExpandRange);

        jlCompressRange.setHorizontalAlignment(SwingConstants.CENTER);
        jlCompressRange.setText("-");
        jlCompressRange.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        jlCompressRange.setHorizontalTextPosition(SwingConstants.CENTER);
        jlCompressRange.setMaximumSize(new Dimension(14, 18));
        jlCompressRange.setMinimumSize(new Dimension(14, 18));
        jlCompressRange.setPreferredSize(new Dimension(14, 18));
        // Unlike expand and restore, compress acts on press; release only raises the border again.
        jlCompressRange.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent evt)
            {
                jlCompressRangeMousePressed(evt);
            }
            @Override
            public void mouseReleased(MouseEvent evt)
            {
                jlCompressRangeMouseReleased(evt);
            }
        });
        jPanel4.add(jlCompressRange);

        jPanel1.add(jPanel4);

        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setText("Max");
        jPanel1.add(jLabel2);

        add(jPanel1, BorderLayout.PAGE_START);

        // Every property change from the LUT panel is routed to LUTPanel1PropertyChange, which
        // decides what to pass on.
        LUTPanel1.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                LUTPanel1PropertyChange(evt);
            }
        });

        GroupLayout LUTPanel1Layout = new GroupLayout(LUTPanel1);
        LUTPanel1.setLayout(LUTPanel1Layout);
        // Preferred size 50 by 218 with minimum 0; the Short.MAX_VALUE maximum lets the LUT strip
        // fill the BorderLayout centre.
        LUTPanel1Layout.setHorizontalGroup(
            LUTPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 50, Short.MAX_VALUE)
        );
        LUTPanel1Layout.setVerticalGroup(
            LUTPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 218, Short.MAX_VALUE)
        );

        add(LUTPanel1, BorderLayout.CENTER);
    }

    /**
     * Lowers the border of the supplied label
     */
    private void lowerBorder(JLabel aLabel)
    {
        // Swapping in the shared lowered bevel gives the label a pressed look. After the first
        // press the label's original SoftBevelBorder is replaced for good.
        aLabel.setBorder(bevelBorderLowered);
    }

    /**
     * Raises the border of the supplied label
     */
    private void raiseBorder(JLabel aLabel)
    {
        aLabel.setBorder(bevelBorderRaised);
    }

    /**
     * Register a new LookUp Table
     *
     * @param newLUT  the LUT to register with the LUT panel object
     */
    public void registerNewLUT(LUTObject newLUT)
    {
        LUTPanel1.registerLUT(newLUT);
        // The old and new values 0 and 1 always differ, so the event is always delivered. A Swing
        // property change is not fired when the old and new values are equal.
        firePropertyChange(MSG_CHANGE_LUT, 0, 1);
    }

    /**
     * Return a current LUT
     * @return LUTObject
     */
    public LUTObject getCurrentLUT()
    {
        return LUTPanel1.getRegisteredLUT();
    }

    /**
     * Set the inverted state of the LUT
     *
     * @param invert_lut  Sets the LUT inverted status
     */
    public void invertLUT(boolean invert_lut)
    {
        LUTPanel1.invertLUT(invert_lut);
        // Fired after the panel has applied the flag, so listeners that repaint see the new state.
        firePropertyChange(MSG_INVERT_LUT, 0, 1);
    }

    /**
     * Set or display new units
     * @param units Display units as string
     **/
    public void setUnits(String units)
    {
        jLabel1.setText(units);
    }

    /**
     * Get the units
     * @return units as String
     **/
    public String getUnits()
    {
        return jLabel1.getText();
    }

    /**
     * Reset to default values
     **/
    public void reset()
    {
        // These texts match what percentFormatter would print for the full range 1.0 and 0.0, so
        // the labels agree with the reset LUT panel.
        jLabel2.setText("100.0%");
        jLabel3.setText("0.0%");
        LUTPanel1.reset();
    }

    /**
     * Reset LUTPanel to defaults using new units
     */
    public void reset(String units)
    {
        // The units text is set before the range reset, so both changes show up together.
        jLabel1.setText(units);
        reset();
    }

    /**
     * Force the LUT panel to update to a new range
     **/
    public void setRange(double min, double max)
    {
        // Unlike the drag path, this does not update the min/max labels or fire
        // MSG_CHANGE_WINDOWLEVEL from this control.
        LUTPanel1.forceUpdate(min, max);
    }

    /**
     * Adjust the range of the WL control
     * @param levelAdjustment    The amount to adjust the Level
     * @param windowAdjustment   The amount to adjust the Window
     **/
    public void amendRange(double levelAdjustment, double windowAdjustment)
    {
        LUTPanel1.amendRange(levelAdjustment, windowAdjustment);
    }

    /**
     * Stores the current LUT name and inverted state in the supplied properties.
     * @return the supplied properties
     */
    public Properties getProperties(Properties theProperties)
    {
        // A null argument is returned as null with nothing written. Otherwise the LUT name and the
        // inversion flag, taken from LUTManager rather than from the LUT object, are stored as
        // strings.
        if (theProperties != null) {
            theProperties.setProperty(PROP_IMAGE_DISPLAY_LUT,
                    getCurrentLUT().getName());
            theProperties.setProperty(PROP_IMAGE_DISPLAY_LUT_INVERTED,
                    Boolean.toString(LUTManager.isLUTInverted()));
        }
        
        return theProperties;
    }
    
    public void setProperties(Properties appProperties)
    {
        
        // The argument must really be a PropertiesTyped; a plain Properties object makes this cast
        // throw ClassCastException.
        PropertiesTyped theProperties = (PropertiesTyped) appProperties;

        // If no LUT name is stored, the default LUT's toString() is used as the lookup key.
        LUTObject defLUT = LUTManager.getLut(theProperties.getProperty(
                PROP_IMAGE_DISPLAY_LUT, LUTManager.getDefaultLut().toString()));

        boolean invertLUT = theProperties.getPropertyAsBoolean(
                PROP_IMAGE_DISPLAY_LUT_INVERTED, false);
        // The flag is set both globally in LUTManager and on the LUT itself, so getProperties
        // later reads back the same value. Registering last fires MSG_CHANGE_LUT after the LUT is
        // fully configured.
        LUTManager.setLUTInvert(invertLUT);
        defLUT.setInverted(invertLUT);
        registerNewLUT(defLUT);
    }

/**
     * Lowers the restore button; the original range is restored on release
     **/
    private void jlRestoreRangeMousePressed(MouseEvent evt)
    {
        lowerBorder(jlRestoreRange);
    }

    private void jlRestoreRangeMouseReleased(MouseEvent evt)
    {
        LUTPanel1.origRange();
        raiseBorder(jlRestoreRange);
    }

    /**
     * Lowers the expand button; the range is expanded on release
     **/
    private void jlExpandRangeMousePressed(MouseEvent evt)
    {
        lowerBorder(jlExpandRange);
    }

    private void jlExpandRangeMouseReleased(MouseEvent evt)
    {
        LUTPanel1.expandRange();
        raiseBorder(jlExpandRange);
    }

    /**
     * Compress the current range of values
     **/
    private void jlCompressRangeMousePressed(MouseEvent evt)
    {
        LUTPanel1.compressRange();
        lowerBorder(jlCompressRange);
    }

    private void jlCompressRangeMouseReleased(MouseEvent evt)
    {
        raiseBorder(jlCompressRange);
    }

    /**
     * Event names are matched case-insensitively. Any other event from the LUT panel is ignored.
     */
    private void LUTPanel1PropertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equalsIgnoreCase("MOUSEDRAGGED")) {
            // For drag events the panel sends the bottom of the range as the old value and the top
            // as the new value, both as Double fractions of the full range.
            Double bottom = (Double) evt.getOldValue();
            Double top = (Double) evt.getNewValue();
            jLabel2.setText(percentFormatter.format(top));
            jLabel3.setText(percentFormatter.format(bottom));
            // Firing with bottom and top as old and new keeps the same pairing for listeners. If
            // the two are equal and non-null, Swing sends no event.
            firePropertyChange(MSG_CHANGE_WINDOWLEVEL, bottom, top);
        } else if (evt.getPropertyName().equalsIgnoreCase(MSG_INVERT_LUT)) {
            // This calls invertLUT, which applies the flag to the LUT panel again and then fires
            // MSG_INVERT_LUT from this control.
            invertLUT((Boolean) evt.getNewValue());
        } else if (evt.getPropertyName().equalsIgnoreCase(MSG_CHANGE_LUT)) {
            firePropertyChange(MSG_CHANGE_LUT, 0, 1);
        }
    }
    /**
     * The units text; setUnits and getUnits read and write this label directly.
     */
    private JLabel jLabel1;
    /**
     * The max percentage label at the top.
     */
    private JLabel jLabel2;
    /**
     * The min percentage label at the bottom.
     */
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JLabel jlCompressRange;
    private JLabel jlExpandRange;
    private JLabel jlRestoreRange;
    private LUTPanel LUTPanel1;
    
    /** A bevel border which is raised. */
    private final Border bevelBorderRaised = BorderFactory.createBevelBorder(BevelBorder.RAISED);
    /** A bevel border which is lowered. */
    private final Border bevelBorderLowered = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
    /** Formats percentages with 1 decimal place */
    private final NumberFormat percentFormatter = NumberFormat.getPercentInstance();
}
