/*
 * JavaFX version of the LUT loader. It builds, on first use, a map from LUT name to LUTObject and
 * a JavaFX "LUT" menu from the .lut resources under this package's resources folder, reading a
 * plain directory by recursion or a jar's sorted entry list. The LUT submenu is wrapped in an
 * unnamed Menu. getMenu appends a separator and an Invert check item to that wrapper, next to the
 * LUT submenu rather than inside it. State is static, and there are two fallbacks, keyed
 * "Monochrome" and "HotIron".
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

import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

/**
 * Singleton LUT Manager, loads and maintains application lookup tables.
 *
 */
public final class LUTManagerFX {

    private static final Logger LOGGER = Logger.getLogger(LUTManagerFX.class.getName());
    String MSG_CHANGE_WINDOWLEVEL = "MSG_CHANGE_WINDOWLEVEL";
    private static final String defLUTName = "Monochrome";
    /**
     * Key read by getDefaultPET4CT; createDefaultPET4CTLUT also gives its ramp this name.
     */
    private static final String defLUTPET4CT = "HotIron";
    private static HashMap<String, LUTObject> myLUTs = null;
    private static String[] lutNames = null;
    /**
     * Unnamed wrapper whose first item is the LUT submenu; it stays null when loading throws
     * before it is built.
     */
    private static Menu lutMenu = null;
    /**
     * Set only in getMenu; while it is null, the LUT counts as not inverted.
     */
    private static CheckMenuItem jcbmInvertLUT;

    /**
     * Lists an unpacked resource folder. A .lut file becomes a map entry and a MenuItem named by
     * its base name, and any other entry that lists as a directory becomes a submenu filled by
     * recursion. Files with the same name in different folders share one key, so the last one
     * loaded wins, but each gets an item.
     */
    private static void processFileEntries(String resource, Menu aMenu, String[] entries) {
        for (String entry : entries) {
            if (entry.endsWith(".lut")) {
                String lutName = entry.substring(0, entry.indexOf(".lut"));
                InputStream is = ClassLoader.getSystemResourceAsStream(resource.concat(entry));
                if (is != null) {
                    myLUTs.put(lutName, new LUTObject(lutName, is));
                    aMenu.getItems().add(new MenuItem(lutName));
                }
            } else {
                Menu newMenu = new Menu(entry);
                String newResource = String.format("%s%s/", resource, entry);
                URL dirURL = LUTManagerFX.class.getClassLoader().getResource(newResource);
                try {
                    File dirList = new File(dirURL.toURI());
                    String[] result = dirList.list();
                    // The entry cannot be listed as a directory, so it is skipped without adding
                    // an empty submenu.
                    if (result == null) {
                        continue;
                    }
                    processFileEntries(newResource, newMenu, result);
                    aMenu.getItems().add(newMenu);
                } catch (URISyntaxException ex) {
                    LOGGER.log(Level.SEVERE, null, ex);
                }
            }

        }
    }

