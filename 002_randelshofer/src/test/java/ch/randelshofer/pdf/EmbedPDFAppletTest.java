/*
 * Drives the PDF viewer through Swing from end to end. writePDF builds a small four-page document
 * byte by byte, start launches the host frame's main on it, and the tests then press buttons, send
 * keys and mouse clicks, and paint the window into images. From these they check page numbers,
 * zoom factors, rotation, links, printing and error messages. Every read or write of Swing state
 * goes through onEdt, and conditions that settle later are polled with await. The frame and panel
 * fields are set once in open and shared by all tests, so several tests first return to page 1
 * with the Home key.
 */
package ch.randelshofer.pdf;

import static org.junit.jupiter.api.Assertions.*;

import ch.randelshofer.gui.GlassPaneProgressView;
import ch.randelshofer.pdf.action.ViewGoToNextPageAction;
import ch.randelshofer.pdf.action.ViewGoToPreviousPageAction;
import ch.randelshofer.pdf.action.ViewRotatePageAction;
import ch.randelshofer.pdf.action.ViewZoomToFactorAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PDF viewer applet, started by its host EmbedPDFFrame on a PDF of four pages whose first page
 * has a link to page 3. Each page shows "Page n" and a blue box of 120 by 30 at (40, 100).
 */
class EmbedPDFAppletTest {

    @TempDir
    static Path dir;
    /**
     * Opened once in open and shared by the tests; close disposes it along with any other viewer
     * frames.
     */
    static EmbedPDFFrame frame;
    /**
     * The applet's document panel, taken only after it has a loaded document; tests query it
     * through onEdt.
     */
    static JPDFFilePanel panel;

    /** Writes the PDF, with page 3 in the given media box, with a cross-reference table of the exact offsets. */
    static Path writePDF(Path file, String page3Box) throws Exception {
        // Objects are numbered by list position plus one: 1 catalog, 2 page tree, 3 font, 4 to 7
        // the pages, 8 to 11 their content streams, and 12 the link annotation. Every "n 0 R"
        // reference written below depends on this order.
        List<String> objs = new ArrayList<>(Arrays.asList(
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [4 0 R 5 0 R 6 0 R 7 0 R] /Count 4 >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"));
        for (int i = 0; i < 4; i++) {
            // Page i (zero-based) refers to content object 8 + i. For example, the third page (i =
            // 2) gets content 10 and the caller's media box. Only the first page gets annotation
            // 12.
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox " + (i == 2 ? page3Box : "[0 0 300 400]") + " /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (8 + i) + " 0 R" + (i == 0 ? " /Annots [12 0 R]" : "") + " >>");
        }
        for (int i = 0; i < 4; i++) {
            // Draws "Page n" in 36-point Helvetica at (40, 300), then fills a blue rectangle ("0 0
            // 1 rg") at (40, 100) that is 120 by 30; blueBox later looks for that box in painted
            // images.
            String s = "BT /F1 36 Tf 40 300 Td (Page " + (i + 1) + ") Tj ET 0 0 1 rg 40 100 120 30 re f";
            // /Length is the character count, which equals the byte count because only ASCII is
            // written and the file is encoded as ISO-8859-1.
            objs.add("<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream");
        }
        // Rect [40 100 160 130] covers exactly the blue box of page 1, and the destination, object
        // 6, is the third page.
        objs.add("<< /Type /Annot /Subtype /Link /Rect [40 100 160 130] /Border [0 0 0] /Dest [6 0 R /Fit] >>");
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        // The table has objs.size() + 1 entries because entry 0 is the free-list head; with 12
        // objects the header reads "0 13".
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.size(); i++) {
            // The offset is taken before the object is appended, so it is where "n 0 obj" starts.
            // The format gives the 20-character entry PDF expects: ten digits, space, five digits,
            // space, "n", space, newline.
            xref.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        // startxref must give the position of the "xref" keyword, which follows directly after the
        // last object.
        int start = b.length();
        b.append(xref).append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        // ISO-8859-1 maps each char to one byte, so the character offsets counted in b are also
        // the byte offsets in the file.
        return Files.write(file, b.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Runs c on the event dispatch thread and waits for it. A checked or runtime exception thrown
     * inside is stored and rethrown on the calling thread, so it fails the test instead of being
     * lost on the EDT.
     */
    static <T> T onEdt(Callable<T> c) throws Exception {
        AtomicReference<T> r = new AtomicReference<>();
        AtomicReference<Exception> e = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.set(c.call());
            } catch (Exception ex) {
                e.set(ex);
            }
        });
        if (e.get() != null) {
            throw e.get();
        }
        return r.get();
    }

