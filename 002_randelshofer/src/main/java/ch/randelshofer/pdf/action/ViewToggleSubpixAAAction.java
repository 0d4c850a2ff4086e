/*
 * Action that flips the panel's subpix AA flag each time it fires, turning it off if it was on and
 * on if it was off; it is enabled whenever a PDF is loaded.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;

import java.awt.event.ActionEvent;

public class ViewToggleSubpixAAAction extends AbstractJPDFFilePanelAction
{
	public static String ID = "view.toggleSubpixAA";

	public ViewToggleSubpixAAAction(JPDFFilePanel pdfPanel)
	{
		super(pdfPanel, ID);
	}

	public void actionPerformed(ActionEvent e)
	{
		pdfPanel.setSubpixAAEnabled(!pdfPanel.isSubpixAAEnabled());
	}

	protected void updateAction()
	{
		setEnabled(pdfPanel.getPDF() != null);
	}
}
