/*
 * Drives the licence manager end to end: key sets are created, saved, loaded, shown as source and
 * used to request, create and test licences. Menu items and buttons are clicked with invokeLater
 * so that a modal dialog they open does not block the test thread. The helpers then poll the
 * visible windows from the EDT until the expected dialog or state appears. Every window is
 * disposed after each test, so stale dialogs cannot match later searches.
 */
package Licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import Utilities.LicenseParser;
import Utilities.LicenseRequestDlg;
import Utilities.LicenseTestDlg;
import Utilities.MachineID;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the licence manager through its menus and dialogs for a made-up application
 * (run under xvfb-run). Every modal dialog is opened with invokeLater and closed by the test.
 */
class LicenseMgrTest {

    /**
     * JUnit gives each test a fresh directory; the last test relies on it starting empty.
     */
    @TempDir
    Path dir;

    private LicenseMgr mgr;
    private LicenseTable table;
    private JTable jTable;
    /**
     * Records every change event from the table model, to check that creating a key set notifies
     * the table.
     */
    private final List<TableModelEvent> events = new ArrayList<>();

    @BeforeEach
    void open() throws Exception {
        mgr = onEdt(LicenseMgr::new);
        // The manager's first JTable, in depth-first order, is taken as the key set table.
        jTable = all(mgr, JTable.class).get(0);
        table = (LicenseTable) jTable.getModel();
        table.addTableModelListener(events::add);
    }

    @AfterEach
    void close() throws Exception {
        // Disposing every window, including leftover dialogs, on the EDT keeps showing() from
        // finding windows of an earlier test.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    void createSaveAndLoadKeySets() throws Exception {
        createKeySet("Ztest", 1, 2);
        assertFalse(events.isEmpty(), "the table hears of the new key set");
        assertEquals("Ztest", jTable.getValueAt(0, 0));
        assertEquals(2, jTable.getValueAt(0, 2));
        String publicKey = (String) jTable.getValueAt(0, 3);
        // createKeySet enters "Alpha\nBeta\n\nGamma", and the blank line is dropped, so index 1 is
        // Beta.
        assertEquals("Beta", table.AppKeySet.get(0).getFeatureSet()[1]);
        select(0);
        menu("Save");
        choose(dir.resolve("one").toFile());
        // Only "one" is chosen, so the test expects the save to append the ".keyset" extension.
        until(() -> dir.resolve("one.keyset").toFile().isFile());
        createKeySet("Other", 3, 0);
        menu("Save All");
        choose(dir.resolve("all.keylib").toFile());
        until(() -> dir.resolve("all.keylib").toFile().length() > 0);

        // Calling close then open replaces the manager, so the loaded rows can come only from the
        // files.
        close();
        open();
        menu("Load");
        choose(dir.resolve("one.keyset").toFile());
        until(() -> table.getRowCount() == 1);
        // An unchanged public key shows that the loaded key set is the one that was saved.
        assertEquals(publicKey, jTable.getValueAt(0, 3));
        menu("Load");
        choose(dir.resolve("all.keylib").toFile());
        until(() -> table.getRowCount() == 2);
        assertEquals("Other", jTable.getValueAt(1, 0));
    }

    @Test
    void showSourceShowsTheKeySetSource() throws Exception {
        createKeySet("Ztest", 1, 2);
        select(0);
        menu("Show Source");
        LicenseSourceDlg dlg = window(LicenseSourceDlg.class);
        String text = onEdt(() -> all(dlg, JTextArea.class).get(0).getText());
        assertEquals(table.AppKeySet.get(0).getSourceData(), text);
        assertTrue(text.contains("APPFEATURE_BETA = 0x0002"));
        click(dlg, "Close");
        until(() -> !dlg.isShowing());
    }

    @Test
    void requestLicenseShowsThisMachinesRequest() throws Exception {
        createKeySet("Ztest", 1, 2);
        select(0);
        menu("Request License");
        LicenseRequestDlg dlg = window(LicenseRequestDlg.class);
        JTextArea text = all(dlg, JTextArea.class).get(0);
        assertEquals(LicenseParser.encodeRequest("Ztest", 1, 2, MachineID.getMachineID()), onEdt(text::getText));
        assertFalse(text.isEditable());
        click(dlg, "Close");
        until(() -> !dlg.isShowing());
    }

    @Test
    void licenceCreatedForThisMachineValidatesInTestLicense() throws Exception {
        createKeySet("Ztest", 1, 2);
        select(0);
        menu("Create License");
        ClientLicenseGenerator gen = window(ClientLicenseGenerator.class);
        SwingUtilities.invokeAndWait(() -> {
            plainField(gen).setText(LicenseParser.encodeRequest("Ztest", 1, 2, MachineID.getMachineID()));
            // Row 1, column 0 unticks Beta, so the licence mask is Alpha 1 + Gamma 4 = 5, as the
            // final assertion expects.
            all(gen, JTable.class).get(0).getModel().setValueAt(false, 1, 0);
        });
        click(gen, "Create License");
        choose(dir.resolve("client").toFile());
        until(() -> !gen.isShowing());
        assertTrue(dir.resolve("client.lic").toFile().isFile());

        menu("Test License");
        LicenseTestDlg test = window(LicenseTestDlg.class);
        click(test, "Load License");
        choose(dir.resolve("client.lic").toFile());
        JTextArea result = all(test, JTextArea.class).get(0);
        // The test waits for the result text before asserting, because the licence is loaded
        // through a chooser after an invokeLater click.
        until(() -> result.getText().startsWith("Status:"));
        assertTrue(result.getText().startsWith("Status: VALID!"), result.getText());
        assertTrue(result.getText().endsWith("Feature set: 5"), result.getText());
    }

