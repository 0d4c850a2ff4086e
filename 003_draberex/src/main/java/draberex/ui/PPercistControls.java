/*
 * A Swing panel that puts the threshold, object-detection, sampling, texture, demographics and
 * message subpanels in a tabbed pane below an operational-mode strip. Every interface getter here
 * delegates to the subpanel that owns that setting, so values are read from the live UI each time
 * they are requested. Subpanel property-change events are mostly re-fired from this panel, so
 * listeners registered on it see them. A few events are handled here instead: error messages tint
 * the Messages tab, detector changes push connectivity into the sampling controls, and mode
 * changes reset defaults or show the tabs. Saving and restoring properties walks the message
 * reporter and then the four settings panels in a fixed order.
 */
package draberex.ui;

import draberex.AppMessages;
import draberex.AppProperties;

import normeTra.DicomSeries;
import normeTra.Interfaces.DicomSUVInterface;

import lorneVio.ErosionInterface;
import lorneVio.LiverAppInterface;
import lorneVio.PercistInterface;
import lorneVio.SamplerInterface;
import lorneVio.TextureSettings;

import java.awt.Color;
import java.util.Properties;

/**
 * PPercistControls
 * This UI wraps all of the components in the application and exposes their
 * interfaces for utilization by the Application Controller.
 */
public class PPercistControls extends javax.swing.JPanel implements AppMessages, AppProperties, DicomSUVInterface, LiverAppInterface, PercistInterface, SamplerInterface {

    /**
     * Creates new form PPercistControls
     */
    public PPercistControls() {

        // initComponents must run first because jtpTabbedControlPanel is null until it does; the
        // tabs then stay hidden until the mode panel fires MSG_OPERATIONAL_MODE_SHOW_OPTIONS with
        // a true value.
        initComponents();
        //this form initializes hidden
        jtpTabbedControlPanel.setVisible(false);
    }

    //---- SUVInterface Methods -----------------------------------------------
    public SUVTYPE getSUVType() {

        // SUV type and method are read from the liver controls nested inside the disease threshold
        // panel; there is no separate SUV panel.
        return pnlDiseaseThreshold1.getLiverControls().getSuvType();
    }

    public SUVMETHOD getSUVMethod() {

        return pnlDiseaseThreshold1.getLiverControls().getSuvMethod();
    }

    //---- End SUVInterface Methods -------------------------------------------
    //---- LIVERAPPInterface --------------------------------------------------
    public boolean isLiverValueForced() {

        // All the liver getters below read the same nested liver controls on every call and cache
        // nothing here, so callers get whatever the UI holds at that moment.
        return pnlDiseaseThreshold1.getLiverControls().isLiverValueForced();
    }

    public boolean isLiverPlacementManual() {

        return pnlDiseaseThreshold1.getLiverControls().isPlacementManual();
    }

    public boolean isLiverPlacementLocked() {

        return pnlDiseaseThreshold1.getLiverControls().isLiverPlacementLocked();
    }

    public boolean removeContraLateralData() {

        return pnlDiseaseThreshold1.getLiverControls().removeContraLateralData();
    }

    public boolean smoothData() {

        return pnlDiseaseThreshold1.getLiverControls().smoothData();
    }

    public double getFilterRadius() {

        return pnlDiseaseThreshold1.getLiverControls().getFilterRadius();
    }

    public double getVOIRadius() {

        return pnlDiseaseThreshold1.getLiverControls().getVOIRadius();
    }

    public double getInitFloor() {

        return pnlDiseaseThreshold1.getLiverControls().getInitFloor();
    }

    public double getTermSD() {

        return pnlDiseaseThreshold1.getLiverControls().getTermSD();
    }

    public double getForcedPercistThreshold() {

        return pnlDiseaseThreshold1.getLiverControls().getForcedPercistThreshold();
    }

    public DETECTMETHOD getDetectMethod() {

        return pnlDiseaseThreshold1.getLiverControls().getDetectMethod();
    }

//---- End LiverAppInterface methods --------------------------------------
    //---- SamplingInterface Methods -------------------------------------------
    public SAMPLERTYPE getSamplingMethod() {

        // Sampling settings come from the panel on the "VOI Styles" tab, which also holds the VOI
        // cluster connectivity used further down.
        return pnlSamplingControls1.getSamplingMethod();
    }

