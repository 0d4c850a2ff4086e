/*
 * Cuts an image strip into state images with Images.split and paints the one matching the
 * component's button state as worked out by getState; subclasses can change the mapping through
 * the protected members.
 */
package ch.randelshofer.gui.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;

import org.monte.media.image.Images;

/**
 * Icon cut from an image strip of button states: 0 enabled, 1 pressed, 2 disabled, 3 selected,
 * 4 selected and pressed, 5 selected and disabled. A strip with fewer states uses state 0 in place
 * of the missing ones.
 */
public class ButtonStateIcon implements Icon {

    protected BufferedImage[] images;

    public ButtonStateIcon(Image image, int states, boolean horizontal) {
        images = Images.split(image, states, horizontal);
    }

    /** Returns the state the component is in. */
    protected int getState(Component c) {
        if (!(c instanceof AbstractButton)) {
            // Components other than buttons only have the enabled and disabled states.
            return c.isEnabled() ? 0 : 2;
        }
        ButtonModel m = ((AbstractButton) c).getModel();
        // Pressed needs armed too: a button held down with the mouse dragged off it is not armed
        // and shows state 0.
        int state = !m.isEnabled() ? 2 : (m.isArmed() && m.isPressed()) ? 1 : 0;
        // Selected shifts the state by 3, e.g. selected and disabled gives 2+3=5.
        return m.isSelected() ? state + 3 : state;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        int state = getState(c);
        // A state past the strip falls back to 0, e.g. a selected button with a 3-state strip
        // shows image 0.
        g.drawImage(images[state < images.length ? state : 0], x, y, c);
    }

    public int getIconWidth() {
        // The size is that of the first state image.
        return images[0].getWidth();
    }

    public int getIconHeight() {
        return images[0].getHeight();
    }
}
