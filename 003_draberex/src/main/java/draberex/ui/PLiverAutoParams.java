package draberex.ui;

import lorneVio.LiverAppInterface;

import javax.swing.SpinnerNumberModel;

import utils.SpinnerTools;

/**
 * Panel holding the automatic liver-search parameters: initial floor, terminating SD, detection
 * method, contra-lateral removal, optional smoothing filter radius and VOI radius. The two volume
 * labels are derived from the radius spinners and are never set directly by callers.
 */
public class PLiverAutoParams extends javax.swing.JPanel implements LiverAppInterface {

    /**
     * Creates new form PLiverAutoParams
     */
    public PLiverAutoParams() {
        // The order matters. initComponents registers the spinner listeners and myInitComponents
        // then replaces the models. Swapping the order would install the models before any
        // listener exists, so the volume labels would keep their "%d"/"%.2f" placeholder text
        // until the first edit.
        initComponents();
        myInitComponents();
    }

    /**
     * Replaces the generated default spinner models with bounded double models and sets the
     * defaults. JSpinner.setModel fires a "model" property change, so the radius spinners'
     * property listeners compute the volume labels here.
     */
    private void myInitComponents() {
        // Ratio range 0.05 to 9.95 in 0.05 steps, default 0.9, which the getter documents as 90%.
        // Values outside the range are rejected by the model rather than clamped.
        jsInitFloor.setModel(
                new SpinnerNumberModel(
                        new Double(0.9),  // value
                        new Double(0.05), // min
                        new Double(9.95), // max
                        new Double(0.05)  // step
                ));
        // Same bounds and step as the floor, default 0.5. Both share the units shown in
        // jlAutoUnits.
        jsTermSD.setModel(
                new SpinnerNumberModel(
                        new Double(0.5),   // value
                        new Double(0.05),  // min
                        new Double(9.95),  // max
                        new Double(0.05)   // step
                ));
        // Selects exactly one radio button so that getDetectMethod cannot reach its exception on a
        // freshly built panel.
        setDetectMethod(DETECTMETHOD.getDefaultValue());
        setContraLateralRemoved(true);
        // Smoothing starts off. The checkbox listeners only update the filter spinner's enabled
        // state, and setSelected fires an item event only when the state actually changes.
        jcbApplySmoothing.setSelected(false);
        // Filter radius in mm, range 1 to 99.9 in 0.1 steps, default 5. Setting the model triggers
        // setFilterVolumeLabel: 4/3·π·5³ ≈ 523.599 mm3.
        jsFilterRadius.setModel(
                new SpinnerNumberModel(
                        new Double(5),    // value
                        new Double(1.),   // min
                        new Double(99.9), // max
                        new Double(0.1)   // step
                ));
        // VOI radius in mm, same range as the filter, default 15. Setting the model triggers
        // setVOIVolumeLabel: 4/3·π·15³ ≈ 14137.167 mm3.
        jsVOIRadius.setModel(
                new SpinnerNumberModel(
                        new Double(15),   // value
                        new Double(1.),   // min
                        new Double(99.9), // max
                        new Double(0.1)   // step
                ));
    }

    /**
     * Set the passed units for the autoContour parameters.
     *
     * @param suvUnits units of the active suv-volume, ie SUV, SBR, Calibrated,
     * Relative
     */
    public void setImageUnits(String suvUnits) {
        // Display only. The string is not checked and is not used in any computation here.
        jlAutoUnits.setText(suvUnits);
    }

    /**
     * Get the initial floor for searching. This value is given as a ratio (eg
     * 0.95 is for 95%).
     *
     * @return floor for the search.
     */
    public double getInitFloor() {
        // Returns the spinner's current committed model value. Text still being typed in the
        // editor is not part of it until it is committed.
        return SpinnerTools.getValue(jsInitFloor).doubleValue();
    }

    /**
     * Set the initial floor for the search.
     *
     * @param initFloor minimum value for voxel intensities
     */
    public void setInitFloor(double initFloor) {
        // The value must lie within 0.05 to 9.95 to be accepted by the model set in
        // myInitComponents.
        SpinnerTools.setValue(jsInitFloor, initFloor);
    }

    /**
     * Get the standard deviation for terminating the creation of the VOI.
     *
     * @return standard deviation for stopping the search.
     */
    public double getTermSD() {
        return SpinnerTools.getValue(jsTermSD).doubleValue();
    }

