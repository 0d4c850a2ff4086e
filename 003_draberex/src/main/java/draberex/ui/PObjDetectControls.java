/*
 * Builds a four-tab Swing panel (Detection, Delineation, Criteria, Erosion) with a Re-Process
 * button, and exposes its settings through typed getters and setters. Each setting lives only in a
 * widget. Radio groups hold the chosen detector, terrain, grow method, delineator and erosion
 * options, spinners hold the numeric limits, and three helper panels hold the detector volume, PAX
 * and cluster values. The constructor must create the widgets before myInitComponents installs
 * spinner models and default selections. getProperties writes the detection, delineation and
 * criteria settings as string keys, and setProperties loads them back through the same setters,
 * while button handlers keep dependent widgets in step and notify listeners through
 * property-change events.
 */
package draberex.ui;

import draberex.AppMessages;
import draberex.AppProperties;

import lorneVio.ErosionInterface;
import lorneVio.PercistInterface;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import utils.PropertiesTyped;
import utils.SpinnerTools;

/**
 * Implementing PercistInterface lets the nested enums OBJDETECTOR, OBJDELINEATOR and OBJTERRAIN be
 * named here without qualification, as inherited member types. No field stores a chosen mode;
 * every getter reads the current widget state, so results change as soon as the user clicks.
 */
public class PObjDetectControls extends JPanel implements AppMessages, AppProperties,PercistInterface {

	/**
	 * Starting value for the top-objects spinner model. It is read only when myInitComponents
	 * builds that model, so setTopObjects never changes it and a reset returns the spinner to 10.
	 */
	private int numTopObjects = 10;
	/**
	 * Starting whole-number percentage for the delineator spinner, where 50 stands for a fraction
	 * of 0.5. Like numTopObjects, it is read only when the model is rebuilt.
	 */
	private int numPercentOfMax = 50;
    /**
     * Creates new form PObjDetectControls
     */
    public PObjDetectControls() {
        // Must come first, because myInitComponents dereferences the spinners, radio buttons and
        // helper panels that initComponents creates.
        initComponents();
        myInitComponents();
    }
    
    /**
     * Resets the panel by rerunning myInitComponents, so the same defaults apply as at
     * construction.
     */
    public void setToDefaults(boolean baseline)
    {
    	myInitComponents();
    }
    
    /**
     * Installs spinner models and default selections. Each call creates new SpinnerNumberModel
     * objects, which discards whatever values the spinners held. Detector buttons selected below
     * fire their item listeners when their state changes, and those listeners show or hide the
     * helper panels.
     */
    private void myInitComponents() {
        jsTopObjects.setModel(new SpinnerNumberModel(numTopObjects, 0, 999, 1));   
        // jcbTOPObjects is selected in initComponents before its item listener is attached, so no
        // event has set this spinner's state yet. This line does it, disabling the count while
        // 'All' is checked.
        jsTopObjects.setEnabled(!jcbTOPObjects.isSelected());
        // Bounds of 1..99 keep getPercentOfMax within 0.01..0.99.
        jsObjDelineatorPercentage.setModel(new SpinnerNumberModel(numPercentOfMax,1,99,1));   
        // At construction no delineator button is selected yet, so this enables the spinner;
        // setObjDelineator below then sets its final state.
        jsObjDelineatorPercentage.setEnabled(!jrbObjDelineatorPERCIST.isSelected());
        jsMinConnections.setModel(new SpinnerNumberModel(6,0,999,1));   
        jsMinObjectSize.setModel(new SpinnerNumberModel(7,1,999,1));   
        // Steps of 0.01 up to 999.99; getMinObjVolume reads the value as a double.
        jsMinObjVolume.setModel(new SpinnerNumberModel(0.0,0.0,999.99,0.01));   
        // Default detector volume of 1000.0, which getPEAKRadius turns into a sphere radius of
        // about 6.20.
        pnlDetectorVol1.setDetectorVolume(1000.0);
        setObjDetector(OBJDETECTOR.getDefaultValue());
        setObjDelineator(OBJDELINEATOR.getDefaultValue());
        // At construction only the newly selected detector button fires an item event, so panels
        // that belong to other detectors would stay visible. These two lines hide the PAX and
        // cluster panels unless their detector is the one chosen.
        pnlPaxModifiers1.setVisible(jrbDetectorPAX.isSelected());
        pnlClusterMods1.setVisible(jrbDetectorCluster.isSelected());
        // Terrain buttons have no listeners, so selecting Image only changes what getObjTerrain
        // returns.
        jrbObjectTerrainImage.setSelected(true);
        jcbLimitFloorForPercentDetector.setSelected(true);
        // The floor checkbox is checked by default but disabled under the PERCIST delineator. This
        // line covers the PERCIST branch of setObjDelineator, which leaves the checkbox's enabled
        // state alone.
        jcbLimitFloorForPercentDetector.setEnabled(!jrbObjDelineatorPERCIST.isSelected());
        // Code 3 selects '+ Corners'. setSelected fires no action event, so
        // jrbObjGrowMethodChanged does not run here and the cluster connectivity is left
        // untouched.
        setGrowMethod(3);
        setErosionMethod(ErosionInterface.EROSIONMETHODS.ALLEDGES);
        // RETAIN is what getErosionResidualHandling reports from now on, because the residual
        // buttons are disabled and the user cannot change them.
        setErosionResidual(ErosionInterface.EROSIONRESIDUAL.RETAIN);
    }    
    
    
    /**
     * Turns the spinner's whole percentage into a fraction, so 50 becomes 0.5 and the 1..99 bounds
     * give 0.01..0.99. Dividing by 100. forces floating-point division; integer division by 100
     * would turn every value into 0.
     */
    public double getPercentOfMax() {
    	int percent = SpinnerTools.getValue(jsObjDelineatorPercentage).intValue();   	
    	double dPercent = percent/100.;
		return dPercent;
	}

