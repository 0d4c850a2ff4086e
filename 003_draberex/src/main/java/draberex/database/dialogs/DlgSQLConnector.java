/*
 * Gives the generic connector dialog a DBAbstractDefinition whose two callbacks delegate to
 * DBbuilder: one creates a catalog and the other checks it.
 */
package draberex.database.dialogs;

import draberex.database.DBbuilder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import utils.DBAbstractDefinition;
import utils.DBConnector;

/**
 * The results database connector (Results > Database): utils.DBConnector with the results schema
 * of DBbuilder, so a new catalog is built and a chosen one is checked.
 */
public class DlgSQLConnector extends DBConnector {

    public DlgSQLConnector(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setDBStructure(new DBAbstractDefinition() {
            @Override
            public boolean constructDatabase(Connection conn, String actCatalog) {
                return DBbuilder.constructDatabase(conn, actCatalog);
            }

            @Override
            public boolean validateDatabaseStructure(Connection conn) {
                try {
                    // The catalog that is checked is the one the connection currently uses.
                    return DBbuilder.validateDatabase(conn, conn.getCatalog());
                } catch (SQLException ex) {
                    // Reading the catalog name can fail; the error is logged and the structure is
                    // reported invalid, so the caller gets false rather than an exception.
                    Logger.getLogger(DlgSQLConnector.class.getName()).log(Level.SEVERE, null, ex);
                    return false;
                }
            }
        });
    }
}
