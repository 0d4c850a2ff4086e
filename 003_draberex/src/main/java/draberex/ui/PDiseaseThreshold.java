/*
 * Groups a reference panel and a threshold calculation panel as left-side tabs and presents them
 * to callers as one disease-threshold component. Threshold, description and modifier queries all
 * go to the calculation panel, while defaults and settings go to both panels, reference first.
 * Property changes from both panels are re-fired from this panel. The exception is the reference
 * panel's MSG_THRESHOLD_VALUE_FORCED, which is consumed and switches the calculation panel's usage
 * instead.
 */
package draberex.ui;

import draberex.AppMessages;

import java.util.Properties;

public class PDiseaseThreshold  
                extends javax.swing.JPanel
                implements AppMessages {

    public PDiseaseThreshold () {
        initComponents();
    }

    public void setToDefaults(boolean baseline) {
        pnlReference1.setToDefaults(baseline);
        pnlThresholdCalc1.setToDefaults(baseline);
    }

    /**
     * mean and stdev are handed to the calculation panel, which decides how the threshold is
     * computed from them.
     */
    public double getDiseaseThreshold(double mean, double stdev) {
        return pnlThresholdCalc1.getThreshold(mean, stdev);
    }
    
    public String getCalculationDescription() {
        return pnlThresholdCalc1.getCalculationDescription();
    }
    
    public double getMeanModifier() {
        return pnlThresholdCalc1.getMeanModifier();
    }

    public double getSDModifier() {
        return pnlThresholdCalc1.getSDModifier();
    }
    
    public PReference getLiverControls() {
        return pnlReference1;
    }
    
    /**
     * Both panels write into the same object in turn, each result fed to the next; null skips both
     * and is returned as is.
     */
    public Properties getProperties(Properties theProperties) {
        
        if (theProperties != null) {
            theProperties = pnlReference1.getProperties(theProperties);
            theProperties = pnlThresholdCalc1.getProperties(theProperties);
        }
        return theProperties;
    }
    
    /**
     * There is no null check here; the object goes straight to both panels.
     */
    public void setProperties(Properties theProperties) {
        pnlReference1.setProperties(theProperties);
        pnlThresholdCalc1.setProperties(theProperties);
    }
    

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jTabbedPane1 = new javax.swing.JTabbedPane();
        pnlReference1 = new draberex.ui.PReference();
        pnlThresholdCalc1 = new draberex.ui.PThresholdCalc();

        jTabbedPane1.setTabPlacement(javax.swing.JTabbedPane.LEFT);
        pnlReference1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                pnlReference1PropertyChange(evt);
            }
        });
        jTabbedPane1.addTab("Reference", pnlReference1);

        pnlThresholdCalc1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                pnlThresholdCalc1PropertyChange(evt);
            }
        });
        jTabbedPane1.addTab("Calculation", pnlThresholdCalc1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1)
        );
    }

    /**
     * Forwards each calculation-panel event unchanged under this panel's name.
     */
    private void pnlThresholdCalc1PropertyChange(java.beans.PropertyChangeEvent evt) {
        firePropertyChange (evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }

    private void pnlReference1PropertyChange(java.beans.PropertyChangeEvent evt) {
        // The forced-threshold flag is not forwarded; its Boolean value goes to setUsage, so the
        // calculation panel follows the reference panel's choice.
        if (evt.getPropertyName().equalsIgnoreCase("MSG_THRESHOLD_VALUE_FORCED")) { 
            Boolean status = (Boolean) evt.getNewValue();
            pnlThresholdCalc1.setUsage(status);
        } else
            firePropertyChange (evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }


    private javax.swing.JTabbedPane jTabbedPane1;
    private draberex.ui.PReference pnlReference1;
    private draberex.ui.PThresholdCalc pnlThresholdCalc1;

}
