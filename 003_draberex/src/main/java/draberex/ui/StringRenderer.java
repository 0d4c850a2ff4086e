/*
 * Table cell renderer that centres its text and shows String values trimmed, or an empty cell for
 * null; a non-String value throws ClassCastException.
 */
package draberex.ui;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class StringRenderer extends DefaultTableCellRenderer {

  public StringRenderer() {
    super();
    setHorizontalAlignment(SwingConstants.CENTER);
  }

  public void setValue(Object value) {
    String s = (String) value;
    if (value == null) {
      setText("");
    } else {
      setText(s.trim());
    }
  } // setValue 
} // StringRenderer
