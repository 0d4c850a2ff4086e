/*
 * Stacks three child panels in one column: the PERCIST controls on top, the disease object table
 * in the middle and the results panel at the bottom. Property change events from the controls and
 * the table are re-fired from this panel under the same name and values, so outside code only
 * needs to listen here. Saving and restoring settings passes one Properties object through the
 * controls panel and then the table panel; the results panel takes no part in either.
 */
package draberex.ui;

import draberex.AppMessages;

import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Holds the PERCIST controls, the table of disease objects and the results panel,
 * and passes their property change events on to its own listeners.
 */
public class PMainControlContainer extends JPanel implements AppMessages {
    
    /** Creates new form PMainControlContainer */
    public PMainControlContainer() {
        initComponents();
    }

    public PPercistControls getPercistControls(){
        return pnlPercistControls1;
    }

    public PDiseaseObjectsTable getPercistObjsTable(){
        return pnlDiseaseObjectsTable1;
    }

    public PResults getPercistResults(){
        return pnlResults1;
    }


    /**
     * Returns null at once when given null. Otherwise the object returned by the controls panel,
     * not necessarily the one passed in, is handed on to the table, and the table's result is
     * returned.
     */
    public Properties getProperties(Properties theProperties) {
        if (theProperties != null){
            theProperties = pnlPercistControls1.getProperties(theProperties);
            theProperties = pnlDiseaseObjectsTable1.getProperties(theProperties);
        }
        return theProperties;
    }

    /**
     * No null check here, unlike getProperties, so a null argument reaches both children as is;
     * the controls are restored before the table.
     */
    public void setProperties(Properties theProperties) {
        pnlPercistControls1.setProperties(theProperties);
        pnlDiseaseObjectsTable1.setProperties(theProperties);
    }


    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        pnlResults1 = new draberex.ui.PResults();
        pnlPercistControls1 = new draberex.ui.PPercistControls();
        pnlDiseaseObjectsTable1 = new draberex.ui.PDiseaseObjectsTable();

        // Both listeners are registered before the layout is built, so events from the children
        // are forwarded from the moment the panel exists.
        pnlPercistControls1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                pnlPercistControls1PropertyChange(evt);
            }
        });
        pnlDiseaseObjectsTable1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                pnlDiseaseObjectsTable1PropertyChange(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // All three children span the full width; the controls panel asks for a preferred width of
        // 589 and is right-aligned if it is narrower than the column.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pnlResults1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(pnlDiseaseObjectsTable1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(pnlPercistControls1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 589, Short.MAX_VALUE)
        );
        // Vertically the controls and the results keep their preferred heights (56 for results,
        // fixed), so only the table, preferred 331, grows or shrinks with the window.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(pnlPercistControls1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlDiseaseObjectsTable1, GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlResults1, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE))
        );
    }

    /**
     * JComponent.firePropertyChange drops an event whose old and new values are equal and
     * non-null, so a child event with equal values is not passed on.
     */
    private void pnlDiseaseObjectsTable1PropertyChange(java.beans.PropertyChangeEvent evt) {
        firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }

    private void pnlPercistControls1PropertyChange(java.beans.PropertyChangeEvent evt) {
        // bubble up the event to the listeners of this panel
        firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }
    
    
    // Variables declaration
    private PDiseaseObjectsTable pnlDiseaseObjectsTable1;
    private PPercistControls pnlPercistControls1;
    /**
     * Only reachable through getPercistResults; it fires no events here and stores no properties.
     */
    private PResults pnlResults1;
    // End of variables declaration
    
}