    public Number getSamplingMethodResampleFreq() {

        return pnlSamplingControls1.getSamplingMethodResampleFreq();
    }

    public Number getSamplingMethodPercentErr() {

        return pnlSamplingControls1.getSamplingMethodPercentErr();

    }

//---- End SamplingInterface Methods ---------------------------------------    
    //---- PercistInterface Methods --------------------------------------------  
    public int getGrowMethod() {

        // The PercistInterface getters read the panel on the "Object Detection" tab.
        return pnlObjDetectControls1.getGrowMethod();
    }

    public ErosionInterface.EROSIONMETHODS getErosionMethod() {

        return pnlObjDetectControls1.getErosionMethod();

    }

    public ErosionInterface.EROSIONRESIDUAL getErosionResidual() {

        // The interface name differs from the panel's: erosion residual maps to
        // getErosionResidualHandling.
        return pnlObjDetectControls1.getErosionResidualHandling();
    }

    public int getTopObjects() {

        return pnlObjDetectControls1.getTopObjects();
    }

    public int getMinObjectSize() {

        return pnlObjDetectControls1.getMinObjectSize();
    }

    public int getMinConnections() {
        return pnlObjDetectControls1.getMinConnections();
    }

    public double getMinObjVolume() {

        return pnlObjDetectControls1.getMinObjVolume();
    }

    public double getPEAKVolume() {

        return pnlObjDetectControls1.getPEAKVolume();
    }

    public OBJDETECTOR getObjDetector() {

        return pnlObjDetectControls1.getObjDetector();
    }
    
    public OBJTERRAIN getObjTerrain() {
        return pnlObjDetectControls1.getObjTerrain();
    }
    
    public void setObjTerrain(OBJTERRAIN theObjTerrain) {
        // The only setter into the detection panel; any property change that panel fires in
        // response arrives in pnlObjDetectControls1PropertyChange like a user edit would.
        pnlObjDetectControls1.setObjTerrain(theObjTerrain);
    }

    public double getPAXDensity() {
        return pnlObjDetectControls1.getPAXDensity();
    }

    public double getPAXRSD() {
        return pnlObjDetectControls1.getPAXRSD();
    }

    public int getClusterNeighbors() {

        return pnlObjDetectControls1.getClusterNeighbors();
    }

    public boolean getClusterFloatNeighbors() {

        return pnlObjDetectControls1.getClusterFloatNeighbors();
    }

    public int getClusterConnectivity() {

        return pnlObjDetectControls1.getClusterConnectivity();
    }

    public PercistInterface.OBJDELINEATOR getObjDelineator() {

        return pnlObjDetectControls1.getObjDelineator();
    }

    public double getPercentOfMax() {

        return pnlObjDetectControls1.getPercentOfMax();
    }

    public boolean getFixedFloor() {

        // Maps the interface's fixed-floor flag onto the panel's delineator fixed-floor option.
        return pnlObjDetectControls1.getObjDelineatorFixedFloor();
    }

    //---- End PercistInterface methods ----------------------------------------
    public void clearDemographics() {
        // Demographics are driven only through these two calls; they take no part in the
        // properties save and restore below.
        pnlStudyDemographics1.clearDemographics();
    }

    public void setDemographics(DicomSeries ds) {
        pnlStudyDemographics1.setDemographics(ds);
    }

    public double getDiseaseThreshold(double mean, double stdev) {

        // The threshold is computed entirely by the disease threshold panel from the caller's mean
        // and standard deviation; this class adds no arithmetic.
        return pnlDiseaseThreshold1.getDiseaseThreshold(mean, stdev);
    }

    public String getDiseaseThresholdCalculationDescription() {

        return pnlDiseaseThreshold1.getCalculationDescription();
    }
    
    public double getMeanModifier() {            
        return pnlDiseaseThreshold1.getMeanModifier();
    }
    
    public double getSDModifier() {            
        return pnlDiseaseThreshold1.getSDModifier();
    }

