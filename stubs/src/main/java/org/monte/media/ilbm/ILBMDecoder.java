/*
 * Stand-in for org.monte.media.ilbm.ILBMDecoder, which no registry serves. Written from its caller
 * ILBMView: the pixels of an IFF FORM ILBM are decoded by the served TwelveMonkeys IFF ImageIO
 * plugin; this class reads the BMHD, CAMG and CRNG chunks itself and makes one colour cycling
 * image source of the picture, with the image properties "screenMode", "nbPlanes" and
 * "colorCycling".
 */
package org.monte.media.ilbm;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.imageio.ImageIO;

public class ILBMDecoder {

    private final byte[] data;

    public ILBMDecoder(InputStream in) throws IOException {
        data = in.readAllBytes();
    }

    public ArrayList<ColorCyclingMemoryImageSource> produce() throws IOException {
        ByteBuffer b = ByteBuffer.wrap(data);
        if (data.length < 12 || b.getInt(0) != 0x464f524d || b.getInt(8) != 0x494c424d) { // FORM ILBM
            throw new IOException("Not an IFF ILBM");
        }
        Hashtable<String, Object> properties = new Hashtable<String, Object>();
        ArrayList<ColorCyclingMemoryImageSource.ColorCycle> cycles = new ArrayList<ColorCyclingMemoryImageSource.ColorCycle>();
        for (int pos = 12; pos + 8 <= data.length;) {
            int id = b.getInt(pos);
            int size = b.getInt(pos + 4);
            int p = pos + 8;
            if (size < 0 || p + size > data.length) {
                break;
            }
            if (id == 0x424d4844) { // BMHD
                properties.put("nbPlanes", data[p + 8] & 0xff);
            } else if (id == 0x43414d47) { // CAMG
                int camg = b.getInt(p);
                String mode = ((camg & 0x8000) != 0 ? "Hires" : "Lores") + ((camg & 0x4) != 0 ? " Interlace" : "")
                        + ((camg & 0x800) != 0 ? " HAM" : "") + ((camg & 0x80) != 0 ? " EHB" : "");
                properties.put("screenMode", mode);
            } else if (id == 0x43524e47) { // CRNG: pad, rate, flags, low, high
                int rate = b.getShort(p + 2) & 0xffff;
                int flags = b.getShort(p + 4) & 0xffff;
                int low = data[p + 6] & 0xff;
                int high = data[p + 7] & 0xff;
                if ((flags & 1) != 0 && rate > 0 && high > low) {
                    cycles.add(new ColorCyclingMemoryImageSource.ColorCycle(low, high, rate, (flags & 2) != 0));
                }
            }
            pos = p + size + (size & 1);
        }
        properties.put("colorCycling", cycles.size());

        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img == null) {
            throw new IOException("The ILBM could not be decoded");
        }
        int w = img.getWidth(), h = img.getHeight();
        ArrayList<ColorCyclingMemoryImageSource> sources = new ArrayList<ColorCyclingMemoryImageSource>();
        if (img.getColorModel() instanceof IndexColorModel && ((IndexColorModel) img.getColorModel()).getMapSize() <= 256) {
            Raster r = img.getRaster();
            byte[] pixels = new byte[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = (byte) r.getSample(x, y, 0);
                }
            }
            IndexColorModel icm = (IndexColorModel) img.getColorModel();
            int[] rgb = new int[icm.getMapSize()];
            icm.getRGBs(rgb);
            icm = new IndexColorModel(8, rgb.length, rgb, 0, icm.hasAlpha(), icm.getTransparentPixel(),
                    java.awt.image.DataBuffer.TYPE_BYTE);
            sources.add(new ColorCyclingMemoryImageSource(w, h, icm, pixels, cycles, properties));
        } else {
            int[] pixels = img.getRGB(0, 0, w, h, null, 0, w);
            sources.add(new ColorCyclingMemoryImageSource(w, h, ColorModel.getRGBdefault(), pixels, properties));
        }
        return sources;
    }
}
