/*
 * Tree node for a database whose label is the name prefixed with "DB: ", while getDBName returns
 * the bare name.
 */
package draberex.dialogs;

import javax.swing.tree.DefaultMutableTreeNode;

class DatabaseNode extends DefaultMutableTreeNode {
    
    private String dbName = "";
    
    public DatabaseNode(String aDBName) {
        super("DB: ".concat(aDBName));
        dbName = aDBName;
    }
    public String getDBName() {
        return dbName;
    }
}