    /**
     * Only a false status acts: it removes the Texture tab by its title. Passing true later does
     * not restore the tab, because nothing here re-adds it. A repeated false call finds -1 and
     * does nothing.
     */
    public void TextureAnalysisEnabled(boolean status) {

        if (!status) {
            int tabIndex = jtpTabbedControlPanel.indexOfTab("Texture");
            if (tabIndex > -1) {
                jtpTabbedControlPanel.remove(tabIndex);
            }
        }
    }

    //---- TextureSettingsInterface methods (facade set) -----------------------  
    public TextureSettings getTextureSettings() {

        // The texture getters read pnlTextureSettings1 directly, so they keep working even after
        // TextureAnalysisEnabled(false) has removed its tab.
        return pnlTextureSettings1.getTextureSettings();
    }

    public void setTextureGrayLevelDepth(double level) {

        pnlTextureSettings1.setGrayLevelDepth(level);
    }

    public boolean isTextureDomainGlobal() {

        return pnlTextureSettings1.isDomainGlobal();
    }

    public boolean isTextureLevelConstraintFixed() {

        return pnlTextureSettings1.isLevelConstraintFixed();
    }

    public boolean areTextureLevelsBracketed() {

        // Maps to the panel's getBracketSUVGrayLevels; the start, stop and step values below come
        // from the same panel.
        return pnlTextureSettings1.getBracketSUVGrayLevels();
    }

    public double getTextureLevelBracketStart() {

        return pnlTextureSettings1.getBracketLevelStart();
    }

    public double getTextureLevelBracketStop() {

        return pnlTextureSettings1.getBracketLevelStop();
    }

    public double getTextureLevelBracketStep() {

        return pnlTextureSettings1.getBracketLevelStep();
    }

    public short getTextureFixedGrayLevels() {

        return pnlTextureSettings1.getFixedGrayLevels();
    }

    public double getTextureGrayLevelDepth() {

        return pnlTextureSettings1.getGrayLevelDepth();
    }

    public int getTextureTheta() {

        return pnlTextureSettings1.getTheta();
    }

    public boolean getTextureThetaInclusive() {

        return pnlTextureSettings1.getThetaInclusive();
    }

    /**
     * Maps to the panel's getIsotropic.
     */
    public boolean getTextureIsotopic() {

        return pnlTextureSettings1.getIsotropic();
    }

    public boolean getTextureForceSymmetry() {

        return pnlTextureSettings1.getForceSymmetry();
    }

    public boolean getTextureLimitCO() {

        return pnlTextureSettings1.getLimitCO();
    }

    //---- End TextureSettingsInterface methods (facade set) -------------------  
    //---- VOISTyleConfigurationInterface Methods ------------------------------  
    public int getVOIClusterConnectivity() {

        // Besides this setter, the same connectivity is overwritten automatically whenever the
        // detection panel reports MSG_OBJ_DETECTOR_CHANGED.
        return pnlSamplingControls1.getVOIClusterConnectivity();
    }

    public void setVOIClusterConnectivity(int voi_connectivity) {

        pnlSamplingControls1.setVOIClusterConnectivity(voi_connectivity);
    }

    //---- End VOIStyleConfigurationInterface Methods ---------------------------        
    @Override
    public Properties getProperties(Properties properties) {
        //Set the message data - misc
        if (properties != null) {

            // A null argument skips every panel and is returned as null. Otherwise each panel
            // receives the object the previous one returned, so the result is one chained
            // Properties holding the message reporter's entries followed by those of the four
            // settings panels.
            properties = pnlMsgReporter1.getProperties(properties);

            //set the contents of the panels
            properties = pnlDiseaseThreshold1.getProperties(properties);
            properties = pnlObjDetectControls1.getProperties(properties);
            properties = pnlSamplingControls1.getProperties(properties);
            properties = pnlTextureSettings1.getProperties(properties);
            //should probably do the demographics here as well.
        }
        return properties;
    }

