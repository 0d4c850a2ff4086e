/*
 * Swing panel that lets the user choose how a disease threshold is derived from a liver mean and
 * standard deviation: one of two fixed PERCIST formulas, or custom coefficients taken from two
 * spinners. Callers read the result through getThreshold, which computes meanCoef*mean +
 * sdCoef*SD, and through getters for the chosen method's label and its coefficients. The
 * radio-button selection is the state all of these read; a button group keeps it to one choice,
 * and the spinners are editable only while Other is chosen. The choice and coefficients are saved
 * to and restored from Properties. The Re-Process button notifies listeners through a property
 * change event.
 */
package draberex.ui;

import draberex.AppMessages;
import draberex.AppProperties;

import java.util.Locale;
import java.util.Properties;

import javax.swing.SpinnerNumberModel;

import utils.PropertiesTyped;
import utils.SpinnerTools;

public class PThresholdCalc extends javax.swing.JPanel implements AppMessages, AppProperties {

  /**
   * The order matters: initComponents creates the spinners and buttons that myInitComponents then
   * configures.
   */
  public PThresholdCalc() {
    initComponents();
    myInitComponents();
  }

  /**
   * Selects the baseline formula when baseline is true, otherwise the follow-up formula; spinner
   * values are left unchanged.
   */
  public void setToDefaults(boolean baseline){
    if(baseline){
      jrbPERCISTBaseline.setSelected(true);
    }else{
      jrbPERCISTFollowup.setSelected(true);
    }
  }
  private void myInitComponents() {

    // Both spinners start at 1.5 and accept 0 to 99 in steps of 0.01, which lets fractional
    // coefficients be entered.
    jsMeanModifier.setModel(new SpinnerNumberModel(1.5,  0, 99.0, 0.01));
    jsSDModifier.setModel(new SpinnerNumberModel(1.5,  0, 99.0, 0.01));

    // Starting with a selection keeps the getters below from reaching their exceptions on a fresh
    // panel.
    jrbPERCISTBaseline.setSelected(true);
  }

  /**
   * Returns meanCoef*mean + sdCoef*stdev for the selected method. For example, with mean 2.0 and
   * SD 0.5, baseline gives 1.5*2.0 + 2*0.5 = 4.0, follow-up gives 2.0 + 1.0 = 3.0, and Other with
   * spinners 1.2 and 3 gives 2.4 + 1.5 = 3.9.
   */
  public double getThreshold(double mean, double stdev){

    if(jrbPERCISTBaseline.isSelected()){
      return (1.5 * mean) + (2.0 * stdev);
    }else if(jrbPERCISTFollowup.isSelected()){
      return mean + (2.0 * stdev);
    }else if(jrbOther.isSelected()){
      // Spinner values are read at call time, so edits take effect on the next call without any
      // event.
      double meanModifier = SpinnerTools.getValue(jsMeanModifier).doubleValue();
      double stdevModifier = SpinnerTools.getValue(jsSDModifier).doubleValue();
      return (meanModifier * mean) + (stdevModifier * stdev);
    }
    // Reached only when none of the three radio buttons is selected.
    throw new RuntimeException("Threshold Calculation UI broken!");
  }

  /**
   * Gives a fixed label for the selected method, with DERIVATIVE standing for the Other choice.
   */
  public String getCalculationDescription(){
    if(jrbPERCISTBaseline.isSelected()){
      return "BASELINE";
    }else if(jrbPERCISTFollowup.isSelected()){
      return "FOLLOWUP";
    }else if(jrbOther.isSelected()){
      return "DERIVATIVE";
   }
    throw new RuntimeException("Threshold Calculation UI broken!");   
  }

  /**
   * Returns the same mean coefficient that getThreshold applies for the current selection: 1.5,
   * 1.0, or the mean spinner's value.
   */
  public double getMeanModifier(){
    if(jrbPERCISTBaseline.isSelected()){
      return 1.5;
    }else if(jrbPERCISTFollowup.isSelected()){
      return 1.0;
    }else if(jrbOther.isSelected()){
      return SpinnerTools.getValue(jsMeanModifier).doubleValue();
    }
    throw new RuntimeException("Threshold Calculation UI is broken!");
  }
  
  /**
   * The SD coefficient is 2 for both PERCIST choices; otherwise it comes from the SD spinner.
   */
  public double getSDModifier(){
    if(jrbPERCISTBaseline.isSelected()){
      return 2;
    }else if(jrbPERCISTFollowup.isSelected()){
      return 2;
    }else if(jrbOther.isSelected()){
      return SpinnerTools.getValue(jsSDModifier).doubleValue();
    }
    throw new RuntimeException("Threshold Calculation UI is broken!");
  }

