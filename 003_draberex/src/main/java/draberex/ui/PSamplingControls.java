/*
 * Swing panel where the user picks one of four VOI sampling styles, sets a resampling frequency or
 * a maximum percent error, and picks a cluster connectivity of 1 to 3. The getters and setters
 * translate between these widgets and SAMPLERTYPE or int values, and getProperties/setProperties
 * store them as strings under four property keys. The constructor must build the widgets before
 * myInitComponents installs the spinner models and default selections. Selecting a style turns on
 * only that style's spinner, and the Re-Process button fires a property change for listeners of
 * this panel.
 */
package draberex.ui;

import draberex.AppMessages;
import draberex.AppProperties;

import lorneVio.SamplerInterface;

import java.util.Locale;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import utils.PropertiesTyped;
import utils.SpinnerTools;

/**
 * Panel to display and control VOI sampling parameters.
 * 
 */
public class PSamplingControls extends javax.swing.JPanel
    implements AppMessages, AppProperties, SamplerInterface {

    /** Creates new form PSamplingControls */
    public PSamplingControls() {
        // Must run first, because myInitComponents calls methods on the spinners and radio buttons
        // created here; swapping the two calls would throw a NullPointerException.
        initComponents();
        // No style is selected at first, so selecting auto hyper here changes state and fires the
        // item listener, which enables jsAutoHyper and disables jsManualHyper.
        myInitComponents();
    }

    /**
     * The baseline flag is ignored; every reset installs new spinner models, so the current
     * spinner values are thrown away and go back to 1 and 0.5.
     */
    public void setToDefaults(boolean baseline){
        myInitComponents();
    }
    
    //IMPLEMENTATION DETAILS/////////////////////////
    private void myInitComponents() {
        // Integer model from 1 to 99 in steps of 1, starting at 1; its Integer values are what let
        // getProperties format the frequency with %d.
        jsManualHyper.setModel(new javax.swing.SpinnerNumberModel(new Integer(1), new Integer(1), new Integer(99), new Integer(1)));
        // Double model from 0.01 to 10.0 in steps of 0.01, starting at 0.5, the same default that
        // setProperties uses.
        jsAutoHyper.setModel(new javax.swing.SpinnerNumberModel(new Double(0.5), new Double(0.01), new Double(10.0), new Double(0.01)));
        // Auto hyper is the default style; if it is already selected, no item event fires and the
        // spinner enablement stays as it was.
        jrbSampMethodAutoHyper.setSelected(true);
        // Faces, which maps to connectivity 1, the same default that setProperties uses.
        jrbVOIConnectivityFaces.setSelected(true);
    }

    /*
     * @return SAMPLERTYPE chosen by user; throws if no selection in place.
     */
    public SAMPLERTYPE getSamplingMethod() {
        // The button group allows at most one selection, so the order of checks does not change
        // the result; the else branch is reached only when no style button is selected.
        if (jrbSampMethodConservative.isSelected()) {
            return SAMPLERTYPE.CONSERVATIVE;
        } else if (jrbSampMethodTraditional.isSelected()) {
            return SAMPLERTYPE.TRADITIONAL;
        } else if (jrbSampMethodManualHyper.isSelected()) {
            return SAMPLERTYPE.MANUAL_HYPER;
        } else if (jrbSampMethodAutoHyper.isSelected()) {
            return SAMPLERTYPE.AUTO_HYPER;
        } else {
            // This unchecked exception also propagates out of getProperties, so no keys after it
            // are written.
            throw new RuntimeException("SAMPLERTYPE UI Broken!");
        }
    }

    /**
     * A null argument throws a NullPointerException from the enum switch; selecting a button fires
     * the item listener, so the spinner enablement follows the new style.
     */
    public void setSamplingMethod(SAMPLERTYPE samplerType) {
        switch (samplerType) {
            case CONSERVATIVE:
                jrbSampMethodConservative.setSelected(true);
                break;
            case TRADITIONAL:
                jrbSampMethodTraditional.setSelected(true);
                break;
            case MANUAL_HYPER:
                jrbSampMethodManualHyper.setSelected(true);
                break;
            case AUTO_HYPER:
                jrbSampMethodAutoHyper.setSelected(true);
                break;
        }
    }

    /**
     * Returns whatever Number the spinner model holds, which is an Integer under the model set in
     * myInitComponents.
     */
    public Number getSamplingMethodResampleFreq() {
        return SpinnerTools.getValue(jsManualHyper);
    }

    /**
     * The value is boxed as an Integer so that it matches the value type of the Integer spinner
     * model.
     */
    public void setSamplingMethodResampleFreq(int freq) {
        SpinnerTools.setValue(jsManualHyper, new Integer(freq));
    }

    /**
     * A Double under the model set in myInitComponents; for example, the default gives 0.5.
     */
    public Number getSamplingMethodPercentErr() {
        return SpinnerTools.getValue(jsAutoHyper);
    }

    /**
     * The value is boxed as a Double to match the Double spinner model.
     */
    public void setSamplingMethodPercentErr(double pError) {
        SpinnerTools.setValue(jsAutoHyper, new Double(pError));
    }

    /**
     * @return int VOI clustering connectivity (1 = faces, 2 = + edges,
     * 3 = + corners); throws if no selection in place.
     */
    public int getVOIClusterConnectivity() {
        // Faces gives 1, edges gives 2 and corners gives 3, the same numbers that
        // setVOIClusterConnectivity accepts.
        if (jrbVOIConnectivityFaces.isSelected()) {
            return 1;
        } else if (jrbVOIConnectivityEdges.isSelected()) {
            return 2;
        } else if (jrbVOIConnectivityPoints.isSelected()) {
            return 3;
        } else {
            throw new RuntimeException("VOIClusterConnectivity UI broken!");
        }
    }

    /**
     * Any value other than 1, 2 or 3 only prints a message to standard error and leaves the
     * current selection as it is.
     */
    public void setVOIClusterConnectivity(int connectivity) {
        switch (connectivity) {
            case 1:
                jrbVOIConnectivityFaces.setSelected(true);
                break;
            case 2:
                jrbVOIConnectivityEdges.setSelected(true);
                break;
            case 3:
                jrbVOIConnectivityPoints.setSelected(true);
                break;
            default:
                System.err.println(String.format("Invalid VOIClusterConnectivity (%d) requested!", connectivity));
        }
    }

    //Properties Methods/////////
    @Override
    public Properties getProperties(Properties properties) {
        // A null argument is returned as null; otherwise the four keys are written into the
        // caller's object, which is returned so calls can be chained.
        if (properties != null) {
            // setProperties reads this string back with SAMPLERTYPE.valueOf, so the written text
            // must stay a constant name.
            properties.setProperty("VOI_SAMPLING_TYPE", getSamplingMethod().toString());
            // %d needs an integral Number; this works because the manual spinner model holds an
            // Integer, and a Double here would throw IllegalFormatConversionException.
            properties.setProperty("VOI_HYPER_MANUAL_FREQ", String.format("%d", getSamplingMethodResampleFreq()));
            // Locale.ROOT keeps a period as the decimal separator whatever the default locale is,
            // so 0.5 is written as "0.50". Two decimals match the 0.01 spinner step.
            properties.setProperty("VOI_HYPER_AUTO_PERCENT_ERR", String.format(Locale.ROOT, "%.2f", getSamplingMethodPercentErr()));
            properties.setProperty("VOI_CLUSTER_CONNECTIVITY", Integer.toString(getVOIClusterConnectivity()));
        }
        return properties;
    }

    @Override
    public void setProperties(Properties properties) {
        // The caller must pass a PropertiesTyped: a plain Properties throws a ClassCastException,
        // while null casts without error and is then skipped.
        PropertiesTyped theProperties = (PropertiesTyped) properties;
        if (theProperties != null) {
            // Missing keys fall back to 0.5, 1, the SAMPLERTYPE default and 1. An unrecognized
            // sampling-type name makes valueOf throw IllegalArgumentException after the two
            // spinners are already set, so the connectivity is left unchanged.
            setSamplingMethodPercentErr(theProperties.getPropertyAsDouble("VOI_HYPER_AUTO_PERCENT_ERR", 0.5));
            setSamplingMethodResampleFreq(theProperties.getPropertyAsInt("VOI_HYPER_MANUAL_FREQ", 1));
            //Make use of default value!
            setSamplingMethod(SAMPLERTYPE.valueOf(theProperties.getProperty("VOI_SAMPLING_TYPE", SAMPLERTYPE.getDefaultValue().toString())));
            // Connectivity is restored last, and values outside 1 to 3 are only reported on
            // standard error.
            setVOIClusterConnectivity(theProperties.getPropertyAsInt("VOI_CLUSTER_CONNECTIVITY", 1));
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Two separate button groups keep the style choice and the connectivity choice exclusive
        // within each group but independent of each other.
        bgVOIStyles = new javax.swing.ButtonGroup();
        bgConnectivity = new javax.swing.ButtonGroup();
        jLabel1 = new javax.swing.JLabel();
        jrbSampMethodConservative = new javax.swing.JRadioButton();
        jrbSampMethodTraditional = new javax.swing.JRadioButton();
        jrbSampMethodManualHyper = new javax.swing.JRadioButton();
        jsManualHyper = new javax.swing.JSpinner();
        jLabel2 = new javax.swing.JLabel();
        jrbSampMethodAutoHyper = new javax.swing.JRadioButton();
        jsAutoHyper = new javax.swing.JSpinner();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jrbVOIConnectivityFaces = new javax.swing.JRadioButton();
        jrbVOIConnectivityEdges = new javax.swing.JRadioButton();
        jrbVOIConnectivityPoints = new javax.swing.JRadioButton();
        jbRecalculate = new javax.swing.JButton();

        // Font style 1 is bold, which sets the two section headings apart from the option rows.
        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jLabel1.setText("VOI Styles");

        bgVOIStyles.add(jrbSampMethodConservative);
        jrbSampMethodConservative.setText("Conservative (whole pixels within constraints)");
        // All four style buttons share one handler, which looks at the whole selection instead of
        // the single button in the event.
        jrbSampMethodConservative.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                VOIStyleItemStateChanged(evt);
            }
        });

        bgVOIStyles.add(jrbSampMethodTraditional);
        jrbSampMethodTraditional.setText("Traditional (center of pixel within constraints)");
        jrbSampMethodTraditional.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                VOIStyleItemStateChanged(evt);
            }
        });

        bgVOIStyles.add(jrbSampMethodManualHyper);
        jrbSampMethodManualHyper.setText("Manual  Hyper-Precise");
        jrbSampMethodManualHyper.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                VOIStyleItemStateChanged(evt);
            }
        });

        // The minimum and preferred widths are fixed at 58 so the spinner does not shrink or grow
        // with the number it shows.
        jsManualHyper.setMinimumSize(new java.awt.Dimension(58, 20));
        jsManualHyper.setPreferredSize(new java.awt.Dimension(58, 20));

        jLabel2.setText("Resampling Frequency");

        bgVOIStyles.add(jrbSampMethodAutoHyper);
        jrbSampMethodAutoHyper.setText("Auto Hyper-Precise");
        jrbSampMethodAutoHyper.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                VOIStyleItemStateChanged(evt);
            }
        });

        jsAutoHyper.setMinimumSize(new java.awt.Dimension(58, 20));
        jsAutoHyper.setPreferredSize(new java.awt.Dimension(58, 20));

        jLabel3.setText("Maximum % Error");

        jLabel4.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jLabel4.setText("Cluster Calculation");

        jLabel8.setText("Connectivity Override:");

        // The connectivity buttons have no listeners; their state is read only when
        // getVOIClusterConnectivity is called.
        bgConnectivity.add(jrbVOIConnectivityFaces);
        jrbVOIConnectivityFaces.setText("Faces");

        bgConnectivity.add(jrbVOIConnectivityEdges);
        jrbVOIConnectivityEdges.setText("+ Edges");

        bgConnectivity.add(jrbVOIConnectivityPoints);
        jrbVOIConnectivityPoints.setText("+ Corners");

        jbRecalculate.setText("Re-Process");
        // This button's only effect is the property change fired in jbRecalculateActionPerformed.
        jbRecalculate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbRecalculateActionPerformed(evt);
            }
        });

        // In the horizontal layout the two headings and the button sit at the left edge, and the
        // option rows are indented by 10. Each hyper-precise button shares a row with its spinner
        // and label.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(jLabel4)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jrbSampMethodTraditional)
                            .addComponent(jrbSampMethodConservative)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jrbSampMethodManualHyper)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jsManualHyper, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel2))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jrbSampMethodAutoHyper)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jsAutoHyper, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel3))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel8)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jrbVOIConnectivityFaces)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jrbVOIConnectivityEdges)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jrbVOIConnectivityPoints))))
                    .addComponent(jbRecalculate))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // In the vertical layout the style rows are fixed at a height of 28, and the spinners are
        // aligned on each row's baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbSampMethodConservative, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbSampMethodTraditional, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jrbSampMethodManualHyper, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jsManualHyper, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jrbSampMethodAutoHyper, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jsAutoHyper, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel4)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8)
                    .addComponent(jrbVOIConnectivityFaces)
                    .addComponent(jrbVOIConnectivityEdges)
                    .addComponent(jrbVOIConnectivityPoints))
                .addGap(6, 6, 6)
                .addComponent(jbRecalculate)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    ////////////////UI Component Methods////////////////////////
    private void VOIStyleItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_VOIStyleItemStateChanged
        // Both spinners are recomputed on every event, including the deselect event, so the last
        // event leaves them matching the current selection. Conservative or traditional leaves
        // both spinners disabled.
        jsAutoHyper.setEnabled(jrbSampMethodAutoHyper.isSelected());
        jsManualHyper.setEnabled(jrbSampMethodManualHyper.isSelected());
    }//GEN-LAST:event_VOIStyleItemStateChanged

    private void jbRecalculateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbRecalculateActionPerformed
        // The old value 0 and the new value 1 differ, so every click reaches listeners of
        // "MSG_DETECT_LIVER"; equal values would suppress the event.
        firePropertyChange("MSG_DETECT_LIVER", 0, 1);
    }//GEN-LAST:event_jbRecalculateActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup bgConnectivity;
    /**
     * Groups the four style buttons, so selecting one deselects the others.
     */
    private javax.swing.ButtonGroup bgVOIStyles;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JButton jbRecalculate;
    private javax.swing.JRadioButton jrbSampMethodAutoHyper;
    private javax.swing.JRadioButton jrbSampMethodConservative;
    private javax.swing.JRadioButton jrbSampMethodManualHyper;
    private javax.swing.JRadioButton jrbSampMethodTraditional;
    private javax.swing.JRadioButton jrbVOIConnectivityEdges;
    private javax.swing.JRadioButton jrbVOIConnectivityFaces;
    private javax.swing.JRadioButton jrbVOIConnectivityPoints;
    /**
     * Holds the maximum percent error as a Double, enabled only while auto hyper is selected.
     */
    private javax.swing.JSpinner jsAutoHyper;
    /**
     * Holds the resampling frequency as an Integer, enabled only while manual hyper is selected.
     */
    private javax.swing.JSpinner jsManualHyper;
    // End of variables declaration//GEN-END:variables



}
