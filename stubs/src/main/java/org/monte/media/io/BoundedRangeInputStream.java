/*
 * Stand-in for org.monte.media.io.BoundedRangeInputStream, which no registry serves. Written from
 * its caller in the PDF viewer: an input stream that counts the bytes read as the value of a
 * bounded range model, so a progress bar can follow a download.
 */
package org.monte.media.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.event.ChangeListener;

public class BoundedRangeInputStream extends FilterInputStream implements BoundedRangeModel {

    private final DefaultBoundedRangeModel model = new DefaultBoundedRangeModel();
    private int count;

    public BoundedRangeInputStream(InputStream in) {
        super(in);
    }

    private void advance(long n) {
        if (n > 0) {
            count += (int) n;
            model.setValue(Math.min(count, model.getMaximum()));
        }
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        advance(b == -1 ? 0 : 1);
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        advance(n);
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        advance(skipped);
        return skipped;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    public int getMinimum() { return model.getMinimum(); }
    public void setMinimum(int newMinimum) { model.setMinimum(newMinimum); }
    public int getMaximum() { return model.getMaximum(); }
    public void setMaximum(int newMaximum) { model.setMaximum(newMaximum); }
    public int getValue() { return model.getValue(); }
    public void setValue(int newValue) { model.setValue(newValue); }
    public void setValueIsAdjusting(boolean b) { model.setValueIsAdjusting(b); }
    public boolean getValueIsAdjusting() { return model.getValueIsAdjusting(); }
    public int getExtent() { return model.getExtent(); }
    public void setExtent(int newExtent) { model.setExtent(newExtent); }
    public void setRangeProperties(int value, int extent, int min, int max, boolean adjusting) {
        model.setRangeProperties(value, extent, min, max, adjusting);
    }
    public void addChangeListener(ChangeListener x) { model.addChangeListener(x); }
    public void removeChangeListener(ChangeListener x) { model.removeChangeListener(x); }
}
