/*
 * Builds the test inputs in a given directory: a PNG, a three-page TIFF, a JPEG with a hand-built
 * EXIF segment, an IFF ILBM with a colour-cycling range, and an 8SVX sample. Every image comes
 * from picture, a coloured rectangle with a white oval, so pixels near a corner show the base
 * colour. The IFF files are built in memory: chunk writes each chunk, padded to even length, and
 * form wraps the chunks in a FORM header. jpegWithExif lays out its TIFF stream with entry at
 * fixed offsets.
 */
package ch.randelshofer.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** Writes the small files the tests open. */
class TestFiles {

    /**
     * Fills w x h with c and draws a white oval in the box starting at (w/4, h/4) of size w/2 x
     * h/2; on 40 x 30 that box covers x 10 to 29 and y 7 to 21.
     */
    static BufferedImage picture(int w, int h, Color c) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.white);
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        return img;
    }

    static File png(File dir) throws IOException {
        File f = new File(dir, "picture.png");
        ImageIO.write(picture(64, 48, Color.blue), "png", f);
        return f;
    }

    /** A TIFF of three images. */
    static File tiff(File dir) throws IOException {
        File f = new File(dir, "pages.tif");
        // Uses the first TIFF writer ImageIO offers and writes one sequence, so the file holds
        // three pages: red, green and blue.
        ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(f)) {
            w.setOutput(out);
            w.prepareWriteSequence(null);
            for (Color c : new Color[]{Color.red, Color.green, Color.blue}) {
                w.writeToSequence(new javax.imageio.IIOImage(picture(40, 30, c), null, null), null);
            }
            w.endWriteSequence();
        }
        return f;
    }

    static byte[] jpeg(BufferedImage img) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ImageIO.write(img, "jpeg", buf);
        return buf.toByteArray();
    }

    /**
     * A JPEG with an EXIF segment: IFD0 with Make and a pointer to an EXIF IFD holding
     * DateTimeOriginal, and IFD1 with a JPEG thumbnail.
     */
    static File jpegWithExif(File dir) throws IOException {
        byte[] thumb = jpeg(picture(16, 12, Color.red));
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(tiff);
        // Big-endian TIFF header: the byte order, the number 42, then offset 8 of IFD0.
        d.writeBytes("MM");
        d.writeShort(42);
        d.writeInt(8);
        // An IFD is a 2-byte count, 12 bytes per entry and a 4-byte next-IFD offset, so IFD0 takes
        // 2 + 2 x 12 + 4 = 30 bytes; the EXIF IFD therefore starts at 38 and IFD1 at 56.
        d.writeShort(2);                // IFD0 at 8, 30 bytes
        // Type 2 is ASCII; the 8 bytes of TestCam and its zero don't fit in 4, so the value field
        // holds offset 100.
        entry(d, 0x10f, 2, 8, 100);
        entry(d, 0x8769, 4, 1, 38);
        // The next-IFD offset links IFD0 to IFD1; the EXIF IFD is reached only through tag 0x8769.
        d.writeInt(56);
        d.writeShort(1);                // EXIF IFD at 38, 18 bytes
        entry(d, 0x9003, 2, 20, 108);
        d.writeInt(0);
        d.writeShort(2);                // IFD1 at 56, 30 bytes
        // Offset and length of the thumbnail, which starts at 128, right after the 20-byte date
        // string at 108.
        entry(d, 0x201, 4, 1, 128);
        entry(d, 0x202, 4, 1, thumb.length);
        d.writeInt(0);
        // IFD1 ends at 86; zero bytes pad the stream to 100, where the strings begin.
        while (tiff.size() < 100) {
            d.writeByte(0);
        }
        d.writeBytes("TestCam\0");      // at 100
        d.writeBytes("2024:01:02 03:04:05\0"); // at 108
        d.write(thumb);                 // at 128

        byte[] main = jpeg(picture(64, 48, Color.green));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The APP1 segment goes right after the 2-byte start marker of the main JPEG, and the rest
        // of that JPEG follows it.
        out.write(main, 0, 2);
        byte[] t = tiff.toByteArray();
        // The segment length counts its own 2 bytes, the 6 bytes of the Exif header and the TIFF
        // stream; it is written high byte first in 16 bits.
        int length = 2 + 6 + t.length;
        out.write(new byte[]{(byte) 0xff, (byte) 0xe1, (byte) (length >> 8), (byte) length});
        out.write("Exif\0\0".getBytes("ISO-8859-1"));
        out.write(t);
        out.write(main, 2, main.length - 2);
        File f = new File(dir, "photo.jpg");
        Files.write(f.toPath(), out.toByteArray());
        return f;
    }

    private static void entry(DataOutputStream d, int tag, int type, int count, int value) throws IOException {
        d.writeShort(tag);
        d.writeShort(type);
        d.writeInt(count);
        // A single SHORT is left-justified in the 4-byte value field; every other value is written
        // as a 4-byte number or offset.
        if (type == 3 && count == 1) {
            d.writeShort(value);
            d.writeShort(0);
        } else {
            d.writeInt(value);
        }
    }

    private static void chunk(DataOutputStream d, String id, byte[] data) throws IOException {
        d.writeBytes(id);
        d.writeInt(data.length);
        d.write(data);
        // IFF chunks are padded to even length, while the length field keeps the unpadded size.
        if ((data.length & 1) == 1) {
            d.writeByte(0);
        }
    }

    private static byte[] form(String type, byte[] chunks) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        d.writeBytes("FORM");
        // The FORM length counts the 4-byte type and the chunks, not the FORM id or the length
        // field.
        d.writeInt(chunks.length + 4);
        d.writeBytes(type);
        d.write(chunks);
        return buf.toByteArray();
    }

    /**
     * A 32 x 8 ILBM of 4 planes whose columns show colours 0 to 7, with a colour range from 1 to 4
     * cycling at 60 steps a second.
     */
    static File ilbm(File dir) throws IOException {
        int w = 32, h = 8, planes = 4;
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(chunks);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream bmhd = new DataOutputStream(b);
        // BMHD fields in order: width, height, x and y origin, planes, masking, compression, pad,
        // transparent colour, aspect 10:11 and page size 320 x 200.
        bmhd.writeShort(w);
        bmhd.writeShort(h);
        bmhd.writeInt(0);
        bmhd.write(new byte[]{(byte) planes, 0, 0, 0});
        bmhd.writeShort(0);
        bmhd.write(new byte[]{10, 11});
        bmhd.writeShort(320);
        bmhd.writeShort(200);
        chunk(d, "BMHD", b.toByteArray());
        // The palette has room for the 16 colours that 4 planes address; only the first 8 are set,
        // and the rest stay black.
        byte[] cmap = new byte[16 * 3];
        int[] colors = {0x000000, 0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0xff00ff, 0x00ffff, 0xffffff};
        for (int i = 0; i < colors.length; i++) {
            cmap[3 * i] = (byte) (colors[i] >> 16);
            cmap[3 * i + 1] = (byte) (colors[i] >> 8);
            cmap[3 * i + 2] = (byte) colors[i];
        }
        chunk(d, "CMAP", cmap);
        chunk(d, "CAMG", new byte[4]);
        // CRNG holds 2 pad bytes, rate 0x4000, flags 1 marking the range active, and colours 1 to
        // 4.
        chunk(d, "CRNG", new byte[]{0, 0, 0x40, 0, 0, 1, 1, 4});
        // In the uncompressed body, each row stores its 4 planes one after another, 4 bytes per
        // plane row for 32 pixels.
        byte[] body = new byte[h * planes * 4];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Bands 4 pixels wide get colours 0 to 7; for x = 5, c = 1, so only plane 0 gets
                // bit 0x80 >> 5 = 0x04 in byte (y x 4 + 0) x 4 + 0.
                int c = x / 4;
                for (int p = 0; p < planes; p++) {
                    if ((c & (1 << p)) != 0) {
                        body[(y * planes + p) * 4 + x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
            }
        }
        chunk(d, "BODY", body);
        File f = new File(dir, "cycle.iff");
        Files.write(f.toPath(), form("ILBM", chunks.toByteArray()));
        return f;
    }

    /** An 8SVX of 800 samples of a 440 Hz tone at 8000 Hz. */
    static File eightSVX(File dir) throws IOException {
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(chunks);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream vhdr = new DataOutputStream(b);
        // VHDR holds 800 one-shot samples, no repeat part, 0 samples per cycle, 8000 samples a
        // second, 1 octave, no compression, and volume 0x10000, which is 1.0 in 16.16 fixed point.
        vhdr.writeInt(800);
        vhdr.writeInt(0);
        vhdr.writeInt(0);
        vhdr.writeShort(8000);
        vhdr.write(new byte[]{1, 0});
        vhdr.writeInt(0x10000);
        chunk(d, "VHDR", b.toByteArray());
        chunk(d, "NAME", "Beep".getBytes("ISO-8859-1"));
        byte[] body = new byte[800];
        for (int i = 0; i < body.length; i++) {
            // An amplitude of 100 keeps every sample within the signed byte range; 800 samples at
            // 8000 Hz last 0.1 s.
            body[i] = (byte) (100 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        }
        chunk(d, "BODY", body);
        File f = new File(dir, "beep.8svx");
        Files.write(f.toPath(), form("8SVX", chunks.toByteArray()));
        return f;
    }
}
