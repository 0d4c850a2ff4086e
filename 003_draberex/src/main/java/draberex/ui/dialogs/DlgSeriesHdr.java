/*
 * Shows a loaded DICOM series as a tree in a dialog, with a toggle button that expands or
 * collapses the rows below the root and a Close button. setSeries replaces the tree model with the
 * node tree the series builds under its patient name. The toggle handler then calls setTreeState,
 * which queues an expand or collapse pass on the event thread through expandTree or collapseTree.
 * The ds field doubles as the loaded-series check, and isBusy is shared by both passes.
 */
package draberex.ui.dialogs;

import normeTra.DicomSeries;

import javax.swing.GroupLayout;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.tree.TreePath;

public class DlgSeriesHdr extends javax.swing.JDialog {

    /**
     * The series shown. It stays null until setSeries gets a non-null argument, and while it is
     * null the toggle button leaves the tree alone.
     */
    DicomSeries ds = null;
    /**
     * Set while a deferred expand or collapse pass runs, so a second request made in that time
     * is ignored rather than run alongside it.
     */
    boolean isBusy = false;
    
    
    /** Creates new form DlgSeriesHdr */
    public DlgSeriesHdr(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }
    
    
    /**
     * A null argument clears ds, which disables the toggle, but leaves the tree showing whatever
     * model it had. A non-null argument replaces the model outright, so expansion state from the
     * previous series is dropped.
     */
    public void setSeries(DicomSeries aSeries) {
        ds = aSeries;
        if (ds != null) {
            this.jTree1.removeAll();
            this.jTree1.setModel(new javax.swing.tree.DefaultTreeModel(ds.getTreeNode(ds.getPatientName())));
        }
    }

    /**
     * Runs later on the event thread, so this returns before expansion ends. Row 0, the root, is never
     * touched.
     */
    private void expandTree() {
        // The busy check happens when the request is made, not when the queued pass later runs.
        if (!isBusy) {
            Runnable r = new Runnable() {
                public void run() {
                    isBusy = true;
                    // getRowCount is read again on every pass, and expanding row i inserts its
                    // children right after it. The loop therefore walks into the new rows and
                    // expands every descendant in one top-down sweep. For example, rows root, A, B
                    // become root, A, A1, A2, B, and A1 is reached next at row 2.
                    for (int i = 1; i < jTree1.getRowCount(); ) {
                        TreePath tp = jTree1.getPathForRow(i++);
                        if (tp != null)
                            jTree1.expandPath(tp);
                    }
                    isBusy = false;
                }
            };
            
            java.awt.EventQueue.invokeLater(r);
        }
    }
    
    
    private void collapseTree() {
        if (!isBusy) {
            Runnable r = new Runnable() {
                public void run() {
                    isBusy = true;
                    // Walks from the bottom up so that collapsing a row never shifts the rows
                    // above it that are still to be visited. The loop stops at row 1, leaving the
                    // root row as it is.
                    for (int i = jTree1.getRowCount(); i > 0;) {
                        jTree1.collapsePath(jTree1.getPathForRow(i--));
                    }
                    isBusy = false;
                }
            };
            
            java.awt.EventQueue.invokeLater(r);
        }
    }
    
    
    
    /**
     * True queues an expand pass and false a collapse pass. Either one returns before the tree
     * changes, and the request is dropped while another pass is flagged busy.
     */
    public void setTreeState(boolean expanded) {
        if (expanded) 
            expandTree();
        else
            collapseTree();
    }
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        btnClose = new javax.swing.JButton();
        btnFields = new javax.swing.JToggleButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTree1 = new JTree();

        // Closing the window disposes the dialog, whereas the Close button only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Dicom Field Explorer - Series");

        btnClose.setText("Close");
        btnClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });

        btnFields.setText("Expand");
        btnFields.setName(""); // NOI18N
        btnFields.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFieldsActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The gap between the two buttons prefers 387 pixels and can grow without limit, so the
        // toggle stays at the left edge and Close at the right as the dialog widens.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btnFields)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 387, Short.MAX_VALUE)
                .addComponent(btnClose)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnClose)
                    .addComponent(btnFields))
                .addContainerGap())
        );

        jTree1.setDoubleBuffered(true);
        jTree1.setLargeModel(true);
        jScrollPane1.setViewportView(jTree1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jScrollPane1)
        );
        // The tree's scroll pane takes all extra height, starting from a preferred 426 pixels,
        // while the button panel keeps its preferred height along the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

private void btnFieldsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFieldsActionPerformed
    // By the time this runs the toggle has already flipped its selected state, so isSelected gives
    // the new request. Without a series the state still flips, but neither the tree nor the label
    // changes.
    if (ds != null) {
        setTreeState(btnFields.isSelected());
        // The label names the action the next press performs: after an expand request it reads
        // Collapse.
        if (btnFields.isSelected()) {
            btnFields.setText("Collapse");
        }
        else {
            btnFields.setText("Expand");
        }
    }
}//GEN-LAST:event_btnFieldsActionPerformed

private void btnCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCloseActionPerformed
    setVisible(false);
}//GEN-LAST:event_btnCloseActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Picks the Nimbus look and feel when it is installed. On any of the four caught
            // failures the error is logged and the default look and feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException cnfe) {
            java.util.logging.Logger.getLogger(DlgSeriesHdr.class.getName()).log(java.util.logging.Level.SEVERE, null, cnfe);
        } catch (InstantiationException ie) {
            java.util.logging.Logger.getLogger(DlgSeriesHdr.class.getName()).log(java.util.logging.Level.SEVERE, null, ie);
        } catch (IllegalAccessException iae) {
            java.util.logging.Logger.getLogger(DlgSeriesHdr.class.getName()).log(java.util.logging.Level.SEVERE, null, iae);
        } catch (javax.swing.UnsupportedLookAndFeelException ulafe) {
            java.util.logging.Logger.getLogger(DlgSeriesHdr.class.getName()).log(java.util.logging.Level.SEVERE, null, ulafe);
        }
        //</editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Standalone launch shows the series read from the DICOM files named as arguments.
                DlgSeriesHdr dialog = new DlgSeriesHdr(new javax.swing.JFrame(), true);
                dialog.setSeries(new DicomSeries(args));
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing the window in standalone mode ends the whole process.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton btnClose;
    private javax.swing.JToggleButton btnFields;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTree jTree1;
    // End of variables declaration//GEN-END:variables

}