	public void setPercentOfMax(double PercentOfMax) {
		// Takes a fraction and stores it as a whole percentage, rounded to the nearest whole
		// number. A fraction outside 0.01..0.99 lands outside the spinner's 1..99 bounds.
		SpinnerTools.setValue(jsObjDelineatorPercentage, (int) Math.round(PercentOfMax*100.));
	}    


	/**
	 * Returns 0 to mean 'all objects' whenever the checkbox is checked, and otherwise the
	 * spinner's count. The spinner's lower bound is 0, so an unchecked box with the spinner at 0
	 * also returns 0.
	 */
	public int getTopObjects() {
		if (jcbTOPObjects.isSelected())
			return 0;
		else
			return SpinnerTools.getValue(jsTopObjects).intValue();
	}



	/**
	 * A count of 0 checks the 'All' box and any other count unchecks it. When the box changes
	 * state, its item listener enables or disables the spinner. The count is stored in the spinner
	 * either way, so setTopObjects(0) leaves 0 in it.
	 */
	public void setTopObjects(int TopObjects) {
		jcbTOPObjects.setSelected((TopObjects==0));
		SpinnerTools.setValue(jsTopObjects, TopObjects);
	}



	public int getMinObjectSize() {
	    return SpinnerTools.getValue(jsMinObjectSize).intValue();
	}



	public void setMinObjectSize(int size) {
		SpinnerTools.setValue(jsMinObjectSize, size);
	}



	public int getMinConnections() {
	    return SpinnerTools.getValue(jsMinConnections).intValue();	
	}



	public void setMinConnections(int connections) {
		SpinnerTools.setValue(jsMinConnections, connections);
	}



	public double getMinObjVolume() {
	    return SpinnerTools.getValue(jsMinObjVolume).doubleValue();	
	}



	public void setMinObjVolume(double volume) {
		SpinnerTools.setValue(jsMinObjVolume, volume);
	}



	/**
	 * Treats the detector volume as a sphere, V = 4/3·π·r³, and solves for r = cbrt(3V/(4π)). For
	 * the default 1000.0, 1000 × 0.75 / π ≈ 238.7, and its cube root is about 6.20, in the length
	 * unit whose cube is the volume's unit.
	 */
	public double getPEAKRadius() {
		double vol = getPEAKVolume();
		return Math.cbrt(vol*.75/Math.PI);
	}


	public double getPEAKVolume() {
        return pnlDetectorVol1.getDetectorVolume();
	}

	/**
	 * The int widens to a double at this call. Fractional volumes can still be restored through
	 * setProperties, which passes a double straight to the panel.
	 */
	public void setPEAKVolume(int peakVolume) {
		pnlDetectorVol1.setDetectorVolume(peakVolume);
	}   


	/**
	 * Grow methods are coded 1 (Faces), 2 (+ Edges) and 3 (+ Corners). getGrowMethod returns the
	 * same codes, and getProperties stores them under OBJECT_DELINEATION_GROW_METHOD. Any other
	 * code throws, so a bad stored value stops setProperties partway, after the detector has
	 * already been set.
	 */
	public void setGrowMethod(int GrowMethod) {
		switch(GrowMethod) {
			case 1:
				jrbGrowFacesOnly.setSelected(true);
			break;
			case 2:
				jrbGrowAllEdges.setSelected(true);
			break;
			case 3:
				jrbComplete.setSelected(true);
			break;
			default:
				throw new RuntimeException("Undocumented GROWMETHOD requested!");
		}
	}
	
	/**
	 * Reads the code back from whichever button of bgGrowMethod is selected. A ButtonGroup starts
	 * with nothing selected, so a call before any grow method is chosen throws. The constructor's
	 * setGrowMethod(3) makes sure one is selected.
	 */
	public int getGrowMethod() {
		if (jrbGrowFacesOnly.isSelected())
			return 1;
		
		if (jrbGrowAllEdges.isSelected())
			return 2;
		
		if (jrbComplete.isSelected())
			return 3;
		
		throw new RuntimeException("GROWMETHOD UI broken!");
	}



	/**
	 * PERCIST and DETECTOR are the only delineators this panel can show, and with neither selected
	 * this method throws.
	 */
	public OBJDELINEATOR getObjDelineator() {
		if (jrbObjDelineatorPERCIST.isSelected())
			return OBJDELINEATOR.PERCIST;
		
		if (jrbObjDelineatorDetector.isSelected())
			return OBJDELINEATOR.DETECTOR;
		
		throw new RuntimeException("OBJDELINEATOR UI broken!");
	}



	/**
	 * The delineator buttons react only to action events, which setSelected does not fire, so each
	 * branch updates the dependent widgets itself.
	 */
	public void setObjDelineator(OBJDELINEATOR ObjDelineator) {
		switch (ObjDelineator) {
			case PERCIST:
				jrbObjDelineatorPERCIST.setSelected(true);
	            // The selection was just set to true, so this always disables the percentage
	            // spinner. The DETECTOR branch enables it and the floor checkbox.
	            jsObjDelineatorPercentage.setEnabled(!jrbObjDelineatorPERCIST.isSelected());
			break;
			case DETECTOR:
				jrbObjDelineatorDetector.setSelected(true);
				// Re-enables the percentage spinner and the floor checkbox that the PERCIST choice
				// disables.
				jsObjDelineatorPercentage.setEnabled(jrbObjDelineatorDetector.isSelected());
				jcbLimitFloorForPercentDetector.setEnabled(jrbObjDelineatorDetector.isSelected());
			break;
			default:
				throw new RuntimeException("Undocumented OBJDELINEATOR requested!");
		}	
	}



