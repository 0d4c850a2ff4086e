/*
 * Shows a tree of structure nodes and, for the selected node, a header with its name, description,
 * id, index, size and offset above either a decoded struct table or a hex-style binary panel.
 * Subclasses fill the tree, reached through getTree, with DefaultMutableTreeNodes whose user
 * objects implement StructNode. Each selection change goes through treeValueChanged, which
 * rebuilds the right panel. The "showStruct" view property, toggled from a menu item, decides
 * between the table and the binary panel when a node offers both. A tree popup exports the
 * selected node's raw bytes to a file.
 */
package ch.randelshofer.view;

import ch.randelshofer.gui.SwingWorker;
import ch.randelshofer.util.ResourceBundleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.monte.media.binary.BinaryPanel;
import org.monte.media.binary.ByteArrayBinaryModel;
import org.monte.media.binary.FileBasedBinaryModel;
import org.monte.media.binary.StructTableModel;

public class AbstractStructView extends AbstractView implements ItemListener{
    /**
     * Shared by every view; formats index, size and offset with the default locale's digit
     * grouping.
     */
    private static NumberFormat numFormat = NumberFormat.getInstance();
    
    /**
     * Contract for tree user objects: treeValueChanged reads every getter to fill the header and
     * pick the data pane. hasRawData false hides both data panes, a null getStructTableModel falls
     * back to the binary panel, a null getFile loads bytes through getRawData, and
     * getIndexInParent of -1 hides the index label and field.
     */
    protected interface StructNode {
        public String getName();
        public String getId();
        public long getSize();
        public long getOffset();
        public File getFile();
        public String getDescription();
        public StructTableModel getStructTableModel();
        /**
         * Called by this class with offset 0 and the node's size as length, so offsets appear to
         * be relative to the node's start.
         */
        public byte[] getRawData(long offset, int length);
        public List<BinaryPanel.Highlight> getRawDataHighlights();
        public int getIndexInParent();
        public boolean hasRawData();
    }
    
    private BinaryPanel binaryPanel;
    private JTable table;
    private JCheckBoxMenuItem showStructItem;
    
    /**
     * One shared renderer for every table cell. It returns a single reused component per call, so
     * each call must fully reset icon, text and border for its value.
     */
    private static class ImageCellRenderer extends DefaultTableCellRenderer {
        private BinaryPanel binaryPanel = new BinaryPanel();
        private EmptyBorder emptyBorder = new EmptyBorder(1,1,1,1);
        private LineBorder focusBorder = new LineBorder(new Color(0x808080));
        
        public @Override Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Byte arrays are drawn as a small binary dump in a reused BinaryPanel whose font is
            // two points larger than the table font; the selection colour is ignored here.
            if (value instanceof byte[]) {
                binaryPanel.setModel(new ByteArrayBinaryModel((byte[]) value));
                binaryPanel.setBorder(hasFocus ? focusBorder : emptyBorder);
                binaryPanel.setFont(binaryPanel.getFont().deriveFont(table.getFont().getSize2D()+2f));
                return binaryPanel;
            }
            
            // The superclass sets the default text from value's toString; the branches below only
            // override it for images and arrays.
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Top alignment keeps short cells aligned with the top of rows made tall by images or
            // binary panels.
            setVerticalAlignment(SwingConstants.TOP);
            if (value instanceof Image) {
                setIcon(new ImageIcon((Image) value));
                setText(null);
            } else {
                setIcon(null);
                // Arrays are joined with ", ", so {1, 2, 3} becomes "1, 2, 3"; other object types
                // keep the superclass text.
                if (value instanceof Object[]) {
                    StringBuilder buf = new StringBuilder();
                    for (Object o : (Object[]) value) {
                        if (buf.length() != 0) {
                            buf.append(", ");
                        }
                        buf.append(""+o);
                    }
                    setText(buf.toString());
                } else if (value instanceof int[]) {
                    StringBuilder buf = new StringBuilder();
                    int[] data = (int[]) value;
                    for (int i=0; i < data.length; i++) {
                        if (i != 0) {
                            buf.append(", ");
                        }
                        buf.append(data[i]);
                    }
                    setText(buf.toString());
                }
            }
            
