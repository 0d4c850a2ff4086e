package ch.randelshofer.pdf;

import ch.randelshofer.pdf.plaf.PDFLookAndFeel;

import com.sun.pdfview.Flag;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.action.GoToAction;
import com.sun.pdfview.action.PDFAction;
import com.sun.pdfview.action.UriAction;
import com.sun.pdfview.annotation.LinkAnnotation;
import com.sun.pdfview.annotation.PDFAnnotation;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.monte.media.image.SubpixAA;

/**
 * Swing panel that shows one PDF page scaled to fit its size, renders it into an image off the
 * page, and turns clicks on link annotations into page-change or open-URI callbacks.
 */
public class JPDFPagePanel extends JPanel implements Scrollable {

    /**
     * Identifies the "preferredZoomFactor" bound property.
     */
    public static final String PREFERRED_ZOOM_FACTOR_PROPERTY = "preferredZoomFactor";
    /**
     * Identifies the "zoomFactor" bound property.
     */
    public static final String ZOOM_FACTOR_PROPERTY = "zoomFactor";
    /**
     * Identifies the "page" bound property.
     */
    public static final String PAGE_PROPERTY = "page";
    /**
     * Rectangle in the view coordinate system of the rendered page.
     */
    private Rectangle renderedViewRect;
    /**
     * Rectangle of the rendered image.
     */
    private Rectangle renderedRect;
    /**
     * Clip of the renderedImage.
     */
    private Rectangle2D.Float renderedClip;
    /**
     * Rendered image.
     */
    private BufferedImage renderedImage;
    /**
     * The currently displayed page.
     */
    private PDFPage page;
    /**
     * The file of the page; its page tree holds the annotations of the page.
     */
    private PDFFile pdf;
    /**
     * The preferred zoom factor of the page panel.
     */
    private double preferredZoomFactor = 1.0;
    /**
     * The zoom factor of the page panel.
     */
    private double zoomFactor = 1.0;
    /**
     * The rendering flag.
     */
    private Flag flag = new Flag();
    /**
     * Effective subpixel state of the image being rendered now, derived in paintComponent from
     * isSubpixAAEnabled and the desktop text-antialiasing hint.
     */
    private boolean isSubpixAAOn = false;
    /**
     * Oversampling factors of the current render; the image is superX by superY times the size of
     * renderedRect when subpixel rendering is on.
     */
    private int superX = 3;
    private int superY = 1;
    private Object aaMethod;
    private SubpixAA subpixAAEngine;
    /**
     * User setting; isSubpixAAOn can still be false when this is true.
     */
    private boolean isSubpixAAEnabled = false;
    /**
     * Registered page-change listener. There can be only one.
     */
    private PageChangeListener listener;
    /**
     * Registered open URI listener. There can be only one.
     */
    private OpenURIListener uriListener;
    /**
     * Also serves as ImageObserver for page images, which arrive asynchronously.
     */
    private EventHandler eventHandler;
    /**
     * Paints the border around the rendered page.
     */
    private Border pageBorder;

    /**
     * Mouse handling for links and progress tracking for the page image being rendered.
     */
    private class EventHandler implements MouseListener, MouseMotionListener, ImageObserver {

        //interface MouseListener--------------------------------------------------

