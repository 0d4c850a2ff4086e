/*
 * A color whose paint is a vertical gradient from a top color to a bottom color over a component's
 * height. Code that asks for a plain color gets the base color, and PaintableColor.getPaint picks
 * the gradient for painting.
 */
package ch.randelshofer.pdf.plaf.color;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Paint;

import javax.swing.plaf.UIResource;

/**
 * A color that paints a vertical gradient from its top color at the top of a component to its
 * bottom color at the bottom. Its base color stands in where a plain color is needed.
 */
public class GradientColor extends PaintableColor implements UIResource {

    private Color top;
    private Color bottom;

    public GradientColor(Color base, Color top, Color bottom) {
        // Color(int) makes an opaque color, so any alpha in the base color is dropped.
        super(base.getRGB());
        this.top = top;
        this.bottom = bottom;
    }

    public Paint getPaint(Component c) {
        // The gradient ends at the last row, height - 1; the floor of 1 keeps the two points apart
        // for a component of height 0 or 1. At a height of 24 it runs from row 0 to row 23.
        return new GradientPaint(0, 0, top, 0, Math.max(1, c.getHeight() - 1), bottom);
    }
}
