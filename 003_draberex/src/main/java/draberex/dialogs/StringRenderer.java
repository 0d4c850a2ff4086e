/*
 * Centered cell renderer that shows a String with its surrounding whitespace trimmed, and null as
 * an empty cell.
 */
package draberex.dialogs;

import javax.swing.table.DefaultTableCellRenderer;

class StringRenderer extends DefaultTableCellRenderer {

    public StringRenderer() {
        super();
        setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
    }

    @Override
    public void setValue(Object value) {
        String str = (String) value;
        setText((value == null) ? "" : str.trim());
    }

}
