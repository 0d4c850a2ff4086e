/*
 * Builds a table-control panel from FXML and places a LUT_CanvasFX that fills the panel. The panel
 * shows the canvas's floor and ceiling as text, scaled by this panel's range and the canvas
 * table's trueCeiling. Units, range minimum and range maximum are observable properties that
 * callers set. Bindings made in initialize keep the floor, ceiling and unit labels updated as
 * those values change. The reset and zoom buttons pass straight through to the canvas.
 */
package lorneVio.lut;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

public class LUT_ControlFX extends BorderPane implements Initializable {

    private static final Logger LOGGER = Logger.getLogger(LUT_ControlFX.class.getName());
    
    /**
     * Always true as set here; it selects the scaled-number label format over the percent format
     * and enables the fmtStr switch in setRangeMax.
     */
    private boolean REALUNITS = true;

    @FXML
    private Pane myPane;

    @FXML
    private Label unitLabel;

    @FXML
    private Label ceiling, floor;

    private LUT_CanvasFX lutCanvas;

    @FXML
    Button fxResetBtn;

    @FXML
    Button fxZoomBtn;

    public LUT_ControlFX() {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("LUT_ControlFX.fxml"));

        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    public LUT_CanvasFX getLUTCanvas() {
        return this.lutCanvas;
    }

    /**
     * Field initializers run before the constructor body even though they appear after it, so
     * these properties exist when load calls initialize.
     */
    private final SimpleStringProperty units = new SimpleStringProperty("UNK");

    public void setUnits(String _units) {
        this.units.set(_units);
    }

    public String getUnits() {
        return this.units.get();
    }

    public SimpleStringProperty unitsProperty() {
        return this.units;
    }

    private final SimpleDoubleProperty rangeMin = new SimpleDoubleProperty(0);

    public void setRangeMin(double _rangeMin) {
        this.rangeMin.set(_rangeMin);
        LOGGER.log(Level.INFO, String.format("%s setRangeMin(%.2f)", this.getClass().getName(), _rangeMin));
    }

    public double getRangeMin() {
        return this.rangeMin.doubleValue();
    }

    public SimpleDoubleProperty rangeMinProperty() {
        return this.rangeMin;
    }
    
    /**
     * asString reads fmtStr once, when initialize builds the bindings, so later changes made by
     * setRangeMax do not alter labels that are already bound.
     */
    String fmtStr = "%.2f";

    private final SimpleDoubleProperty rangeMax = new SimpleDoubleProperty(REALUNITS ? 1.0 : 100);

    public void setRangeMax(double _rangeMax) {
        this.rangeMax.set(_rangeMax);
        
        if(REALUNITS) {
            // An integral value such as 4.0 selects "%.0f", while 4.5 selects "%.2f".
            if (_rangeMax - Math.rint(_rangeMax) == 0)
                fmtStr = "%.0f";
            else
                fmtStr = "%.2f";
        }
        
        LOGGER.log(Level.INFO, String.format("%s setRangeMax(%.2f)", this.getClass().getName(), _rangeMax));
    }

    public double getRangeMax() {
        return this.rangeMax.get();
    }

    public SimpleDoubleProperty rangeMaxProperty() {
        return this.rangeMax;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        this.lutCanvas = new LUT_CanvasFX();
        this.myPane.getChildren().add(this.lutCanvas);
        this.lutCanvas.widthProperty().bind(this.myPane.widthProperty());
        this.lutCanvas.heightProperty().bind(this.myPane.heightProperty());
        this.unitLabel.textProperty().bind(this.unitsProperty());

        LUTObject theLUT = lutCanvas.getCanvasLUT();

        if (REALUNITS) {
            // Ceiling text is (canvas ceiling × rangeMax + rangeMin) × trueCeiling. For example,
            // 0.5, 1.0, 0 and 100 give 50, shown as "50.00".
            this.ceiling.textProperty().bind(
                    this.lutCanvas.getLUTCeilingProperty()
                            .multiply(this.rangeMax)
                            .add(this.rangeMin)
                            .multiply(theLUT.getTrueCeiling())
                            .asString(fmtStr));
            // The floor is scaled by trueCeiling as well, not by trueFloor.
            this.floor.textProperty().bind(
                    this.lutCanvas.getLUTFloorProperty()
                            .multiply(this.rangeMax)
                            .add(this.rangeMin)
                            .multiply(theLUT.getTrueCeiling())
                            .asString(fmtStr));
        } else {
            // Here the value is not multiplied by trueCeiling and is shown with a percent sign.
            this.ceiling.textProperty().bind(
                    this.lutCanvas.getLUTCeilingProperty()
                            .multiply(this.rangeMax)
                            .add(this.rangeMin)
                            .asString("%.2f%%")
            );
            this.floor.textProperty().bind(
                    this.lutCanvas.getLUTFloorProperty()
                            .multiply(this.rangeMax)
                            .add(this.rangeMin)
                            .asString("%.2f%%")
            );
        }
    }

    @FXML
    public void ResetLUT(ActionEvent event) {

        // The canvas itself handles the reset; this handler only forwards the button event.
        this.lutCanvas.reset();
    }

    @FXML
    public void ZoomLUT(ActionEvent event) {
        this.lutCanvas.zoom();
    }
}