    /**
     * Set the standard deviation for stopping the search.
     *
     * @param termSD standard deviation from the liver parenchyma at which the
     * search stops.
     */
    public void setTermSD(double termSD) {
        // The value must lie within 0.05 to 9.95 to be accepted by the model set in
        // myInitComponents.
        SpinnerTools.setValue(jsTermSD, termSD);
    }

    /**
     * Get the radius of the VOI to be used for calculating the liver average
     * and standard deviation. This value is determined by the spinner located
     * in this dialog.
     *
     * @return VOI radius
     */
    public double getVOIRadius() {
        return SpinnerTools.getValue(jsVOIRadius).doubleValue();
    }

    /**
     * Set the radius for the calculated VOI.
     *
     * @param voiRadius radius of the scanning VOI.
     */
    public void setVOIRadius(double voiRadius) {
        // A change here fires the spinner's change listener, so the VOI volume label follows
        // programmatic updates as well as user edits.
        SpinnerTools.setValue(jsVOIRadius, voiRadius);
    }

    /**
     * Get the calculated volume for the liver segmentation process.
     *
     * @return Calculated volume of the VOI based on manually entered radius.
     */
    private double getVOIVolume() {
        double voi_radius = getVOIRadius();
        // Math.PI is a double, so the left-to-right evaluation stays in floating point and 4 / 3
        // is never an integer division. Example: radius 10 gives about 4188.790 mm3.
        return Math.PI * 4 / 3 * voi_radius * voi_radius * voi_radius;
    }

    /**
     * Get the radius of the spherical filter to be used when calculating the
     * liver average and standard deviation. This value is determined by the
     * value given in the spinner located within this dialog.
     *
     * @return radius of the filter
     */
    public double getFilterRadius() {
        return SpinnerTools.getValue(jsFilterRadius).doubleValue();
    }

    /**
     * Set the filter to the radius passed.
     *
     * @param filterRadius radius of the spherical filter
     */
    public void setFilterRadius(double filterRadius) {
        // A change here fires the spinner's change listener, so the filter volume label follows
        // programmatic updates too.
        SpinnerTools.setValue(jsFilterRadius, filterRadius);
    }

    /**
     * Get the calculated volume that the filter currently represents.
     *
     * @return Returns the volume in cubic mm that the spherical filter represents
     */
    private double getFilterVolume() {
        double filter_radius = getFilterRadius();
        // Same sphere formula as getVOIVolume. Example: radius 1, the minimum, gives about 4.189
        // mm3.
        return Math.PI * 4 / 3 * filter_radius * filter_radius * filter_radius;
    }

    /**
     * Get whether or not to remove liver data that rests on the side opposite
     * of the tumor region identified at location.
     *
     * @return contra-lateral data should be removed
     */
    public boolean removeContraLateralData() {
        return jcbContraLateralData.isSelected();
    }

    /**
     * Set whether or not to remove liver data contra-lateral of the tumor
     * region.
     *
     * @param contraLateralRemoved is contra-lateral data removed
     */
    public void setContraLateralRemoved(boolean contraLateralRemoved) {
        jcbContraLateralData.setSelected(contraLateralRemoved);
    }

    /**
     * Return whether or not the contour data should be smoothed.
     *
     * @return smoothing should be performed
     */
    public boolean smoothData() {
        return jcbApplySmoothing.isSelected();
    }

    /**
     * set whether the contour should be smoothed or not.
     *
     * @param dataSmoothed is data smoothing enabled
     */
    public void setDataSmoothed(boolean dataSmoothed) {
        jcbApplySmoothing.setSelected(dataSmoothed);
    }

    /**
     *
     * @return DETECTMETHOD for auto-detection
     */
    public DETECTMETHOD getDetectMethod() {
        // The radio buttons share one ButtonGroup, so at most one can be selected and the check
        // order only decides among zero or one matches.
        if (jrbVOIDetectSlice.isSelected()) {
            return DETECTMETHOD.SLICE;
        }
        if (jrbVOIDetectVolume.isSelected()) {
            return DETECTMETHOD.VOLUME;
        }
        if (jrbVOIDetectMixed.isSelected()) {
            return DETECTMETHOD.MIXED;
        }
        // Reached only when no button is selected, which the constructor prevents by calling
        // setDetectMethod.
        throw new RuntimeException("DETECTMETHOD UI broken!");
    }

