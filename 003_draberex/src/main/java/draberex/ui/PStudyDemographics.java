/*
 * Shows a read-only two-column table whose rows are made once from FIELDS. setDemographics and
 * clearDemographics only rewrite the Value column, so the row count never changes.
 */
package draberex.ui;

import normeTra.DicomSeries;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The Demographics tab: the patient, study and series details of the loaded series, one per row.
 */
public class PStudyDemographics extends javax.swing.JPanel {

    /**
     * Row i pairs FIELDS[i] with values[i] in setDemographics, so both lists must keep the same
     * order and the same length, 16 each.
     */
    private static final String[] FIELDS = {
        "Patient Name", "Patient ID", "Sex", "Age", "Birth Date", "Weight (kg)", "Height (m)",
        "Study Date", "Study Description", "Series Description", "Modality", "Manufacturer",
        "Radiopharmaceutical", "Radionuclide", "Total Dose", "Injection Time"};

    public PStudyDemographics() {
        initComponents();
        clearDemographics();
    }

    public void clearDemographics() {
        for (int row = 0; row < FIELDS.length; row++) {
            // Column 1 is Value; the field names in column 0 stay as they are.
            model.setValueAt("", row, 1);
        }
    }

    /**
     * Fills the rows from the series' header; weight and height come without asking, as NaN when
     * the header has none.
     */
    public void setDemographics(DicomSeries ds) {
        if (ds == null) {
            clearDemographics();
            return;
        }
        Object[] values = {
            ds.getPatientName(), ds.getPatientID(), ds.getPatientSex(), ds.getPatientAge(),
            ds.getPatientBirthDate(), String.format("%.1f", ds.getPatientWeight()),
            String.format("%.2f", ds.getPatientHeight()), ds.getStudyDate(),
            ds.getStudyDescription(), ds.getSeriesDescription(), ds.getModality(),
            ds.getManufacturer(), ds.getRadiopharmaceutical(), ds.getRadionuclide(),
            ds.getRadionuclideTotalDose(), ds.getRadionuclideStartTime()};
        for (int row = 0; row < FIELDS.length; row++) {
            // A null value shows as empty; any other value is shown by toString with surrounding
            // spaces trimmed.
            model.setValueAt(values[row] == null ? "" : values[row].toString().trim(), row, 1);
        }
    }

    private void initComponents() {
        // Starts with no rows; the loop below adds one row per field with an empty value.
        model = new DefaultTableModel(new Object[]{"Field", "Value"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // No cell can be edited, so the table only displays values.
                return false;
            }
        };
        for (String field : FIELDS) {
            model.addRow(new Object[]{field, ""});
        }
        jtDemographics = new JTable(model);
        setLayout(new BorderLayout());
        add(new JScrollPane(jtDemographics), BorderLayout.CENTER);
    }

    private DefaultTableModel model;
    private JTable jtDemographics;
}