            return c;
        }
    }
    
    /** Creates new AbstractStructView */
    public AbstractStructView() {
        // Field initializers such as resource run before this body, so the resource bundle is
        // ready for the menu item below.
        initComponents();
        splitPane.setBorder(null);
        // The right panel stays hidden until a tree node is selected.
        rightPanel.setVisible(false);
        // An empty root replaces the JTree's default sample model; the root itself is hidden by
        // initComponents.
        tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
        
        binaryPanel = new BinaryPanel();
        binaryScrollPane.setViewportView(binaryPanel);
        binaryScrollPane.setVisible(false);
        
        table = new JTable();
        table.setCellSelectionEnabled(true);
        table.setDragEnabled(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        ImageCellRenderer icr = new ImageCellRenderer();
        // The same renderer serves Image columns and every other column type, so table cells are
        // drawn by ImageCellRenderer unless a model declares a type with its own default renderer.
        table.setDefaultRenderer(Image.class, icr);
        table.setDefaultRenderer(Object.class, icr);
        table.getRowHeight(4);
        tableScrollPane.setViewportView(table);
        tableScrollPane.setVisible(false);
        table.setDragEnabled(true);
        
        // Label, mnemonic and accelerator of the struct toggle come from the look-and-feel
        // resource bundle; selecting it goes through itemStateChanged.
        showStructItem = new JCheckBoxMenuItem(resource.getString("showStruct"));
        showStructItem.setMnemonic(resource.getMnemonic("showStructMnem"));
        showStructItem.setAccelerator(resource.getKeyStroke("showStructAcc"));
        showStructItem.addItemListener(this);
        setViewProperties(null);
        setApplicationProperties(null);
        
        final JPopupMenu popupMenu = new JPopupMenu();
        // The chooser is created on first use and kept by this action, so later exports reuse the
        // same chooser.
        popupMenu.add(new AbstractAction("Export Struct...") {
            private JFileChooser exportChooser;
            @Override
            public void actionPerformed(ActionEvent e) {
                if (exportChooser == null) {
                    exportChooser = new JFileChooser("Export Struct");
                }
                if (exportChooser.showSaveDialog(tree) == JFileChooser.APPROVE_OPTION) {
                    new SwingWorker() {
                        @Override
                        public Object construct() {
                            try {
                                // Reads the tree selection when the work runs; the popup only
                                // opens with exactly one node selected, and its user object must
                                // be a StructNode or the cast fails.
                                exportStruct((StructNode) ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject(), exportChooser.getSelectedFile());
                                return null;
                            } catch (IOException ex) {
                                // An IOException is returned as the worker's value instead of
                                // thrown, so finished can report it in a dialog.
                                return ex;
                            }
                        }
                        @Override
                        public void finished() {
                            if (getValue() instanceof Exception) {
                                Exception ex = (Exception) getValue();
                                ex.printStackTrace();
                                JOptionPane.showMessageDialog(tree, ex.toString());
                            }
                        }
                    }.start();
                }
            }
        });
        tree.addMouseListener(
            new MouseAdapter() {
                public @Override void mousePressed(MouseEvent evt) {
                    // Both press and release are checked because the popup trigger arrives on
                    // different mouse events depending on the platform; more than one selected
                    // node suppresses the menu.
                    if (evt.isPopupTrigger() && tree.getSelectionCount() == 1) {
                        popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
                    }
                }
                
                public void mouseReleased(MouseEvent evt) {
                    if (evt.isPopupTrigger() && tree.getSelectionCount() == 1) {
                        popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
                    }
                }
            }
        );
    }
    
    
    /**
     * Writes the node's whole raw data, as returned by getRawData(0, size), to file, replacing any
     * existing content; the finally block closes the stream even when the write fails.
     */
    protected void exportStruct(StructNode node, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(node.getRawData(0, (int) node.getSize()));
        } finally {
            out.close();
        }
    }
    
    @Override
    public void dispose() {
        super.dispose();
        if (binaryPanel != null) {
            // Releases the current binary model, which may be a file-backed model opened in
            // treeValueChanged.
            binaryPanel.getModel().close();
        }
    }
    
    /** Adds view menu items to the view menu. */
    public void mergeViewMenuItems(javax.swing.JMenu m) {
        m.add(showStructItem);
    }
    
    protected void updateViewProperties() {
        updateShowStruct();
        // Also reapplies the struct setting to the menu item and the right panel before the title
        // is set.
        getViewProperties().put("title", " as Struct");
    }
    
    
    public void propertyChange(PropertyChangeEvent event) {
        String key = event.getPropertyName();
        Object source = event.getSource();
        
        // Only changes to this view's own properties are handled, and of those only "showStruct".
        if (source == getViewProperties()) {
            Object newValue = event.getNewValue();
            
            if (key.equals("showStruct")) {
                updateShowStruct();
            }
        }
    }
    
    private void updateShowStruct() {
        // Calling treeValueChanged with null is enough because it reads only the current tree
        // selection, not the event.
        showStructItem.setSelected(isShowStruct());
        treeValueChanged(null);
    }
    
    public boolean isShowStruct() {
        // A missing property counts as "true", so the struct table is shown by default; any value
        // other than exactly "true" selects the binary panel.
        return getViewProperties().getProperty("showStruct", "true").equals("true");
    }
    
    public boolean hasScrollPane() {
        return true;
    }
    
    protected JSplitPane getSplitPane() {
        return splitPane;
    }
    
    protected JTree getTree() {
        return tree;
    }
    
    public void addDropTargetListener(DropTargetListener listener) {
        
        // Each DropTarget registers itself on its component, so a drop anywhere in the view,
        // including child components that would otherwise consume it, reaches the same listener.
        new DropTarget(this, listener);
        new DropTarget(binaryPanel, listener);
        new DropTarget(table, listener);
        new DropTarget(splitPane, listener);
        new DropTarget(treeScrollPane, listener);
        new DropTarget(rightPanel, listener);
        new DropTarget(tree, listener);
        new DropTarget(headPanel, listener);
        new DropTarget(tableScrollPane, listener);
        new DropTarget(binaryScrollPane, listener);
        new DropTarget(nameLabel, listener);
        new DropTarget(idLabel, listener);
        new DropTarget(idField, listener);
        new DropTarget(sizeLabel, listener);
        new DropTarget(sizeField, listener);
        new DropTarget(offsetLabel, listener);
        new DropTarget(offsetField, listener);
        new DropTarget(indexLabel, listener);
        new DropTarget(indexField, listener);
        new DropTarget(descriptionLabel, listener);
        
    }
   
  // <editor-fold defaultstate="collapsed" desc=" Generated Code ">                          
    private void initComponents() {// GEN-BEGIN:initComponents
        splitPane = new JSplitPane();
        treeScrollPane = new JScrollPane();
        tree = new JTree();
        rightPanel = new JPanel();
        headPanel = new JPanel();
        nameLabel = new JLabel();
        descriptionLabel = new JLabel();
        idLabel = new JLabel();
        idField = new JTextArea();
        indexLabel = new JLabel();
        indexField = new JTextArea();
        sizeLabel = new JLabel();
        sizeField = new JTextArea();
        offsetLabel = new JLabel();
        offsetField = new JTextArea();
        binaryScrollPane = new JScrollPane();
        tableScrollPane = new JScrollPane();
        // Builds the fixed layout: tree on the left of a split pane, and on the right a header
        // panel north of the data area.
        setLayout(new BorderLayout());

        setPreferredSize(new Dimension(720, 480));
        splitPane.setOneTouchExpandable(true);
        // Zero minimum sizes let the one-touch split pane collapse either side fully.
        treeScrollPane.setMinimumSize(new Dimension(0, 0));
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                treeValueChanged(evt);
            }
        });

        treeScrollPane.setViewportView(tree);

        splitPane.setLeftComponent(treeScrollPane);

        rightPanel.setLayout(new BorderLayout());

        rightPanel.setBorder(new EmptyBorder(new Insets(0, 11, 11, 11)));
        rightPanel.setMinimumSize(new Dimension(0, 0));
        headPanel.setLayout(new GridBagLayout());

        headPanel.setBorder(new EmptyBorder(new Insets(0, 0, 4, 0)));
        // Header grid: row 0 is the name across the full width, row 1 the description with 10
        // pixels below it, row 2 the id, index, size and offset label-field pairs left to right.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        headPanel.add(nameLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        headPanel.add(descriptionLabel, gridBagConstraints);

        idLabel.setText("ID:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        headPanel.add(idLabel, gridBagConstraints);

        idField.setEditable(false);
        idField.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        headPanel.add(idField, gridBagConstraints);

        indexLabel.setText("Index:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        headPanel.add(indexLabel, gridBagConstraints);

        indexField.setEditable(false);
        indexField.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        headPanel.add(indexField, gridBagConstraints);

        sizeLabel.setText("Size:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        headPanel.add(sizeLabel, gridBagConstraints);

        sizeField.setEditable(false);
        sizeField.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        headPanel.add(sizeField, gridBagConstraints);

        offsetLabel.setText("Offset:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        headPanel.add(offsetLabel, gridBagConstraints);

        offsetField.setEditable(false);
        offsetField.setOpaque(false);
        // gridy keeps its RELATIVE default here, which places the offset field right after the
        // offset label in row 2.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        headPanel.add(offsetField, gridBagConstraints);

        rightPanel.add(headPanel, java.awt.BorderLayout.NORTH);

        rightPanel.add(binaryScrollPane, java.awt.BorderLayout.CENTER);

        // BorderLayout lays out only one CENTER component, so this table pane takes the slot;
        // treeValueChanged swaps the two panes by removing one before adding the other.
        rightPanel.add(tableScrollPane, java.awt.BorderLayout.CENTER);

        splitPane.setRightComponent(rightPanel);

        add(splitPane, java.awt.BorderLayout.CENTER);

    }// </editor-fold>//GEN-END:initComponents

    /**
     * Rebuilds the right panel for the current selection with a wait cursor shown during the work.
     * No selection, or a user object that is not a StructNode, hides the panel; otherwise the
     * header is filled and one data pane is chosen.
     */
    private void treeValueChanged(TreeSelectionEvent evt) {//GEN-FIRST:event_treeValueChanged
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            rightPanel.setVisible(false);
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Object obj = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if (obj != null && obj instanceof StructNode) {
                StructNode node = (StructNode) obj;
                rightPanel.setVisible(true);
                nameLabel.setText((node.getName() == null) ? "" : "<html><h2>"+node.getName()+"</h2>");
                idField.setText(node.getId());
                // The index text is still set when the index is -1, but both its label and field
                // are hidden.
                indexField.setVisible(node.getIndexInParent() != -1);
                indexLabel.setVisible(node.getIndexInParent() != -1);
                indexField.setText(numFormat.format(node.getIndexInParent()));
                // Size and offset show decimal and hex, for example a size of 4096 reads "4,096
                // (0x1000)" in an English locale.
                sizeField.setText(numFormat.format(node.getSize()) + " (0x" + Long.toHexString(node.getSize()) + ")");
                offsetField.setText(numFormat.format(node.getOffset()) + " (0x" + Long.toHexString(node.getOffset()) + ")");
                // The description is wrapped in an HTML header with a CSS block setting bold and
                // paragraph text to 13pt Dialog, so node descriptions can use b and p tags.
                descriptionLabel.setText((node.getDescription() == null) ? "" : "<html><head><style type=\"text/css\">b { font: 13pt \"Dialog\" }p { font: 13pt \"Dialog\"; margin-bottom: 8px }</style></head>"+node.getDescription());
                
                if (node.hasRawData()) {
                    StructTableModel struct;
                    // The table is used only when the struct setting is on and the node supplies a
                    // model; otherwise the binary panel shows the raw bytes.
                    if (isShowStruct() && (struct = node.getStructTableModel()) != null) {
                        
                        table.setModel(struct);
                        
                        // Compute the optimal row height and the column widths
                        int[] columnWidth = new int[table.getColumnCount()];
                        // Each cell is rendered once to measure it: a row gets the tallest cell
                        // height but at least 16 pixels, and each column the widest cell seen
                        // across all rows. For instance a column with cells 40 and 55 pixels wide
                        // gets a preferred width of 59 after the 4 pixel padding below.
                        for (int r = 0, rowCount = table.getRowCount(); r < rowCount; r++) {
                            int rowHeight = 16;
                            for (int c = 0, columnCount = table.getColumnCount(); c < columnCount; c++) {
                                TableCellRenderer tcr = table.getCellRenderer(r, c);
                                Component cmp = tcr.getTableCellRendererComponent(table, struct.getValueAt(r, c),
                                        false, false, r, c);
                                Dimension preferredSize = cmp.getPreferredSize();
                                rowHeight = Math.max(rowHeight, preferredSize.height);
                                columnWidth[c] = Math.max(columnWidth[c], preferredSize.width);
                            }
                            table.setRowHeight(r, rowHeight);
                        }
                        
                        // Set the preferred column widths
                        TableColumnModel cm = table.getColumnModel();
                        for (int i=0;i < columnWidth.length; i++) {
                            cm.getColumn(i).setPreferredWidth(columnWidth[i] + 4);
                        }
                        
                        // Only one pane may occupy CENTER, so the binary pane is removed before
                        // the table pane is added.
                        rightPanel.remove(binaryScrollPane);
                        rightPanel.add(tableScrollPane, BorderLayout.CENTER);
                        tableScrollPane.setVisible(true);
                        tableScrollPane.invalidate();
                    } else {
                        // Clearing the table model drops the previous node's struct model while
                        // the binary panel is shown.
                        table.setModel(new DefaultTableModel());
                        
                        if (node.getFile() != null) {
                            // The previous model is closed before being replaced, which releases a
                            // file-backed model from an earlier selection.
                            binaryPanel.getModel().close();
                            try {
                                // Reads directly from the node's file at its offset; a negative
                                // size is clamped to 0.
                                binaryPanel.setModel(new FileBasedBinaryModel(node.getFile(), node.getOffset(), Math.max(0, node.getSize())));
                            } catch (IOException ex) {
                                // If the file cannot be opened the bytes are fetched from the node
                                // instead, again with negative sizes clamped to an empty array.
                                binaryPanel.setModel(new ByteArrayBinaryModel(node.getRawData(0, Math.max(0, (int)node.getSize()))));
                            }
                        } else {
                            binaryPanel.setModel(new ByteArrayBinaryModel(node.getRawData(0, Math.max(0, (int)node.getSize()))));
                        }
                        binaryPanel.setHighlights(node.getRawDataHighlights());
                    
                        rightPanel.remove(tableScrollPane);
                        rightPanel.add(binaryScrollPane, BorderLayout.CENTER);
                        binaryScrollPane.setVisible(true);
                        // Scrolls 13 pixels per arrow click.
                        binaryScrollPane.getVerticalScrollBar().setUnitIncrement(13);
                        binaryScrollPane.invalidate();
                    }
                } else {
                    tableScrollPane.setVisible(false);
                    binaryScrollPane.setVisible(false);
                }
            } else {
                rightPanel.setVisible(false);
            }
            // Revalidates after swapping children so the new CENTER component is laid out, then
            // repaints whichever data pane is currently visible.
            rightPanel.validate();
            if (binaryScrollPane.isVisible()) {
                binaryScrollPane.repaint();
            } else {
                tableScrollPane.repaint();
            }
            rightPanel.repaint();
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }//GEN-LAST:event_treeValueChanged

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == showStructItem) {
            // Stores the toggle as the string "true" or "false", the form isShowStruct reads back;
            // the display is then refreshed through propertyChange.
            getViewProperties().put("showStruct", showStructItem.isSelected() ? "true" : "false");
        }
    }
    
    /**
     * Loaded per instance from the look-and-feel bundle of this class's name and used for the
     * struct menu item's texts.
     */
    private ResourceBundleUtil resource = ResourceBundleUtil.getLAFBundle("ch.randelshofer.view.AbstractStructView");// Variables declaration - do not modify//GEN-BEGIN:variables
    private JScrollPane binaryScrollPane;
    private JLabel descriptionLabel;
    private JPanel headPanel;
    private JTextArea idField;
    private JLabel idLabel;
    private JTextArea indexField;
    private JLabel indexLabel;
    private JLabel nameLabel;
    private JTextArea offsetField;
    private JLabel offsetLabel;
    private JPanel rightPanel;
    private JTextArea sizeField;
    private JLabel sizeLabel;
    private JSplitPane splitPane;
    private JScrollPane tableScrollPane;
    private JTree tree;
    private JScrollPane treeScrollPane;
    // End of variables declaration//GEN-END:variables
    
}
