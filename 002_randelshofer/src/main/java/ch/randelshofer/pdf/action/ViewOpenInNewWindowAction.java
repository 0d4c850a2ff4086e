/*
 * Action that asks the panel's applet context to show its document URL under the "_blank" target,
 * a new window. It is enabled only when both the context and the URL are present.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;

import java.awt.event.ActionEvent;

public class ViewOpenInNewWindowAction extends AbstractJPDFFilePanelAction
{
	public static String ID = "view.openInNewWindow";

	public ViewOpenInNewWindowAction(JPDFFilePanel pdfPanel)
	{
		super(pdfPanel, ID);
	}

	public void actionPerformed(ActionEvent e)
	{
		pdfPanel.getAppletContext().showDocument(pdfPanel.getDocumentURL(), "_blank");
	}

	protected void updateAction()
	{
		setEnabled(pdfPanel.getAppletContext() != null
				&& pdfPanel.getDocumentURL() != null);
	}
}
