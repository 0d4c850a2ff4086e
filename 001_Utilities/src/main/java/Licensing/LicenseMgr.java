/*
 * Main window of a license tool: a frame with a table of application key sets and File and Edit
 * menus that act on it. The constructor builds the generated form, and then myInitComponents swaps
 * the placeholder table model for a LicenseTable, which every handler calls through the
 * licenseTable field. Row actions read the table's single selected row and do nothing when no row
 * is selected. File actions share one JFileChooser whose filters each handler resets before use.
 * main picks the Nimbus look and feel when it is installed and opens the frame on the event
 * thread.
 */
package Licensing;

import java.awt.EventQueue;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;

public class LicenseMgr extends JFrame {

    // Logger
    private static final Logger LOGGER = Logger.getLogger(LicenseMgr.class.getName());

    // fields
    private LicenseTable licenseTable;

    // Variables declaration - do not modify
    // hand edited variables
    private JFileChooser jfc;
    // End of variables declaration

    // GENERATED BLOCK
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:variables
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JPopupMenu.Separator jSeparator2;
    private javax.swing.JPopupMenu.Separator jSeparator3;
    private javax.swing.JTable jTable1;
    private javax.swing.JMenuItem jmenuCreate;
    private javax.swing.JMenuItem jmenuCreateLicense;
    private javax.swing.JMenuItem jmenuLicenseTest;
    private javax.swing.JMenuItem jmenuLoad;
    private javax.swing.JMenuItem jmenuQuit;
    private javax.swing.JMenuItem jmenuRequestLicense;
    private javax.swing.JMenuItem jmenuSave;
    private javax.swing.JMenuItem jmenuSaveAll;
    private javax.swing.JMenuItem jmenuShowSource;
    // End of variables declaration//GEN-END:variables
    // </editor-fold>    

    public LicenseMgr() {
        initComponents();
        // Must run after initComponents, which creates jTable1 with a throwaway model that this
        // call replaces.
        myInitComponents();
    }

    @Override
    public void setVisible(boolean b) {
        // Centres the frame over its parent each time it is shown; with no parent, Swing centres
        // it on the screen.
        if (b) {
            this.setLocationRelativeTo(this.getParent());
        }
        super.setVisible(b);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jfc = new JFileChooser();
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jmenuCreate = new JMenuItem();
        jmenuLoad = new JMenuItem();
        jSeparator2 = new JPopupMenu.Separator();
        jmenuSave = new JMenuItem();
        jmenuSaveAll = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        jmenuQuit = new JMenuItem();
        jMenu2 = new JMenu();
        jmenuShowSource = new JMenuItem();
        jmenuCreateLicense = new JMenuItem();
        jSeparator3 = new JPopupMenu.Separator();
        jmenuRequestLicense = new JMenuItem();
        jmenuLicenseTest = new JMenuItem();

        // Closing the window ends the whole program, the same as the Quit item.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("License Manager");

        // Four-by-four placeholder model; myInitComponents replaces it before the frame is shown,
        // so these titles and empty rows never appear.
        jTable1.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        // Single selection gives getSelectedRow one clear answer, since every row action works on
        // exactly one key set.
        jTable1.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Mouse clicks on the table are routed to jTable1MouseClicked, where a double-click shows
        // the key set source.
        jTable1.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTable1MouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTable1);

        // File menu: Create and Load add key sets, Save writes the selected one, Save All writes
        // the whole list, Quit exits.
        jMenu1.setText("File");

