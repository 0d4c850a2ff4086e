/*
 * Writes small files of many formats into a temporary directory and opens them in the single
 * MultiShowView of a launched FrameApplication, either by a chosen filter or by content type. show
 * hands the view a file chooser whose selected filter picks the view class, and the view then
 * reads the file. The tests cast the view's command object to the expected view and check the
 * content it shows. A file that cannot be read shows its error as a label, in the host (hostError)
 * or inside a struct view (structError). All tests share the one view, and the helpers onEDT,
 * waitFor, find and paint come from MultiShowTest.
 */
package ch.randelshofer.view;

import static ch.randelshofer.view.MultiShowTest.find;
import static ch.randelshofer.view.MultiShowTest.onEDT;
import static ch.randelshofer.view.MultiShowTest.paint;
import static ch.randelshofer.view.MultiShowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.randelshofer.io.AcceptAllFileFilter;
import ch.randelshofer.multishow.MultiShowApplicationModel;
import ch.randelshofer.multishow.MultiShowView;

import java.awt.Color;
import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.text.html.HTMLDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.jhotdraw.app.FrameApplication;
import org.jhotdraw.gui.JFileURIChooser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.monte.media.binary.BinaryPanel;

/**
 * Opens small files of each kind through the file filter of its view, as MultiShow does when the
 * filter is chosen in the open dialog, and through the command map by content type.
 */
class FilterViewsTest {
    /**
     * JUnit supplies one directory for the whole class, shared by every file written in start.
     */
    @TempDir
    static File dir;
    static FrameApplication app;
    static MultiShowView v;
    /**
     * Written once in start and only read afterwards by all tests.
     */
    static File txt, html, rtf, zip, wav, ilbm, qt, jpeg, avi, anim, pdf;

