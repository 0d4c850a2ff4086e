/*
 * Action that steps back one page. It is enabled only while a PDF is loaded and the current index
 * is above 0, so it turns off on the first page.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;

import java.awt.event.ActionEvent;

public class ViewGoToPreviousPageAction extends AbstractJPDFFilePanelAction
{
	public static String ID = "view.goTo.previousPage";
	
	public ViewGoToPreviousPageAction(JPDFFilePanel pdfPanel)
	{
		super(pdfPanel, ID);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		pdfPanel.setCurrentPageNumber(pdfPanel.getCurrentPageNumber() - 1);
	}
	protected void updateAction()
	{
		setEnabled(pdfPanel.getPDF() != null
				&& pdfPanel.getCurrentPageNumber() > 0);
	}
}
