/*
 * Writes a licence file for one client. setApplicationKeySet must run before the dialog is used,
 * because it supplies the key set and the features table model that Create reads. On Create, the
 * pasted request is decoded and matched against the key set's name and major version. The ticked
 * features are packed into a bit mask, and the key set encodes the licence for the request's
 * machine ID. A save dialog then picks the *.lic file. Only a successful write records
 * licenseExpiration and closes the dialog; every failure leaves it open for another try.
 */
package Licensing;

import Utilities.ApplicationKeySet;
import Utilities.LicenseParser;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerDateModel;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Creates a License File for a client: takes the client's License Request,
 * checks it against the application key set, lets the user choose the
 * expiration date and the enabled features, and writes the encoded license
 * to a chosen *.lic file.
 */
class ClientLicenseGenerator extends JDialog {

    // Logger
    private static final Logger LOGGER = Logger.getLogger(ClientLicenseGenerator.class.getName());

    /**
     * Supplied by setApplicationKeySet and required before Create is pressed.
     */
    private ApplicationKeySet keySet;
    /**
     * Table model over the key set's features. Its row order matches the feature order, which
     * decides each feature's bit in the mask.
     */
    private FeaturesTable featuresTable;
    /**
     * Stays null unless a file was actually written, so the caller can tell a written licence from
     * a cancelled one.
     */
    private Calendar licenseExpiration;

    // Variables declaration - do not modify
    private JFileChooser jfc;
    private JButton jbCancel;
    private JButton jbCreate;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jlApplication;
    private JScrollPane jScrollPane1;
    private JSpinner jspExpiration;
    private JTable jtFeatures;
    private JTextField jtfRequest;
    // End of variables declaration

    public ClientLicenseGenerator(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
    }

    public void setApplicationKeySet(ApplicationKeySet aks) {
        keySet = aks;
        // For example "Application: Ztest  Version: 1.2".
        jlApplication.setText(String.format("Application: %s  Version: %d.%d",
                aks.getAppName(), aks.getMajorVersion(), aks.getMinorVersion()));
        // A fresh model is built on each call, so calling again discards any earlier ticks.
        featuresTable = new FeaturesTable(aks.getFeatureSet());
        jtFeatures.setModel(featuresTable);
    }

    /** @return the expiration date of the license written, or null if none was written */
    public Calendar getLicenseExpiration() {
        return licenseExpiration;
    }

    private void initComponents() {

        jfc = new JFileChooser();
        jlApplication = new JLabel();
        jLabel1 = new JLabel();
        jtfRequest = new JTextField();
        jLabel2 = new JLabel();
        // The default expiration is one year from now. The date model has null bounds, so any date
        // is accepted, and the step is one day.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        jspExpiration = new JSpinner(new SpinnerDateModel(nextYear.getTime(), null, null, Calendar.DAY_OF_MONTH));
        jLabel3 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jtFeatures = new JTable();
        jbCreate = new JButton();
        jbCancel = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Create License");

        jlApplication.setText("Application:");
        jLabel1.setText("License Request:");
        jtfRequest.setColumns(40);
        jLabel2.setText("Expiration Date:");
        // The editor shows only year, month and day; the time of day carried by the value is not
        // displayed.
        jspExpiration.setEditor(new JSpinner.DateEditor(jspExpiration, "yyyy-MM-dd"));
        jLabel3.setText("Features:");
        jScrollPane1.setViewportView(jtFeatures);

        jbCreate.setText("Create License");
        jbCreate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbCreateActionPerformed(evt);
            }
        });

        jbCancel.setText("Cancel");
        jbCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Cancel only disposes the dialog, so licenseExpiration stays null.
                dispose();
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The request field and the feature table span the full width; the buttons sit
        // right-aligned behind a gap that can grow.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jlApplication)
                    .addComponent(jLabel1)
                    .addComponent(jtfRequest)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jspExpiration, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jLabel3)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jbCreate)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbCancel)))
                .addContainerGap())
        );
        // Only the feature table stretches vertically, from a preferred height of 120.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlApplication)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtfRequest, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jspExpiration, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jbCreate)
                    .addComponent(jbCancel))
                .addContainerGap())
        );

        pack();
    }

    private void jbCreateActionPerformed(ActionEvent evt) {
        // The request holds application, major version, minor version and machine ID.
        String[] request = LicenseParser.decodeRequest(jtfRequest.getText().trim());
        // The length test runs first so the later indexes 0, 1 and 3 exist. The name is compared
        // case-insensitively and the major version as text; the minor version is not compared. A
        // request for major 2 is refused by a 1.x key set, and no file chooser is shown.
        if (request.length != 4 || !request[0].equalsIgnoreCase(keySet.getAppName())
                || !request[1].equals(Integer.toString(keySet.getMajorVersion()))) {
            JOptionPane.showMessageDialog(this,
                    "The request is not for this application and major version.",
                    "Create License", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The spinner's Date is moved into a Calendar, the type createLicense takes.
        Calendar expiration = Calendar.getInstance();
        expiration.setTime((java.util.Date) jspExpiration.getValue());
        // Feature bits follow the order of the features: 1, 2, 4, 8...
        long featureSet = 0;
        // idx advances for every feature, ticked or not, so each feature keeps its own bit
        // whatever else is chosen. With Alpha, Beta and Gamma and only Beta unticked, the loop
        // adds 1 (bit 0) and 4 (bit 2), giving 5. Because the bits are distinct, += acts as OR,
        // and 1L keeps shifts up to 63 within a long.
        int idx = 0;
        for (Feature aFeature : featuresTable.getFeatureSelection()) {
            if (aFeature.isEnabled()) {
                featureSet += 1L << idx;
            }
            idx++;
        }
        // Index 3 is the machine ID; the licence is bound to it. Index 2, the minor version, is
        // not used here.
        byte[] license = keySet.createLicense(request[3], expiration, featureSet);
        // A null licence is reported as an encoding failure, and the dialog stays open.
        if (license == null) {
            JOptionPane.showMessageDialog(this, "The license could not be encoded.",
                    "Create License", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Get the License File to write
        jfc.resetChoosableFileFilters();
        FileNameExtensionFilter fnef = new FileNameExtensionFilter("Application License", "lic");
        jfc.addChoosableFileFilter(fnef);
        jfc.setFileFilter(fnef);
        jfc.setCurrentDirectory(new File(System.getProperty("user.dir")));
        // If the save dialog is cancelled, nothing is written and this dialog stays open with its
        // entries.
        if (jfc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            String filename = jfc.getSelectedFile().getAbsolutePath();
            // The suffix test is case-sensitive: "client" becomes "client.lic", and "client.LIC"
            // becomes "client.LIC.lic".
            if (!filename.endsWith(".lic")) {
                filename = filename.concat(".lic");
            }
            // try-with-resources closes the stream on every path. The expiration is recorded and
            // the dialog disposed only after write() returns without an exception.
            try (FileOutputStream fos = new FileOutputStream(filename)) {
                fos.write(license);
                licenseExpiration = expiration;
                dispose();
            } catch (IOException ex) {
                // A write failure is only logged; the dialog stays open and licenseExpiration
                // keeps its previous value.
                LOGGER.log(Level.SEVERE, null, ex);
            }
        }
    }
}
