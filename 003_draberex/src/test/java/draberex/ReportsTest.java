/*
 * Drives the viewer's main window end to end against a local MySQL server. A synthetic PET series
 * and CT series are written as DICOM and entered once in the DICOM index, and the window opens
 * with settings that point at that index. Ordered tests then load the PET, overlay the CT, write
 * text, AIM and VOI-map reports, report twice to a results database, export deep-learning slices,
 * and finally report with no driver. All tests share one window and its loaded study, so the order
 * annotations matter: later tests read the objects found at load time and the results catalog that
 * the third test creates. Expected values come from the voxel arrays kept here, scaled by SUL.
 */
package draberex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import draberex.database.ResultsDatabaseTest;
import draberex.database.dialogs.DlgSQLConnector;
import draberex.dialogs.DlgReportAnalysis;
import draberex.dialogs.SQLDialog;
import draberex.dialogs.SQLDialogTest;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;
import lorneVio.VOIInterface;
import lorneVio.VOIObjVector;
import lorneVio.VOIObject;
import normeTra.DicomImage;
import normeTra.DicomSeries;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's reports, database report and deep learning export, on a synthetic PET study
 * (body SUV 1, liver SUV 2, one lesion of SUV 10) loaded from the DICOM index with a CT overlay.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReportsTest {

    /**
     * Results catalog created through the connector dialog in the third test, written by both
     * database reports, and dropped again after all tests.
     */
    static final String RESULTS = "percist_test_results_app";
    /**
     * Z slices of N by N voxels; the lesion centre at x 30, y 20, z 10 and the row and column 20
     * used in the pixel checks all rely on N being 40 and Z being 20.
     */
    static final int Z = 20, N = 40;
    /** SUV-LBM (the default SUV type) per SUV-BW for the test patient: female, 70 kg, 1.65 m. */
    static final double SUL = (1.07 * 70 - 148 * Math.pow(70 / 165.0, 2)) / 70;

    /**
     * Shared by all tests: it holds the DICOM files, the properties file the window reads, and
     * every report output.
     */
    @TempDir
    static File dir;
    /**
     * One window for the whole class, opened in window() and disposed in cleanUp().
     */
    static AppPercistViewer app;
    /**
     * Expected values as SUV-BW, indexed [z][y][x]; comparisons against the program multiply by
     * SUL, about 0.6895 here (74.9 minus 26.64, over 70).
     */
    static double[][][] suv = new double[Z][N][N];
    /**
     * CT values, 1024 plus x inside the body; the VOI map and the anatomy export are checked
     * against these.
     */
    static double[][][] ct = new double[Z][N][N];
    /**
     * Counts voxels whose squared distance from the lesion centre is at most 6: 1 + 6 + 12 + 8 + 6
     * + 24 + 24 = 81, the lesion object's expected count.
     */
    static int lesionVoxels = 0;

    @BeforeAll
    static void window() throws Exception {
        // A fixed seed keeps the liver noise, and so every liver statistic, the same on each run.
        Random r = new Random(7);
        for (int z = 0; z < Z; z++) {
            for (int y = 0; y < N; y++) {
                for (int x = 0; x < N; x++) {
                    // The body is a disc of radius 18 around (20, 20) on every slice; the liver is
                    // a box in x 6..17, y 10..25, z 4..15, clear of the lesion.
                    boolean body = (x - 20) * (x - 20) + (y - 20) * (y - 20) < 18 * 18;
                    boolean liver = z >= 4 && z < 16 && y >= 10 && y < 26 && x >= 6 && x < 18;
                    int d2 = (x - 30) * (x - 30) + (y - 20) * (y - 20) + (z - 10) * (z - 10);
                    boolean lesion = d2 <= 6;
                    // Lesion beats liver, and liver beats body: the lesion's SUV falls from 10 at
                    // the centre to 4 at squared distance 6, the liver is 2 with noise of at most
                    // 0.2 either way, the body is 1 and air is 0.
                    suv[z][y][x] = lesion ? 10 - d2 : liver ? 2 + 0.4 * (r.nextDouble() - 0.5) : body ? 1 : 0;
                    // CT grows with x, so a sampled overlay value tells which column it came from;
                    // for example 1049 at x 25.
                    ct[z][y][x] = body ? 1024 + x : 0;
                    lesionVoxels += lesion ? 1 : 0;
                }
            }
        }
        // PET and CT share the patient and study UID and differ in series UID and modality; both
        // are entered in the DICOM index so that the load dialog lists them.
        File images = new File(dir, "images");
        String[] pet = TestPET.write(images, "MRN1", "1.2.3", "1.2.3.4", suv);
        String[] cts = TestPET.write(images, "MRN1", "1.2.3", "1.2.3.5", "CT", ct);
        SQLDialogTest.fillIndex(pet, cts);
        // Starts from the index settings and points the results database at the local server, also
        // switching multiprocessing off and setting DISEASE_OBJ_TABLE_CONTROL_USE_MRN.
        Properties p = SQLDialogTest.settings(images.toPath());
        p.setProperty("SQLDriver", "com.mysql.jdbc.Driver");
        p.setProperty("SQLHost", "127.0.0.1");
        p.setProperty("SQLPort", "3306");
        p.setProperty("SQLUsername", "root");
        p.setProperty("SQLPassword", "");
        p.setProperty("MULTIPROCESSOR_ENABLED", "false");
        p.setProperty("DISEASE_OBJ_TABLE_CONTROL_USE_MRN", "true");
        // Written into dir, the folder passed to Gui.window, before the window opens.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "draberex.properties"))) {
            p.storeToXML(out, null);
        }
        app = Gui.window(dir, "Agree");
    }

    @AfterAll
    static void cleanUp() throws Exception {
        // Closes every window, then drops the results catalog and the index catalog so that a
        // later run starts from empty databases.
        SwingDriver.disposeAll();
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306", "root", "")) {
            c.createStatement().execute("DROP DATABASE IF EXISTS " + RESULTS);
            c.createStatement().execute("DROP DATABASE IF EXISTS " + SQLDialogTest.CATALOG);
        }
    }

    /**
     * Keeps the objects flagged for use in assembly, in myVOIObjects order; report rows follow
     * this order, so an object's index plus one gives its row number.
     */
    static List<VOIObject> reported() {
        List<VOIObject> l = new ArrayList<>();
        for (VOIObject o : (VOIObjVector) Gui.get(app, "myVOIObjects")) {
            if (o.getUseInAssembly()) l.add(o);
        }
        return l;
    }

    /**
     * Finds the lesion by its maximum, 10 SUV-BW times SUL (about 6.895), which no liver voxel can
     * reach; throws if no object matches.
     */
    static VOIObject lesion() {
        for (VOIObject o : reported()) {
            if (Math.abs(o.getMax() - 10 * SUL) < 0.01) return o;
        }
        throw new AssertionError("no lesion object");
    }

    /**
     * Five decimals, the format the reports use for texture and volume columns, so that values
     * compare as strings.
     */
    static String f5(double d) {
        return String.format("%.5f", d);
    }

    /** Waits for the event thread to finish what the last click started. */
    static void settle() throws Exception {
        Gui.onEdt(() -> { });
    }

    /** Picks a file filter and a file in the save/open chooser that the click opened. */
    static void choose(String filter, File file) throws Exception {
        // Waits for any showing dialog that holds a file chooser, which covers both save and open
        // choosers.
        JDialog d = (JDialog) SwingDriver.waitFor(w -> w instanceof JDialog && !SwingDriver.all((Container) w, JFileChooser.class).isEmpty());
        JFileChooser fc = SwingDriver.all(d, JFileChooser.class).get(0);
        Gui.onEdt(() -> {
            // Only a filter whose description matches exactly is selected; with no match, the
            // chooser's current filter stays.
            for (FileFilter ff : fc.getChoosableFileFilters()) {
                if (ff.getDescription().equals(filter)) fc.setFileFilter(ff);
            }
            fc.setSelectedFile(file);
            // Approves on the event thread; this method does not wait for the chooser to close, so
            // callers settle or wait afterwards.
            fc.approveSelection();
        });
    }

    /** Answers DlgReportAnalysis with a confidence and a comment. */
    static void confirmReport(int confidence, String comment) throws Exception {
        // Waits for the report dialog that the click opened, fills its first spinner and first
        // text area, presses OK, then settles so that the queued OK work has run before the caller
        // reads any output.
        DlgReportAnalysis dra = (DlgReportAnalysis) SwingDriver.waitFor(w -> w instanceof DlgReportAnalysis);
        Gui.onEdt(() -> {
            SwingDriver.all(dra, JSpinner.class).get(0).setValue(confidence);
            SwingDriver.all(dra, JTextArea.class).get(0).setText(comment);
            SwingDriver.button(dra, "OK").doClick();
        });
        settle();
    }

    @Test
    @Order(1)
    void loadFromDbReplacesThenOverlays() throws Exception {
        // First load: the PET series is picked in the SQL dialog, and the test waits for isDirty
        // to clear, by which time the series and its detected objects are in place.
        AbstractButton load = Gui.get(app, "jmLoadFromDB");
        Gui.click(load);
        SQLDialogTest.select((SQLDialog) SwingDriver.waitFor(w -> w instanceof SQLDialog), "20240315 100000 [PT] PET AC");
        SwingDriver.waitUntil(() -> !(Boolean) Gui.get(app, "isDirty"));
        DicomSeries ds = Gui.get(app, "ds");
        assertEquals("1.2.3.4", ds.getSeriesUID().trim());
        assertEquals(Z, ds.getNumFrames());
        // Lesion detection must have found all 81 lesion voxels.
        assertEquals(lesionVoxels, lesion().getCount());

        // The second load, of the CT from the same study, must ask whether to overlay or replace;
        // answering Overlay keeps the PET as ds and adds the CT to dsOverlays.
        Gui.click(load);
        SQLDialogTest.select((SQLDialog) SwingDriver.waitFor(w -> w instanceof SQLDialog), "20240315 100500 [CT] CT AC");
        assertTrue(SwingDriver.answer("Overlay").contains("Overlay(s) or Replace"));
        SwingDriver.waitUntil(() -> Gui.get(app, "dsOverlays") != null);
        List<DicomSeries> overlays = Gui.get(app, "dsOverlays");
        assertEquals("CT", overlays.get(0).getModality().trim());
        assertEquals(ds, Gui.get(app, "ds"));
    }

    @Test
    @Order(2)
    void textAimAndVoiMappingReports() throws Exception {
        // Each pass below clicks the same button and picks a different filter in its chooser,
        // giving three files from one button.
        AbstractButton toText = Gui.button(app, "Report to Text");
        // names without extension in a folder whose name holds a dot
        File out = new File(dir, "a.b");
        out.mkdirs();
        // Expected names: the chosen name "report" gets .txt or .aim from the filter, and voimap
        // gets .txt, even though the folder name already holds a dot.
        File txt = new File(out, "report.txt"), aim = new File(out, "report.aim"), map = new File(out, "voimap.txt");
        Gui.click(toText);
        choose("Text file", new File(out, "report"));
        // Only the text report asks for a confidence and comment; the AIM and VOI-map passes just
        // settle.
        confirmReport(80, "synthetic study");
        Gui.click(toText);
        choose("AIM file", new File(out, "report"));
        settle();
        Gui.click(toText);
        choose("VOI mapping", new File(out, "voimap"));
        settle();

        VOIObject les = lesion();
        // The lesion's 1-based row, used both as the offset into the text rows and for the
        // #0001-style VOI id.
        int row = reported().indexOf(les) + 1;
        List<String> text = Files.readAllLines(txt.toPath());
        // The second line holds last name, first name and MRN, tab-separated, with a trailing tab.
        assertEquals("DOE\tJANE\tMRN1\t", text.get(1));
        // The column header sits at index 8 and object rows follow it, so the lesion is at 8 +
        // row; every row must have as many fields as the header.
        String[] hdr = text.get(8).split("\t");
        String[] line = text.get(8 + row).split("\t");
        assertEquals(hdr.length, line.length);
        assertEquals(String.format("#%04d", row), line[4]);
        assertEquals(10 * SUL, Double.parseDouble(line[8]), 0.001); // MAX
        assertEquals(Integer.toString(lesionVoxels), line[12]);    // COUNT
        // Each voxel is 0.064 cc, so 81 voxels give 5.18400.
        assertEquals(f5(lesionVoxels * 0.064), line[13]);          // VOLUME(cc)
        assertEquals(f5(les.getASM()), line[22]);                  // ASM .. CLUSTER-PROMINENCE
        assertEquals(f5(les.getClusterProminence()), line[31]);
        // Z / 2 is integer division, slice 10, times the slice spacing.
        assertEquals(f5(Z / 2 * TestPET.SPACING), line[32]);       // DET_Z, the lesion's centre
        // After the header and the object rows come one more line, then the confidence and comment
        // lines, at 10 and 11 past the object count.
        assertEquals("Confidence:\t80", text.get(10 + reported().size()));
        assertEquals("Comment:\tsynthetic study", text.get(11 + reported().size()));

        List<String> aimLines = Files.readAllLines(aim.toPath());
        String[] ah = aimLines.get(0).split("\t");
        // The AIM header is the first line, so the lesion's line is at index row.
        String[] al = aimLines.get(row).split("\t");
        assertEquals(ah.length, al.length);
        assertEquals(List.of("DOE", "1.2.3", "WB PET"), List.of(al[0], al[1], al[2]));
        assertEquals("370000000.00000", al[4]);
        assertEquals("70.00", al[6]);
        // Column 17 holds the slice count, 20.
        assertEquals(Integer.toString(Z), al[17]);
        // The VOI id column is found through the header rather than a fixed position; MAX is three
        // columns after VOI#.
        int v = List.of(ah).indexOf("VOI#");
        assertEquals(String.format("#%04d", row), al[v]);
        assertEquals(10 * SUL, Double.parseDouble(al[v + 3]), 0.001);
        assertEquals(f5(les.getASM()), al[List.of(ah).indexOf("ASM")]);

        // voxel lines "n\t[z,x:y]\tSUV\tCT" of the lesion (n counts every object), the CT overlay
        // sampled at the same voxel
        List<String> mapLines = Files.readAllLines(map.toPath());
        // The map numbers objects across all of myVOIObjects, not only the reported ones, so this
        // index can differ from row.
        int index = ((VOIObjVector) Gui.get(app, "myVOIObjects")).indexOf(les) + 1;
        assertEquals("PN:\tDOE^JANE", mapLines.get(0));
        int found = 0;
        for (String l : mapLines) {
            if (l.startsWith(index + "\t[")) {
                // Splits on runs of tabs, brackets, commas and colons: "5\t[10,30:20]\t6.895\t30"
                // gives 5, 10, 30, 20, 6.895, 30, that is index, z, x, y, SUV, CT.
                String[] f = l.split("[\t\\[,:\\]]+");
                int z = Integer.parseInt(f[1]), x = Integer.parseInt(f[2]), y = Integer.parseInt(f[3]);
                // SUV comes in SUL units; the CT column is the stored value less 1024, so x
                // itself.
                assertEquals(suv[z][y][x] * SUL, Double.parseDouble(f[4]), 0.006);
                assertEquals(ct[z][y][x] - 1024, Double.parseDouble(f[5]), 0.006);
                // Every mapped voxel must lie inside the lesion, whose SUV never drops below 4.
                assertTrue(suv[z][y][x] >= 4);
                found++;
            }
        }
        // All 81 lesion voxels, and no others, carry this index.
        assertEquals(lesionVoxels, found);
    }

    /**
     * Returns the first column of the first row, used both for COUNT(*) and for single values; the
     * statement and result set close with the connection.
     */
    static int count(Connection c, String sql) throws Exception {
        ResultSet rs = c.createStatement().executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    @Test
    @Order(3)
    void resultsDatabaseThenReportToDbTwice() throws Exception {
        // Opens the SQL connector from the Database menu, connects, creates the results catalog
        // through the second combo box, and waits until the dialog reports that catalog before
        // closing.
        Gui.click((AbstractButton) Gui.get(app, "databaseMenuItem"));
        DlgSQLConnector con = (DlgSQLConnector) SwingDriver.waitFor(w -> w instanceof DlgSQLConnector);
        Gui.onEdt(() -> SwingDriver.button(con, "Connect").doClick());
        ResultsDatabaseTest.createNew(SwingDriver.all(con, JComboBox.class).get(1), RESULTS);
        SwingDriver.waitUntil(() -> RESULTS.equals(con.getCatalog()));
        Gui.onEdt(() -> SwingDriver.button(con, "Close").doClick());
        settle();

        AbstractButton toDB = Gui.button(app, "Report To DB");
        Gui.click(toDB);
        confirmReport(70, "first");
        // Keeps the two reports more than a second apart.
        Thread.sleep(1100);
        // without the dialog's connection the report connects with the saved settings
        Gui.onEdt(() -> con.setDriver(null));
        Gui.click(toDB);
        confirmReport(90, "second");

        // Each report writes one OBJECTS row per reported object, so two reports give 2n rows.
        int n = reported().size();
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + RESULTS, "root", "")) {
            // Patient, study and series must each appear once after two reports of the same
            // series, while analyses and objects are stored per report.
            assertEquals(1, count(c, "SELECT COUNT(*) FROM PATIENTS WHERE LASTNAME='DOE' AND FIRSTNAME='JANE' AND MEDICALRECORD='MRN1'"));
            assertEquals(1, count(c, "SELECT COUNT(*) FROM STUDIES WHERE UID='1.2.3' AND WEIGHT=70"));
            assertEquals(1, count(c, "SELECT COUNT(*) FROM SERIES WHERE UID='1.2.3.4' AND MATRIX_Z=20 AND VOXEL_X=4"));
            // ANALYSISTIME must be positive and under an hour for both analyses.
            assertEquals(2, count(c, "SELECT COUNT(*) FROM ANALYSIS a JOIN SERIES s ON a.SERIESID=s.SERIESID"
                    + " WHERE a.COMMENTS IN ('first','second') AND a.ANALYSISTIME > 0 AND a.ANALYSISTIME < 3600"));
            // Reads a single value: the confidence stored with the first report.
            assertEquals(70, count(c, "SELECT CONFIDENCE FROM ANALYSIS WHERE COMMENTS='first'"));
            assertEquals(2 * n, count(c, "SELECT COUNT(*) FROM OBJECTS o JOIN ANALYSIS a ON o.ANALYSISID=a.ANALYSISID"));
            // Locale.ROOT keeps a dot as the decimal separator in the SQL; the lesion row must
            // match max, count 81 and volume 5.184 in both analyses.
            assertEquals(2, count(c, String.format(Locale.ROOT,
                    "SELECT COUNT(*) FROM OBJECTS WHERE ABS(MAX-%f) < 0.001 AND COUNT=%d AND ABS(VOLUME-%f) < 0.001",
                    10 * SUL, lesionVoxels, lesionVoxels * 0.064)));
        }
    }

    @Test
    @Order(4)
    void deepLearningExportReadsBack() throws Exception {
        File out = new File(dir, "dl");
        out.mkdirs();
        Gui.click((AbstractButton) Gui.get(app, "deepLearningMenu"));
        // Picks the output folder in the chooser, under the filter whose description is empty; the
        // export writes one folder per MRN below it.
        choose("", out);
        settle();

        File study = new File(out, "MRN1");
        String[] functional = new File(study, "FUNCTIONAL").list();
        assertEquals(Z - 2, functional.length);
        // File _010 is slice z 10, the lesion's centre slice, read back as rows y and columns x.
        DicomImage f = new DicomImage(new File(study, "FUNCTIONAL/1.2.3.4_010.dcm").getPath());
        int[][] px = f.getImageData();
        // the slope is a DS string of limited digits
        assertEquals(10 * SUL, px[20][30] * f.getSlope(), 0.005);
        assertEquals(SUL, px[20][25] * f.getSlope(), 0.005);
        // The corner is air and must come out as exactly zero.
        assertEquals(0.0, px[0][0] * f.getSlope(), 0.0);

        DicomSeries ds = Gui.get(app, "ds");
        // Anatomy and segmentation files are named by the PET series' SOP instance UID and the
        // slice number.
        String sop = ds.getSOPInstanceUID();
        DicomImage a = new DicomImage(new File(study, "ANATOMY/" + sop + "_010.dcm").getPath());
        // The CT at the same voxel, x 25, must read 1049, and the file keeps the CT modality.
        assertEquals(1024 + 25, a.getImageData()[20][25]);
        assertEquals("CT", a.getModality().trim());

        DicomImage s = new DicomImage(new File(study, "SEGMENTATION/" + sop + "_010.dcm").getPath());
        // The segmentation stores each voxel's VOI class index: the lesion's class at its centre
        // and the background index in the air corner.
        double lesionClass = VOIInterface.VOIClass.valueOf(lesion().getVOIClass()).IndexOf();
        assertEquals(lesionClass, s.getImageData()[20][30] * s.getSlope(), 0.01);
        assertEquals(VOIInterface.VOIClass.BACKGROUND.IndexOf(), s.getImageData()[0][0] * s.getSlope(), 0.01);

        List<String> csv = Files.readAllLines(new File(study, "results.csv").toPath());
        assertEquals("Name,MRN,UID,Slice,Segmentations", csv.get(0));
        // results.csv has a header and one line per exported slice, so Z - 2 slices give Z - 1
        // lines, and the line at index 10 is slice 010.
        assertEquals(Z - 1, csv.size());
        assertTrue(csv.get(10).startsWith("DOE^JANE,MRN1," + sop + ",010,"), csv.get(10));
        assertTrue(csv.get(10).contains("," + lesion().getVOIClass()));
        assertTrue(Files.readAllLines(new File(out, "classifications.csv").toPath()).contains("REFERENCE,16"));
    }

    @Test
    @Order(5)
    void reportToDbWithoutDriverSettingWritesNothing() throws Exception {
        ((Properties) Gui.get(app, "appProperties")).remove("SQLDriver");
        Gui.click(Gui.button(app, "Report To DB"));
        confirmReport(50, "no driver");
        // The error box is answered with OK; the query below confirms that no analysis with this
        // comment reached the catalog.
        assertTrue(SwingDriver.answer("OK").contains("Error connecting to Database server"));
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + RESULTS, "root", "")) {
            assertEquals(0, count(c, "SELECT COUNT(*) FROM ANALYSIS WHERE COMMENTS='no driver'"));
        }
    }
}