    /**
     * Unlike getProperties there is no null guard, so a null is handed straight to each panel. The
     * order matches getProperties, and demographics are not restored.
     */
    @Override
    public void setProperties(Properties properties) {

        //Clear the message data and format the table. - Misc
        pnlMsgReporter1.setProperties(properties);

        //set the contents of the panels
        pnlDiseaseThreshold1.setProperties(properties);
        pnlObjDetectControls1.setProperties(properties);
        pnlSamplingControls1.setProperties(properties);
        pnlTextureSettings1.setProperties(properties);
        //should probably do the demographics here as well.
    }


    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The tab titles given below are the strings that indexOfTab later searches for
        // ("Texture", "Messages"), so renaming a tab silently breaks TextureAnalysisEnabled and
        // the Messages tab colouring.
        jtpTabbedControlPanel = new javax.swing.JTabbedPane();
        pnlDiseaseThreshold1 = new draberex.ui.PDiseaseThreshold();
        pnlObjDetectControls1 = new draberex.ui.PObjDetectControls();
        pnlSamplingControls1 = new draberex.ui.PSamplingControls();
        pnlTextureSettings1 = new PTextureSettings();
        pnlStudyDemographics1 = new draberex.ui.PStudyDemographics();
        pnlMsgReporter1 = new draberex.ui.PMsgReporter();
        pOperationalMode1 = new draberex.ui.POperationalMode();

