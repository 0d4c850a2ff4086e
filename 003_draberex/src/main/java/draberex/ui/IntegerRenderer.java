/*
 * Right-aligned cell renderer that prints an Integer in decimal form and shows null as an empty
 * cell.
 */
package draberex.ui;

import javax.swing.table.DefaultTableCellRenderer;

class IntegerRenderer extends DefaultTableCellRenderer {

    public IntegerRenderer() {
        super();
        setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
    }

    @Override
    public void setValue(Object value) {
        Integer integer = (Integer) value;
        setText((value == null) ? "" : String.format("%d", integer));
    }

}
