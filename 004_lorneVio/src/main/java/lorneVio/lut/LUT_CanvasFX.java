/*
 * Draws a colour lookup table as a vertical bar on a resizable JavaFX canvas and lets the user
 * drag a floor/ceiling window over it with the mouse. On construction it scans the package's
 * "resources" folder, either as a directory or inside a jar, for .lut files. From these it builds
 * a right-click context menu whose leaf items select a table, followed by four check items bound
 * to the invert, transparent-background, step and reflect properties. The window is held twice:
 * draw_floor/draw_ceiling as canvas fractions (0 bottom, 1 top), and LUTFloor/LUTCeiling as table
 * values mapped through zoom_floor/zoom_ceiling. A mouse press picks a tracking mode, drags update
 * both forms, and release ends tracking; lutImage caches the rendered bar and is cleared whenever
 * the table or its flags change.
 */
package lorneVio.lut;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;

public class LUT_CanvasFX extends Canvas implements LUTMouseInterface {

    private static final Logger LOGGER = Logger.getLogger(LUT_CanvasFX.class.getName());

    private GraphicsContext gc;
    /**
     * Set on a press by getMouseTracking, read by MouseDragged, and put back to NotTracking on
     * release or when the context menu opens.
     */
    private MouseState mouseState = MouseState.NotTracking;

    /**
     * Measured in canvas fractions: on a 400 px tall canvas a press within 10 px of an edge grabs
     * that edge.
     */
    private final double edge_tolerance = 0.025;
    /**
     * While false, draw() does nothing; methods that change floor and ceiling one after the other
     * clear it so the redraws fired by each property are skipped, then draw once.
     */
    private boolean allow_refresh = true;
    /**
     * Cached bar image; null means the next draw() rebuilds it from the current table.
     */
    private WritableImage lutImage;
    private ContextMenu lutMenu;
    private CheckMenuItem jcbmInvertLUT, jcbmTransparentBkgrndLUT, jcbmReflectLUT, jcbmStepLUT;

    /**
     * Keyed by file name without ".lut"; a second file with the same name replaces the first
     * entry, though both get menu items.
     */
    private HashMap<String, LUTObject> myLUTs = null;

    /**
     * Scaled distance between the press point and the grabbed edge or window centre, subtracted
     * while dragging so the grabbed feature does not jump to the cursor.
     */
    private double offset = 0.0;
    /**
     * Table range that the full canvas height maps onto; set from the current window by zoom() and
     * back to 0..1 by reset() and force_reset().
     */
    private double zoom_floor = 0.0;
    private double zoom_ceiling = 1.0;
    /**
     * Window edges as fractions of canvas height, measured up from the bottom.
     */
    private double draw_floor = 0.0;
    private double draw_ceiling = 1.0;

    /**
     * Overriding fireValueChangedEvent makes this run only on real change notifications: it drops
     * the cached image, copies the flag into the current table and redraws. The next three
     * properties follow the same pattern.
     */
    public SimpleBooleanProperty inverted = new SimpleBooleanProperty(false) {
        @Override
        protected void fireValueChangedEvent() {
            super.fireValueChangedEvent();
            lutImage = null;
            getCanvasLUT().setInverted(inverted.get());
            draw();
        }
    };
    private SimpleBooleanProperty transparentBkgrnd = new SimpleBooleanProperty(false) {
        @Override
        protected void fireValueChangedEvent() {
            super.fireValueChangedEvent();
            lutImage = null;
            getCanvasLUT().setTransparentBkgrnd(transparentBkgrnd.get());
            draw();
        }
    };
    public SimpleBooleanProperty stepFunction = new SimpleBooleanProperty(false) {
        @Override
        protected void fireValueChangedEvent() {
            super.fireValueChangedEvent();
            lutImage = null;
            getCanvasLUT().setStepFunction(stepFunction.get());
            draw();
        }
    };
    public SimpleBooleanProperty reflected = new SimpleBooleanProperty(false) {
        @Override
        protected void fireValueChangedEvent() {
            super.fireValueChangedEvent();
            lutImage = null;
            getCanvasLUT().setReflected(reflected.get());
            draw();
        }
    };
    /**
     * Starts from the object returned by deepCopy of the manager's default table. invalidated only
     * redraws and does not clear lutImage, so callers null the cache before set.
     */
    public ObjectProperty<LUTObject> canvasLUT = new SimpleObjectProperty<>(LUTManagerFX.getDefaultLut().deepCopy()) {
        @Override
        protected void invalidated() {
            draw();
            LOGGER.log(Level.INFO, "canvasLUT.invalidated!");
        }
    };

