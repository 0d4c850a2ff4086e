/*
 * Builds a 20-slice SUV volume with a circular body, a box-shaped liver and a small lesion, and
 * writes it out as a PET series. It opens that series once, through the menu and the file chooser,
 * and all tests share the one window. Each test drives the Swing menus through the Gui and
 * SwingDriver helpers and may pick a layout in the image container's five-item combo box. It then
 * saves through Save As and checks the written PNG, JPEG, AVI or ROI bytes against the volume. The
 * layout stays as the last test left it, so each test that depends on it selects its own first.
 */
package draberex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import draberex.ui.display.PImageContainer;
import draberex.ui.display.PImageDisplay;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.filechooser.FileFilter;

import lorneVio.VOIObjVector;
import lorneVio.VOIObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Save As behind the licence check, on a synthetic PET series of 20 slices of
 * 24 x 32 voxels opened from file: the shown view as PNG and JPEG, the display stack as AVI in the
 * four layouts that have one, and the detected objects as ROI; and the wheel on the sagittal view.
 */
class SaveAsTest {

    /**
     * Volume size in slices, rows and columns; suv is indexed [z][y][x], so an axial view is X
     * wide and Y high.
     */
    static final int Z = 20, Y = 24, X = 32;

    @TempDir
    static File dir;
    static AppPercistViewer app;

    @BeforeAll
    static void openSeries() throws Exception {
        double[][][] suv = new double[Z][Y][X];
        for (int z = 0; z < Z; z++) {
            for (int y = 0; y < Y; y++) {
                for (int x = 0; x < X; x++) {
                    // Later tests read these shapes back. The body is a disc of radius 11 around
                    // column 16, row 12 on every slice, and the liver a box over slices 4 to 15,
                    // rows 6 to 17 and columns 6 to 13. The lesion is the 33 voxels within
                    // distance 2 of (24, 12, 10). The lesion wins over liver and body, and liver
                    // over body.
                    boolean body = (x - 16) * (x - 16) + (y - 12) * (y - 12) < 11 * 11;
                    boolean liver = z >= 4 && z < 16 && y >= 6 && y < 18 && x >= 6 && x < 14;
                    boolean lesion = (x - 24) * (x - 24) + (y - 12) * (y - 12) + (z - 10) * (z - 10) <= 4;
                    suv[z][y][x] = lesion ? 10 : liver ? 2 : body ? 1 : 0;
                }
            }
        }
        // TestPET.write returns the paths of the slice files; only the first is handed to the
        // chooser.
        String[] slices = TestPET.write(new File(dir, "pet"), "MRN8", "1.2.8", "1.2.8.1", suv);
        app = Gui.window(dir, "Agree");
        Gui.onEdt(() -> app.setVisible(true));
        Gui.click(Gui.find(app.getJMenuBar(), JMenuItem.class, m -> "Open...".equals(m.getText())));
        choose(null, new File(slices[0]));
        // Waits until the app's isDirty field reads false, taken here as the series having loaded,
        // then passes an empty task through Gui.onEdt to let the event thread catch up.
        SwingDriver.waitUntil(() -> !(Boolean) Gui.get(app, "isDirty"));
        Gui.onEdt(() -> { });
    }

    @AfterAll
    static void close() throws Exception {
        SwingDriver.disposeAll();
    }

