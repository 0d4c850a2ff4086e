package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;
import ch.randelshofer.pdf.JPDFPagePanel;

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
		// Sets an absolute zoom factor rather than one relative to the current zoom.
		pp.setPreferredZoomFactor(scaleFactor);
	}
	protected void updateAction()
	{
		setEnabled(pdfPanel.getPDF() != null);
	}
}
