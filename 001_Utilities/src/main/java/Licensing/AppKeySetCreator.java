/*
 * Collects the name, major and minor version and feature list for a new application key set. The
 * caller shows the dialog and, after it closes, checks isKeySetRequested. Only when that is true
 * does it call getRequestedKeySet, which reads the fields still held by the disposed dialog. OK
 * and Cancel both dispose the dialog and differ only in the flag they leave behind. Values are
 * read when getRequestedKeySet runs, not copied when OK is pressed.
 */
package Licensing;

import Utilities.ApplicationKeySet;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * Asks for the application name, major and minor version and the list of
 * features (one per line; their order sets the feature bits 1, 2, 4, 8...)
 * of a new application key set.
 */
class AppKeySetCreator extends JDialog {

    /**
     * Starts false, so closing the window by any route other than OK reads as a cancel.
     */
    private boolean keySetRequested = false;

    // Variables declaration - do not modify
    private JButton jbCancel;
    private JButton jbOK;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JScrollPane jScrollPane1;
    private JSpinner jspMajor;
    private JSpinner jspMinor;
    private JTextField jtfAppName;
    private JTextArea jtxtFeatures;
    // End of variables declaration

    public AppKeySetCreator(Frame parent, boolean modal) {
        super(parent, modal);
        // initComponents ends with pack(), which must come before setLocationRelativeTo because
        // centring uses the packed size.
        initComponents();
        setLocationRelativeTo(parent);
    }

    /** @return true only after the dialog was closed with OK */
    public boolean isKeySetRequested() {
        return keySetRequested;
    }

    /** @return a new key set (with a new key pair) for the entered application */
    public ApplicationKeySet getRequestedKeySet() {
        // Lines are split on "\n" only, and each is trimmed, so a trailing "\r" from pasted text
        // is removed. Blank lines are dropped: "Alpha\nBeta\n\nGamma" yields three features, and
        // Gamma takes bit 4 rather than 8.
        ArrayList<String> features = new ArrayList<>();
        for (String line : jtxtFeatures.getText().split("\n")) {
            if (!line.trim().isEmpty()) {
                features.add(line.trim());
            }
        }
        // The spinners hold Integer values because their models use int bounds. features.toArray()
        // keeps list order, and that order fixes each feature's bit.
        return new ApplicationKeySet(jtfAppName.getText().trim(),
                (Integer) jspMajor.getValue(), (Integer) jspMinor.getValue(),
                features.toArray(), null);
    }

    private void initComponents() {

        jLabel1 = new JLabel();
        jtfAppName = new JTextField();
        jLabel2 = new JLabel();
        // Major starts at 1 and minor at 0; both accept 0 to 999 in steps of 1.
        jspMajor = new JSpinner(new SpinnerNumberModel(1, 0, 999, 1));
        jLabel3 = new JLabel();
        jspMinor = new JSpinner(new SpinnerNumberModel(0, 0, 999, 1));
        jLabel4 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jtxtFeatures = new JTextArea();
        jbOK = new JButton();
        jbCancel = new JButton();

        // When the frame's close box is used the dialog is disposed without either handler
        // running, so keySetRequested keeps its false value.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Create Application Key Set");

        jLabel1.setText("Application:");
        jtfAppName.setColumns(20);
        jLabel2.setText("Major Version:");
        jLabel3.setText("Minor Version:");
        jLabel4.setText("Features (one per line):");

        jtxtFeatures.setColumns(20);
        jtxtFeatures.setRows(6);
        jScrollPane1.setViewportView(jtxtFeatures);

        jbOK.setText("OK");
        // Each button forwards to a private handler, which only sets the flag and disposes the
        // dialog.
        jbOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbOKActionPerformed(evt);
            }
        });

        jbCancel.setText("Cancel");
        jbCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbCancelActionPerformed(evt);
            }
        });

        // Horizontally, the three labels share one column and their fields the next. The feature
        // area spans the full width, and a gap that can grow to Short.MAX_VALUE pushes OK and
        // Cancel to the right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2)
                            .addComponent(jLabel3))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jtfAppName)
                            .addComponent(jspMajor, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jspMinor, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jLabel4)
                    .addComponent(jScrollPane1)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jbOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbCancel)))
                .addContainerGap())
        );
        // Vertically, each label shares a baseline row with its field. The feature list is the
        // only part that stretches when the dialog grows, from a preferred height of 120.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jtfAppName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jspMajor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jspMinor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel4)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jbOK)
                    .addComponent(jbCancel))
                .addContainerGap())
        );

        pack();
    }

    private void jbOKActionPerformed(ActionEvent evt) {
        // The flag is set before dispose(): with a modal dialog, dispose releases the caller's
        // setVisible, and the caller must already see true.
        keySetRequested = true;
        dispose();
    }

    private void jbCancelActionPerformed(ActionEvent evt) {
        keySetRequested = false;
        dispose();
    }
}
