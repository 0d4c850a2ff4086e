/*
 * Panel of display options for the image view: three checkboxes and a Snap to Ref button, laid out
 * in add order by the panel's default flow layout. Each user action becomes a property change
 * event named with a MSG_ key, which listeners registered on this panel react to. getProperties
 * and setProperties store and restore the reference VOI and MIP shine-through checkboxes under
 * IMAGE_DISPLAY_ keys. The disease-locator checkbox is not stored and starts selected after every
 * construction.
 */
package draberex.ui.display;

import draberex.AppMessages;
import draberex.AppProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import utils.PropertiesTyped;

public class PImageControls extends javax.swing.JPanel implements AppMessages, AppProperties, PImageDisplayInterface {

    public PImageControls() {
        initComponents();
        // This must follow initComponents, because it sets state on a checkbox that initComponents
        // creates.
        myInitComponents();    
    }

    private void myInitComponents() {
        
        // Setting the state in code raises no action event, so no show-disease-locators message is
        // sent for this starting value.
        jcbDisplayDiseaseLocators.setSelected(true);            
        
    }

    public Properties getProperties(Properties properties) {
        // A null argument writes nothing and is returned as null. Otherwise the same object comes
        // back with both keys set to "true" or "false".
        if (properties != null) {
            properties.setProperty("IMAGE_DISPLAY_REFERENCE_VOI",Boolean.toString(jcbDisplayReferenceVOI.isSelected()));
            properties.setProperty("IMAGE_DISPLAY_MIP_OVERLAY_SHINETHROUGH",Boolean.toString(jcbOverlayShineThrough.isSelected()));
          }
    
        return properties;
    }

    public void setProperties(Properties properties) {
        // The caller must pass a PropertiesTyped, or the cast throws ClassCastException. Missing
        // keys fall back to showing the reference VOI and no shine-through, and these setSelected
        // calls send no messages.
        PropertiesTyped theProperties = (PropertiesTyped) properties;
        jcbDisplayReferenceVOI.setSelected(theProperties.getPropertyAsBoolean("IMAGE_DISPLAY_REFERENCE_VOI",true));
        jcbOverlayShineThrough.setSelected(theProperties.getPropertyAsBoolean("IMAGE_DISPLAY_MIP_OVERLAY_SHINETHROUGH",false));
    }

    
    public boolean getDisplayReferenceVOI() {
        return jcbDisplayReferenceVOI.isSelected();
    }
    
    /**
     * Changes the checkbox only; since no action event fires, no reference-VOI message goes out.
     */
    public void setDisplayReferenceVOI(boolean display) {
        jcbDisplayReferenceVOI.setSelected(display);
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jcbDisplayReferenceVOI = new JCheckBox();
        jButton1 = new JButton();
        jcbDisplayDiseaseLocators = new javax.swing.JCheckBox();
        jcbOverlayShineThrough = new javax.swing.JCheckBox();

        jcbDisplayReferenceVOI.setText("Display Reference VOI");
        jcbDisplayReferenceVOI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbDisplayReferenceVOIActionPerformed(evt);
            }
        });
        add(jcbDisplayReferenceVOI);

        jButton1.setText("Snap to Ref");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        add(jButton1);

        jcbDisplayDiseaseLocators.setText("Display Disease Locators");
        jcbDisplayDiseaseLocators.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbDisplayDiseaseLocatorsActionPerformed(evt);
            }
        });
        add(jcbDisplayDiseaseLocators);

        jcbOverlayShineThrough.setText("Overlay Shine Through (MIP)");
        jcbOverlayShineThrough.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbOverlayShineThroughActionPerformed(evt);
            }
        });
        add(jcbOverlayShineThrough);

    }// </editor-fold>//GEN-END:initComponents

    private void jcbDisplayReferenceVOIActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbDisplayReferenceVOIActionPerformed
        // With a null old value the change always fires, carrying the new Boolean state.
        firePropertyChange("MSG_IMAGE_DISPLAY_REFERENCE_VOI", null, jcbDisplayReferenceVOI.isSelected());
    }//GEN-LAST:event_jcbDisplayReferenceVOIActionPerformed

    private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // The old and new values 0 and 1 always differ, so each click fires an event.
        firePropertyChange("MSG_IMAGE_DISPLAY_TRIANGULATE",0,1);
    }//GEN-LAST:event_jButton1ActionPerformed

    private void jcbDisplayDiseaseLocatorsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbDisplayDiseaseLocatorsActionPerformed
        boolean enabled = jcbDisplayDiseaseLocators.isSelected();
        // Passing the negation as the old value guarantees the two differ, so every toggle fires;
        // for example, unchecking sends true to false.
        firePropertyChange("MSG_IMAGE_DISPLAY_SHOW_DISEASE_LOCATORS",!enabled,enabled);
    }//GEN-LAST:event_jcbDisplayDiseaseLocatorsActionPerformed

    private void jcbOverlayShineThroughActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbOverlayShineThroughActionPerformed
        boolean shineThrough = jcbOverlayShineThrough.isSelected();
        // Same pattern as the disease locators: the old value is always the opposite of the new,
        // so each toggle is sent.
        firePropertyChange("MSG_IMAGE_DISPLAY_MIP_OVERLAY_SHINETHROUGH",!shineThrough,shineThrough);
    }//GEN-LAST:event_jcbOverlayShineThroughActionPerformed


    // Variables declaration//GEN-BEGIN:variables
    private JButton jButton1;
    private javax.swing.JCheckBox jcbDisplayDiseaseLocators;
    private JCheckBox jcbDisplayReferenceVOI;
    private javax.swing.JCheckBox jcbOverlayShineThrough;
    // End of variables declaration//GEN-END:variables

}
