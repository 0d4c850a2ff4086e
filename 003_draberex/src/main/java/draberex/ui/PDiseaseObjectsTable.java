/*
 * Shows disease objects in a sortable JTable above a PObjTableControls panel, and turns table
 * edits, clicks, keys and control-panel events into named property-change messages for listeners
 * of this panel. setModel installs a caller's TableModel and registers this panel as its listener.
 * On the event thread it then sets up the column-2 combo editor, the renderers and header-based
 * widths. Column 0 holds per-row Boolean check marks. Single-row edits there go through
 * tableChanged to count_selected_objects, while bulk changes from the controls panel go through
 * select_objects with the listener detached. Font and control-panel settings are saved and
 * restored through Properties.
 */
package draberex.ui;

import draberex.AppMessages;
import draberex.AppProperties;

import lorneVio.VOIInterface;
import lorneVio.geom.coords2D;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.util.Properties;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import utils.PropertiesTyped;

public class PDiseaseObjectsTable  
                extends javax.swing.JPanel
                implements AppMessages, AppProperties,
                        TableModelListener  {

    /**
     * Centered header renderer shared by each column the setModel loop sizes; it is built after
     * initComponents, so it exists only once the constructor has finished.
     */
    private TableCellRendererCenter tableCellRendererCenter = null;
    public PDiseaseObjectsTable () {
        initComponents();
        tableCellRendererCenter = new TableCellRendererCenter();
    }
    
    /**
     * Sets every Boolean cell in column 0 to selected_state. The listener is detached during the
     * loop so that each setValueAt does not reach tableChanged and start a regeneration per row;
     * one MSG_REGEN_VOLUME is fired afterwards instead, even for an empty table. Cells in column 0
     * must not be null, since getClass is called on each.
     */
    private void select_objects(boolean selected_state) {
        JTable theTable = getTable();
        TableModel tm = theTable.getModel();
        Object val;
        tm.removeTableModelListener(this);
        for (int row = 0; row < tm.getRowCount(); row++) {
            val = tm.getValueAt(row, 0); // Explicit check for selection column
            if (val.getClass().equals(Boolean.class)) {
                val = (Object) selected_state;
                tm.setValueAt(val, row, 0);
            }
        }
        tm.addTableModelListener(this);
        // false and true always differ, so firePropertyChange never suppresses this event.
        firePropertyChange("MSG_REGEN_VOLUME", false, true);        
    }

    /**
     * Counts Boolean true cells in column 0 and asks for regeneration only if the count is above
     * zero. Rows true, false, true give 2 and fire MSG_REGEN_VOLUME; unticking the last selected
     * row gives 0 and fires nothing.
     */
    private void count_selected_objects() {
        JTable theTable = getTable();
        TableModel tm = theTable.getModel();
        Object val;
        int selected_objects = 0;
        for (int row = 0; row < tm.getRowCount(); row++) {
            val = tm.getValueAt(row, 0); // Explicit check for selection column
            if (val.getClass().equals(Boolean.class)) {
                Boolean data = (Boolean) val;
                if (data) 
                    selected_objects++;
            }
        }
        if (selected_objects > 0) 
            firePropertyChange("MSG_REGEN_VOLUME", false, true);
    }
    

    public ListSelectionModel getListSelectionModel() {
        return jTable1.getSelectionModel();
    }
    
    public JTable getTable() {
        return jTable1;
    }
    
    /**
     * Reports columns 0 and 2 as editable for any row; this is a method of the panel, and JTable
     * asks its own model, not this panel.
     */
    public boolean isCellEditable(int row, int col) {
        boolean val = false;
        
        if (col == 0 || col == 2) {
            val = true;
        }
        return val;
    }
    
    private JComboBox _voiComboBox = null;
    
    /**
     * Returns a JComboBox for editing the VOI class of an object.
     * The combo box is created once and then reused.
     * @return JComboBox which will change VOI object classes.
     */
    private JComboBox getVOIClassComboBox () {
        // Items are the toString of each VOIClass constant in declaration order, so the editor
        // hands strings, not enum values, back to the model.
        if (_voiComboBox == null) {
            _voiComboBox = new JComboBox();
            for (VOIInterface.VOIClass vClass : VOIInterface.VOIClass.values()) {
                _voiComboBox.addItem(vClass.toString());
            }
            System.out.println(String.format("VOIComboBox created!"));
        }
        return _voiComboBox;
    }
    
    /**
     * Each call wraps the one shared combo box in a new DefaultCellEditor and gives the column a
     * plain renderer that carries the tooltip.
     */
    public void setupVOIClassColumn(JTable table, TableColumn vClassColumn) {
        JComboBox comboBox = getVOIClassComboBox();
        vClassColumn.setCellEditor(new DefaultCellEditor(comboBox));
        //Set up tool tips for the VOI class cells.
        DefaultTableCellRenderer renderer =
                new DefaultTableCellRenderer();
        renderer.setToolTipText("Click for combo box");
        vClassColumn.setCellRenderer(renderer);        
    }
    
    /**
     * The listener is added at once, but the model swap and column setup are queued with
     * invokeLater so the table changes on the event thread; the controls panel is reset right
     * away, without waiting for that queued work.
     */
    public void setModel(final TableModel aModel) {
        final JTable myTable = jTable1;
        final TableModel myModel = aModel;
        myModel.addTableModelListener(this);
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                myTable.setModel(myModel);
                // Modify the VOIClass column to have a custom editor
                setupVOIClassColumn(myTable, 
                        myTable.getColumnModel().getColumn(2));
                myTable.setDefaultRenderer (Double.class, 
                        new DoubleRenderer ());
                myTable.setDefaultRenderer (Integer.class,  
                        new IntegerRenderer ());
                myTable.setDefaultRenderer (String.class, 
                        new StringRenderer());
                // Widths are set while auto-resize is off, and AUTO_RESIZE_SUBSEQUENT_COLUMNS is
                // applied only after the loop.
                myTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                // The last column is skipped and keeps its default width. Each other column gets
                // its header text width plus the font's widest advance, e.g. a 20-pixel header
                // with a 9-pixel max advance gives 29 pixels, and gets the centered header
                // renderer.
                for (int c = 0; c < myModel.getColumnCount() - 1; c++) {
                    TableColumn col = myTable.getColumnModel().getColumn(c);
                    String hdr = col.getHeaderValue().toString();
                    FontMetrics fm = myTable.getFontMetrics(myTable.getFont());
                    int prefWidth = fm.stringWidth(hdr) + fm.getMaxAdvance();
                    col.setPreferredWidth(prefWidth);
                    col.setHeaderRenderer(tableCellRendererCenter);
                        
                }
                myTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
            }
        });
        pnlObjTableControls1.reset();
   }
    
    /**
     * Returns true if the row is selected.
     * 
     * @param row view index of the row
     * @return true if the row is selected, false otherwise
     */
    public boolean isRowSelected(int row) {
        return jTable1.isRowSelected(row);
    }
    
    /**
     * These converters map between view indexes, which shift when the row sorter reorders rows or
     * columns are dragged, and model indexes.
     */
    public int getModelRow(int row) {
        return jTable1.convertRowIndexToModel(row);
    }
    
    public int getModelCol(int col) {
        return jTable1.convertColumnIndexToModel(col);
    }
    
    public int getViewRow(int row) {
        return jTable1.convertRowIndexToView(row);
    }
    
    public int getViewCol(int col) {
        return jTable1.convertColumnIndexToView(col);
    }
    
    /**
     * Applies the font to header and cells and sets the row height to line height plus descent,
     * e.g. 15 + 3 = 18 pixels.
     */
    public void setTableFont(Font aFont) {
        jTable1.getTableHeader().setFont(aFont);
        jTable1.setFont(aFont);
        FontMetrics fm = jTable1.getFontMetrics(aFont);
        jTable1.setRowHeight(fm.getHeight() + fm.getDescent());
    }
    
    public Font getTableFont() {
        return jTable1.getFont();
    }
    
    @Override
    public Properties getProperties(Properties properties) {
        Font curFont;
        
        if (properties != null) {
            curFont = jTable1.getFont();
            properties.setProperty ("DISEASE_OBJ_TABLE_FONT_NAME", curFont.getFontName());
            properties.setProperty ("DISEASE_OBJ_TABLE_FONT_STYLE", Integer.toString(curFont.getStyle()));
            properties.setProperty ("DISEASE_OBJ_TABLE_FONT_SIZE", Integer.toString(curFont.getSize()));
            pnlObjTableControls1.getProperties(properties);
        }
        return properties;
    }

    @Override
    public void setProperties(Properties properties) {
        // The cast means callers must pass a PropertiesTyped, or a ClassCastException follows.
        // Each missing key falls back to the current font's value, so an absent setting leaves
        // that part of the font unchanged.
        PropertiesTyped theProperties = (PropertiesTyped)properties;
        String fontName = theProperties.getProperty("DISEASE_OBJ_TABLE_FONT_NAME", jTable1.getFont().getFontName());
        if (fontName != null) {
            int fontStyle = theProperties.getPropertyAsInt("DISEASE_OBJ_TABLE_FONT_STYLE", jTable1.getFont().getStyle());
            int fontSize = theProperties.getPropertyAsInt("DISEASE_OBJ_TABLE_FONT_SIZE", jTable1.getFont().getSize());
            Font defFont = new Font(fontName, fontStyle, fontSize);
            setTableFont(defFont);
        }
        pnlObjTableControls1.setProperties(theProperties);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        pnlObjTableControls1 = new draberex.ui.PObjTableControls();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();

        pnlObjTableControls1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        pnlObjTableControls1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                pnlObjTableControls1PropertyChange(evt);
            }
        });

        jScrollPane1.setBorder(null);
        // The 4x4 placeholder model is replaced when setModel runs; the auto-created sorter lets
        // users reorder rows by header clicks, which is why view and model indexes are converted
        // elsewhere.
        jTable1.setAutoCreateRowSorter(true);
        jTable1.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jTable1.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jTable1.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jTable1.setDoubleBuffered(true);
        jTable1.setFillsViewportHeight(true);
        jTable1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTable1MouseClicked(evt);
            }
        });
        jTable1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTable1KeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(jTable1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pnlObjTableControls1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jScrollPane1)
        );
        // The table area takes spare height, with 245 preferred, while the controls keep their
        // preferred height below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlObjTableControls1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
    }

    /**
     * MSG_DESELECT_OBJECTS carries a Boolean: true clears every check mark and false sets every
     * one. Other events are re-fired from this panel with the same name and values, so its
     * listeners receive the controls' messages.
     */
    private void pnlObjTableControls1PropertyChange(java.beans.PropertyChangeEvent evt) {
        if (evt.getPropertyName().equalsIgnoreCase("MSG_DESELECT_OBJECTS")) {
            Boolean b = (Boolean) evt.getNewValue();
            select_objects (!b);
        } else {
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        }
    }

