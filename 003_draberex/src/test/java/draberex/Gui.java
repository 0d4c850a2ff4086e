/*
 * Static helpers for Swing tests. They walk component trees to find buttons, dialogs and
 * components by text or type, click through the event queue, and reach private fields and methods
 * by reflection. A SecurityManager turns System.exit into a thrown Exit while trapping is on: call
 * trapExit before the code that may exit and release afterwards, and lastExit keeps the status in
 * between. licensed mocks AppLicensing with a generated licence. window builds the main window
 * under that mock while a second thread answers the terms-of-use dialog that the constructor waits
 * on.
 */
package draberex;

import static org.mockito.Mockito.mockStatic;

import Utilities.ApplicationKeySet;
import Utilities.MachineID;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.mockito.MockedStatic;

/**
 * Test helper: finds and drives the program's dialogs, traps System.exit, and builds the main
 * window behind the licence check with a licence of a made-up application.
 */
public final class Gui {

    /** Thrown instead of exiting while the trap is set; holds the exit status. */
    static final class Exit extends SecurityException {
        /**
         * Status passed to System.exit, read by tests that catch Exit.
         */
        final int status;

        Exit(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    /**
     * Status of the latest trapped exit, null until one happens. It is volatile because it is set
     * on whatever thread called exit and polled from the test thread.
     */
    public static volatile Integer lastExit = null;
    /**
     * While false, checkExit returns and exits go ahead.
     */
    private static volatile boolean trapping = false;

    /** From now on System.exit throws Exit, until release. */
    public static synchronized void trapExit() {
        // The manager is installed once and stays for the rest of the JVM; later calls only reset
        // lastExit and switch trapping on.
        if (!(System.getSecurityManager() instanceof ExitTrap)) {
            System.setSecurityManager(new ExitTrap());
        }
        lastExit = null;
        trapping = true;
    }

    public static void release() {
        trapping = false;
    }

    private static final class ExitTrap extends SecurityManager {
        /**
         * Allowing every other permission means that installing the manager refuses nothing but
         * the trapped exits.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // JFrame.setDefaultCloseOperation(EXIT_ON_CLOSE) asks too; only Runtime.exit counts
            boolean exiting = StackWalker.getInstance().walk(f -> f.anyMatch(
                    e -> e.getClassName().equals("java.lang.Runtime") && e.getMethodName().equals("exit")));
            // Outside the trap, or for a mere permission query, the method returns and the caller
            // carries on.
            if (!trapping || !exiting) return;
            lastExit = status;
            // A SecurityException from checkExit makes Runtime.exit abandon the exit, so Exit
            // unwinds the calling thread's stack instead of the JVM stopping.
            throw new Exit(status);
        }
    }

    /** Every component under root, root included. */
    static List<Component> all(Component root) {
        // Depth-first, parent before children. A JMenu's items live in its popup rather than among
        // its components, so they are reached through getMenuComponents.
        List<Component> list = new ArrayList<>();
        list.add(root);
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                list.addAll(all(c));
            }
        }
        if (root instanceof javax.swing.JMenu) {
            for (Component c : ((javax.swing.JMenu) root).getMenuComponents()) {
                list.addAll(all(c));
            }
        }
        return list;
    }

    /**
     * Only buttons (menu items included), labels and text components are read; everything else
     * gives null.
     */
    static String text(Component c) {
        if (c instanceof AbstractButton) return ((AbstractButton) c).getText();
        if (c instanceof JLabel) return ((JLabel) c).getText();
        if (c instanceof JTextComponent) return ((JTextComponent) c).getText();
        return null;
    }

    static boolean holdsText(Component root, String part) {
        // Matches a substring, case-sensitively, anywhere in the tree.
        return all(root).stream().anyMatch(c -> text(c) != null && text(c).contains(part));
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Component root, Class<T> type, Predicate<T> p) {
        for (Component c : all(root)) {
            if (type.isInstance(c) && p.test((T) c)) return (T) c;
        }
        return null;
    }

    static AbstractButton button(Component root, String text) {
        // Needs an exact, case-sensitive match of the whole button text; text must not be null.
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** Waits up to 20 s for a showing dialog that holds the text, or a component of the type. */
    static Dialog dialog(Predicate<Dialog> p) {
        // Polls every showing window every 50 ms, skipping hidden ones, and fails with
        // AssertionError once 20 s have passed without a match.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && p.test((Dialog) w)) return (Dialog) w;
            }
            sleep(50);
        }
        throw new AssertionError("no such dialog");
    }

