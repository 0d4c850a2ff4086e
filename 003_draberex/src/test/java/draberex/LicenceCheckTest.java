/*
 * Runs the program's main with exits trapped and answers its licence dialogs through Gui, checking
 * where each button leads and which exit status results. Every test starts with a temporary home
 * folder and no file at the licence path AppLicensing gives. Only licenseArgumentOnlyChecks and
 * decliningTheTermsOfUseExits place the generated licence of Gui.licensed behind the check. The
 * trap is set before each test and released after it.
 */
package draberex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Utilities.License;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The licence check as the program runs it: AppLicensing holds no key, so no licence is valid.
 */
class LicenceCheckTest {

    @TempDir
    File dir;

    /**
     * The path is taken from the real AppLicensing when the test instance is made, before any mock
     * exists.
     */
    private final File lic = new File(AppLicensing.getLicenseFilePath());

    @BeforeEach
    void noLicenceFile() {
        System.setProperty("user.home", dir.getAbsolutePath());
        // Deleting the file means each test takes the not-found path from the start.
        lic.delete();
        Gui.trapExit();
    }

    @AfterEach
    void release() {
        lic.delete();
        Gui.release();
    }

    /** Runs main on its own thread; returns the exit status it ended with. */
    private static Thread main(String... args) {
        // A trapped System.exit arrives as Gui.Exit and is swallowed, so the thread ends quietly
        // while the status stays in Gui.lastExit.
        Thread t = new Thread(() -> {
            try {
                AppPercistViewer.main(args);
            } catch (Gui.Exit ex) {
                // the trapped System.exit
            }
        });
        t.start();
        return t;
    }

    @Test
    void startOpensLicenceDialogAndCancelExits() throws Exception {
        main();
        Dialog d = Gui.dialog("Valid License file not found!");
        assertTrue(Gui.holdsText(d, "Load file") && Gui.holdsText(d, "Request License"));
        Gui.click(d, "Cancel");
        // Polls for up to 200 × 50 ms = 10 s for the exit status to appear.
        for (int i = 0; i < 200 && Gui.lastExit == null; i++) Gui.sleep(50);
        assertEquals(0, Gui.lastExit);
    }

    @Test
    void requestLicenseShowsThisMachinesRequest() throws Exception {
        Thread t = main("/license");
        Gui.click(Gui.dialog("Valid License file not found!"), "Request License");
        // The same request text is built from the real AppLicensing name and version; the dialog
        // must show exactly that.
        String request = new License(AppLicensing.getAppName(), AppLicensing.getMajorVersion(),
                AppLicensing.getMinorVersion()).getLicenseRequest();
        Dialog d = Gui.dialog(request);
        // Disposing the request dialog lets main go on; the test then expects exit status 0.
        Gui.onEdt(d::dispose);
        t.join(20000);
        assertEquals(0, Gui.lastExit);
    }

    @Test
    void loadFileCopiesTheLicenceInAChildProcessAndChecksAgain() throws Exception {
        File chosen = new File(dir, "site.lic");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(chosen.toPath(), bytes);
        Thread t = main("/license");
        Gui.click(Gui.dialog("Valid License file not found!"), "Load file");
        Dialog d = Gui.dialog(w -> Gui.find(w, JFileChooser.class, c -> true) != null);
        JFileChooser fc = Gui.find(d, JFileChooser.class, c -> true);
        Gui.onEdt(() -> {
            fc.setSelectedFile(chosen);
            fc.approveSelection();
        });
        // copied by the child JVM, then checked again: without the vendor's key it is invalid
        Dialog invalid = Gui.dialog("Invalid License file found!");
        assertArrayEquals(bytes, Files.readAllBytes(lic.toPath()));
        Gui.click(invalid, "Cancel");
        t.join(20000);
        assertEquals(0, Gui.lastExit);
    }

    @Test
    void decliningTheTermsOfUseExits() throws Exception {
        // The Exit caused by declining must surface from the constructor that Gui.window runs on
        // the test thread, with status 0.
        Gui.Exit exit = assertThrows(Gui.Exit.class, () -> Gui.window(dir, "Decline"));
        assertEquals(0, exit.status);
    }

    @Test
    void licenseArgumentOnlyChecks() throws Exception {
        // The clicker starts first because main blocks in the modal "Valid license found!" message
        // until OK is pressed.
        Thread ok = new Thread(() -> Gui.click(Gui.dialog("Valid license found!"), "OK"));
        ok.start();
        try (org.mockito.MockedStatic<AppLicensing> m = Gui.licensed(dir)) {
            // The mock is bound to this thread, so main runs here rather than on its own thread.
            // With /license it checks, then exits; the last assertion confirms that no main window
            // was shown.
            assertThrows(Gui.Exit.class, () -> AppPercistViewer.main(new String[]{"/license"}));
        }
        ok.join(20000);
        assertEquals(0, Gui.lastExit);
        assertTrue(java.util.Arrays.stream(java.awt.Window.getWindows()).noneMatch(w -> w instanceof AppPercistViewer && w.isShowing()));
    }
}