    /**
     * Evaluates the condition on the EDT up to 200 times, 50 ms apart (about ten seconds), and
     * fails with a message naming what was awaited.
     */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (Boolean.TRUE.equals(onEdt(condition))) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the host's main with the argument and returns the frame it opens. */
    static EmbedPDFFrame start(String arg) throws Exception {
        // Frames that existed before the call are excluded, so that when an earlier viewer is
        // still showing (as in the print test) only the new frame is returned.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        // The frame is found by polling, so the test does not depend on whether main has shown it
        // before returning.
        EmbedPDFFrame.main(new String[]{arg});
        AtomicReference<EmbedPDFFrame> f = new AtomicReference<>();
        await("the frame", () -> {
            for (Frame fr : Frame.getFrames()) {
                // If more than one new viewer frame matches, the last one in getFrames order is
                // kept.
                if (fr instanceof EmbedPDFFrame && fr.isShowing() && !before.contains(fr)) {
                    f.set((EmbedPDFFrame) fr);
                }
            }
            return f.get() != null;
        });
        return f.get();
    }

    static EmbedPDFApplet applet(EmbedPDFFrame f) {
        // Assumes the host puts the applet as the first component of its content pane; with
        // another layout the cast fails.
        return (EmbedPDFApplet) f.getContentPane().getComponent(0);
    }

