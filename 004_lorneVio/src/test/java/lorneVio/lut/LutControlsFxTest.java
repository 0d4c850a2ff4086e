package lorneVio.lut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The JavaFX LUT controls, each loading its FXML, in a shown Stage. */
class LutControlsFxTest {

    @BeforeAll
    static void startToolkit() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // another test class started it
        }
        Platform.setImplicitExit(false);
    }

    private static <T> T onFx(Supplier<T> job) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(job.get());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    private static void mouse(Node target, javafx.event.EventType<MouseEvent> type, double y, MouseButton button) {
        javafx.geometry.Point2D p = target.localToScene(5, y);
        Event.fireEvent(target, new MouseEvent(type, p.getX(), p.getY(), p.getX(), p.getY(), button, 1, false, false, false, false,
                button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY, false, false, false, null));
    }

    private static String text(Node root, String id) {
        return ((Label) root.lookup("#" + id)).getText();
    }

    @Test
    void dragResetZoomAndContextMenu() throws Exception {
        LUT_ControlFX control = onFx(() -> {
            LUT_ControlFX c = new LUT_ControlFX();
            Stage stage = new Stage();
            stage.setScene(new Scene(new HBox(c), 120, 300));
            stage.show();
            return c;
        });
        LUT_CanvasFX canvas = control.getLUTCanvas();
        String ceiling = onFx(() -> text(control, "ceiling"));
        double h = onFx(canvas::getHeight);
        assertTrue(h > 50, "the canvas takes its pane's height");

        // Drag the ceiling from the top to the middle, then the floor from the bottom up a quarter.
        onFx(() -> {
            mouse(canvas, MouseEvent.MOUSE_PRESSED, 1, MouseButton.PRIMARY);
            mouse(canvas, MouseEvent.MOUSE_DRAGGED, h / 2, MouseButton.PRIMARY);
            mouse(canvas, MouseEvent.MOUSE_RELEASED, h / 2, MouseButton.PRIMARY);
            mouse(canvas, MouseEvent.MOUSE_PRESSED, h - 1, MouseButton.PRIMARY);
            mouse(canvas, MouseEvent.MOUSE_DRAGGED, h * 0.75, MouseButton.PRIMARY);
            mouse(canvas, MouseEvent.MOUSE_RELEASED, h * 0.75, MouseButton.PRIMARY);
            return null;
        });
        assertEquals(0.5, canvas.getLUTCeiling(), 0.02);
        assertEquals(0.25, canvas.getLUTFloor(), 0.02);
        String dragged = onFx(() -> text(control, "ceiling"));
        assertTrue(!dragged.equals(ceiling), "the ceiling label follows the drag");

        // Zoom makes the window the new range: a drag to the top now reaches only the old ceiling.
        onFx(() -> {
            ((Button) control.lookup("#fxZoomBtn")).fire();
            mouse(canvas, MouseEvent.MOUSE_PRESSED, h / 2 + 1, MouseButton.PRIMARY);
            mouse(canvas, MouseEvent.MOUSE_DRAGGED, h / 2 + 1, MouseButton.PRIMARY);
            return null;
        });
        assertEquals(0.5, canvas.getLUTCeiling(), 0.02);
        onFx(() -> {
            ((Button) control.lookup("#fxResetBtn")).fire();
            return null;
        });
        assertEquals(1.0, canvas.getLUTCeiling(), 1e-9);
        assertEquals(0.0, canvas.getLUTFloor(), 1e-9);
        assertEquals(ceiling, onFx(() -> text(control, "ceiling")));

        // The secondary button opens the context menu: pick HotIron, then Invert and Reflect.
        ContextMenu menu = onFx(() -> {
            mouse(canvas, MouseEvent.MOUSE_PRESSED, h / 2, MouseButton.SECONDARY);
            return (ContextMenu) Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing())
                    .findFirst().orElseThrow();
        });
        onFx(() -> {
            find(menu.getItems().toArray(new MenuItem[0]), "HotIron").fire();
            for (MenuItem item : menu.getItems()) {
                if (item instanceof CheckMenuItem && !item.getText().startsWith("T") && !item.getText().equals("Step")) {
                    ((CheckMenuItem) item).setSelected(true);
                }
            }
            return null;
        });
        assertEquals("HotIron", canvas.getCanvasLUT().getName());
        assertTrue(canvas.invertedProperty().get() && canvas.reflectedProperty().get());
    }

    private static MenuItem find(MenuItem[] items, String name) {
        for (MenuItem item : items) {
            if (name.equals(item.getText())) {
                return item;
            }
            if (item instanceof Menu) {
                MenuItem inner = find(((Menu) item).getItems().toArray(new MenuItem[0]), name);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    @Test
    void otherControlsLoadTheirLayouts() throws Exception {
        HBox root = onFx(() -> {
            LUT_ControlFX2Controller petct = new LUT_ControlFX2Controller();
            petct.setUnits("BW");
            petct.setRangeMax(10);
            petct.setLUT4PETCT();
            DualLUT_ControlFX dual = new DualLUT_ControlFX();
            dual.setFunctionalRangeMax(200);
            HBox box = new HBox(petct, dual);
            Stage stage = new Stage();
            stage.setScene(new Scene(box, 300, 300));
            stage.show();
            petct.getLUTCanvas().setLUTCeiling(0.5);
            dual.functionalLutCanvas.setLUTCeiling(0.5);
            ((Button) petct.lookup("#fxResetBtn")).fire();
            return box;
        });
        LUT_ControlFX2Controller petct = (LUT_ControlFX2Controller) root.getChildren().get(0);
        DualLUT_ControlFX dual = (DualLUT_ControlFX) root.getChildren().get(1);
        assertEquals("HotIron", petct.getLUTCanvas().getCanvasLUT().getName());
        assertTrue(petct.getLUTCanvas().getCanvasLUT().getInverted());
        assertEquals(1.0, petct.getLUTCanvas().getLUTCeiling(), 1e-9);
        assertEquals("BW", onFx(() -> text(petct, "fxUnits")));
        assertEquals("100%", onFx(() -> text(dual, "functionalCeiling")));
        assertTrue(onFx(() -> dual.functionalLutCanvas.getHeight()) > 50, "the layout's canvas fills its pane");
        onFx(() -> {
            ((Button) dual.lookupAll(".button").toArray()[1]).fire();
            return null;
        });
        assertEquals(1.0, dual.functionalLutCanvas.getLUTCeiling(), 1e-9);
        assertEquals("200%", onFx(() -> text(dual, "functionalCeiling")));
    }
}
