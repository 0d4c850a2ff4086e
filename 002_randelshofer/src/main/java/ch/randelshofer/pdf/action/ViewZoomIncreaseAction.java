/*
 * Action that multiplies the page panel's current zoom by a fixed factor and then selects the
 * FIXED_SIZE policy. A factor of 1.0 or more takes the increase labels, and a factor below 1.0
 * takes the decrease labels.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;
import ch.randelshofer.pdf.JPDFPagePanel;
import ch.randelshofer.pdf.ZoomPolicy;

import java.awt.event.ActionEvent;

public class ViewZoomIncreaseAction extends AbstractJPDFFilePanelAction
{
	public static String INCREASE_ID = "view.zoom.increase";
	public static String DECREASE_ID = "view.zoom.decrease";;

	private double scaleFactor;
	public ViewZoomIncreaseAction(JPDFFilePanel pdfPanel, double scaleFactor)
	{
		super(pdfPanel, scaleFactor >= 1.0 ? INCREASE_ID : DECREASE_ID);
		this.scaleFactor = scaleFactor;
	}

	public void actionPerformed(ActionEvent e)
	{
		new Throwable().printStackTrace();
		JPDFPagePanel pp = pdfPanel.getPagePanel();
		// The zoom is relative: a zoom of 1.5 with a factor of 0.8 gives a preferred zoom of 1.2.
		pp.setPreferredZoomFactor(pp.getZoomFactor() * scaleFactor);
		pdfPanel.setZoomPolicy(ZoomPolicy.FIXED_SIZE);
	}
	protected void updateAction()
	{
		setEnabled(pdfPanel.getPDF() != null);
	}
}