    /**
     * Depth-first walk of the whole tree below c that appends matches to found in visit order and
     * returns it. Callers that take get(0) or get(1), such as the page field and the zoom field,
     * depend on this order.
     */
    static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                find((Container) child, type, found);
            }
        }
        return found;
    }

    /**
     * Toolbar buttons are recognised by the class of their Action, not by text or icon; the first
     * match in tree order is returned.
     */
    static AbstractButton button(Class<?> actionType) {
        for (AbstractButton b : find(panel, AbstractButton.class, new ArrayList<>())) {
            if (actionType.isInstance(b.getAction())) {
                return b;
            }
        }
        throw new AssertionError("no button for " + actionType);
    }

    /**
     * Zero-based page index: the tests expect 0 while the page object's one-based getPageNumber
     * gives 1, and 3 when it gives 4.
     */
    static int page() throws Exception {
        return onEdt(() -> panel.getCurrentPageNumber());
    }

    /**
     * Sends the key press to the page panel through the focus manager's redispatchEvent, so it
     * reaches the panel's key handling without the panel owning focus.
     */
    static void key(int keyCode) throws Exception {
        onEdt(() -> {
            JPDFPagePanel pp = panel.getPagePanel();
            KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(pp,
                    new KeyEvent(pp, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
    }

    static void click(Component c, Point p) throws Exception {
        onEdt(() -> {
            // Sends only a MOUSE_CLICKED event, with no press or release, at p in c's own
            // coordinates: one click, button 1, no modifiers.
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /** Paints the window and returns the part of the image that shows the component. */
    static BufferedImage paint(JComponent c) throws Exception {
        // Paints the whole root pane, so c is drawn as on screen inside its viewport. It then cuts
        // c's bounds down to its visible rectangle, so for a page larger than the viewport only
        // the part in view is returned.
        return onEdt(() -> {
            JComponent root = applet(frame).getRootPane();
            BufferedImage img = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
            root.paint(img.getGraphics());
            // getBounds is in the parent's coordinates, so it is converted from the parent;
            // getVisibleRect is in c's own coordinates, so it is converted from c.
            Rectangle r = SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), root);
            Rectangle visible = SwingUtilities.convertRectangle(c, c.getVisibleRect(), root);
            r = r.intersection(visible);
            return img.getSubimage(r.x, r.y, r.width, r.height);
        });
    }

    /** Bounds of the blue pixels in the image, or null. */
    static Rectangle blueBox(BufferedImage img) {
        Rectangle box = null;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                // A pixel counts as blue when its blue channel exceeds 200 and its red and green
                // are both below 60. For example, 0x0000ff passes, while white (0xffffff) and
                // black fail.
                if ((rgb & 0xff) > 200 && (rgb >> 16 & 0xff) < 60 && (rgb >> 8 & 0xff) < 60) {
                    // The result is the smallest rectangle holding every matching pixel, so it
                    // spans all blue areas in the image together.
                    box = box == null ? new Rectangle(x, y, 1, 1) : box.union(new Rectangle(x, y, 1, 1));
                }
            }
        }
        return box;
    }

    static boolean hasDark(BufferedImage img) {
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                // Only pure black counts. The mask drops the alpha byte, which getRGB sets to 0xff
                // for TYPE_INT_RGB images.
                if ((img.getRGB(x, y) & 0xffffff) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @BeforeAll
    static void open() throws Exception {
        // Here page 3 gets the same 300 by 400 portrait box as the other pages.
        frame = start(writePDF(dir.resolve("four.pdf"), "[0 0 300 400]").toString());
        // Polls because the applet's document panel and its loaded document are not available
        // right after start returns.
        await("the document", () -> applet(frame).pdfDocumentPanel != null && applet(frame).pdfDocumentPanel.getPDF() != null);
        panel = applet(frame).pdfDocumentPanel;
        // Fit Page keeps the whole page, and its blue box, in view.
        onEdt(() -> {
            panel.setZoomPolicy(ZoomPolicy.FIT_PAGE);
            return null;
        });
    }

    @AfterAll
    static void close() throws Exception {
        // Disposes every viewer frame, including the one opened by the print test, which is not
        // disposed there.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof EmbedPDFFrame) {
                f.dispose();
            }
        }
    }

    @Test
    void firstPageRendersAndThumbnailsShow() throws Exception {
        assertEquals(0, page());
        assertEquals(1, onEdt(() -> panel.getPagePanel().getPage().getPageNumber()));
        // The page is drawn some time after it becomes current, so this polls up to 100 times, 50
        // ms apart, until both the black text and the blue box appear.
        for (int i = 0; i < 100 && !(hasDark(paint(panel.getPagePanel())) && blueBox(paint(panel.getPagePanel())) != null); i++) {
            Thread.sleep(50);
        }
        assertTrue(hasDark(paint(panel.getPagePanel())), "text of page 1");
        assertNotNull(blueBox(paint(panel.getPagePanel())), "box of page 1");
        // The thumbnail strip must be laid out more than 80 pixels wide before its painting is
        // checked.
        await("thumbnails in view", () -> panel.getThumbnailsPanel().getVisibleRect().width > 80);
        for (int i = 0; i < 100 && blueBox(paint(panel.getThumbnailsPanel())) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(blueBox(paint(panel.getThumbnailsPanel())), "thumbnail boxes");
    }

    @Test
    void nextPreviousFirstLastByButtonAndKey() throws Exception {
        // The page index is read straight after each step with no waiting, so Home, End, Up, Down
        // and the buttons must all change the page on the EDT before returning. End goes to index
        // 3, Up goes back one, and Down goes forward one.
        key(KeyEvent.VK_HOME);
        assertEquals(0, page());
        onEdt(() -> { button(ViewGoToNextPageAction.class).doClick(); return null; });
        assertEquals(1, page());
        onEdt(() -> { button(ViewGoToPreviousPageAction.class).doClick(); return null; });
        assertEquals(0, page());
        key(KeyEvent.VK_END);
        assertEquals(3, page());
        assertEquals(4, onEdt(() -> panel.getPagePanel().getPage().getPageNumber()));
        key(KeyEvent.VK_UP);
        assertEquals(2, page());
        key(KeyEvent.VK_HOME);
        assertEquals(0, page());
        key(KeyEvent.VK_DOWN);
        assertEquals(1, page());
    }

    @Test
    void pageField() throws Exception {
        onEdt(() -> {
            // The page field is the first text field in tree order. Entering the one-based "3"
            // selects index 2, and the field still shows "3" afterwards.
            JTextField field = find(panel, JTextField.class, new ArrayList<>()).get(0);
            field.setText("3");
            field.postActionEvent();
            return null;
        });
        assertEquals(2, page());
        assertEquals("3", onEdt(() -> find(panel, JTextField.class, new ArrayList<>()).get(0).getText()));
    }

    @Test
    void zoomSliderAndField() throws Exception {
        JViewport vp = onEdt(() -> (JViewport) panel.getPagePanel().getParent());
        // Setting the slider to 100 must switch to fixed size with a factor of 2^1.6 (about 3.03);
        // this is the only slider value checked.
        onEdt(() -> { find(panel, JSlider.class, new ArrayList<>()).get(0).setValue(100); return null; });
        assertEquals(ZoomPolicy.FIXED_SIZE, onEdt(() -> panel.getZoomPolicy()));
        assertEquals(Math.pow(2, 1.6), onEdt(() -> panel.getPagePanel().getPreferredZoomFactor()), 1e-9);

        // The zoom field is the second text field in find's tree order.
        JTextField zoomField = onEdt(() -> find(panel, JTextField.class, new ArrayList<>()).get(1));
        String[] inputs = {"50 %", "Fit Width", "Fit Height", "Fit Page"};
        for (String input : inputs) {
            onEdt(() -> { zoomField.setText(input); zoomField.postActionEvent(); return null; });
            // await is used only to run validate on the EDT and returns true at once. Validating
            // forces layout, so the viewport extent read below matches the new zoom.
            await("layout after " + input, () -> { frame.getRootPane().validate(); return true; });
            double zoom = onEdt(() -> panel.getPagePanel().getPreferredZoomFactor());
            Insets i = onEdt(() -> panel.getPagePanel().getInsets());
            // The usable area is the viewport extent minus the page panel's insets. Fit Width must
            // give w / 300 for the 300-point-wide page, so w = 600 gives 2.0. Fit Page takes the
            // smaller of the width and height ratios so that the whole 300 by 400 page fits.
            int w = onEdt(() -> vp.getExtentSize().width) - i.left - i.right;
            int h = onEdt(() -> vp.getExtentSize().height) - i.top - i.bottom;
            switch (input) {
                case "50 %": assertEquals(0.5, zoom, 1e-9); break;
                case "Fit Width": assertEquals(w / 300d, zoom, 1e-9); break;
                case "Fit Height": assertEquals(h / 400d, zoom, 1e-9); break;
                default: assertEquals(Math.min(w / 300d, h / 400d), zoom, 1e-9);
            }
        }
        // a fixed factor leaves the fit policy
        onEdt(() -> { new ViewZoomToFactorAction(panel, 2.0).actionPerformed(null); return null; });
        await("layout after factor 2", () -> { frame.getRootPane().validate(); return true; });
        assertEquals(ZoomPolicy.FIXED_SIZE, onEdt(() -> panel.getZoomPolicy()));
        assertEquals(2.0, onEdt(() -> panel.getPagePanel().getPreferredZoomFactor()), 1e-9);
        // The field shows the zoom factor of the painted page in percent.
        await("zoom field", () -> {
            // Paints immediately on each poll because the field must match the factor of the page
            // as painted. The expected text is that factor times 100 with at most one decimal, so
            // 2.0 gives "200".
            applet(frame).getRootPane().paintImmediately(applet(frame).getRootPane().getBounds());
            return zoomField.getText().equals(new java.text.DecimalFormat("#.#").format(panel.getPagePanel().getZoomFactor() * 100));
        });
    }

    @Test
    void rotate() throws Exception {
        key(KeyEvent.VK_HOME);
        // Resets to Fit Page, since the zoom test may have left a fixed factor and test order is
        // not fixed.
        onEdt(() -> { panel.setZoomPolicy(ZoomPolicy.FIT_PAGE); return null; });
        Rectangle before = null;
        for (int i = 0; i < 100 && (before = blueBox(paint(panel.getPagePanel()))) == null; i++) {
            Thread.sleep(50);
        }
        // When upright, the 120 by 30 box is wider than it is tall.
        assertTrue(before.width > before.height, "box upright: " + before);
        onEdt(() -> { button(ViewRotatePageAction.class).doClick(); return null; });
        assertEquals(90, onEdt(() -> panel.getPagePanel().getPage().getRotation()));
        // After one turn the rotation is 90 and the page's width reads 400, so width and height
        // have swapped.
        assertEquals(400f, onEdt(() -> panel.getPagePanel().getPage().getWidth()));
        Rectangle after = null;
        // Polls until the repainted box is taller than it is wide, since the turned page is drawn
        // later than the rotation changes.
        for (int i = 0; i < 100 && ((after = blueBox(paint(panel.getPagePanel()))) == null || after.width > after.height); i++) {
            Thread.sleep(50);
        }
        assertTrue(after.height > after.width, "box turned: " + after);
    }

    @Test
    void thumbnailClickGoesToItsPage() throws Exception {
        key(KeyEvent.VK_HOME);
        JPDFThumbnailsPanel t = panel.getThumbnailsPanel();
        // The cell height is the strip's preferred inner height divided by the four pages.
        // Clicking the middle of cell n (zero-based) must select page n; for example, cell * 3 +
        // cell / 2 is the middle of the fourth cell, which is index 3.
        int cell = onEdt(() -> (t.getPreferredSize().height - t.getInsets().top - t.getInsets().bottom) / 4);
        click(t, new Point(onEdt(() -> t.getWidth() / 2), cell * 3 + cell / 2));
        assertEquals(3, page());
        click(t, new Point(onEdt(() -> t.getWidth() / 2), cell + cell / 2));
        assertEquals(1, page());
    }

    @Test
    void linkGoesToItsPage() throws Exception {
        key(KeyEvent.VK_HOME);
        // The page panel is painted once before the point is mapped, so the mapping uses the page
        // as currently drawn.
        paint(panel.getPagePanel());
        // Page point (100, 115) is the centre of the link rectangle [40 100 160 130]. Clicking its
        // view position must follow the link to the third page, index 2.
        Point p = onEdt(() -> panel.getPagePanel().pageToView(new Point2D.Float(100, 115)));
        click(panel.getPagePanel(), p);
        assertEquals(2, page());
    }

    /** Clicks the print button of the panel and returns the print dialog it shows. */
    static Dialog printDialog(JPDFFilePanel panel) throws Exception {
        // The print button is found by its tooltip. It is clicked with invokeLater because the
        // click may show a modal dialog, which would keep invokeAndWait from returning until the
        // dialog closed.
        AbstractButton print = onEdt(() -> {
            for (AbstractButton b : find(panel, AbstractButton.class, new ArrayList<>())) {
                if ("Click to print the document".equals(b.getToolTipText())) {
                    return b;
                }
            }
            return null;
        });
        SwingUtilities.invokeLater(print::doClick);
        AtomicReference<Dialog> dialog = new AtomicReference<>();
        await("the print dialog", () -> {
            for (Window w : Window.getWindows()) {
                // Any showing Dialog is accepted; if there are several, the last one in getWindows
                // order is used.
                if (w instanceof Dialog && w.isShowing()) {
                    dialog.set((Dialog) w);
                }
            }
            return dialog.get() != null;
        });
        return dialog.get();
    }

    @Test
    void printDialogCancelled() throws Exception {
        Dialog dialog = printDialog(panel);
        assertFalse(onEdt(() -> panel.isEnabled()), "panel disabled while printing");
        // Closing the dialog with WINDOW_CLOSING, as its close box would, must re-enable the panel
        // and hide the applet's glass pane.
        onEdt(() -> { dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)); return null; });
        await("the panel enabled again", () -> panel.isEnabled() && !applet(frame).getGlassPane().isVisible());
    }

    /**
     * Prints a PDF whose page 3 is landscape to a PostScript stream: the portrait pages stand upright
     * on the sheet and the landscape page lies turned, so no page is turned by the page before it.
     */
    @Test
    void printTurnsOnlyTheLandscapePage() throws Exception {
        Path ps = dir.resolve("print.ps");
        // Installs a lookup whose only and default service is a PostScript stream service writing
        // to print.ps, so the print dialog's default target produces a file the test can inspect.
        OutputStream out = Files.newOutputStream(ps);
        PrintService service = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(null, "application/postscript")[0]
                .getPrintService(out);
        PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
            public PrintService getDefaultPrintService() { return service; }
            public PrintService[] getPrintServices() { return new PrintService[]{service}; }
            public PrintService[] getPrintServices(DocFlavor f, AttributeSet a) { return getPrintServices(); }
            public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] f, AttributeSet a) { return new MultiDocPrintService[0]; }
        });
        // Media box [-100 100 300 400] is 400 wide and 300 tall, a landscape page with its origin
        // moved.
        EmbedPDFApplet a = applet(start(writePDF(dir.resolve("mixed.pdf"), "[-100 100 300 400]").toString()));
        await("the document", () -> a.pdfDocumentPanel != null && a.pdfDocumentPanel.getPDF() != null);
        JDialog dialog = (JDialog) printDialog(a.pdfDocumentPanel);
        // Pressing the dialog's default button starts the job; the panel becoming enabled again
        // marks the job's end.
        onEdt(() -> { dialog.getRootPane().getDefaultButton().doClick(); return null; });
        await("the print job", () -> a.pdfDocumentPanel.isEnabled());
        // The stream is closed only after the job has ended, so everything it wrote is in the file
        // before the file is read.
        out.close();
        // The first transform drawn on each page: [a b c d e f] concat, upright when b is 0 and a positive
        List<String> pages = new ArrayList<>();
        // Each chunk after a "%%Page: " comment holds one printed page, and the first matrix
        // before "concat" in it decides that page. For example, [1 0 0 1 x y] has b = 0 and a > 0,
        // so it counts as upright; a quarter turn has a = 0 and b ≠ 0.
        for (String page : Files.readString(ps, StandardCharsets.ISO_8859_1).split("%%Page: ")) {
            Matcher m = Pattern.compile("\\[(\\S+) (\\S+) \\S+ \\S+ \\S+ \\S+\\] concat").matcher(page);
            if (m.find()) {
                pages.add(Double.parseDouble(m.group(2)) == 0 && Double.parseDouble(m.group(1)) > 0 ? "upright" : "turned");
            }
        }
        assertEquals(Arrays.asList("upright", "upright", "turned", "upright"), pages);
    }

    /** Waits for the applet to settle and returns the text of its glass pane's error label. */
    static String error(String arg) throws Exception {
        // After the panel exists, waits a fixed 500 ms for loading to fail and the message to
        // appear. It then returns the text of the first visible label in the glass pane whose red
        // channel is 0xcc, or null if none matches. The frame is disposed before returning.
        EmbedPDFFrame f = start(arg);
        EmbedPDFApplet a = applet(f);
        await("the panel", () -> a.pdfDocumentPanel != null);
        Thread.sleep(500);
        String text = onEdt(() -> {
            Component glass = a.getGlassPane();
            assertTrue(glass instanceof GlassPaneProgressView && glass.isVisible(), "progress view shown");
            for (JLabel l : find((Container) glass, JLabel.class, new ArrayList<>())) {
                if (l.isVisible() && l.getForeground().getRed() == 0xcc) {
                    return l.getText();
                }
            }
            return null;
        });
        f.dispose();
        return text;
    }

    @Test
    void missingFileOrBadParameterShowsError() throws Exception {
        // A missing file must produce a message starting with the load failure. An argument with
        // the unknown "nosuch:" prefix must be rejected with a message naming the parameter.
        assertTrue(error(dir.resolve("missing.pdf").toString()).startsWith("<html>Couldn't load the PDF document."));
        assertEquals("<html>Illegal value for parameter pdf: nosuch:x.pdf", error("nosuch:x.pdf"));
    }

    /** A page panel wider than its turned page: the page is centred, so its x and y offsets differ. */
    @Test
    void linkOnATurnedPageIsFound() throws Exception {
        // Each rotation gets a new page panel in a 1000 by 400 frame on the first page, which
        // carries the link.
        for (int rotation : new int[]{180, 90, 270}) {
            JPDFPagePanel pp = new JPDFPagePanel();
            JFrame f = onEdt(() -> {
                JFrame fr = new JFrame();
                fr.add(pp);
                pp.setPDF(panel.getPDF());
                pp.setPage(panel.getPDF().getPage(1, true));
                pp.setRotation(rotation);
                fr.setSize(1000, 400);
                fr.setVisible(true);
                return fr;
            });
            Rectangle box = null;
            for (int i = 0; i < 100 && ((box = blueBox(onEdt(() -> {
                BufferedImage img = new BufferedImage(pp.getWidth(), pp.getHeight(), BufferedImage.TYPE_INT_RGB);
                pp.paint(img.getGraphics());
                return img;
            }))) == null || (box.width > box.height) != (rotation == 180)); i++) {
                Thread.sleep(50);
            }
            // The centre of the painted blue box lies on the link rectangle whatever the turn, so
            // getLinkAt must find the link there; finally disposes each frame even when the check
            // fails.
            Point centre = new Point(box.x + box.width / 2, box.y + box.height / 2);
            try {
                assertNotNull(onEdt(() -> pp.getLinkAt(centre)), "link of the page turned by " + rotation + " at " + centre);
            } finally {
                f.dispose();
            }
        }
    }
}
