/*
 * Builds, once and on first use, a map from LUT name to LUTObject and a Swing "LUT" menu from the
 * .lut resources under this package's resources folder. loadLUTs chooses a scan by the URL
 * protocol of that folder. A plain directory goes to processFileEntries; for a jar, the entries
 * under the prefix are collected in sorted order and passed to processJarEntries, which rebuilds
 * the folder submenus through getMenu. All state is static and shared, and the public getters call
 * loadLUTs when the map is still null.
 */
package lorneVio.lut;

import java.awt.Component;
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

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Singleton LUT Manager, loads and maintains application lookup tables.
 *
 */
public final class LUTManager {

    private static final Logger LOGGER = Logger.getLogger(LUTManager.class.getName());
    String MSG_CHANGE_WINDOWLEVEL = "MSG_CHANGE_WINDOWLEVEL";
    /**
     * Key of the fallback LUT: getDefaultLut looks it up under this name, and createDefaultLUT
     * gives the generated ramp this name.
     */
    private static final String defLUTName = "Monochrome";

    /**
     * Null means not yet loaded, and every public getter tests this. Keys are base file names, so
     * a later LUT with the same name replaces an earlier one.
     */
    private static HashMap<String, LUTObject> myLUTs = null;
    /**
     * Copy of the map keys taken at the end of loadLUTs; a LUT added later, such as the generated
     * default, is not listed.
     */
    private static String[] lutNames = null;
    private static JMenu lutMenu = null;
    /**
     * Created only by getMenu; until then it is null and isLUTInverted reports false.
     */
    private static JCheckBoxMenuItem jcbmInvertLUT;

    /**
     * Walks an unpacked resource directory. Each ".lut" file becomes a LUT keyed by its base name,
     * every other entry that lists as a directory becomes a submenu filled by recursion, and other
     * plain files are skipped. A name that appears in two folders keeps only the later LUT in the
     * map, but both get menu items.
     */
    private static void processFileEntries(String resource, JMenu aMenu, String[] entries) {
        for (String entry : entries) {
            if (entry.endsWith(".lut")) {
                // Cuts at the first ".lut", so "Red.lut" gives "Red".
                String lutName = entry.substring(0, entry.indexOf(".lut"));
                InputStream is = ClassLoader.getSystemResourceAsStream(resource.concat(entry));
                if (is != null) {
                    myLUTs.put(lutName, new LUTObject(lutName, is));
                    aMenu.add(new JMenuItem(lutName));
                }
            } else {
                JMenu newMenu = new JMenu(entry);
                String newResource = String.format("%s%s/", resource, entry);
                URL dirURL = LUTManager.class.getClassLoader().getResource(newResource);
                try {
                    File dirList = new File(dirURL.toURI());
                    String[] result = dirList.list();
                    // list returns null when the path cannot be listed as a directory; the entry
                    // is then dropped and no empty submenu is added.
                    if (result == null) {
                        continue;
                    }
                    processFileEntries(newResource, newMenu, result);
                    aMenu.add(newMenu);
                } catch (URISyntaxException ex) {
                    LOGGER.log(Level.SEVERE, null, ex);
                }
            }

        }
    }

    /**
     * Descends one submenu per path segment and returns the deepest one. At each level the JMenu
     * children are compared case-insensitively; if several match, the last match is used, and if
     * none matches a new JMenu is appended. For ["Warm", "Soft"] it returns Warm > Soft, creating
     * any missing level, so files in the same folder share one submenu.
     */
    private static JMenu getMenu(JMenu rootMenu, String[] menuPath) {
        JMenu curMenu = rootMenu;
        for (String aMenuPath : menuPath) {
            boolean found = false;
            if (curMenu.getPopupMenu() != null) {
                for (Component aComp : curMenu.getPopupMenu().getComponents()) {
                    JComponent jComp = (JComponent) aComp;
                    if (jComp instanceof JMenu) {
                        JMenu foundMenu = (JMenu) jComp;
                        if (foundMenu.getText().equalsIgnoreCase(aMenuPath)) {
                            curMenu = foundMenu;
                            found = true;
                        }
                    }
                }
            }
            if (!found) {
                JMenu newMenu = new JMenu(aMenuPath);
                curMenu.add(newMenu);
                curMenu = newMenu;
            }
        }
        return curMenu;
    }

