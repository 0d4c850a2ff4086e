/*
 * Holds report options, segment-export options and the results-table font in Swing controls that
 * callers read through the getters once the dialog is closed. setProperties fills the controls
 * from a Properties object and getProperties writes them back under the same six keys, so a save
 * followed by a load keeps the values. initComponents first sets defaults (all boxes off, the
 * resampler's default, the user's home folder, the Dialog font at 12), and properties applied
 * later override them. Closing only hides the dialog, so one instance keeps its values between
 * showings.
 */
package draberex.ui.dialogs;

import draberex.AppProperties;

import lorneVio.ResamplerInterface;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * Modal Results > Options dialog: what the reports hold (record number, all objects or only the
 * disease objects), where segments go for Report To DB (database, files for deep learning, the STL
 * resampler, the folder) and the font of the results table.
 */
public class DlgResultsOptions extends javax.swing.JDialog implements AppProperties {

    /**
     * The controls are built and packed before centring, so the dialog is placed at its final
     * size; a null parent centres it on the screen.
     */
    public DlgResultsOptions(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
    }

    public boolean useMRN() {
        return jcbUseMRN.isSelected();
    }

    public boolean saveAllObjects() {
        return jcbSaveAll.isSelected();
    }

    public boolean saveSegmentsToDB() {
        return jcbSegmentsToDB.isSelected();
    }

    public boolean saveSegmentsToFile() {
        return jcbSegmentsToFile.isSelected();
    }

    /**
     * The list is filled from RESAMPLERTYPE.values(), so the cast always matches the stored items.
     */
    public ResamplerInterface.RESAMPLERTYPE getSTLResampler() {
        return (ResamplerInterface.RESAMPLERTYPE) jcbResampler.getSelectedItem();
    }

    /**
     * Surrounding spaces are removed; an empty field yields an empty string, which getProperties
     * saves as it is.
     */
    public String getSegmentsDirectory() {
        return jtfSegmentsDir.getText().trim();
    }

    /**
     * The font keeps its style; the dialog changes its name and size.
     */
    public void setResultsTblFont(Font aFont) {
        // A null font changes nothing. On this non-editable combo box a family that is not in the
        // list leaves the previous name selected.
        if (aFont != null) {
            tblFontStyle = aFont.getStyle();
            jcbFontName.setSelectedItem(aFont.getFamily());
            jsFontSize.setValue(aFont.getSize());
        }
    }

    public Font getResultsTblFont() {
        // The size comes through Number because the spinner holds its value as an object; for
        // example, a bold font passed in earlier, Serif selected and 14 in the spinner give new
        // Font("Serif", Font.BOLD, 14).
        return new Font((String) jcbFontName.getSelectedItem(), tblFontStyle, ((Number) jsFontSize.getValue()).intValue());
    }

    @Override
    public void setProperties(Properties properties) {
        // A null argument leaves every control as it is. A missing boolean key turns its box off,
        // and parseBoolean also reads any text other than "true" (in any case) as false.
        if (properties != null) {
            jcbUseMRN.setSelected(Boolean.parseBoolean(properties.getProperty("DISEASE_OBJ_TABLE_CONTROL_USE_MRN", Boolean.toString(false))));
            jcbSaveAll.setSelected(Boolean.parseBoolean(properties.getProperty("DISEASE_OBJ_TABLE_CONTROL_SAVE_ALL", Boolean.toString(false))));
            jcbSegmentsToDB.setSelected(Boolean.parseBoolean(properties.getProperty("RESULTS_SAVE_SEGMENTS_TO_DB", Boolean.toString(false))));
            jcbSegmentsToFile.setSelected(Boolean.parseBoolean(properties.getProperty("RESULTS_SAVE_SEGMENTS_TO_FILE", Boolean.toString(false))));
            // Unlike the other keys, no default is given here: the stored text, or null when the
            // key is absent, goes straight to RESAMPLERTYPE.setValue.
            jcbResampler.setSelectedItem(ResamplerInterface.RESAMPLERTYPE.setValue(properties.getProperty("RESULTS_STL_RESAMPLER")));
            // A missing folder key falls back to the user's home folder, the same default
            // initComponents uses.
            jtfSegmentsDir.setText(properties.getProperty("RESULTS_SEGMENTS_DIRECTORY", System.getProperty("user.home")));
        }
    }

