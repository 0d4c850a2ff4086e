/*
 * Read-only two-column table model over a sorted map of doubles. Each row is one map entry: column
 * 0 holds the key and column 1 holds the value cut to an int. Rows follow the map's ascending key
 * order. A null map gives a table with no rows and no columns.
 */
package draberex.dialogs;

import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

class FunctionTable extends AbstractTableModel {
    private TreeMap<Double, Double> hMap = null;
    private final int numColumns = 2;

    public FunctionTable(TreeMap<Double, Double> HMap) {
        // The caller's map is kept by reference, not copied, so later changes to it show up on the
        // next read.
        hMap = HMap;
    }
    
    @Override
    public String getColumnName(int col) {
        switch (col) {
            case 0 : return "SUL";
            case 1 : return "CNT";
            default : return "";
        }
    }

    @Override
    public int getRowCount() {
        if (hMap != null) 
            return hMap.size();
        else
            return 0;
    }

    @Override
    public int getColumnCount() {
        if (hMap != null) 
            return numColumns;
        else
            return 0;
        
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (hMap != null) {
            switch (column) {
                // Each cell read copies every key into a new array just to pick one row, so row 0
                // is always the smallest key.
                case 0: return hMap.keySet().toArray(new Double[0])[row];
                case 1: double val = hMap.values().toArray(new Double[0])[row];
                        // The cast truncates toward zero, e.g. 3.9 is shown as 3.
                        return (int) val;
                default : return 0;
            }
        }
        else 
            return 0.0;
    }
    
}
