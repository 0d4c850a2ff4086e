/*
 * Renders header cells by asking the table header's own default renderer for its component and
 * centring it when it is a JLabel, so the header keeps its usual border and colours.
 */
package draberex.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table header renderer that centres the column titles and keeps the look of the table's header.
 */
public class TableCellRendererCenter extends DefaultTableCellRenderer {

    public TableCellRendererCenter() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The table must have a header: getTableHeader returns null for a table without one.
        Component c = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);
        // Components other than JLabel come back unchanged and keep their own alignment.
        if (c instanceof JLabel) {
            ((JLabel) c).setHorizontalAlignment(SwingConstants.CENTER);
        }
        return c;
    }
}
