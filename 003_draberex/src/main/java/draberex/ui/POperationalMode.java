/*
 * Shows a row of PERCIST mode toggles plus a settings toggle, and reports user clicks to the
 * parent as property change events instead of return values. The Baseline, Followup and Custom
 * buttons share one button group, so only one of them stays selected, and the constructor starts
 * on Custom. setMode moves the selection by message name. Clicks on Baseline or Followup fire a
 * property named with the same message strings, so a listener can pass the name it receives back
 * into setMode.
 */
package draberex.ui;

import draberex.AppMessages;

public class POperationalMode extends javax.swing.JPanel implements AppMessages
{

    /**
     * Creates new panel POperationalMode
     */
    public POperationalMode()
    {
        initComponents();
        // Must run after initComponents, because the buttons exist only from then on; a new panel
        // shows Custom until the user or setMode picks another mode.
        jtbCustom.setSelected(true);
    }

    /**
     * Compares the name case-insensitively with the two PERCIST message names, and any other
     * string, e.g. "MSG_OPERATIONAL_MODE_SHOW_OPTIONS", falls back to Custom. A null mode throws
     * NullPointerException at the first comparison. setSelected fires no action event, so this
     * method sends no property change and cannot loop back to listeners.
     */
    public void setMode(String mode)
    {
        if (mode.equalsIgnoreCase("MSG_OPERATIONAL_MODE_PERCIST_BASELINE"))
            jtbPERCISTBaseline.setSelected(true);
        else if (mode.equalsIgnoreCase("MSG_OPERATIONAL_MODE_PERCIST_FOLLOWUP"))
            jtbPERCISTFollowup.setSelected(true);
        else
            jtbCustom.setSelected(true);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        // The group lets only one of the three mode buttons be selected; jtbShowOptions is left
        // out so it toggles independently of the mode.
        bgOperatingMode = new javax.swing.ButtonGroup();
        jtbShowOptions = new javax.swing.JToggleButton();
        jtbPERCISTBaseline = new javax.swing.JToggleButton();
        jtbPERCISTFollowup = new javax.swing.JToggleButton();
        jtbCustom = new javax.swing.JToggleButton();
        jLabel1 = new javax.swing.JLabel();

        jtbShowOptions.setText("Show Settings");
        jtbShowOptions.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jtbShowOptionsActionPerformed(evt);
            }
        });

        bgOperatingMode.add(jtbPERCISTBaseline);
        jtbPERCISTBaseline.setText("PERCIST Baseline");
        jtbPERCISTBaseline.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jtbPERCISTBaselineActionPerformed(evt);
            }
        });

        bgOperatingMode.add(jtbPERCISTFollowup);
        jtbPERCISTFollowup.setText("PERCIST Followup");
        jtbPERCISTFollowup.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jtbPERCISTFollowupActionPerformed(evt);
            }
        });

        // Custom gets no action listener, so clicking it fires no property change; only Baseline
        // and Followup announce a selection.
        bgOperatingMode.add(jtbCustom);
        jtbCustom.setText("Custom Settings");

        jLabel1.setText("PERCIST Mode:");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Places everything in one left-aligned row: label, the three mode buttons, then the
        // settings toggle, with the trailing gap taking any extra width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtbPERCISTBaseline)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtbPERCISTFollowup)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtbCustom)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtbShowOptions)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // All five components share a baseline, so the label text lines up with the button
        // captions.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jtbShowOptions)
                .addComponent(jtbPERCISTBaseline)
                .addComponent(jtbPERCISTFollowup)
                .addComponent(jtbCustom)
                .addComponent(jLabel1))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void jtbPERCISTBaselineActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jtbPERCISTBaselineActionPerformed
    {//GEN-HEADEREND:event_jtbPERCISTBaselineActionPerformed
        // Old value false and new value true always differ, so the event fires on every click,
        // even when Baseline was already selected; the property name itself carries the chosen
        // mode.
        firePropertyChange("MSG_OPERATIONAL_MODE_PERCIST_BASELINE", false, true);
    }//GEN-LAST:event_jtbPERCISTBaselineActionPerformed

    private void jtbPERCISTFollowupActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jtbPERCISTFollowupActionPerformed
    {//GEN-HEADEREND:event_jtbPERCISTFollowupActionPerformed
        firePropertyChange("MSG_OPERATIONAL_MODE_PERCIST_FOLLOWUP", false, true);
    }//GEN-LAST:event_jtbPERCISTFollowupActionPerformed

    private void jtbShowOptionsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jtbShowOptionsActionPerformed
    {//GEN-HEADEREND:event_jtbShowOptionsActionPerformed
        // The toggle's own selected state drives both caption and event: selected shows Hide
        // Settings and fires true, deselected restores Show Settings and fires false, so listeners
        // can use the new value directly.
        if (jtbShowOptions.isSelected())
        {
            jtbShowOptions.setText("Hide Settings");
            firePropertyChange("MSG_OPERATIONAL_MODE_SHOW_OPTIONS", false, true);
        }
        else
        {
            jtbShowOptions.setText("Show Settings");
            firePropertyChange("MSG_OPERATIONAL_MODE_SHOW_OPTIONS", true, false);
        }
    }//GEN-LAST:event_jtbShowOptionsActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup bgOperatingMode;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JToggleButton jtbCustom;
    private javax.swing.JToggleButton jtbPERCISTBaseline;
    private javax.swing.JToggleButton jtbPERCISTFollowup;
    private javax.swing.JToggleButton jtbShowOptions;
    // End of variables declaration//GEN-END:variables
}