    @Test
    void generatorRefusesRequestsOfAnotherAppOrMajorVersion() throws Exception {
        createKeySet("Ztest", 1, 2);
        select(0);
        menu("Create License");
        ClientLicenseGenerator gen = window(ClientLicenseGenerator.class);
        // The first request differs in application name, the second in major version.
        for (String req : new String[]{"Other/1/2/id", "Ztest/2/2/id"}) {
            SwingUtilities.invokeAndWait(() -> plainField(gen).setText(req));
            click(gen, "Create License");
            // The error is recognised as a showing window that contains a JOptionPane. Disposing
            // it lets the generator's handler return.
            Window msg = await(() -> showing(w -> !all(w, JOptionPane.class).isEmpty()));
            SwingUtilities.invokeAndWait(msg::dispose);
            assertNull(showing(w -> !all(w, JFileChooser.class).isEmpty()), "no licence file is asked for");
        }
        assertTrue(gen.isShowing());
        // The empty directory confirms that neither refused request wrote a file.
        assertEquals(0, dir.toFile().list().length);
    }

    // ---- driving the dialogs ----

    private void createKeySet(String name, int major, int minor) throws Exception {
        // Records the row count first, so completion is detected as exactly one more row.
        int rows = table.getRowCount();
        menu("Create");
        AppKeySetCreator c = window(AppKeySetCreator.class);
        SwingUtilities.invokeAndWait(() -> {
            plainField(c).setText(name);
            List<JSpinner> spinners = all(c, JSpinner.class);
            spinners.get(0).setValue(major);
            spinners.get(1).setValue(minor);
            all(c, JTextArea.class).get(0).setText("Alpha\nBeta\n\nGamma");
        });
        click(c, "OK");
        until(() -> table.getRowCount() == rows + 1);
    }

    private static JTextField plainField(Container c) {
        // Matching the exact class skips JTextField subclasses, such as the formatted text fields
        // inside JSpinner editors.
        return all(c, JTextField.class).stream().filter(f -> f.getClass() == JTextField.class).findFirst().get();
    }

    private void select(int row) throws Exception {
        SwingUtilities.invokeAndWait(() -> jTable.setRowSelectionInterval(row, row));
    }

    private void menu(String text) {
        for (int m = 0; m < mgr.getJMenuBar().getMenuCount(); m++) {
            JMenu menu = mgr.getJMenuBar().getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem item = menu.getItem(i);
                if (item != null && text.equals(item.getText())) {
                    // invokeLater is used because the item may open a modal dialog, whose show
                    // would otherwise block the calling thread.
                    SwingUtilities.invokeLater(item::doClick);
                    return;
                }
            }
        }
        fail("no menu item " + text);
    }

    private static void click(Container c, String text) {
        AbstractButton b = all(c, AbstractButton.class).stream().filter(x -> text.equals(x.getText())).findFirst().get();
        SwingUtilities.invokeLater(b::doClick);
    }

    private static void choose(File file) throws Exception {
        // Waits for any showing window that contains a JFileChooser. approveSelection then acts
        // like pressing the chooser's Save or Open button.
        Window w = await(() -> showing(x -> !all(x, JFileChooser.class).isEmpty()));
        JFileChooser chooser = all(w, JFileChooser.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    private static <W extends Window> W window(Class<W> type) throws Exception {
        return type.cast(await(() -> showing(type::isInstance)));
    }

    private static Window showing(java.util.function.Predicate<Window> p) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && p.test(w)) {
                return w;
            }
        }
        return null;
    }

    private static <T> T await(Callable<T> c) throws Exception {
        // Runs the callable on the EDT up to 400 times, 25 ms apart, so about ten seconds in all.
        // A null or Boolean.FALSE result means keep waiting, and any other value is returned.
        for (int i = 0; i < 400; i++) {
            AtomicReference<T> r = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                try {
                    r.set(c.call());
                } catch (Exception e) {
                    // Checked exceptions are wrapped because the Runnable passed to invokeAndWait
                    // cannot throw them; they surface as an InvocationTargetException.
                    throw new RuntimeException(e);
                }
            });
            T v = r.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(25);
        }
        // fail() always throws; its generic return type only lets it stand in a return statement.
        return fail("timed out");
    }

    private static void until(BooleanSupplier b) throws Exception {
        await(() -> (Boolean) b.getAsBoolean());
    }

    private static <T> T onEdt(Callable<T> c) throws Exception {
        // Runs the callable on the EDT through await, so a null or false result is retried until
        // the timeout.
        return await(c);
    }

    /**
     * Depth-first search that includes the root itself, with parents listed before their children;
     * get(0) is therefore the first match in tree order.
     */
    private static <C> List<C> all(Component root, Class<C> type) {
        List<C> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                found.addAll(all(c, type));
            }
        }
        return found;
    }
}
