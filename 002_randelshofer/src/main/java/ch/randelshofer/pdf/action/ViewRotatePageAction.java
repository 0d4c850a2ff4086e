/*
 * Action that adds 90 degrees to the current page's rotation, wrapping at 360. It then resizes and
 * redraws the page panel and repaints the current page's thumbnail.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;
import ch.randelshofer.pdf.JPDFPagePanel;

import com.sun.pdfview.PDFPage;

import java.awt.event.ActionEvent;

public class ViewRotatePageAction extends AbstractJPDFFilePanelAction
{
	public static String ID = "view.rotatePage";

	public ViewRotatePageAction(JPDFFilePanel pdfPanel)
	{
		super(pdfPanel, ID);
	}

	public void actionPerformed(ActionEvent e)
	{
		PDFPage page = pdfPanel.getPagePanel().getPage();
		JPDFPagePanel panel = pdfPanel.getPagePanel();
		// The new value is based on the page's own rotation, not the panel's, so a page at 270
		// gives (270 + 90) % 360 = 0.
		panel.setRotation((page.getRotation() + 90) % 360);
		// The preferred size must be updated before revalidate so the new layout uses the rotated
		// size.
		panel.updatePreferredSize();
		panel.revalidate();
		panel.repaint();
		// The thumbnail shows the page as the file has it; it is only repainted.
		pdfPanel.getThumbnailsPanel().repaintThumbnail(pdfPanel.getCurrentPageNumber());
	}

	protected void updateAction()
	{
		setEnabled(pdfPanel.getPDF() != null);
	}
}
