/*
 * Exercises the main window of a PET viewer on one shared window, in a fixed order. openWindow
 * writes a synthetic 40-slice series with TestPET and opens the window through Gui. The first test
 * loads the series, and every later test works on the SUV data, liver sample, threshold and
 * objects the earlier tests leave behind. State is read back with Gui.get under names such as "ds"
 * and "suvData", and actions go through menus, buttons and dialogs found by their text. settle
 * follows each action, so the event queue and the processing thread are done before anything is
 * read.
 */
package draberex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import draberex.ui.PMainControlContainer;
import draberex.ui.PObjDetectControls;
import draberex.ui.display.PImageContainer;

import normeTra.DicomSeries;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's jobs, behind the licence check (see Gui.window), on one window in order: a
 * synthetic PET series is opened first and the later jobs work on it.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainWindowTest {

    /**
     * One directory for the whole class: it is passed to Gui.window and receives the series, the
     * preferences, the log and the defaults file.
     */
    @TempDir
    static File dir;

    /**
     * Created in openWindow and disposed in close; with the PER_CLASS lifecycle these are instance
     * methods that share this field with the tests.
     */
    AppPercistViewer win;
    /**
     * Paths of the written slice files; the first one is opened to load the whole series.
     */
    String[] slices;

    /**
     * 40 slices of 32 x 32 voxels, 4 mm: a body of SUV 1, a liver ellipsoid of SUV 2 on the image's
     * left (the patient's right), and on the other side two hot spheres of SUV 12 joined by a
     * one-voxel bridge and a sphere of SUV 8; 4% noise.
     */
    static double[][][] volume() {
        // Indexed [z][y][x]: 40 slices of 32 rows by 32 columns. Later assertions index the SUV
        // data the same way, for example suv[20][16][9].
        double[][][] v = new double[40][32][32];
        java.util.Random noise = new java.util.Random(7);
        for (int z = 0; z < 40; z++) {
            for (int y = 0; y < 32; y++) {
                for (int x = 0; x < 32; x++) {
                    // The body is an ellipse in every slice, centred at (16, 16) with radii 14 in
                    // x and 12 in y; voxels inside get 1 and others 0. For example, x = 1, y = 16
                    // gives ex = -15/14, whose square exceeds 1, so that voxel is outside.
                    double ex = (x - 16) / 14.0, ey = (y - 16) / 12.0;
                    v[z][y][x] = ex * ex + ey * ey <= 1 ? 1 : 0;
                    // Later assignments overwrite earlier ones, so each region replaces the body
                    // value. The liver ellipsoid is centred at x 9, y 16, z 20 with semi-axes 6, 8
                    // and 12 voxels.
                    if (sq(x - 9) / 36.0 + sq(y - 16) / 64.0 + sq(z - 20) / 144.0 <= 1) v[z][y][x] = 2;
                    // Two spheres of radius 2 (squared distance at most 4), centred at x 21 and x
                    // 27 on row y 12 of slice 12. Voxels x 22 to 26 on that row fill the gap, so
                    // the spheres form one connected region joined only by this line.
                    if (sq(x - 21) + sq(y - 12) + sq(z - 12) <= 4) v[z][y][x] = 12;
                    if (sq(x - 27) + sq(y - 12) + sq(z - 12) <= 4) v[z][y][x] = 12;
                    if (x > 21 && x < 27 && y == 12 && z == 12) v[z][y][x] = 12;
                    // The third hot region, SUV 8, is centred at x 23, y 20, z 26, apart from the
                    // pair.
                    if (sq(x - 23) + sq(y - 20) + sq(z - 26) <= 4) v[z][y][x] = 8;
                    // Scales every voxel by a factor in [0.98, 1.02); the fixed seed 7 makes the
                    // volume identical on every run.
                    v[z][y][x] *= 1 + 0.04 * (noise.nextDouble() - 0.5);
                }
            }
        }
        return v;
    }

    static int sq(int a) {
        return a * a;
    }

    @BeforeAll
    void openWindow() throws Exception {
        // Keeps the returned slice paths for the open test.
        slices = TestPET.write(new File(dir, "pet"), "MRN0001", "1.2.3.4", "1.2.3.4.5", volume());
        win = Gui.window(dir, "Agree");
        Gui.onEdt(() -> win.setVisible(true));
    }

    @AfterAll
    void close() throws Exception {
        Gui.onEdt(win::dispose);
    }

    PMainControlContainer controls() {
        return Gui.get(win, "appCntrls");
    }

    PImageContainer images() {
        return Gui.get(win, "imgCntnr");
    }

    /** Waits until the event queue and the processing thread are done. */
    void settle() throws Exception {
        // The first empty EDT call runs events queued before it, including those that start
        // processing. The recorded processing thread, if any, is then joined for up to 60 s, and
        // the second empty call runs events that thread posted before ending.
        Gui.onEdt(() -> { });
        Thread t = Gui.get(win, "pThread");
        if (t != null) t.join(60000);
        Gui.onEdt(() -> { });
    }

    JMenuItem menu(String text) {
        // Returns the first menu item whose text matches exactly, so "Open..." needs its three
        // dots.
        return Gui.find(win.getJMenuBar(), JMenuItem.class, m -> text.equals(m.getText()));
    }

    /** Clicks a menu item that opens a file chooser, and approves file in it. */
    void choose(String item, File file, boolean save) throws Exception {
        Gui.click(menu(item));
        // Waits for any dialog that contains a file chooser; approveSelection on the EDT accepts
        // the file as the approve button would.
        Dialog d = Gui.dialog(w -> Gui.find(w, JFileChooser.class, c -> true) != null);
        JFileChooser fc = Gui.find(d, JFileChooser.class, c -> true);
        Gui.onEdt(() -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
        settle();
    }

    static BufferedImage paint(Component c) throws Exception {
        // At least 1 by 1, since BufferedImage rejects a zero width or height, which a component
        // not yet laid out would have.
        BufferedImage bi = new BufferedImage(Math.max(1, c.getWidth()), Math.max(1, c.getHeight()), BufferedImage.TYPE_INT_RGB);
        Gui.onEdt(() -> c.paint(bi.getGraphics()));
        return bi;
    }

    /**
     * Counts distinct colours on every second pixel in each direction (a quarter of the pixels),
     * as a cheap test that something more than a flat background was drawn.
     */
    static int colours(BufferedImage bi) {
        java.util.Set<Integer> set = new java.util.HashSet<>();
        for (int y = 0; y < bi.getHeight(); y += 2) {
            for (int x = 0; x < bi.getWidth(); x += 2) {
                set.add(bi.getRGB(x, y));
            }
        }
        return set.size();
    }

    @Test
    @Order(1)
    void openShowsTheSeriesInEveryLayoutWithItsDemographics() throws Exception {
        choose("Open...", new File(slices[0]), false);
        DicomSeries ds = Gui.get(win, "ds");
        assertNotNull(ds);
        assertEquals(40, ds.getNumFrames());
        // The patient name is accepted either as text anywhere in the controls or in column 1 of
        // the first row of some table.
        assertTrue(Gui.holdsText(controls(), "DOE^JANE") || Gui.find(controls(), JTable.class,
                t -> t.getRowCount() > 0 && "DOE^JANE".equals(t.getValueAt(0, 1))) != null);
        // The layout combo box is recognised as the one with exactly five items; each layout must
        // paint more than 20 colours.
        JComboBox<?> modes = Gui.find(images(), JComboBox.class, c -> c.getItemCount() == 5);
        for (int i = 0; i < 5; i++) {
            final int mode = i;
            Gui.onEdt(() -> modes.setSelectedIndex(mode));
            settle();
            BufferedImage shot = paint(images());
            assertTrue(colours(shot) > 20, "layout " + modes.getItemAt(i));
        }
    }

    /**
     * Joins the coordinates as "x,y,z" so that two points compare in one assertEquals.
     */
    static String xyz(lorneVio.geom.coords3D c) {
        return c.getX() + "," + c.getY() + "," + c.getZ();
    }

    double mean() {
        return ((lorneVio.quant.VOISample) Gui.get(win, "autoLiverSample")).getMean();
    }

    double sd() {
        return ((lorneVio.quant.VOISample) Gui.get(win, "autoLiverSample")).getStDeviation();
    }

    double threshold() {
        return Gui.get(win, "diseaseThreshold");
    }

    lorneVio.VOIObjVector objects() {
        return Gui.get(win, "myVOIObjects");
    }

    long disease() {
        // Counts the objects whose class is not REFERENCE.
        return objects().stream().filter(o -> !"REFERENCE".equals(o.getVOIClass().toString())).count();
    }

    JTable table() {
        return controls().getPercistObjsTable().getTable();
    }

    @Test
    @Order(2)
    void processingConvertsToSuvFindsTheLiverThresholdAndObjects() throws Exception {
        double[][][] suv = Gui.get(win, "suvData");
        // Compares ratios, not absolute SUV, so the conversion factor does not matter. The liver
        // centre over the body point (x 20, y 20, z 20) must be about 2 (2 over 1), and the hot
        // sphere centre over the liver must be about 6 (12 over 2).
        double liver = suv[20][16][9];
        assertEquals(2.0, liver / suv[20][20][20], 0.1);
        assertEquals(6.0, suv[12][12][21] / liver, 0.3);
        lorneVio.geom.coords3D c = Gui.get(win, "liverCentroid");
        // The automatically found liver centroid must lie in the liver, where the ratio to the
        // body is again 2.
        assertEquals(2.0, suv[c.getZ()][c.getY()][c.getX()] / suv[20][20][20], 0.1);
        assertEquals(liver, mean(), 0.03 * liver);
        // The default threshold is 1.5 × mean + 2 × SD; for example, mean 2 and SD 0.05 give 3.1.
        // Both hot regions exceed this, and the connected pair counts as one object, so two
        // objects are expected.
        assertEquals(1.5 * mean() + 2 * sd(), threshold(), 1e-9);
        assertEquals(2, disease());
        // The table holds one row per object, the reference included.
        assertEquals(objects().size(), table().getRowCount());
    }

    @Test
    @Order(3)
    void manualLiverPlacementTakesTheLockedPoint() throws Exception {
        double liver = mean();
        Gui.click(controls(), "Manual");
        settle();
        // In manual mode the liver VOI is placed at the triangulated body point and locked. The
        // centroid must become exactly that point, and since the body is SUV 1 against the liver's
        // 2, the mean drops to about half.
        lorneVio.geom.coords3D body = new lorneVio.geom.coords3D(20, 20, 20);
        Gui.onEdt(() -> images().triangulate(body));
        Gui.click(controls(), "Lock Liver VOI placement");
        settle();
        lorneVio.geom.coords3D c = Gui.get(win, "liverCentroid");
        assertEquals("20,20,20", xyz(c));
        assertEquals(liver / 2, mean(), 0.03 * liver);
        assertEquals(1.5 * mean() + 2 * sd(), threshold(), 1e-9);
    }

    @Test
    @Order(4)
    void forcedThresholdIsTakenAsGiven() throws Exception {
        Gui.click(controls(), "Forced");
        Gui.click(Gui.find(controls(), draberex.ui.PObjDetectControls.class, c -> true), "Re-Process");
        settle();
        // The threshold after forced mode is exactly 2.5 rather than derived from the sample; both
        // hot regions still exceed it, so two objects remain.
        assertEquals(2.5, threshold(), 1e-9);
        assertEquals(2, disease());
    }

    @Test
    @Order(5)
    void reProcessAfterASettingChange() throws Exception {
        // Returns to automatic liver placement and the followup formula 1.0 × mean + 2 × SD, then
        // re-processes from the sampling controls; the mean must again match the liver centre.
        Gui.click(controls(), "Automatic");
        Gui.click(controls(), "PERCIST Followup (1.0 * Liver Mean) + ( 2 * Liver SD)");
        settle();
        Gui.click(Gui.find(controls(), draberex.ui.PSamplingControls.class, c -> true), "Re-Process");
        settle();
        double[][][] suv = Gui.get(win, "suvData");
        assertEquals(suv[20][16][9], mean(), 0.03 * mean());
        assertEquals(mean() + 2 * sd(), threshold(), 1e-9);
        assertEquals(2, disease());
    }

    void key(int code) throws Exception {
        // Dispatches the key press straight to the table, not through the focus manager, then
        // waits for any processing it starts.
        Gui.onEdt(() -> table().dispatchEvent(new java.awt.event.KeyEvent(table(),
                java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
        settle();
    }

    @Test
    @Order(6)
    void tableSelectionTriangulatesAndEErodesAndCConsolidates() throws Exception {
        lorneVio.VOIObject first = objects().get(0);
        // Clicks only when the option is off, since a click toggles it.
        if (!Gui.button(controls(), "Auto-Triangulate").isSelected()) Gui.click(controls(), "Auto-Triangulate");
        Gui.onEdt(() -> table().setRowSelectionInterval(0, 0));
        settle();
        // Selecting a row must move the triangulated point to that object's centre.
        assertEquals(xyz(first.getCenter()), xyz(images().getTriangulatedPoint()));
        int before = objects().size();
        int bridged = -1;
        for (int r = 0; r < objects().size(); r++) {
            // The pair's spheres are about 6 times the liver mean (12 against 2) and the SUV 8
            // sphere is about 4 times, so a maximum above 5.5 times the mean picks the pair. If
            // several objects qualified, the last row would be taken.
            if (objects().get(r).getMax() > 11 * mean() / 2) bridged = r;
        }
        final int row = bridged;
        Gui.onEdt(() -> table().setRowSelectionInterval(row, row));
        // E on the pair must add exactly one object, consistent with the one-voxel bridge being
        // removed; C on rows 0 and 1 must then bring the count back, and the table must follow.
        key(java.awt.event.KeyEvent.VK_E);
        assertEquals(before + 1, objects().size());
        Gui.onEdt(() -> table().setRowSelectionInterval(0, 1));
        key(java.awt.event.KeyEvent.VK_C);
        assertEquals(before, objects().size());
        assertEquals(objects().size(), table().getRowCount());
    }

    @Test
    @Order(7)
    void textureReAnalyzeUsesTheNewSettings() throws Exception {
        lorneVio.VOIObject obj = objects().get(0);
        double entropy = obj.getEntropy();
        Gui.click(controls(), "4");
        // After the control labelled "4" is clicked, Re-Analyze must change the first object's
        // entropy.
        Gui.click(controls(), "Re-Analyze");
        settle();
        assertTrue(objects().get(0).getEntropy() != entropy);
    }

    @Test
    @Order(8)
    void preferencesSaveAndLoad() throws Exception {
        File prefs = new File(dir, "prefs.properties");
        choose("Save", prefs, true);
        java.util.Properties p = new java.util.Properties();
        try (java.io.FileInputStream in = new java.io.FileInputStream(prefs)) {
            // The file is read as XML properties despite its name. The expected values are the
            // followup formula and automatic reference left by the earlier tests.
            p.loadFromXML(in);
        }
        assertEquals("PercistFollowup", p.getProperty("DISEASE_THRESHOLD_CALC_METHOD"));
        assertEquals("AUTO", p.getProperty("REFERENCE_METHOD"));
        String baseline = "PERCIST Baseline (1.5 * Liver Mean) + ( 2 * Liver SD)";
        Gui.click(controls(), baseline);
        settle();
        assertTrue(Gui.button(controls(), baseline).isSelected());
        // Switching to baseline and then loading must restore the saved followup choice.
        choose("Load", prefs, false);
        assertTrue(Gui.button(controls(), "PERCIST Followup (1.0 * Liver Mean) + ( 2 * Liver SD)").isSelected());

        // under a locale with a decimal comma the settings keep a decimal point, and a delineator
        // percentage of 29 comes back as 29
        PObjDetectControls detect = Gui.get(controls().getPercistControls(), "pnlObjDetectControls1");
        java.util.Locale locale = java.util.Locale.getDefault();
        // The German locale writes 0.29 as "0,29", but the file must still hold "0.29". In double
        // arithmetic 0.29 × 100 gives 28.999999999999996, which truncation would turn into 28. The
        // finally block restores the default locale for later tests.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            Gui.onEdt(() -> detect.setPercentOfMax(0.29));
            choose("Save", prefs, true);
            try (java.io.FileInputStream in = new java.io.FileInputStream(prefs)) {
                p.loadFromXML(in);
            }
            assertEquals("0.29", p.getProperty("OBJECT_DELINEATOR_PERCENTAGE"));
            Gui.onEdt(() -> detect.setPercentOfMax(0.5));
            choose("Load", prefs, false);
            assertEquals(0.29, detect.getPercentOfMax(), 1e-9);
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    @Order(9)
    void aboutShowsTheLicensedFeaturesAndExpiry() throws Exception {
        Gui.click(menu("About"));
        // Gui.dialog waits for a dialog containing the given text. The dialog must list four
        // features, the third being TEXTURE ANALYSIS, and show an expiry in next calendar year.
        Dialog d = Gui.dialog("License expires:");
        javax.swing.JList<?> list = Gui.find(d, javax.swing.JList.class, l -> true);
        assertEquals(4, list.getModel().getSize());
        assertEquals("TEXTURE ANALYSIS", list.getModel().getElementAt(2));
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1;
        assertTrue(Gui.holdsText(d, "License expires: " + year));
        Gui.click(d, "Close");
    }

    @Test
    @Order(10)
    void termsOfUseMenuShowsThemPreAgreed() throws Exception {
        Gui.click(menu("Terms of Use"));
        // The terms were accepted when the window opened, so the dialog shows Close and hides
        // Decline.
        Dialog d = Gui.dialog("FOR RESEARCH USE ONLY");
        assertTrue(Gui.button(d, "Close").isVisible());
        assertTrue(!Gui.button(d, "Decline").isVisible());
        Gui.click(d, "Close");
        settle();
    }

    @Test
    @Order(11)
    void renderingAndLookAndFeel() throws Exception {
        Gui.click(menu("Bicubic"));
        settle();
        assertEquals(3, images().getRenderingHint());
        Gui.click(menu("Nearest Neighbor"));
        settle();
        assertEquals(1, images().getRenderingHint());
        Gui.click(menu("Metal"));
        settle();
        // Both the current look and feel and the menu bar's UI delegate must be Metal afterwards,
        // so the change reaches components that already exist.
        assertEquals("Metal", javax.swing.UIManager.getLookAndFeel().getName());
        assertTrue(win.getJMenuBar().getUI().getClass().getName().contains("Metal"));
    }

    @Test
    @Order(12)
    void messagesTabRedirectsClearsAndSavesTheLog() throws Exception {
        draberex.ui.PMsgControls msg = Gui.find(controls(), draberex.ui.PMsgControls.class, c -> true);
        draberex.ui.TMsgArea log = Gui.find(controls(), draberex.ui.TMsgArea.class, c -> true);
        // The finally block clicks "Errors" again even when a check fails, and System.err must
        // then be the stream it was before the test.
        java.io.PrintStream err = System.err;
        try {
            Gui.click(msg, "Errors");
            settle();
            // A severe record must appear in the message area, Clear must empty it, and a record
            // logged after clearing must be in the saved file.
            java.util.logging.Logger.getLogger("test").severe("probe one");
            settle();
            assertTrue(log.getText().contains("probe one"));
            Gui.click(msg, "Clear");
            settle();
            assertEquals("", log.getText());
            java.util.logging.Logger.getLogger("test").severe("probe two");
            File saved = new File(dir, "log.txt");
            Gui.click(msg, "Save");
            Dialog d = Gui.dialog(w -> Gui.find(w, JFileChooser.class, c -> true) != null);
            JFileChooser fc = Gui.find(d, JFileChooser.class, c -> true);
            Gui.onEdt(() -> {
                fc.setSelectedFile(saved);
                fc.approveSelection();
            });
            settle();
            assertTrue(new String(java.nio.file.Files.readAllBytes(saved.toPath())).contains("probe two"));
        } finally {
            Gui.click(msg, "Errors");
            settle();
        }
        assertTrue(System.err == err);
    }

    @Test
    @Order(13)
    void clearWorkspaceEmptiesTheWindow() throws Exception {
        // cleared while liver and disease detection still run on their thread, held at its first
        // log line: the thread neither fails nor refills the window afterwards
        Throwable[] failed = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Any uncaught exception, such as one from the processing thread, is captured here; the
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed[0] = e);
        java.util.concurrent.CountDownLatch cleared = new java.util.concurrent.CountDownLatch(1);
        java.util.logging.Logger log = java.util.logging.Logger.getLogger(AppPercistViewer.class.getName());
        // Blocks only the processing thread, at each record it logs, until cleared counts down or
        // a second passes; other threads return at once. publish is overridden, so nothing is
        // printed.
        java.util.logging.Handler hold = new java.util.logging.ConsoleHandler() {
            @Override
            public void publish(java.util.logging.LogRecord r) {
                if (Thread.currentThread() == Gui.get(win, "pThread")) {
                    try {
                        cleared.await(1, java.util.concurrent.TimeUnit.SECONDS);
                    } catch (InterruptedException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            }
        };
        log.addHandler(hold);
        try {
            javax.swing.AbstractButton reProcess = Gui.button(Gui.find(controls(), draberex.ui.PSamplingControls.class, c -> true), "Re-Process");
            // Both clicks run in one EDT task, so the workspace is cleared while the newly started
            // processing is held at its log line. countDown then releases that thread, and settle
            // waits for it to end.
            Gui.onEdt(() -> {
                reProcess.doClick();
                menu("Clear Workspace").doClick();
            });
            cleared.countDown();
            settle();
        } finally {
            log.removeHandler(hold);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(null, failed[0]);
        // After clearing, the series is gone, the first table cell is empty, the threshold reads
        // TBD, and the patient name is nowhere in the controls.
        assertTrue(Gui.get(win, "ds") == null);
        assertEquals("", table().getValueAt(0, 1));
        assertTrue(Gui.holdsText(win, "Disease Threshold: TBD"));
        assertTrue(!Gui.holdsText(controls(), "DOE^JANE") && Gui.find(controls(), JTable.class,
                t -> t.getRowCount() > 0 && "DOE^JANE".equals(t.getValueAt(0, 1))) == null);
    }

    @Test
    @Order(14)
    void exitSavesTheSettingsAsDefaultsWhenAsked() throws Exception {
        File defaults = new File(dir, "draberex.properties");
        // Deleting the file first means that isFile afterwards proves the exit wrote it.
        defaults.delete();
        Gui.trapExit();
        try {
            Gui.click(menu("Exit"));
            Gui.click(Gui.dialog("Save current program settings as new defaults?"), "Yes");
            // Polls up to 200 times, 50 ms apart, for Gui.lastExit after "Yes"; the recorded code
            // must be 0.
            for (int i = 0; i < 200 && Gui.lastExit == null; i++) Gui.sleep(50);
        } finally {
            Gui.release();
        }
        assertEquals(0, Gui.lastExit);
        assertTrue(defaults.isFile());
    }
}
