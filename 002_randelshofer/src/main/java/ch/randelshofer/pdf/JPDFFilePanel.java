/*
 * A Swing panel that shows one page of a PDF document at a time, with a scrollable column of page
 * thumbnails beside it in a split pane and a toolbar above. The toolbar holds page navigation, a
 * zoom slider and a zoom text field, fit and rotate buttons, open-in-new-window and print. The
 * inner event handler listens to the page panel, the thumbnails panel, the scroll bar models, both
 * text fields and the slider. It turns their events into calls to setCurrentPageNumber or into
 * changes of the page panel's zoom factor and zoom policy. Every page change ends in
 * forceGotoPage, which clamps the number, shows the page, syncs the thumbnails and restarts a
 * background thread that renders the following page ahead of time. The constructor must build the
 * widgets and install the viewport layout before anything else runs; after that, setPDF loads a
 * document and enables the controls.
 */
package ch.randelshofer.pdf;

import ch.randelshofer.gui.GlassPaneProgressView;
import ch.randelshofer.pdf.plaf.PDFButtonUI;
import ch.randelshofer.pdf.plaf.PDFLabelUI;
import ch.randelshofer.pdf.plaf.PDFLookAndFeel;
import ch.randelshofer.pdf.plaf.PDFScrollBarUI;
import ch.randelshofer.pdf.plaf.PDFSliderUI;
import ch.randelshofer.pdf.plaf.PDFSplitPaneUI;
import ch.randelshofer.pdf.plaf.PDFTextFieldUI;
import ch.randelshofer.pdf.plaf.PDFToolBarSeparatorUI;
import ch.randelshofer.pdf.plaf.PDFToolBarUI;

import com.sun.pdfview.PDFDestination;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.LabelUI;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.plaf.SeparatorUI;
import javax.swing.plaf.SliderUI;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.TextUI;
import javax.swing.plaf.ToolBarUI;

import org.jhotdraw.util.ResourceBundleUtil;

/**
 * Display a PDF file (shows a single page at a time)
 *
 */
