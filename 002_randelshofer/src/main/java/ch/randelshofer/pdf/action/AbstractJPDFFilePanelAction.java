/*
 * Base for Swing actions tied to one PDF file panel. The constructor reads the action's labels
 * from the Labels bundle under the given id and subscribes to the panel, so each property change
 * the panel fires calls the subclass's updateAction.
 */
package ch.randelshofer.pdf.action;

import ch.randelshofer.pdf.JPDFFilePanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

import org.jhotdraw.util.ResourceBundleUtil;

public abstract class AbstractJPDFFilePanelAction extends AbstractAction
{
	protected JPDFFilePanel pdfPanel;
	
	/**
	 * Handles property changes of the document view.
	 */
	private PropertyChangeListener changeListener = new PropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			updateAction();
		}
	};
	
	public AbstractJPDFFilePanelAction(JPDFFilePanel pdfPanel, String id)
	{
		this.pdfPanel = pdfPanel;
		ResourceBundleUtil labels = ResourceBundleUtil.getBundle("ch.randelshofer.pdf.Labels");
		labels.configureAction(this, id);
		
		// updateAction is not called here, so the enabled state stays at the AbstractAction
		// default, enabled, until the panel fires its first change.
		pdfPanel.addPropertyChangeListener(changeListener);
	}
	
	/**
	 * Updates the enabled state or other properties from the document view.
	 */
	protected abstract void updateAction();
}
