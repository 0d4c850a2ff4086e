/*
 * Test helpers that search the AWT window list and component trees, poll with a fixed timeout, and
 * click through JOptionPane boxes. Lookups run on the calling thread, while answer and disposeAll
 * hand their clicks and disposal to the event thread and wait for them.
 */
package draberex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Finds windows and components and answers the modal message boxes that the code opens. */
public final class SwingDriver {

    private SwingDriver() {
    }

    /**
     * Searches depth-first through nested containers, so a match inside a panel is listed after
     * its parent; returns an empty list when nothing matches.
     */
    public static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) out.add(type.cast(k));
            if (k instanceof Container) out.addAll(all((Container) k, type));
        }
        return out;
    }

    /**
     * Takes the first button in all() order whose text equals text exactly, and throws when none
     * does.
     */
    public static AbstractButton button(Container c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class)) {
            if (text.equals(b.getText())) return b;
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Polls the showing windows every 50 ms for up to 400 rounds, about 20 s, and returns the
     * first window that passes.
     */
    public static Window waitFor(Predicate<Window> p) throws Exception {
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && p.test(w)) return w;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("window not shown");
    }

    /**
     * Uses the same 20 s polling as waitFor; an exception from the condition ends the wait.
     */
    public static void waitUntil(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (c.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    /** Waits for a showing JOptionPane box, returns its message after pressing the given button. */
    public static String answer(String buttonText) throws Exception {
        // Reads the message before clicking, and waits until the box is no longer showing so that
        // the next lookup cannot find it again.
        JDialog d = (JDialog) waitFor(w -> w instanceof JDialog && !all((Container) w, JOptionPane.class).isEmpty());
        String msg = String.valueOf(all(d, JOptionPane.class).get(0).getMessage());
        SwingUtilities.invokeAndWait(() -> button(d, buttonText).doClick());
        waitUntil(() -> !d.isShowing());
        return msg;
    }

    public static void disposeAll() throws Exception {
        for (Window w : Window.getWindows()) {
            // Each window is disposed on the event thread, waiting for one before the next.
            SwingUtilities.invokeAndWait(w::dispose);
        }
    }
}
