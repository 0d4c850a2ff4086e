/*
 * Static JDBC helpers for MySQL-style servers. They build connection URLs, open and close
 * connections, list, create and drop catalogs and tables, reconcile an existing table's columns
 * against a name/type definition array, and read or insert rows by concatenating SQL text. The
 * only shared state is the logger and the key-lookup query. Column reconciliation runs from
 * validateTableStructure through the addition and deletion finders, which rely on tableExists and
 * getTableStructure, then through confirmation dialogs to the ALTER TABLE builders. Most failures
 * are logged and returned as false, null or 0; only getCatalogs and getTables throw SQLException
 * to their callers.
 */
package utils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Every member is static, so the class is used without creating instances.
 */
public class DBTools implements dbTableIntegrity {

    // ********************************************
    // Class Data Member Declaration
    // ********************************************
    private static final Logger LOGGER = Logger.getLogger(DBTools.class.getName());
    /**
     * Run on the same Statement right after an INSERT, so the value read back is the identity
     * generated by that insert on this connection.
     */
    static final String selectKeySQL = "SELECT @@identity";

    // ********************************************
    // Class Methods
    // ********************************************
    public static Enumeration<Driver> listDrivers() {
        // Returns the drivers DriverManager has registered and that are visible to the caller's
        // class loader.
        return DriverManager.getDrivers();
    }

    // Takes a jdbc driver string
    public static String composeURL(String driver, String dbhost, String dbport) {
        if (driver.contains("odbc")) {
            return "jdbc:odbc:";
        }
        
        if (driver.contains("mysql")) {
            return "jdbc:mysql://".concat(dbhost).concat(":").concat(dbport);
        }
        
        if (driver.contains("postgresql")) {
            return "jdbc:postgresql://".concat(dbhost).concat(":").concat(dbport);
        }
        
        // Any other driver yields null, so callers must check before passing the result to
        // makeConnection.
        return null;
    }

    /**
     * On failure a modal error dialog blocks until it is dismissed, and null is returned instead
     * of an exception. Every caller must check for null before using the connection.
     */
    public static Connection makeConnection(String dbUrl, String username, String password) {

        Connection conn = null;

        try {
            conn = DriverManager.getConnection(dbUrl, username, password);
        } catch (SQLException sqlex) {
            // In case of failure, inform user
            JOptionPane.showMessageDialog(null, "Error connecting to Database server. Check database settings and try again.", "Database", JOptionPane.ERROR_MESSAGE);
        }
        return conn;
    }

