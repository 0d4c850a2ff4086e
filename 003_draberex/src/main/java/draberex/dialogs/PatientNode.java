/*
 * Tree node labelled with a free descriptor string that also carries a patient ID, which
 * getPatientID returns.
 */
package draberex.dialogs;

import javax.swing.tree.DefaultMutableTreeNode;

class PatientNode extends DefaultMutableTreeNode {
    
    private String patientID = "";
    
    public PatientNode(String descriptor, String aPatientID) {
        super(descriptor);
        patientID = aPatientID;
    }
    public String getPatientID() {
        return patientID;
    }
}