	public boolean getObjDelineatorFixedFloor() {
	    return jcbLimitFloorForPercentDetector.isSelected();
	}

	public void setObjDelineatorFixedFloor(boolean status) {
		jcbLimitFloorForPercentDetector.setSelected(status);
	}

	
	/**
	 * The PEAK button reports OBJDETECTOR.PERCIST, which matches setObjDetector selecting PEAK for
	 * PERCIST. With no detector selected, this method throws.
	 */
	public OBJDETECTOR getObjDetector() {
		if (jrbDetectorPEAK.isSelected())
			return OBJDETECTOR.PERCIST;
		
		if (jrbDetectorPAX.isSelected())
			return OBJDETECTOR.PAX;		
		
		if (jrbDetectorMAX.isSelected())
			return OBJDETECTOR.MAX;

		if (jrbDetectorCluster.isSelected())
			return OBJDETECTOR.CLUSTER;		
		
		throw new RuntimeException("OBJDETECTOR UI broken!");
	}    
	
	/**
	 * These getters delegate to the helper panels, whose values are kept even while the panels are
	 * hidden. getProperties saves them whatever detector is chosen.
	 */
	public double getPAXDensity() {
		return pnlPaxModifiers1.getPaxDensity();
	}
	
	public double getPAXRSD() {
		return pnlPaxModifiers1.getPaxRSD();
	}
		
	public int getClusterNeighbors() {
		return pnlClusterMods1.getClusterNeighbors();
	}
	
	public boolean getClusterFloatNeighbors() {
		return pnlClusterMods1.getFloatNeighbors();
	}
	
	/**
	 * Kept equal to the grow-method code whenever the user clicks a grow button; see
	 * jrbObjGrowMethodChanged.
	 */
	public int  getClusterConnectivity() {
		return pnlClusterMods1.getClusterConnectivity();
	}
	
	/**
	 * Only ALLEDGES and EXTERIOREDGES have buttons, and any other constant throws.
	 */
	public void setErosionMethod(ErosionInterface.EROSIONMETHODS erosionMethod) {
		switch (erosionMethod) {
		case ALLEDGES :
			jrbErodeAllEdges.setSelected(true);
			break;
		case EXTERIOREDGES :
			jrbErodeExteriorEdges.setSelected(true);
			break;
		default:
			throw new RuntimeException("Setting of Undocumented EROSIONMETHODS requested!");
		}
	}
	
	public ErosionInterface.EROSIONMETHODS getErosionMethod() {
		if (jrbErodeAllEdges.isSelected())
			return ErosionInterface.EROSIONMETHODS.ALLEDGES;
		
		if (jrbErodeExteriorEdges.isSelected())
			return ErosionInterface.EROSIONMETHODS.EXTERIOREDGES;
		
		throw new RuntimeException("Getting of Undocumented EROSIONMETHODS requested!");
	}

	/**
	 * Maps RETAIN and DISPOSE to the Retain and Discard buttons, and any other constant throws.
	 * Because both buttons are disabled, this setter is the only way the choice changes.
	 */
	public void setErosionResidual(ErosionInterface.EROSIONRESIDUAL erosionResidual) {
		switch (erosionResidual) {
		case RETAIN :
			jrbErosionRetainResidual.setSelected(true);
			break;
		case DISPOSE :
			jrbErosionDiscardResidual.setSelected(true);
			break;
		default:
			throw new RuntimeException("Setting of Undocumented EROSIONRESIDUAL requested!");
		}
	}
	
	/**
	 * Reads the same two buttons that setErosionResidual selects, although the name differs from
	 * the setter's.
	 */
	public ErosionInterface.EROSIONRESIDUAL getErosionResidualHandling() {
		if (jrbErosionRetainResidual.isSelected())
			return ErosionInterface.EROSIONRESIDUAL.RETAIN;
		
		if (jrbErosionDiscardResidual.isSelected())
			return ErosionInterface.EROSIONRESIDUAL.DISPOSE;
		
		throw new RuntimeException("Getting of Undocument EROSIONRESDIUAL requested!");
	}   
	
	/**
	 * Detector buttons use item listeners, which do fire on setSelected when a button's state
	 * changes. Selecting a detector here therefore also updates the helper panels' visibility.
	 */
	public void setObjDetector(OBJDETECTOR anObjDetector) {
		switch (anObjDetector) {
			case PERCIST:
				jrbDetectorPEAK.setSelected(true);
			break;
			case PAX:
				jrbDetectorPAX.setSelected(true);
			break;			
			case MAX:
				jrbDetectorMAX.setSelected(true);
			break;
			case CLUSTER:
				jrbDetectorCluster.setSelected(true);
			break;
			default:
				throw new RuntimeException("Undocumented OBJDETECTOR requested!");
		}	
	}
	
	/**
	 * Terrain has two options, Image and Detector Map, and any other constant throws.
	 */
	public void setObjTerrain(OBJTERRAIN theObjTerrain) {
		switch (theObjTerrain) {
			case IMAGE:
				jrbObjectTerrainImage.setSelected(true);
			break;
			case DETECTORMAP:
				jrbObjectTerrainDetectorMap.setSelected(true);
			break;			
			default:
				throw new RuntimeException("Undocumented OBJTERRAIN requested!");
		}		
	}

	/**
	 * myInitComponents selects Image, so this normally finds one button selected; with neither
	 * selected it throws.
	 */
	public OBJTERRAIN getObjTerrain() {
		if (jrbObjectTerrainImage.isSelected())
			return OBJTERRAIN.IMAGE;
		
		if (jrbObjectTerrainDetectorMap.isSelected())
			return OBJTERRAIN.DETECTORMAP;
		
		throw new RuntimeException("OBJTERRAIN UI Broken!");
	}

