/*
 * Stand-in for org.jhotdraw.app.Application, which no registry serves. Written from its callers in
 * the MultiShow viewer: it holds the views of an ApplicationModel, knows the active view, and
 * keeps an action map for itself (view null) and for each view.
 */
package org.jhotdraw.app;

import java.beans.PropertyChangeListener;
import java.net.URI;

import javax.swing.ActionMap;

public interface Application {

    String ACTIVE_VIEW_PROPERTY = "activeView";

    ApplicationModel getModel();

    /** Creates and initializes a view; it is not yet added. */
    View createView();

    void add(View view);

    void remove(View view);

    /** Shows the view in a window of its own. */
    void show(View view);

    View getActiveView();

    void addRecentURI(URI uri);

    /** The actions of the view, or of the application when view is null. */
    ActionMap getActionMap(View view);

    void addPropertyChangeListener(PropertyChangeListener l);

    void removePropertyChangeListener(PropertyChangeListener l);
}