        public void mouseClicked(MouseEvent e) {
            // getLinkAt dereferences page, so no page means nothing to hit-test.
            if (page == null) {
                return;
            }
            LinkAnnotation clickedLink = getLinkAt(e.getPoint());

            if (clickedLink != null) {
                PDFAction action = clickedLink.getAction();
                if (action instanceof GoToAction) {
                    if (listener != null) {
                        listener.gotoPage(((GoToAction) action).getDestination());
                    }
                } else if (action instanceof UriAction) {
                    if (uriListener != null) {
                        try {
                            uriListener.openURI(
                                    new URI(((UriAction) action).getUri()),
                                    (e.isControlDown() || e.isAltDown()) ? "_blank" : "_self");
                        } catch (URISyntaxException ex) {
                            // A malformed link URI is only logged; the click does nothing.
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        public void mousePressed(MouseEvent e) {
            requestFocus();
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        //interface MouseMotionListener---------------------------------------------

        public void mouseDragged(MouseEvent e) {
        }

        public void mouseMoved(MouseEvent e) {
            if (page == null) {
                return;
            }

            LinkAnnotation hoverLink = getLinkAt(e.getPoint());
            setCursor((hoverLink == null)
                    ? Cursor.getDefaultCursor()
                    : Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        //interface ImageObserver---------------------------------------------

        public  boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
            // x, y, width and height are in image pixels; with subpixel rendering the image is
            // oversampled, so dividing by superX and superY maps them back to panel pixels. With
            // superX 3, image x 300 becomes panel offset 100.
            if ((infoflags & (ImageObserver.ALLBITS | ImageObserver.SOMEBITS)) != 0) {
                if (isSubpixAAOn) {
                    repaint(
                            x / superX + renderedRect.x,
                            y / superY + renderedRect.y,
                            width / superX,
                            height / superY);
                } else {
                    repaint(
                            x + renderedRect.x,
                            y + renderedRect.y,
                            width,
                            height);
                }
            }

            // ABORT and ERROR also set the flag, so waitForCurrentPage returns even when rendering
            // fails.
            if ((infoflags & (ImageObserver.ABORT | ImageObserver.ERROR | ImageObserver.ALLBITS)) != 0) {
                flag.set();
                return false; // image observer is done
            }
            return true; // keep listening
        }
    }

    // --- Scrollable --------------------

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Fixed 10-pixel scroll step regardless of zoom.
        return 10;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Block scrolling moves by one visible screenful in the given direction.
        return (orientation == SwingConstants.VERTICAL)
                ? visibleRect.height
                : visibleRect.width;
    }

    /**
     * Not tracking the viewport keeps the panel at its preferred size, so the enclosing scroll
     * pane shows scroll bars when zoomed in.
     */
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    /**
     * Creates a new instance.
     */
    public JPDFPagePanel() {
        // Needed so mousePressed can take the keyboard focus.
        setFocusable(true);
        eventHandler = new EventHandler();
        addMouseListener(eventHandler);
        addMouseMotionListener(eventHandler);

        PDFLookAndFeel plaf = PDFLookAndFeel.getInstance();
        this.setBorder(plaf.getBorder("PagePanel.border"));
        pageBorder = plaf.getBorder("Page.border");
    }

    /**
     * Stop the rendering of the current page.
     */
    protected void stopRendering() {
        // Sets the flag so threads blocked in waitForCurrentPage are released when a render is
        // abandoned.
        if (page != null && renderedImage != null) {
            page.stop(renderedRect.width, renderedRect.height, renderedClip);
            renderedImage = null;
            flag.set();
        }
    }

    /**
     * Changes the page of this panel.
     *
     * This is a bound property with name {@value PAGE_PROPERTY}.
     *
     * @param newValue Page
     */
    public void setPage(final PDFPage newValue) {
        final PDFPage oldValue = page;
        // Must run before page is replaced, because stopRendering stops the old page.
        stopRendering();
        page = newValue;

        firePropertyChange(PAGE_PROPERTY, oldValue, newValue);
        updatePreferredSize();
        revalidate();
        repaint();

        // Deferred to the event queue, so the cursor is updated after the events already queued
        // for the page change.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // Check if the mouse cursor is over a link
                Point p = getMousePosition();
                if (p != null && page != null) {
                    LinkAnnotation hoverLink = getLinkAt(p);
                    setCursor((hoverLink == null)
                            ? Cursor.getDefaultCursor()
                            : Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            }
        });
    }

    /**
     * Sets the file whose pages this panel shows.
     */
    public void setPDF(PDFFile newValue) {
        pdf = newValue;
    }

    /**
     * Turns the page to the rotation in degrees (0, 90, 180 or 270). The pages of pdf-renderer
     * 1.0.5 can't be rotated, so the panel shows a rotated copy of the page.
     */
    public void setRotation(int newValue) {
        try {
            page.waitForFinish();
        } catch (InterruptedException e) {
            return;
        }
        // A page of 90 or 270 degrees holds its bounding box with width and height swapped.
        Rectangle2D bbox = page.getBBox();
        if (page.getRotation() % 180 != 0) {
            bbox = new Rectangle2D.Double(bbox.getX(), bbox.getY(), bbox.getHeight(), bbox.getWidth());
        }
        PDFPage rotated = new PDFPage(page.getPageNumber(), bbox, newValue, null);
        rotated.addCommands(page);
        rotated.finish();
        setPage(rotated);
    }

    /**
     * Returns the current page.
     *
     * @return Page
     */
    public PDFPage getPage() {
        return page;
    }

    public void setSubpixAAEnabled(boolean newValue) {
        if (newValue != this.isSubpixAAEnabled) {
            this.isSubpixAAEnabled = newValue;
            // Dropping the image forces the next paint to render again in the new mode.
            if (renderedImage != null) {
                renderedImage.flush();
                renderedImage = null;
            }
            repaint();
        }
    }

    public boolean isSubpixAAEnabled() {
        return isSubpixAAEnabled;
    }

    private void setupRendering(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    }

    /**
     * Sets the zoom factor and renders the page.
     *
     * @param graphics Graphics
     */
    @Override
    public void paintComponent(Graphics graphics) {
        if (page == null) {
            return;
        }
        Graphics2D g = (Graphics2D) graphics;
        setupRendering(g);

        Dimension size = getSize();
        Insets insets = getInsets();

        // renderedViewRect comes from the previous paint; background and border are drawn there
        // before the new layout is computed.
        if (renderedViewRect != null) {
            // Paint the background of the displayed page.
            g.setColor(Color.WHITE);
            g.fill(renderedViewRect);

            // Paint the border of the page
            Insets borderInsets = pageBorder.getBorderInsets(this);
            pageBorder.paintBorder(this, g,
                    renderedViewRect.x - borderInsets.left,
                    renderedViewRect.y - borderInsets.top,
                    renderedViewRect.width + borderInsets.left + borderInsets.right,
                    renderedViewRect.height + borderInsets.top + borderInsets.bottom);
        }

        double oldValue = zoomFactor;
        // Fits the whole page into the inner area. Inner 580 by 780 and page 580 by 790 give
        // min(1.0, 0.987) = 0.987.
        zoomFactor = Math.min(
                (size.width - insets.left - insets.right) / page.getWidth(),
                (size.height - insets.top - insets.bottom) / page.getHeight());
        firePropertyChange(ZOOM_FACTOR_PROPERTY, oldValue, zoomFactor);

        // Centers the scaled page. Inner width 580 with left inset 10 and a scaled width of 573
        // gives x = 10 + 7 / 2 = 13.
        Rectangle pageRect = new Rectangle(
                insets.left + (size.width - insets.left - insets.right - (int) (page.getWidth() * zoomFactor)) / 2,
                insets.top + (size.height - insets.top - insets.bottom - (int) (page.getHeight() * zoomFactor)) / 2,
                (int) (page.getWidth() * zoomFactor),
                (int) (page.getHeight() * zoomFactor));

        if (renderedImage != null) {
            if (isSubpixAAOn) {
                if (subpixAAEngine == null) {
                    subpixAAEngine = new SubpixAA();
                }
                subpixAAEngine.drawAA(g, renderedImage, renderedRect.x, renderedRect.y, renderedRect.width, renderedRect.height, aaMethod, eventHandler);
            } else {
                g.drawImage(renderedImage, renderedRect.x, renderedRect.y, eventHandler);
            }


            // Re-render when the visible part has moved outside a partially rendered image, or the
            // page rectangle changed with size or zoom; stopRendering nulls the image, so the
            // block below starts a new render in this same paint.
            Rectangle visibleArea = new Rectangle(renderedViewRect);
            if (getParent() instanceof JViewport) {
                JViewport viewport = (JViewport) getParent();
                Rectangle.intersect(viewport.getViewRect(), visibleArea, visibleArea);
            }
            if (!renderedRect.contains(visibleArea) ||
                    !renderedViewRect.equals(pageRect)) {
                stopRendering();
            }
        }

        if (renderedImage == null && page != null) {
            aaMethod = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
            Map<RenderingHints.Key, Object> map = (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
            // Subpixel mode follows the desktop font hints; with no hints aaMethod is null.
            aaMethod = map == null ? null : map.get(RenderingHints.KEY_TEXT_ANTIALIASING);
            isSubpixAAOn = isSubpixAAEnabled && aaMethod != RenderingHints.VALUE_TEXT_ANTIALIAS_OFF;
            // Source size for a 1 by 1 target gives the oversampling factors per axis.
            superX = SubpixAA.getSourceDimension(1, 1, aaMethod).width;
            superY = SubpixAA.getSourceDimension(1, 1, aaMethod).height;

            // Cleared before the render starts; imageUpdate or stopRendering set it again.
            flag.clear();
            renderedViewRect = pageRect;
            renderedRect = new Rectangle(renderedViewRect);

            // Limit the page rectangle to the screen rectangle.
            Rectangle screenBounds = getGraphicsConfiguration().getBounds();
            // Only a page larger than the screen is cut down to the viewport's view rectangle,
            // which bounds the image size at high zoom.
            if (screenBounds.width < renderedRect.width ||
                    screenBounds.height < renderedRect.height) {
                if (getParent() instanceof JViewport) {
                    // Reduce the rendered rectangle to the visible area of the page
                    JViewport viewport = (JViewport) getParent();
                    Rectangle.intersect(viewport.getViewRect(), renderedRect, renderedRect);
                }
            }

            // Converts the rendered area to page units: an offset of 100 pixels at zoom 2 is 50
            // units.
            this.renderedClip = new Rectangle2D.Float(
                    (float) ((renderedRect.x - renderedViewRect.x) / zoomFactor),
                    (float) ((renderedRect.y - renderedViewRect.y) / zoomFactor),
                    (float) (Math.min(renderedRect.width, renderedViewRect.width) / zoomFactor),
                    (float) (Math.min(renderedRect.height, renderedViewRect.height) / zoomFactor));
            // PDF user space grows upward from the bottom, so the clip is flipped. Page height
            // 792, y 0 and height 100 give y 692.
            renderedClip.y = page.getHeight() - renderedClip.y - renderedClip.height;
            Rectangle2D bbox = page.getBBox();
            // The page's coordinates start at its bounding box origin, not necessarily at 0.
            this.renderedClip.x += bbox.getX();
            this.renderedClip.y += bbox.getY();

            // Convert cliprect of view to page coordinates
            int rotation = page.getRotation();
            // Quarter-turn rotations exchange the page axes, so the clip's x and y and its width
            // and height are swapped.
            if (rotation == 90 || rotation == 270) {
                renderedClip = new Rectangle2D.Float(
                        renderedClip.y, renderedClip.x,
                        renderedClip.height, renderedClip.width);
            }

            // drawAA later reduces the oversampled image back to renderedRect's size.
            if (isSubpixAAOn) {
                renderedImage = (BufferedImage) page.getImage(
                        renderedRect.width * superX,
                        renderedRect.height * superY,
                        renderedClip,
                        eventHandler);
            } else {
                renderedImage = (BufferedImage) page.getImage(
                        renderedRect.width,
                        renderedRect.height,
                        renderedClip,
                        eventHandler);
            }
            // Schedules another paint so the image returned here is drawn; imageUpdate repaints
            // further regions as they arrive.
            repaint();
        }


    }

    /**
     * Gets the preferred zoom factor (quotient of device points and user space).
     */
    public double getPreferredZoomFactor() {
        return preferredZoomFactor;
    }

    /**
     * Sets the preferred zoom factor (quotient of device points and user space).
     */
    public void setPreferredZoomFactor(double newValue) {
        // Setting the same value does not stop rendering or fire an event.
        if (newValue != preferredZoomFactor) {
            stopRendering();
            double oldValue = preferredZoomFactor;
            preferredZoomFactor = newValue;
            firePropertyChange(PREFERRED_ZOOM_FACTOR_PROPERTY, oldValue, newValue);
            updatePreferredSize();
            revalidate();
        }
    }

    /**
     * Returns the zoom factor.
     *
     * @return Zoom factor
     */
    public double getZoomFactor() {
        return zoomFactor;
    }

    /**
     * Waits until the current page has been rendered.
     */
    public void waitForCurrentPage() {
        // Returns once the flag has been set by a finished, failed, aborted or stopped render.
        flag.waitForFlag();
    }

    /**
     * This method returns the rectangle which the page is rendered into.
     *
     * @return rectangle which the page is rendered into.
     */
    public Rectangle getViewRect() {
        // May be smaller than the displayed page when rendering was limited to the viewport.
        return renderedRect;
    }

    /**
     * This method returns the clipping rectangle of the rendered page.
     * @return clipping rectangle.
     */
    public Rectangle2D.Float getClipRect() {
        return renderedClip;
    }

    /**
     * Updates the preferred size of this panel to match its current object
     * size.
     */
    public void updatePreferredSize() {
        Insets insets = getInsets();
        Dimension preferredSize = new Dimension(insets.left + insets.right, insets.top + insets.bottom);
        if (page != null) {
            // Rounding up keeps a fractional page size from being cut off.
            preferredSize.width += (int) Math.ceil(page.getWidth() * preferredZoomFactor);
            preferredSize.height += (int) Math.ceil(page.getHeight() * preferredZoomFactor);
        }
        setPreferredSize(preferredSize);
    }

    /**
     * Converts the given view coordinate to page coordinates.
     */
    public Point2D.Float viewToPage(Point p) {
        // Relies on renderedViewRect and zoomFactor from the last paint; the inverse of
        // pageToView. For rotation 0 the y axis flips: height 792, zoom 1 and a point 92 pixels
        // below the page top give y 700.
        switch (page.getRotation()) {
            case 90:
                return new Point2D.Float(
                        (float) ((p.y - renderedViewRect.y) / zoomFactor),
                        (float) ((p.x - renderedViewRect.x) / zoomFactor));
            case 180:
                return new Point2D.Float(
                        page.getWidth() - (float) ((p.x - renderedViewRect.x) / zoomFactor),
                        (float) ((p.y - renderedViewRect.y) / zoomFactor));
            case 270:
                return new Point2D.Float(
                        page.getHeight() - (float) ((p.y - renderedViewRect.y) / zoomFactor),
                        page.getWidth() - (float) ((p.x - renderedViewRect.x) / zoomFactor));
            case 0:
            default:
                return new Point2D.Float(
                        (float) ((p.x - renderedViewRect.x) / zoomFactor),
                        page.getHeight() - (float) ((p.y - renderedViewRect.y) / zoomFactor));

        }
    }

    /**
     * Converts the given page coordinate to view coordinates.
     */
    public Point pageToView(Point2D.Float p) {
        // Inverse of viewToPage for the same rotation; results are truncated to whole pixels.
        switch (page.getRotation()) {
            case 90:
                return new Point(
                        (int) (p.y * zoomFactor + renderedViewRect.x),
                        (int) (p.x * zoomFactor + renderedViewRect.y));
            case 180:
                return new Point(
                        (int) ((page.getWidth() - p.x) * zoomFactor + renderedViewRect.x),
                        (int) (p.y * zoomFactor + renderedViewRect.y));
            case 270:
                return new Point(
                        (int) ((page.getWidth() - p.y) * zoomFactor + renderedViewRect.x),
                        (int) ((page.getHeight() - p.x) * zoomFactor + renderedViewRect.y));
            case 0:
            default:
                return new Point(
                        (int) (p.x * zoomFactor + renderedViewRect.x),
                        (int) ((page.getHeight() - p.y) * zoomFactor + renderedViewRect.y));
        }
    }

    /**
     * Gets the link at the specified point on the page.
     * @param point Point
     * @return Link
     */
    public LinkAnnotation getLinkAt(Point point) {
        Point2D.Float p = viewToPage(point);

        // annotation type 1: links
        List<PDFAnnotation> links = PDFAnnotation.getAnnots(pdf, page, 1);
        LinkAnnotation linkAtPoint = null;
        if (links != null) {
            // Only the first annotation containing the point is considered.
            for (PDFAnnotation annotation : links) {
                if (annotation.getRect().contains(p)) {
                    if (uriListener == null && !(annotation instanceof LinkAnnotation)) {
                        break;
                    }
                    linkAtPoint = (LinkAnnotation) annotation;
                    break;
                }
            }
        }
        return linkAtPoint;
    }

    /**
     * Adds a page-change listener. All registered listener are notified about
     * a page-change event.
     * There can be only one!
     *
     * @param pl the listener to add
     */
    public void addPageChangeListener(PageChangeListener pl) {
        // Replaces any listener registered before.
        listener = pl;
    }

    /**
     * Removes a registered page-change listener.
     *
     * @param pl the listener to remove
     */
    public void removePageChangeListener(PageChangeListener pl) {
        // Clears the registered listener whatever argument is passed.
        listener = null;
    }

    /**
     * Adds an open-uri listener. All registered listener are notified about
     * a open-uri event.
     * There can be only one!
     *
     * @param pl the listener to add
     */
    public void addOpenURIListener(OpenURIListener pl) {
        // Replaces any listener registered before.
        uriListener = pl;
    }

    /**
     * Removes a registered open-uri listener.
     *
     * @param pl the listener to remove
     */
    public void removeOpenURIListener(OpenURIListener pl) {
        // Clears the registered listener whatever argument is passed.
        uriListener = null;
    }


    /**
     * Scrolls the view so that the specified rectangle of this page in page
     * coordinates is visible.
     */
    public void scrollPageRectToVisible(Rectangle2D.Float r) {
        Point p1 = pageToView(new Point2D.Float((float) r.getX(), (float) r.getY()));
        Point p2 = pageToView(new Point2D.Float((float) (r.getX() + r.getWidth()), (float) (r.getY() + r.getHeight())));
        // The + 1 makes the rectangle include the pixel of the far corner.
        scrollRectToVisible(
                new Rectangle(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y),
                        Math.abs(p2.x - p1.x) + 1, Math.abs(p2.y - p1.y) + 1));
    }
}