    /**
     * JavaFX form of getMenu: the same case-insensitive, last-match lookup over the Menu children
     * of each level, appending a new Menu for a segment that has no match.
     */
    private static Menu getMenuFX(Menu rootMenu, String[] menuPath) {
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
     * Files sit in aMenu when no slash follows the prefix; otherwise they go into the submenu
     * chain named by their folders. Directory entries end in "/", which leaves an empty name after
     * the last slash, so they fail the .lut test, as does the root folder entry. The sorted set
     * puts items in alphabetical path order.
     */
    private static void processJarEntries(String jarDir, String resource, JMenu aMenu, TreeSet<String> entries) {
        for (String entry : entries) {
            // Strips the resource prefix, so "lorneVio/lut/resources/Warm/Red.lut" gives
            // "Warm/Red.lut".
            String path = entry.substring(resource.length());
            int separator = path.lastIndexOf("/");
            if (separator < 0) {
                if (path.endsWith(".lut")) {
                    String name = path;
                    // The leading slash makes Class.getResource resolve from the classpath root
                    // instead of relative to this package.
                    String resourcePath = "/".concat(resource).concat(name);
                    try {
                        InputStream is = LUTManager.class.getResource(resourcePath).openStream();
                        if (is != null) {
                            String lutName = name.substring(0, name.indexOf(".lut"));
                            LUTObject lut = new LUTObject(lutName, is);
                            myLUTs.put(lutName, lut);
                            aMenu.add(new JMenuItem(lutName));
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
                // Keeps the folder part with its slash, "Warm/Soft/". split drops the trailing
                // empty string, giving ["Warm", "Soft"].
                path = path.substring(0, separator + 1);

                String[] menuPath = path.split("/");
                JMenuItem foundMenu = getMenu(aMenu, menuPath);
                if (foundMenu != null) {
                    int delimitor = name.indexOf(".lut");
                    // A value of 0 means a file named just ".lut"; skipping it avoids an empty LUT
                    // name.
                    if (delimitor > 0) {
                        String lutName = name.substring(0, delimitor);
                        String resourcePath = "/".concat(entry);
                        try {
                            InputStream is = LUTManager.class.getResource(resourcePath).openStream();
                            if (is != null) {
                                LUTObject lut = new LUTObject(lutName, is);
                                myLUTs.put(lutName, lut);
                                foundMenu.add(new JMenuItem(lutName));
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
     * myLUTs is assigned before the scan, so if the scan throws, the map is empty but not null and
     * no getter retries the load; lutMenu and lutNames then stay null. A protocol other than file
     * or jar leaves an empty map and an empty menu.
     */
    private static void loadLUTs() {
        try {
            JMenu theMenu = new JMenu("LUT");
            myLUTs = new HashMap<>();
            // Package "lorneVio.lut" becomes "lorneVio/lut/resources/". The trailing slash is
            // needed by the prefix test and the path joins below.
            String resource = LUTManager.class.getPackage().getName().replaceAll("\\.", "/").concat("/resources/");

            URL dirURL = LUTManager.class.getClassLoader().getResource(resource);
            if ("file".equalsIgnoreCase(dirURL.getProtocol())) {
                File dirList = new File(dirURL.toURI());
                String[] result = dirList.list();
                processFileEntries(resource, theMenu, result);
            } else if ("jar".equalsIgnoreCase(dirURL.getProtocol())) {
                // A jar URL path looks like "file:/opt/app.jar!/lorneVio/lut/resources/".
                // substring(5) drops "file:" and stops at "!".
                String jarPath = dirURL.getPath().substring(5, dirURL.getPath().indexOf("!"));
                // The URL path is percent-encoded, so a location with a space must be decoded
                // before the jar can be opened.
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
            lutMenu = theMenu;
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
     * Falls back to the default LUT and logs when the name is missing. The checkbox state is
     * written onto the returned shared object, so every holder of that LUT sees the change.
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
     * When no LUT was loaded, the generated ramp is stored under "Monochrome" first, so later
     * calls return the same object. A map that holds other LUTs but no "Monochrome" returns null.
     * The else branch builds a new ramp without storing it.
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
     * 256 opaque ARGB greys with equal red, green and blue; index 128 gives 0xFF808080.
     */
    private static LUTObject createDefaultLUT() {
        int[] lut = new int[256];
        for (int i = 0; i < lut.length; i++) {
            lut[i] = 0xFF000000 | (i << 16) | (i << 8) | i;
        }
        return new LUTObject(defLUTName, lut);
    }

    public static boolean isLUTInverted() {
        return (jcbmInvertLUT != null ? jcbmInvertLUT.isSelected() : false);
    }

    /**
     * Has no effect until getMenu has created the checkbox.
     */
    public static void setLUTInvert(boolean bln) {
        if (jcbmInvertLUT != null) {
            jcbmInvertLUT.setSelected(bln);
        }
    }

    /**
     * Each call appends another separator and a new Invert checkbox and points jcbmInvertLUT at
     * the newest one, so isLUTInverted follows only that checkbox. Returns null, after logging, if
     * loading failed.
     */
    public static JMenu getMenu() {
        if (myLUTs == null) {
            loadLUTs();
        }
        if (lutMenu != null) {
            lutMenu.addSeparator();
            lutMenu.add(jcbmInvertLUT = new JCheckBoxMenuItem("Invert"));
        } else {
            LOGGER.log(Level.SEVERE, "Unable to load LUT tables!");
        }
        return lutMenu;
    }
}
