/*
 * Displays one licence request string for the user to copy, in a read-only, wrapping text area
 * with the whole text preselected. The caller creates the dialog, passes the request to
 * setRequestText, and shows it. Close only disposes the dialog.
 */
package Utilities;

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
 * Shows this machine's License Request string read-only, so that it can be
 * copied and sent to obtain a License File.
 */
public class LicenseRequestDlg extends JDialog {

// Variables declaration - do not modify
    private JButton jbClose;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JTextArea jtxtRequest;
// End of variables declaration   

    public LicenseRequestDlg(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
    }

    /**
     * Replaces any earlier text with the given request.
     */
    public void setRequestText(String aRequest){
        jtxtRequest.setText(aRequest);
        // Selecting everything lets the user copy the request at once without selecting it by
        // hand.
        jtxtRequest.selectAll();
    }

    private void initComponents() {

        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jtxtRequest = new JTextArea();
        jbClose = new JButton();

        // Closing by the frame's close box disposes the dialog just as Close does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("License Request");

        jLabel1.setFont(new Font("Tahoma", Font.BOLD, 11)); // NOI18N
        jLabel1.setText("Copy this request and send it to obtain a license:");

        // Read-only, so the request cannot be altered by accident before it is copied.
        jtxtRequest.setEditable(false);
        jtxtRequest.setColumns(40);
        jtxtRequest.setRows(3);
        // Wrapping keeps a long request visible within 40 columns instead of needing a horizontal
        // scroll bar.
        jtxtRequest.setLineWrap(true);
        jScrollPane1.setViewportView(jtxtRequest);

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
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jbClose)))
                .addContainerGap())
        );
        // The request area starts 60 high and is the only part that grows when the dialog is
        // resized.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbClose)
                .addContainerGap())
        );

        pack();
    }

    private void jbCloseActionPerformed(ActionEvent evt) {
        // Close only disposes; nothing is reported back to the caller.
        dispose();
    }
}
