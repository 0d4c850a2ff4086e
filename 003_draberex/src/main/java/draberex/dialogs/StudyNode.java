/*
 * Tree node for a study, labelled "date time : description", that keeps the study ID so getStudyID
 * can return it.
 */
package draberex.dialogs;

import javax.swing.tree.DefaultMutableTreeNode;

class StudyNode extends DefaultMutableTreeNode {
    
    private String studyID = "";
    
    public StudyNode(String studyDesc, String aStudyID, String studyDate, String studyTime) {
        super(String.format("%s %s : %s", studyDate, studyTime, studyDesc));
        studyID = aStudyID;
    }
    public String getStudyID() {
        return studyID;
    }
}
