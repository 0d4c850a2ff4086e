/*
 * Swing action that builds a read-only text dialog from the command object of a MultiShowView and
 * hands the dialog to that view. The action is bound to one view or, with a null view, looks up
 * the application's active view on each call. Nothing happens when there is no view to show.
 */
package ch.randelshofer.multishow;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.jhotdraw.app.Application;
import org.jhotdraw.app.View;
import org.jhotdraw.util.ResourceBundleUtil;

/**
 * Shows information about the view hosted by a MultiShowView, as its toString gives it, in a
 * dialog that is disposed together with the view.
 */
public class InfoAction extends AbstractAction {
    public final static String ID = "view.info";
    private Application app;
    private View view;

    /** With a null view the action shows the active view. */
    public InfoAction(Application app, View view) {
        this.app = app;
        this.view = view;
        // Name and other action properties come from the Labels bundle under the ID key.
        // actionPerformed reads NAME back as the dialog title.
        ResourceBundleUtil.getBundle("ch.randelshofer.multishow.Labels").configureAction(this, ID);
    }

    public void actionPerformed(ActionEvent e) {
        // The view is resolved per call, so an action built with a null view follows the active
        // view. The cast assumes every view is a MultiShowView.
        MultiShowView v = (MultiShowView) ((view == null) ? app.getActiveView() : view);
        if (v == null) {
            return;
        }
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(v), (String) getValue(NAME));
        // String.valueOf turns a null command object into the text "null" rather than failing.
        JTextArea text = new JTextArea(String.valueOf(v.getCommandObject()));
        text.setEditable(false);
        dialog.add(new JScrollPane(text));
        dialog.pack();
        dialog.setLocationRelativeTo(v);
        // Registered with the view before it is shown, so the view holds every dialog it may have
        // to dispose.
        v.addDialog(dialog);
        dialog.setVisible(true);
    }
}
