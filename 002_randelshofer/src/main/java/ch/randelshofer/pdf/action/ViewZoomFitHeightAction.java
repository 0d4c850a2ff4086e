/*
 * Action that switches the panel to the FIT_HEIGHT zoom policy, replacing the FIXED_SIZE policy
 * that the zoom-factor actions set; it is enabled whenever a PDF is loaded.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;
import ch.randelshofer.pdf.ZoomPolicy;

import java.awt.event.ActionEvent;

public class ViewZoomFitHeightAction extends AbstractJPDFFilePanelAction
{
	public static String ID = "view.zoom.fitHeight";

	public ViewZoomFitHeightAction(JPDFFilePanel pdfPanel)
	{
		super(pdfPanel, ID);
	}

	public void actionPerformed(ActionEvent e)
	{
		pdfPanel.setZoomPolicy(ZoomPolicy.FIT_HEIGHT);
	}

	protected void updateAction()
	{
		setEnabled(pdfPanel.getPDF() != null);
	}
}
