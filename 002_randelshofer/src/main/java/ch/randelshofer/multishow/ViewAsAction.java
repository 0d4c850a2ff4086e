package ch.randelshofer.multishow;

import java.awt.event.ActionEvent;

import javax.activation.CommandInfo;
import javax.swing.AbstractAction;

/**
 * Views the document of a MultiShowView with a given command.
 *
 */
public class ViewAsAction extends AbstractAction {
    private MultiShowView view;
    private CommandInfo commandInfo;

    /**
     * Creates a new instance.
     */
    public ViewAsAction(MultiShowView view, CommandInfo commandInfo) {
        this.view = view;
        this.commandInfo = commandInfo;
    }

    /**
     * Re-reads the view's current URI with the chosen command, through the view's own execute.
     */
    public void actionPerformed(ActionEvent e) {
        view.execute(new Runnable() {
            public void run() {
                view.viewAs(view.getURI(), commandInfo);
            }
        });
    }
}
