/*
 * Stand-in for org.jhotdraw.app.View, which no registry serves. Written from its callers in the
 * MultiShow viewer: a document view held by an Application, with a URI, a title, and a worker
 * queue for reading.
 */
package org.jhotdraw.app;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URI;

import javax.swing.JComponent;

import org.jhotdraw.gui.URIChooser;

public interface View extends Disposable {

    String URI_PROPERTY = "uri";
    String TITLE_PROPERTY = "title";

    Application getApplication();

    void setApplication(Application newValue);

    JComponent getComponent();

    /** Called once by the application after the view has been created. */
    void init();

    void clear();

    /** Reads the document; may be called off the event dispatch thread. */
    void read(URI uri, URIChooser chooser) throws IOException;

    void write(URI uri, URIChooser chooser) throws IOException;

    URI getURI();

    void setURI(URI newValue);

    String getTitle();

    void setTitle(String newValue);

    /** Runs the worker on this view's background thread, one at a time. */
    void execute(Runnable worker);

    /** The disposable is disposed together with this view. */
    void addDisposable(Disposable disposable);

    void addPropertyChangeListener(PropertyChangeListener l);

    void removePropertyChangeListener(PropertyChangeListener l);
}