    @Override
    public Properties getProperties(Properties properties) {
        // Writes the six keys setProperties reads. The font is not stored here and passes only
        // through setResultsTblFont and getResultsTblFont. The same object that was passed in is
        // returned, or null when null was passed.
        if (properties != null) {
            properties.setProperty("DISEASE_OBJ_TABLE_CONTROL_USE_MRN", Boolean.toString(useMRN()));
            properties.setProperty("DISEASE_OBJ_TABLE_CONTROL_SAVE_ALL", Boolean.toString(saveAllObjects()));
            properties.setProperty("RESULTS_SAVE_SEGMENTS_TO_DB", Boolean.toString(saveSegmentsToDB()));
            properties.setProperty("RESULTS_SAVE_SEGMENTS_TO_FILE", Boolean.toString(saveSegmentsToFile()));
            // The resampler is stored as its toString text, which setProperties later hands back
            // to RESAMPLERTYPE.setValue.
            properties.setProperty("RESULTS_STL_RESAMPLER", getSTLResampler().toString());
            properties.setProperty("RESULTS_SEGMENTS_DIRECTORY", getSegmentsDirectory());
        }
        return properties;
    }

    private void initComponents() {
        setTitle("Results Options");
        // Hiding rather than disposing keeps the values after the close box is used, just as the
        // Close button does.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        jcbUseMRN = new JCheckBox("Include the medical record number");
        jcbSaveAll = new JCheckBox("Save all objects, not only disease");
        jcbSegmentsToDB = new JCheckBox("Save segments to the database");
        jcbSegmentsToFile = new JCheckBox("Save segments to files (deep learning export)");
        jcbResampler = new JComboBox<>(ResamplerInterface.RESAMPLERTYPE.values());
        jcbResampler.setSelectedItem(ResamplerInterface.RESAMPLERTYPE.getDefaultValue());
        jtfSegmentsDir = new JTextField(System.getProperty("user.home"), 24);
        JButton jbBrowse = new JButton("...");
        jbBrowse.addActionListener(evt -> {
            // The chooser opens at the folder typed in the field; approving a folder replaces the
            // text with its absolute path, and cancelling leaves it alone.
            JFileChooser jfc = new JFileChooser(getSegmentsDirectory());
            jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                jtfSegmentsDir.setText(jfc.getSelectedFile().getAbsolutePath());
            }
        });
        // The list holds the font families installed on this machine; if Dialog is not among them,
        // the first listed family stays selected.
        jcbFontName = new JComboBox<>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        jcbFontName.setSelectedItem(Font.DIALOG);
        // The spinner starts at 12 points and accepts 6 to 48 in steps of 1.
        jsFontSize = new JSpinner(new SpinnerNumberModel(12, 6, 48, 1));

        JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        // Each addRow call takes the next grid row, so the order of these calls is the order on
        // screen.
        int row = 0;
        addRow(fields, row++, null, jcbUseMRN);
        addRow(fields, row++, null, jcbSaveAll);
        addRow(fields, row++, null, jcbSegmentsToDB);
        addRow(fields, row++, null, jcbSegmentsToFile);
        addRow(fields, row++, "STL resampler:", jcbResampler);
        JPanel dir = new JPanel(new BorderLayout(4, 0));
        dir.add(jtfSegmentsDir, BorderLayout.CENTER);
        dir.add(jbBrowse, BorderLayout.EAST);
        addRow(fields, row++, "Segments folder:", dir);
        addRow(fields, row++, "Table font:", jcbFontName);
        addRow(fields, row++, "Font size:", jsFontSize);

        JButton jbClose = new JButton("Close");
        jbClose.addActionListener(evt -> setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jbClose);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter anywhere in the dialog presses Close.
        getRootPane().setDefaultButton(jbClose);
        pack();
    }

    /**
     * Places an optional right-aligned label at the start of the row and the component in column
     * 1, stretched horizontally. With a null label the label cell stays empty, so check boxes line
     * up with the labelled fields. weightx of 1 gives column 1 all the extra width.
     */
    private static void addRow(JPanel panel, int row, String label, JComponent component) {
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = row;
        if (label != null) {
            c.anchor = GridBagConstraints.EAST;
            panel.add(new JLabel(label), c);
        }
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panel.add(component, c);
    }

    /**
     * The dialog has no style control, so this keeps the style of the last font passed to
     * setResultsTblFont (plain until then), and getResultsTblFont reapplies it.
     */
    private int tblFontStyle = Font.PLAIN;
    private JCheckBox jcbUseMRN;
    private JCheckBox jcbSaveAll;
    private JCheckBox jcbSegmentsToDB;
    private JCheckBox jcbSegmentsToFile;
    private JComboBox<ResamplerInterface.RESAMPLERTYPE> jcbResampler;
    private JTextField jtfSegmentsDir;
    private JComboBox<String> jcbFontName;
    private JSpinner jsFontSize;
}
