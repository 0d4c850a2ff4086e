/*
 * Collects a confidence from 0 to 100 and a free-text comment. The caller shows the dialog
 * modally, and OK or Cancel hides it, which returns control to the caller. The caller then checks
 * getResult before reading getConfidence and getComment from the components, which are still live.
 */
package draberex.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * Modal dialog asked before a report is written (Report to Text, Report To DB): the reader's
 * confidence in the analysis, in percent, and a comment. getResult is true only after OK.
 */
public class DlgReportAnalysis extends javax.swing.JDialog {

    /**
     * Starts false and is set true only by OK, so on a fresh dialog Cancel and the window's close
     * box both leave it unconfirmed.
     */
    private boolean result = false;

    public DlgReportAnalysis(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
    }

    /**
     * @return true when the dialog was closed with OK.
     */
    public boolean getResult() {
        return result;
    }

    public int getConfidence() {
        // The spinner's value is a Number; intValue gives the whole percent.
        return ((Number) jsConfidence.getValue()).intValue();
    }

    public String getComment() {
        return jtaComment.getText();
    }

    private void initComponents() {
        setTitle("Report Analysis");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Starts at 100 and steps by 5 between 0 and 100; the arrow buttons stop at either end, so
        // pressing up from 100 leaves 100.
        jsConfidence = new JSpinner(new SpinnerNumberModel(100, 0, 100, 5));
        jtaComment = new JTextArea(5, 36);
        jtaComment.setLineWrap(true);
        jtaComment.setWrapStyleWord(true);

        JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.NORTHEAST;
        fields.add(new JLabel("Confidence (%):"), c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        fields.add(jsConfidence, c);
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.NORTHEAST;
        fields.add(new JLabel("Comment:"), c);
        c.gridx = 1;
        // Only the comment area fills its cell, and it takes the spare width and height when the
        // dialog is resized.
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        fields.add(new JScrollPane(jtaComment), c);

        jbOK = new JButton("OK");
        jbOK.addActionListener(evt -> {
            result = true;
            // The dialog is hidden, not disposed, so the getters can still read the fields after
            // the modal call returns.
            setVisible(false);
        });
        jbCancel = new JButton("Cancel");
        jbCancel.addActionListener(evt -> {
            result = false;
            setVisible(false);
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jbOK);
        buttons.add(jbCancel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Makes OK the default button for the Enter key.
        getRootPane().setDefaultButton(jbOK);
        pack();
    }

    private JSpinner jsConfidence;
    private JTextArea jtaComment;
    private JButton jbOK;
    private JButton jbCancel;
}
