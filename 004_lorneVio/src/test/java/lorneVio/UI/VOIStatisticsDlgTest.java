package lorneVio.UI;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The dialog's main shows it; its Close button closes it as the title bar does.
 */
class VOIStatisticsDlgTest {

    static <T> T find(java.awt.Container c, Class<T> type, String text) {
        for (java.awt.Component child : c.getComponents()) {
            if (type.isInstance(child) && text.equals(((AbstractButton) child).getText())) {
                return type.cast(child);
            }
            if (child instanceof java.awt.Container) {
                T found = find((java.awt.Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void mainShowsTheDialogAndCloseClosesIt() throws Exception {
        VOIStatisticsDlg.main(new String[0]);
        VOIStatisticsDlg dlg = null;
        for (int i = 0; i < 100 && dlg == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof VOIStatisticsDlg && w.isShowing()) {
                    dlg = (VOIStatisticsDlg) w;
                }
            }
        }
        assertNotNull(dlg, "main shows the dialog");
        assertTrue(dlg.isModal());
        assertNotNull(find(dlg.getContentPane(), javax.swing.JCheckBox.class, "Kurtosis"));

        // main's own listener ends the JVM on closing: the test listens instead
        for (WindowListener l : dlg.getWindowListeners()) {
            dlg.removeWindowListener(l);
        }
        AtomicBoolean closing = new AtomicBoolean();
        dlg.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closing.set(true);
            }
        });
        JButton close = find(dlg.getContentPane(), JButton.class, "Close");
        SwingUtilities.invokeAndWait(close::doClick);
        final VOIStatisticsDlg shown = dlg;
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(closing.get());
        assertFalse(shown.isDisplayable(), "disposed");
        SwingUtilities.invokeAndWait(() -> shown.getOwner().dispose());
    }
}
