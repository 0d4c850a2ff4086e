/*
 * Split-pane UI that takes its defaults from the shared PDFLookAndFeel instance and paints through
 * its helpers. installDefaults applies the PDF border, colors, opacity and divider border after
 * the basic defaults. paint fills the background through PaintableColor between
 * PDFUtilities.beginGraphics and endGraphics. When layout is not continuous, the drag position is
 * drawn in the dragging color, either over the children or on a heavyweight Canvas.
 */
package ch.randelshofer.pdf.plaf;

import ch.randelshofer.pdf.plaf.color.PaintableColor;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class PDFSplitPaneUI extends BasicSplitPaneUI {

	/** Creates a new instance. */
	public PDFSplitPaneUI() {
                super();
	}

    public static ComponentUI createUI(JComponent x) {
        return new PDFSplitPaneUI();
    }

    @Override
    protected void installDefaults() {
        // The basic defaults go in first so that the PDF values set below overwrite them.
        super.installDefaults();

        PDFLookAndFeel plaf = PDFLookAndFeel.getInstance();

        PDFLookAndFeel.installBorder(splitPane, "SplitPane.border");
        PDFLookAndFeel.installColors(splitPane, "SplitPane.background", "SplitPane.foreground");
        // LookAndFeel.installProperty leaves "opaque" alone if the client has already set it
        // explicitly.
        PDFLookAndFeel.installProperty(splitPane, "opaque", plaf.get("SplitPane.opaque"));
        splitPane.setFocusable(plaf.getBoolean("SplitPane.focusable"));
         divider.setBorder(plaf.getBorder("SplitPaneDivider.border"));
       // This runs last, so the pane ends up opaque whatever "SplitPane.opaque" held, and paint
       // fills the background unless a client clears opacity later.
       splitPane.setOpaque(true);
    }

    @Override
  public BasicSplitPaneDivider createDefaultDivider() {
    return new PDFSplitPaneDivider(this);
  }

  @Override
  public int getMinimumDividerLocation(JSplitPane jc) {
    int mdl = super.getMinimumDividerLocation(jc);
    return mdl;
  }
    public void paint(Graphics gr, JComponent c)
    {
        Graphics2D g = (Graphics2D) gr;
        // The returned value is handed back to endGraphics after super.paint, so whatever
        // beginGraphics changes on g is undone before painting returns.
        Object oldHints = PDFUtilities.beginGraphics(g);
        if (c.isOpaque()) {
            // The background goes through PaintableColor for this component instead of being used
            // directly as a flat color.
            g.setPaint(PaintableColor.getPaint(c.getBackground(), c));
            g.fillRect(0,0,c.getWidth(),c.getHeight());
        }
        super.paint(gr, c);
        
        PDFUtilities.endGraphics(g, oldHints);
    }
  /**
   * Paints the dragging highlight at the last drag location when the
   * layout is not continuous.
   * 
   * @param jc the split pane in question
   * @param g the graphics into which we paint
   */
  @Override
  public void finishedPaintingChildren(JSplitPane jc, Graphics g) {
    // A last drag location of -1 means no drag is in progress. The draggingHW case is skipped here
    // because the heavyweight Canvas below paints that highlight instead.
    if (jc == splitPane && getLastDragLocation() != -1
        && !isContinuousLayout() && !draggingHW) {
      Dimension size = splitPane.getSize();

            PDFLookAndFeel plaf = PDFLookAndFeel.getInstance();
      g.setColor(plaf.getColor("SplitPaneDivider.draggingColor"));
      
      if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
        // For a horizontal split the highlight is a vertical bar. For example, a drag at x=120
        // with a divider size of 9 fills x 120 to 128 over the pane's full height.
        g.fillRect(getLastDragLocation(), 0, dividerSize, size.height);
      } else {
        g.fillRect(0, getLastDragLocation(), size.width, dividerSize);
      }
    }
  }

  /**
   * This is the divider displayed when continuous layout is turned off.
   * It is a heavyweight component filled with the dragging color.
   * 
   * @return the fake divider
   */
  @Override
  protected Component createDefaultNonContinuousLayoutDivider() {
    return new Canvas() {

      // The Canvas is moved to the drag location, so drawing starts at its own origin rather than
      // at the drag offset.
      public void paint(Graphics g) {
        if (!isContinuousLayout() && getLastDragLocation() != -1) {
          Dimension size = splitPane.getSize();
                    PDFLookAndFeel plaf = PDFLookAndFeel.getInstance();
          g.setColor(plaf.getColor("SplitPaneDivider.draggingColor"));
          if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
            g.fillRect(0, 0, dividerSize, size.height);
          } else {
            g.fillRect(0, 0, size.width, dividerSize);
          }
        }
      }
    };
  }
}
