/*
 * Picks which image of the strip the thumb shows. A disabled component gives state 2, a JSlider
 * whose value is being adjusted gives 1, and anything else gives 0.
 */
package ch.randelshofer.gui.icon;

import java.awt.Component;
import java.awt.Image;

import javax.swing.JSlider;

/**
 * Thumb of a slider cut from an image strip of states, in the order of ButtonStateIcon: 0 enabled,
 * 1 while the thumb is dragged, 2 disabled.
 */
public class SliderThumbIcon extends ButtonStateIcon {

    public SliderThumbIcon(Image image, int states, boolean horizontal) {
        super(image, states, horizontal);
    }

    @Override
    protected int getState(Component c) {
        // Disabled is tested first, so a disabled slider never shows the drag state even while
        // adjusting.
        if (!c.isEnabled()) {
            return 2;
        }
        return (c instanceof JSlider && ((JSlider) c).getValueIsAdjusting()) ? 1 : 0;
    }
}
