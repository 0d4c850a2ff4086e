/*
 * Builds a dialog with three groups of statistic check boxes (standard statistics, heterogeneity
 * and detector-specific) placed side by side, with a title strip above and a Close button below.
 * The constructor passes the owner frame and the modal flag to JDialog, then calls initComponents,
 * which creates every component, sets its layout, fills each panel and packs the window. Pressing
 * Close posts a window-closing event, so it follows the same path as the title-bar close button.
 * The check boxes keep their own selected state, and this code sets no initial selection, so every
 * box starts unchecked. main shows the dialog alone and ends the program when it closes.
 */
package lorneVio.UI;

public class VOIStatisticsDlg extends javax.swing.JDialog {

    /**
     * Creates new form VOIStatisticsDlg
     */
    public VOIStatisticsDlg(java.awt.Frame parent, boolean modal) {
        // When modal is true, Swing blocks the caller of setVisible(true) until the dialog is
        // hidden or disposed.
        super(parent, modal);
        // Must run after super so the dialog's content pane exists before panels are added to it.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creation order has no effect on the screen; the order of the add calls below sets where
        // each component appears.
        jPanel1 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jcbStdMean = new javax.swing.JCheckBox();
        jcbStdSD = new javax.swing.JCheckBox();
        jcbStdMaximum = new javax.swing.JCheckBox();
        jcbStdMinimum = new javax.swing.JCheckBox();
        jcbStdMedian = new javax.swing.JCheckBox();
        jcbStdGeomMean = new javax.swing.JCheckBox();
        jcbStdHarmMean = new javax.swing.JCheckBox();
        jcbStdCount = new javax.swing.JCheckBox();
        jcbStdVolume = new javax.swing.JCheckBox();
        jPanel6 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jcbHetConnections = new javax.swing.JCheckBox();
        jcbHetExposures = new javax.swing.JCheckBox();
        jcbHetClusters = new javax.swing.JCheckBox();
        jcbHetDensity = new javax.swing.JCheckBox();
        jcbHetKurtosis = new javax.swing.JCheckBox();
        jcbHetSkew = new javax.swing.JCheckBox();
        jPanel5 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jcbDetDetector = new javax.swing.JCheckBox();
        jcbDetSD = new javax.swing.JCheckBox();
        jcbDetCount = new javax.swing.JCheckBox();
        jPanel3 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();

        // Disposing on close frees the dialog's native resources. The Close button depends on
        // this, because it only posts WINDOW_CLOSING and relies on this setting to dispose the
        // dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jPanel1.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));

        jButton1.setText("Close");
        // The anonymous listener only forwards the click to jButton1ActionPerformed, which does
        // the work.
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jPanel1.add(jButton1);

        // The button strip goes in BorderLayout SOUTH, so it keeps its preferred height along the
        // bottom.
        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        jPanel2.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        // GridLayout(1, 0) means one row with as many columns as components added, so the three
        // group panels get equal widths.
        jPanel2.setLayout(new java.awt.GridLayout(1, 0));

        // A left-aligned FlowLayout places the heading and boxes in a line and wraps them onto new
        // rows when the column is too narrow.
        jPanel4.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        // Style 1 is Font.BOLD and 11 is the point size; the same font marks all three group
        // headings.
        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jLabel2.setText("Standard Statistics:");
        jPanel4.add(jLabel2);

        // Within each group panel, the add order sets the order of the boxes, starting with the
        // heading label.
        jcbStdMean.setText("Mean");
        jPanel4.add(jcbStdMean);

        jcbStdSD.setText("St. Deviation");
        jPanel4.add(jcbStdSD);

        jcbStdMaximum.setText("Maximum");
        jPanel4.add(jcbStdMaximum);

        jcbStdMinimum.setText("Minimum");
        jPanel4.add(jcbStdMinimum);

        jcbStdMedian.setText("Median");
        jPanel4.add(jcbStdMedian);

        jcbStdGeomMean.setText("Geometric Mean");
        jPanel4.add(jcbStdGeomMean);

        jcbStdHarmMean.setText("Harmonic Mean");
        jPanel4.add(jcbStdHarmMean);

        jcbStdCount.setText("Count");
        jPanel4.add(jcbStdCount);

        jcbStdVolume.setText("Volume");
        jPanel4.add(jcbStdVolume);

        // The standard-statistics panel is added first, so it becomes the leftmost column.
        jPanel2.add(jPanel4);

        jPanel6.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jLabel3.setText("Heterogeneity:");
        jPanel6.add(jLabel3);

        jcbHetConnections.setText("Connections");
        jPanel6.add(jcbHetConnections);

        jcbHetExposures.setText("Exposures");
        jPanel6.add(jcbHetExposures);

        jcbHetClusters.setText("Clusters");
        jPanel6.add(jcbHetClusters);

        jcbHetDensity.setText("Density");
        jPanel6.add(jcbHetDensity);

        jcbHetKurtosis.setText("Kurtosis");
        jPanel6.add(jcbHetKurtosis);

        jcbHetSkew.setText("Skew");
        jPanel6.add(jcbHetSkew);

        // The heterogeneity panel is the middle column.
        jPanel2.add(jPanel6);

        jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel4.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jLabel4.setText("Detector Specific:");
        jPanel5.add(jLabel4);

        jcbDetDetector.setText("Detector");
        jPanel5.add(jcbDetDetector);

        jcbDetSD.setText("Detector SD");
        jPanel5.add(jcbDetSD);

        jcbDetCount.setText("Detector Count");
        jPanel5.add(jcbDetCount);

        // The detector-specific panel is the last, rightmost column.
        jPanel2.add(jPanel5);

        // CENTER takes all the space left over by the NORTH and SOUTH strips when the dialog is
        // resized.
        getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

        jPanel3.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));

        jLabel1.setText("VOI Statistics");
        jPanel3.add(jLabel1);

        // The title label strip goes in BorderLayout NORTH.
        getContentPane().add(jPanel3, java.awt.BorderLayout.NORTH);

        // Must come after every add, because pack sizes the dialog from the preferred sizes of the
        // components it holds at that moment.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // Closes as the title bar does: the window listeners run and the dialog is disposed.
        dispatchEvent(new java.awt.event.WindowEvent(this, java.awt.event.WindowEvent.WINDOW_CLOSING));
    }//GEN-LAST:event_jButton1ActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            // Runs on the event-dispatch thread, as Swing requires for creating and showing
            // components.
            public void run() {
                // A new, never-shown JFrame serves only as the owner the constructor needs.
                VOIStatisticsDlg dialog = new VOIStatisticsDlg(new javax.swing.JFrame(), true);
                // Both the title-bar close and the Close button send WINDOW_CLOSING, so either one
                // ends the standalone program.
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    /**
     * Title label at the top; jLabel2 to jLabel4 are the bold headings of the three groups.
     */
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    /**
     * jPanel1 holds the button, jPanel2 holds the three group columns and jPanel3 holds the title;
     * jPanel4, jPanel6 and jPanel5 are the groups from left to right.
     */
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    /**
     * Check boxes sorted by name: jcbDet* are detector-specific, jcbHet* heterogeneity and jcbStd*
     * standard statistics.
     */
    private javax.swing.JCheckBox jcbDetCount;
    private javax.swing.JCheckBox jcbDetDetector;
    private javax.swing.JCheckBox jcbDetSD;
    private javax.swing.JCheckBox jcbHetClusters;
    private javax.swing.JCheckBox jcbHetConnections;
    private javax.swing.JCheckBox jcbHetDensity;
    private javax.swing.JCheckBox jcbHetExposures;
    private javax.swing.JCheckBox jcbHetKurtosis;
    private javax.swing.JCheckBox jcbHetSkew;
    private javax.swing.JCheckBox jcbStdCount;
    private javax.swing.JCheckBox jcbStdGeomMean;
    private javax.swing.JCheckBox jcbStdHarmMean;
    private javax.swing.JCheckBox jcbStdMaximum;
    private javax.swing.JCheckBox jcbStdMean;
    private javax.swing.JCheckBox jcbStdMedian;
    private javax.swing.JCheckBox jcbStdMinimum;
    private javax.swing.JCheckBox jcbStdSD;
    private javax.swing.JCheckBox jcbStdVolume;
    // End of variables declaration//GEN-END:variables
}