  /**
   * Enables or disables all inputs on the panel. The spinners come on only when usage is true and
   * Other is selected, so a disabled panel keeps them off.
   */
  public void setUsage(boolean usage){
    jrbPERCISTBaseline.setEnabled(usage);
    jrbPERCISTFollowup.setEnabled(usage);
    jrbOther.setEnabled(usage);
    jsMeanModifier.setEnabled(jrbOther.isSelected()&&usage);
    jsSDModifier.setEnabled(jrbOther.isSelected()&&usage);
  }

  /**
   * Keeps the spinners editable only while Other is selected; every radio-button handler below
   * ends up here.
   */
  private void methodChanged(){
    jsMeanModifier.setEnabled(jrbOther.isSelected());
    jsSDModifier.setEnabled(jrbOther.isSelected());    
  }


  @Override
  public Properties getProperties(Properties properties) {
    // A null argument is returned as is, with nothing written.
    if (properties != null) {
      // Any selection that is neither PERCIST button is saved as Other.
      String ThresholdCalcMethod = "Other";
      if (jrbPERCISTBaseline.isSelected()) {
        ThresholdCalcMethod = "PercistBaseline";
      } else if (jrbPERCISTFollowup.isSelected()) {
        ThresholdCalcMethod = "PercistFollowup";
      }
      properties.setProperty("DISEASE_THRESHOLD_CALC_METHOD", ThresholdCalcMethod);
      // Coefficients are written for every method, taken from the getters. Locale.ROOT keeps a '.'
      // decimal separator, so 1.5 becomes "1.50" whatever the default locale is.
      properties.setProperty("DISEASE_THRESHOLD_CALC_OTHER_MEAN", String.format(Locale.ROOT, "%.2f",getMeanModifier()));
      properties.setProperty("DISEASE_THRESHOLD_CALC_OTHER_SD", String.format(Locale.ROOT, "%.2f", getSDModifier()));
    }
    return properties;
  }

  @Override
  public void setProperties(Properties properties) {
    // The cast requires a PropertiesTyped instance; a plain Properties throws ClassCastException,
    // while null passes the cast and skips the block.
    PropertiesTyped theProperties = (PropertiesTyped) properties;
    if (theProperties != null) {
      // A missing method key falls back to the baseline. Matching ignores case, and any
      // unrecognised value selects Other.
      String value = theProperties.getProperty("DISEASE_THRESHOLD_CALC_METHOD", "PercistBaseline");
      if(value.equalsIgnoreCase("PercistBaseline")){
        jrbPERCISTBaseline.setSelected(true);
      }else if(value.equalsIgnoreCase("PercistFollowup")){
        jrbPERCISTFollowup.setSelected(true);
      }else{
        jrbOther.setSelected(true);
      }

      //RESET THE values to default
      SpinnerTools.setValue(jsMeanModifier, 1.5);
      SpinnerTools.setValue(jsSDModifier, 2.0);

      //Set the values
      SpinnerTools.setValue(jsMeanModifier, 1.0);
      SpinnerTools.setValue(jsSDModifier, 2.0);

      // The final spinner values come from the stored coefficients, defaulting to 1.5 and 2.0 when
      // absent. They are set for every method, though only Other reads them.
      SpinnerTools.setValue(jsMeanModifier, theProperties.getPropertyAsDouble("DISEASE_THRESHOLD_CALC_OTHER_MEAN", 1.5));
      SpinnerTools.setValue(jsSDModifier, theProperties.getPropertyAsDouble("DISEASE_THRESHOLD_CALC_OTHER_SD", 2.0));

    }
  }

