/*
 * Stand-in for org.monte.media.ilbm.ColorCyclingMemoryImageSource, which no registry serves.
 * Written from its caller ILBMView: a MemoryImageSource of an indexed image that rotates the
 * colour ranges of the picture (CRNG chunks) at their rates, optionally blending between steps.
 */
package org.monte.media.ilbm;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.Timer;

public class ColorCyclingMemoryImageSource extends MemoryImageSource {

    /** A colour range: entries low to high, rate in 1/16384 steps per 1/60 s. */
    public static class ColorCycle {

        final int low, high, rate;
        final boolean reverse;

        public ColorCycle(int low, int high, int rate, boolean reverse) {
            this.low = low;
            this.high = high;
            this.rate = rate;
            this.reverse = reverse;
        }
    }

    private final int width;
    private final byte[] pixels;
    private final IndexColorModel colorModel;
    private final ArrayList<ColorCycle> cycles;
    private boolean started;
    private boolean blended;
    private int consumers;
    private Timer timer;
    private long startTime;

    /** An indexed image whose ranges can cycle. */
    public ColorCyclingMemoryImageSource(int w, int h, IndexColorModel cm, byte[] pixels,
            ArrayList<ColorCycle> cycles, Hashtable<?, ?> properties) {
        super(w, h, cm, pixels, 0, w, properties);
        this.width = w;
        this.pixels = pixels;
        this.colorModel = cm;
        this.cycles = cycles;
        setAnimated(true);
        setFullBufferUpdates(true);
    }

    /** A direct colour image; it has nothing to cycle. */
    public ColorCyclingMemoryImageSource(int w, int h, ColorModel cm, int[] pixels, Hashtable<?, ?> properties) {
        super(w, h, cm, pixels, 0, w, properties);
        this.width = w;
        this.pixels = null;
        this.colorModel = null;
        this.cycles = new ArrayList<ColorCycle>();
    }

    public boolean isColorCyclingAvailable() {
        return colorModel != null && !cycles.isEmpty();
    }

    public boolean isColorCyclingStarted() {
        return started;
    }

    public synchronized void setColorCyclingStarted(boolean newValue) {
        started = newValue;
        updateTimer();
        if (!started && colorModel != null) {
            newPixels(pixels, colorModel, 0, width);
        }
    }

    public void setBlendedColorCycling(boolean newValue) {
        blended = newValue;
    }

    public boolean isBlendedColorCycling() {
        return blended;
    }

    @Override
    public synchronized void addConsumer(ImageConsumer ic) {
        super.addConsumer(ic);
        consumers++;
        updateTimer();
    }

    @Override
    public synchronized void removeConsumer(ImageConsumer ic) {
        super.removeConsumer(ic);
        consumers = Math.max(0, consumers - 1);
        updateTimer();
    }

    private void updateTimer() {
        boolean run = started && consumers > 0 && isColorCyclingAvailable();
        if (run && timer == null) {
            startTime = System.currentTimeMillis();
            timer = new Timer(1000 / 60, e -> cycle(System.currentTimeMillis() - startTime));
            timer.start();
        } else if (!run && timer != null) {
            timer.stop();
            timer = null;
        }
    }

    /** The palette after the given time of cycling. */
    public IndexColorModel getColorModelAt(long millis) {
        int size = colorModel.getMapSize();
        int[] rgb = new int[size];
        colorModel.getRGBs(rgb);
        int[] out = rgb.clone();
        for (ColorCycle c : cycles) {
            int n = c.high - c.low + 1;
            if (n < 2 || c.high >= size) {
                continue;
            }
            double steps = millis * 60.0 / 1000.0 * c.rate / 16384.0;
            int shift = (int) Math.floor(steps) % n;
            double f = blended ? steps - Math.floor(steps) : 0;
            for (int i = 0; i < n; i++) {
                int from = c.low + i;
                int to = c.reverse ? c.low + ((i - shift) % n + n) % n : c.low + (i + shift) % n;
                out[to] = rgb[from];
                if (f > 0) {
                    out[to] = blend(out[to], rgb[c.reverse ? c.low + (i + 1) % n : c.low + ((i - 1) % n + n) % n], f);
                }
            }
        }
        return new IndexColorModel(8, size, out, 0, colorModel.hasAlpha(), colorModel.getTransparentPixel(),
                java.awt.image.DataBuffer.TYPE_BYTE);
    }

    private static int blend(int a, int b, double f) {
        int r = (int) (((a >> 16) & 0xff) * (1 - f) + ((b >> 16) & 0xff) * f);
        int g = (int) (((a >> 8) & 0xff) * (1 - f) + ((b >> 8) & 0xff) * f);
        int bl = (int) ((a & 0xff) * (1 - f) + (b & 0xff) * f);
        return (a & 0xff000000) | (r << 16) | (g << 8) | bl;
    }

    private void cycle(long millis) {
        newPixels(pixels, getColorModelAt(millis), 0, width);
    }
}