    /**
     * Held in table values, not canvas fractions; any change redraws.
     */
    private final DoubleProperty LUTCeiling = new SimpleDoubleProperty(1.0) {
        @Override
        protected void invalidated() {
            draw();
        }
    };

    private final DoubleProperty LUTFloor = new SimpleDoubleProperty(0.0) {
        @Override
        protected void invalidated() {
            draw();
        }
    };

    /**
     * Resize listeners redraw because the bar is scaled to the current size; myInit runs last so
     * the handlers exist before the first draw.
     */
    public LUT_CanvasFX() {
        widthProperty().addListener(event -> draw());
        heightProperty().addListener(event -> draw());

        addEventHandler(MouseEvent.MOUSE_DRAGGED, (EventHandler<MouseEvent>) (MouseEvent t) -> {
            MouseDragged(t);
        });

        addEventHandler(MouseEvent.MOUSE_PRESSED, (EventHandler<MouseEvent>) (MouseEvent t) -> {
            MousePressed(t);
        });

        addEventHandler(MouseEvent.MOUSE_RELEASED, (EventHandler<MouseEvent>) (MouseEvent t) -> {
            MouseReleased(t);
        });

        myInit();
    }

    private void myInit() {
        // gc must be captured before draw(), which uses it.
        gc = getGraphicsContext2D();
        loadLUTs();
        draw();
    }

