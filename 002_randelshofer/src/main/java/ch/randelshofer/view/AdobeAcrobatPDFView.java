/*
 * Shows a PDF file in the Acrobat viewer bean that fills the panel. setCommandContext hands the
 * data to the bean and activates it, and dispose deactivates it again. Drop targets go on both the
 * panel and the bean.
 */
package ch.randelshofer.view;

import com.adobe.acrobat.Viewer;

import java.awt.BorderLayout;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;

/**
 * Shows a PDF file in the viewer bean of Adobe Acrobat.
 */
public class AdobeAcrobatPDFView extends AbstractView {
    private Viewer viewer;

    /**
     * The bean takes up the whole panel, in the center of a BorderLayout.
     */
    public AdobeAcrobatPDFView() {
        setLayout(new BorderLayout());
        viewer = new Viewer();
        add(viewer, BorderLayout.CENTER);
    }

    /** Hands the data to the bean; data that is no PDF throws. */
    @Override
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
        // Without a data handler the bean keeps whatever it showed before.
        if (dh != null) {
            InputStream in = dh.getInputStream();
            try {
                viewer.setDocumentInputStream(in);
            } finally {
                // The stream is closed even when the bean throws, and activate is called only
                // after the document was taken.
                in.close();
            }
            viewer.activate();
        }
    }

    @Override
    protected void updateViewProperties() {
        // This view puts only its own title and does not call the superclass hook.
        getViewProperties().put("title", " as PDF (Acrobat)");
    }

    @Override
    public boolean hasScrollPane() {
        // True because the bean brings its own scrolling.
        return true;
    }

    @Override
    public void addDropTargetListener(DropTargetListener listener) {
        new DropTarget(this, listener);
        // The bean covers the panel, so it needs its own target for drops to reach the listener.
        new DropTarget(viewer, listener);
    }

    @Override
    public void dispose() {
        // Pairs with activate in setCommandContext.
        viewer.deactivate();
    }

    @Override
    protected String getViewName() {
        return "Adobe Acrobat PDF View";
    }

    @Override
    public String toString() {
        // The page count comes from the bean.
        return getViewName() + "\n   Pages: " + viewer.getPageCount();
    }
}
