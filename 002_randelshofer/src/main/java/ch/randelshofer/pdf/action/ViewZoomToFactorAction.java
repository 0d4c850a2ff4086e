package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;
import ch.randelshofer.pdf.JPDFPagePanel;
import ch.randelshofer.pdf.ZoomPolicy;

import java.awt.event.ActionEvent;

public class ViewZoomToFactorAction extends AbstractJPDFFilePanelAction
{
	public static String ID = "view.zoom.toFactor";
	
	private double scaleFactor;
	public ViewZoomToFactorAction(JPDFFilePanel pdfPanel, double zoomFactor)
	{
		super(pdfPanel, ID);
		this.scaleFactor = zoomFactor;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		JPDFPagePanel pp = pdfPanel.getPagePanel();
		// Sets an absolute zoom factor rather than one relative to the current zoom, under the
		// fixed size policy so a fit policy does not override it.
		pdfPanel.setZoomPolicy(ZoomPolicy.FIXED_SIZE);
		pp.setPreferredZoomFactor(scaleFactor);
	}
	protected void updateAction()
	{
		setEnabled(pdfPanel.getPDF() != null);
	}
}
