/*
 * Swing table model that lists features as rows of a checkbox and a description, so a user can
 * tick which ones go into a license. The constructor turns each supplied object into an enabled
 * Feature through toString and copies that state into a two-column data array. Checkbox edits
 * update both the Feature and the array. getFeatureSelection hands back the Feature list itself,
 * carrying those edits.
 */
package Licensing;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table used to view and edit a list of application features from which
 * a product license will be created.
 *
 */
class FeaturesTable extends AbstractTableModel{

    private final String[] headings = {"Enabled", "Feature" };
    ArrayList<Feature> features = new ArrayList<>();
    /**
     * Cache read by getValueAt; its rows line up one-to-one with features, so row 2 here describes
     * features.get(2).
     */
    private final Object[][] data;

    /**
     * Creates a <code>FeaturesTable</code> using the features provided
     * and marks each of them as enabled.
     * 
     * @param theFeatures the list of features to include in the table
     */
    public FeaturesTable(Object[] theFeatures) {
        data = getDataTable(theFeatures);
    }
    
    /** @return the list of features viewed in this table, each carrying its enabled (checked) state */
    public ArrayList<Feature> getFeatureSelection(){
        return features;
    }
    
    /**
     * Appends to features rather than replacing it, so it relies on being called once, from the
     * constructor; three inputs, for example, give a 3x2 array of {true, text} rows.
     */
    private Object[][] getDataTable(Object[] theFeatures){
        for(Object f : theFeatures){
            features.add( new Feature(true, f.toString()));
        }
        Object[][] dataTable = new Object[features.size()][headings.length];
        int row = 0;
        for( Feature aFeature : features ){
            Feature theFeature = aFeature;
            dataTable[row][0] = theFeature.isEnabled();
            dataTable[row][1]  = theFeature.getDescription();
            row++;
        }
        return dataTable;
    }

    @Override
    public String getColumnName(int col) {
        return headings[col];
    }
    
    @Override
    public Class getColumnClass(int col){
        // Reports the class of the row-0 value in the column, which lets JTable choose a checkbox
        // for a Boolean column.
        return getValueAt(0, col).getClass();
    }
    
    @Override
    public boolean isCellEditable(int row, int col){
        // Only the Enabled column can be edited; descriptions stay fixed.
        return col == 0;
    }

    @Override
    public int getRowCount() {
        return data.length;
    }

    @Override
    public int getColumnCount() {
        return headings.length;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Edits to any other column are ignored; for column 0 the Feature is updated first and
        // then the cached cell, keeping both in step before the view is told to repaint that cell.
        if( columnIndex == 0 ){
            Boolean newValue = (Boolean)aValue;
            Feature aFeature = features.get(rowIndex);
            aFeature.setEnabled(newValue);
            data[rowIndex][columnIndex] = newValue;
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return data[rowIndex][columnIndex];
    }
}