    /**
     * Returns the deepest submenu on the path, creating missing levels. Children are matched
     * case-insensitively, and with several matches the last one is used, so "warm/" and "Warm/"
     * share one submenu.
     */
    private static Menu getMenu(Menu rootMenu, String[] menuPath) {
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

    /**
     * Splits each sorted entry after the prefix. Names with no slash are root files added to
     * aMenu; the rest are filed under the submenu chain built from their folders. Directory
     * entries end in "/", so their empty name fails the .lut test.
     */
    private static void processJarEntries(String jarDir, String resource, Menu aMenu, TreeSet<String> entries) {
        for (String entry : entries) {
            // "lorneVio/lut/resources/Warm/Red.lut" becomes "Warm/Red.lut".
            String path = entry.substring(resource.length());
            int separator = path.lastIndexOf("/");
            if (separator < 0) {
                if (path.endsWith(".lut")) {
                    String name = path;
                    // The absolute path resolves from the classpath root, not from this package.
                    String resourcePath = "/".concat(resource).concat(name);
                    try {
                        InputStream is = LUTManagerFX.class.getResource(resourcePath).openStream();
                        if (is != null) {
                            String lutName = name.substring(0, name.indexOf(".lut"));
                            LUTObject lut = new LUTObject(lutName, is);
                            myLUTs.put(lutName, lut);
                            aMenu.getItems().add(new MenuItem(lutName));
                        } else {
                            LOGGER.log(Level.WARNING, String.format("Error opening Resource  in root: %s", resourcePath));
                        }
                    } catch (IOException ex) {
                        LOGGER.log(Level.SEVERE, null, ex);
                    }
                }
                continue;
            }
            String name = path.substring(separator + 1);
            if (name.endsWith(".lut")) {
                path = path.substring(0, separator + 1);

                // For "Warm/Red.lut" the folder part is "Warm/", which splits to ["Warm"].
                String[] menuPath = path.split("/");
                Menu foundMenu = getMenu(aMenu, menuPath);
                if (foundMenu != null) {
                    int delimitor = name.indexOf(".lut");
                    // Skips a file named just ".lut", whose base name would be empty.
                    if (delimitor > 0) {
                        String lutName = name.substring(0, delimitor);
                        String resourcePath = "/".concat(entry);
                        try {
                            InputStream is = LUTManagerFX.class.getResource(resourcePath).openStream();
                            if (is != null) {
                                LUTObject lut = new LUTObject(lutName, is);
                                myLUTs.put(lutName, lut);
                                foundMenu.getItems().add(new MenuItem(lutName));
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
    }

    /**
     * The map exists before the scan begins, so a failure leaves it empty but not null and the
     * getters never reload; lutMenu and lutNames then remain null.
     */
    private static void loadLUTs() {
        try {
            Menu theMenu = new Menu("LUT");
            myLUTs = new HashMap<>();
            String resource = LUTManagerFX.class.getPackage().getName().replaceAll("\\.", "/").concat("/resources/");
            URL dirURL = LUTManagerFX.class.getClassLoader().getResource(resource);
            if ("file".equalsIgnoreCase(dirURL.getProtocol())) {
                File dirList = new File(dirURL.toURI());
                String[] result = dirList.list();
                processFileEntries(resource, theMenu, result);
            } else if ("jar".equalsIgnoreCase(dirURL.getProtocol())) {
                // Takes the jar path between the "file:" scheme and the "!" that ends the jar
                // location in the URL.
                String jarPath = dirURL.getPath().substring(5, dirURL.getPath().indexOf("!"));
                // Decoding turns percent escapes, such as those for spaces, back into characters
                // so the jar file can be opened.
                JarFile jar = new JarFile(URLDecoder.decode(jarPath, "UTF-8"));
                String jarDirectory = jarPath.substring(0, jarPath.lastIndexOf("/"));
                Enumeration<JarEntry> entries = jar.entries(); //gives ALL entries in jar
                TreeSet<String> ts = new TreeSet<>();
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement().getName();
                    if (entry.startsWith(resource)) {
                        ts.add(entry);
                    }
                }
                processJarEntries(jarDirectory, resource, theMenu, ts);
            }
            lutMenu = new Menu();
            lutMenu.getItems().add(theMenu);
            // Key list fixed at load time; fallbacks inserted later are not in it.
            lutNames = myLUTs.keySet().toArray(new String[]{});
        } catch (IOException | URISyntaxException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    public static String[] getLutNames() {
        if (myLUTs == null) {
            loadLUTs();
        }
        return lutNames;
    }

    /**
     * A missing name falls back to Monochrome and is logged. The checkbox state is then copied
     * onto the shared LUT object, which affects every holder of it.
     */
    public static LUTObject getLut(String lutName) {
        if (myLUTs == null) {
            loadLUTs();
        }
        LUTObject reqLUT = myLUTs.get(lutName);
        if (reqLUT == null) {
            reqLUT = getDefaultLut();
            LOGGER.log(Level.SEVERE, String.format("LUT: %s requested but not found. Using %s as default replacement LUT.", lutName, reqLUT.getName()));
        }
        reqLUT.setInverted(isLUTInverted());
        return reqLUT;
    }

    /**
     * An empty map gets the generated "Monochrome" ramp stored, so repeat calls return the same
     * object. A map with other LUTs but no "Monochrome" yields null.
     */
    public static LUTObject getDefaultLut() {
        if (myLUTs == null) {
            loadLUTs();
        }
        LUTObject defLUT;
        if (myLUTs != null) {
            if (myLUTs.isEmpty()) {
                myLUTs.put(defLUTName, createDefaultLUT());
            }
            defLUT = myLUTs.get(defLUTName);
        } else {
            defLUT = createDefaultLUT();
        }
        return defLUT;
    }

    /**
     * Same lazy load as getDefaultLut. If myLUTs is still null, it returns a new Monochrome ramp
     * rather than one named "HotIron".
     */
    public static LUTObject getDefaultPET4CT() {
        if (myLUTs == null) {
            loadLUTs();
        }
        LUTObject defLUT;
        if (myLUTs != null) {
            // An empty map gets the "HotIron" ramp inserted. A loaded map returns null if it has
            // no "HotIron".
            if (myLUTs.isEmpty()) {
                myLUTs.put(defLUTPET4CT, createDefaultPET4CTLUT());
            }
            defLUT = myLUTs.get(defLUTPET4CT);
        } else {
            defLUT = createDefaultLUT();
        }
        return defLUT;
    }

    private static LUTObject createDefaultLUT() {
        int[] lut = new int[256];
        for (int i = 0; i < lut.length; i++) {
            lut[i] = 0xFF000000 | (i << 16) | (i << 8) | i;
        }
        return new LUTObject(defLUTName, lut);
    }

    /**
     * Builds the same 256-entry grey ramp as createDefaultLUT, where index i sets red, green and
     * blue to i, but names it "HotIron".
     */
    private static LUTObject createDefaultPET4CTLUT() {
        int[] lut = new int[256];
        for (int i = 0; i < lut.length; i++) {
            lut[i] = 0xFF000000 | (i << 16) | (i << 8) | i;
        }
        return new LUTObject(defLUTPET4CT, lut);
    }

    public static boolean isLUTInverted() {
        return (jcbmInvertLUT != null ? jcbmInvertLUT.isSelected() : false);
    }

    /**
     * Does nothing until getMenu has created the check item.
     */
    public static void setLUTInvert(boolean bln) {
        if (jcbmInvertLUT != null) {
            jcbmInvertLUT.setSelected(bln);
        }
    }

    /**
     * Every call adds another separator and Invert item to the wrapper and retargets jcbmInvertLUT
     * at the newest item. Returns null, after logging, if loading failed.
     */
    public static Menu getMenu() {
        if (myLUTs == null) {
            loadLUTs();
        }
        if (lutMenu != null) {
            lutMenu.getItems().add(new SeparatorMenuItem());
            lutMenu.getItems().add(jcbmInvertLUT = new CheckMenuItem("Invert"));
        } else {
            LOGGER.log(Level.SEVERE, "Unable to load LUT tables!");
        }
        return lutMenu;
    }
}
