/*
 * Shows one row with a label, two check boxes and two buttons that control how program messages
 * are captured. Ticking a box announces the new redirect flag as a property change, and each
 * button fires a one-shot event asking a listener to clear or save the message log. The two flags
 * are stored as the strings true or false under REDIRECT_ERRORS and REDIRECT_WARNINGS. Restoring
 * goes through the same setters the user's clicks end in, so listeners learn the restored state
 * and act on it.
 */
package draberex.ui;

import draberex.AppMessages;
import draberex.AppProperties;

import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import utils.PropertiesTyped;

public class PMsgControls extends JPanel implements AppMessages, AppProperties {

    /** Creates new form PMsgControls */
    public PMsgControls() {
        initComponents();

    }
    /**
     * These four strings are the property names listeners match; PMsgReporter compares them
     * ignoring case.
     */
    public static String MSG_REDIRECT_WARNINGS = "MSG_REDIRECT_WARNINGS";
    public static String MSG_REDIRECT_ERRORS = "MSG_REDIRECT_ERRORS";
    public static String MSG_CLEAR_MSG_LOG = "MSG_CLEAR_MSG_LOG";
    public static String MSG_SAVE_MSG_LOG_TO_FILE = "MSG_SAVE_MSG_LOG_TO_FILE";

    /**
     * JCheckBox.setSelected does not raise an ActionEvent, so the event is fired here by hand. Old
     * is always !v, so it is always delivered even when the box was already in that state: v =
     * true sends false to true.
     */
    public void setRedirectWarnings(boolean v){
        jcbWarnings.setSelected(v);
        firePropertyChange(MSG_REDIRECT_WARNINGS, !v, v);
    }

    public boolean getRedirectWarnings(){
       return jcbWarnings.isSelected();
    }

    public void setRedirectErrors(boolean v){
        jcbErrors.setSelected(v);
        firePropertyChange(MSG_REDIRECT_ERRORS, !v, v);
    }

    /**
     * Reads the box itself; there is no separate field for the flag.
     */
    public boolean getRedirectErrors(){
       return jcbErrors.isSelected();
    }



    

    /**
     * A null argument is returned as null with nothing written; otherwise both flags are written
     * into p itself and the same p is returned.
     */
    @Override
    public Properties getProperties(Properties p) {
        if (p != null) {
            p.setProperty(
                    "REDIRECT_ERRORS",
                    Boolean.toString(getRedirectErrors()));
            p.setProperty(
                    "REDIRECT_WARNINGS",
                    Boolean.toString(getRedirectWarnings()));
        }
        return p;
    }

    /**
     * The argument must be a PropertiesTyped or the cast throws ClassCastException; a null passes
     * the cast and is then ignored. A missing key reads as false, so restoring from an empty set
     * turns both redirections off and fires events saying so. Errors are restored before warnings.
     */
    @Override
    public void setProperties(Properties p) {
        PropertiesTyped theProperties = (PropertiesTyped) p;
        if (theProperties != null) {
            setRedirectErrors(
                    theProperties.getPropertyAsBoolean(
                    "REDIRECT_ERRORS", false));
            setRedirectWarnings(
                    theProperties.getPropertyAsBoolean(
                    "REDIRECT_WARNINGS", false));
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();
        jcbWarnings = new javax.swing.JCheckBox();
        jcbErrors = new javax.swing.JCheckBox();
        jbClear = new javax.swing.JButton();
        jbSave = new javax.swing.JButton();

        jLabel1.setText("Redirect:");

        jcbWarnings.setText("Warnings");
        jcbWarnings.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbWarningsActionPerformed(evt);
            }
        });

        jcbErrors.setText("Errors");
        jcbErrors.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbErrorsActionPerformed(evt);
            }
        });

        jbClear.setText("Clear");
        jbClear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbClearActionPerformed(evt);
            }
        });

        jbSave.setText("Save");
        jbSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbSaveActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // One left-to-right row; the trailing container gap takes up any extra width, so the
        // controls stay packed at the left.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jcbWarnings)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbErrors)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbClear)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbSave)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Baseline alignment lines up the label text with the box and button captions.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jcbWarnings)
                    .addComponent(jcbErrors)
                    .addComponent(jbClear)
                    .addComponent(jbSave))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Clear and Save always fire false to true; since the values differ, every click reaches
     * listeners, and the values carry no meaning beyond that.
     */
    private void jbClearActionPerformed(java.awt.event.ActionEvent evt) {
        firePropertyChange(MSG_CLEAR_MSG_LOG, false, true);
    }

    private void jbSaveActionPerformed(java.awt.event.ActionEvent evt) {
        firePropertyChange(MSG_SAVE_MSG_LOG_TO_FILE, false, true);
    }

    private void jcbWarningsActionPerformed(java.awt.event.ActionEvent evt) {
        // By the time the action listener runs the click has already toggled the box, so this is
        // the new state.
        boolean v = jcbWarnings.isSelected();
        firePropertyChange(MSG_REDIRECT_WARNINGS, !v, v);
    }

    private void jcbErrorsActionPerformed(java.awt.event.ActionEvent evt) {
       boolean v = jcbErrors.isSelected();
        firePropertyChange(MSG_REDIRECT_ERRORS, !v, v);
    }
    // Variables declaration
    private javax.swing.JLabel jLabel1;
    private javax.swing.JButton jbClear;
    private javax.swing.JButton jbSave;
    private javax.swing.JCheckBox jcbErrors;
    private javax.swing.JCheckBox jcbWarnings;
    // End of variables declaration

}
