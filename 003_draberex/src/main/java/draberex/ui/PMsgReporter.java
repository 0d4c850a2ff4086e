/*
 * Shows the program's messages in a text area and can capture System.out and System.err into it.
 * The constructor builds an output stream that appends every write to the area and fires
 * MSG_ERR_MESSAGE_RECEIVED, wraps it in one auto-flushing PrintStream, then replaces every handler
 * on the root logger with a single RedConsoleHandler. Events from the embedded PMsgControls switch
 * System.out or System.err between that stream and the originals, clear the area or save it to a
 * file; any other event is re-fired from this panel. Settings are stored and restored entirely by
 * the controls panel.
 */
package draberex.ui;

import draberex.AppMessages;
import draberex.AppProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class PMsgReporter extends JPanel implements AppMessages, AppProperties {

    /**
     * Field initializers run before the constructor body, so these hold the streams that were
     * installed when this panel was created; turning redirection off puts those back.
     */
    final PrintStream origOutStream = System.out;
    final PrintStream origErrStream = System.err;
    /**
     * One stream serves both System.out and System.err, so both kinds of output land interleaved
     * in the same area.
     */
    final PrintStream redirectedStream;

    public PMsgReporter() {
        OutputStream out =
                new OutputStream() {

                    @Override
                    public void write(int b) throws IOException {
                        // The notification is fired before the text is appended, once for every
                        // write call, whatever its length.
                        SendMsgNotification();
                        jMsgTextArea1.updateTextArea(String.valueOf((char) b));
                    }

                    @Override
                    public void write(byte[] b, int off, int len)
                            throws IOException {
                        SendMsgNotification();
                        jMsgTextArea1.updateTextArea(new String(b, off, len));
                    }

                    @Override
                    public void write(byte[] b) throws IOException {
                        // Sends whole arrays through the chunked path so they arrive as one piece
                        // of text rather than byte by byte.
                        write(b, 0, b.length);
                    }
                };
        // Auto-flush makes println and array writes reach the area at once instead of waiting in a
        // buffer.
        redirectedStream = new PrintStream(out, true);

        /** Creates new form PMsgReporter */
        initComponents();
        // Runs after initComponents so the form exists before the logging handler is installed.
        myInitComponents();
    }

    /**
     * Old false and new true always differ, so every write produces an event.
     */
    private void SendMsgNotification() {
        firePropertyChange("MSG_ERR_MESSAGE_RECEIVED", false, true);
    }

    private void myInitComponents() {
        // remove all registered handlers to make sure there isn't already ANY console handler any where
        Logger root = LogManager.getLogManager().getLogger("");
        Handler[] handlers = root.getHandlers();
        for (Handler handler : handlers) {
            root.removeHandler(handler);
        }
        // Level.ALL only stops the handler from filtering; records below the root logger's own
        // level are still dropped before they reach it.
        RedConsoleHandler theHandler = new RedConsoleHandler();
        theHandler.setLevel(Level.ALL);
        root.addHandler(theHandler);
    }

    /**
     * The INFO record is logged after the switch, so with redirect on it goes to the newly
     * installed stream, e.g. "StdOut redirection is on: true.".
     */
    private void redirectWarnings(boolean redirect) {
        if (redirect) {
            System.setOut(redirectedStream);
        } else {
            System.setOut(origOutStream);
        }
        Logger.getLogger(PMsgReporter.class.getName()).log(Level.INFO, String.format("StdOut redirection is on: %b.", redirect));
    }

    /**
     * Same as for System.out, but the record is logged at SEVERE so it passes any level filter.
     */
    private void redirectErrors(boolean redirect) {

        if (redirect) {
            System.setErr(redirectedStream);
        } else {
            System.setErr(origErrStream);
        }
        Logger.getLogger(PMsgReporter.class.getName()).log(Level.SEVERE, String.format("StdErr redirection is on: %b.", redirect));
    }

    /**
     * The controls panel writes into p in place, so its return value is not needed here.
     */
    @Override
    public Properties getProperties(Properties p) {
        if (p != null) {
            pnlMsgControls1.getProperties(p);
        }
        return p;
    }

    /**
     * The null check stops a null from reaching the controls panel's setProperties.
     */
    @Override
    public void setProperties(Properties p) {
        if (p != null) {
            pnlMsgControls1.setProperties(p);
        }

    }

    /**
     * The proposed name holds the current month, day without a leading zero, four-digit year, then
     * hour, minute and second run together with no separators.
     */
    private void saveLogToFile() {
        String proposedName = String.format("DRABEREX - %1$tm-%1$te-%1$tY %1$tH%1$tM%1$tS.txt", Calendar.getInstance());

        jFileChooser1.setSelectedFile(new File(proposedName));
        int returnVal = jFileChooser1.showSaveDialog(this);
        // Cancelling the dialog does nothing; a failed write is logged at SEVERE, which may itself
        // end up in this same area.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = jFileChooser1.getSelectedFile();
            try {
                FileWriter fw = new FileWriter(file);
                jMsgTextArea1.write(fw);
                fw.close();
            } catch (IOException ex) {
                Logger.getLogger(PMsgReporter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // A single chooser is kept, so the folder picked last time is offered again on the next
        // save.
        jFileChooser1 = new javax.swing.JFileChooser();
        pnlMsgControls1 = new draberex.ui.PMsgControls();
        jScrollPane1 = new javax.swing.JScrollPane();
        jMsgTextArea1 = new draberex.ui.TMsgArea();

        pnlMsgControls1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                pnlMsgControls1PropertyChange(evt);
            }
        });

        jMsgTextArea1.setColumns(20);
        jMsgTextArea1.setRows(5);
        jMsgTextArea1.setDoubleBuffered(true);
        // Not focusable, so the message area cannot be focused or take keyboard input from the
        // user.
        jMsgTextArea1.setFocusable(false);
        jScrollPane1.setViewportView(jMsgTextArea1);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pnlMsgControls1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jScrollPane1)
        );
        // The controls keep their preferred height at the top and the scroll pane, preferred 257,
        // takes all remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(pnlMsgControls1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE))
        );
    }

    /**
     * Names are matched ignoring case. The redirect events from PMsgControls always carry a
     * Boolean as new value, which is unboxed for the redirect methods. Anything else, including
     * bound properties the child component reports as a Swing component, is re-fired unchanged.
     */
    private void pnlMsgControls1PropertyChange(java.beans.PropertyChangeEvent evt) {
        if (evt.getPropertyName().equalsIgnoreCase(PMsgControls.MSG_REDIRECT_ERRORS)) {
            Boolean redirect = (Boolean) evt.getNewValue();
            redirectErrors(redirect);
        } else if (evt.getPropertyName().equalsIgnoreCase(PMsgControls.MSG_REDIRECT_WARNINGS)) {
            Boolean redirect = (Boolean) evt.getNewValue();
            redirectWarnings(redirect);
        } else if (evt.getPropertyName().equalsIgnoreCase(PMsgControls.MSG_CLEAR_MSG_LOG)) {
            // Empties the message area; the saved file and the redirect state are not touched.
            jMsgTextArea1.setText(null);
        } else if (evt.getPropertyName().equalsIgnoreCase(PMsgControls.MSG_SAVE_MSG_LOG_TO_FILE)) {
            saveLogToFile();

        } else {

            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());

        }
     }
    // Variables declaration
    private javax.swing.JFileChooser jFileChooser1;
    private draberex.ui.TMsgArea jMsgTextArea1;
    private javax.swing.JScrollPane jScrollPane1;
    private draberex.ui.PMsgControls pnlMsgControls1;
    // End of variables declaration
}
