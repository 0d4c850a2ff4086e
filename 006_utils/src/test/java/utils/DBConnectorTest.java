/*
 * Drives the DBConnector dialog against a live database server at a fixed local address and checks
 * the connection, catalog and properties it ends up with. Each test changes the Swing dialog from
 * the test thread by posting work to the event thread. It then polls the open windows or a
 * condition every 50 ms through waitFor and waitUntil, because connecting and the prompts finish
 * later on that thread. Results come from the dialog's getters, or from a private field read
 * through reflection by field. cleanUp disposes every window and drops the test catalog, so the
 * next test starts from none.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** DBConnector against the local MariaDB (127.0.0.1:3306, root, empty password). */
class DBConnectorTest {

    static final String URL = "jdbc:mysql://127.0.0.1:3306";
    /**
     * The catalog the first test creates; cleanUp drops it after every test, so no other data may
     * depend on this name.
     */
    static final String CATALOG = "dbconnector_test_new";
    /**
     * Assigned by each test before field is used, since field reads from this instance.
     */
    DBConnector dialog;

    @AfterEach
    void cleanUp() throws Exception {
        // getWindows also returns windows left from earlier tests; disposing them on the event
        // thread, and waiting, keeps waitFor in the next test from matching a stale window.
        for (Window w : Window.getWindows()) {
            SwingUtilities.invokeAndWait(w::dispose);
        }
        // The URL names no database, so the drop works without the catalog; IF EXISTS keeps it
        // from failing after the test that never creates it.
        try (Connection c = DriverManager.getConnection(URL, "root", "")) {
            c.createStatement().execute("DROP DATABASE IF EXISTS " + CATALOG);
        }
    }

    /** The stand-alone program: connect, list the catalogs, create one through "<new>". */
    @Test
    void mainConnectsListsAndCreatesCatalog() throws Exception {
        DBConnector.main(new String[0]);
        // main opens the dialog but does not return it, so the window is found by polling.
        dialog = (DBConnector) waitFor(w -> w instanceof DBConnector);
        Properties p = new Properties();
        p.setProperty(DBInterface.SQL_DRIVER, "com.mysql.jdbc.Driver");
        p.setProperty(DBInterface.SQL_HOST, "127.0.0.1");
        p.setProperty(DBInterface.SQL_PASSWORD, "");
        SwingUtilities.invokeAndWait(() -> dialog.setProperties(p));
        // Posted, not waited for: if the click opens a modal message, waiting on it would block
        // until that message closes.
        clickLater(button(dialog, "Connect"));
        waitUntil(() -> dialog.getConnection() != null);
        // The combo box is private and read by reflection, so renaming the field breaks this test
        // with NoSuchFieldException.
        JComboBox<?> catalogs = field("jcbCatalogList");
        List<String> items = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < catalogs.getItemCount(); i++) items.add((String) catalogs.getItemAt(i));
        });
        assertTrue(items.contains("mysql"), items.toString());
        assertEquals("<new>", items.get(items.size() - 1));

        // Selecting "<new>" opens a modal input prompt, so the selection is posted rather than
        // waited for.
        SwingUtilities.invokeLater(() -> catalogs.setSelectedItem("<new>"));
        // Requiring a JOptionPane inside keeps the connector window itself from matching.
        JDialog prompt = (JDialog) waitFor(w -> w instanceof JDialog && w.isShowing() && find(w, JOptionPane.class) != null);
        // Text and OK run in one event-thread task, so the prompt reads the name before it closes.
        SwingUtilities.invokeAndWait(() -> {
            find(prompt, JTextField.class).setText(CATALOG);
            button(prompt, "OK").doClick();
        });
        waitUntil(() -> CATALOG.equals(dialog.getCatalog()));
        assertEquals(CATALOG, dialog.getConnection().getCatalog());
        assertTrue(DBTools.catalogExists(dialog.getConnection(), CATALOG));
        // getProperties fills the given object and returns it; the password is written back as ""
        // rather than left out.
        Properties saved = dialog.getProperties(new Properties());
        assertEquals(CATALOG, saved.getProperty(DBInterface.SQL_CATALOG));
        assertEquals("", saved.getProperty(DBInterface.SQL_PASSWORD));
    }

    /** A wrong password shows a message, and the dialog stays without a connection. */
    @Test
    void wrongPasswordShowsMessage() throws Exception {
        SwingUtilities.invokeAndWait(() -> dialog = new DBConnector(null, false));
        // before any connect, the settings can be read back
        assertFalse(dialog.getProperties(new Properties()).containsKey(DBInterface.SQL_CATALOG));
        Properties p = new Properties();
        p.setProperty(DBInterface.SQL_DRIVER, "com.mysql.jdbc.Driver");
        p.setProperty(DBInterface.SQL_HOST, "127.0.0.1");
        p.setProperty(DBInterface.SQL_PASSWORD, "not-the-password");
        SwingUtilities.invokeAndWait(() -> {
            dialog.setProperties(p);
            dialog.setVisible(true);
        });
        clickLater(button(dialog, "Connect"));
        // Any other showing JDialog counts as the message, so windows left open would be mistaken
        // for it.
        JDialog message = (JDialog) waitFor(w -> w != dialog && w instanceof JDialog && w.isShowing());
        JOptionPane pane = find(message, JOptionPane.class);
        assertNotNull(pane);
        assertTrue(String.valueOf(pane.getMessage()).contains("Error connecting"));
        SwingUtilities.invokeAndWait(() -> button(message, "OK").doClick());
        // Closing the message lets the connect handler that showed it finish before the connection
        // is checked.
        waitUntil(() -> !message.isShowing());
        assertNull(dialog.getConnection());
    }

    @SuppressWarnings("unchecked")
    <T> T field(String name) throws Exception {
        // The unchecked cast lets a wrong T fail only where the value is used, with
        // ClassCastException.
        java.lang.reflect.Field f = DBConnector.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(dialog);
    }

    static void clickLater(JButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    /**
     * Takes the first exact text match in depth-first order; with no match it gives null, and a
     * click then fails with NullPointerException.
     */
    static JButton button(Container c, String text) {
        for (JButton b : all(c, JButton.class)) {
            if (text.equals(b.getText())) return b;
        }
        return null;
    }

    static <T extends Component> T find(Container c, Class<T> type) {
        List<T> l = all(c, type);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * Each matching child is added before its own descendants, so find gets the outermost match
     * first; a child that matches is still searched.
     */
    static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) out.add(type.cast(k));
            if (k instanceof Container) out.addAll(all((Container) k, type));
        }
        return out;
    }

    /**
     * 200 polls of 50 ms give up after about 10 s; windows are read from the test thread, not the
     * event thread.
     */
    static Window waitFor(java.util.function.Predicate<Window> p) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && p.test(w)) return w;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("window not shown");
    }

    /**
     * Same limit as waitFor; the condition runs on the test thread, so the getters it calls run
     * off the event thread.
     */
    static void waitUntil(java.util.concurrent.Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (c.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }
}