        jmenuCreate.setText("Create");
        jmenuCreate.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jmenuCreateActionPerformed(evt);
            }
        });
        jMenu1.add(jmenuCreate);

        jmenuLoad.setText("Load");
        jmenuLoad.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jmenuLoadActionPerformed(evt);
            }
        });
        jMenu1.add(jmenuLoad);
        jMenu1.add(jSeparator2);

        jmenuSave.setText("Save");
        jmenuSave.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jmenuSaveActionPerformed(evt);
            }
        });
        jMenu1.add(jmenuSave);

        jmenuSaveAll.setText("Save All");
        jmenuSaveAll.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jmenuSaveAllActionPerformed(evt);
            }
        });
        jMenu1.add(jmenuSaveAll);
        jMenu1.add(jSeparator1);

        jmenuQuit.setText("Quit");
        jmenuQuit.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jmenuQuitActionPerformed(evt);
            }
        });
        jMenu1.add(jmenuQuit);

        jMenuBar1.add(jMenu1);

        // Edit menu: every item here acts on the selected row and does nothing without a
        // selection.
        jMenu2.setText("Edit");

        jmenuShowSource.setText("Show Source");
        jmenuShowSource.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jmenuShowSourceActionPerformed(evt);
            }
        });
        jMenu2.add(jmenuShowSource);

        jmenuCreateLicense.setText("Create License");
        jmenuCreateLicense.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jmenuCreateLicenseActionPerformed(evt);
            }
        });
        jMenu2.add(jmenuCreateLicense);
        jMenu2.add(jSeparator3);

        jmenuRequestLicense.setText("Request License");
        jmenuRequestLicense.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jmenuRequestLicenseActionPerformed(evt);
            }
        });
        jMenu2.add(jmenuRequestLicense);

        jmenuLicenseTest.setText("Test License");
        jmenuLicenseTest.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jmenuLicenseTestActionPerformed(evt);
            }
        });
        jMenu2.add(jmenuLicenseTest);

        jMenuBar1.add(jMenu2);

        setJMenuBar(jMenuBar1);

        // The scroll pane fills the content pane in both directions, starting at 400 by 279 and
        // free to grow without limit.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jmenuQuitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jmenuQuitActionPerformed
        // Ends the program with status 0, the same as closing the window.
        System.exit(0);
    }//GEN-LAST:event_jmenuQuitActionPerformed

    private void jmenuLoadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jmenuLoadActionPerformed
        // Set up file chooser for loading application key set
        jfc.resetChoosableFileFilters();
        FileNameExtensionFilter keyFilter = new FileNameExtensionFilter("Application Key Set", "keyset");
        FileNameExtensionFilter libFilter = new FileNameExtensionFilter("Application Key Library", "keylib");
        jfc.addChoosableFileFilter(keyFilter);
        jfc.addChoosableFileFilter(libFilter);
        jfc.setFileFilter(keyFilter);
        // Set up initial folder
        String userDir = System.getProperty("user.dir");
        jfc.setCurrentDirectory(new File(userDir));
        // Get the file to load
        int returnVal = jfc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // The extension decides how the file is read: a name ending in .keyset adds one key
            // set, and any other name replaces the list with a library.
            licenseTable.loadApplicationKey(jfc.getSelectedFile().getAbsolutePath());
        }
    }//GEN-LAST:event_jmenuLoadActionPerformed

    private void jmenuCreateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jmenuCreateActionPerformed
        // The request is read right after setVisible returns, and nothing is added when
        // isKeySetRequested is false.
        AppKeySetCreator aksc = new AppKeySetCreator(this, true);
        aksc.setVisible(true);
        // Get the request and add to the list if one was made
        if (aksc.isKeySetRequested()) {
            // addApplicationKeySet skips a key set already in the list (by equals) and fires its
            // own row-insert event.
            licenseTable.addApplicationKeySet(aksc.getRequestedKeySet());
            jTable1.revalidate();
        }
    }//GEN-LAST:event_jmenuCreateActionPerformed

    private void jmenuSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jmenuSaveActionPerformed
        int selectedRow = jTable1.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected, and the handler then does nothing.
        if (selectedRow != -1) {
            // Set up file chooser for saving application key set
            jfc.resetChoosableFileFilters();
            FileNameExtensionFilter fnef = new FileNameExtensionFilter("Application Key Set", "keyset");
            jfc.addChoosableFileFilter(fnef);
            jfc.setFileFilter(fnef);
            // Get the file to save
            int returnVal = jfc.showSaveDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                String filename = jfc.getSelectedFile().getAbsolutePath();
                // Adds the extension when it is missing, so Load later reads the file as a single
                // key set; for example, "app" is saved as "app.keyset".
                if (!filename.endsWith(".keyset")) {
                    filename = filename.concat(".keyset");
                }
                licenseTable.saveApplicationKeySet(filename, selectedRow);
            }
        }
    }//GEN-LAST:event_jmenuSaveActionPerformed

    private void jmenuSaveAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jmenuSaveAllActionPerformed
        // An empty table has nothing to save, so no dialog is opened.
        if (jTable1.getRowCount() > 0) {
            // Set up file chooser for saving application key library
            jfc.resetChoosableFileFilters();
            FileNameExtensionFilter fnef = new FileNameExtensionFilter("Application Key Library", "keylib");
            jfc.addChoosableFileFilter(fnef);
            jfc.setFileFilter(fnef);
            // Get the file to save
            int returnVal = jfc.showSaveDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                // No extension is added here; such a file still loads as a library, because any
                // name not ending in .keyset is read that way, for example "all" or "all.keylib".
                licenseTable.saveApplicationKeyLibrary(jfc.getSelectedFile().getAbsolutePath());
            }
        }
    }//GEN-LAST:event_jmenuSaveAllActionPerformed

    private void jmenuShowSourceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jmenuShowSourceActionPerformed
        // Shows the source data of the selected key set; a double-click on a table row does the
        // same.
        int selectedRow = jTable1.getSelectedRow();
        if (selectedRow != -1) {
            licenseTable.showKeySetSource(this, selectedRow);
        }
    }//GEN-LAST:event_jmenuShowSourceActionPerformed

    private void jTable1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTable1MouseClicked
        // Only double-clicks act. The clicks of a double-click have already selected the row under
        // the pointer, so getSelectedRow returns that row.
        if (evt.getClickCount() == 2) {
            int selectedRow = jTable1.getSelectedRow();
            if (selectedRow != -1) {
                licenseTable.showKeySetSource(this, selectedRow);
            }
        }
    }//GEN-LAST:event_jTable1MouseClicked

    private void jmenuCreateLicenseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jmenuCreateLicenseActionPerformed
        int selectedRow = jTable1.getSelectedRow();
        if (selectedRow != -1) {
            // Opens the license generator for the selected key set; the chosen expiration is
            // logged by LicenseTable.
            licenseTable.createLicenseFor(this, selectedRow);
        }
    }//GEN-LAST:event_jmenuCreateLicenseActionPerformed

    private void jmenuLicenseTestActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jmenuLicenseTestActionPerformed
        int selectedRow = jTable1.getSelectedRow();
        if (selectedRow != -1) {
            // Opens the license test dialog, filled with the selected key set's name, versions and
            // public key.
            licenseTable.testLicense(this, selectedRow);
        }
    }//GEN-LAST:event_jmenuLicenseTestActionPerformed

    private void jmenuRequestLicenseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jmenuRequestLicenseActionPerformed
        int selectedRow = jTable1.getSelectedRow();
        if (selectedRow != -1) {
            // Shows the license request text built from the selected key set's name and versions.
            licenseTable.requestLicense(this, selectedRow);
        }
    }//GEN-LAST:event_jmenuRequestLicenseActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Looks up Nimbus by name among the installed looks and feels; if it is absent, the
            // default stays. Any failure to set it is logged, and startup continues.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Builds and shows the frame on the Swing event thread; the setVisible override
                // centres it.
                new LicenseMgr().setVisible(true);
            }
        });
    }

    private void myInitComponents() {
        // Map the table to the application key set list
        licenseTable = new LicenseTable();
        jTable1.setModel(licenseTable);
    }
}
