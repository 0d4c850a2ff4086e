/*
 * Carries two flags, fixed at construction with no setters, that say whether MR is used for
 * indexing and whether all objects are saved.
 */
package draberex.ui;

public class DiseaseObjTblMessage {
    private boolean useMRforIndex = false;
    private boolean saveAllObjects= false;
    
    public DiseaseObjTblMessage(boolean useMR, boolean saveAll) {
        useMRforIndex = useMR;
        saveAllObjects = saveAll;
    }
    
    public boolean useMRInIndex() {
        return useMRforIndex;
    }
    
    public boolean saveAllObjs() {
        return saveAllObjects;
    }
    
}