    /** Approves file, under the filter, in the file chooser that a click opened. */
    static void choose(String filter, File file) throws Exception {
        // Waits for any dialog that contains a JFileChooser, whichever menu item opened it.
        JDialog d = (JDialog) SwingDriver.waitFor(w -> w instanceof JDialog && !SwingDriver.all((Container) w, JFileChooser.class).isEmpty());
        JFileChooser fc = SwingDriver.all(d, JFileChooser.class).get(0);
        Gui.onEdt(() -> {
            // A filter is picked by exact description; with a null filter no equals call matches,
            // and the chooser keeps its current filter.
            for (FileFilter ff : fc.getChoosableFileFilters()) {
                if (ff.getDescription().equals(filter)) fc.setFileFilter(ff);
            }
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
        // approveSelection ends the chooser dialog, so the method returns only once that dialog is
        // no longer showing.
        SwingDriver.waitUntil(() -> !d.isShowing());
        Gui.onEdt(() -> { });
    }

    /** Save As under the filter; the program appends the extension to the name. */
    static File saveAs(String filter, String name) throws Exception {
        Gui.click(Gui.find(app.getJMenuBar(), JMenuItem.class, m -> "Save As ...".equals(m.getText())));
        choose(filter, new File(dir, name));
        // The expected path uses the lower-cased filter name as its extension, e.g. filter JPG and
        // name view give view.jpg.
        return new File(dir, name + "." + filter.toLowerCase());
    }

    static PImageDisplay display() {
        return Gui.get((PImageContainer) Gui.get(app, "imgCntnr"), "pnlImageDisplay1");
    }

    static void layout(String mode) throws Exception {
        // The layout selector is found as the combo box in the image container with exactly five
        // items; the mode must equal one of them.
        JComboBox<?> modes = Gui.find(Gui.get(app, "imgCntnr"), JComboBox.class, c -> c.getItemCount() == 5);
        Gui.onEdt(() -> modes.setSelectedItem(mode));
    }

    @Test
    void pngAndJpegHoldTheShownView() throws Exception {
        layout("Axial");
        for (String format : new String[]{"PNG", "JPG"}) {
            BufferedImage img = ImageIO.read(saveAs(format, "view"));
            assertNotNull(img, format);
            assertEquals(display().getPreferredSize(), new Dimension(img.getWidth(), img.getHeight()));
            // the axial slice at zoom-to-fit: liver (SUV 2) brighter than body (SUV 1), air black
            double sx = img.getWidth() / (double) X, sy = img.getHeight() / (double) Y;
            // Sample points are voxel centres scaled by sx and sy. (7.5, 16.5) lies in the liver
            // box, (22.5, 18.5) in the body disc since 6² + 6² = 72 < 121, and (1.5, 1.5) outside
            // it; & 0xff keeps the pixel's low byte as its level.
            int liver = img.getRGB((int) (7.5 * sx), (int) (16.5 * sy)) & 0xff;
            int body = img.getRGB((int) (22.5 * sx), (int) (18.5 * sy)) & 0xff;
            int air = img.getRGB((int) (1.5 * sx), (int) (1.5 * sy)) & 0xff;
            // Both formats pass the same checks, so the 10-level margins must also hold after JPEG
            // compression.
            assertTrue(liver > body + 10 && body > air + 10 && air < 10, format + ": " + liver + " " + body + " " + air);
        }
    }

    /** Positions of the first chunk of each id (LISTs by their type) in [from, to). */
    static void chunks(ByteBuffer b, int from, int to, Map<String, Integer> at) {
        // Each RIFF chunk has a four-byte id and a little-endian size, and the next one starts 8 +
        // size bytes on, plus a pad byte for an odd size (size 5 moves 14 bytes). A LIST is
        // recorded under its list type at its header's position, and its content, from + 12 up to
        // from + 8 + size, is walked in turn. putIfAbsent keeps the first position when an id
        // repeats, as the '00dc' frames do.
        while (from + 8 <= to) {
            String id = fourcc(b, from);
            int size = b.getInt(from + 4);
            if (id.equals("LIST")) {
                at.putIfAbsent(fourcc(b, from + 8), from);
                chunks(b, from + 12, from + 8 + size, at);
            } else {
                at.putIfAbsent(id, from);
            }
            from += 8 + size + (size & 1);
        }
    }

    /**
     * An absolute get: the buffer's position never moves, so chunks can jump to any offset.
     */
    static String fourcc(ByteBuffer b, int at) {
        byte[] id = new byte[4];
        b.get(at, id);
        return new String(id, StandardCharsets.US_ASCII);
    }

    @Test
    void aviHoldsTheStackOfEachLayout() throws Exception {
        // One frame per slice along the cut's axis, and 72 for the MIP; Map.of fixes no order, so
        // the layouts are visited in any order.
        Map<String, Integer> frames = Map.of("Axial", Z, "Coronal", Y, "Sagital", X, "MIP", 72);
        for (String mode : frames.keySet()) {
            layout(mode);
            ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(saveAs("AVI", mode).toPath())).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals("RIFF", fourcc(b, 0));
            // The RIFF size counts everything after its own 8-byte header.
            assertEquals(b.capacity() - 8, b.getInt(4));
            assertEquals("AVI ", fourcc(b, 8));
            Map<String, Integer> at = new HashMap<>();
            chunks(b, 12, b.capacity(), at);
            // + 8 skips each chunk header to its data. The main header has microseconds per frame
            // at 0, frames at 16, and width and height at 32 and 36. The stream header has type
            // and handler at 0 and 4, scale and rate at 20 and 24, and length at 32. strf is a
            // bitmap header with width at 4, height at 8 and compression at 16.
            int avih = at.get("avih") + 8, strh = at.get("strh") + 8, strf = at.get("strf") + 8;
            int n = frames.get(mode), width = b.getInt(avih + 32), height = b.getInt(avih + 36);
            assertEquals(n, b.getInt(avih + 16), mode);
            // 36 frames a second: 1000000 / 36 is 27777 by integer division.
            assertEquals(1000000 / 36, b.getInt(avih));
            assertEquals("vids", fourcc(b, strh));
            assertEquals("MJPG", fourcc(b, strh + 4));
            assertEquals(36.0, (double) b.getInt(strh + 24) / b.getInt(strh + 20));
            assertEquals(n, b.getInt(strh + 32));
            assertEquals(List.of(width, height, "MJPG"), List.of(b.getInt(strf + 4), b.getInt(strf + 8), fourcc(b, strf + 16)));

            // the index lists every frame; its offsets count from the 'movi' code
            int idx1 = at.get("idx1"), movi = at.get("movi") + 8;
            // The movi entry points at its LIST header, so + 8 reaches the 'movi' type code. Each
            // idx1 entry is 16 bytes (id, flags, offset, size), so the index size is 16n and the
            // last entry starts at idx1 + 8 + 16(n - 1).
            assertEquals(16 * n, b.getInt(idx1 + 4));
            int last = idx1 + 8 + 16 * (n - 1);
            // The offset must land on a '00dc' chunk, whose JPEG data starts 8 bytes on and is as
            // long as the entry's size field.
            assertEquals("00dc", fourcc(b, movi + b.getInt(last + 8)));
            byte[] jpeg = new byte[b.getInt(last + 12)];
            b.get(movi + b.getInt(last + 8) + 8, jpeg);
            BufferedImage frame = ImageIO.read(new ByteArrayInputStream(jpeg));
            assertEquals(List.of(width, height), List.of(frame.getWidth(), frame.getHeight()), mode);
            // Only the axial frame size is pinned, to the volume's 32 x 24; other layouts are
            // checked just for agreement between headers and frame.
            if (mode.equals("Axial")) {
                assertEquals(List.of(X, Y), List.of(width, height));
            }
        }
    }

    @Test
    void wheelOnTheSagitalViewKeepsASliceBeyondTheHeight() throws Exception {
        // Slider value X - 2 = 30 is a sagittal slice beyond the volume height Y = 24.
        layout("Sagital");
        javax.swing.JSlider sagital = Gui.get(Gui.get(app, "imgCntnr"), "jsSagitalSlider");
        Gui.onEdt(() -> sagital.setValue(X - 2));
        PImageDisplay d = display();
        // The mouse events are sent only once the display's i2p field is set.
        SwingDriver.waitUntil(() -> Gui.get(d, "i2p") != null);
        Gui.onEdt(() -> {
            int cx = d.getWidth() / 2, cy = d.getHeight() / 2;
            long now = System.currentTimeMillis();
            // A move to the panel centre comes first, then one wheel unit, both dispatched
            // straight to the display on the event thread.
            d.dispatchEvent(new java.awt.event.MouseEvent(d, java.awt.event.MouseEvent.MOUSE_MOVED, now, 0, cx, cy, 0, false));
            d.dispatchEvent(new java.awt.event.MouseWheelEvent(d, java.awt.event.MouseEvent.MOUSE_WHEEL, now, 0, cx, cy, 0, false,
                    java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
        });
        assertEquals(X - 2, sagital.getValue());
    }

    @Test
    void roiHoldsEachObjectAndItsMask() throws Exception {
        // The objects come from the app's own detection on the opened series; the file must list
        // them in this order.
        VOIObjVector objects = Gui.get(app, "myVOIObjects");
        assertTrue(objects.size() > 0);
        List<String> lines = Files.readAllLines(saveAs("ROI", "objects").toPath());
        assertEquals("%% Imager-4D VOI Object Descriptors", lines.get(0));
        // Descriptors start at line index 3. Each object then takes its descriptor line, a Mask
        // Data line and depth × height mask rows.
        int i = 3;
        for (VOIObject o : objects) {
            String[] d = lines.get(i).split(",");
            assertEquals("ContourROI", d[0]);
            assertEquals(o.getVOIClass(), d[11]);
            // Fields 5 to 7 give the mask box as depth, height and width, fields 8 to 10 its start
            // in z (from the top slice), y and x, and field 11 the class.
            int depth = Integer.parseInt(d[5]), height = Integer.parseInt(d[6]), width = Integer.parseInt(d[7]);
            assertEquals("%% Mask Data", lines.get(i + 1));
            int ones = 0;
            for (String row : lines.subList(i + 2, i + 2 + depth * height)) {
                assertEquals(width, row.split(",").length);
                // Dropping commas and zeros leaves one character per set voxel, so a row 0,1,1,0
                // adds 2.
                ones += row.replace(",", "").replace("0", "").length();
            }
            assertEquals(o.getCount(), ones, o.getVOIClass());
            if (Math.abs(o.getMax() - 10) < 0.01) {
                // the lesion's box: x 22.., y 10.., and z 8.. counted from the top slice
                assertEquals(List.of(Z - 8 - 5, 10, 22), List.of(Integer.parseInt(d[8]), Integer.parseInt(d[9]), Integer.parseInt(d[10])));
            }
            i += 2 + depth * height;
        }
        // The last mask row must be the file's last line, so nothing follows the final object.
        assertEquals(lines.size(), i);
    }
}