	/**
	 * Writes the settings into the caller's Properties and returns that same object, while a null
	 * argument is returned unchanged. Densities, RSD and the percentage use Locale.ROOT, so the
	 * decimal point is always '.'. The percentage is saved as a fraction, so a spinner value of 50
	 * is written as '0.50'.
	 */
	public Properties getProperties(Properties properties) {
		if (properties!=null) {
			//Detection
			properties.setProperty("OBJECT_DETECT_METHOD", getObjDetector().toString());
			// The volume is rounded to a whole number, so 1000.0 is written as '1000' and 1000.6
			// as '1001'.
			properties.setProperty("OBJECT_DETECTOR_VOLUME", String.format("%.0f",getPEAKVolume()));
			properties.setProperty("OBJECT_DETECTOR_DENSITY", String.format(Locale.ROOT, "%.2f",pnlPaxModifiers1.getPaxDensity()));
			properties.setProperty("OBJECT_DETECTOR_RSD", String.format(Locale.ROOT, "%.2f",getPAXRSD()));
			properties.setProperty("OBJECT_DETECTOR_NEIGHBORS", Integer.toString(getClusterNeighbors()));
			properties.setProperty("OBJECT_DETECTOR_NEIGHBORS_FLOAT", Boolean.toString(getClusterFloatNeighbors()));
			properties.setProperty("OBJECT_DETECTOR_CONNECTIVITY", Integer.toString(getClusterConnectivity()));
			//Delineation
			properties.setProperty("OBJECT_DELINEATION_TERRAIN", getObjTerrain().toString()); 
			properties.setProperty("OBJECT_DELINEATION_GROW_METHOD", Integer.toString(getGrowMethod())); 
			properties.setProperty("OBJECT_DELINEATOR", getObjDelineator().toString()); 
			properties.setProperty("OBJECT_DELINEATOR_PERCENTAGE", String.format(Locale.ROOT, "%.2f",getPercentOfMax())); 
			properties.setProperty("OBJECT_DELINEATOR_PERCENTAGE_FIXED_FLOOR", Boolean.toString(getObjDelineatorFixedFloor())); 
			//Criteria
			properties.setProperty("OBJECT_CRITERIA_DETECT_ALL", Boolean.toString(getTopObjects()==0)); 
			properties.setProperty("OBJECT_CRITERIA_DETECT_TOP", Integer.toString(SpinnerTools.getValue(jsTopObjects).intValue()));
			properties.setProperty("OBJECT_CRITERIA_MIN_SIZE", Integer.toString(getMinObjectSize()));
			properties.setProperty("OBJECT_CRITERIA_MIN_CONNECTIONS", Integer.toString(getMinConnections()));
			// Double.toString writes the minimum volume in full, for example '0.0' or '2.5',
			// unlike the two-decimal fields above.
			properties.setProperty("OBJECT_CRITERIA_MIN_VOLUME", Double.toString(getMinObjVolume()));
			
		}
		return properties;
	}

	/**
	 * Casts to PropertiesTyped to use its typed getters with defaults. A plain Properties object
	 * makes the cast throw ClassCastException, while null passes the cast and leaves every widget
	 * unchanged. A missing key falls back to the default given in its call. Enum names are parsed
	 * with valueOf, which throws IllegalArgumentException for a name that matches no constant.
	 */
	public void setProperties(Properties properties){
		PropertiesTyped theProperties = (PropertiesTyped)properties;
		if (theProperties!=null) {
			//Detection
			String thePropValue = theProperties.getProperty("OBJECT_DETECT_METHOD",PercistInterface.OBJDETECTOR.getDefaultValue().toString());
			// Setting the detector fires the item listeners, which update the helper panels'
			// visibility before their values are loaded below.
			setObjDetector(PercistInterface.OBJDETECTOR.valueOf(thePropValue));
			setGrowMethod(theProperties.getPropertyAsInt("OBJECT_DELINEATION_GROW_METHOD", 3));
			// The volume is read as a double, so a saved '1000' loads as 1000.0.
			pnlDetectorVol1.setDetectorVolume(theProperties.getPropertyAsDouble("OBJECT_DETECTOR_VOLUME",1000));
			pnlPaxModifiers1.setPaxDensity(theProperties.getPropertyAsDouble("OBJECT_DETECTOR_DENSITY", 50.0));
			pnlPaxModifiers1.setPaxRSD(theProperties.getPropertyAsDouble("OBJECT_DETECTOR_RSD", 15.0));
			pnlClusterMods1.setClusterNeighbors(theProperties.getPropertyAsInt("OBJECT_DETECTOR_NEIGHBORS",4));
			pnlClusterMods1.setFloatNeighbors(theProperties.getPropertyAsBoolean("OBJECT_DETECTOR_NEIGHBORS_FLOAT", false));
			pnlClusterMods1.setClusterConnectivity(theProperties.getPropertyAsInt("OBJECT_DETECTOR_CONNECTIVITY", 3));
			//Delineation			
			setObjTerrain(PercistInterface.OBJTERRAIN.valueOf(theProperties.getProperty("OBJECT_DELINEATION_TERRAIN",PercistInterface.OBJTERRAIN.getDefaultValue().toString())));
			// The stored fraction goes back through setPercentOfMax, so '0.50' becomes the spinner
			// value 50.
			setPercentOfMax(theProperties.getPropertyAsDouble("OBJECT_DELINEATOR_PERCENTAGE", 0.5));
			setObjDelineatorFixedFloor(theProperties.getPropertyAsBoolean("OBJECT_DELINEATOR_PERCENTAGE_FIXED_FLOOR", true));
			// The delineator is set after the fixed-floor flag is restored. Both branches of
			// setObjDelineator update the percentage spinner's enabled state; only the DETECTOR
			// branch also updates the floor checkbox's enabled state.
			setObjDelineator(PercistInterface.OBJDELINEATOR.valueOf(theProperties.getProperty("OBJECT_DELINEATOR",PercistInterface.OBJDELINEATOR.getDefaultValue().toString())));
			//Criteria
			setTopObjects(theProperties.getPropertyAsInt("OBJECT_CRITERIA_DETECT_TOP", 10));
			// Overrides the checkbox state that setTopObjects just derived from the count. For
			// example, DETECT_ALL=true with DETECT_TOP=10 ends with 'All' checked and 10 kept in
			// the spinner, and the item listener then disables the spinner.
			jcbTOPObjects.setSelected(theProperties.getPropertyAsBoolean("OBJECT_CRITERIA_DETECT_ALL", true));
			setMinObjectSize(theProperties.getPropertyAsInt("OBJECT_CRITERIA_MIN_SIZE",1));
			setMinConnections(theProperties.getPropertyAsInt("OBJECT_CRITERIA_MIN_CONNECTIONS", 0));
			setMinObjVolume(theProperties.getPropertyAsDouble("OBJECT_CRITERIA_MIN_VOLUME",0.0));
		}
	}
	
