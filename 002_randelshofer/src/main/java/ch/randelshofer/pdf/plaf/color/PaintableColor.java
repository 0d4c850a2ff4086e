/*
 * The base of colors that paint with more than a single color. A subclass gives getPaint for a
 * component, and the static getPaint lets painting code take the paint of any Color without
 * checking its type.
 */
package ch.randelshofer.pdf.plaf.color;

import java.awt.Color;
import java.awt.Component;
import java.awt.Paint;

/**
 * A color that can paint a component with more than one color, for example a gradient. Where a
 * plain color is asked for, it acts as its base color.
 */
public abstract class PaintableColor extends Color {

    public PaintableColor(int rgb) {
        // The int constructor of Color makes the base color opaque.
        super(rgb);
    }

    /** Returns the paint for the component, in the component's coordinates. */
    public abstract Paint getPaint(Component c);

    /**
     * Returns the paint of the color for the component: its own paint for a PaintableColor, the
     * color itself otherwise.
     */
    public static Paint getPaint(Color color, Component c) {
        // A plain Color is a Paint itself, so it is returned unchanged, and callers can use the
        // result with setPaint either way.
        return (color instanceof PaintableColor) ? ((PaintableColor) color).getPaint(c) : color;
    }
}
