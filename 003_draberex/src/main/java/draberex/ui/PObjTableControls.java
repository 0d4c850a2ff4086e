/*
 * Shows a row of three buttons and a check box above the object table, and turns each user action
 * into a property change event named by a string literal. The selector button's own caption is its
 * only state: it flips between De-Select All and Select All, and the event's values say which way
 * it went. Only the Auto-Triangulate box is stored, under IMAGE_DISPLAY_TRIANGULATE_TO_SELECTION.
 */
package draberex.ui;

import draberex.AppMessages;
import draberex.AppProperties;

import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import utils.PropertiesTyped;

public class PObjTableControls extends JPanel  implements AppMessages, AppProperties {

    /** Creates new form PObjTableControls */
    public PObjTableControls() {
        initComponents();
        btnReportToDB.setVisible(true);
    }

    /**
     * Restores only the caption and fires nothing, so the next click is again read as a deselect
     * request.
     */
    public void reset() {
        btnSelector.setText("De-Select All");
    }


    /**
     * A null argument is returned as null; otherwise the flag is written as the string true or
     * false into p itself.
     */
    @Override
    public Properties getProperties(Properties p) {
        if (p != null) {
            p.setProperty("IMAGE_DISPLAY_TRIANGULATE_TO_SELECTION",
                    Boolean.toString(jcbTriangulateSelection.isSelected()));
        }
        return p;
    }

    /**
     * Precondition: p must be a non-null PropertiesTyped, since it is cast and used with no check.
     * A missing key reads as true. setSelected raises no ActionEvent, so restoring sends no
     * MSG_IMAGE_DISPLAY_TRIANGULATE to listeners.
     */
    @Override
    public void setProperties(Properties p) {
        PropertiesTyped theProperties = (PropertiesTyped) p;
        jcbTriangulateSelection.setSelected(theProperties.getPropertyAsBoolean(
                "IMAGE_DISPLAY_TRIANGULATE_TO_SELECTION", true));

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        btnSelector = new javax.swing.JButton();
        btnReportToDB = new javax.swing.JButton();
        jcbTriangulateSelection = new javax.swing.JCheckBox();
        btnReportToText = new javax.swing.JButton();

        btnSelector.setText("De-Select All");
        btnSelector.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSelectorActionPerformed(evt);
            }
        });

        btnReportToDB.setText("Report To DB");
        btnReportToDB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnReportToDBActionPerformed(evt);
            }
        });

        jcbTriangulateSelection.setText("Auto-Triangulate");
        jcbTriangulateSelection.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbTriangulateSelectionActionPerformed(evt);
            }
        });

        btnReportToText.setText("Report to Text");
        btnReportToText.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnReportToTextActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The three buttons prefer widths of 112, 114 and 120 and may grow; the check box keeps
        // its natural size at the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btnSelector, GroupLayout.DEFAULT_SIZE, 112, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnReportToDB, GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnReportToText, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbTriangulateSelection))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnSelector)
                    .addComponent(btnReportToDB)
                    .addComponent(jcbTriangulateSelection)
                    .addComponent(btnReportToText))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * The caption decides the direction, compared ignoring case. On De-Select All it fires false
     * to true, meaning deselect, and shows Select All; the next click fires true to false, meaning
     * select all, and switches back. Old and new always differ, so each click is delivered.
     */
    private void btnSelectorActionPerformed(java.awt.event.ActionEvent evt) {

        if (btnSelector.getText().equalsIgnoreCase("De-Select All")) {
            firePropertyChange("MSG_DESELECT_OBJECTS", false, true);
            btnSelector.setText("Select All");
        } else {
            firePropertyChange("MSG_DESELECT_OBJECTS", true, false);
            btnSelector.setText("De-Select All");
        }

    }

    private void btnReportToDBActionPerformed(java.awt.event.ActionEvent evt) {
        // A one-shot trigger; false to true always differs, so every click is delivered.
        firePropertyChange("MSG_CREATE_SQL_REPORT", false, true);
}

    private void jcbTriangulateSelectionActionPerformed(java.awt.event.ActionEvent evt) {
        // A null old value means the event is always delivered; the new value is the box's state
        // after the click.
        firePropertyChange("MSG_IMAGE_DISPLAY_TRIANGULATE", null, jcbTriangulateSelection.isSelected());
}

    private void btnReportToTextActionPerformed(java.awt.event.ActionEvent evt) {
        // Same one-shot pattern as the DB report button, under its own event name.
        firePropertyChange("MSG_CREATE_TEXT_REPORT", false, true);
}
// Variables declaration
    private javax.swing.JButton btnReportToDB;
    private javax.swing.JButton btnReportToText;
    /**
     * Its caption is read back by the click handler as the current selection state.
     */
    private javax.swing.JButton btnSelector;
    private javax.swing.JCheckBox jcbTriangulateSelection;
    // End of variables declaration
}
