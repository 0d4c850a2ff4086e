/*
 * Lets a caller supply how DBConnector creates a catalog and checks its structure.
 */
package utils;

import java.sql.Connection;

public abstract class DBAbstractDefinition {
    public abstract boolean constructDatabase(Connection conn, String actCatalog);

    public abstract boolean validateDatabaseStructure(Connection conn);
}
