/*
 * Stand-in for org.monte.media.binary.StructTableModel, which no registry serves. Written from
 * its callers in the struct views: a table of the members of a struct, one row per member with
 * its name and value. Subclasses may lay out the table otherwise.
 */
package org.monte.media.binary;

import javax.swing.table.AbstractTableModel;

public class StructTableModel extends AbstractTableModel {

    private String[] names;
    private Object[] values;

    public StructTableModel(String[] names, Object[] values) {
        this.names = names;
        this.values = values;
    }

    public int getRowCount() {
        return (names == null) ? 0 : names.length;
    }

    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return (column == 0) ? "Name" : "Value";
    }

    public Object getValueAt(int row, int column) {
        return (column == 0) ? names[row] : values[row];
    }
}
