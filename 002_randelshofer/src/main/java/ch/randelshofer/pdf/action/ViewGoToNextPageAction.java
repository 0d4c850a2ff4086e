/*
 * Action that advances one page. It is enabled only while a PDF is loaded and the current index is
 * below the last one, so with 12 pages it turns off on index 11.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;

import java.awt.event.ActionEvent;

public class ViewGoToNextPageAction extends AbstractJPDFFilePanelAction
{
	public static String ID = "view.goTo.nextPage";
	
	public ViewGoToNextPageAction(JPDFFilePanel pdfPanel)
	{
		super(pdfPanel, ID);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		pdfPanel.setCurrentPageNumber(pdfPanel.getCurrentPageNumber() + 1);
	}

	protected void updateAction()
	{
		setEnabled(pdfPanel.getPDF() != null
				&& pdfPanel.getCurrentPageNumber() < pdfPanel.getPageCount() - 1);
	}
}