public class JPDFFilePanel
        extends JPanel {
    /**
     * Exponent for the zoom factor slider.
     */
    public final static double SLIDER_POWER = 1.6;
    /**
     * Divisor for the zoom factor slider; a slider value of 50 maps to a
     * zoom factor of 1.
     */
    public final static double SLIDER_BASE = Math.pow(50d, SLIDER_POWER);
    /** Identifies the "appletContext" property.
     */
    public final static String APPLET_CONTEXT_PROPERTY = "appletContext";
    /** Identifies the "documentURL" property.
     */
    public final static String DOCUMENT_URL_PROPERTY = "documentURL";
    /**
     * PDF property.
     */
    public static final java.lang.String PDF_PROPERTY = "pdf";
    /**
     * Current page number property.
     */
    public static final java.lang.String CURRENT_PAGE_NUMBER_PROPERTY = "currentPageNumber";
    /**
     * The PDF file being shown.
     */
    private PDFFile pdf;
    /** The document URL being shown. */
    private URL documentURL;
    /**
     * Creates a decimal format for the percentages.
     */
    private java.text.DecimalFormat decimalFormat = new java.text.DecimalFormat("#.#");
    /** Current page number. (zero-based) */
    private int curpage;
    /** Page preparer thread. */
    private PagePreparer pagePrep;
    /** Used to show the document in a new window. */
    private AppletContext appletContext;
    /** For open in new window property */
    private boolean isOpenWindowEnabled;

    /**
     * This class handles events of the page panel, the thumbnails panel,
     * the scroll pane and the tool bar.
     */
    private class EventHandler
            implements PageChangeListener, PropertyChangeListener, ActionListener, ChangeListener {

        /**
         * Re-entrancy counter shared by all handler methods. Each increments it on entry and
         * decrements it on exit, and only a call that finds it at 0 does any work. Setting the
         * text field or the slider from inside a handler fires further events, and this counter
         * stops those events from feeding back into the zoom.
         */
        private int busy;
        /**
         * Centre of the visible area, stored as fractions of the whole view size, captured at the
         * start of a slider change and kept until the drag ends, so every step of a drag zooms
         * around the same point.
         */
        private java.awt.geom.Point2D.Double zoomCenter;
        /**
         * Holds the slider's getValueIsAdjusting state as of its most recent change event.
         */
        private boolean sliderIsAdjusting;

        /**
         * Get the new page number and go to it.
         */
        public void gotoPage(int pageNumber) {
            // setCurrentPageNumber clamps the number into the document's page range, so a listener
            // may pass any int.
            setCurrentPageNumber(pageNumber);
        }

        /**
         * Jumps to a link target. It resolves the destination's page to a page number, applies the
         * destination's zoom, then scrolls the target rectangle into view. Width and height are at
         * least 1, so a point destination still yields a nonempty rectangle: left 72 and right 72
         * give width 1. An IOException from the page lookup is printed and the view is left where
         * the failure stopped it.
         */
        public void gotoPage(PDFDestination dest) {
            try {
                setCurrentPageNumber(pdf.getPageNumber(dest.getPage()));
                // A zoom of 0 in the destination leaves the current zoom factor unchanged.
                if (dest.getZoom() != 0) {
                    pagePanel.setPreferredZoomFactor(dest.getZoom());
                }
                pagePanel.scrollPageRectToVisible(new Rectangle2D.Float(dest.getLeft(), dest.getTop(), Math.max(1f, dest.getRight() - dest.getLeft()), Math.max(1f, dest.getBottom() - dest.getTop())));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Reacts to two properties. A zoomFactor change on the page panel is shown in the zoom
         * field and the slider. A preferredSize change on the thumbnails panel may widen the split
         * pane divider so the thumbnails fit.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if (busy++ == 0) {
                String name = evt.getPropertyName();
                if (name == "zoomFactor") {
                    double zoomFactor = ((Double) evt.getNewValue()).doubleValue();
                    // The factor is shown as a percentage with at most one decimal, since the
                    // pattern is "#.#": 1.5 becomes "150" and 0.3333 becomes "33.3".
                    zoomFactorField.setText(decimalFormat.format(zoomFactor * 100d));
                    updateZoomSliderValue();
                }
                if (evt.getSource() == thumbnailsPanel && name == "preferredSize") {
                    updateDividerLocation();
                }
            }
            busy--;
        }

        /**
         * Changes the zoom factor or the page number of the view.
         */
        public void actionPerformed(ActionEvent evt) {
            // Handles Enter in the zoom field or the page number field. The busy guard keeps the
            // slider update made here from re-entering stateChanged.
            if (busy++ == 0) {
                if (evt.getSource() == zoomFactorField) {
                    String str = zoomFactorField.getText();
                    // Besides numbers, the zoom field accepts the localized keyword texts. Each
                    // keyword other than actual size runs the matching action from this panel's
                    // action map, so it behaves exactly like the toolbar button. Actual size
                    // switches to FIXED_SIZE at factor 1.0.
                    if (str.equals(labels.getTextProperty("view.zoom.actualSize"))) {
                        setZoomPolicy(ZoomPolicy.FIXED_SIZE);
                        pagePanel.setPreferredZoomFactor(1.0);
                    } else if (str.equals(labels.getTextProperty("view.zoom.fitWidth"))) {
                        getActionMap().get(ch.randelshofer.pdf.action.ViewZoomFitWidthAction.ID).actionPerformed(evt);
                    } else if (str.equals(labels.getTextProperty("view.zoom.fitHeight"))) {
                        getActionMap().get(ch.randelshofer.pdf.action.ViewZoomFitHeightAction.ID).actionPerformed(evt);
                    } else if (str.equals(labels.getTextProperty("view.zoom.fitPage"))) {
                        getActionMap().get(ch.randelshofer.pdf.action.ViewZoomFitPageAction.ID).actionPerformed(evt);
                    } else if (str.equals(labels.getTextProperty("view.rotatePage"))) {
                        getActionMap().get(ch.randelshofer.pdf.action.ViewRotatePageAction.ID).actionPerformed(evt);
                    } else {
                        try {
                            // Numeric input is trimmed, and a trailing percent sign is dropped: "
                            // 150 % " becomes "150", then 1.5. DecimalFormat.parse reads the
                            // longest numeric prefix, so "12x" gives 0.12. Text with no leading
                            // number throws ParseException, which is swallowed, so the zoom stays
                            // as it was.
                            str = str.trim();
                            if (str.endsWith("%")) {
                                str = str.substring(0, str.length() - 1).trim();
                            }
                            double zoomFactor = decimalFormat.parse(str).doubleValue() / 100d;
                            setZoomPolicy(ZoomPolicy.FIXED_SIZE);
                            pagePanel.setPreferredZoomFactor(zoomFactor);
                            // The slider's own change event arrives while busy is 1 and is
                            // ignored, so the typed factor is not replaced by the slider's rounded
                            // value.
                            updateZoomSliderValue();
                        } catch (ParseException pe) {
                        }
                    }
                } else if (evt.getSource() == pageNumberField) {
                    String str = pageNumberField.getText();
                    try {
                        // intValue truncates, so "2.7" selects page 2.
                        int pageNumber = decimalFormat.parse(str).intValue();
                        if (pageNumber < 1 || pageNumber > pdf.getNumPages()) {
                        }
                        // The field is one-based and page numbers here are zero-based: typing 3
                        // shows index 2. Values out of range are clamped by setCurrentPageNumber,
                        // so 0 shows the first page.
                        setCurrentPageNumber(pageNumber - 1);
                    } catch (ParseException pe) {
                    }
                }
            }
            busy--;
        }

        /**
         * Called whenever the value of the zoom slider has changed.
         */
        public void stateChanged(ChangeEvent e) {
            // Only a change of the zoom slider alters the view here. Each slider step switches to
            // FIXED_SIZE zoom and keeps the previous view centre in place.
            if (busy++ == 0) {
                Object src = e.getSource();
                if ((src == pageScrollPane.getHorizontalScrollBar().getModel() || src == pageScrollPane.getVerticalScrollBar().getModel())) {
                    if (!sliderIsAdjusting) {
                    }
                } else if (src == zoomFactorSlider) {
                    sliderIsAdjusting = zoomFactorSlider.getModel().getValueIsAdjusting();
                    // Captures the view centre on the first event of a drag. Example: view
                    // 1000x2000, view rect x=200 width=400, y=500 height=600 gives (400/1000,
                    // 800/2000) = (0.4, 0.4).
                    if (zoomCenter == null) {
                        Rectangle oldViewRect = pageScrollPane.getViewport().getViewRect();
                        Dimension oldViewSize = pageScrollPane.getViewport().getViewSize();
                        zoomCenter = new Point2D.Double(
                                (double) (oldViewRect.x + oldViewRect.width / 2) / (double) oldViewSize.width,
                                (double) (oldViewRect.y + oldViewRect.height / 2) / (double) oldViewSize.height);
                    }

                    int sliderValue = zoomFactorSlider.getValue();
                    // Slider to zoom mapping: value^1.6 / 50^1.6. Value 50 gives 1.0 (100%), 100
                    // gives 2^1.6 ≈ 3.03, and the minimum of 5 gives 0.1^1.6 ≈ 0.025.
                    double zoomFactor = Math.pow(sliderValue, SLIDER_POWER) / SLIDER_BASE;
                    // A slider move always leaves any fit mode, since a fit policy would otherwise
                    // override the chosen factor.
                    setZoomPolicy(ZoomPolicy.FIXED_SIZE);
                    pagePanel.setPreferredZoomFactor(zoomFactor);

                    if (zoomCenter != null) {
                        Rectangle newViewRect = pageScrollPane.getViewport().getViewRect();
                        Dimension newViewSize = pageScrollPane.getViewport().getViewSize();
                        // Scrolls so the stored fraction is centred again. With a new view
                        // 2000x4000 and a view rect 400x600, a centre of (0.4, 0.4) gives a
                        // position of (800-200, 1600-300) = (600, 1300).
                        pageScrollPane.getViewport().setViewPosition(new Point(
                                (int) (newViewSize.width * zoomCenter.x) - newViewRect.width / 2,
                                (int) (newViewSize.height * zoomCenter.y) - newViewRect.height / 2));
                        // The centre is kept for the whole drag, so it isn't recomputed from
                        // rounded integer positions on each step. It is cleared once the drag
                        // ends, so the next change captures a fresh centre.
                        if (!zoomFactorSlider.getValueIsAdjusting()) {
                            zoomCenter = null;
                        }
                    }
                }
            }
            busy--;
        }
    }
    /**
     * One handler instance is registered with every source, so the busy counter guards events
     * across all of them.
     */
    private EventHandler eventHandler = new EventHandler();
    /**
     * Localized texts for button labels, tooltips and the zoom field keywords. It is a field
     * initializer, so it is set before the constructor calls initComponents, which reads it.
     */
    private ResourceBundleUtil labels = ResourceBundleUtil.getBundle("ch.randelshofer.pdf.Labels");

    /**
     * Creates a new JPDFFilePanel.
     */
    public JPDFFilePanel() {
        // Must run first: every widget field is null until initComponents creates it.
        initComponents();

        pageScrollPane.setBorder(null);
        pageScrollPane.setMinimumSize(new Dimension(0, 0));
        thumbnailsScrollPane.setBorder(null);
        thumbnailsScrollPane.setMinimumSize(new Dimension(0, 0));

        thumbnailsPanel.addPageChangeListener(eventHandler);
        // Besides keys and actions, initActions installs the ZoomableViewportLayout and applies
        // FIT_WIDTH. The zoom policy methods cast the viewport layout to that type, so nothing may
        // change the zoom policy before this call.
        initActions();

        pagePanel.addPropertyChangeListener(eventHandler);
        pagePanel.addPageChangeListener(eventHandler);

        pageScrollPane.getHorizontalScrollBar().getModel().addChangeListener(eventHandler);
        pageScrollPane.getVerticalScrollBar().getModel().addChangeListener(eventHandler);

        pageNumberField.addActionListener(eventHandler);
        // Placeholder text shown before any document or zoom event arrives.
        zoomFactorField.setText("100%");
        zoomFactorField.addActionListener(eventHandler);

        PDFLookAndFeel plaf = PDFLookAndFeel.getInstance();
        Color bg = plaf.getColor("Viewport.background");
        thumbnailsPanel.setBackground(bg);
        thumbnailsPanel.setBorder(new EmptyBorder(0, 4, 4, 4));
        thumbnailsPanel.addPropertyChangeListener(eventHandler);
        pagePanel.setBackground(bg);

        // Adjust the icons
        nextPageButton.setIcon(plaf.getIcon("View.nextPageIcon"));
        previousPageButton.setIcon(plaf.getIcon("View.previousPageIcon"));
        fitPageButton.setIcon(plaf.getIcon("View.fitPageIcon"));
        fitWidthButton.setIcon(plaf.getIcon("View.fitWidthIcon"));
        openWindowButton.setIcon(plaf.getIcon("View.openInNewWindowIcon"));
        rotatePageButton.setIcon(plaf.getIcon("View.rotatePageIcon"));
        printButton.setIcon(plaf.getIcon("View.printIcon"));


        // Adjust the UI
        toolBar.setUI((ToolBarUI) PDFToolBarUI.createUI(toolBar));

        // Toolbar buttons become icon-only: the text is removed, and the custom UI is drawn
        // without background or border.
        JButton[] buttons = new JButton[]{
            nextPageButton, previousPageButton,
            fitPageButton, fitWidthButton,
            openWindowButton, rotatePageButton, printButton
        };
        for (JButton b : buttons) {
            b.setText(null);
            b.setUI((ButtonUI) PDFButtonUI.createUI(b));
            b.setOpaque(false);
            b.setBorderPainted(false);
        }
        zoomFactorField.setUI((TextUI) PDFTextFieldUI.createUI(zoomFactorField));
        pageNumberField.setUI((TextUI) PDFTextFieldUI.createUI(pageNumberField));
        // Pinning the maximum and minimum size to the preferred size stops the toolbar's box
        // layout from stretching the text fields.
        pageNumberField.setMaximumSize(pageNumberField.getPreferredSize());
        pageNumberField.setMinimumSize(pageNumberField.getPreferredSize());
        zoomFactorField.setMaximumSize(zoomFactorField.getPreferredSize());
        zoomFactorField.setMinimumSize(zoomFactorField.getPreferredSize());

        pageCountLabel.setUI((LabelUI) PDFLabelUI.createUI(pageCountLabel));
        zoomFactorLabel.setUI((LabelUI) PDFLabelUI.createUI(zoomFactorLabel));
        zoomFactorSlider.setUI((SliderUI) PDFSliderUI.createUI(zoomFactorSlider));
        splitPane.setUI((SplitPaneUI) PDFSplitPaneUI.createUI(splitPane));

        // The slider gets a fixed width of 100 pixels at its preferred height.
        Dimension sliderDim = zoomFactorSlider.getPreferredSize();
        sliderDim.width = 100;
        zoomFactorSlider.setPreferredSize(sliderDim);
        zoomFactorSlider.setMinimumSize(sliderDim);
        zoomFactorSlider.setMaximumSize(sliderDim);
        zoomFactorSlider.addChangeListener(eventHandler);

        pageScrollPane.getViewport().setBackground(plaf.getColor("Viewport.background"));
        thumbnailsScrollPane.getViewport().setBackground(plaf.getColor("Viewport.background"));

        pageScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) PDFScrollBarUI.createUI(pageScrollPane.getHorizontalScrollBar()));
        pageScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) PDFScrollBarUI.createUI(pageScrollPane.getVerticalScrollBar()));
        thumbnailsScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) PDFScrollBarUI.createUI(thumbnailsScrollPane.getHorizontalScrollBar()));
        thumbnailsScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) PDFScrollBarUI.createUI(thumbnailsScrollPane.getVerticalScrollBar()));
        // Only the page scroll pane gets the look-and-feel viewport border. updateDividerLocation
        // adds its insets when sizing the thumbnails column.
        pageScrollPane.setViewportBorder(plaf.getBorder("ScrollPane.viewportBorder"));

        separator1.setUI((SeparatorUI) PDFToolBarSeparatorUI.createUI(separator1));
        separator2.setUI((SeparatorUI) PDFToolBarSeparatorUI.createUI(separator2));

        // Adjust the initial state
        openWindowButton.setVisible(false); // we do not have an AppletContext and URL yet

        // Initial divider position: the thumbnails panel's preferred width, before any document is
        // loaded.
        splitPane.setDividerLocation(thumbnailsPanel.getPreferredSize().width);

    }

    /** The appletContext property is only used, if the viewer runs in an applet context. */
    public void setAppletContext(AppletContext newValue) {
        // The open-in-new-window button is visible only when the feature is enabled and a context
        // is present. setOpenWindowEnabled applies the same rule from the other side.
        AppletContext oldValue = appletContext;
        appletContext = newValue;
        firePropertyChange(APPLET_CONTEXT_PROPERTY, oldValue, newValue);
        openWindowButton.setVisible(isOpenWindowEnabled && newValue != null);
    }

    public AppletContext getAppletContext() {
        return appletContext;
    }

    /**
     * A URL only enables the button; its visibility depends on the applet context and the enabled
     * flag.
     */
    public void setDocumentURL(URL newValue) {
        URL oldValue = documentURL;
        documentURL = newValue;
        firePropertyChange(DOCUMENT_URL_PROPERTY, oldValue, newValue);
        openWindowButton.setEnabled(newValue != null);
    }

    public URL getDocumentURL() {
        return documentURL;
    }

    /**
     * PDFFilePanel often contain only one PDFPagePanel, so this convenience
     * method saves the user some digging.
     */
    public JPDFPagePanel getPagePanel() {
        return pagePanel;
    }

    /**
     * Inverse of the slider mapping: value = (zoom × 50^1.6)^0.625 = 50 × zoom^0.625. Zoom 1.0
     * gives 50, and 2.0 gives 77.1, truncated to 77. The slider model clamps results outside 5 to
     * 100.
     */
    private void updateZoomSliderValue() {
        double zoomFactor = pagePanel.getZoomFactor();
        // Inverse of the slider mapping: 0.625 = 1 / SLIDER_POWER.
        int sliderValue = (int) Math.pow(zoomFactor * SLIDER_BASE, 0.625);
        zoomFactorSlider.setValue(sliderValue);
    }

    /**
     * Sets the ZoomPolicy of the scroll pane of the pagePanel.
     */
    public void setZoomPolicy(ZoomPolicy newValue) {
        // For each policy, the axis being fitted has no scroll bar and the other axis always shows
        // one. FIXED_SIZE shows both and FIT_PAGE neither.
        pageScrollPane.getViewport().invalidate();

        switch (newValue) {
            case FIT_HEIGHT:
                pageScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                pageScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                break;
            case FIT_WIDTH:
                pageScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                pageScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                break;
            case FIT_PAGE:
                pageScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                pageScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                break;
            case FIXED_SIZE:
                pageScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                pageScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                break;
        }
        // Relies on the ZoomableViewportLayout installed in initActions. The policy lives in that
        // layout rather than in a field here, which is why getZoomPolicy reads it back from there.
        ZoomableViewportLayout layout = (ZoomableViewportLayout) pageScrollPane.getViewport().getLayout();
        ZoomPolicy oldValue = layout.getZoomPolicy();
        layout.setZoomPolicy(newValue);
        firePropertyChange("zoomPolicy", oldValue, newValue);

        // Invalidating the page panel and then validating the scroll pane makes the layout
        // recompute the page size under the new policy before the repaint.
        pagePanel.invalidate();
        pageScrollPane.validate();
        pageScrollPane.repaint();
    }

    public ZoomPolicy getZoomPolicy() {
        return ((ZoomableViewportLayout) pageScrollPane.getViewport().getLayout()).getZoomPolicy();
    }

    public void setSubpixAAEnabled(boolean newValue) {
        pagePanel.setSubpixAAEnabled(newValue);
    }

    public boolean isSubpixAAEnabled() {
        return pagePanel.isSubpixAAEnabled();
    }

    /**
     * The toolbar is revalidated because showing or hiding the button changes its layout.
     */
    public void setOpenWindowEnabled(boolean newValue) {
        isOpenWindowEnabled = newValue;
        openWindowButton.setVisible(newValue && appletContext != null);
        toolBar.revalidate();
    }

    public boolean isOpenWindowEnabled() {
        return isOpenWindowEnabled;
    }

    /**
     * Initializes the ActionMap and the InputMap of this panel.
     */
    private void initActions() {
        // One ActionMap and one InputMap are shared by this panel, the thumbnails panel and the
        // page panel, so the same keys work whichever of them has focus.
        ActionMap am = new ActionMap();
        am.put(ch.randelshofer.pdf.action.ViewGoToNextPageAction.ID, new ch.randelshofer.pdf.action.ViewGoToNextPageAction(this));
        am.put(ch.randelshofer.pdf.action.ViewGoToPreviousPageAction.ID, new ch.randelshofer.pdf.action.ViewGoToPreviousPageAction(this));
        am.put(ch.randelshofer.pdf.action.ViewGoToFirstPageAction.ID, new ch.randelshofer.pdf.action.ViewGoToFirstPageAction(this));
        am.put(ch.randelshofer.pdf.action.ViewGoToLastPageAction.ID, new ch.randelshofer.pdf.action.ViewGoToLastPageAction(this));
        am.put(ch.randelshofer.pdf.action.ViewZoomFitPageAction.ID, new ch.randelshofer.pdf.action.ViewZoomFitPageAction(this));
        am.put(ch.randelshofer.pdf.action.ViewZoomFitWidthAction.ID, new ch.randelshofer.pdf.action.ViewZoomFitWidthAction(this));
        am.put(ch.randelshofer.pdf.action.ViewZoomFitHeightAction.ID, new ch.randelshofer.pdf.action.ViewZoomFitHeightAction(this));
        // Zoom in multiplies by 1.25 and zoom out by 0.75. One step in and one out gives 1.25 ×
        // 0.75 = 0.9375, so 100% ends at 93.75%.
        am.put(ch.randelshofer.pdf.action.ViewZoomIncreaseAction.INCREASE_ID, new ch.randelshofer.pdf.action.ViewZoomIncreaseAction(this, 1.25d));
        am.put(ch.randelshofer.pdf.action.ViewZoomIncreaseAction.DECREASE_ID, new ch.randelshofer.pdf.action.ViewZoomIncreaseAction(this, 0.75d));
        am.put(ch.randelshofer.pdf.action.ViewOpenInNewWindowAction.ID, new ch.randelshofer.pdf.action.ViewOpenInNewWindowAction(this));
        am.put(ch.randelshofer.pdf.action.ViewRotatePageAction.ID, new ch.randelshofer.pdf.action.ViewRotatePageAction(this));
        am.put(ch.randelshofer.pdf.action.ViewToggleSubpixAAAction.ID, new ch.randelshofer.pdf.action.ViewToggleSubpixAAAction(this));
        setActionMap(am);
        thumbnailsPanel.setActionMap(am);
        pagePanel.setActionMap(am);

        // Arrow and page keys step pages, Home and End go to the first and last page, + and -
        // zoom, s toggles subpixel antialiasing, and Meta-R or Ctrl-R rotates.
        InputMap im = new InputMap();
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), ch.randelshofer.pdf.action.ViewGoToNextPageAction.ID);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), ch.randelshofer.pdf.action.ViewGoToPreviousPageAction.ID);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), ch.randelshofer.pdf.action.ViewGoToNextPageAction.ID);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), ch.randelshofer.pdf.action.ViewGoToPreviousPageAction.ID);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), ch.randelshofer.pdf.action.ViewGoToNextPageAction.ID);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), ch.randelshofer.pdf.action.ViewGoToPreviousPageAction.ID);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), ch.randelshofer.pdf.action.ViewGoToFirstPageAction.ID);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), ch.randelshofer.pdf.action.ViewGoToLastPageAction.ID);
        // KeyStroke.getKeyStroke(char) creates a KEY_TYPED stroke, so these bindings match the
        // typed character whichever key combination produces it.
        im.put(KeyStroke.getKeyStroke('+'), ch.randelshofer.pdf.action.ViewZoomIncreaseAction.INCREASE_ID);
        im.put(KeyStroke.getKeyStroke('-'), ch.randelshofer.pdf.action.ViewZoomIncreaseAction.DECREASE_ID);
        im.put(KeyStroke.getKeyStroke('s'), ch.randelshofer.pdf.action.ViewToggleSubpixAAAction.ID);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.META_DOWN_MASK), ch.randelshofer.pdf.action.ViewRotatePageAction.ID);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK), ch.randelshofer.pdf.action.ViewRotatePageAction.ID);

        // Registered for both focus conditions, so a binding fires when the component itself is
        // focused or when a descendant is.
        setInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, im);
        setInputMap(WHEN_FOCUSED, im);
        thumbnailsPanel.setInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, im);
        thumbnailsPanel.setInputMap(WHEN_FOCUSED, im);
        pagePanel.setInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, im);
        pagePanel.setInputMap(WHEN_FOCUSED, im);

        // Not opaque, so the viewport background set in the constructor shows around the page.
        pagePanel.setOpaque(false);

        pageNumberField.setUI((javax.swing.plaf.TextUI) PDFTextFieldUI.createUI(zoomFactorField));


        // Installs the layout that setZoomPolicy and getZoomPolicy cast to; it must come before
        // the setZoomPolicy call at the end of this method.
        pageScrollPane.getViewport().setLayout(new ZoomableViewportLayout());

        zoomFactorField.setUI((javax.swing.plaf.TextUI) PDFTextFieldUI.createUI(zoomFactorField));
        zoomFactorField.setMaximumSize(zoomFactorField.getPreferredSize());
        zoomFactorField.setMinimumSize(zoomFactorField.getPreferredSize());
        zoomFactorSlider.setMaximumSize(zoomFactorSlider.getPreferredSize());

        // The buttons share the action instances from the map, so they run the same code as the
        // matching keys.
        nextPageButton.setAction(am.get(ch.randelshofer.pdf.action.ViewGoToNextPageAction.ID));
        previousPageButton.setAction(am.get(ch.randelshofer.pdf.action.ViewGoToPreviousPageAction.ID));

        fitPageButton.setAction(am.get(ch.randelshofer.pdf.action.ViewZoomFitPageAction.ID));
        fitWidthButton.setAction(am.get(ch.randelshofer.pdf.action.ViewZoomFitWidthAction.ID));
        rotatePageButton.setAction(am.get(ch.randelshofer.pdf.action.ViewRotatePageAction.ID));
        // Documents open fitted to width until the user picks another zoom.
        setZoomPolicy(ZoomPolicy.FIT_WIDTH);
    }

    /**
     * PDFFilePanel contain always a thumbnails panel, so this convenience
     * method saves the user some digging.
     */
    public JPDFThumbnailsPanel getThumbnailsPanel() {
        return thumbnailsPanel;
    }

    /**
     * Sets the PDF file to be shown.
     */
    public void setPDF(PDFFile newValue) {
        // Hands the document to both the page panel and the thumbnails panel, fires the pdf
        // property, and then either shows page 0 or clears the page display. Finally it enables or
        // disables the toolbar controls to match.
        PDFFile oldValue = pdf;
        pdf = newValue;
        pagePanel.setPDF(newValue);
        thumbnailsPanel.setPDF(newValue);

        firePropertyChange(PDF_PROPERTY, oldValue, newValue);

        // Collapses the thumbnails column. updateDividerLocation widens it again when the
        // thumbnails panel's preferred size changes, but only for documents with at least two
        // pages.
        splitPane.setDividerLocation(1);
        if (pdf != null) {
            setCurrentPageNumber(0);
            // Shown after the page number field, for example "/12" for a 12-page document.
            pageCountLabel.setText("/" + pdf.getNumPages());
        } else {
            pageNumberField.setText("");
            pageCountLabel.setText("");
            pagePanel.setPage(null);
        }

        boolean b = pdf != null;
        setEnabled(b);
    }

    public PDFFile getPDF() {
        return pdf;
    }

    /**
     * Sets the number of the page currently being shown. Pages are numbered
     * from 0, thus, newValue = 0 shows the first page.
     */
    public void setCurrentPageNumber(int newValue) {
        // Clamps into 0 to count-1: 15 with 10 pages gives 9, and -3 gives 0. It reads the page
        // count, so a document must have been set.
        if (newValue < 0) {
            newValue = 0;
        } else if (newValue >= pdf.getNumPages()) {
            newValue = pdf.getNumPages() - 1;
        }
        forceGotoPage(newValue);
    }

    /**
     * Gets the number of the page currently being shown. Pages are numbered
     * from 0, thus, value = 0 means that we are on the first page.
     */
    public int getCurrentPageNumber() {
        return curpage;
    }

    /**
     * Gets the number of pages in the PDF file.
     * If the PDF file is null, 0 is returned.
     */
    public int getPageCount() {
        return pdf == null ? 0 : pdf.getNumPages();
    }

    /**
     * Performs the page change. It clamps the number, stores it as curpage, shows it one-based in
     * the field, displays the page, moves the thumbnail selection and restarts the page preparer.
     * The property event fires last, after all views are updated.
     */
    protected void forceGotoPage(int newValue) {
        int oldValue = curpage;
        if (newValue <= 0) {
            newValue = 0;
        } else if (newValue >= pdf.getNumPages()) {
            newValue = pdf.getNumPages() - 1;
        }

        curpage = newValue;

        pageNumberField.setText(String.valueOf(curpage + 1));

        // Pages are fetched with one-based numbers, hence the +1 on the zero-based index.
        PDFPage pg = pdf.getPage(newValue + 1);
        pagePanel.setPage(pg);
        // Focus moves to the page panel so the key bindings apply there after navigation from the
        // toolbar.
        pagePanel.requestFocus();
        thumbnailsPanel.pageShown(newValue);

        // If another PagePrep thread is running, get it to stop
        if (pagePrep != null) {
            // quit only sets the old thread's waitforPage to -1. That thread still waits for
            // rendering, but then skips its work because -1 never equals curpage.
            pagePrep.quit();
        }

        // The new thread waits for page newValue and then prepares newValue+1.
        pagePrep = new PagePreparer(newValue);
        pagePrep.start();
        firePropertyChange(CURRENT_PAGE_NUMBER_PROPERTY, oldValue, newValue);
    }

    public void dispose() {
        if (pdf != null) {
            pdf = null;
        }
    }

    /**
     * Prepares a page in the background, by waiting for the current page to
     * load, then rendering the image of the next page before it is called for.
     * This speeds up perceived rendering time of the PDF since the user is
     * viewing the current page in raw form while working in the background..
     */
    class PagePreparer extends Thread {

        /**
         * waitforPage is the page the thread was started for, or -1 after quit; prepPage is the
         * page after it.
         */
        int waitforPage, prepPage;

        public PagePreparer(int wait) {
            // Daemon, so a pending prepare never keeps the JVM alive.
            setDaemon(true);
            this.waitforPage = wait;
            this.prepPage = wait + 1;
        }

        public void quit() {
            waitforPage = -1;
        }

        /**
         * Blocks until the current page is drawn, then records the view size and clip so the next
         * page is rendered at the same size. It renders only if the user is still on the page this
         * thread was started for.
         */
        public void run() {
            // save the params of the rendering of the current page
            Dimension size = null;
            java.awt.geom.Rectangle2D clip = null;

            // wait for the current page to finish
            pagePanel.waitForCurrentPage();
            size = pagePanel.getViewRect().getSize();
            clip = pagePanel.getClipRect();

            if (waitforPage == curpage) {
                PDFPage pdfPage = pdf.getPage(prepPage + 1, true);
                // Checks curpage again, because fetching the page can take a while and the user
                // may have moved on in the meantime. It then renders the next page at the recorded
                // size and clip.
                if (pdfPage != null && waitforPage == curpage) {
                    // render the page
                    pdfPage.getImage(size.width, size.height, clip, null,
                            true, true);
                }
            }
        }
    }

    /**
     * Besides the panel itself, this enables or disables the listed toolbar controls and the page
     * scroll pane. The thumbnails view and the split pane are left as they are.
     */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        JComponent[] cs = new JComponent[]{
            pageScrollPane, previousPageButton, nextPageButton,
            rotatePageButton, printButton, openWindowButton,
            fitPageButton, fitWidthButton,
            zoomFactorSlider, zoomFactorField, pageNumberField
        };
        for (JComponent c : cs) {
            c.setEnabled(b);
        }
    }

    /**
     * Only widens the divider, since the result is the maximum of the current location and the
     * needed width. For two or more pages, the needed width is the thumbnails' preferred width
     * plus a vertical scroll bar width when they are taller than the viewport, plus the border
     * insets. Example: 120 + 15 + 1 + 1 = 137. The measurements come from the page scroll pane's
     * scroll bar and borders.
     */
    private void updateDividerLocation() {
        int newDividerLocation;
        if (pdf == null || pdf.getNumPages() < 2) {
            newDividerLocation = Math.max(splitPane.getDividerLocation(), 1);
        } else {
            Dimension ps = thumbnailsPanel.getPreferredSize();

            if (ps.height > pageScrollPane.getViewport().getHeight()) {

                ps.width += pageScrollPane.getVerticalScrollBar().getPreferredSize().getWidth();
            }
            Border vb = pageScrollPane.getViewportBorder();
            if (vb != null) {
                Insets vbi = vb.getBorderInsets(pageScrollPane.getViewport());
                ps.width += vbi.left + vbi.right;
            }
            Border sb = pageScrollPane.getBorder();
            if (sb != null) {
                Insets sbi = sb.getBorderInsets(pageScrollPane);
                ps.width += sbi.left + sbi.right;
            }

            newDividerLocation = Math.max(splitPane.getDividerLocation(), ps.width);
        }
        // The divider is set only when the value changes, avoiding a needless relayout.
        if (newDividerLocation != splitPane.getDividerLocation()) {
            splitPane.setDividerLocation(newDividerLocation);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Builds the widgets: the split pane fills the centre with thumbnails on the left and the
        // page on the right, and the toolbar sits at the top. Every control starts disabled until
        // setPDF enables it.
        splitPane = new javax.swing.JSplitPane();
        pageScrollPane = new javax.swing.JScrollPane();
        pagePanel = new ch.randelshofer.pdf.JPDFPagePanel();
        thumbnailsScrollPane = new javax.swing.JScrollPane();
        thumbnailsPanel = new JPDFThumbnailsPanel();
        toolBar = new javax.swing.JToolBar();
        previousPageButton = new javax.swing.JButton();
        nextPageButton = new javax.swing.JButton();
        pageNumberField = new javax.swing.JTextField();
        pageCountLabel = new javax.swing.JLabel();
        separator1 = new javax.swing.JToolBar.Separator();
        zoomFactorSlider = new javax.swing.JSlider();
        zoomFactorField = new javax.swing.JTextField();
        zoomFactorLabel = new javax.swing.JLabel();
        separator2 = new javax.swing.JToolBar.Separator();
        fitWidthButton = new javax.swing.JButton();
        fitPageButton = new javax.swing.JButton();
        rotatePageButton = new javax.swing.JButton();
        openWindowButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        pageScrollPane.setViewportView(pagePanel);

        splitPane.setRightComponent(pageScrollPane);

        thumbnailsScrollPane.setViewportView(thumbnailsPanel);

        splitPane.setLeftComponent(thumbnailsScrollPane);

        add(splitPane, java.awt.BorderLayout.CENTER);

        // The toolbar cannot be dragged off, and its buttons highlight on rollover.
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        previousPageButton.setText(labels.getString("view.goTo.previousPage.text"));
        previousPageButton.setToolTipText(labels.getString("view.goTo.previousPage.toolTipText"));
        previousPageButton.setEnabled(false);
        // Unfocusable buttons leave keyboard focus on the page view when clicked, so the key
        // bindings keep working.
        previousPageButton.setFocusable(false);
        previousPageButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        previousPageButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(previousPageButton);

        nextPageButton.setText(labels.getString("view.goTo.nextPage.text"));
        nextPageButton.setToolTipText(labels.getString("view.goTo.nextPage.toolTipText"));
        nextPageButton.setEnabled(false);
        nextPageButton.setFocusable(false);
        nextPageButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        nextPageButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(nextPageButton);

        pageNumberField.setColumns(3);
        pageNumberField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        pageNumberField.setEnabled(false);
        toolBar.add(pageNumberField);

        pageCountLabel.setAlignmentY(0.51F);
        toolBar.add(pageCountLabel);

        toolBar.add(separator1);

        // With the JSlider default maximum of 100, the minimum of 5 limits slider zoom to about
        // 2.5% to 303%.
        zoomFactorSlider.setMinimum(5);
        zoomFactorSlider.setEnabled(false);
        toolBar.add(zoomFactorSlider);

        zoomFactorField.setColumns(4);
        zoomFactorField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        zoomFactorField.setEnabled(false);
        toolBar.add(zoomFactorField);

        zoomFactorLabel.setText("%");
        toolBar.add(zoomFactorLabel);

        toolBar.add(separator2);

        fitWidthButton.setText(labels.getString("view.zoom.fitWidth.text"));
        fitWidthButton.setToolTipText(labels.getString("view.zoom.fitWidth.toolTipText"));
        fitWidthButton.setEnabled(false);
        fitWidthButton.setFocusable(false);
        fitWidthButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        fitWidthButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(fitWidthButton);

        fitPageButton.setText(labels.getString("view.zoom.fitPage.text"));
        fitPageButton.setToolTipText(labels.getString("view.zoom.fitPage.toolTipText"));
        fitPageButton.setEnabled(false);
        fitPageButton.setFocusable(false);
        fitPageButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        fitPageButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(fitPageButton);

        rotatePageButton.setText(labels.getString("view.rotatePage.text"));
        rotatePageButton.setToolTipText(labels.getString("view.rotatePage.toolTipText"));
        rotatePageButton.setEnabled(false);
        rotatePageButton.setFocusable(false);
        rotatePageButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        rotatePageButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(rotatePageButton);

        openWindowButton.setText(labels.getString("view.openInNewWindow.text"));
        openWindowButton.setToolTipText(labels.getString("view.openInNewWindow.toolTipText"));
        openWindowButton.setEnabled(false);
        openWindowButton.setFocusable(false);
        openWindowButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        openWindowButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Routes the click to openWindowPerformed.
        openWindowButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openWindowPerformed(evt);
            }
        });

        toolBar.add(openWindowButton);

        // The print button uses fixed English texts rather than the labels bundle.
        printButton.setText("Print");
        printButton.setToolTipText("Click to print the document");
        printButton.setEnabled(false);
        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        printButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        printButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printPerformed(evt);
            }
        });

        toolBar.add(printButton);

        add(toolBar, java.awt.BorderLayout.PAGE_START);

    }//GEN-END:initComponents

    /**
     * Asks the applet context to show the document URL. It does nothing unless both values are
     * set.
     */
    private void openWindowPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openWindowPerformed
        if (appletContext != null && documentURL != null) {
            appletContext.showDocument(documentURL);
        }
}//GEN-LAST:event_openWindowPerformed

    /**
     * While printing, the panel is disabled, so the isEnabled check ignores further clicks. A
     * progress view is shown on the root pane's glass pane and passed to printFile. The finally
     * block closes the view and re-enables the panel even when printing throws.
     */
    private void printPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_printPerformed
        if (pdf != null && isEnabled()) {
            setEnabled(false);
            GlassPaneProgressView p = new GlassPaneProgressView("Print PDF Document", null, true);
            JRootPane rp = SwingUtilities.getRootPane(this);
            // Outside a root pane the progress view is not installed, but it is still handed to
            // printFile and closed afterwards.
            if (rp != null) {
                rp.setGlassPane(p);
                p.setVisible(true);
            }
            PDFPrintPage pp = new PDFPrintPage(pdf);
            try {
                pp.printFile(false, p);
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                p.close();
                setEnabled(true);
            }
        }

    }//GEN-LAST:event_printPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton fitPageButton;
    private javax.swing.JButton fitWidthButton;
    private javax.swing.JButton nextPageButton;
    private javax.swing.JButton openWindowButton;
    private javax.swing.JLabel pageCountLabel;
    private javax.swing.JTextField pageNumberField;
    private ch.randelshofer.pdf.JPDFPagePanel pagePanel;
    private javax.swing.JScrollPane pageScrollPane;
    private javax.swing.JButton previousPageButton;
    private javax.swing.JButton printButton;
    private javax.swing.JButton rotatePageButton;
    private javax.swing.JToolBar.Separator separator1;
    private javax.swing.JToolBar.Separator separator2;
    private javax.swing.JSplitPane splitPane;
    private ch.randelshofer.pdf.JPDFThumbnailsPanel thumbnailsPanel;
    private javax.swing.JScrollPane thumbnailsScrollPane;
    private javax.swing.JToolBar toolBar;
    private javax.swing.JTextField zoomFactorField;
    private javax.swing.JLabel zoomFactorLabel;
    private javax.swing.JSlider zoomFactorSlider;
    // End of variables declaration//GEN-END:variables
}
