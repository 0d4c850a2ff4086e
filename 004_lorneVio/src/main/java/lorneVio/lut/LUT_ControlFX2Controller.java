package lorneVio.lut;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

/**
 * <h2>LUT_ControlFX2Controller</h2>
 *
 * LUT_ControlFX2Controller is a high-level UI control that incorporates the LUT_CanvasFX with specific
 * text widgets and the functionality to provide a scaling of the displayed values via the
 * rangeMaxProperty() and rangeMinProperty(). The <code>LUT_CanvasFX</code> provides a mapping from 
 * 0 to 1 (Floor to Ceiling). Ranges are provided by the setRangeMin() and setRangeMax() methods.
 *
 */
public class LUT_ControlFX2Controller extends BorderPane {

    private static final Logger LOGGER = Logger.getLogger(LUT_ControlFX2Controller.class.getName());

    private LUT_CanvasFX lutCanvas;
    @FXML private Label fxUnits;
    
    private SimpleDoubleProperty rangeMin = new SimpleDoubleProperty(0.0);
    private SimpleStringProperty units = new SimpleStringProperty("-");
    private SimpleStringProperty fmtStr = new SimpleStringProperty("%.0f");
    private SimpleDoubleProperty rangeMax = new SimpleDoubleProperty(1.0);
    @FXML private Label fxCeiling;
    @FXML private Label fxFloor;
    @FXML private Button fxZoomBtn;
    @FXML private Button fxResetBtn;
    @FXML private Pane fxLUTPane;
    
    /**
     * Creates a LUT_ControlFX2Controller based on the FXML definition.
     */
    public LUT_ControlFX2Controller() {
        super();
        // The FXML file is looked up next to this class, so it must sit in the same package on the
        // classpath; a load failure is rethrown unchecked, so construction fails.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("LUT_ControlFX2.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException exception) { throw new RuntimeException(exception); }
        // The canvas is created only after load, because the FXML fields such as fxLUTPane are
        // null until then.
        lutCanvas = new LUT_CanvasFX();
        //Add to the Pane and then set the dimensions based on the size of the pane.
        this.fxLUTPane.getChildren().add(lutCanvas);
        // Binding the canvas size to the pane makes the canvas resize whenever the pane is
        // resized.
        this.lutCanvas.widthProperty().bind( this.fxLUTPane.widthProperty());
        this.lutCanvas.heightProperty().bind( this.fxLUTPane.heightProperty());
        // The LUT ceiling and floor are presented in absolute values, formatted according to the units.
        // Here we add a listener for units, then bind the ceiling and floor labels dynamically to the
        // appropriate properties of the canvas LUT.
        this.fxUnits.textProperty().addListener( (observable, oldValue, newValue)-> {
            // Changing units changes the format, and asString takes the format once, so both
            // labels are rebound on every units change.
            this.fmtStr.set(this.getFmtStr(newValue));
            // Label value is ((lutCeiling * (rangeMax - rangeMin)) + rangeMin) * trueCeiling + trueFloor; with
            // lutCeiling 0.5, range 0..1, trueCeiling 100 and trueFloor 0 it shows 50. The true
            // ceiling and floor are read once per rebind, not tracked.
            this.fxCeiling.textProperty().bind(
                this.lutCanvas.getLUTCeilingProperty().multiply(this.rangeMax.subtract(this.rangeMin)).add(this.rangeMin)
                .multiply(this.lutCanvas.getCanvasLUT().getTrueCeiling()).add(this.lutCanvas.getCanvasLUT().getTrueFloor())
                .asString(fmtStr.get())
            );
            this.fxFloor.textProperty().bind(
                this.lutCanvas.getLUTFloorProperty().multiply(this.rangeMax.subtract(this.rangeMin)).add(this.rangeMin)
                .multiply(this.lutCanvas.getCanvasLUT().getTrueCeiling()).add(this.lutCanvas.getCanvasLUT().getTrueFloor())
                .asString(fmtStr.get())
            );
        });
        // Binding here also calls the listener above once with "-", which falls to the default
        // "%.0f" format.
        this.fxUnits.textProperty().bind(this.units);  // This will set the other text properties
    }
    
    public LUT_CanvasFX getLUTCanvas() {
        return this.lutCanvas;
    }
    
    /**
     * The default PET LUT is inverted before it is handed to the canvas.
     */
    public void setLUT4PETCT() {
        LUTObject newPETLUT = LUTManagerFX.getDefaultPET4CT();
        newPETLUT.setInverted(true);
        this.lutCanvas.setCanvasLUT4PETCT(newPETLUT);
    }
    
    public void setRangeMin(double _rangeMin) {
        this.rangeMin.set(_rangeMin);
        LOGGER.log(Level.INFO, String.format("setRangeMin(%.2f)",_rangeMin));
    }
    
    public double getRangeMin() {
        return this.rangeMin.doubleValue();
    }
    
    public SimpleDoubleProperty rangeMinProperty() {
        return rangeMin;
    }
    
    public void setUnits(String _units) {
        this.units.set(_units);
        LOGGER.log(Level.INFO, String.format("setUnit(%s)",_units));
    }
    
    public String getUnits() {
        return this.units.get();
    }
    
    public SimpleStringProperty unitsProperty() {
        return units;
    }
    
    // Returns the format string for the given units.
    private String getFmtStr(String units) {
        String result = "%.0f";
        // A null units string throws a NullPointerException in this switch.
        switch (units) {
            // These units use the default whole-number format.
            case "HU": case "BQML": case "SUM" : 
                break;
            case "r": case "LBM": case "BW": 
            case "BSA1": case "BSA2": case "BSA3": case "BSA4" : 
                result = "%.2f";
                break;
            // These units use scientific notation with two decimals.
            case "K": case "V0":
                result = "%1.2e";
                break;
            default:
                result = "%.0f";
                break;
        }
        return result;
    }
    // Determines the number of digits to display based on the range of values
    private String getFmtStr(double highVal,double lowVal) {
        double range = highVal - lowVal;
        LOGGER.log(Level.INFO,String.format("getFmtStr(%.2f,%.2f) has range %.3f",highVal,lowVal,range));
        if ( range > 99.0) {
            return "%.0f";
        } else if ( range >= 10.0) {
            return "%.1f";
        } else if ( range > 0.01 ) {
            return "%.3f";
        } else {
            int numZeros = 1;
            // numZeros does not affect the returned format; with a range of zero or below this
            // loop never ends.
            while( range*numZeros*10.0 < 1.0) {
                numZeros++;
            }
            return "%1.2e";
        }
    }
    
    public void setRangeMax(double _rangeMax) {
        this.rangeMax.set(_rangeMax);
        LOGGER.log(Level.INFO, String.format("setRangeMax(%.2f)",_rangeMax));
    }
    
    public double getRangeMax() {
        return this.rangeMax.get();
    }
    
    public SimpleDoubleProperty rangeMaxProperty() {
        return rangeMax;
    }
    
    /**
     * Resets the LUT.
     * @param event 
     */
    @FXML
    public void ResetLUT(ActionEvent event) {
        this.lutCanvas.reset();
        LOGGER.log(Level.INFO, "ResetLUT");
    }
    
    /**
     * Zooms the LUT.
     * @param event 
     */
    @FXML 
    public void ZoomLUT(ActionEvent event) {
        this.lutCanvas.zoom();
        LOGGER.log(Level.INFO, "ZoomLUT");
    }
    
}
