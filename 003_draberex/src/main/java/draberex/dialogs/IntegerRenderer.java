/*
 * Right-aligned cell renderer that prints an Integer in plain decimal form and shows null as an
 * empty cell.
 */
package draberex.dialogs;

import javax.swing.table.DefaultTableCellRenderer;

class IntegerRenderer extends DefaultTableCellRenderer {

    public IntegerRenderer() {
        super();
            setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
    }

    @Override
    public void setValue(Object value) {
        // Any non-null value that is not an Integer fails this cast with a ClassCastException.
        Integer integer = (Integer) value;
        setText((value == null) ? "" : String.format("%d", integer));
    }

}