    /**
     * This will recursively construct the LUT menu, based upon os-system files.
     *
     * @param resource recursive arg identifying how deep we are
     * @param aMenu The current menu associated with this depth
     * @param entries recursive list of all files in the current directory.
     */
    private void processFileEntries(String resource, Menu aMenu, String[] entries) {

        for (String entry : entries) {
            if (entry.endsWith(".lut")) {
                // Takes the text before the first ".lut", so "hot.lut" becomes "hot".
                String lutName = entry.substring(0, entry.indexOf(".lut"));

                // create a LUTObject...
                InputStream is = ClassLoader.getSystemResourceAsStream(resource.concat(entry));
                // The map entry and the menu item are added together and only when the stream
                // opened.
                if (is != null) {
                    myLUTs.put(lutName, new LUTObject(lutName, is));
                    // add the menu item
                    MenuItem aMenuItem = new MenuItem(lutName);
                    aMenuItem.setId("LUT");
                    aMenu.getItems().add(aMenuItem);
                }
            } else {
                // if here, this must be a directory
                Menu newMenu = new Menu(entry);

                // For resource "lorneVio/lut/resources/" and entry "Cool" this gives
                // "lorneVio/lut/resources/Cool/", the prefix used for the recursive call.
                String newResource = String.format("%s%s/", resource, entry);
                URL dirURL = getClass().getClassLoader().getResource(newResource);
                // recurse...
                try {
                    File dirList = new File(dirURL.toURI());
                    String[] result = dirList.list();
                    // File.list returns null when the path cannot be listed as a directory; no
                    // submenu is added then.
                    if (result != null) {
                        processFileEntries(newResource, newMenu, result);
                        aMenu.getItems().add(newMenu);
                    }
                } catch (URISyntaxException ex) {
                    LOGGER.log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Walks menuPath from rootMenu, descending into a submenu whose text matches each segment
     * case-insensitively and creating one when none matches. For ["Cool","Blue"] it finds or makes
     * "Cool" under the root, then "Blue" under that, and returns "Blue". The loop does not stop at
     * a match, so with several matching submenus the last one is kept.
     */
    private Menu getMenu(Menu rootMenu, String[] menuPath) {
        Menu curMenu = rootMenu;
        for (String aMenuPath : menuPath) {
            boolean found = false;
            if (curMenu.getItems() != null) {
                for (MenuItem menuItem : curMenu.getItems()) {
                    if (menuItem instanceof Menu) {
                        Menu foundMenu = (Menu) menuItem;
                        if (foundMenu.getText().equalsIgnoreCase(aMenuPath)) {
                            curMenu = foundMenu;
                            found = true;
                        }
                    }
                }
            }
            if (!found) {
                Menu newMenu = new Menu(aMenuPath);
                curMenu.getItems().add(newMenu);
                curMenu = newMenu;
            }
        }
        return curMenu;
    }

    private void processJarEntries(String jarDir, String resource, Menu aMenu, TreeSet<String> entries) {
        // The TreeSet keeps entries in sorted order, so menus and items appear alphabetically by
        // path.
        entries.forEach((entry) -> {
            // locate the next separator, if any
            String path = entry.substring(resource.length());
            int separator = path.lastIndexOf("/");
            if (separator < 0) {
                if (path.endsWith(".lut")) {
                    String name = path;
                    // The leading slash makes Class.getResource resolve from the classpath root
                    // instead of relative to this class's package.
                    String resourcePath = "/".concat(resource).concat(name);
                    try {
                        InputStream is = this.getClass().getResource(resourcePath).openStream();
                        if (is != null) {
                            String lutName = name.substring(0, name.indexOf(".lut"));
                            LUTObject lut = new LUTObject(lutName, is);
                            myLUTs.put(lutName, lut);

                            MenuItem aMenuItem = new MenuItem(lutName);
                            aMenuItem.setId("LUT");
                            aMenu.getItems().add(aMenuItem);
                        } else {
                            LOGGER.log(Level.WARNING, String.format("Error opening Resource  in root: %s", resourcePath));
                        }
                    } catch (IOException ex) {
                        LOGGER.log(Level.SEVERE, null, ex);
                    }
                }
            } else {
                // must be another menu - separator is position after last /
                String name = path.substring(separator + 1);
                if (name.endsWith(".lut")) {

                    // this is what we need to add (either as a menu item or separator) to construct the menuPath
                    path = path.substring(0, separator + 1);
                    // For "Cool/Blue/" split drops the trailing empty string, giving
                    // ["Cool","Blue"] for getMenu.
                    String menuPath[] = path.split("/");

                    Menu foundMenu = getMenu(aMenu, menuPath);
                    if (foundMenu != null) {
                        int delimitor = name.indexOf(".lut");
                        // A value greater than zero excludes a file named only ".lut", which would
                        // give an empty name.
                        if (delimitor > 0) {
                            String lutName = name.substring(0, delimitor);

                            String resourcePath = "/".concat(entry);
                            try {
                                InputStream is = this.getClass().getResource(resourcePath).openStream();

                                if (is != null) {
                                    LUTObject lut = new LUTObject(lutName, is);
                                    myLUTs.put(lutName, lut);

                                    // add the menu item
                                    MenuItem aMenuItem = new MenuItem(lutName);
                                    aMenuItem.setId("LUT");
                                    foundMenu.getItems().add(aMenuItem);
                                } else {
                                    LOGGER.log(Level.WARNING, String.format("Error opening resource: %s", resourcePath));
                                }
                            } catch (IOException ex) {
                                LOGGER.log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                }
            }
        });
    }

    private void loadLUTs() {
        try {
            Menu rootMenu = new Menu();
            myLUTs = new HashMap<>();
            // Package "lorneVio.lut" becomes "lorneVio/lut/resources/", the prefix searched on the
            // classpath.
            String resource = this.getClass().getPackage().getName().replaceAll("\\.", "/").concat("/resources/");

            URL dirURL = getClass().getClassLoader().getResource(resource);
            // The URL protocol decides the walk: a plain directory tree when running from class
            // files, the jar's entry list when packaged.
            if ("file".equalsIgnoreCase(dirURL.getProtocol())) {
                File dirList = new File(dirURL.toURI());
                String[] result = dirList.list();
                processFileEntries(resource, rootMenu, result);
            } else if ("jar".equalsIgnoreCase(dirURL.getProtocol())) {
                // A jar URL path looks like "file:/dir/app.jar!/lorneVio/lut/resources/";
                // substring(5) drops "file:" and the cut at "!" leaves the jar file path.
                String jarPath = dirURL.getPath().substring(5, dirURL.getPath().indexOf("!"));
                // Decoding turns escapes such as "%20" back into characters so JarFile can open
                // the path.
                JarFile jar = new JarFile(URLDecoder.decode(jarPath, "UTF-8"));
                String jarDirectory = jarPath.substring(0, jarPath.lastIndexOf("/"));

                Enumeration<JarEntry> entries = jar.entries(); //gives ALL entries in jar                
                TreeSet<String> ts = new TreeSet<>();
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement().getName();
                    // if the resource starts with the path, add it to our treeSet
                    if (entry.startsWith(resource)) {
                        ts.add(entry);
                    }
                }
                processJarEntries(jarDirectory, resource, rootMenu, ts);
            }
            lutMenu = new ContextMenu();
            lutMenu.getItems().addAll(rootMenu.getItems());
            lutMenu.getItems().add(new SeparatorMenuItem());
            // The check items are assigned inline so the fields are set before
            // addContextMenuHandlers compares against them by identity.
            lutMenu.getItems().add(jcbmInvertLUT = new CheckMenuItem("Invert"));
            lutMenu.getItems().add(jcbmTransparentBkgrndLUT = new CheckMenuItem("Transparent-Bkgrnd"));
            lutMenu.getItems().add(jcbmStepLUT = new CheckMenuItem("Step"));
            lutMenu.getItems().add(jcbmReflectLUT = new CheckMenuItem("Reflect"));
            addContextMenuHandlers(lutMenu);
        } catch (IOException | URISyntaxException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public double prefWidth(double height) {
        return getWidth();
    }

    @Override
    public double prefHeight(double width) {
        return getHeight();
    }

    /**
     * Recurses into submenus so nested table items get handlers too. Binding makes a property
     * follow its check item; in JavaFX, calling set on a bound property throws, so after this the
     * check items are the only way to change those flags.
     */
    private void addMenuHandlers(Menu menu) {
        menu.getItems().stream().forEach((menuItem) -> {
            if (menuItem instanceof Menu) {
                addMenuHandlers((Menu) menuItem);
            } else if (menuItem instanceof CheckMenuItem) {
                CheckMenuItem cmi = (CheckMenuItem) menuItem;
                if (cmi == jcbmInvertLUT) {
                    invertedProperty().bind(jcbmInvertLUT.selectedProperty());
                } else if (cmi == jcbmTransparentBkgrndLUT) {
                    TransparentBkgrndProperty().bind(jcbmTransparentBkgrndLUT.selectedProperty());
                } else if (cmi == jcbmStepLUT) {
                    stepFunctionProperty().bind(jcbmStepLUT.selectedProperty());
                } else if (cmi == jcbmReflectLUT) {
                    reflectedProperty().bind(jcbmReflectLUT.selectedProperty());
                }
            } else if (menuItem.getId().equalsIgnoreCase("LUT")) {
                menuItem.setOnAction((event) -> {
                    MenuItem mi = (MenuItem) event.getSource();
                    String lutName = mi.getText();
                    // The table is looked up by menu text in LUTManagerFX, not in myLUTs. The
                    // current four flags are applied to it before setCanvasLUT.
                    LUTObject aLUT = LUTManagerFX.getLut(lutName);
                    aLUT.setInverted(invertedProperty().get());
                    aLUT.setTransparentBkgrnd(TransparentBkgrndProperty().get());
                    aLUT.setStepFunction(stepFunctionProperty().get());
                    aLUT.setReflected(reflectedProperty().get());
                    setCanvasLUT(aLUT);
                    lutMenu.hide();
                });
            }
        });
    }

    /**
     * Top-level counterpart of addMenuHandlers. Its else branch attaches the table-selection
     * action to every other top-level item, which covers table files sitting directly in the
     * resources folder.
     */
    private void addContextMenuHandlers(ContextMenu menu) {
        menu.getItems().stream().forEach((menuItem) -> {
            if (menuItem instanceof Menu) {
                addMenuHandlers((Menu) menuItem);
            } else if (menuItem instanceof CheckMenuItem) {
                CheckMenuItem cmi = (CheckMenuItem) menuItem;
                if (cmi == jcbmInvertLUT) {
                    invertedProperty().bind(jcbmInvertLUT.selectedProperty());
                } else if (cmi == jcbmTransparentBkgrndLUT) {
                    TransparentBkgrndProperty().bind(jcbmTransparentBkgrndLUT.selectedProperty());
                } else if (cmi == jcbmStepLUT) {
                    stepFunctionProperty().bind(jcbmStepLUT.selectedProperty());
                } else if (cmi == jcbmReflectLUT) {
                    reflectedProperty().bind(jcbmReflectLUT.selectedProperty());
                }
            } else {
                menuItem.setOnAction((event) -> {
                    MenuItem mi = (MenuItem) event.getSource();
                    String lutName = mi.getText();
                    LUTObject aLUT = LUTManagerFX.getLut(lutName);
                    aLUT.setInverted(invertedProperty().get());
                    aLUT.setTransparentBkgrnd(TransparentBkgrndProperty().get());
                    aLUT.setStepFunction(stepFunctionProperty().get());
                    aLUT.setReflected(reflectedProperty().get());
                    setCanvasLUT(aLUT);
                    lutMenu.hide();
                });
            }
        });
    }

    /**
     * Builds a 1-pixel-wide image with one row per table entry, so entry 0 is the top row. draw()
     * stretches it over the window, so entry 0 lands at the ceiling side.
     */
    private WritableImage getLUTImage() {
        int[] theLUT = getCanvasLUT().getLUT();
        WritableImage _lutImage = new WritableImage(1, theLUT.length);
        for (int i = 0; i < theLUT.length; i++) {
            _lutImage.getPixelWriter().setArgb(0, i, theLUT[i]);
        }
        return _lutImage;
    }

    /**
     * Gives each of newY rows the entry floor(h / newY * length), with no blending between rows.
     * For a 256-entry table and newY = 100, row 50 gets entry 128 and row 99 gets entry 253. The
     * index stays below length because h < newY. Every row is logged at INFO level.
     */
    private WritableImage getScaledLUTImage(int newX, int newY) {
        int[] theLUT = getCanvasLUT().getLUT();
        LOGGER.log(Level.INFO, String.format("newX=%d, newY=%d", newX, newY));

        WritableImage _lutImage = new WritableImage(newX, newY);

        double maxColors = theLUT.length;
        for (int h = 0; h < newY; h++) {
            double ratio = (h * 1.0) / newY;
            int newIndex = (int) Math.floor((ratio * maxColors));
            LOGGER.log(Level.INFO, String.format("ratio: %.2f, newIndex= %d", ratio, newIndex));

            // assign the same color for the entire row 
            for (int x = 0; x < newX; x++) {
                _lutImage.getPixelWriter().setArgb(x, h, theLUT[newIndex]);
            }
        }
        return _lutImage;
    }

    private void draw() {

        if (allow_refresh) {
            double width = getWidth();
            double height = getHeight();

            gc.clearRect(0, 0, width, height);
            // Canvas y grows downward, so the ceiling fraction maps to the top edge. For height
            // 400, ceiling 0.75 and floor 0.25 this gives start 100, stop 300 and nHeight 200.
            double starting_position = (1.0 - draw_ceiling) * height;
            double stopping_position = (1.0 - draw_floor) * height;

            int nWidth = (int) width;
            int nHeight = (int) (stopping_position - starting_position);

            // Render an image - to the same size as the screen....
            if (getStepFunction() && nWidth > 0 && nHeight > 0) {
                lutImage = (lutImage == null || lutImage.getHeight() != nHeight) ? getScaledLUTImage(nWidth, nHeight) : lutImage;
                gc.drawImage(lutImage, 0.0, starting_position);
            } else {
                lutImage = (lutImage == null) ? getLUTImage() : lutImage;
                // The cached 1-pixel-wide image is stretched to the full width and window height.
                gc.drawImage(lutImage, 0.0, starting_position, width, stopping_position - starting_position);
            }
        }
    }

    public void setInverted(boolean _inverted) {
        inverted.set(_inverted);
    }

    public boolean getInverted() {
        return inverted.get();
    }

    public SimpleBooleanProperty invertedProperty() {
        return inverted;
    }

    public void setTransparentBkgrnd(boolean value) {
        transparentBkgrnd.set(value);
    }

    public boolean getTransparentBkgrnd() {
        return transparentBkgrnd.get();
    }

    public SimpleBooleanProperty TransparentBkgrndProperty() {
        return transparentBkgrnd;
    }

    public void setStepFunction(boolean _stepFunction) {
        stepFunction.set(_stepFunction);
    }

    public boolean getStepFunction() {
        return stepFunction.get();
    }

    public SimpleBooleanProperty stepFunctionProperty() {
        return stepFunction;
    }

    public void setReflected(boolean _inverted) {
        reflected.set(_inverted);
    }

    public void getReflected() {
        reflected.get();
    }

    public SimpleBooleanProperty reflectedProperty() {
        return reflected;
    }

    /**
     * Redraws from the cached image without rebuilding it.
     */
    public void refresh() {
        draw();
    }

    public LUTObject getCanvasLUT() {
        return canvasLUT.get();
    }

    public void setCanvasLUT(LUTObject aLUTObject) {
        LUTObject oldLUT = getCanvasLUT();
        // The object from deepCopy is stored, not the argument.
        LUTObject newLUT = aLUTObject.deepCopy();

        // The previous table's invert, reflect and transparency flags are carried over so a new
        // selection keeps its display options. The step flag comes from the argument as passed.
        newLUT.setInverted(oldLUT.getInverted());
        newLUT.setReflected(oldLUT.getReflected());
        newLUT.setTransparentBkgrnd(oldLUT.getTransparentBkgrnd());

        // The cache must be cleared before set, since set fires invalidated and redraws; otherwise
        // the old table's image would be drawn.
        lutImage = null;
        canvasLUT.set(newLUT);
        draw();
        LOGGER.log(Level.INFO, String.format("setCanvasLUT(%s)", aLUTObject.getName()));
    }

    public void setCanvasLUT4PETCT(LUTObject aLUTObject) {
        LUTObject newLUT = aLUTObject.deepCopy();

        // The flag is set on the new table directly. Selecting the check item updates the bound
        // inverted property, whose handler acts on the table that is still current until
        // canvasLUT.set below. If the item is already selected, no change event fires.
        newLUT.setInverted(true);
        jcbmInvertLUT.setSelected(true);

        newLUT.setReflected(false);
        lutImage = null;
        canvasLUT.set(newLUT);
        draw();
        LOGGER.log(Level.INFO, String.format("setCanvasLUT(%s)", aLUTObject.getName()));
    }

    public ObjectProperty<LUTObject> getCanvasLUTProperty() {
        return canvasLUT;
    }

    @Override
    public double getLUTCeiling() {
        return LUTCeiling.doubleValue();
    }

    @Override
    public void setLUTCeiling(double aLUTCeiling) {
        // Keeps ceiling above floor and at most 1.0. With floor 0.5, a request of 0.3 becomes
        // 0.51; with floor 0.995, 1.005 is then capped to 1.0.
        if (aLUTCeiling < getLUTFloor()) {
            aLUTCeiling = getLUTFloor() + 0.01;
        }
        if (aLUTCeiling > 1.0) {
            aLUTCeiling = 1.0;
        }
        LUTCeiling.set(aLUTCeiling);
    }

    @Override
    public DoubleProperty getLUTCeilingProperty() {
        return LUTCeiling;
    }

    @Override
    public double getLUTFloor() {
        return LUTFloor.doubleValue();
    }

    @Override
    public void setLUTFloor(double aLUTFloor) {
        // Keeps floor below ceiling and at least 0.0. With ceiling 0.4, a request of 0.6 becomes
        // 0.39.
        if (aLUTFloor > getLUTCeiling()) {
            aLUTFloor = getLUTCeiling() - 0.01;
        }
        if (aLUTFloor < 0.0) {
            aLUTFloor = 0.0;
        }
        LUTFloor.set(aLUTFloor);
    }

    @Override
    public DoubleProperty getLUTFloorProperty() {
        return LUTFloor;
    }

    private void MouseDragged(MouseEvent t) {
        // Drags past the top or bottom of the canvas are ignored.
        if ((t.getY() < 0.0) || (t.getY() > getHeight())) {
            // don't interpret any scroll input on the boundary
            return;
        }
        double yPos = getScaledYCoord(t);
        switch (mouseState) {
            case AdjustingCeiling:
                yPos = yPos - offset;
                getScene().setCursor(Cursor.S_RESIZE);
                // Maps the canvas fraction into the zoomed table range. With zoom 0.2 to 0.6 and
                // yPos 0.5, the ceiling becomes 0.2 + 0.5 × 0.4 = 0.4. draw_ceiling is set first
                // so the redraw triggered by the property uses the new edge.
                double new_ceiling = (yPos * (zoom_ceiling - zoom_floor)) + zoom_floor;
                draw_ceiling = yPos;
                setLUTCeiling(new_ceiling);
                break;
            case AdjustingFloor:
                yPos = yPos - offset;
                getScene().setCursor(Cursor.N_RESIZE);
                double new_floor = (yPos * (zoom_ceiling - zoom_floor)) + zoom_floor;
                draw_floor = yPos;
                setLUTFloor(new_floor);
                break;
            case Moving:
                // Here yPos minus offset is the new window centre.
                yPos = yPos - offset;
                double half_window = (draw_ceiling - draw_floor) / 2.0;

                // dont noodle anything that goes off screen
                if ((yPos + half_window) > 1.0 || (yPos - half_window) < 0.0) {
                    return;
                }

                // Suppresses the two redraws that the floor and ceiling changes would fire, so one
                // draw() follows with both edges moved.
                allow_refresh = false;
                draw_floor = yPos - half_window;
                draw_ceiling = yPos + half_window;

                double new_floor2 = (draw_floor * (zoom_ceiling - zoom_floor)) + zoom_floor;
                double new_ceiling2 = (draw_ceiling * (zoom_ceiling - zoom_floor)) + zoom_floor;

                // dispatch with updates to the input properties
                setLUTFloor(new_floor2);
                setLUTCeiling(new_ceiling2);

                allow_refresh = true;
                getScene().setCursor(Cursor.HAND);
                draw();
                break;
            default:
                break;
        }
    }

    private void MousePressed(MouseEvent t) {

        // A right press opens the table menu at the screen position and stops any tracking; other
        // buttons choose a tracking mode.
        if (t.isSecondaryButtonDown()) {
            getScene().setCursor(Cursor.DEFAULT);
            mouseState = MouseState.NotTracking;
            lutMenu.show(getScene().getWindow(), t.getScreenX(), t.getScreenY());
        } else {
            mouseState = getMouseTracking(t);
        }
    }

    private void MouseReleased(MouseEvent t) {
        mouseState = MouseState.NotTracking;
        offset = 0.0;
        getScene().setCursor(Cursor.DEFAULT);
    }

    private double getScaledYCoord(MouseEvent t) {
        // Flips y so the bottom is 0 and the top is 1: on a 400 px canvas, y = 100 gives 0.75.
        return 1.0 - (t.getY() / getHeight());
    }

    private boolean withinLimits(double position, double target, double tolerance) {
        return Math.abs(position - target) < tolerance;
    }

    private MouseState getMouseTracking(MouseEvent t) {
        double yPos = getScaledYCoord(t);

        // The floor is tested first, so when the window is narrower than twice the tolerance a
        // press near both edges grabs the floor.
        if (withinLimits(yPos, draw_floor, edge_tolerance)) {
            offset = yPos - draw_floor;
            return MouseState.AdjustingFloor;
        } else if (withinLimits(yPos, draw_ceiling, edge_tolerance)) {
            offset = yPos - draw_ceiling;
            return MouseState.AdjustingCeiling;
        } else if ((yPos < draw_ceiling) && (yPos > draw_floor)) {
            // The offset is taken from the window centre. With floor 0.2, ceiling 0.6 and a press
            // at 0.5, the offset is 0.5 − 0.4 = 0.1.
            offset = yPos - ((((draw_ceiling - draw_floor) / 2.0) + draw_floor));
            return MouseState.Moving;
        } else {
            offset = 0.0;
            return MouseState.NotTracking;
        }
    }

    /**
     * Drops any zoom so canvas fractions and table values coincide; a null argument leaves that
     * edge as it is. The floor is applied before the ceiling, and each is clamped against the
     * other's current value. The cached image is kept.
     */
    public void force_reset(Double _floor, Double _ceiling) {
        allow_refresh = false;
        zoom_floor = 0.0;
        zoom_ceiling = 1.0;
        if (_floor != null) {
            draw_floor = _floor;
            setLUTFloor(draw_floor);
        }
        if (_ceiling != null) {
            draw_ceiling = _ceiling;
            setLUTCeiling(draw_ceiling);
        }

        allow_refresh = true;
        draw();
    }

    @Override
    public void reset() {
        // Returns to the full range with no zoom, clears the cache and redraws once at the end.
        allow_refresh = false;
        draw_floor = 0.0;
        zoom_floor = 0.0;
        setLUTFloor(0.0);
        draw_ceiling = 1.0;
        zoom_ceiling = 1.0;
        setLUTCeiling(1.0);
        allow_refresh = true;
        lutImage = null;
        draw();
    }

    @Override
    public void zoom() {
        allow_refresh = false;
        zoom_floor = getLUTFloor();
        zoom_ceiling = getLUTCeiling();
        draw_floor = 0.0;
        draw_ceiling = 1.0;
        allow_refresh = true;
        lutImage = null;
        draw();
    }
}
