/*
 * Starts MultiShow through Main.main with a PNG and a three-page TIFF, waits until both windows
 * show their files, and keeps the FrameApplication for later use. Tests then open further files
 * through that application, switch the View As menu, and inspect the components of the view that
 * shows each file. Every Swing access goes through onEDT, and waitFor polls a condition on the
 * event thread, because views load and switch after the call that starts them returns. Views are
 * found by scanning the application's frames. They stay open across tests until stop removes them.
 */
package ch.randelshofer.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.randelshofer.io.AcceptAllFileFilter;
import ch.randelshofer.multishow.Main;
import ch.randelshofer.multishow.MultiShowView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.ProcessorModel;
import javax.media.format.AudioFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jhotdraw.app.FrameApplication;
import org.jhotdraw.gui.JFileURIChooser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.monte.media.binary.BinaryPanel;
import org.monte.media.eightsvx.EightSVXDecoder;

/** Runs MultiShow from its start, under a display, on small files made here. */
@Timeout(60)
class MultiShowTest {
    /**
     * Created once for the class and shared by every test; files written inside tests also live
     * here until the class ends.
     */
    @TempDir
    static File dir;
    /**
     * Written once in start and only read afterwards; views opened on them stay open from one test
     * to the next.
     */
    static File png, tiff, jpeg, ilbm, svx;
    /**
     * Taken from the first view after start, so every test opens, adds and looks up views through
     * the application that Main created.
     */
    static FrameApplication app;

    @BeforeAll
    static void start() throws Exception {
        png = TestFiles.png(dir);
        tiff = TestFiles.tiff(dir);
        jpeg = TestFiles.jpegWithExif(dir);
        ilbm = TestFiles.ilbm(dir);
        svx = TestFiles.eightSVX(dir);
        // Only the PNG and TIFF are passed on the command line, so views() holds exactly these two
        // at this point.
        Main.main(new String[]{png.getPath(), tiff.getPath()});
        // A view with a URI has its file; the check is polled because the windows and their
        // reading may complete after main returns.
        waitFor(() -> views().size() == 2 && views().stream().allMatch(v -> v.getURI() != null));
        app = (FrameApplication) views().get(0).getApplication();
    }

    @AfterAll
    static void stop() throws Exception {
        // Runs on the event thread because removing and disposing views touches Swing components.
        onEDT(() -> {
            for (org.jhotdraw.app.View v : app.views()) {
                app.remove(v);
                v.dispose();
            }
            return null;
        });
    }