    static Dialog dialog(String part) {
        return dialog(d -> holdsText(d, part));
    }

    /** Clicks later on the event thread, so that a modal dialog the click opens doesn't block. */
    static void click(AbstractButton b) {
        // The click has not happened yet when this returns; callers then wait with dialog or
        // settle.
        SwingUtilities.invokeLater(b::doClick);
    }

    static void click(Component root, String text) {
        AbstractButton b = button(root, text);
        if (b == null) throw new AssertionError("no button " + text);
        click(b);
    }

    static void onEdt(Runnable r) throws Exception {
        // Runs r on the event thread and waits for it; an exception from r comes back wrapped in
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    static void sleep(long ms) {
        try {
            // An interrupt becomes an unchecked exception, so callers need no throws clause.
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String field) {
        try {
            // Only fields declared in the object's own class are found, not inherited ones. A
            // wrong T fails with ClassCastException at the caller's assignment.
            Field f = o.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException(ex);
        }
    }

    static Object call(Object o, String method, Object... args) {
        // The first declared method whose name, parameter count and argument types fit is invoked;
        // when overloads fit equally, the one listed first by getDeclaredMethods wins.
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length && fits(m, args)) {
                try {
                    m.setAccessible(true);
                    return m.invoke(o, args);
                } catch (ReflectiveOperationException ex) {
                    // Unwraps InvocationTargetException, so the called method's own exception
                    // becomes the cause.
                    throw new RuntimeException(ex.getCause() != null ? ex.getCause() : ex);
                }
            }
        }
        throw new AssertionError("no method " + method);
    }

    private static boolean fits(Method m, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Class<?> p = m.getParameterTypes()[i];
            // A null argument fits any parameter, and primitive parameters are not checked here; a
            // mismatched boxed value then fails in invoke with IllegalArgumentException.
            if (args[i] != null && !p.isPrimitive() && !p.isInstance(args[i])) return false;
        }
        return true;
    }

    /**
     * Puts a made-up application behind AppLicensing on this thread: its key set is made here,
     * and a licence for this machine with all four feature bits is written to dir. Close the
     * returned mock to end it.
     */
    static MockedStatic<AppLicensing> licensed(File dir) throws Exception {
        // Version 3.1 here matches the stubbed version numbers below, so the licence fits the
        // application it is checked against.
        ApplicationKeySet keys = new ApplicationKeySet("Made-Up App", 3, 1, new Object[]{"A", "B", "C", "D"}, null);
        Calendar expiry = Calendar.getInstance();
        // Expiry is one year from today; MainWindowTest's About check looks for next year's
        // number.
        expiry.add(Calendar.YEAR, 1);
        File lic = new File(dir, "made-up.lic");
        Files.write(lic.toPath(), keys.createLicense(MachineID.getMachineID(), expiry, 15));
        // A static mock applies only to the calling thread, so licence checks must run on that
        // thread. Each stub points the check at the generated app's name, version, licence file
        // and public key.
        MockedStatic<AppLicensing> m = mockStatic(AppLicensing.class);
        m.when(AppLicensing::getAppName).thenReturn(keys.getAppName());
        m.when(AppLicensing::getMajorVersion).thenReturn(3);
        m.when(AppLicensing::getMinorVersion).thenReturn(1);
        m.when(AppLicensing::getLicenseFilePath).thenReturn(lic.getAbsolutePath());
        m.when(AppLicensing::getPublicKeyStr).thenReturn(keys.getPublicKeyAsString());
        return m;
    }

    /**
     * Builds the main window behind the licence check (see licensed). The settings file goes to
     * dir too (user.home). termsButton is clicked in the terms-of-use dialog.
     */
    static AppPercistViewer window(File dir, String termsButton) throws Exception {
        System.setProperty("user.home", dir.getAbsolutePath());
        // The thread starts before the constructor because the constructor blocks in the modal
        // terms dialog; it waits up to 20 s for that dialog and then clicks termsButton.
        Thread terms = new Thread(() -> click(dialog("FOR RESEARCH USE ONLY"), termsButton));
        terms.start();
        // The mock closes as soon as the constructor returns or throws, and finally waits up to 20
        // s for the terms thread, including when Decline makes the constructor throw Exit.
        try (MockedStatic<AppLicensing> m = licensed(dir)) {
            return new AppPercistViewer();
        } finally {
            terms.join(20000);
        }
    }
}
