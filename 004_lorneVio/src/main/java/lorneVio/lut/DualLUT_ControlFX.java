package lorneVio.lut;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

/**
 * <p>FXML controlled Java Class for displaying and managing two vertical LUT canvases
 * along with their labeling for units and percentage values.</p>
 * <p>Each of the anatomical and functional LUT canvases can be reset through
 * the corresponding handler methods.</p>
 */
public class DualLUT_ControlFX extends HBox implements Initializable
{
    // XML injected UI variables
    // --------------------------------------------------------------------------------------
    // Anatomical LUT panes
    @FXML private Pane anatomyPane;
    @FXML private Label anatomyUnitsLabel;
    @FXML private Label anatomyCeiling;
    @FXML private Label anatomyFloor;
    /**
     * The two canvases are public so outside code can reach them directly. The labels and panes
     * stay private and are driven only through the bindings in initialize.
     */
    @FXML public LUT_CanvasFX anatomyLutCanvas;

    // Functional LUT panes
    @FXML private Pane functionalPane;
    @FXML private Label functionalUnitsLabel;
    @FXML private Label functionalCeiling;
    @FXML private Label functionalFloor;
    @FXML public LUT_CanvasFX functionalLutCanvas;
    // --------------------------------------------------------------------------------------


    /**
     * The constructor to initialize the JavaFX FXML defined controller
     * with this class for handling interactions with the UI exposed variables.
     */
    public DualLUT_ControlFX()
    {
        // The root and the controller are both set before load(), so the FXML's fx:root content is
        // added to this HBox and its @FXML fields are injected into this instance.
        FXMLLoader fxmlLoader = new FXMLLoader(this.getClass().getResource("DualLUT_ControlFX.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            // A missing or malformed FXML file surfaces as an unchecked RuntimeException, so
            // construction fails outright instead of leaving a half-built control.
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    // Property for anatomical data units label
    private final SimpleStringProperty anatomyUnits = new SimpleStringProperty("");
    public void setAnatomyUnits(String _units) { anatomyUnits.set(_units); }
    public String getAnatomyUnits() { return anatomyUnits.get(); }
    public SimpleStringProperty AnatomyUnitsProperty() { return anatomyUnits; }

    // Property for functional data units label
    private final SimpleStringProperty functionalUnits = new SimpleStringProperty("");
    public void setFunctionalUnits(String _units) { functionalUnits.set(_units); }
    public String getFunctionalUnits() { return functionalUnits.get(); }
    public SimpleStringProperty FunctionalUnitsProperty() { return functionalUnits; }

    // Property for anatomical LUT range minimum unit value
    private final SimpleDoubleProperty anatomyRangeMin = new SimpleDoubleProperty(0);
    public void setAnatomyRangeMin(double _rangeMin) { anatomyRangeMin.set(_rangeMin); }
    public double getAnatomyRangeMin() { return anatomyRangeMin.get(); }
    public SimpleDoubleProperty AnatomyRangeMinProperty() { return anatomyRangeMin; }

    // Property for anatomical LUT range maximum unit value
    private final SimpleDoubleProperty anatomyRangeMax = new SimpleDoubleProperty(0);
    public void setAnatomyRangeMax(double _rangeMax) { anatomyRangeMax.set(_rangeMax); }
    public double getAnatomyRangeMax() { return anatomyRangeMax.get(); }
    public SimpleDoubleProperty AnatomyRangeMaxProperty() { return anatomyRangeMax; }

    // Property for functional LUT range minimum unit value
    private final SimpleDoubleProperty functionalRangeMin = new SimpleDoubleProperty(0);
    public void setFunctionalRangeMin(double _rangeMin) { functionalRangeMin.set(_rangeMin); }
    public double getFunctionalRangeMin() { return functionalRangeMin.get(); }
    public SimpleDoubleProperty FunctionalRangeMinProperty() { return functionalRangeMin; }

    // Property for functional LUT range maximum unit value
    private final SimpleDoubleProperty functionalRangeMax = new SimpleDoubleProperty(0);
    public void setFunctionalRangeMax(double _rangeMax) { functionalRangeMax.set(_rangeMax); }
    public double getFunctionalRangeMax() { return functionalRangeMax.get(); }
    public SimpleDoubleProperty FunctionalRangeMaxProperty() { return functionalRangeMax; }



    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(URL location, ResourceBundle resources)
    {
        // Each canvas follows its enclosing pane's size, so it resizes with the layout. These
        // fields are only non-null after FXML injection, which is why the binding happens here and
        // not in field initialisers.
        anatomyLutCanvas.widthProperty().bind(anatomyPane.widthProperty());
        anatomyLutCanvas.heightProperty().bind(anatomyPane.heightProperty());
        // The units label is bound one way to the property, so callers change it only through
        // setAnatomyUnits.
        anatomyUnitsLabel.textProperty().bind(AnatomyUnitsProperty());
        // Label value = ceiling * rangeMax + rangeMin, shown with no decimals and a literal
        // percent sign. For example, ceiling 0.75, max 200 and min 10 give "160%". The binding
        // reevaluates whenever the canvas ceiling or either range property changes. With both
        // range properties at their default of 0, the label always reads "0%".
        anatomyCeiling.textProperty().bind(anatomyLutCanvas.getLUTCeilingProperty().multiply(anatomyRangeMax).add(anatomyRangeMin).asString("%.0f%%"));
        // The floor uses the same scaling as the ceiling, so both labels stay on one scale.
        anatomyFloor.textProperty().bind(anatomyLutCanvas.getLUTFloorProperty().multiply(anatomyRangeMax).add(anatomyRangeMin).asString("%.0f%%"));

        // The functional side mirrors the anatomical wiring, each with its own independent range
        // properties.
        functionalLutCanvas.widthProperty().bind(functionalPane.widthProperty());
        functionalLutCanvas.heightProperty().bind(functionalPane.heightProperty());
        functionalUnitsLabel.textProperty().bind(FunctionalUnitsProperty());
        // Same formula as the anatomy side: ceiling 0.5, max 100 and min 0 give "50%".
        functionalCeiling.textProperty().bind(functionalLutCanvas.getLUTCeilingProperty().multiply(functionalRangeMax).add(functionalRangeMin).asString("%.0f%%"));
        functionalFloor.textProperty().bind(functionalLutCanvas.getLUTFloorProperty().multiply(functionalRangeMax).add(functionalRangeMin).asString("%.0f%%"));
    }

    /**
     * Action handler that resets the values for the anatomical LUT canvas.
     * @param event events occurring from actionable type objects
     */
    @FXML
    public void ResetAnatomyLUT(ActionEvent event) { anatomyLutCanvas.reset(); }

    /**
     * Action handler that resets the values for the functional LUT canvas.
     * @param event events occurring from actionable type objects
     */
    @FXML
    public void ResetFunctionalLUT(ActionEvent event) { functionalLutCanvas.reset(); }
}