    /**
     * Meant to be used as "conn = DBTools.closeConnection(conn)", so the caller's own reference is
     * cleared. A null connection is accepted and skipped, and close errors are only logged.
     */
    public static Connection closeConnection(Connection conn) {
        
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
        }
        conn = null;
        // Always null, whether or not the close succeeded.
        return null;
    }

    public static String[] getCatalogs(Connection conn) throws SQLException {
        
        DatabaseMetaData md = conn.getMetaData();
        ResultSet rs = md.getCatalogs();
        // Counts rows by jumping to the last row and reading its row number, then rewinds with
        // beforeFirst so the loop can fill an array of exactly that size.
        if (rs.last()) {
            int numrows = rs.getRow();
            if (numrows > 0) {
                String[] cats = new String[numrows];
                int idx = 0;
                rs.beforeFirst();
                while (rs.next()) {
                    cats[idx++] = rs.getString(1);
                }
                return cats;
            }
        }
        // Null, not an empty array, when the server reports no catalogs.
        return null;
    }

    public static boolean catalogExists(Connection conn, String catalog) {
        
        if (conn != null) {
            try {
                // Any SQLException from the listing is caught below, so this method reports false
                // rather than throwing. A null connection also gives false.
                String[] catalogs = DBTools.getCatalogs(conn);
                if ((catalogs == null) || (catalogs.length == 0)) {
                    return false;
                }

                for (String cat : catalogs) {
                    // Names are compared ignoring case, so "Shop" matches a catalog listed as
                    // "shop". The catalog argument must not be null.
                    if (catalog.equalsIgnoreCase(cat)) {
                        return true;
                    }
                }
                return false;
            } catch (SQLException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
                return false;
            }
        }
        else return false;
    }

    public static boolean createCatalog(Connection conn, String catalog) {

        try {
            Statement st = conn.createStatement();
            // The name is appended as raw SQL text. The method returns true only when the
            // statement ran without an SQLException.
            st.executeUpdate("CREATE DATABASE ".concat(catalog));
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    public static boolean setCatalog(Connection conn, String catalog) {

        try {
            // Switches the connection's current catalog, so later unqualified table names resolve
            // in it. This is normally done before the table helpers are used.
            conn.setCatalog(catalog);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            return false;
        }
        
        return true;
    }

    public static boolean dropCatalog(Connection conn, String catalog) {
        
        try {
            Statement st = conn.createStatement();
            // Same contract as createCatalog: true on success, false after the error is logged.
            st.execute(String.format("DROP DATABASE %s", catalog));
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    public static String[] getTables(Connection conn) throws SQLException {

        DatabaseMetaData md = conn.getMetaData();

        // No catalog, schema or type filter is given, and "%" matches every table name, so
        // everything the metadata exposes is listed.
        ResultSet rs = md.getTables(null, null, "%", null);
        
        if (rs.last()) {
            int numrows = rs.getRow();
            if (numrows > 0) {
                String[] strs = new String[numrows];
                int idx = 0;
                rs.beforeFirst();
                while (rs.next()) {
                    // Column 3 of the JDBC getTables result is TABLE_NAME.
                    strs[idx++] = rs.getString(3);
                }
                return strs;
            }
        }
        return null;
    }

    public static boolean tableExists(Connection conn, String tblName) {
        
        if (conn != null) {
            try {
                String[] tables = DBTools.getTables(conn);
                if ((tables == null) || (tables.length == 0)) {
                    return false;
                }

                for (String tbl : tables) {
                    // Case-insensitive match, as in catalogExists. False covers no connection, no
                    // tables, no match and a metadata error alike.
                    if (tblName.equalsIgnoreCase(tbl)) {
                        return true;
                    }
                }
                return false;
            } catch (SQLException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Gives the MySQL placement clause for a column from its position in the definition. With
     * definition {id, name, age}, "name" gives " AFTER id" and "id" gives " FIRST".
     */
    private static String getPriorColumn(String[][] tblDef, String column) {
        for (int i = 0; i < tblDef.length; i++) {
            if (tblDef[i][0].equalsIgnoreCase(column)) {
                return i > 0 ? " AFTER ".concat(tblDef[i - 1][0]) : " FIRST";
            }
        }
        // A column absent from the definition gets no clause, so it would be appended at the end.
        return "";
    }

    private static Map<String, String> getTblColumnAdditions(Connection conn, String tblName, String[][] tblDef) {

        // In the table definition's order, so a column placed AFTER another new one is added
        // once that one is.
        Map<String, String> additions = new LinkedHashMap<>();

        if (tableExists(conn, tblName)) {
            Map<String, String> tblStruct = getTableStructure(conn, tblName);
            // A LinkedHashMap keeps the definition order as well, so the iteration below visits
            // columns in that order.
            Map<String, String> reqStruct = new LinkedHashMap<>();

            for (int i = 0; i < tblDef.length; i++) {
                reqStruct.put(tblDef[i][0], tblDef[i][1]);
            }

            Set<Entry<String, String>> set = reqStruct.entrySet();
            for (Entry<String, String> entry : set) {
                // A definition column whose exact name is not among the table's current column
                // names is queued. Its type text gets the placement clause, e.g. "VARCHAR(50)
                // AFTER name".
                if (!tblStruct.containsKey(entry.getKey())) {
                    String val = entry.getValue();
                    val = val.concat(getPriorColumn(tblDef, entry.getKey()));
                    additions.put(entry.getKey(), val);
                }
            }
        }

        return additions;
    }

    private static Map<String, String> getTblColumnDeletions(Connection conn, String tblName, String[][] tblDef) {

        // The order of deletions does not matter, because all of them go into a single ALTER
        // TABLE.
        Map<String, String> deletions = new HashMap<>();

        if (tableExists(conn, tblName)) {
            Map<String, String> tblStruct = getTableStructure(conn, tblName);
            Map<String, String> reqStruct = new HashMap<>();

            for (int i = 0; i < tblDef.length; i++) {
                reqStruct.put(tblDef[i][0], tblDef[i][1]);
            }

            // This is the reverse of the additions check: existing columns missing from the
            // definition are queued, keeping their current type name only for reporting.
            Set<Entry<String, String>> set = tblStruct.entrySet();
            for (Entry<String, String> entry : set) {
                if (!reqStruct.containsKey(entry.getKey())) {
                    deletions.put(entry.getKey(), entry.getValue());
                }
            }
        }

        return deletions;
    }

    private static boolean addColumnsToTable(Connection conn, String tblName, Map<String, String> additions) {

        if (tableExists(conn, tblName)) {
            if (!additions.isEmpty()) {
                // Builds one statement for all additions. For example, {email: "VARCHAR(50) AFTER
                // name", age: "INT AFTER email"} on table users becomes "ALTER TABLE users ADD
                // email VARCHAR(50) AFTER name, ADD age INT AFTER email".
                String strAlter = "ALTER TABLE ".concat(tblName).concat(" ADD");
                Set<Entry<String, String>> set = additions.entrySet();
                boolean isFirst = true;

                for (Entry<String, String> entry : set) {
                    if (!isFirst) {
                        strAlter = strAlter.concat(", ADD");
                    } else {
                        isFirst = false;
                    }
                    strAlter = strAlter.concat(" ").concat(entry.getKey()).concat(" ").concat(entry.getValue());
                }

                try {
                    Statement st = conn.createStatement();
                    int n = st.executeUpdate(strAlter);
                    LOGGER.log(Level.INFO, String.format("Added %d columns to table (%s), %d rows affected.", additions.size(), tblName, n));
                } catch (SQLException ex) {
                    LOGGER.log(Level.SEVERE, String.format("SQL Error: Failed to add columns to table (%s)", tblName));
                    LOGGER.log(Level.SEVERE, null, ex);
                    return false;
                }
            }
            // An empty map counts as success, because the table already has every column.
            return true;
        } else {
            return false;
        }
    }

    private static boolean dropColumnsFromTable(Connection conn, String tblName, Map<String, String> deletions) {

        if (tableExists(conn, tblName)) {
            if (!deletions.isEmpty()) {
                
                // Builds one statement, e.g. {a, b} on users becomes "ALTER TABLE users DROP a,
                // DROP b". Types in the map values are not used.
                String strAlter = "ALTER TABLE ".concat(tblName).concat(" DROP");
                Set<Entry<String, String>> set = deletions.entrySet();
                boolean isFirst = true;

                for (Entry<String, String> entry : set) {
                    if (!isFirst) {
                        strAlter = strAlter.concat(", DROP");
                    } else {
                        isFirst = false;
                    }
                    strAlter = strAlter.concat(" ").concat(entry.getKey());
                }

                try {
                    Statement st = conn.createStatement();
                    int n = st.executeUpdate(strAlter);
                    LOGGER.log(Level.INFO, String.format("Removed %d columns to table (%s), %d rows affected.", deletions.size(), tblName, n));
                } catch (SQLException ex) {
                    LOGGER.log(Level.SEVERE, String.format("SQL Error: Failed to remove columns from table (%s)", tblName));
                    LOGGER.log(Level.SEVERE, null, ex);
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean validateTableStructure(Connection conn, String tblName, String[][] tblDef) {

        // Both difference maps are computed before any change, so dropping columns cannot alter
        // which additions were found.
        if (tableExists(conn, tblName)) {
            Map<String, String> additions = getTblColumnAdditions(conn, tblName, tblDef);
            Map<String, String> deletions = getTblColumnDeletions(conn, tblName, tblDef);

            if (!deletions.isEmpty()) {
                String keysToDelete = "[";
                Set<Entry<String, String>> set = deletions.entrySet();
                boolean isFirst = true;

                for (Entry<String, String> entry : set) {
                    if (!isFirst) {
                        keysToDelete = keysToDelete.concat(", ");
                    } else {
                        isFirst = false;
                    }
                    keysToDelete = keysToDelete.concat(entry.getKey());
                }
                keysToDelete = keysToDelete.concat("]");
                String prompt = String.format("Table (%s) columns %s are no longer required. Remove them?", tblName, keysToDelete);
                if (JOptionPane.showConfirmDialog(null, prompt, "Deprecated column detected", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    // The result of the drop is not checked, and declining leaves the columns in
                    // place. Neither choice affects what this method returns.
                    dropColumnsFromTable(conn, tblName, deletions);
                }
            }

            if (!additions.isEmpty()) {
                String keysToAdd = "[";
                Set<Entry<String, String>> set = additions.entrySet();
                boolean isFirst = true;

                for (Entry<String, String> entry : set) {
                    if (!isFirst) {
                        keysToAdd = keysToAdd.concat(", ");
                    } else {
                        isFirst = false;
                    }
                    keysToAdd = keysToAdd.concat(entry.getKey());
                }
                keysToAdd = keysToAdd.concat("]");

                String prompt = String.format("Table (%s) requires the following columns %s to be added. Proceed?", tblName, keysToAdd);
                int answer = JOptionPane.showConfirmDialog(null, prompt, "New columns required", JOptionPane.YES_NO_OPTION);
                if (answer == JOptionPane.YES_OPTION) {
                    // With additions pending, the result is the outcome of the ALTER TABLE when
                    // the user agrees, and false when the user declines.
                    return addColumnsToTable(conn, tblName, additions);
                } else {
                    return false;
                }
            }
            // Reached only when nothing needed adding, so this is always true here. A missing
            // table gives false below.
            return additions.isEmpty();
        } else {
            return false;
        }
    }

    public static String[] parseEnumDef(String enumsDef) {

        ArrayList<String> theList = new ArrayList<>();
        int stop;

        // Takes each text between a pair of single quotes. Trace for "enum('a','b')": the first
        // quote is cut away, leaving "a','b')"; "a" is taken and ",'b')" remains; "b" is taken and
        // ")" remains; the loop stops. Input with no quotes gives an empty array, and quotes are
        // expected in pairs.
        while (enumsDef.contains("'")) {
            int start = enumsDef.indexOf("'");
            enumsDef = enumsDef.substring(start + 1);
            stop = enumsDef.indexOf("'");
            String entry = enumsDef.substring(0, stop);
            theList.add(entry);
            enumsDef = enumsDef.substring(stop + 1);
        }

        String[] theArray = new String[theList.size()];
        theArray = theList.toArray(theArray);
        return theArray;
    }

    /**
     * Only logs each column's name, JDBC type code and type name for inspection. Nothing is
     * changed, and errors are logged rather than returned.
     */
    public static void validateFieldStructure(Connection conn, String tblName) {

        String sqlStr = "SELECT * FROM ".concat(tblName);
        try {
            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery(sqlStr);
            if (rs != null) {
                ResultSetMetaData rsmd = rs.getMetaData();
                int NumOfCol = rsmd.getColumnCount();
                if (NumOfCol > 0) {
                    for (int i = 0; i < NumOfCol; i++) {
                        String cName = rsmd.getColumnName(i + 1).trim();
                        int cType = rsmd.getColumnType(i + 1);
                        String cTypeName = rsmd.getColumnTypeName(i + 1).trim();
                        String field = String.format("Table (%s) has column [%s] of type [%d] described as:", tblName, cName, cType);
                        // JDBC type code 1 is Types.CHAR. Such columns are looked up again to read
                        // their full type text.
                        if (cType == 1 && cTypeName.equalsIgnoreCase("CHAR")) {

                            // Handle ENUM first
                            Statement st2 = conn.createStatement();
                            // SHOW COLUMNS returns one row per matching column, and its "Type"
                            // field holds the full declaration, e.g. "enum('a','b')", which
                            // parseEnumDef turns into the logged "ENUM[a,b]".
                            String sqlStr2 = String.format("SHOW COLUMNS FROM %s LIKE \"%s\"", tblName, cName);
                            ResultSet rs2 = st2.executeQuery(sqlStr2);
                            rs2.next();
                            String enums = rs2.getString("Type");
                            String[] parsedEntries = parseEnumDef(enums);

                            String output = "ENUM[";
                            for (int j = 0; j < parsedEntries.length; j++) {
                                output = output + parsedEntries[j];
                                if (j < parsedEntries.length - 1) {
                                    output = output + ",";
                                }
                            }
                            output = output + "]";
                            LOGGER.log(Level.INFO, String.format("%s %s", field, output));
                        } else {
                            LOGGER.log(Level.INFO, String.format("%s %s", field, cTypeName));
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    public static boolean createTable(Connection conn, String tblName, String fields[][], String primaryKey) {

        // Each field row is {name, type}. For example, {{"id","INT"},{"name","VARCHAR(20)"}} with
        // key "id" on table t gives "CREATE TABLE t (id INT, name VARCHAR(20), PRIMARY KEY( id
        // ))". At least one field is expected before the key clause.
        String sqlStr = "CREATE TABLE ".concat(tblName).concat(" (");

        for (int i = 0; i < fields.length; i++) {
            String[] field = fields[i];
            sqlStr = sqlStr.concat(field[0]).concat(" ").concat(field[1]);
            if (i < fields.length - 1) {
                sqlStr = sqlStr.concat(", ");
            }
        }

        if (primaryKey != null) {
            sqlStr = sqlStr.concat(", PRIMARY KEY( ").concat(primaryKey).concat(" )");
        }

        // The key clause is optional. Passing null for primaryKey just closes the column list.
        sqlStr = sqlStr.concat(")");

        try {
            Statement stmt = conn.createStatement();
            stmt.executeUpdate(sqlStr);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    public static boolean createTable(Connection conn, String tblName, String fields[][], String primaryKey, String foreignKey, String foreignKeyTable) {

        String sqlStr = "CREATE TABLE ".concat(tblName).concat(" (");

        for (int i = 0; i < fields.length; i++) {
            String[] field = fields[i];
            sqlStr = sqlStr.concat(field[0]).concat(" ").concat(field[1]);
            if (i < fields.length - 1) {
                sqlStr = sqlStr.concat(", ");
            }
        }

        // The foreign key column must have the same name in both tables, because it is also used
        // as the referenced column. Updates and deletes in the referenced table cascade to this
        // one.
        if (foreignKey != null) {
            sqlStr = sqlStr.concat(", FOREIGN KEY( ").concat(foreignKey).concat(" )");
            sqlStr = sqlStr.concat(" REFERENCES ").concat(foreignKeyTable).concat("( ").concat(foreignKey).concat(" )");
            sqlStr = sqlStr.concat(" ON UPDATE CASCADE ON DELETE CASCADE");
        }

        if (primaryKey != null) {
            sqlStr = sqlStr.concat(", PRIMARY KEY( ").concat(primaryKey).concat(" )");
        }

        // The InnoDB engine clause is added only when a foreign key is declared. foreignKeyTable
        // is read only in that case.
        if (foreignKey != null) {
            sqlStr = sqlStr.concat(") ENGINE=InnoDB");
        } else {
            sqlStr = sqlStr.concat(")");
        }

        try {
            Statement stmt = conn.createStatement();
            stmt.executeUpdate(sqlStr);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    public static Map<String, String> getTableStructure(Connection conn, String tblName) {
        
        // The query is run only for its result-set metadata. No rows are read.
        String sqlStr = "SELECT * FROM ".concat(tblName);
        
        try {
            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery(sqlStr);

            if (rs != null) {
                ResultSetMetaData rsmd = rs.getMetaData();
                int NumOfCol = rsmd.getColumnCount();
                if (NumOfCol > 0) {
                    Map<String, String> fields = new HashMap<>();
                    for (int i = 0; i < NumOfCol; i++) {
                        // Maps each column name, as the driver reports it, to its type name. A
                        // HashMap gives no column order, and a duplicate name keeps the later
                        // type.
                        fields.put(rsmd.getColumnName(i + 1), rsmd.getColumnTypeName(i + 1));
                    }
                    return fields;
                } else {
                    // Null also comes back on any SQLException, so callers cannot tell an error
                    // from a table without columns.
                    return null;
                }
            } else {
                return null;
            }
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public static long getTableRow(Connection conn, String tblName, String fields[], String where) {

        String sqlStr = "SELECT ";

        // fields must hold at least one name. The where text is appended verbatim without the
        // keyword, e.g. "id = 5", and the whole string becomes "SELECT id FROM users WHERE id =
        // 5".
        sqlStr = sqlStr.concat(fields[0]);
        for (int i = 1; i < fields.length; i++) {
            sqlStr = sqlStr.concat(", ").concat(fields[i]);
        }
        sqlStr = sqlStr.concat(" FROM ").concat(tblName).concat(" WHERE ").concat(where);

        try {
            long idx = 0;
            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery(sqlStr);
            // Only the first column of the first row is read, as a long.
            if (rs.next()) {
                idx = rs.getLong(1);
            }
            // 0 means no row matched, an error occurred, or the value itself is 0.
            return idx;
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            return 0;
        }
    }

    public static long addTableRow(Connection conn, String tblName, String fields[], String data[], boolean returnIdx) {

        String sqlStr = "INSERT INTO ".concat(tblName).concat(" (");

        // fields and data are parallel arrays, each with at least one entry. Values go in
        // verbatim, so string literals must already carry their quotes, e.g. data {"'Ann'", "30"}.
        sqlStr = sqlStr.concat(fields[0]);
        for (int i = 1; i < fields.length; i++) {
            sqlStr = sqlStr.concat(", ").concat(fields[i]);
        }

        sqlStr = sqlStr.concat(") VALUES (");
        sqlStr = sqlStr.concat(data[0]);
        for (int i = 1; i < data.length; i++) {
            sqlStr = sqlStr.concat(", ").concat(data[i]);
        }

        sqlStr = sqlStr.concat(")");

        try (Statement stmt = conn.createStatement()) {
            long idx = 0;
            int NumRows = stmt.executeUpdate(sqlStr);
            // The key query runs only if a row was inserted and the caller asked for it. Otherwise
            // 0 is returned. Try-with-resources closes the statement and its result set.
            if ((NumRows > 0) && (returnIdx)) {
                ResultSet rs = stmt.executeQuery(selectKeySQL);
                if (rs.next()) {
                    idx = rs.getLong(1);
                }
            }
            return idx;
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            return 0;
        }
    }

    public static long addTableRow(Connection conn, String tblName, String data[][], boolean returnIdx) {

        String sqlStr = "INSERT INTO ".concat(tblName).concat(" (");

        // Each data row is {column, value}. For example, {{"name","'Ann'"},{"age","30"}} on users
        // gives "INSERT INTO users (name, age) VALUES ('Ann', 30)".
        for (int i = 0; i < data.length; i++) {
            sqlStr = sqlStr.concat(data[i][0]);
            if (i < data.length - 1) {
                sqlStr = sqlStr.concat(", ");
            }
        }

        sqlStr = sqlStr.concat(") VALUES (");

        for (int i = 0; i < data.length; i++) {
            // Values are inserted as given, with the same return rules as the parallel-array form.
            sqlStr = sqlStr.concat(data[i][1]);
            if (i < data.length - 1) {
                sqlStr = sqlStr.concat(", ");
            }
        }

        sqlStr = sqlStr.concat(")");

        try (Statement stmt = conn.createStatement()) {
            long idx = 0;
            int NumRows = stmt.executeUpdate(sqlStr);
            if ((NumRows > 0) && (returnIdx)) {
                ResultSet rs = stmt.executeQuery(selectKeySQL);
                if (rs.next()) {
                    idx = rs.getLong(1);
                }
            }
            return idx;
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            return 0;
        }
    }

    public static long addTableRow(Connection conn, String tblName, String data, boolean returnIdx) {

        // data is the whole comma-separated VALUES list in the table's column order, e.g. "NULL,
        // 'Ann', 30", since no column list is sent.
        String fmtStatement = "INSERT INTO ".concat(tblName).concat(" VALUES (").concat(data).concat(")");
        // The complete statement is logged at INFO before it runs, including every inserted value.
        LOGGER.log(Level.INFO, fmtStatement);

        try (Statement st = conn.createStatement()) {
            long idx = 0;
            int numRowsAffected = st.executeUpdate(fmtStatement);
            if (numRowsAffected > 0 && returnIdx) {
                ResultSet rs = st.executeQuery(selectKeySQL);
                if (rs.next()) {
                    idx = rs.getLong(1);
                }
            }
            return idx;
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            return 0;
        }
    }
}
