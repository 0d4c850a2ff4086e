package ch.randelshofer.view;

import ch.randelshofer.util.PropertyModel;

import java.awt.dnd.DropTargetListener;

import javax.swing.JMenu;

import org.jhotdraw.app.Disposable;

/**
 * A view that MultiShowView hosts. It is created by the JavaBeans Activation Framework, which gives
 * it the file through setCommandContext; the host then sets its properties and calls init.
 */
public interface View extends Disposable {

    /** The view properties; they are shared with the host, which forwards them to later views. */
    public void setViewProperties(PropertyModel p);

    /** The properties of the application. */
    public void setApplicationProperties(PropertyModel p);

    /** Called by the host once the properties are set. */
    public void init();

    /** True when the view scrolls by itself, so that the window need not fit it. */
    public boolean hasScrollPane();

    /** Makes the view and its parts pass files dropped on them to the listener. */
    public void addDropTargetListener(DropTargetListener listener);

    /** Adds the items of this view to the View menu. */
    public void mergeViewMenuItems(JMenu m);

    /** Adds the items of this view to the Settings menu. */
    public void mergeSettingsMenuItems(JMenu m);

    /** Releases the content of the view. */
    public void dispose();
}
