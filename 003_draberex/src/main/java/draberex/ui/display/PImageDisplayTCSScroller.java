/*
 * Panel with three labelled sliders for the Coronal, Sagital and Axial planes. Each label and
 * slider pair sits in its own sub-panel laid out by GroupLayout, and the sub-panels are placed in
 * add order by the panel's default flow layout. Moving a slider refreshes that slider's tooltip
 * and label with the current value. It also fires a property change whose name picks the plane and
 * whose new value is the slider position as an Integer. A resize listener sets each sub-panel's
 * width to a third of the panel's. The sliders keep JSlider's default range and starting value,
 * and the labels show plain plane names until the first change.
 */
package draberex.ui.display;

import draberex.AppMessages;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.LayoutStyle;

public class PImageDisplayTCSScroller extends javax.swing.JPanel implements AppMessages {

    /**
     * Creates new form PImageDisplayTCSScroller
     */
    public PImageDisplayTCSScroller() {
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new JPanel();
        jlCoronalScroller = new JLabel();
        jsCoronalScroller = new JSlider();
        jPanel2 = new JPanel();
        jsSagitalScroller = new JSlider();
        jlSagitalScroller = new JLabel();
        jPanel3 = new JPanel();
        jlAxialScroller = new JLabel();
        jsAxialScroller = new JSlider();

        // Resizing is the only trigger for the width split, so it does not run at construction.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        jlCoronalScroller.setText("Coronal");

        // No slider value is set in this method, so construction sends no scroll message.
        jsCoronalScroller.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jsCoronalScrollerStateChanged(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Each sub-panel lays out the label, then the slider, in one row, with the slider fixed at
        // 100 pixels wide and both centred vertically.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlCoronalScroller)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jsCoronalScroller, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jlCoronalScroller)
                    .addComponent(jsCoronalScroller, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Sub-panels are added in Coronal, Sagital, Axial order, which fixes their left-to-right
        // order in the flow layout.
        add(jPanel1);

        jsSagitalScroller.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jsSagitalScrollerStateChanged(evt);
            }
        });

        jlSagitalScroller.setText("Sagital");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlSagitalScroller)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jsSagitalScroller, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jlSagitalScroller)
                    .addComponent(jsSagitalScroller, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        add(jPanel2);

        jlAxialScroller.setText("Axial");

        jsAxialScroller.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jsAxialScrollerStateChanged(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlAxialScroller)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jsAxialScroller, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jlAxialScroller)
                    .addComponent(jsAxialScroller, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        add(jPanel3);

    }// </editor-fold>//GEN-END:initComponents

    private void formComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentResized

        // Integer division drops the remainder: a 301-pixel-wide panel gives 100 pixels each,
        // leaving 1 pixel unassigned.
        int subPanelWidth = getWidth() / 3;
    
        // Only widths change; each sub-panel keeps its current height.
        jPanel1.setSize(subPanelWidth,jPanel1.getHeight());
        jPanel2.setSize(subPanelWidth,jPanel2.getHeight());
        jPanel3.setSize(subPanelWidth,jPanel3.getHeight());

    }//GEN-LAST:event_formComponentResized

    /**
     * The old value is always null, so every change sends a message, including a move to 0. A
     * drag sends one message per value step.
     */
    private void jsCoronalScrollerStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jsCoronalScrollerStateChanged
        // The tooltip shows the bare value, while the label pads it to three characters. For
        // example, 7 reads "Coronal (  7)", so values up to 999 keep the label width steady.
        jsCoronalScroller.setToolTipText(String.format("%d",jsCoronalScroller.getValue()));
        jlCoronalScroller.setText(String.format("Coronal (%3d)",jsCoronalScroller.getValue()));
        // Boxing with Integer.valueOf gives listeners an Integer new value, and the message name
        // tells them which plane moved.
        firePropertyChange("MSG_IMAGE_DISPLAY_SCROLL_CORONAL",null,Integer.valueOf(jsCoronalScroller.getValue()));
    }//GEN-LAST:event_jsCoronalScrollerStateChanged

    /**
     * Works as the coronal handler, but updates the Sagital slider and label and fires
     * MSG_IMAGE_DISPLAY_SCROLL_SAGITAL.
     */
    private void jsSagitalScrollerStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jsSagitalScrollerStateChanged
        jsSagitalScroller.setToolTipText(String.format("%d",jsSagitalScroller.getValue()));
        jlSagitalScroller.setText(String.format("Sagital (%3d)",jsSagitalScroller.getValue()));
        firePropertyChange("MSG_IMAGE_DISPLAY_SCROLL_SAGITAL",null,Integer.valueOf(jsSagitalScroller.getValue()));
    }//GEN-LAST:event_jsSagitalScrollerStateChanged

    /**
     * Works as the coronal handler for the Axial slider and label, firing
     * MSG_IMAGE_DISPLAY_SCROLL_AXIAL.
     */
    private void jsAxialScrollerStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jsAxialScrollerStateChanged
        jsAxialScroller.setToolTipText(String.format("%d",jsAxialScroller.getValue()));
        jlAxialScroller.setText(String.format("Axial (%3d)",jsAxialScroller.getValue()));
        firePropertyChange("MSG_IMAGE_DISPLAY_SCROLL_AXIAL",null,Integer.valueOf(jsAxialScroller.getValue()));
    }//GEN-LAST:event_jsAxialScrollerStateChanged


    // Variables declaration//GEN-BEGIN:variables
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JLabel jlAxialScroller;
    private JLabel jlCoronalScroller;
    private JLabel jlSagitalScroller;
    private JSlider jsAxialScroller;
    private JSlider jsCoronalScroller;
    private JSlider jsSagitalScroller;
    // End of variables declaration//GEN-END:variables

}
