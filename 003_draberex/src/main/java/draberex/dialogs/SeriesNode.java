/*
 * Tree node for an image series, labelled "date time [modality] description", that keeps the
 * series ID and modality for getters.
 */
package draberex.dialogs;

import javax.swing.tree.DefaultMutableTreeNode;

class SeriesNode extends DefaultMutableTreeNode {
    
    private String seriesID = "";
    private String modality = "";
    
    public SeriesNode(String seriesDescription, String aSeriesID, String seriesDate, String seriesTime, String aModality) {
        // For example, date D, time T, modality MR and description X give the label "D T [MR] X".
        super(String.format("%s %s [%s] %s", seriesDate, seriesTime, aModality, seriesDescription));
        seriesID = aSeriesID;
        modality = aModality;
    }
    public String getSeriesID() {
        return seriesID;
    }
    public String getModality() {
        return modality;
    }
}
