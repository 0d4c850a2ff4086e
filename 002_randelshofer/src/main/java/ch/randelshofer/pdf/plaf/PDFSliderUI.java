/*
 * Basic slider UI that sizes and paints its thumb from one icon, so the icon's dimensions set the
 * thumb geometry the superclass lays out. The track is drawn as a horizontal image bar centred on
 * the track rectangle. The slider is made non-opaque and non-focusable, and paintFocus draws
 * nothing.
 */
package ch.randelshofer.pdf.plaf;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Slider UI that paints the thumb with the "Slider.roundThumb" icon and the track with the
 * "Slider.horizontalTracks" borders (enabled, disabled) of PDFLookAndFeel.
 */
public class PDFSliderUI extends BasicSliderUI {

    public PDFSliderUI(JSlider slider) {
        super(slider);
    }

    public static ComponentUI createUI(JComponent c) {
        return new PDFSliderUI((JSlider) c);
    }

    @Override
    protected void installDefaults(JSlider slider) {
        super.installDefaults(slider);
        slider.setOpaque(false);
        slider.setFocusable(false);
    }

    private Icon getThumbIcon() {
        return PDFLookAndFeel.getInstance().getIcon("Slider.roundThumb");
    }

    @Override
    protected Dimension getThumbSize() {
        Icon icon = getThumbIcon();
        // The superclass lays out thumbRect from this size, so the painted icon and the thumb area
        // line up.
        return new Dimension(icon.getIconWidth(), icon.getIconHeight());
    }

    @Override
    public void paintThumb(Graphics g) {
        getThumbIcon().paintIcon(slider, g, thumbRect.x, thumbRect.y);
    }

    @Override
    public void paintTrack(Graphics g) {
        Border[] tracks = (Border[]) PDFLookAndFeel.getInstance().get("Slider.horizontalTracks");
        Border b = tracks[slider.isEnabled() ? 0 : 1];
        Insets i = b.getBorderInsets(slider);
        // The bar is only as tall as its border insets. For example, insets of 3 top and 3 bottom
        // in a 20-pixel track rectangle give a 6-pixel bar starting 7 pixels down.
        int h = i.top + i.bottom;
        int y = trackRect.y + (trackRect.height - h) / 2;
        // The bar extends left and right by the side insets, so the border's ends lie beyond the
        // track rectangle itself.
        b.paintBorder(slider, g, trackRect.x - i.left, y, trackRect.width + i.left + i.right, h);
    }

    @Override
    public void paintFocus(Graphics g) {
    }
}
