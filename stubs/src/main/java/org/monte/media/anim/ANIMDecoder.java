/*
 * Stand-in for an IFF ANIM decoder of org.monte.media, which no registry serves. Written from its
 * caller ANIMVideoView: it reads an IFF FORM ANIM into its frames. The first frame, a complete
 * FORM ILBM, is decoded by the served TwelveMonkeys IFF ImageIO plugin. Later frames are rebuilt
 * from their DLTA chunks for ANIM operation 5 (byte vertical delta, set or XOR, with the
 * interleave of the ANHD chunk), the kind most ANIM files use, on pictures of up to 8 bitplanes.
 * Frames of other operations (full BODY, long and short deltas, ...), HAM and 24-bit pictures, and
 * palette changes after the first frame are not decoded: such a frame repeats the frame before it.
 */
package org.monte.media.anim;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class ANIMDecoder {

    private final byte[] data;
    private final ArrayList<Integer> relTimes = new ArrayList<Integer>();

    public ANIMDecoder(InputStream in) throws IOException {
        data = in.readAllBytes();
    }

    /** The time a frame is shown, in 1/60 s, from its ANHD chunk; 0 when it has none. */
    public int getRelTime(int frame) {
        return relTimes.get(frame);
    }

    /** Decodes the frames. */
    public ArrayList<BufferedImage> produce() throws IOException {
        ByteBuffer b = ByteBuffer.wrap(data);
        if (data.length < 12 || b.getInt(0) != 0x464f524d || b.getInt(8) != 0x414e494d) { // FORM ANIM
            throw new IOException("Not an IFF ANIM");
        }
        ArrayList<BufferedImage> frames = new ArrayList<BufferedImage>();
        int w = 0, h = 0, nPlanes = 0, bpr = 0;
        IndexColorModel icm = null;
        byte[][][] buffers = null;
        for (int pos = 12; pos + 12 <= data.length;) {
            int size = b.getInt(pos + 4);
            if (size < 0) {
                break;
            }
            int end = Math.min(data.length, pos + 8 + size);
            if (b.getInt(pos) == 0x464f524d && b.getInt(pos + 8) == 0x494c424d) { // FORM ILBM
                byte[] anhd = null, dlta = null;
                for (int p = pos + 12; p + 8 <= end;) {
                    int id = b.getInt(p), csize = b.getInt(p + 4);
                    if (id == 0x414e4844) { // ANHD
                        anhd = java.util.Arrays.copyOfRange(data, p + 8, Math.min(end, p + 8 + csize));
                    } else if (id == 0x444c5441) { // DLTA
                        dlta = java.util.Arrays.copyOfRange(data, p + 8, Math.min(end, p + 8 + csize));
                    } else if (id == 0x424d4844 && frames.isEmpty()) { // BMHD
                        nPlanes = data[p + 8 + 8] & 0xff;
                    }
                    p += 8 + csize + (csize & 1);
                }
                relTimes.add(anhd != null && anhd.length >= 18 ? ByteBuffer.wrap(anhd).getInt(14) : 0);
                if (frames.isEmpty()) {
                    BufferedImage first = ImageIO.read(new ByteArrayInputStream(data, pos, end - pos));
                    if (first == null) {
                        throw new IOException("The first frame could not be decoded");
                    }
                    w = first.getWidth();
                    h = first.getHeight();
                    bpr = (w + 15) / 16 * 2;
                    if (first.getColorModel() instanceof IndexColorModel && nPlanes <= 8) {
                        IndexColorModel cm = (IndexColorModel) first.getColorModel();
                        int[] rgb = new int[cm.getMapSize()];
                        cm.getRGBs(rgb);
                        icm = new IndexColorModel(8, rgb.length, rgb, 0, cm.hasAlpha(), cm.getTransparentPixel(), DataBuffer.TYPE_BYTE);
                        byte[][] planes = toPlanes(first, nPlanes, bpr);
                        buffers = new byte[][][]{planes, copy(planes)};
                    }
                    frames.add(first);
                } else if (buffers != null && anhd != null && dlta != null && anhd[0] == 5) {
                    int interleave = anhd[18] & 0xff;
                    int bits = ByteBuffer.wrap(anhd).getInt(20);
                    // With an interleave of 2 (or 0) a delta changes the frame two before it.
                    byte[][] target = (interleave == 1) ? buffers[0] : buffers[frames.size() % 2];
                    applyByteVerticalDelta(dlta, target, bpr, h, (bits & 2) != 0);
                    frames.add(toImage(target, nPlanes, bpr, w, h, icm));
                } else {
                    frames.add(frames.get(frames.size() - 1));
                }
            }
            pos += 8 + size + (size & 1);
        }
        if (frames.isEmpty()) {
            throw new IOException("IFF ANIM without frames");
        }
        return frames;
    }

    private static byte[][] copy(byte[][] planes) {
        byte[][] c = new byte[planes.length][];
        for (int i = 0; i < planes.length; i++) {
            c[i] = planes[i].clone();
        }
        return c;
    }

    /** Splits the colour indices of an image into bitplanes of bpr bytes a row. */
    private static byte[][] toPlanes(BufferedImage img, int nPlanes, int bpr) {
        int w = img.getWidth(), h = img.getHeight();
        byte[][] planes = new byte[nPlanes][bpr * h];
        WritableRaster r = img.getRaster();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int index = r.getSample(x, y, 0);
                for (int p = 0; p < nPlanes; p++) {
                    if ((index & (1 << p)) != 0) {
                        planes[p][y * bpr + x / 8] |= 0x80 >>> (x % 8);
                    }
                }
            }
        }
        return planes;
    }

    /** Joins bitplanes into an indexed image. */
    private static BufferedImage toImage(byte[][] planes, int nPlanes, int bpr, int w, int h, IndexColorModel icm) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, icm);
        WritableRaster r = img.getRaster();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int index = 0;
                for (int p = 0; p < nPlanes; p++) {
                    if ((planes[p][y * bpr + x / 8] & (0x80 >>> (x % 8))) != 0) {
                        index |= 1 << p;
                    }
                }
                r.setSample(x, y, 0, index);
            }
        }
        return img;
    }

    /**
     * ANIM operation 5: the delta starts with 8 plane pointers (then 8 unused mask pointers). At
     * each pointer, every byte column has an op count and ops: 0 = count and a byte to repeat
     * down the column, 1..127 = rows to skip, 128.. = (op & 127) bytes to copy down the column.
     */
    private static void applyByteVerticalDelta(byte[] dlta, byte[][] planes, int bpr, int h, boolean xor) {
        ByteBuffer d = ByteBuffer.wrap(dlta);
        for (int p = 0; p < Math.min(8, planes.length); p++) {
            int pos = d.getInt(p * 4);
            if (pos == 0) {
                continue;
            }
            for (int col = 0; col < bpr; col++) {
                int opCount = dlta[pos++] & 0xff;
                int row = 0;
                for (int k = 0; k < opCount; k++) {
                    int op = dlta[pos++] & 0xff;
                    if (op == 0) {
                        int count = dlta[pos++] & 0xff;
                        byte value = dlta[pos++];
                        for (int j = 0; j < count; j++) {
                            put(planes[p], row++ * bpr + col, value, xor, h * bpr);
                        }
                    } else if ((op & 0x80) != 0) {
                        for (int j = 0, count = op & 0x7f; j < count; j++) {
                            put(planes[p], row++ * bpr + col, dlta[pos++], xor, h * bpr);
                        }
                    } else {
                        row += op;
                    }
                }
            }
        }
    }

    private static void put(byte[] plane, int index, byte value, boolean xor, int length) {
        if (index < length) {
            plane[index] = xor ? (byte) (plane[index] ^ value) : value;
        }
    }
}
