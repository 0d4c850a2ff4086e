/*
 * Displays the source text of an application key set in a read-only monospaced area, so a user can
 * copy it into an application. The caller builds the dialog, passes the text to setSourceText, and
 * then shows it. Close only disposes the dialog, and nothing is returned to the caller.
 */
package Licensing;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

/**
 * Shows the source code lines (application name, versions, feature constants
 * and public key) of an application key set, so that they can be copied into
 * the application.
 */
class LicenseSourceDlg extends JDialog {

    // Variables declaration - do not modify
    private JButton jbClose;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JTextArea jtxtSource;
    // End of variables declaration

    public LicenseSourceDlg(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
    }

    /**
     * The text is replaced wholesale on each call.
     */
    public void setSourceText(String source) {
        jtxtSource.setText(source);
        // Moving the caret to 0 makes the view open at the first line, not where setText left the
        // caret.
        jtxtSource.setCaretPosition(0);
    }

    private void initComponents() {

        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jtxtSource = new JTextArea();
        jbClose = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Application Key Set Source");

        jLabel1.setFont(new Font("Tahoma", Font.BOLD, 11)); // NOI18N
        jLabel1.setText("Source code for the application:");

        // Not editable, but the text can still be selected and copied.
        jtxtSource.setEditable(false);
        // A monospaced font keeps indented and column-aligned source lines lined up.
        jtxtSource.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        // 70 columns by 20 rows set the area's preferred size, which pack() uses for the dialog.
        jtxtSource.setColumns(70);
        jtxtSource.setRows(20);
        jScrollPane1.setViewportView(jtxtSource);

        jbClose.setText("Close");
        jbClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbCloseActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(jScrollPane1)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jbClose)))
                .addContainerGap())
        );
        // The scroll pane is the only part that stretches when the dialog is resized; the label
        // and Close button keep their heights.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbClose)
                .addContainerGap())
        );

        pack();
    }

    private void jbCloseActionPerformed(ActionEvent evt) {
        // Disposing is all Close does; the dialog holds no result for the caller.
        dispose();
    }
}