private void jTable1KeyPressed(java.awt.event.KeyEvent evt) {
    // Shortcuts act only when Control is not held.
    if (!evt.isControlDown()) {
        int viewRow;
        int viewCol;
        // Space moves the selection to the check-mark column of the topmost selected row, provided
        // the model reports that cell editable.
        if (evt.getKeyCode() == KeyEvent.VK_SPACE) {
            viewRow = jTable1.getSelectedRow();
            if (viewRow != -1) {
                viewCol = getViewCol(0);
                if (jTable1.getModel().isCellEditable(getViewRow(viewRow), viewCol)) {
                    jTable1.changeSelection(viewRow, viewCol, false, false);
                }
            }
        } else if (evt.getKeyCode() == KeyEvent.VK_E) {
            // E sends the column-1 value of the topmost selected row, which must be a String, as
            // MSG_ERODE_SELECTED_DISEASE_OBJECT.
            viewRow = jTable1.getSelectedRow();
            if (viewRow != -1) {
                String value = (String) jTable1.getValueAt(viewRow, getViewCol(1));
                firePropertyChange("MSG_ERODE_SELECTED_DISEASE_OBJECT", null, value);
            }
        } else if (evt.getKeyCode() == KeyEvent.VK_C) {
            // C needs at least two selected rows; their column-1 strings are sent in ascending
            // view order as MSG_CONSOLIDATE_SELECTED_DISEASE_OBJECTS.
            int[] selection = jTable1.getSelectedRows();
            if (selection.length > 1) {
                String[] selectedRows = new String[selection.length];
                for (int i = 0; i < selection.length; i++) {
                    selectedRows[i] = (String) jTable1.getValueAt(selection[i], getViewCol(1));
                }
                firePropertyChange("MSG_CONSOLIDATE_SELECTED_DISEASE_OBJECTS", null, selectedRows);
            }
        }
    }
}

