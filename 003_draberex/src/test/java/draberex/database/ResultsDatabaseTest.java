package draberex.database;

import static draberex.SwingDriver.answer;
import static draberex.SwingDriver.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import draberex.SwingDriver;
import draberex.database.dialogs.DlgSQLConnector;
import java.awt.Container;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import utils.DBTools;

/** Results > Database: DlgSQLConnector creates the results catalog and checks a chosen one. */
public class ResultsDatabaseTest {

    static final String URL = "jdbc:mysql://127.0.0.1:3306";
    /**
     * Only these names are dropped in cleanUp, so the test must create catalogs under these names
     * only.
     */
    static final String[] CATALOGS = {"percist_test_results_a", "percist_test_results_b"};
    static final String[] TABLES = {"PATIENTS", "STUDIES", "SERIES", "ANALYSIS", "OBJECTS"};

    @AfterEach
    void cleanUp() throws Exception {
        SwingDriver.disposeAll();
        try (Connection c = DriverManager.getConnection(URL, "root", "")) {
            for (String cat : CATALOGS) c.createStatement().execute("DROP DATABASE IF EXISTS " + cat);
        }
    }

    /** Chooses "<new>" in the catalog list, names the catalog and agrees to create it. */
    public static void createNew(JComboBox<?> catalogs, String name) throws Exception {
        // invokeLater rather than invokeAndWait, because the selection opens a modal prompt that
        // would hold the event thread until it is answered.
        SwingUtilities.invokeLater(() -> catalogs.setSelectedItem("<new>"));
        // The prompt is recognised as a dialog holding both a text field and an option pane.
        JDialog prompt = (JDialog) SwingDriver.waitFor(w -> w instanceof JDialog
                && !SwingDriver.all((Container) w, JTextField.class).isEmpty()
                && !SwingDriver.all((Container) w, JOptionPane.class).isEmpty());
        SwingUtilities.invokeAndWait(() -> {
            SwingDriver.all(prompt, JTextField.class).get(0).setText(name);
            button(prompt, "OK").doClick();
        });
        // answer presses "Yes" on the next question and returns its message, here the confirmation
        // that the named catalog will be created.
        assertTrue(answer("Yes").contains("does not exist. Create?"));
    }

    @Test
    void createsAndValidatesResultsCatalog() throws Exception {
        // A one-element array lets the lambda run on the event thread hand the dialog back.
        DlgSQLConnector[] d = new DlgSQLConnector[1];
        Properties p = new Properties();
        p.setProperty("SQLDriver", "com.mysql.jdbc.Driver");
        p.setProperty("SQLHost", "127.0.0.1");
        p.setProperty("SQLUsername", "root");
        p.setProperty("SQLPassword", "");
        SwingUtilities.invokeAndWait(() -> {
            d[0] = new DlgSQLConnector(null, false);
            d[0].setProperties(p);
            d[0].setVisible(true);
            button(d[0], "Connect").doClick();
        });
        DlgSQLConnector dialog = d[0];
        // The dialog's second combo box is the catalog list.
        JComboBox<?> catalogs = SwingDriver.all(dialog, JComboBox.class).get(1);

        createNew(catalogs, CATALOGS[0]);
        // The catalog is made after answer returns, so the test polls until the dialog reports it.
        SwingDriver.waitUntil(() -> CATALOGS[0].equals(dialog.getCatalog()));
        for (String t : TABLES) assertTrue(DBTools.tableExists(dialog.getConnection(), t), t);
        createNew(catalogs, CATALOGS[1]);
        SwingDriver.waitUntil(() -> CATALOGS[1].equals(dialog.getCatalog()));

        // a catalog that lost a column is checked when chosen, and the column is put back
        try (Connection c = DriverManager.getConnection(URL + "/" + CATALOGS[0], "root", "")) {
            c.createStatement().execute("ALTER TABLE OBJECTS DROP COLUMN SKEW");
            assertFalse(DBTools.getTableStructure(c, "OBJECTS").containsKey("SKEW"));
        }
        // Choosing the changed catalog triggers the check, and the question must name the OBJECTS
        // table and the SKEW column.
        SwingUtilities.invokeLater(() -> catalogs.setSelectedItem(CATALOGS[0]));
        assertTrue(answer("Yes").contains("OBJECTS) requires the following columns [SKEW]"));
        try (Connection c = DriverManager.getConnection(URL + "/" + CATALOGS[0], "root", "")) {
            SwingDriver.waitUntil(() -> DBTools.getTableStructure(c, "OBJECTS").containsKey("SKEW"));
        }

        // two lost columns are put back, and two columns no longer used are removed, in one go each
        SwingUtilities.invokeLater(() -> catalogs.setSelectedItem(CATALOGS[1]));
        SwingDriver.waitUntil(() -> CATALOGS[1].equals(dialog.getCatalog()));
        try (Connection c = DriverManager.getConnection(URL + "/" + CATALOGS[0], "root", "")) {
            c.createStatement().execute("ALTER TABLE OBJECTS DROP COLUMN SKEW, DROP COLUMN KURTOSIS, ADD OLD1 INT, ADD OLD2 INT");
        }
        SwingUtilities.invokeLater(() -> catalogs.setSelectedItem(CATALOGS[0]));
        // The questions come in a fixed order, removal of unused columns first and then addition
        // of missing ones, each naming all its columns at once.
        String removal = answer("Yes");
        assertTrue(removal.contains("are no longer required") && removal.contains("OLD1") && removal.contains("OLD2"), removal);
        String addition = answer("Yes");
        assertTrue(addition.contains("requires the following columns") && addition.contains("SKEW") && addition.contains("KURTOSIS"), addition);
        try (Connection c = DriverManager.getConnection(URL + "/" + CATALOGS[0], "root", "")) {
            SwingDriver.waitUntil(() -> {
                java.util.Map<String, String> cols = DBTools.getTableStructure(c, "OBJECTS");
                return cols.containsKey("SKEW") && cols.containsKey("KURTOSIS") && !cols.containsKey("OLD1") && !cols.containsKey("OLD2");
            });
        }
        // The last chosen catalog is what the dialog writes back as SQLCatalog.
        assertEquals(CATALOGS[0], dialog.getProperties(new Properties()).getProperty("SQLCatalog"));
    }
}
