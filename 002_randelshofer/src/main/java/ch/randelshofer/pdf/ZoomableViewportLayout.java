/*
 * Hooks into each viewport layout pass, so a JPDFPagePanel is rescaled whenever the viewport's
 * extent changes. The zoom factor is set first and the standard ViewportLayout runs afterwards.
 * Other views, or a panel without a page, go straight to the standard layout.
 */
package ch.randelshofer.pdf;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JViewport;
import javax.swing.ViewportLayout;

/**
 * Viewport layout that, before laying out a JPDFPagePanel view, sets its preferred zoom factor so
 * that the page fits the width, the height or the whole of the viewport, as the zoom policy says.
 * With FIXED_SIZE the zoom factor is left alone.
 */
public class ZoomableViewportLayout extends ViewportLayout {

    private ZoomPolicy zoomPolicy = ZoomPolicy.FIXED_SIZE;

    public ZoomPolicy getZoomPolicy() {
        return zoomPolicy;
    }

    public void setZoomPolicy(ZoomPolicy newValue) {
        zoomPolicy = newValue;
    }

    @Override
    public void layoutContainer(Container parent) {
        JViewport vp = (JViewport) parent;
        if (vp.getView() instanceof JPDFPagePanel && zoomPolicy != ZoomPolicy.FIXED_SIZE) {
            JPDFPagePanel pp = (JPDFPagePanel) vp.getView();
            if (pp.getPage() != null) {
                Dimension extent = vp.getExtentSize();
                Insets insets = pp.getInsets();
                // Ratio of usable viewport space, inside the panel's insets, to page size. For
                // example, a 612-wide page in an 800-wide extent with 10-pixel side insets gives
                // 780/612 = 1.27.
                double w = (extent.width - insets.left - insets.right) / (double) pp.getPage().getWidth();
                double h = (extent.height - insets.top - insets.bottom) / (double) pp.getPage().getHeight();
                // FIT_PAGE takes the smaller ratio so that both width and height fit.
                double zoom = zoomPolicy == ZoomPolicy.FIT_WIDTH ? w
                        : zoomPolicy == ZoomPolicy.FIT_HEIGHT ? h : Math.min(w, h);
                // A zero or negative zoom comes from an extent no larger than the insets; it is
                // skipped and the previous factor is kept.
                if (zoom > 0) {
                    pp.setPreferredZoomFactor(zoom);
                }
            }
        }
        super.layoutContainer(parent);
    }
}
