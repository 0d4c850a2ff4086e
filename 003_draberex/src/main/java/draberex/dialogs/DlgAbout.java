/*
 * Shows the name and version from AppLicensing, together with an expiration date and feature list
 * that the caller supplies. Callers set the features and the date, then call prepareData before
 * showing the dialog, because the labels are filled only there. Closing only hides the dialog, so
 * the same instance can be prepared and shown again.
 */
package draberex.dialogs;

import draberex.AppLicensing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * Help > About: the program's name and version, the licensed features and the licence's
 * expiration date.
 */
public class DlgAbout extends javax.swing.JDialog {

    /**
     * Starts empty and is never set to null, so setListData always gets an array.
     */
    private String[] featureSet = new String[0];
    /**
     * Null means no date is known, and prepareData then shows unknown.
     */
    private Calendar expirationDate = null;

    public DlgAbout(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
    }

    public void setFeatureSet(String[] features) {
        featureSet = features != null ? features : new String[0];
    }

    public void setExpirationDate(Calendar expiration) {
        expirationDate = expiration;
    }

    /**
     * Fills the labels and the feature list from the values set before.
     */
    public void prepareData() {
        jlName.setText(AppLicensing.getAppName());
        // With major 1 and minor 0 this reads Version 1.0.
        jlVersion.setText(String.format("Version %d.%d", AppLicensing.getMajorVersion(), AppLicensing.getMinorVersion()));
        jlExpiration.setText(expirationDate == null ? "License expires: unknown"
                : String.format("License expires: %tY-%<tm-%<td", expirationDate));
        jlFeatures.setListData(featureSet);
        // Packed again because the new texts change the labels' preferred sizes.
        pack();
    }

    private void initComponents() {
        setTitle("About");
        // Hiding rather than disposing keeps the dialog for reuse, which matches what the Close
        // button does.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        jlName = new JLabel();
        jlVersion = new JLabel();
        jlExpiration = new JLabel();
        jlFeatures = new JList<>();
        // Four rows are shown before the list scrolls.
        jlFeatures.setVisibleRowCount(4);
        JButton jbClose = new JButton("Close");
        jbClose.addActionListener(evt -> setVisible(false));

        JPanel labels = new JPanel(new BorderLayout(4, 4));
        labels.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        labels.add(jlName, BorderLayout.NORTH);
        labels.add(jlVersion, BorderLayout.CENTER);
        labels.add(jlExpiration, BorderLayout.SOUTH);

        JScrollPane features = new JScrollPane(jlFeatures);
        features.setBorder(BorderFactory.createTitledBorder("Licensed features"));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jbClose);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(labels, BorderLayout.NORTH);
        getContentPane().add(features, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    private JLabel jlName;
    private JLabel jlVersion;
    private JLabel jlExpiration;
    private JList<String> jlFeatures;
}
