/*
 * Supplies the framework with MultiShow's parts. initApplication prepares the ViewRegistry and
 * registers views; createView, createActionMap and createMenus then serve each window, and
 * createOpenChooser builds the open dialog. One lazily made registry is shared by everything, so
 * the chooser's filters and the registered views come from the same instance. Two PropertyModels
 * hold per-view and application-wide settings.
 */
package ch.randelshofer.multishow;

import ch.randelshofer.util.PropertyModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.filechooser.FileFilter;

import org.jhotdraw.app.Application;
import org.jhotdraw.app.ApplicationModel;
import org.jhotdraw.app.View;
import org.jhotdraw.gui.JFileURIChooser;
import org.jhotdraw.gui.URIChooser;
import org.jhotdraw.util.ResourceBundleUtil;

/**
 * The application model of MultiShow: its views are MultiShowViews, its open chooser lists the
 * file filters of the view registry, and each view gets a View menu and an Info action.
 */
public class MultiShowApplicationModel implements ApplicationModel {
    /** Seeds the properties of each new view; every view forwards its changes here. */
    private PropertyModel viewProperties = new PropertyModel();
    private PropertyModel applicationProperties = new PropertyModel();
    private ViewRegistry registry;

    public String getName() {
        return "MultiShow";
    }

    public PropertyModel getViewProperties() {
        return viewProperties;
    }

    public PropertyModel getApplicationProperties() {
        return applicationProperties;
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one registry instead of each
     * making its own.
     */
    public synchronized ViewRegistry getRegistry() {
        if (registry == null) {
            registry = new ViewRegistry();
        }
        return registry;
    }

    /** Initializes the frameworks and registers the views for their content types. */
    public void initApplication(Application a) {
        ViewRegistry.init();
        getRegistry().registerViews();
    }

    public View createView() {
        return new MultiShowView();
    }

    /**
     * Empty, because everything a view gets comes from its constructor, its action map and its
     * menus.
     */
    public void initView(Application a, View v) {
    }

    public ActionMap createActionMap(Application a, View v) {
        ActionMap m = new ActionMap();
        // Each view gets its own InfoAction bound to it; a null v makes the action follow the
        // active view instead.
        m.put(InfoAction.ID, new InfoAction(a, v));
        return m;
    }

    public List<JMenu> createMenus(Application a, View v) {
        JMenu viewMenu = new JMenu();
        ResourceBundleUtil.getBundle("ch.randelshofer.multishow.Labels").configureMenu(viewMenu, "view");
        // Only the menu is kept; the handler object receives the menu, view and application to
        // work with.
        new ViewMenuHandler(a, v, viewMenu);
        ArrayList<JMenu> menus = new ArrayList<JMenu>();
        menus.add(viewMenu);
        return menus;
    }

    /**
     * The chooser lists a filter per view. The filter chosen picks the view; with the chooser's
     * own filter for all files, the content type of the file does.
     */
    public URIChooser createOpenChooser(Application a, View v) {
        JFileURIChooser chooser = new JFileURIChooser();
        // Filters are the keys of the registry's filter map, so they appear in that map's key
        // order.
        for (FileFilter filter : getRegistry().getFileFilterMap().keySet()) {
            chooser.addChoosableFileFilter(filter);
        }
        // Selected after the loop, so the all-files filter is active when the chooser opens rather
        // than the last filter added.
        chooser.setFileFilter(chooser.getAcceptAllFileFilter());
        return chooser;
    }
}
