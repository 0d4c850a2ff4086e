/*
 * Action that switches the panel to the FIT_PAGE zoom policy, replacing the FIXED_SIZE policy that
 * the zoom-factor actions set; it is enabled whenever a PDF is loaded.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;
import ch.randelshofer.pdf.ZoomPolicy;

import java.awt.event.ActionEvent;

public class ViewZoomFitPageAction extends AbstractJPDFFilePanelAction
{
	public static String ID = "view.zoom.fitPage";

	public ViewZoomFitPageAction(JPDFFilePanel pdfPanel)
	{
		super(pdfPanel, ID);
	}

	public void actionPerformed(ActionEvent e)
	{
		pdfPanel.setZoomPolicy(ZoomPolicy.FIT_PAGE);
	}

	protected void updateAction()
	{
		setEnabled(pdfPanel.getPDF() != null);
	}
}
