/*
 * Keeps a View menu in step with either one fixed MultiShowView or, when the view passed in is
 * null, whichever view the application reports as active. Property changes drive it: view and URI
 * changes rebuild both submenus, a command-object change rebuilds the menu, and a change of the
 * selected command only moves the check mark. The View As submenu lists the document's commands as
 * grouped check items that run ViewAsAction. The settings submenu collects items merged from a
 * hosted ch.randelshofer View.
 */
package ch.randelshofer.multishow;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.activation.CommandInfo;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.jhotdraw.app.Application;
import org.jhotdraw.app.Disposable;
import org.jhotdraw.app.View;
import org.jhotdraw.util.ResourceBundleUtil;

/**
 * Updates the View menu in a menu bar.
 */
public class ViewMenuHandler implements PropertyChangeListener, Disposable {

    private Application app;
    /**
     * Null means the handler follows the application's active view instead of one fixed view.
     */
    private View view;
    private JMenu viewMenu;
    private JMenu viewAsMenu;
    private JMenu settingsMenu;
    private JMenuItem infoMenu;

    /** Creates a new instance. */
    public ViewMenuHandler(Application app, View view, JMenu viewMenu) {
        this.app = app;
        this.view = view;
        this.viewMenu = viewMenu;
        viewAsMenu = new JMenu();
        settingsMenu = new JMenu();
        ResourceBundleUtil labels = ResourceBundleUtil.getBundle("ch.randelshofer.multishow.Labels");
        labels.configureMenu(viewAsMenu, "view.viewAs");
        labels.configureMenu(settingsMenu, "view.settings");
        infoMenu = new JMenuItem(app.getActionMap(view).get(InfoAction.ID));
        // Without a fixed view the handler listens to the application, and propertyChange moves
        // its listener from view to view. A fixed view also lists this handler among its
        // disposables.
        if (view == null) {
            app.addPropertyChangeListener(this);
        } else {
            view.addPropertyChangeListener(this);
            view.addDisposable(this);
        }
        updateViewAsMenu();
        updateViewAsSelection();
        updateViewMenu();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        if ((name == Application.ACTIVE_VIEW_PROPERTY)) {
                // The listener moves from the previously active view to the new one, and both
                // submenus are then rebuilt for it.
                if (evt.getOldValue() instanceof View) {
                    ((View) evt.getOldValue()).removePropertyChangeListener(this);
                }
                if (evt.getNewValue() instanceof View) {
                    ((View) evt.getNewValue()).addPropertyChangeListener(this);
                }
            updateViewAsMenu();
            updateViewMenu();

        } else if ((name == View.URI_PROPERTY)) {
            updateViewAsMenu();
            updateViewMenu();
        } else if (name == MultiShowView.COMMAND_OBJECT_PROPERTY) {
            updateViewMenu();
        } else if (name == MultiShowView.SELECTED_COMMAND_INFO_PROPERTY) {
            // Only the check marks change; the items are kept.
            updateViewAsSelection();
        }
    }

    public void dispose() {
    }

    private void updateViewMenu() {
        // The cast requires the fixed or active view to be a MultiShowView.
        MultiShowView v = (MultiShowView) ((view == null) ? app.getActiveView() : view);
        viewMenu.removeAll();
        viewMenu.add(viewAsMenu);
        viewMenu.add(settingsMenu);
        // The info item and an enabled menu appear only once the view has a document URI.
        if (v != null && v.getURI() != null) {
            viewMenu.setEnabled(true);
            settingsMenu.removeAll();
            viewMenu.add(infoMenu);
            // Items from the hosted command object are merged only for a handler bound to a fixed
            // view.
            if (view != null) {
                Object commandObject = v.getCommandObject();
                if (commandObject instanceof ch.randelshofer.view.View) {
                    ch.randelshofer.view.View vv = (ch.randelshofer.view.View) commandObject;
                    viewMenu.addSeparator();
                    vv.mergeViewMenuItems(viewMenu);
                    vv.mergeSettingsMenuItems(settingsMenu);
                }
                // The settings submenu is hidden when the hosted object added nothing to it.
                settingsMenu.setVisible(settingsMenu.getMenuComponentCount() > 0);
            }
        } else {
            viewMenu.setEnabled(false);
            settingsMenu.setVisible(false);
        }
    }

    private void updateViewAsMenu() {
        MultiShowView v = (MultiShowView) ((view == null) ? app.getActiveView() : view);
        if (v != null && v.getURI() != null) {
            viewAsMenu.setEnabled(true);
            viewAsMenu.removeAll();
            CommandInfo[] infos = v.getCommandInfos();
            ButtonGroup itemGroup = new ButtonGroup();
            for (int i=0; i < infos.length; i++) {
                String commandName = infos[i].getCommandName();
                // Only commands named "View…" are listed, with the prefix cut off: "View as Text"
                // becomes "Text" (8 characters removed), and "View Image" becomes "Image" (5
                // removed).
                if (commandName.startsWith("View")) {
                    if (commandName.startsWith("View as")) {
                        commandName = commandName.substring(8);
                    } else {
                        commandName = commandName.substring(5);
                    }
                    JCheckBoxMenuItem item = new JCheckBoxMenuItem(commandName);
                    // The CommandInfo is stored on the item so updateViewAsSelection can tell
                    // which item to check.
                    item.putClientProperty("commandInfo", infos[i]);
                    item.addActionListener(new ViewAsAction(v, infos[i]));
                    viewAsMenu.add(item);
                    // The button group allows only one checked item at a time.
                    itemGroup.add(item);
                }
            }
            updateViewAsSelection();
        } else {
            viewAsMenu.setEnabled(false);
        }
    }

    private void updateViewAsSelection() {
        MultiShowView v = (MultiShowView) ((view == null) ? app.getActiveView() : view);
        if (v != null) {
            CommandInfo[] infos = v.getCommandInfos();
            CommandInfo selectedInfo = v.getSelectedInfo();
            for (Component c : viewAsMenu.getMenuComponents()) {
                if (c instanceof JCheckBoxMenuItem) {
                    JCheckBoxMenuItem item = (JCheckBoxMenuItem) c;
                    CommandInfo info = (CommandInfo) item.getClientProperty("commandInfo");
                    // Matches by command class and name rather than by identity, because viewAs
                    // builds a new CommandInfo array on each call while the items may hold infos
                    // from an earlier one. With no selection, every item is cleared.
                    item.setSelected(selectedInfo != null
                            && info.getCommandClass().equals(selectedInfo.getCommandClass())
                            && info.getCommandName().equals(selectedInfo.getCommandName()));
                }
            }
        }
    }
}