    @BeforeAll
    static void start() throws Exception {
        txt = write("a.txt", "Hello text\n".getBytes("UTF-8"));
        html = write("a.html", "<html><body><h1>Hello</h1><p>HTML world</p></body></html>".getBytes("UTF-8"));
        rtf = write("a.rtf", "{\\rtf1\\ansi Hello {\\b bold} RTF}".getBytes("UTF-8"));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("one.txt"));
            // 100 zero bytes, so the size column of the ZIP table shows 100.
            z.write(new byte[100]);
            z.putNextEntry(new ZipEntry("dir/two.txt"));
            z.write("two".getBytes("UTF-8"));
        }
        zip = write("a.zip", b.toByteArray());
        wav = new File(dir, "tone.wav");
        // 800 signed 8-bit samples at 8000 Hz make 0.1 s of a 440 Hz tone; the amplitude of 100
        // fits in a byte.
        byte[] pcm = new byte[800];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) (100 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        }
        // Mono 8-bit gives one byte per frame, so the frame count is the byte count; the data
        // chunk becomes 808 bytes, 800 plus its 8-byte header.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 8, 1, true, false), pcm.length),
                AudioFileFormat.Type.WAVE, wav);
        ilbm = TestFiles.ilbm(dir);
        // Atom sizes include their 8-byte header: ftyp 8 + 8 = 16, mvhd 108, tkhd 92, trak 8 + 92
        // = 100, moov 8 + 108 + 100 = 216, mdat 12, as the QuickTime struct rows expect.
        qt = write("a.mov", atom("ftyp", "qt  \0\0\0\0".getBytes("ISO-8859-1")),
                atom("moov", atom("mvhd", new byte[100]), atom("trak", atom("tkhd", new byte[84]))),
                atom("mdat", new byte[4]));
        jpeg = write("a.jpg", TestFiles.jpeg(TestFiles.picture(16, 12, Color.red)));
        avi = write("a.avi", avi());
        anim = write("a.anim", anim());
        pdf = write("a.pdf", pdf());

        // launch creates the view asynchronously, hence the wait for exactly one view.
        app = new FrameApplication(new MultiShowApplicationModel());
        app.launch(new String[0]);
        waitFor(() -> app.views().size() == 1);
        v = (MultiShowView) app.views().get(0);
    }

    @AfterAll
    static void stop() throws Exception {
        onEDT(() -> {
            // The view is removed from the application before it is disposed, on the event thread.
            app.remove(v);
            v.dispose();
            return null;
        });
    }

    /**
     * Concatenates the parts in order into one file in the temporary directory.
     */
    static File write(String name, byte[]... parts) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            b.write(p);
        }
        File f = new File(dir, name);
        Files.write(f.toPath(), b.toByteArray());
        return f;
    }

    /** Reads the file with the given filter chosen, as the open dialog hands it to the view. */
    static Object show(File file, String filter) throws Exception {
        // A fresh chooser per call, with only the given filter added and selected, so the view is
        // picked from that filter's name.
        JFileURIChooser chooser = new JFileURIChooser();
        AcceptAllFileFilter f = new AcceptAllFileFilter(filter);
        chooser.addChoosableFileFilter(f);
        chooser.setFileFilter(f);
        v.read(file.toURI(), chooser);
        // After read, the command object is the view now showing the file.
        return v.getCommandObject();
    }

    /** The error the host shows in place of a view that could not read the file. */
    static String hostError(File file, String filter) throws Exception {
        show(file, filter);
        // On failure the host puts a JLabel with the error text at index 0 in place of the view.
        return onEDT(() -> ((JLabel) v.getComponent(0)).getText());
    }

    /** The error a struct view shows in place of its tree. */
    static String structError(File file, String filter) throws Exception {
        AbstractView view = (AbstractView) show(file, filter);
        // Struct views read the file after read returns, so this waits for the label to replace
        // the tree.
        waitFor(() -> view.getComponent(0) instanceof JLabel);
        return onEDT(() -> ((JLabel) view.getComponent(0)).getText());
    }

    static String text(TextView view) throws Exception {
        // The whole document text, from offset 0 to its length.
        return view.editorPane.getDocument().getText(0, view.editorPane.getDocument().getLength());
    }

    @Test
    void textHTMLAndRTFShowTheirText() throws Exception {
        TextView text = (TextView) show(txt, "Text Plain");
        assertEquals("Hello text\n", text(text));
        assertTrue(!text.editorPane.isEditable());
        // The text is drawn
        java.awt.image.BufferedImage shown = paint(text.editorPane);
        // Scans the top-left 60 by 15 pixels, i % 60 across and i / 60 down, for any pixel whose
        // blue channel is below 128, meaning text was drawn there.
        assertTrue(java.util.stream.IntStream.range(0, 60 * 15).anyMatch(i -> (shown.getRGB(i % 60, i / 60) & 0xff) < 128));
        HTMLView h = (HTMLView) show(html, "Text HTML");
        assertInstanceOf(HTMLDocument.class, h.editorPane.getDocument());
        assertTrue(text(h).contains("Hello") && text(h).contains("HTML world") && !text(h).contains("<h1>"), text(h));
        RTFView r = (RTFView) show(rtf, "Text Rich Text (RTF)");
        assertEquals("Hello bold RTF", text(r).trim());
        // A plain text file chosen with the RTF filter shows the reader's exception as text.
        assertEquals("java.io.IOException: Not an RTF file", hostError(txt, "Text Rich Text (RTF)"));
    }

    @Test
    void binaryShowsAnyFileAsHex() throws Exception {
        BinaryView view = (BinaryView) show(zip, "Binary");
        BinaryPanel hex = find(view, BinaryPanel.class).get(0);
        // The hex model holds the whole file, and its first four bytes are the ZIP local header
        // signature.
        assertEquals(zip.length(), hex.getModel().getLength());
        byte[] head = new byte[4];
        hex.getModel().getBytes(0, 4, head);
        assertEquals("PK\3\4", new String(head, "ISO-8859-1"));
    }

    @Test
    void zipListsItsEntries() throws Exception {
        ZipView view = (ZipView) show(zip, "Archive ZIP");
        JTable table = find(view, JTable.class).get(0);
        // Two entries in archive order; column 1 of row 0 is the size of one.txt, a Long.
        assertEquals(2, table.getRowCount());
        assertEquals("dir/two.txt", table.getValueAt(1, 0));
        assertEquals(100L, table.getValueAt(0, 1));
        assertEquals("java.util.zip.ZipException: Not a ZIP archive", hostError(txt, "Archive ZIP"));
    }

    @Test
    void audioShowsTheFormatOfAWAVWithPlayLoopStop() throws Exception {
        AudioView view = (AudioView) show(wav, "Audio");
        // The view's text reports the format as written: 8000 Hz, 8 bit, mono.
        assertTrue(view.toString().contains("8000.0 Hz, 8 bit, mono"), view.toString());
        for (String button : new String[]{"Play", "Loop", "Stop"}) {
            // Only checks that each button can be pressed without error.
            click(view, button);
        }
        assertTrue(hostError(txt, "Audio").startsWith("java.io.IOException"));
    }

    static void click(Component view, String text) throws Exception {
        onEDT(() -> {
            find((java.awt.Container) view, JButton.class).stream().filter(b -> b.getText().equals(text)).findFirst().get().doClick();
            return null;
        });
    }

    /** The rows of the tree of a struct view, once it is read: name, offset and size. */
    static List<String> struct(File file, String filter) throws Exception {
        IFFStructView view = (IFFStructView) show(file, filter);
        // More than one row means the reader has added chunks below the root.
        waitFor(() -> view.getTree().getRowCount() > 1);
        List<String> rows = new ArrayList<String>();
        for (TreeNode node : java.util.Collections.list(((DefaultMutableTreeNode) view.getTree().getModel().getRoot()).preorderEnumeration())) {
            Object o = ((DefaultMutableTreeNode) node).getUserObject();
            if (o != null) {
                IFFStructView.ChunkNode c = (IFFStructView.ChunkNode) o;
                // One space per tree level, then name@offset:size; the root carries no user object
                // and is skipped, so " FORM ILBM@0:260" is a level-1 row.
                rows.add(" ".repeat(((DefaultMutableTreeNode) node).getLevel()) + c.getName() + "@" + c.getOffset() + ":" + c.getSize());
            }
        }
        return rows;
    }

    @Test
    void structViewsWalkIFFRIFFQuickTimeAndJFIF() throws Exception {
        // Sizes include chunk headers: the BODY ends at 124 + 136 = 260, the size of the FORM.
        assertEquals("[ FORM ILBM@0:260,   BMHD@12:28,   CMAP@40:56,   CAMG@96:12,   CRNG@108:16,   BODY@124:136]",
                struct(ilbm, "Struct IFF").toString());
        // The group shows its chunks as a table, a chunk its bytes
        IFFStructView iff = (IFFStructView) v.getCommandObject();
        JTable table = find(iff, JTable.class).get(0);
        assertEquals("BMHD", table.getValueAt(0, 0));
        assertEquals("offset 12, size 28", table.getValueAt(0, 1));
        onEDT(() -> {
            // Selecting row 1, BMHD, shows its bytes: 28, the same as its size in the tree.
            iff.getTree().setSelectionRow(1);
            return null;
        });
        assertEquals(28, find(iff, BinaryPanel.class).get(0).getModel().getLength());

        // 8-byte header + "WAVE" 4 + fmt 24 + data 808 = 844; data starts at 12 + 24 = 36.
        assertEquals("[ RIFF WAVE@0:844,   fmt @12:24,   data@36:808]", struct(wav, "Struct RIFF").toString());
        assertEquals("[ ftyp@0:16,  moov@16:216,   mvhd@24:108,   trak@132:100,    tkhd@140:92,  mdat@232:12]",
                struct(qt, "Struct QuickTime").toString());
        // SOI takes the first 2 bytes, APP0 follows at 2, and EOI takes the last 2 bytes of the
        // file.
        List<String> jfif = struct(jpeg, "Struct JFIF");
        assertEquals(" SOI@0:2", jfif.get(0));
        assertTrue(jfif.get(1).startsWith(" APP0 JFIF@2:18"), jfif.toString());
        assertTrue(jfif.get(jfif.size() - 2).startsWith(" Image Data@"), jfif.toString());
        assertEquals(" EOI@" + (jpeg.length() - 2) + ":2", jfif.get(jfif.size() - 1));

        // Each struct view refuses a file of another kind with its own message.
        assertEquals("java.io.IOException: Not an IFF file", structError(wav, "Struct IFF"));
        assertEquals("java.io.IOException: Not a RIFF file", structError(ilbm, "Struct RIFF"));
        assertEquals("java.io.IOException: Not a QuickTime file", structError(txt, "Struct QuickTime"));
        assertEquals("java.io.IOException: Not a JPEG file", structError(wav, "Struct JFIF"));
    }

    @Test
    void jmfPlaysAnAVI() throws Exception {
        JMFVideoView view = (JMFVideoView) show(avi, "Video Java Media Framework (JMF)");
        // Three frames at 10 frames a second last 0.3 s.
        assertEquals(0.3, view.getPlayer().getDuration().getSeconds(), 0.01);
        click(view, "Play");
        // Waits until playback reaches the last frame, then gives it 200 ms to be drawn.
        waitFor(() -> view.getPlayer().getMediaTime().getSeconds() >= 0.29);
        Thread.sleep(200);
        Component video = view.getPlayer().getVisualComponent();
        // The last frame is green
        assertEquals(0x00ff00, paint(video).getRGB(video.getWidth() / 2, video.getHeight() / 2) & 0xffffff);
        // The JMF view cannot play a text file, and the host shows NoPlayerException.
        assertTrue(hostError(txt, "Video Java Media Framework (JMF)").contains("NoPlayerException"));
    }

    @Test
    void animShowsItsFramesAndPlaysThem() throws Exception {
        ANIMVideoView view = (ANIMVideoView) show(anim, "Video IFF ANIM");
        assertEquals(3, view.imageList.getModel().getSize());
        assertTrue(view.listScrollPane.isVisible());
        // Frame 1 lights the left half; frame 2, a delta on frame 0, the right half only
        int[][] white = {{0, 0}, {1, 0}, {0, 1}};
        for (int i = 0; i < 3; i++) {
            java.awt.image.BufferedImage frame = ((ImageView.ImageListItem) view.imageList.getModel().getElementAt(i)).getImage();
            assertEquals(white[i][0], frame.getRGB(3, 1) & 1, "frame " + i);
            assertEquals(white[i][1], frame.getRGB(12, 1) & 1, "frame " + i);
        }
        click(view, "Play");
        // Playback moves the list selection on to the last frame, index 2.
        waitFor(() -> view.imageList.getSelectedIndex() == 2);
        // An ILBM without animation is refused by the ANIM view.
        assertEquals("java.io.IOException: Not an IFF ANIM", hostError(ilbm, "Video IFF ANIM"));
    }

    @Test
    void theCommandMapOpensEachKindInItsView() throws Exception {
        // A null chooser leaves the choice to the command map, by the content type of each file.
        Object[][] kinds = {{txt, TextView.class}, {html, HTMLView.class}, {rtf, RTFView.class}, {zip, ZipView.class},
            {pdf, JPDFView.class}, {avi, JMFVideoView.class}, {anim, ANIMVideoView.class}, {wav, AudioView.class}};
        for (Object[] kind : kinds) {
            v.read(((File) kind[0]).toURI(), null);
            assertInstanceOf((Class<?>) kind[1], v.getCommandObject(), kind[0].toString());
        }
        // These are the commands offered for the WAV, the last file read in the loop, in the order
        // listed.
        String[] names = {"View as Audio", "View as JMF", "View as RIFF Struct", "View as Binary"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], v.getCommandInfos()[i].getCommandName());
        }
    }

    @Test
    void jpdfShowsThePagesOfAPDF() throws Exception {
        JPDFView view = (JPDFView) show(pdf, "Text PDF (JPDF)");
        // The document has two pages.
        assertEquals(2, view.getPDFPanel().getPageCount());
        Component page = view.getPDFPanel().getPagePanel();
        // The first page, red, is rendered
        waitFor(() -> {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(page.getWidth(), page.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
            page.paint(img.getGraphics());
            return (img.getRGB(page.getWidth() / 2, page.getHeight() / 2) & 0xffffff) == 0xff0000;
        });
        assertTrue(hostError(txt, "Text PDF (JPDF)").startsWith("java.io.IOException"));
    }

    @Test
    void acrobatStandInShowsThePagesOfAPDF() throws Exception {
        AdobeAcrobatPDFView view = (AdobeAcrobatPDFView) show(pdf, "Text PDF (Adobe Acrobat)");
        assertTrue(view.toString().endsWith("Pages: 2"), view.toString());
        JLabel page = find(view, JLabel.class).get(1);
        // The centre of the second label is blue, the colour of page 2.
        assertEquals(0x0000ff, paint(page).getRGB(page.getWidth() / 2, page.getHeight() / 2) & 0xffffff);
        assertTrue(hostError(txt, "Text PDF (Adobe Acrobat)").startsWith("java.io.IOException"));
    }

    /** A PDF of two 200 x 100 pages, filled red and blue. */
    static byte[] pdf() throws IOException {
        // Objects are numbered 1 to 6 by position; each /Length is 25, the length of "1 0 0 rg 0 0
        // 200 100 re f" and of its blue twin.
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 5 0 R >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 6 0 R >>",
            "<< /Length 25 >>\nstream\n1 0 0 rg 0 0 200 100 re f\nendstream", "<< /Length 25 >>\nstream\n0 0 1 rg 0 0 200 100 re f\nendstream"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        // Same layout as EmbedPDFAppletTest.writePDF: a free entry 0, then one 20-byte entry per
        // object, whose offset is taken before the object is appended.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = b.length();
        b.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        // One byte per character, so the offsets counted in the StringBuilder match the bytes.
        return b.toString().getBytes("ISO-8859-1");
    }

    /** An uncompressed AVI of three 8 x 8 frames at 10 frames a second: red, blue, green. */
    static byte[] avi() throws IOException {
        // frameSize = 8 * 8 * 3 = 192 bytes of 24-bit pixels per frame.
        int w = 8, h = 8, n = 3, frameSize = w * h * 3;
        ByteArrayOutputStream movi = new ByteArrayOutputStream(), idx = new ByteArrayOutputStream();
        movi.write("movi".getBytes("ISO-8859-1"));
        int[] colors = {0xff0000, 0x0000ff, 0x00ff00};
        for (int f = 0; f < n; f++) {
            byte[] pixels = new byte[frameSize];
            // Each pixel is written low byte first, blue, green, red, so red 0xff0000 becomes 00
            // 00 ff.
            for (int i = 0; i < frameSize; i += 3) {
                pixels[i] = (byte) colors[f];
                pixels[i + 1] = (byte) (colors[f] >> 8);
                pixels[i + 2] = (byte) (colors[f] >> 16);
            }
            // Index entry with flags 0x10, the frame's size and its offset within the movi data;
            // the offset counts from the "movi" code, so the first frame sits at 4.
            idx.write(le("00db", 0x10, movi.size(), frameSize));
            movi.write(riff("00db", pixels));
        }
        // Header fields written as 32-bit little-endian words in this order; strh begins with two
        // four-character codes.
        byte[] avih = le(100000, 0, 0, 0x10, n, 0, 1, frameSize, w, h, 0, 0, 0, 0);
        byte[] strh = le("vids", "DIB ", 0, 0, 0, 1, 10, 0, n, frameSize, -1, 0, 0, 0);
        byte[] strf = le(40, w, h, (24 << 16) | 1, 0, frameSize, 0, 0, 0, 0);
        // RIFF AVI holds a hdrl list with avih and a strl list, then the movi list and the idx1
        // index.
        return riff("RIFF", "AVI ".getBytes("ISO-8859-1"),
                riff("LIST", "hdrl".getBytes("ISO-8859-1"), riff("avih", avih),
                        riff("LIST", "strl".getBytes("ISO-8859-1"), riff("strh", strh), riff("strf", strf))),
                riff("LIST", movi.toByteArray()), riff("idx1", idx.toByteArray()));
    }

    /** Little-endian 32-bit values and four-character codes. */
    static byte[] le(Object... values) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (Object o : values) {
            // The four characters are packed first to last into an int and the bytes are then
            // reversed, so the low-byte-first write below emits them in their original order:
            // "vids" comes out as v, i, d, s; any value that is neither String nor Integer throws
            // ClassCastException.
            int x = (o instanceof String) ? Integer.reverseBytes(((String) o).charAt(0) << 24 | ((String) o).charAt(1) << 16
                    | ((String) o).charAt(2) << 8 | ((String) o).charAt(3)) : (Integer) o;
            b.write(new byte[]{(byte) x, (byte) (x >> 8), (byte) (x >> 16), (byte) (x >> 24)});
        }
        return b.toByteArray();
    }

    /**
     * Writes the id, the content length as a little-endian word, the content, and a pad byte when
     * the length is odd: 5 bytes of content make 8 + 5 + 1 = 14 bytes.
     */
    static byte[] riff(String id, byte[]... content) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] c : content) {
            b.write(c);
        }
        byte[] data = b.toByteArray();
        b = new ByteArrayOutputStream();
        b.write(id.getBytes("ISO-8859-1"));
        b.write(le(data.length));
        b.write(data);
        // The pad byte is not counted in the size field.
        if ((data.length & 1) == 1) {
            b.write(0);
        }
        return b.toByteArray();
    }

    /**
     * An ANIM of three 16 x 2 frames of one plane, black and white: frame 0 black, frame 1 a byte
     * vertical delta that whitens the left byte column, frame 2 a delta on frame 0 that whitens
     * the right one.
     */
    static byte[] anim() throws IOException {
        // BODY of 4 zero bytes: 16 pixels of one plane take 2 bytes per row, and 2 rows make 4, so
        // frame 0 is all black.
        byte[] bmhd = {0, 16, 0, 2, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 1, 0, 16, 0, 2};
        // Two colours, black and white; -1 is the byte 0xff.
        byte[] cmap = {0, 0, 0, -1, -1, -1};
        byte[] first = iff("FORM", "ILBM".getBytes("ISO-8859-1"), iff("BMHD", bmhd), iff("CMAP", cmap), iff("BODY", new byte[4]));
        // The ANIM FORM holds the first ILBM frame, then the two delta frames in order.
        return iff("FORM", "ANIM".getBytes("ISO-8859-1"), first, delta(new byte[]{1, (byte) 0x82, -1, -1, 0}),
                delta(new byte[]{0, 1, 0, 2, -1}));
    }

    /**
     * Wraps the column bytes in an ILBM FORM with an ANHD and a DLTA chunk.
     */
    static byte[] delta(byte[] columns) throws IOException {
        byte[] anhd = new byte[40];
        anhd[0] = 5;
        anhd[17] = 1;
        byte[] dlta = new byte[64 + columns.length];
        // The first big-endian word of the DLTA is 64, the position at which the column data is
        // copied below.
        dlta[3] = 64;
        System.arraycopy(columns, 0, dlta, 64, columns.length);
        return iff("FORM", "ILBM".getBytes("ISO-8859-1"), iff("ANHD", anhd), iff("DLTA", dlta));
    }

    /** An IFF chunk of data or of chunks. */
    static byte[] iff(String id, byte[]... content) throws IOException {
        // IFF sizes count only the content; an odd size gets a pad byte.
        return chunk(id, 0, content);
    }

    /** A QuickTime atom of data or of atoms. */
    static byte[] atom(String type, byte[]... content) throws IOException {
        // QuickTime sizes count the 8-byte header as well as the content.
        return chunk(type, 8, content);
    }

    /** A big-endian chunk whose size field counts the header size given and the content. */
    static byte[] chunk(String id, int header, byte[]... content) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        int size = header;
        for (byte[] c : content) {
            size += c.length;
        }
        d.writeBytes(id);
        d.writeInt(size);
        for (byte[] c : content) {
            d.write(c);
        }
        byte[] a = b.toByteArray();
        // The id was written before the size, so the size is moved to the front and the id written
        // after it: atom("mdat", 4 bytes) becomes the size 12 followed by "mdat" and the 4 bytes.
        if (header == 8) {
            // The size comes first.
            System.arraycopy(a, 4, a, 0, 4);
            System.arraycopy(id.getBytes("ISO-8859-1"), 0, a, 4, 4);
        } else if ((size & 1) == 1) {
            a = java.util.Arrays.copyOf(a, a.length + 1);
        }
        return a;
    }
}
