/*
 * A Swing dialog that lets a user pick a .lic file and shows whether it is a valid license for one
 * application on this machine. setParams must be called before Load License is pressed. The
 * handler builds a License from the stored name, versions and key string, then calls loadLicense
 * and isValid. A valid license shows version, expiry and feature flags in the text area; otherwise
 * only an invalid status appears. main shows the dialog without calling setParams, so there the
 * fields keep their defaults.
 */
package Utilities;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

public class LicenseTestDlg extends JDialog {
// Required to output debug statements
    private final static Logger LOGGER = Logger.getLogger(LicenseTestDlg.class.getName());
    
    /**
     * Set only through setParams; null or 0 until then.
     */
    private String appName;
    private int majVersion;
    private int minVersion;
    /**
     * Base64 public key in the form LicenseParser.decodeKey reads.
     */
    private String publicKey;
    
    
// Variables declaration - do not modify
    private JButton jButton2;
    private JFileChooser jFileChooser1;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JButton jbLoadLicense;
    private JTextField jtfLicenseFilename;
    private JTextArea jtxtLicenseData;
// End of variables declaration   

    public LicenseTestDlg(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Clears the placeholder text that initComponents puts in the field.
        jtfLicenseFilename.setText("");
    }
    public void setParams(String aName, int major, int minor, String aKeyStr){
        appName = aName;
        majVersion = major;
        minVersion = minor;
        publicKey = aKeyStr;
    }
                      
    private void initComponents() {

        jFileChooser1 = new JFileChooser();
        jLabel1 = new JLabel();
        jbLoadLicense = new JButton();
        jtfLicenseFilename = new JTextField();
        jButton2 = new JButton();
        jScrollPane1 = new JScrollPane();
        jtxtLicenseData = new JTextArea();

        // Closing from the title bar disposes the dialog, while the Close button only hides it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("License Test");

        jLabel1.setFont(new Font("Tahoma", Font.BOLD, 11)); // NOI18N
        jLabel1.setText("License Reader:");

        jbLoadLicense.setText("Load License");
        jbLoadLicense.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbLoadLicenseActionPerformed(evt);
            }
        });

        // Display-only; the path always comes from the file chooser.
        jtfLicenseFilename.setEditable(false);
        jtfLicenseFilename.setText("jTextField1");

        jButton2.setText("Close");
        jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        // Columns and rows set the text area's preferred size before layout.
        jtxtLicenseData.setColumns(20);
        jtxtLicenseData.setRows(5);
        jScrollPane1.setViewportView(jtxtLicenseData);

        // Label on top, load button beside the filename field, text area filling the middle, and
        // Close aligned right at the bottom.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The text area has a preferred width of 380 and can grow to take any extra width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jbLoadLicense)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfLicenseFilename))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButton2))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The text area has a preferred height of 200 and absorbs extra height, while the other
        // rows keep their preferred size.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jbLoadLicense)
                    .addComponent(jtfLicenseFilename, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton2)
                .addContainerGap())
        );

        // Sizes the dialog to the preferred sizes computed by the layout.
        pack();
    }

    /**
     * Hiding keeps the dialog and its last result, so the same object can be shown again.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {                                         
// Hide the window when the user presses the close button        
        setVisible(false);
        
    }                                        

    private void jbLoadLicenseActionPerformed(ActionEvent evt) {                                              
        // Reset on every click so repeated loads do not pile up duplicate .lic filters.
        jFileChooser1.resetChoosableFileFilters();
        FileNameExtensionFilter fnef = new FileNameExtensionFilter("Application License", "lic");
        jFileChooser1.addChoosableFileFilter(fnef);
        // Makes the .lic filter the one selected when the chooser opens.
        if (fnef != null)jFileChooser1.setFileFilter(fnef);
        
        int returnVal = jFileChooser1.showOpenDialog(this);
 
        // Cancelling clears only the filename field; the text area keeps the previous result.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            
            // Shows just the file name; the absolute path is what is passed to loadLicense.
            jtfLicenseFilename.setText(jFileChooser1.getSelectedFile().getName());

            // A fresh License for each load, so a previous file's result never carries over.
            License client = new License(appName, majVersion, minVersion);
            client.loadLicense(jFileChooser1.getSelectedFile().getAbsolutePath(), publicKey);
            String licenseData;
            // The feature set is printed in decimal, e.g. 5 means flags 0x1 and 0x4.
            if (client.isValid()) {
                licenseData = String.format("Status: VALID!\n"
                                + "Applicaton: %s\n"
                                + "Version: %d.%d\n"
                                + "Expiraton Date: %tF\n"
                                + "Feature set: %d", appName, majVersion, minVersion, client.getExpiration(), client.getFeatures());
            } else {licenseData = "Status: INVALID!";}
            
            jtxtLicenseData.setText(licenseData);
            
        } else {jtfLicenseFilename.setText("");}
    }                                             

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel; if it is not available, stay with the default look and feel. */
        try {
            // If Nimbus is not installed the loop ends without a change and the default look and
            // feel stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                LicenseTestDlg dialog = new LicenseTestDlg(new JFrame(), true);
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        // Fires only when the window is closed from its title bar; the Close
                        // button hides the dialog without reaching this.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    
}