        // Each subpanel listener routes to its own handler further down, which decides whether to
        // act locally or re-fire the event.
        pnlDiseaseThreshold1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                pnlDiseaseThreshold1PropertyChange(evt);
            }
        });
        jtpTabbedControlPanel.addTab("Disease Threshold", pnlDiseaseThreshold1);

        pnlObjDetectControls1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                pnlObjDetectControls1PropertyChange(evt);
            }
        });
        jtpTabbedControlPanel.addTab("Object Detection", pnlObjDetectControls1);

        pnlSamplingControls1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                pnlSamplingControls1PropertyChange(evt);
            }
        });
        jtpTabbedControlPanel.addTab("VOI Styles", pnlSamplingControls1);

        pnlTextureSettings1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                pnlTextureSettings1PropertyChange(evt);
            }
        });
        jtpTabbedControlPanel.addTab("Texture", pnlTextureSettings1);
        // The demographics panel gets no listener, so events it fires are never forwarded.
        jtpTabbedControlPanel.addTab("Demographics", pnlStudyDemographics1);

        // Showing or hiding the message panel, as happens when tabs are switched, resets the
        // Messages tab title to black and clears the red error tint.
        pnlMsgReporter1.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
                pnlMsgReporter1ComponentHidden(evt);
            }
            public void componentShown(java.awt.event.ComponentEvent evt) {
                pnlMsgReporter1ComponentShown(evt);
            }
        });
        pnlMsgReporter1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                pnlMsgReporter1PropertyChange(evt);
            }
        });
        jtpTabbedControlPanel.addTab("Messages", pnlMsgReporter1);

        pOperationalMode1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // The mode panel sits outside the tab pane, so it remains visible while the tabs are
        // hidden.
        pOperationalMode1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                pOperationalMode1PropertyChange(evt);
            }
        });

        // The mode strip is kept at its preferred height at the top and the tab pane takes the
        // remaining vertical space; both stretch across the full width.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pOperationalMode1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jtpTabbedControlPanel)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(pOperationalMode1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtpTabbedControlPanel))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Messages are coming from the MsgReporter
     *
     * @param evt - Message object, either log entry or table data.
     */
    private void pnlMsgReporter1PropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_pnlMsgReporter1PropertyChange

        // Names are compared case-insensitively. An error message is consumed here: it turns the
        // Messages tab title red and is not re-fired. Every other message name is passed on
        // unchanged to this panel's listeners.
        if (evt.getPropertyName().equalsIgnoreCase("MSG_ERR_MESSAGE_RECEIVED")) {
            jtpTabbedControlPanel.setForegroundAt(jtpTabbedControlPanel.indexOfTab("Messages"), Color.red);
        } else {
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        }
    }//GEN-LAST:event_pnlMsgReporter1PropertyChange

    private void pnlMsgReporter1ComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_pnlMsgReporter1ComponentShown
        // Viewing the messages counts as acknowledging them, so the red tint set on error goes
        // back to black.
        jtpTabbedControlPanel.setForegroundAt(jtpTabbedControlPanel.indexOfTab("Messages"), Color.black);
    }//GEN-LAST:event_pnlMsgReporter1ComponentShown

    private void pnlMsgReporter1ComponentHidden(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_pnlMsgReporter1ComponentHidden
        jtpTabbedControlPanel.setForegroundAt(jtpTabbedControlPanel.indexOfTab("Messages"), Color.black);
    }//GEN-LAST:event_pnlMsgReporter1ComponentHidden

    /**
     * Messages are coming from the Object detection controls
     * specifically the detector method changes
     *
     * @param evt
     */
    private void pnlObjDetectControls1PropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_pnlObjDetectControls1PropertyChange

        // A detector change is consumed and not re-fired. Its new value must be an Integer
        // connectivity, which is copied into the sampling panel. A null value would throw at
        // intValue, and any other type would fail the cast.
        if (evt.getPropertyName().equalsIgnoreCase("MSG_OBJ_DETECTOR_CHANGED")) {
            //this likely doesn't need to be fired off.
            Integer connectivity = (Integer) evt.getNewValue();
            pnlSamplingControls1.setVOIClusterConnectivity(connectivity.intValue());
        } else {
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        }
    }//GEN-LAST:event_pnlObjDetectControls1PropertyChange

    private void pnlDiseaseThreshold1PropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_pnlDiseaseThreshold1PropertyChange
        // Pure pass-through: threshold events reach this panel's listeners with the same name and
        // values.
        firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }//GEN-LAST:event_pnlDiseaseThreshold1PropertyChange

    private void pnlSamplingControls1PropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_pnlSamplingControls1PropertyChange
        firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }//GEN-LAST:event_pnlSamplingControls1PropertyChange

    private void pOperationalMode1PropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_pOperationalMode1PropertyChange

        // Show-options expects a Boolean new value that sets tab visibility. Baseline and followup
        // reset three panels and then re-fire. Custom changes nothing and only re-fires. Any other
        // mode name is dropped here.
        if (evt.getPropertyName().equalsIgnoreCase("MSG_OPERATIONAL_MODE_SHOW_OPTIONS")) {

            Boolean state = (Boolean) evt.getNewValue();
            jtpTabbedControlPanel.setVisible(state.booleanValue());
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
            
        } else if (evt.getPropertyName().equalsIgnoreCase("MSG_OPERATIONAL_MODE_PERCIST_BASELINE")) {
            // Baseline calls setToDefaults(true) and followup calls setToDefaults(false) on the
            // threshold, detection and sampling panels. Texture settings are left as they are.
            pnlDiseaseThreshold1.setToDefaults(true);
            pnlObjDetectControls1.setToDefaults(true);            
            pnlSamplingControls1.setToDefaults(true);
            
            // The event is re-fired only after the reset, so listeners that read settings when
            // they receive it already see the new defaults.
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());

        } else if (evt.getPropertyName().equalsIgnoreCase("MSG_OPERATIONAL_MODE_PERCIST_FOLLOWUP")) {
            pnlDiseaseThreshold1.setToDefaults(false);
            pnlObjDetectControls1.setToDefaults(false);            
            pnlSamplingControls1.setToDefaults(false);
            
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());

        } else if (evt.getPropertyName().equalsIgnoreCase("MSG_OPERATIONAL_MODE_PERCIST_CUSTOM")) {
            //enable the user to set the settings as they want them to be.
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        }
    }//GEN-LAST:event_pOperationalMode1PropertyChange

    private void pnlTextureSettings1PropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_pnlTextureSettings1PropertyChange
        // Texture events are forwarded unchanged, in the same way as the threshold and sampling
        // events.
        firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }//GEN-LAST:event_pnlTextureSettings1PropertyChange
    // <editor-fold defaultstate="collapsed" desc="Variable Definitions">//GEN-BEGIN:variables
    private javax.swing.JTabbedPane jtpTabbedControlPanel;
    /**
     * The mode strip's events drive tab visibility and default resets; it is the only child that
     * is not placed in a tab.
     */
    private draberex.ui.POperationalMode pOperationalMode1;
    private draberex.ui.PDiseaseThreshold pnlDiseaseThreshold1;
    private draberex.ui.PMsgReporter pnlMsgReporter1;
    private draberex.ui.PObjDetectControls pnlObjDetectControls1;
    private draberex.ui.PSamplingControls pnlSamplingControls1;
    private draberex.ui.PStudyDemographics pnlStudyDemographics1;
    private draberex.ui.PTextureSettings pnlTextureSettings1;
    // End of variables declaration//GEN-END:variables
}
