/*
 * A JPanel that a javax.activation command lookup creates, fills through setCommandContext and
 * then puts in a window. It keeps two PropertyModel sets, its own view properties and the
 * application's, listens to both, and calls the matching update hook each time one of them is
 * replaced. Its other methods are no-op or default hooks that subclasses override: data loading,
 * scroll pane and drop target handling, menus, disposal and the info text.
 */
package ch.randelshofer.view;

import ch.randelshofer.util.PropertyModel;

import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.activation.CommandObject;
import javax.activation.DataHandler;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * A view on a JPanel. As a javax.activation.CommandObject it gets its file through
 * setCommandContext, when CommandInfo.getCommandObject creates it. It listens to its view
 * properties, of which "title" is the part the host appends to its title, for example
 * " as Image".
 */
public class AbstractView extends JPanel implements View, CommandObject, PropertyChangeListener {
    /**
     * The view's own settings, among them the "title" that subclasses put; this view listens to
     * the set.
     */
    private PropertyModel viewProperties;
    /**
     * Settings shared by the application; this view listens to them as well.
     */
    private PropertyModel applicationProperties;

    /** Reads the data of the handler into the view; subclasses that show data override it. */
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
    }

    public PropertyModel getViewProperties() {
        // A view that is never given properties creates its own on first use.
        if (viewProperties == null) {
            setViewProperties(null);
        }
        return viewProperties;
    }

    /** With null the view gets properties of its own. */
    public void setViewProperties(PropertyModel newValue) {
        // The listener is removed from the old set, so a replaced set no longer reaches this view.
        if (viewProperties != null) {
            viewProperties.removePropertyChangeListener(this);
        }
        // The field is set before updateViewProperties runs, so a subclass that calls
        // getViewProperties there gets this set and does not create another.
        viewProperties = (newValue == null) ? new PropertyModel() : newValue;
        viewProperties.addPropertyChangeListener(this);
        // Subclasses put their "title" here, so each new set gets the title of this view at once.
        updateViewProperties();
    }

    public PropertyModel getApplicationProperties() {
        if (applicationProperties == null) {
            setApplicationProperties(null);
        }
        return applicationProperties;
    }

    /** With null the view gets properties of its own. */
    public void setApplicationProperties(PropertyModel newValue) {
        // The listener is removed from the old set, so a replaced set no longer reaches this view.
        if (applicationProperties != null) {
            applicationProperties.removePropertyChangeListener(this);
        }
        // The field is set before the update hook runs, so getApplicationProperties there finds it
        // and does not recurse.
        applicationProperties = (newValue == null) ? new PropertyModel() : newValue;
        applicationProperties.addPropertyChangeListener(this);
        updateApplicationProperties();
    }

    /** Applies the view properties to the view; subclasses set their "title" here. */
    protected void updateViewProperties() {
    }

    /** Applies the application properties to the view. */
    protected void updateApplicationProperties() {
    }

    /** Called for changes of the view and application properties. */
    public void propertyChange(PropertyChangeEvent evt) {
    }

    /**
     * Hook that does nothing here.
     */
    public void init() {
    }

    /**
     * False means the view has no scroll pane of its own; views that bring one return true.
     */
    public boolean hasScrollPane() {
        return false;
    }

    public void addDropTargetListener(DropTargetListener listener) {
        // The DropTarget constructor hooks the listener to this panel; subclasses also register
        // their inner components.
        new DropTarget(this, listener);
    }

    public void mergeViewMenuItems(JMenu m) {
    }

    public void mergeSettingsMenuItems(JMenu m) {
    }

    /**
     * Here there is nothing to free; subclasses stop playback and close their data.
     */
    public void dispose() {
    }

    /** A short name of this view. */
    protected String getViewName() {
        // The class name is the default; most views return a readable name of their own.
        return getClass().getSimpleName();
    }

    /** Information about the view and its content, shown by the Info item. */
    @Override
    public String toString() {
        // The info text here is only the name; subclasses append details such as frame count or
        // length.
        return getViewName();
    }

    /**
     * The Play, Loop and Stop buttons of EightSVXView, for the views that play: each sends its
     * action command ("play", "loop", "stop") to the listener.
     */
    static JPanel createPlayControls(ActionListener listener) {
        // Each button's action command is its name in lowercase, so "Play" sends "play"; the
        // listener tells the buttons apart by that command.
        JPanel controls = new JPanel();
        for (String name : new String[]{"Play", "Loop", "Stop"}) {
            JButton button = new JButton(name);
            button.setActionCommand(name.toLowerCase());
            button.addActionListener(listener);
            controls.add(button);
        }
        return controls;
    }
}