    static <T> T onEDT(Callable<T> c) throws Exception {
        // One-element arrays carry the result and the exception out of the lambda, since it cannot
        // assign local variables of this method.
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (Exception e) {
                // Only Exceptions are caught here; an Error such as the AssertionError in
                // viewAsItem escapes the runnable, and invokeAndWait reports it wrapped in an
                // InvocationTargetException.
                error[0] = e;
            }
        });
        if (error[0] != null) {
            // Rethrown on the calling thread so that a failure inside the Callable fails the test
            // instead of being lost on the event thread.
            throw error[0];
        }
        // Unchecked cast; a Callable used only for its side effect returns null, and null is what
        // the caller gets.
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls at most 200 times with 50 ms pauses, about 10 seconds, and stops as soon as the
        // condition holds.
        for (int i = 0; i < 200 && !onEDT(condition::getAsBoolean); i++) {
            Thread.sleep(50);
        }
        // Checks once more after the loop, so a condition that never became true fails with the
        // message timed out.
        assertTrue(onEDT(condition::getAsBoolean), "timed out");
    }

    static List<MultiShowView> views() {
        List<MultiShowView> views = new ArrayList<MultiShowView>();
        // Frame.getFrames also returns disposed frames, so isDisplayable keeps only live windows;
        // a frame counts as a view window when the first component of its content pane is a
        // MultiShowView.
        for (Frame f : Frame.getFrames()) {
            if (f.isDisplayable() && f instanceof JFrame && ((JFrame) f).getContentPane().getComponentCount() > 0
                    && ((JFrame) f).getContentPane().getComponent(0) instanceof MultiShowView) {
                views.add((MultiShowView) ((JFrame) f).getContentPane().getComponent(0));
            }
        }
        return views;
    }

    static MultiShowView viewOf(File file) {
        for (MultiShowView v : views()) {
            // Matches by URI, so the result is null for a file that no window shows or whose view
            // has no URI yet.
            if (file.toURI().equals(v.getURI())) {
                return v;
            }
        }
        return null;
    }

    static MultiShowView open(File file) throws Exception {
        // The wait below ends once the view returned by open reports a URI.
        MultiShowView v = (MultiShowView) onEDT(() -> app.open(file.toURI()));
        waitFor(() -> v.getURI() != null);
        return v;
    }

    /** The item of the View As menu in the window of the view. */
    static JMenuItem viewAsItem(MultiShowView v, String name) throws Exception {
        return onEDT(() -> {
            // Takes the second menu of the frame's menu bar as the View menu and its first entry
            // as the View As submenu; an unknown name throws an AssertionError, which reaches the
            // caller through onEDT.
            JMenu viewMenu = app.getFrame(v).getJMenuBar().getMenu(1);
            JMenu viewAs = (JMenu) viewMenu.getMenuComponent(0);
            for (Component c : viewAs.getMenuComponents()) {
                if (((JMenuItem) c).getText().equals(name)) {
                    return (JMenuItem) c;
                }
            }
            throw new AssertionError("no View As " + name);
        });
    }

    static void viewAs(MultiShowView v, String name, Class<?> viewClass) throws Exception {
        JMenuItem item = viewAsItem(v, name);
        onEDT(() -> {
            // doClick selects the item and fires its action as a user click would.
            item.doClick();
            return null;
        });
        // The switch may finish after the click returns, so the test waits until the view's
        // command object is of the requested class.
        waitFor(() -> viewClass.isInstance(v.getCommandObject()));
    }

    static <T extends Component> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Depth-first search: a component is added before the matches inside it, so get(0) in the
        // tests is the first match in this order; the root container itself is never included.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    static BufferedImage paint(Component c) throws Exception {
        return onEDT(() -> {
            // Math.max(1, ...) keeps the image at least 1 x 1, since BufferedImage rejects a zero
            // width or height, as a component not yet laid out would have.
            BufferedImage img = new BufferedImage(Math.max(1, c.getWidth()), Math.max(1, c.getHeight()), BufferedImage.TYPE_INT_RGB);
            // Paints the component directly into an off-screen RGB image, so pixel checks read
            // what the component draws.
            c.paint(img.getGraphics());
            return img;
        });
    }

    @Test
    void imageIOViewShowsPNGAndThumbnailsOfAMultiImageFile() throws Exception {
        ImageIOView single = (ImageIOView) viewOf(png).getCommandObject();
        // picture.png is 64 x 48, and a single-image file keeps the thumbnail list hidden.
        assertEquals(64, single.imagePanel.getImage().getWidth(null));
        assertFalse(single.listScrollPane.isVisible());

        MultiShowView v = viewOf(tiff);
        ImageIOView multi = (ImageIOView) v.getCommandObject();
        // Thumbnails may be added after the view appears, so the test waits until all three pages
        // of the TIFF are listed.
        waitFor(() -> multi.imageList.getModel().getSize() == 3);
        assertTrue(multi.listScrollPane.isVisible());
        assertEquals(128, ((ImageView.ImageListItem) multi.imageList.getModel().getElementAt(2)).getThumbnail().getIconWidth());
        assertEquals("MultiShow: pages.tif as Image", app.getFrame(v).getTitle());
        // Selecting the third thumbnail shows the third (blue) image
        onEDT(() -> {
            multi.imageList.setSelectedIndex(2);
            return null;
        });
        BufferedImage shown = (BufferedImage) multi.imagePanel.getImage();
        // Pixel (1, 1) lies outside the white oval, which starts at (10, 7) on a 40 x 30 page, so
        // it shows the page colour; the alpha byte is masked off.
        assertEquals(0x0000ff, shown.getRGB(1, 1) & 0xffffff);
    }

    @Test
    void viewAsShowsTheEXIFDirectoriesTagsAndHexOfAJPEG() throws Exception {
        MultiShowView v = open(jpeg);
        assertInstanceOf(ImageIOView.class, v.getCommandObject());
        viewAs(v, "EXIF", EXIFView.class);
        EXIFView exif = (EXIFView) v.getCommandObject();
        // Choosing EXIF selects that item and deselects Image, so only one View As item is
        // selected at a time.
        assertTrue(viewAsItem(v, "EXIF").isSelected());
        assertFalse(viewAsItem(v, "Image").isSelected());
        // The tree is filled after the switch; more than one row means the root has children.
        waitFor(() -> exif.getTree().getRowCount() > 1);

        DefaultMutableTreeNode root = (DefaultMutableTreeNode) exif.getTree().getModel().getRoot();
        assertEquals("Image 0", root.getUserObject().toString());
        // IFD0 and IFD1 of the EXIF segment appear as TIFF 0 and TIFF 1 under the root.
        assertEquals("[TIFF 0, TIFF 1]", Arrays.toString(new Object[]{root.getChildAt(0), root.getChildAt(1)}));
        // The EXIF IFD is reached through the pointer entry of IFD0, so it is the first child of
        // TIFF 0.
        DefaultMutableTreeNode exifNode = (DefaultMutableTreeNode) root.getChildAt(0).getChildAt(0);
        assertEquals("EXIF 0", exifNode.toString());
        onEDT(() -> {
            exif.getTree().setSelectionPath(new TreePath(exifNode.getPath()));
            return null;
        });
        JTable table = find(exif, JTable.class).get(0);
        // Column 1 holds the tag name and column 3 its value; row 0 is the only entry of the EXIF
        // IFD.
        assertEquals("Date Time Original", table.getValueAt(0, 1));
        assertEquals("2024:01:02 03:04:05", table.getValueAt(0, 3));
        // IFD1 holds the thumbnail, decoded into an image
        onEDT(() -> {
            exif.getTree().setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(1)).getPath()));
            return null;
        });
        assertEquals("JPEG Thumbnail Image", table.getValueAt(2, 1));
        assertInstanceOf(BufferedImage.class, table.getValueAt(2, 3));

        // Without the struct table the TIFF stream shows as hex, with the entries highlighted
        onEDT(() -> {
            exif.getViewProperties().put("showStruct", "false");
            return null;
        });
        BinaryPanel hex = find(exif, BinaryPanel.class).get(0);
        assertTrue(hex.isShowing());
        // The hex panel holds the whole TIFF stream: 128 bytes of header, IFDs, padding and
        // strings, plus the thumbnail, whose length comes from encoding the same 16 x 12 red
        // picture again.
        assertEquals(128 + TestFiles.jpeg(TestFiles.picture(16, 12, java.awt.Color.red)).length, hex.getModel().getLength());
        onEDT(() -> {
            exif.getViewProperties().put("showStruct", "true");
            return null;
        });
    }

    @Test
    void ilbmCyclesItsColoursAndInfoShowsTheView() throws Exception {
        MultiShowView v = open(ilbm);
        ILBMView view = (ILBMView) v.getCommandObject();
        // The CRNG chunk of cycle.iff gives the image a colour range, so colour cycling is
        // available.
        assertTrue(view.imageSource.isColorCyclingAvailable());
        waitFor(() -> view.imagePanel.getImage().getWidth(null) == 32);
        // Column 5 starts with colour 1 (red); the range 1..4 cycles at 60 steps a second
        HashSet<Integer> seen = new HashSet<Integer>();
        // Twelve paints 23 ms apart span about a quarter of a second, roughly 16 steps at 60 steps
        // a second, so at least two colours must appear at pixel (5, 2).
        for (int i = 0; i < 12; i++) {
            seen.add(paint(view.imagePanel).getRGB(5, 2) & 0xffffff);
            Thread.sleep(23);
        }
        assertTrue(seen.size() >= 2, "colours seen: " + seen);
        assertTrue(view.colorCyclingItem.isSelected());

        // Tab stops the cycling and shows the original colours
        onEDT(() -> {
            // The toggleColorCycle action is called directly with a null event instead of a key
            // press.
            view.getActionMap().get("toggleColorCycle").actionPerformed(null);
            return null;
        });
        assertFalse(view.colorCyclingItem.isSelected());
        // Gives the view 100 ms after the toggle before the pixel is read.
        Thread.sleep(100);
        assertEquals(0xff0000, paint(view.imagePanel).getRGB(5, 2) & 0xffffff);

        onEDT(() -> {
            app.getActionMap(v).get("view.info").actionPerformed(null);
            return null;
        });
        String info = onEDT(() -> {
            // The info dialog is looked up among the windows owned by the view's window; the text
            // comes from the first JTextArea of the first visible JDialog, and the result is null
            // when none is open.
            for (java.awt.Window w : SwingUtilities.getWindowAncestor(v).getOwnedWindows()) {
                if (w instanceof javax.swing.JDialog && w.isVisible()) {
                    return find((Container) w, javax.swing.JTextArea.class).get(0).getText();
                }
            }
            return null;
        });
        assertTrue(info.startsWith("IFF ILBM View") && info.contains("Number of Planes: 4") && info.contains("Color Cycles: 1"), info);
        onEDT(() -> {
            // Closes the info dialog so that it is not left open for later tests.
            v.disposeDialogs();
            return null;
        });
    }

    @Test
    void aFileFilterPicksTheView() throws Exception {
        // The view is created, added and shown by hand rather than through open, so that read can
        // be given the chooser.
        MultiShowView v = onEDT(() -> (MultiShowView) app.createView());
        JFileURIChooser chooser = new JFileURIChooser();
        AcceptAllFileFilter filter = new AcceptAllFileFilter("Image Javax Image IO (IIO)");
        chooser.addChoosableFileFilter(filter);
        // The chooser's selected filter names the Image IO view, and the assertions below expect
        // the ILBM file to be read by ImageIOView instead of ILBMView.
        chooser.setFileFilter(filter);
        onEDT(() -> {
            app.add(v);
            app.show(v);
            return null;
        });
        // Called on the test thread; the command object is checked as soon as read returns.
        v.read(ilbm.toURI(), chooser);
        ImageIOView view = (ImageIOView) v.getCommandObject();
        assertEquals(32, view.imagePanel.getImage().getWidth(null));
    }

    @Test
    void eightSVXListsItsSampleWithPlayLoopStop() throws Exception {
        MultiShowView v = open(svx);
        EightSVXView view = (EightSVXView) v.getCommandObject();
        JList<?> list = find(view, JList.class).get(0);
        EightSVXDecoder.Sample sample = (EightSVXDecoder.Sample) list.getSelectedValue();
        assertEquals("Beep, 800 samples at 8000 Hz", sample.toString());
        // True only when the system can provide a Clip line.
        boolean audio = javax.sound.sampled.AudioSystem.isLineSupported(new javax.sound.sampled.Line.Info(javax.sound.sampled.Clip.class));
        for (String button : new String[]{"Play", "Loop", "Stop"}) {
            // Each button is found by its text; after Play and Loop the sample is active only if
            // audio works, and after Stop it is never active.
            JButton b = find(view, JButton.class).stream().filter(x -> x.getText().equals(button)).findFirst().get();
            onEDT(() -> {
                b.doClick();
                return null;
            });
            // Without a sound device (as under CI) the clip cannot open and nothing plays
            assertEquals(audio && !button.equals("Stop"), sample.isActive(), button);
        }
    }

    @Test
    void aiffOpensInTheAudioView() throws Exception {
        File aiff = new File(dir, "tone.aiff");
        // 8000 Hz, 8-bit, mono, signed, big-endian, so the 800 zero bytes are 800 frames of
        // silence, a tenth of a second.
        javax.sound.sampled.AudioFormat format = new javax.sound.sampled.AudioFormat(8000, 8, 1, true, true);
        javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new java.io.ByteArrayInputStream(new byte[800]),
                format, 800), javax.sound.sampled.AudioFileFormat.Type.AIFF, aiff);
        MultiShowView v = open(aiff);
        assertInstanceOf(AudioView.class, v.getCommandObject());
        // The Audio item of View As is the selected one for this file.
        assertTrue(viewAsItem(v, "Audio").isSelected());
    }

    /**
     * A PRIV frame in the ID3v2 tag holds bytes that JMF's parser takes for the header of a 44.1 kHz
     * stereo frame; the MP3 behind the tag, tone22k.mp3 (0.3 s of 440 Hz by lame), is 22.05 kHz mono.
     * JMF decodes it with the MP3 decoder that MultiShow registered at its start.
     */
    @Test
    void mp3BehindAnID3v2TagDecodesAtItsOwnRate() throws Exception {
        File mp3 = new File(dir, "tagged.mp3");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(mp3)) {
            out.write("ID3\3\0\0\0\0\0\24PRIV\0\0\0\12\0\0x\0\377\373\220\104\0\0\0\0".getBytes("ISO-8859-1"));
            out.write(MultiShowTest.class.getResourceAsStream("tone22k.mp3").readAllBytes());
        }
        // A realized Processor that must output linear audio in raw form, so its output stream
        // carries the decoded samples and their format.
        Processor p = Manager.createRealizedProcessor(new ProcessorModel(new MediaLocator(mp3.toURI().toURL()),
                new Format[]{new AudioFormat(AudioFormat.LINEAR)}, new ContentDescriptor(ContentDescriptor.RAW)));
        java.util.concurrent.atomic.AtomicReference<Format> decoded = new java.util.concurrent.atomic.AtomicReference<Format>();
        ((PushBufferDataSource) p.getDataOutput()).getStreams()[0].setTransferHandler(stream -> {
            Buffer b = new Buffer();
            try {
                stream.read(b);
            } catch (java.io.IOException e) {
                return;
            }
            if (b.getLength() > 0) {
                decoded.compareAndSet(null, b.getFormat());
            }
        });
        p.getDataOutput().start();
        p.start();
        // Waits up to 100 times 50 ms, 5 seconds, for the first decoded buffer, then closes the
        // processor either way.
        for (int i = 0; i < 100 && decoded.get() == null; i++) {
            Thread.sleep(50);
        }
        p.close();
        AudioFormat f = (AudioFormat) decoded.get();
        // 22050 Hz mono is the rate of the MP3 itself, not the 44.1 kHz stereo of the header the
        // tag's bytes resemble.
        assertEquals(22050, f.getSampleRate());
        assertEquals(1, f.getChannels());
    }

    @Test
    void jaiViewShowsTheSameFile() throws Exception {
        MultiShowView v = open(png);
        viewAs(v, "JAI Image", JAIView.class);
        JAIView view = (JAIView) v.getCommandObject();
        assertEquals(64, view.imagePanel.getImage().getWidth(null));
        // The view's text ends with the name of the decoder JAI used for the file.
        assertTrue(view.toString().endsWith("Decoder: png"), view.toString());
        assertTrue(viewAsItem(v, "JAI Image").isSelected());
    }

    @Test
    void droppedFilesReplaceTheViewAndOpenNewOnes() throws Exception {
        MultiShowView v = open(png);
        List<MultiShowView> before = views();
        // A transfer offering only the Java file list flavour, holding the 8SVX file and the JPEG
        // in that order.
        Transferable files = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return flavor.equals(DataFlavor.javaFileListFlavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return Arrays.asList(svx, jpeg);
            }
        };
        onEDT(() -> {
            // The event is subclassed so that getTransferable and isDataFlavorSupported answer
            // from files, since no real drag supplies them.
            DropTargetDropEvent drop = new DropTargetDropEvent(v.getDropTarget().getDropTargetContext(),
                    new Point(5, 5), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
                public Transferable getTransferable() {
                    return files;
                }

                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return files.isDataFlavorSupported(flavor);
                }
            };
            // Delivers the drop straight to the view's DropTarget on the event thread.
            v.getDropTarget().drop(drop);
            return null;
        });
        // The first dropped file replaces the content of the view it was dropped on, and the
        // second opens exactly one new window; both happen after drop returns, so the test waits.
        waitFor(() -> svx.toURI().equals(v.getURI()) && views().size() == before.size() + 1);
        assertInstanceOf(EightSVXView.class, v.getCommandObject());
        // The new view is the one missing from the snapshot taken before the drop.
        MultiShowView added = views().stream().filter(x -> !before.contains(x)).findFirst().get();
        waitFor(() -> jpeg.toURI().equals(added.getURI()));
        assertInstanceOf(ImageIOView.class, added.getCommandObject());
    }

    @Test
    void aFileNoViewCanReadShowsTheViewsError() throws Exception {
        File broken = new File(dir, "broken.iff");
        // An ILBM FORM header followed by bytes that the ILBM view cannot read.
        java.nio.file.Files.write(broken.toPath(), "FORM\0\0\0\10ILBMjunk".getBytes("ISO-8859-1"));
        MultiShowView v = open(broken);
        // The failed view shows a JLabel as its first component, carrying the text of a java.io
        // exception.
        String text = onEDT(() -> ((JLabel) v.getComponent(0)).getText());
        assertTrue(text.startsWith("java.io.") && text.contains("Exception"), text);
        // View As stays on ILBM, the view chosen for the file even though reading failed.
        assertEquals("View as ILBM", v.getSelectedInfo().getCommandName());
    }
}
