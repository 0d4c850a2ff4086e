/*
 * Swing panel where the user sets a detector volume in cubic millimetres with a spinner and sees,
 * beside it, the radius of a sphere of that volume. The constructor builds the generated layout
 * first and then replaces the spinner's model with a decimal one. Both spinner listeners call one
 * method, which recomputes the radius from the current spinner value and rewrites the italic
 * label. Callers can read the volume or the derived radius, and can set the volume.
 */
package draberex.ui;

import javax.swing.SpinnerNumberModel;

import utils.SpinnerTools;

public class PDetectorVol extends javax.swing.JPanel {
    
    public PDetectorVol() {
        initComponents();
        // Runs after initComponents so the spinner already exists and its property listener is in
        // place. JSpinner.setModel fires a "model" property change, and that change replaces the
        // label's placeholder text with the real radius.
        myInitComponents();
    }
    
    private void myInitComponents( ) {
        // Range is 1 to 999999 in steps of 1, starting at 1000. Double arguments make the spinner
        // hold and edit decimal values rather than integers.
        jsDetectorVolume.setModel(new SpinnerNumberModel(new Double(1000), new Double(1.0), new Double(999999), new Double(1.0) ));
    }
    
    public double getDetectorRadius() {
        double vol = getDetectorVolume();
        // Inverts V = 4/3·π·r³ to get r = cbrt(3V / (4π)). For example, the default 1000 gives
        // 750/π ≈ 238.73 and a radius of about 6.20.
        return Math.cbrt((vol * 0.75) / Math.PI);
    }

    public double getDetectorVolume() {
        // Reads the spinner's current value as a double through the shared helper; both the radius
        // and the label are derived from it.
        return SpinnerTools.getValue(jsDetectorVolume).doubleValue();
    }
    
    public void setDetectorVolume(double detectorVolume) {
        SpinnerTools.setValue(jsDetectorVolume, detectorVolume);
    }
    
    private void setDetectorVolumeRadius() {
        // Formats the radius to three decimals. It runs on each spinner event, so the text follows
        // the current volume.
        jlDetectorRadius.setText(String.format("(radius = %.3f mm)", getDetectorRadius()));
    }
    
      // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
      private void initComponents() {

          jLabel1 = new javax.swing.JLabel();
          jsDetectorVolume = new javax.swing.JSpinner();
          jLabel2 = new javax.swing.JLabel();
          jlDetectorRadius = new javax.swing.JLabel();

          // Adds a one-pixel empty border around the whole panel.
          setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));

          jLabel1.setText("Detector Volume:");

          jsDetectorVolume.setMinimumSize(new java.awt.Dimension(96, 20));
          jsDetectorVolume.setPreferredSize(new java.awt.Dimension(96, 20));
          // Fires when the spinner's value changes, for example through the arrow buttons or a
          // committed edit.
          jsDetectorVolume.addChangeListener(new javax.swing.event.ChangeListener() {
              public void stateChanged(javax.swing.event.ChangeEvent evt) {
                  jsDetectorVolumeStateChanged(evt);
              }
          });
          // Also fires on property changes such as the model swap in myInitComponents, which is
          // what fills in the label right after construction.
          jsDetectorVolume.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
              public void propertyChange(java.beans.PropertyChangeEvent evt) {
                  jsDetectorVolumePropertyChange(evt);
              }
          });

          jLabel2.setText("mm3");

          // Style 2 is Font.ITALIC, so the radius text appears italic at size 11.
          jlDetectorRadius.setFont(new java.awt.Font("Tahoma", 2, 11));
          // Placeholder text only; it is overwritten once the decimal model is installed.
          jlDetectorRadius.setText("(radius = %.2fmm)");

          javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
          this.setLayout(layout);
          // Horizontal row: caption, a spinner fixed at 96 pixels wide, the unit label, then the
          // radius label, which stretches to take any leftover width.
          layout.setHorizontalGroup(
              layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(layout.createSequentialGroup()
                  .addContainerGap()
                  .addComponent(jLabel1)
                  .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                  .addComponent(jsDetectorVolume, javax.swing.GroupLayout.PREFERRED_SIZE, 96, javax.swing.GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                  .addComponent(jLabel2)
                  .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                  .addComponent(jlDetectorRadius, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
          );
          // Vertical: all four components are baseline-aligned, the spinner is fixed at 28 pixels
          // high, there is no top gap, and a growing bottom gap absorbs extra height.
          layout.setVerticalGroup(
              layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(layout.createSequentialGroup()
                  .addGap(0, 0, 0)
                  .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                      .addComponent(jLabel1)
                      .addComponent(jsDetectorVolume, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                      .addComponent(jLabel2)
                      .addComponent(jlDetectorRadius))
                  .addGap(0, 0, Short.MAX_VALUE))
          );
      }// </editor-fold>//GEN-END:initComponents

private void jsDetectorVolumeStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jsDetectorVolumeStateChanged
    // Ignores the event and reads the value straight from the spinner, so both listener paths give
    // the same text.
    setDetectorVolumeRadius();
}//GEN-LAST:event_jsDetectorVolumeStateChanged

private void jsDetectorVolumePropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jsDetectorVolumePropertyChange
    // The property path also catches changes that leave the value alone, such as a new model or
    // editor, and keeps the label in step.
    setDetectorVolumeRadius();
}//GEN-LAST:event_jsDetectorVolumePropertyChange
    
          
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    /**
     * Of the generated fields, only this label and the spinner below it are used outside
     * initComponents.
     */
    private javax.swing.JLabel jlDetectorRadius;
    private javax.swing.JSpinner jsDetectorVolume;
    // End of variables declaration//GEN-END:variables
    
}
