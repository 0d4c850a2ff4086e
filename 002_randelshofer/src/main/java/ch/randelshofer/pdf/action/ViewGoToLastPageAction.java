/*
 * Action that jumps to the last page, index page count minus one: with 12 pages it sets page 11.
 * It is enabled whenever a PDF is loaded.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;

import java.awt.event.ActionEvent;

public class ViewGoToLastPageAction extends AbstractJPDFFilePanelAction
{
	public static String ID = "view.goTo.lastPage";
	
	public ViewGoToLastPageAction(JPDFFilePanel pdfPanel)
	{
		super(pdfPanel, ID);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		pdfPanel.setCurrentPageNumber(pdfPanel.getPageCount() - 1);
	}

	protected void updateAction()
	{
		setEnabled(pdfPanel.getPDF() != null);
	}
}
