/*
 * Writes three blank PET slices with TestPET into a temporary folder, builds a MySQL DICOM index
 * for them, starts SQLDialog through its main and walks its tree to the series. The public helpers
 * fillIndex, settings and select let other tests reuse the same index and dialog steps. After each
 * test the windows are closed and the catalog is dropped.
 */
package draberex.dialogs;

import static draberex.SwingDriver.button;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import draberex.Gui;
import draberex.SwingDriver;
import draberex.TestPET;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import normeTra.DicomSeries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The DICOM index browser, started from its own main, over an index the test fills. */
public class SQLDialogTest {

    static final String URL = "jdbc:mysql://127.0.0.1:3306";
    public static final String CATALOG = "percist_test_dicomindex";

    @TempDir
    Path images;

    /** Creates the index from the stand-in schema and enters a PET series, and a CT one if given. */
    public static void fillIndex(String[] files, String[] ct) throws Exception {
        // The catalog is dropped and created again on every call, so rows from earlier runs never
        // mix in.
        try (Connection c = DriverManager.getConnection(URL, "root", "")) {
            c.createStatement().execute("DROP DATABASE IF EXISTS " + CATALOG);
            c.createStatement().execute("CREATE DATABASE " + CATALOG);
        }
        try (Connection c = DriverManager.getConnection(URL + "/" + CATALOG, "root", ""); Statement st = c.createStatement()) {
            try (InputStream in = SQLDialogTest.class.getResourceAsStream("/dicomindex/DICOMIndex.sql")) {
                // Only whole lines starting with "--" are removed; splitting on ";" then assumes
                // no statement has a semicolon inside a literal, and the blank piece after the
                // last ";" is skipped.
                String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
                for (String s : sql.split(";")) {
                    if (!s.isBlank()) st.execute(s);
                }
            }
            // There are two patients so the tree order can be checked; only MRN1 has a study.
            st.execute("INSERT INTO DICOMPatients VALUES ('MRN1', 'DOE^JANE', 'F'), ('MRN0', 'ROE^RICHARD', 'M')");
            st.execute("INSERT INTO DICOMStudies VALUES ('1.2.3', '20240315', '100000', 'WB PET', 'MRN1')");
            st.execute("INSERT INTO DICOMSeries VALUES ('1.2.3.4', '20240315', '100000', 'PET AC', 'PT', '1.2.3')");
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO DICOMImages VALUES (?, ?)")) {
                for (String f : files) {
                    ps.setString(1, "1.2.3.4");
                    // Only the file name is stored, and settings points DICOM_IMAGE_PATH at the
                    // folder the files were written to.
                    ps.setString(2, new File(f).getName());
                    ps.executeUpdate();
                }
                if (ct != null) {
                    // The CT series goes into the same study at a later time and reuses the open
                    // prepared statement for its images.
                    st.execute("INSERT INTO DICOMSeries VALUES ('1.2.3.5', '20240315', '100500', 'CT AC', 'CT', '1.2.3')");
                    for (String f : ct) {
                        ps.setString(1, "1.2.3.5");
                        ps.setString(2, new File(f).getName());
                        ps.executeUpdate();
                    }
                }
            }
        }
    }

    @AfterEach
    void cleanUp() throws Exception {
        SwingDriver.disposeAll();
        try (Connection c = DriverManager.getConnection(URL, "root", "")) {
            c.createStatement().execute("DROP DATABASE IF EXISTS " + CATALOG);
        }
    }

    public static Properties settings(Path images) {
        Properties p = new Properties();
        p.setProperty("DICOM_SQL_DRIVER", "com.mysql.jdbc.Driver");
        p.setProperty("SQL_DICOM_HOST", "127.0.0.1");
        p.setProperty("SQL_DICOM_USERNAME", "root");
        p.setProperty("SQL_DICOM_PASSWORD", "");
        p.setProperty("SQL_DICOM_CATALOG", CATALOG);
        p.setProperty("DICOM_IMAGE_PATH", images.toString());
        return p;
    }

    /**
     * Connects if needed, opens patient MRN1 and its study, selects the series with the given
     * label and presses Select; returns what the dialog hands back.
     */
    public static String[][] select(SQLDialog dialog, String series) throws Exception {
        // Connect is pressed only when the dialog has no connection, so a dialog reused from an
        // earlier call is not connected again.
        if (dialog.getConnection() == null) {
            SwingUtilities.invokeAndWait(() -> button(dialog, "Connect").doClick());
        }
        JTree tree = SwingDriver.all(dialog, JTree.class).get(0);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        // Patient labels read "MRN [name] (sex)", study labels "date time : description" and
        // series labels "date time [modality] description".
        assertEquals(2, root.getChildCount());
        // sorted by MRN: MRN0 first
        assertEquals("MRN1 [DOE^JANE] (F)", root.getChildAt(1).toString());
        DefaultMutableTreeNode patient = (DefaultMutableTreeNode) root.getChildAt(1);
        // The patient is selected before its first child is read, and the study before its series
        // are searched, each on the event thread.
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(patient.getPath())));
        DefaultMutableTreeNode study = (DefaultMutableTreeNode) patient.getChildAt(0);
        assertEquals("20240315 100000 : WB PET", study.toString());
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(study.getPath())));
        // Every series whose label matches is selected and Select is pressed; if none matches,
        // Select is never pressed and the visibility check fails.
        for (int i = 0; i < study.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) study.getChildAt(i);
            if (node.toString().equals(series)) {
                SwingUtilities.invokeAndWait(() -> {
                    tree.setSelectionPath(new TreePath(node.getPath()));
                    button(dialog, "Select").doClick();
                });
            }
        }
        assertTrue(!dialog.isVisible());
        return dialog.getSelectedFiles();
    }

    @Test
    void mainBrowsesIndexAndReturnsLoadableSeries() throws Exception {
        double[][][] suv = new double[3][8][8];
        String[] files = TestPET.write(images.toFile(), "MRN1", "1.2.3", "1.2.3.4", suv);
        fillIndex(files, null);

        // main prints to System.out, so the output is captured here and restored in finally even
        // when a step fails.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        // trapExit keeps main's exit from ending the test JVM; the exit code shows up in
        // Gui.lastExit, and release undoes the trap.
        Gui.trapExit();
        SQLDialog dialog;
        String[][] selected;
        try {
            SQLDialog.main(new String[0]);
            dialog = (SQLDialog) SwingDriver.waitFor(w -> w instanceof SQLDialog);
            SwingUtilities.invokeAndWait(() -> dialog.setProperties(settings(images)));
            selected = select(dialog, "20240315 100000 [PT] PET AC");
            // main exits only after the dialog returns, so the test waits for the exit code.
            SwingDriver.waitUntil(() -> Gui.lastExit != null);
        } finally {
            Gui.release();
            System.setOut(stdout);
        }
        // main prints the files one per line, then exits
        assertEquals(0, Gui.lastExit);
        assertEquals(List.of(selected[0]), printed.toString().lines().toList());
        assertEquals(1, selected.length);
        // Copies are sorted because the dialog's file order need not match the order TestPET wrote
        // them in.
        String[] got = selected[0].clone();
        Arrays.sort(got);
        String[] want = files.clone();
        Arrays.sort(want);
        assertArrayEquals(want, got);
        DicomSeries ds = new DicomSeries(selected[0]);
        assertEquals(3, ds.getNumFrames());
        assertEquals("MRN1", ds.getPatientID());
        // Slice index 2 lies at 2 * SPACING = 8.
        assertEquals(8.0, ds.getSliceLocation(2), 1e-9);
        // the settings go back into the program's properties
        Properties back = dialog.getProperties(new Properties());
        assertEquals(CATALOG, back.getProperty("SQL_DICOM_CATALOG"));
    }
}