  /**
   * Builds the widgets, routes each radio button's action and property-change events to
   * methodChanged through the handlers below, and lays everything out.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    bgThresholdCalc = new javax.swing.ButtonGroup();
    jLabel1 = new javax.swing.JLabel();
    jrbPERCISTBaseline = new javax.swing.JRadioButton();
    jrbPERCISTFollowup = new javax.swing.JRadioButton();
    jrbOther = new javax.swing.JRadioButton();
    jsMeanModifier = new javax.swing.JSpinner();
    jLabel2 = new javax.swing.JLabel();
    jsSDModifier = new javax.swing.JSpinner();
    jLabel3 = new javax.swing.JLabel();
    btnRecalc = new javax.swing.JButton();

    jLabel1.setFont(new java.awt.Font("Tahoma", 1, 12));
    jLabel1.setText("Disease Threshold:");

    // Putting all three buttons in one group makes selecting one deselect the others.
    bgThresholdCalc.add(jrbPERCISTBaseline);
    jrbPERCISTBaseline.setText("PERCIST Baseline (1.5 * Liver Mean) + ( 2 * Liver SD)");
    jrbPERCISTBaseline.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jrbPERCISTBaselineActionPerformed(evt);
      }
    });
    // Any bound property change on this button, not just a click, re-runs methodChanged.
    jrbPERCISTBaseline.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        jrbPERCISTBaselinePropertyChange(evt);
      }
    });

    bgThresholdCalc.add(jrbPERCISTFollowup);
    jrbPERCISTFollowup.setText("PERCIST Followup (1.0 * Liver Mean) + ( 2 * Liver SD)");
    jrbPERCISTFollowup.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jrbPERCISTFollowupActionPerformed(evt);
      }
    });
    jrbPERCISTFollowup.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        jrbPERCISTFollowupPropertyChange(evt);
      }
    });

    bgThresholdCalc.add(jrbOther);
    jrbOther.setText("Other:");
    jrbOther.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jrbOtherActionPerformed(evt);
      }
    });
    jrbOther.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        jrbOtherPropertyChange(evt);
      }
    });

    jsMeanModifier.setFont(jsMeanModifier.getFont());
    jsMeanModifier.setBorder(null);
    jsMeanModifier.setMinimumSize(new java.awt.Dimension(58, 20));
    jsMeanModifier.setPreferredSize(new java.awt.Dimension(58, 20));

    jLabel2.setText("* Liver Mean + ");

    jsSDModifier.setFont(jsSDModifier.getFont());
    jsSDModifier.setBorder(null);
    jsSDModifier.setMinimumSize(new java.awt.Dimension(58, 20));
    jsSDModifier.setPreferredSize(new java.awt.Dimension(58, 20));

    jLabel3.setText("Liver SD");

    btnRecalc.setText("Re-Process");
    btnRecalc.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnRecalcActionPerformed(evt);
      }
    });

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    this.setLayout(layout);
    // Horizontally, the radio buttons are indented 10 under the title, the spinner row sits a
    // further 21 in, and the Re-Process button aligns with the title.
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(jLabel1)
          .addGroup(layout.createSequentialGroup()
            .addGap(10, 10, 10)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(jrbPERCISTFollowup)
              .addComponent(jrbPERCISTBaseline)
              .addComponent(jrbOther)
              .addGroup(layout.createSequentialGroup()
                .addGap(21, 21, 21)
                .addComponent(jsMeanModifier, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jsSDModifier, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel3))))
          .addComponent(btnRecalc))
        .addContainerGap())
    );
    // Vertically, the rows stack in order: title, the three buttons, the spinner row and
    // Re-Process. The trailing gap absorbs any extra height.
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jLabel1)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jrbPERCISTBaseline)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jrbPERCISTFollowup)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jrbOther)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(jsMeanModifier, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
            .addComponent(jLabel2)
            .addComponent(jsSDModifier, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(jLabel3)))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(btnRecalc)
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    // Forces both spinners to the same height.
    layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {jsMeanModifier, jsSDModifier});

  }// </editor-fold>//GEN-END:initComponents

    /**
     * Tells PropertyChangeListeners on this panel to recompute. The old and new values differ
     * because firePropertyChange drops events whose values are equal.
     */
    private void btnRecalcActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnRecalcActionPerformed
      firePropertyChange("MSG_RECALC_THRESHOLD", 0, 1);
    }//GEN-LAST:event_btnRecalcActionPerformed

  /**
   * Each selection handler below only delegates to methodChanged.
   */
  private void jrbPERCISTBaselinePropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jrbPERCISTBaselinePropertyChange
     methodChanged();
  }//GEN-LAST:event_jrbPERCISTBaselinePropertyChange

  private void jrbPERCISTFollowupPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jrbPERCISTFollowupPropertyChange
     methodChanged();
  }//GEN-LAST:event_jrbPERCISTFollowupPropertyChange

  private void jrbOtherPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jrbOtherPropertyChange
     methodChanged();
  }//GEN-LAST:event_jrbOtherPropertyChange

  private void jrbOtherActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jrbOtherActionPerformed
      methodChanged();
  }//GEN-LAST:event_jrbOtherActionPerformed

  private void jrbPERCISTFollowupActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jrbPERCISTFollowupActionPerformed
     methodChanged();
  }//GEN-LAST:event_jrbPERCISTFollowupActionPerformed

  private void jrbPERCISTBaselineActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jrbPERCISTBaselineActionPerformed
     methodChanged();
  }//GEN-LAST:event_jrbPERCISTBaselineActionPerformed



  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.ButtonGroup bgThresholdCalc;
  private javax.swing.JButton btnRecalc;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JRadioButton jrbOther;
  private javax.swing.JRadioButton jrbPERCISTBaseline;
  private javax.swing.JRadioButton jrbPERCISTFollowup;
  /**
   * Coefficient inputs that are read only when Other is selected.
   */
  private javax.swing.JSpinner jsMeanModifier;
  private javax.swing.JSpinner jsSDModifier;
  // End of variables declaration//GEN-END:variables
}