    /**
     *
     * @param detectMethod DETECTMETHOD for auto-detection.
     */
    public void setDetectMethod(DETECTMETHOD detectMethod) {
        // A null argument makes the switch itself throw a NullPointerException before any case is
        // tested.
        switch (detectMethod) {
            case SLICE:
                jrbVOIDetectSlice.setSelected(true);
                break;
            case VOLUME:
                jrbVOIDetectVolume.setSelected(true);
                break;
            case MIXED:
                jrbVOIDetectMixed.setSelected(true);
                break;
            // Fires only for enum constants that this panel has no radio button for.
            default:
                throw new RuntimeException("Undocumented DETECTMETHOD Requested!");
        }
    }

    private void setVOIVolumeLabel() {
        // String.format uses the default locale, so the decimal separator may be a comma. The
        // label shows three decimals, for example "(volume = 523.599 mm3)".
        jlVOIVolume.setText(String.format("(volume = %.3f mm3)", getVOIVolume()));
    }

    private void setFilterVolumeLabel() {
        jlFilterVolume.setText(String.format("(volume = %.3f mm3)", getFilterVolume()));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        bgDetectionMethodology = new javax.swing.ButtonGroup();
        jLabel1 = new javax.swing.JLabel();
        jsInitFloor = new javax.swing.JSpinner();
        jLabel2 = new javax.swing.JLabel();
        jsTermSD = new javax.swing.JSpinner();
        jlAutoUnits = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jrbVOIDetectSlice = new javax.swing.JRadioButton();
        jrbVOIDetectVolume = new javax.swing.JRadioButton();
        jrbVOIDetectMixed = new javax.swing.JRadioButton();
        jcbContraLateralData = new javax.swing.JCheckBox();
        jcbApplySmoothing = new javax.swing.JCheckBox();
        jsFilterRadius = new javax.swing.JSpinner();
        jLabel5 = new javax.swing.JLabel();
        jlFilterVolume = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jsVOIRadius = new javax.swing.JSpinner();
        jLabel8 = new javax.swing.JLabel();
        jlVOIVolume = new javax.swing.JLabel();

        jLabel1.setText("Initial Floor:");

        jsInitFloor.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jsInitFloor.setMinimumSize(new java.awt.Dimension(58, 20));
        jsInitFloor.setPreferredSize(new java.awt.Dimension(58, 20));

        jLabel2.setText("Terminating SD:");

        jsTermSD.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jsTermSD.setMinimumSize(new java.awt.Dimension(58, 20));
        jsTermSD.setPreferredSize(new java.awt.Dimension(58, 20));

        jlAutoUnits.setText("units");

        jLabel4.setText("Detection Methodology:");

        bgDetectionMethodology.add(jrbVOIDetectSlice);
        jrbVOIDetectSlice.setText("Slice");

        bgDetectionMethodology.add(jrbVOIDetectVolume);
        jrbVOIDetectVolume.setText("Volume");

        bgDetectionMethodology.add(jrbVOIDetectMixed);
        jrbVOIDetectMixed.setText("Mixed");

        jcbContraLateralData.setText("Remove Data Contra-lateral to Liver");

        jcbApplySmoothing.setText("Smooth with");
        // Both this item listener and the property listener below recompute the filter spinner's
        // enabled state from the checkbox, so the two stay in step.
        jcbApplySmoothing.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbApplySmoothingItemStateChanged(evt);
            }
        });
        jcbApplySmoothing.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jcbApplySmoothingPropertyChange(evt);
            }
        });

        jsFilterRadius.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jsFilterRadius.setMinimumSize(new java.awt.Dimension(58, 20));
        jsFilterRadius.setPreferredSize(new java.awt.Dimension(58, 20));
        // The change and property listeners both refresh the filter volume label. The property
        // listener is the one that catches the model swap in myInitComponents.
        jsFilterRadius.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jsFilterRadiusStateChanged(evt);
            }
        });
        jsFilterRadius.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jsFilterRadiusPropertyChange(evt);
            }
        });

        jLabel5.setText("mm Radius spherical filter");

        jlFilterVolume.setFont(new java.awt.Font("Tahoma", 2, 11)); // NOI18N
        // Placeholder text that is overwritten with the formatted volume once the model is set.
        jlFilterVolume.setText("(volume = %.2f mm3)");

        jLabel7.setText("VOI Radius");

        jsVOIRadius.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jsVOIRadius.setMinimumSize(new java.awt.Dimension(58, 20));
        jsVOIRadius.setPreferredSize(new java.awt.Dimension(58, 20));
        jsVOIRadius.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jsVOIRadiusStateChanged(evt);
            }
        });
        jsVOIRadius.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jsVOIRadiusPropertyChange(evt);
            }
        });

        jLabel8.setText("mm");

        jlVOIVolume.setFont(new java.awt.Font("Tahoma", 2, 11)); // NOI18N
        // Placeholder text that is overwritten with a three-decimal volume once the model is set.
        jlVOIVolume.setText("(volume = %d mm3)");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jcbApplySmoothing)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jsFilterRadius, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel5)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jlFilterVolume, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel7)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jsVOIRadius, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel8)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlVOIVolume, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jsInitFloor, javax.swing.GroupLayout.PREFERRED_SIZE, 58, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel2)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jsTermSD, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jlAutoUnits))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel4)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jrbVOIDetectSlice)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jrbVOIDetectVolume)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jrbVOIDetectMixed))
                            .addComponent(jcbContraLateralData))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jsInitFloor, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel1)
                        .addComponent(jLabel2)
                        .addComponent(jsTermSD, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jlAutoUnits)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jrbVOIDetectSlice)
                    .addComponent(jrbVOIDetectVolume)
                    .addComponent(jrbVOIDetectMixed))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbContraLateralData)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jcbApplySmoothing)
                    .addComponent(jsFilterRadius, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jlFilterVolume)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(jsVOIRadius, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8)
                    .addComponent(jlVOIVolume))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Forces the four spinners to share one height even though the floor spinner's vertical
        // size is given as 28 above.
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {jsFilterRadius, jsInitFloor, jsTermSD, jsVOIRadius});

    }// </editor-fold>//GEN-END:initComponents

    private void jsVOIRadiusStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jsVOIRadiusStateChanged
        setVOIVolumeLabel();
    }//GEN-LAST:event_jsVOIRadiusStateChanged

    private void jsFilterRadiusStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jsFilterRadiusStateChanged
        setFilterVolumeLabel();
    }//GEN-LAST:event_jsFilterRadiusStateChanged

    private void jcbApplySmoothingItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jcbApplySmoothingItemStateChanged
        // The filter radius can be edited only while smoothing is selected. getFilterRadius still
        // returns the stored value while the spinner is disabled.
        jsFilterRadius.setEnabled(jcbApplySmoothing.isSelected());
    }//GEN-LAST:event_jcbApplySmoothingItemStateChanged

    private void jsFilterRadiusPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jsFilterRadiusPropertyChange
        setFilterVolumeLabel();
    }//GEN-LAST:event_jsFilterRadiusPropertyChange

    private void jsVOIRadiusPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jsVOIRadiusPropertyChange
        setVOIVolumeLabel();
    }//GEN-LAST:event_jsVOIRadiusPropertyChange

    private void jcbApplySmoothingPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jcbApplySmoothingPropertyChange
        // Repeats the item-state rule for any bound property change on the checkbox, including
        // changes that do not alter the selection.
        jsFilterRadius.setEnabled(jcbApplySmoothing.isSelected());
    }//GEN-LAST:event_jcbApplySmoothingPropertyChange

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup bgDetectionMethodology;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JCheckBox jcbApplySmoothing;
    private javax.swing.JCheckBox jcbContraLateralData;
    private javax.swing.JLabel jlAutoUnits;
    private javax.swing.JLabel jlFilterVolume;
    private javax.swing.JLabel jlVOIVolume;
    private javax.swing.JRadioButton jrbVOIDetectMixed;
    private javax.swing.JRadioButton jrbVOIDetectSlice;
    private javax.swing.JRadioButton jrbVOIDetectVolume;
    private javax.swing.JSpinner jsFilterRadius;
    private javax.swing.JSpinner jsInitFloor;
    private javax.swing.JSpinner jsTermSD;
    private javax.swing.JSpinner jsVOIRadius;
    // End of variables declaration//GEN-END:variables
}
