/*
 * Drives the patient dialogs end to end. After weight, size and sex are removed from a loaded
 * series, each getter called with true opens a modal dialog. A helper thread finds that dialog and
 * presses its button, so the blocking call returns the answer. The test checks that a cancelled
 * weight gives NaN, that an entered weight is stored so a second call asks nothing, and that sex
 * comes back as one letter.
 */
package normeTra;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import normeTra.dialogs.DCMPatientSex;
import normeTra.dialogs.DCMPatientSize;
import normeTra.dialogs.DCMPatientWeight;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** A series whose files lack weight, size and sex asks for them through its modal dialogs. */
class PatientDialogsTest
{

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void missingWeightSizeAndSexAreAskedFor(@TempDir Path dir) throws Exception
    {
        DicomSeries ds = new DicomSeries(SyntheticPet.write(dir.resolve("a.dcm"), SyntheticPet.Syntax.EXPLICIT_LE, SyntheticPet.SERIES, 0, 0).toString());
        // These are weight 0010,1030, size 0010,1020 and sex 0010,0040, as SyntheticPet writes
        // them.
        ds.removeDicomElement(0x0010, 0x1030);
        ds.removeDicomElement(0x0010, 0x1020);
        ds.removeDicomElement(0x0010, 0x0040);

        // The answering thread must start before the getter, because the getter blocks while its
        // modal dialog is showing.
        answer(DCMPatientWeight.class, null, "Cancel");
        assertTrue(Double.isNaN(ds.getPatientWeight(true)));
        answer(DCMPatientWeight.class, "82.5", "OK");
        assertEquals(82.5, ds.getPatientWeight(true));
        assertEquals(82.5, ds.getPatientWeight(true));   // kept, not asked again
        answer(DCMPatientSize.class, "1.8", "OK");
        assertEquals(1.8, ds.getPatientHeight(true));
        answer(DCMPatientSex.class, null, "Female");
        assertEquals("F", ds.getPatientSex(true));
    }

    /** On another thread: waits for the dialog to show, types the text and presses the button. */
    private static void answer(Class<? extends Window> type, String text, String button)
    {
        // Polls every 50 ms over all windows until one of the requested class is showing. Without
        // a match, the loop runs until the test timeout, and the daemon flag lets the JVM exit
        // anyway.
        Thread t = new Thread(() ->
        {
            try
            {
                Window dlg = null;
                while (dlg == null)
                {
                    Thread.sleep(50);
                    for (Window w : Window.getWindows())
                    {
                        dlg = (type.isInstance(w) && w.isShowing()) ? w : dlg;
                    }
                }
                final Window shown = dlg;
                // Swing components are touched only on the event thread, so invokeAndWait runs the
                // press there.
                SwingUtilities.invokeAndWait(() -> press(shown, text, button));
            }
            catch (Exception ex)
            {
                throw new IllegalStateException(ex);
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static void press(Container c, String text, String button)
    {
        for (Component child : c.getComponents())
        {
            // Text fields are filled before the buttons are reached, because the dialogs add the
            // field's panel before the button panel.
            if (child instanceof JTextField && text != null)
            {
                ((JTextField) child).setText(text);
            }
            else if (child instanceof AbstractButton && ((AbstractButton) child).getText().equals(button))
            {
                ((AbstractButton) child).doClick();
            }
            else if (child instanceof Container)
            {
                press((Container) child, text, button);
            }
        }
    }
}