private void jTable1MouseClicked(java.awt.event.MouseEvent evt) {
    int row;
    int col;
    
    if (evt.getClickCount() == 2) {
        // row and col hold model indexes converted by
        // convertRowIndexToModel/convertColumnIndexToModel from the selection. With no selection, -1
        // is converted and can throw.
        row = getModelRow(jTable1.getSelectedRow());
        col = getModelCol(jTable1.getSelectedColumn());
        // Model columns 2 and 3 send the model row and column as a coords2D. Other columns are
        // matched by header name, ignoring case, so a column titled H sends only the model row.
        if ((col >= 2) && (col <= 3)) {
            coords2D coords = new coords2D(row, col);
            firePropertyChange("MSG_TRIANGULATE_TO_POINT", null, coords);
        } else
        if (jTable1.getModel().getColumnName(col).equalsIgnoreCase("H")) {
            firePropertyChange("MSG_DISPLAY_HETERGENEITY", null, Integer.valueOf(row));
        }
    }
    
}

@Override
public void tableChanged(TableModelEvent tme) {
    int row;
    int column;
    Object data;
    TableModel model;
    
    if (tme.getFirstRow() == tme.getLastRow()) {
        row = tme.getFirstRow();
        column = tme.getColumn();
        if (column == 0) { // Explicit check for the selection column
            model = (TableModel)tme.getSource();
            data = model.getValueAt(row, column);
            if (data.getClass().equals(Boolean.class))
                count_selected_objects();
        }
        if (column == 2) {
            model = (TableModel)tme.getSource();
            data = model.getValueAt(row, column);
            if (data.getClass().equals(String.class))
            {}
        }
    }
}

    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable1;
    private draberex.ui.PObjTableControls pnlObjTableControls1;

}
