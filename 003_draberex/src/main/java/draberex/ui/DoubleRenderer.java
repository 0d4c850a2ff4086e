/*
 * Right-aligned cell renderer that formats a Double to three decimals, e.g. 2.5 as "2.500", and
 * shows null as blank.
 */
package draberex.ui;

import javax.swing.table.DefaultTableCellRenderer;

class DoubleRenderer extends DefaultTableCellRenderer {

    public DoubleRenderer() {
        super();
        setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
    }

    @Override
    public void setValue(Object value) {
        Double dbl = (Double) value;
        setText((value == null) ? "" : String.format("%.03f", dbl));
    }

}
