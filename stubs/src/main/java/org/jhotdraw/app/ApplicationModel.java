/*
 * Stand-in for the application model of org.jhotdraw.app, which no registry serves. It is what
 * MultiShowApplicationModel gives the host: views, actions, menus and the open chooser.
 */
package org.jhotdraw.app;

import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JMenu;

import org.jhotdraw.gui.URIChooser;

public interface ApplicationModel {

    String getName();

    View createView();

    void initApplication(Application a);

    void initView(Application a, View v);

    /** The actions of the view, or of the application when v is null. */
    ActionMap createActionMap(Application a, View v);

    /** Menus that follow the File menu in the window of the view. */
    List<JMenu> createMenus(Application a, View v);

    URIChooser createOpenChooser(Application a, View v);
}
