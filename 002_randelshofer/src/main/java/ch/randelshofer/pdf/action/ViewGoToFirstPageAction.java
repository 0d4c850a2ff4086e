/*
 * Action that jumps to page index 0, the first page, since page numbers here start at zero; it is
 * enabled whenever a PDF is loaded.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;

import java.awt.event.ActionEvent;

public class ViewGoToFirstPageAction extends AbstractJPDFFilePanelAction
{
	public static String ID = "view.goTo.firstPage";
	
	public ViewGoToFirstPageAction(JPDFFilePanel pdfPanel)
	{
		super(pdfPanel, ID);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		pdfPanel.setCurrentPageNumber(0);
	}
	protected void updateAction()
	{
		setEnabled(pdfPanel.getPDF() != null);
	}
}
