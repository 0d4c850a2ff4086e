/*
 * Stand-in for org.monte.media.binary.BinaryPanel, which no registry serves. Written from its
 * callers in the struct views: a hex dump of a BinaryModel, 16 bytes a line with offset, hex and
 * characters, whose highlighted ranges are painted in their colour and named in the tool tip.
 */
package org.monte.media.binary;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

public class BinaryPanel extends JComponent {

    public static final Color[] HIGHLIGHT_COLORS = {
        new Color(0xffd0d0), new Color(0xd0ffd0), new Color(0xd0d0ff),
        new Color(0xffffb0), new Color(0xffd0ff), new Color(0xb0ffff)};

    /** A range of bytes [start, end) with a colour and a description. */
    public static class Highlight {

        private final long start;
        private final long end;
        private final Color color;
        private final String description;

        public Highlight(long start, long end, Color color, String description) {
            this.start = start;
            this.end = end;
            this.color = color;
            this.description = description;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        public Color getColor() {
            return color;
        }

        public String getDescription() {
            return description;
        }
    }

    private static final int BYTES_PER_LINE = 16;
    private BinaryModel model = new ByteArrayBinaryModel(new byte[0]);
    private List<Highlight> highlights = new ArrayList<Highlight>();

    public BinaryPanel() {
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        setOpaque(true);
        setBackground(Color.white);
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    public BinaryModel getModel() {
        return model;
    }

    public void setModel(BinaryModel newValue) {
        model = newValue;
        highlights = new ArrayList<Highlight>();
        revalidate();
        repaint();
    }

    public void setHighlights(List<Highlight> newValue) {
        highlights = (newValue == null) ? new ArrayList<Highlight>() : newValue;
        repaint();
    }

    private int lineCount() {
        return (int) ((model.getLength() + BYTES_PER_LINE - 1) / BYTES_PER_LINE);
    }

    /** Offset column of 8 hex digits, 16 hex bytes, 16 characters. */
    @Override
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        return new Dimension(fm.charWidth('0') * (10 + 3 * BYTES_PER_LINE + 1 + BYTES_PER_LINE) + 8,
                fm.getHeight() * Math.max(1, lineCount()) + 4);
    }

    private Highlight highlightAt(long pos) {
        for (Highlight h : highlights) {
            if (pos >= h.start && pos < h.end) {
                return h;
            }
        }
        return null;
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        FontMetrics fm = getFontMetrics(getFont());
        int cw = fm.charWidth('0');
        int col = (e.getX() - 4) / cw - 10;
        if (col < 0 || col >= 3 * BYTES_PER_LINE) {
            return null;
        }
        long pos = (long) ((e.getY() - 2) / fm.getHeight()) * BYTES_PER_LINE + col / 3;
        Highlight h = highlightAt(pos);
        return (h == null) ? null : h.description;
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        Rectangle clip = g.getClipBounds();
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        int cw = fm.charWidth('0');
        int lh = fm.getHeight();
        int first = Math.max(0, (clip.y - 2) / lh);
        int last = Math.min(lineCount(), (clip.y + clip.height) / lh + 1);
        byte[] buf = new byte[BYTES_PER_LINE];
        for (int line = first; line < last; line++) {
            long base = (long) line * BYTES_PER_LINE;
            int n = model.getBytes(base, BYTES_PER_LINE, buf);
            int y = 2 + line * lh;
            g.setColor(Color.gray);
            g.drawString(String.format("%08x", base), 4, y + fm.getAscent());
            StringBuilder chars = new StringBuilder();
            for (int i = 0; i < n; i++) {
                int x = 4 + cw * (10 + 3 * i);
                Highlight h = highlightAt(base + i);
                if (h != null) {
                    g.setColor(h.color);
                    g.fillRect(x - cw / 2, y, cw * 3, lh);
                }
                g.setColor(Color.black);
                g.drawString(String.format("%02x", buf[i] & 0xff), x, y + fm.getAscent());
                chars.append((buf[i] >= 32 && buf[i] < 127) ? (char) buf[i] : '.');
            }
            g.drawString(chars.toString(), 4 + cw * (11 + 3 * BYTES_PER_LINE), y + fm.getAscent());
        }
    }
}