    /**
     * Creates every widget, groups the radio buttons, wires the listeners and lays out the four
     * tabs. It assigns the fields that every other method reads, so it must run before any of
     * them.
     */
    private void initComponents() {

        // Each ButtonGroup keeps at most one of its buttons selected, and the getters rely on this
        // to map the selected button to a single value.
        bgDetectionMethod = new ButtonGroup();
        bgDetectorTerrain = new ButtonGroup();
        bgGrowMethod = new ButtonGroup();
        bgObjDelineator = new ButtonGroup();
        bgErosionMethods = new ButtonGroup();
        bgErosionResidual = new ButtonGroup();
        jpReDetect = new JPanel();
        jbRequestDetect = new JButton();
        jTabbedPane1 = new JTabbedPane();
        jpObjDetection = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jrbDetectorPEAK = new JRadioButton();
        jrbDetectorPAX = new JRadioButton();
        jrbDetectorMAX = new JRadioButton();
        jrbDetectorCluster = new JRadioButton();
        // Helper panels for the detector volume, PAX and cluster settings. They stay in the layout
        // and are shown or hidden by the detector listeners.
        pnlDetectorVol1 = new PDetectorVol();
        pnlPaxModifiers1 = new PPaxModifiers();
        pnlClusterMods1 = new PClusterMods();
        jpObjDelineation = new JPanel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jrbObjectTerrainImage = new JRadioButton();
        jrbObjectTerrainDetectorMap = new JRadioButton();
        jLabel5 = new JLabel();
        jrbGrowFacesOnly = new JRadioButton();
        jrbGrowAllEdges = new JRadioButton();
        jrbComplete = new JRadioButton();
        jLabel6 = new JLabel();
        jrbObjDelineatorPERCIST = new JRadioButton();
        jsObjDelineatorPercentage = new JSpinner();
        jLabel7 = new JLabel();
        jrbObjDelineatorDetector = new JRadioButton();
        jcbLimitFloorForPercentDetector = new JCheckBox();
        jpObjCriteria = new JPanel();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        jcbTOPObjects = new JCheckBox();
        jsTopObjects = new JSpinner();
        jPanel1 = new JPanel();
        jLabel12 = new JLabel();
        jPanel2 = new JPanel();
        jLabel10 = new JLabel();
        jsMinObjectSize = new JSpinner();
        jLabel13 = new JLabel();
        jLabel15 = new JLabel();
        jsMinObjVolume = new JSpinner();
        jLabel16 = new JLabel();
        jLabel11 = new JLabel();
        jsMinConnections = new JSpinner();
        jLabel14 = new JLabel();
        jpErosionMethods = new JPanel();
        jLabel17 = new JLabel();
        jrbErodeAllEdges = new JRadioButton();
        jrbErodeExteriorEdges = new JRadioButton();
        jLabel18 = new JLabel();
        jrbErosionRetainResidual = new JRadioButton();
        jrbErosionDiscardResidual = new JRadioButton();

        jbRequestDetect.setText("Re-Process");
        jbRequestDetect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRequestDetectActionPerformed(evt);
            }
        });

        GroupLayout jpReDetectLayout = new GroupLayout(jpReDetect);
        jpReDetect.setLayout(jpReDetectLayout);
        jpReDetectLayout.setHorizontalGroup(
            jpReDetectLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpReDetectLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jbRequestDetect)
                .addContainerGap())
        );
        jpReDetectLayout.setVerticalGroup(
            jpReDetectLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpReDetectLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jbRequestDetect)
                .addContainerGap())
        );

        // Tabs sit on the left edge, and the outer layout at the end places the Re-Process panel
        // below the tab pane.
        jTabbedPane1.setTabPlacement(JTabbedPane.LEFT);

        jLabel1.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        jLabel1.setText("Object Detection:");

        jLabel2.setText("Method:");

        // Detector buttons use ItemListener rather than ActionListener, so their handlers also run
        // when setObjDetector changes the selection in code.
        bgDetectionMethod.add(jrbDetectorPEAK);
        jrbDetectorPEAK.setText("PEAK");
        jrbDetectorPEAK.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jrbDetectorPEAKItemStateChanged(evt);
            }
        });

        bgDetectionMethod.add(jrbDetectorPAX);
        jrbDetectorPAX.setText("PAX");
        jrbDetectorPAX.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jrbDetectorPAXItemStateChanged(evt);
            }
        });

        bgDetectionMethod.add(jrbDetectorMAX);
        jrbDetectorMAX.setText("MAX");
        jrbDetectorMAX.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jrbDetectorMAXItemStateChanged(evt);
            }
        });

        bgDetectionMethod.add(jrbDetectorCluster);
        jrbDetectorCluster.setText("Cluster");
        jrbDetectorCluster.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jrbDetectorClusterItemStateChanged(evt);
            }
        });

        // The three helper panels are indented 20 pixels under the method row and stacked with
        // zero gaps. GroupLayout by default gives invisible components no space, so hiding a panel
        // collapses its slot.
        GroupLayout jpObjDetectionLayout = new GroupLayout(jpObjDetection);
        jpObjDetection.setLayout(jpObjDetectionLayout);
        jpObjDetectionLayout.setHorizontalGroup(
            jpObjDetectionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpObjDetectionLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpObjDetectionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addGroup(jpObjDetectionLayout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addGroup(jpObjDetectionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(pnlClusterMods1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(pnlPaxModifiers1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(pnlDetectorVol1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jpObjDetectionLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jrbDetectorPEAK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jrbDetectorPAX)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jrbDetectorMAX)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jrbDetectorCluster)))
                .addContainerGap())
        );
        jpObjDetectionLayout.setVerticalGroup(
            jpObjDetectionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpObjDetectionLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpObjDetectionLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jrbDetectorPEAK)
                    .addComponent(jrbDetectorPAX)
                    .addComponent(jrbDetectorMAX)
                    .addComponent(jrbDetectorCluster))
                .addGap(0, 0, 0)
                .addComponent(pnlDetectorVol1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(pnlPaxModifiers1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(pnlClusterMods1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jTabbedPane1.addTab("Detection", jpObjDetection);

        jLabel3.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        jLabel3.setText("Object Delineation:");

        jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel4.setText("Terrain:");

        // Terrain buttons get no listeners, and their selection is read only by getObjTerrain.
        bgDetectorTerrain.add(jrbObjectTerrainImage);
        jrbObjectTerrainImage.setText("Image");

        bgDetectorTerrain.add(jrbObjectTerrainDetectorMap);
        jrbObjectTerrainDetectorMap.setText("Detector Map");

        jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel5.setText("Grow Method:");

        // All three grow buttons share jrbObjGrowMethodChanged, which reads the group's selection
        // rather than the event source.
        bgGrowMethod.add(jrbGrowFacesOnly);
        jrbGrowFacesOnly.setText("Faces");
        jrbGrowFacesOnly.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbObjGrowMethodChanged(evt);
            }
        });

        bgGrowMethod.add(jrbGrowAllEdges);
        jrbGrowAllEdges.setText("+ Edges");
        jrbGrowAllEdges.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbObjGrowMethodChanged(evt);
            }
        });

        bgGrowMethod.add(jrbComplete);
        jrbComplete.setText("+ Corners");
        jrbComplete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbObjGrowMethodChanged(evt);
            }
        });

        jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel6.setText("Delineator:");

        // The two delineator buttons have separate action handlers that enable or disable the
        // percentage spinner and floor checkbox. setObjDelineator repeats that work because
        // setSelected fires no action event.
        bgObjDelineator.add(jrbObjDelineatorPERCIST);
        jrbObjDelineatorPERCIST.setText("Disease Threshold, or");
        jrbObjDelineatorPERCIST.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbObjDelineatorPERCISTActionPerformed(evt);
            }
        });

        jsObjDelineatorPercentage.setMinimumSize(new Dimension(58, 20));
        jsObjDelineatorPercentage.setPreferredSize(new Dimension(58, 20));

        jLabel7.setText("% of Max Detector");

        bgObjDelineator.add(jrbObjDelineatorDetector);
        jrbObjDelineatorDetector.setText("Detector");
        jrbObjDelineatorDetector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbObjDelineatorDetectorActionPerformed(evt);
            }
        });

        jcbLimitFloorForPercentDetector.setText("Limit floor to Threshold");
        jcbLimitFloorForPercentDetector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbLimitFloorForPercentDetectorActionPerformed(evt);
            }
        });

        GroupLayout jpObjDelineationLayout = new GroupLayout(jpObjDelineation);
        jpObjDelineation.setLayout(jpObjDelineationLayout);
        jpObjDelineationLayout.setHorizontalGroup(
            jpObjDelineationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpObjDelineationLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpObjDelineationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel3)
                    .addGroup(jpObjDelineationLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(jpObjDelineationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel4)
                            .addComponent(jLabel5)
                            .addComponent(jLabel6))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpObjDelineationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jpObjDelineationLayout.createSequentialGroup()
                                .addComponent(jrbObjDelineatorDetector)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jsObjDelineatorPercentage, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel7))
                            .addGroup(jpObjDelineationLayout.createSequentialGroup()
                                .addComponent(jrbObjectTerrainImage)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jrbObjectTerrainDetectorMap))
                            .addGroup(jpObjDelineationLayout.createSequentialGroup()
                                .addComponent(jrbGrowFacesOnly)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jrbGrowAllEdges)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jrbComplete))
                            .addComponent(jrbObjDelineatorPERCIST)))
                    .addGroup(GroupLayout.Alignment.TRAILING, jpObjDelineationLayout.createSequentialGroup()
                        .addGap(105, 105, 105)
                        .addComponent(jcbLimitFloorForPercentDetector, GroupLayout.PREFERRED_SIZE, 202, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // Gives the Terrain, Grow Method and Delineator labels equal width, so the button columns
        // line up.
        jpObjDelineationLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jLabel4, jLabel5, jLabel6});

        jpObjDelineationLayout.setVerticalGroup(
            jpObjDelineationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpObjDelineationLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpObjDelineationLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel4)
                    .addComponent(jrbObjectTerrainImage)
                    .addComponent(jrbObjectTerrainDetectorMap))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpObjDelineationLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel5)
                    .addComponent(jrbGrowFacesOnly)
                    .addComponent(jrbGrowAllEdges)
                    .addComponent(jrbComplete))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpObjDelineationLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel6)
                    .addComponent(jrbObjDelineatorPERCIST))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpObjDelineationLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jrbObjDelineatorDetector)
                    .addComponent(jsObjDelineatorPercentage, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel7))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbLimitFloorForPercentDetector)
                .addContainerGap())
        );

        jTabbedPane1.addTab("Delineation", jpObjDelineation);

        jLabel8.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        jLabel8.setText("Criteria for Objects:");

        jLabel9.setText("Number of Objects to Detect:");

        // Selected before its listener is added below, so no item event runs here;
        // myInitComponents sets the spinner's enabled state instead.
        jcbTOPObjects.setSelected(true);
        jcbTOPObjects.setText("All, or top");
        jcbTOPObjects.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbTOPObjectsItemStateChanged(evt);
            }
        });

        jsTopObjects.setMinimumSize(new Dimension(58, 20));
        jsTopObjects.setPreferredSize(new Dimension(58, 20));

        jLabel12.setText("Required Object Minimums:");

        // Three rows of label, spinner and unit text. GridLayout fills cells in the order
        // components are added, so the add calls below must stay in label, spinner, unit order.
        jPanel2.setLayout(new GridLayout(3, 3, 3, 3));

        jLabel10.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel10.setText("Size:");
        jPanel2.add(jLabel10);
        jPanel2.add(jsMinObjectSize);

        jLabel13.setText(" (in voxels)");
        jPanel2.add(jLabel13);

        jLabel15.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel15.setText("Volume:");
        jPanel2.add(jLabel15);
        jPanel2.add(jsMinObjVolume);

        jLabel16.setText(" (cc)");
        jPanel2.add(jLabel16);

        jLabel11.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel11.setText("Connections:");
        jPanel2.add(jLabel11);

        jsMinConnections.setMinimumSize(new Dimension(58, 20));
        jsMinConnections.setPreferredSize(new Dimension(58, 20));
		jPanel2.add(jsMinConnections);

        jLabel14.setText(" (faces only)");
        jPanel2.add(jLabel14);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(jLabel12)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel12)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout jpObjCriteriaLayout = new GroupLayout(jpObjCriteria);
        jpObjCriteria.setLayout(jpObjCriteriaLayout);
        jpObjCriteriaLayout.setHorizontalGroup(
            jpObjCriteriaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpObjCriteriaLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpObjCriteriaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel8)
                    .addGroup(jpObjCriteriaLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(jpObjCriteriaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jpObjCriteriaLayout.createSequentialGroup()
                                .addComponent(jLabel9)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jcbTOPObjects)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jsTopObjects, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap())
        );
        jpObjCriteriaLayout.setVerticalGroup(
            jpObjCriteriaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpObjCriteriaLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel8)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpObjCriteriaLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel9)
                    .addComponent(jcbTOPObjects)
                    .addComponent(jsTopObjects, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jTabbedPane1.addTab("Criteria", jpObjCriteria);

        jLabel17.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        jLabel17.setText("Erosion Methods");

        // Erosion method buttons have no listeners, and their selection is read only by
        // getErosionMethod.
        bgErosionMethods.add(jrbErodeAllEdges);
        jrbErodeAllEdges.setText("Erode All Edges (Default)");

        bgErosionMethods.add(jrbErodeExteriorEdges);
        jrbErodeExteriorEdges.setText("Erode Exterior Edges");

        jLabel18.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        jLabel18.setText("Residual Handling");

        bgErosionResidual.add(jrbErosionRetainResidual);
        jrbErosionRetainResidual.setText("Retain (Default)");
        // Both residual buttons are disabled, so the user can see the residual choice but not
        // change it.
        jrbErosionRetainResidual.setEnabled(false);

        bgErosionResidual.add(jrbErosionDiscardResidual);
        jrbErosionDiscardResidual.setText("Discard");
        jrbErosionDiscardResidual.setEnabled(false);

        GroupLayout jpErosionMethodsLayout = new GroupLayout(jpErosionMethods);
        jpErosionMethods.setLayout(jpErosionMethodsLayout);
        jpErosionMethodsLayout.setHorizontalGroup(
            jpErosionMethodsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpErosionMethodsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpErosionMethodsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jrbErosionDiscardResidual)
                    .addComponent(jrbErosionRetainResidual)
                    .addComponent(jrbErodeExteriorEdges)
                    .addComponent(jrbErodeAllEdges)
                    .addComponent(jLabel17)
                    .addComponent(jLabel18))
                .addContainerGap(211, Short.MAX_VALUE))
        );
        jpErosionMethodsLayout.setVerticalGroup(
            jpErosionMethodsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpErosionMethodsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel17)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbErodeAllEdges)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbErodeExteriorEdges)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel18)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbErosionRetainResidual)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbErosionDiscardResidual)
                .addContainerGap(70, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Erosion", jpErosionMethods);

        // The outer layout stacks the tab pane above the Re-Process panel, both at their preferred
        // sizes.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jpReDetect, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTabbedPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpReDetect, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Sends a MSG_DETECT_OBJECTS property-change event to listeners registered on this panel. The
     * old and new values differ (0 and 1), so the event is delivered on every click; equal values
     * would be dropped.
     */
    private void jbRequestDetectActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbRequestDetectActionPerformed
        firePropertyChange("MSG_DETECT_OBJECTS", 0, 1);
    }//GEN-LAST:event_jbRequestDetectActionPerformed

    /**
     * Runs on both selection and deselection of PEAK, showing the detector-volume panel while PEAK
     * is selected and hiding it when another detector is chosen.
     */
    private void jrbDetectorPEAKItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jrbDetectorPEAKItemStateChanged
        pnlDetectorVol1.setVisible(jrbDetectorPEAK.isSelected());
    }//GEN-LAST:event_jrbDetectorPEAKItemStateChanged

    /**
     * PAX also uses the detector-volume panel, so this shows that panel along with the PAX
     * modifiers while PAX is selected and hides both when it is deselected.
     */
    private void jrbDetectorPAXItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jrbDetectorPAXItemStateChanged
    	pnlDetectorVol1.setVisible(jrbDetectorPAX.isSelected());
        pnlPaxModifiers1.setVisible(jrbDetectorPAX.isSelected());
    }//GEN-LAST:event_jrbDetectorPAXItemStateChanged

    private void jrbDetectorMAXItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jrbDetectorMAXItemStateChanged

    }//GEN-LAST:event_jrbDetectorMAXItemStateChanged

    /**
     * Shows the cluster panel only while Cluster is selected.
     */
    private void jrbDetectorClusterItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jrbDetectorClusterItemStateChanged
    	pnlClusterMods1.setVisible(jrbDetectorCluster.isSelected());
    }//GEN-LAST:event_jrbDetectorClusterItemStateChanged

    /**
     * Disables the count spinner while 'All' is checked, because getTopObjects then returns 0
     * whatever the spinner holds.
     */
    private void jcbTOPObjectsItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jcbTOPObjectsItemStateChanged
     jsTopObjects.setEnabled(!jcbTOPObjects.isSelected());
    }//GEN-LAST:event_jcbTOPObjectsItemStateChanged

    /**
     * Runs only when this button is clicked, so its selection is true here, and both the
     * percentage spinner and the floor checkbox are disabled.
     */
    private void jrbObjDelineatorPERCISTActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jrbObjDelineatorPERCISTActionPerformed
        jsObjDelineatorPercentage.setEnabled(!jrbObjDelineatorPERCIST.isSelected());
        jcbLimitFloorForPercentDetector.setEnabled(!jrbObjDelineatorPERCIST.isSelected());
    }//GEN-LAST:event_jrbObjDelineatorPERCISTActionPerformed

    /**
     * The reverse of the PERCIST handler: clicking Detector enables the percentage spinner and the
     * floor checkbox.
     */
    private void jrbObjDelineatorDetectorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jrbObjDelineatorDetectorActionPerformed
       jsObjDelineatorPercentage.setEnabled(jrbObjDelineatorDetector.isSelected());
       jcbLimitFloorForPercentDetector.setEnabled(jrbObjDelineatorDetector.isSelected());
    }//GEN-LAST:event_jrbObjDelineatorDetectorActionPerformed

    private void jcbLimitFloorForPercentDetectorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbLimitFloorForPercentDetectorActionPerformed

    }//GEN-LAST:event_jcbLimitFloorForPercentDetectorActionPerformed

    /**
     * Copies the grow code into the cluster panel's connectivity, so '+ Edges' sets it to 2, then
     * fires MSG_OBJ_DETECTOR_CHANGED with the code as the new value. The codes are 1..3 and the
     * old value is 0, so the event is never dropped as unchanged.
     */
    private void jrbObjGrowMethodChanged(ActionEvent evt) {//GEN-FIRST:event_jrbObjGrowMethodChanged
        pnlClusterMods1.setClusterConnectivity(getGrowMethod());
    	firePropertyChange("MSG_OBJ_DETECTOR_CHANGED",0,getGrowMethod());
    }//GEN-LAST:event_jrbObjGrowMethodChanged


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup bgDetectionMethod;
    private ButtonGroup bgDetectorTerrain;
    private ButtonGroup bgErosionMethods;
    private ButtonGroup bgErosionResidual;
    /**
     * Holds the Faces, + Edges and + Corners buttons, which map to grow codes 1, 2 and 3.
     */
    private ButtonGroup bgGrowMethod;
    /**
     * Holds the PERCIST and Detector buttons that getObjDelineator maps to the two delineators.
     */
    private ButtonGroup bgObjDelineator;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JTabbedPane jTabbedPane1;
    private JButton jbRequestDetect;
    private JCheckBox jcbLimitFloorForPercentDetector;
    private JCheckBox jcbTOPObjects;
    private JPanel jpErosionMethods;
    private JPanel jpObjCriteria;
    private JPanel jpObjDelineation;
    private JPanel jpObjDetection;
    private JPanel jpReDetect;
    private JRadioButton jrbComplete;
    private JRadioButton jrbDetectorCluster;
    private JRadioButton jrbDetectorMAX;
    private JRadioButton jrbDetectorPAX;
    private JRadioButton jrbDetectorPEAK;
    private JRadioButton jrbErodeAllEdges;
    private JRadioButton jrbErodeExteriorEdges;
    private JRadioButton jrbErosionDiscardResidual;
    private JRadioButton jrbErosionRetainResidual;
    private JRadioButton jrbGrowAllEdges;
    private JRadioButton jrbGrowFacesOnly;
    private JRadioButton jrbObjDelineatorDetector;
    private JRadioButton jrbObjDelineatorPERCIST;
    private JRadioButton jrbObjectTerrainDetectorMap;
    private JRadioButton jrbObjectTerrainImage;
    private JSpinner jsMinConnections;
    private JSpinner jsMinObjVolume;
    private JSpinner jsMinObjectSize;
    /**
     * Holds a whole percentage from 1 to 99, which getPercentOfMax divides by 100.
     */
    private JSpinner jsObjDelineatorPercentage;
    /**
     * Count of top objects, ignored by getTopObjects while jcbTOPObjects is checked but still
     * saved under OBJECT_CRITERIA_DETECT_TOP.
     */
    private JSpinner jsTopObjects;
    private PClusterMods pnlClusterMods1;
    private PDetectorVol pnlDetectorVol1;
    private PPaxModifiers pnlPaxModifiers1;
    // End of variables declaration//GEN-END:variables
}
