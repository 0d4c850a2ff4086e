/*
 * Stores the results of an image analysis in a five-table relational database: patients, studies,
 * series, analyses and the objects found by each analysis. The String[][] definitions serve two
 * purposes. They are passed to DBTools to create or check tables, and they supply the column names
 * for the lookup and insert SQL. validateDatabase and constructDatabase must select a catalog
 * whose tables match before the put methods are used. The callers chain putPatientRow,
 * putStudyRow, putSeriesRow and putAnalysisRow, passing each returned key into the next call, and
 * putAnalysisRow then calls putObjectsRow itself. Each put method first looks for an existing row
 * and inserts only when none is found. It reads the new key back on the same connection.
 */
package draberex.database;

import draberex.ui.PMainControlContainer;

import com.mysql.jdbc.PreparedStatement;

import normeTra.DicomSeries;
import normeTra.Interfaces.DicomSUVInterface;

import lorneVio.LiverAppInterface;
import lorneVio.PercistInterface;
import lorneVio.SamplerInterface;
import lorneVio.TextureSettings;
import lorneVio.VOIObjVector;
import lorneVio.VOIObject;
import lorneVio.geom.coords3D;
import lorneVio.quant.VOISample;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import utils.DBTools;
import utils.DateAndTime;
import utils.StringUtilities;
import utils.dbTableIntegrity;

/**
 * Holds the table schemas, the SQL built from them and static methods that all take an open
 * Connection. Nothing here keeps state between calls, so the Connection and its selected catalog
 * are the only shared context.
 */
public class DBbuilder implements dbTableIntegrity {

    public static final String sqlIdentity = "SELECT @@identity";

    /**
     * Holds one {name, type} pair per row. Row 0 is always the SERIAL primary key handed to
     * DBTools.createTable. The last row, LASTUPDATE, is never named in an insert, so the database
     * fills it. The patient lookup and insert strings index into this array by position, so
     * reordering rows changes them.
     */
    public static final String[][] tblDefPatient = { /* Field Name, Field Type */
        {"PATIENTID", "SERIAL"}, 
        {"LASTNAME", "VARCHAR (64) NOT NULL"},
        {"FIRSTNAME", "VARCHAR (64) NOT NULL"},
        {"MEDICALRECORD", "VARCHAR (16) NOT NULL"},
        {"LASTUPDATE", "TIMESTAMP"}
    };
    /**
     * The %s slots are filled with String.format, not with bind parameters, so putPatientRow
     * passes each value through escapeSql first. A match needs last name, first name and medical
     * record to be equal, so one name saved with and without a record number gives two rows.
     */
    public static final String getPatientIdx = 
        "SELECT "+tblDefPatient[0][0]+" FROM PATIENTS WHERE "+
            tblDefPatient[1][0]+"='%s' AND "+
            tblDefPatient[2][0]+"='%s' AND "+
            tblDefPatient[3][0]+"='%s'";
    /**
     * Binds three placeholders, for columns 1 to 3. The key and LASTUPDATE are left to the
     * database.
     */
    public static final String insertPatientRow = 
        "INSERT INTO PATIENTS ("+
            tblDefPatient[1][0]+", "+tblDefPatient[2][0]+", "+tblDefPatient[3][0]+") VALUES "+
            "(?,?,?)";

    /**
     * Row 1, PATIENTID, is the foreign key column that validateDatabase and createTables link to
     * PATIENTS. The remaining rows are written by putStudyRow in this order.
     */
    public static final String[][] tblDefStudy = { /* Field Name, Field Type */
        {"STUDYID", "SERIAL"}, 
        {"PATIENTID", "BIGINT UNSIGNED NOT NULL"},
        {"DESCRIPTION", "VARCHAR (255)"},
        {"UID", "VARCHAR (255) NOT NULL"},
        {"DATE", "DATETIME"},
        {"INJACTIVITY", "FLOAT"},
        {"BLOODGLUCOSE", "FLOAT"},
        {"WEIGHT", "FLOAT"},
        {"HEIGHT", "FLOAT"},
        {"SEX", "VARCHAR(1)"},
        {"CAMERA", "VARCHAR (64)"},
        {"SOFTWARE", "VARCHAR (64)"},
        {"LASTUPDATE", "TIMESTAMP"}
    };
    /**
     * %d takes the patient key and %s takes the escaped, trimmed study UID. A study is therefore
     * unique per patient and UID, and the same UID under another patient gives a new row.
     */
    public static final String getStudyIdx = 
        "SELECT "+tblDefStudy[0][0]+" FROM STUDIES WHERE "+
            tblDefStudy[1][0]+"=%d AND "+
            tblDefStudy[3][0]+"='%s'";
    /**
     * Lists columns 1 to 11 against 11 placeholders. putStudyRow binds its values in exactly this
     * column order, so inserting a column here means adding a setter at the same position.
     */
    public static final String insertStudyRow =
        "INSERT INTO STUDIES ("+
            tblDefStudy[1][0]+", "+tblDefStudy[2][0]+", "+tblDefStudy[3][0]+", "+
            tblDefStudy[4][0]+", "+tblDefStudy[5][0]+", "+tblDefStudy[6][0]+", "+
            tblDefStudy[7][0]+", "+tblDefStudy[8][0]+", "+tblDefStudy[9][0]+", "+
            tblDefStudy[10][0]+", "+tblDefStudy[11][0]+") VALUES "+
            "(?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * The MATRIX, VOXEL and ORIGIN triples run Z, Y, X. putSeriesRow binds frames, height and
     * width, then spacing and origin, in that same Z, Y, X order.
     */
    public static final String[][] tblDefSeries = { /* Field Name, Field Type */
        {"SERIESID", "SERIAL"}, 
        {"STUDYID", "BIGINT UNSIGNED NOT NULL"},
        {"DESCRIPTION", "VARCHAR (255)"},
        {"UID", "VARCHAR (255) NOT NULL"},
        {"DATE", "DATETIME"},
        {"UPTAKE", "TIME"},
        {"RADIOTRACER", "VARCHAR (64)"},
        {"COLLIMATION", "VARCHAR (64)"},
        {"RECONSTRUCTION", "VARCHAR (64)"},
        {"MATRIX_Z", "INT"},
        {"MATRIX_Y", "INT"},
        {"MATRIX_X", "INT"},
        {"VOXEL_Z", "FLOAT"},
        {"VOXEL_Y", "FLOAT"},
        {"VOXEL_X", "FLOAT"},
        {"ORIGIN_Z", "FLOAT"},
        {"ORIGIN_Y", "FLOAT"},
        {"ORIGIN_X", "FLOAT"},
        {"LASTUPDATE", "TIMESTAMP"}
    };
    /**
     * Same shape as the study lookup: the parent study key plus the escaped, trimmed series UID.
     */
    public static final String getSeriesIdx = 
        "SELECT "+tblDefSeries[0][0]+" FROM SERIES WHERE "+
            tblDefSeries[1][0]+"=%d AND "+
            tblDefSeries[3][0]+"='%s'";
    /**
     * Lists columns 1 to 17 against 17 placeholders, which match the 17 setter calls in
     * putSeriesRow one for one.
     */
    public static final String insertSeriesRow =
        "INSERT INTO SERIES ("+
            tblDefSeries[1][0]+", "+tblDefSeries[2][0]+", "+tblDefSeries[3][0]+", "+
            tblDefSeries[4][0]+", "+tblDefSeries[5][0]+", "+tblDefSeries[6][0]+", "+
            tblDefSeries[7][0]+", "+tblDefSeries[8][0]+", "+tblDefSeries[9][0]+", "+
            tblDefSeries[10][0]+", "+tblDefSeries[11][0]+", "+tblDefSeries[12][0]+", "+
            tblDefSeries[13][0]+", "+tblDefSeries[14][0]+", "+tblDefSeries[15][0]+", "+
            tblDefSeries[16][0]+", "+tblDefSeries[17][0]+") VALUES "+
            "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    
    /**
     * Several ENUM types are built from each enum's getValidValuesAsString("','"), wrapped in
     * "ENUM('" and "')", which gives a list such as 'A','B'. The strings putAnalysisRow later
     * writes with toString() must belong to these lists. When an enum gains a value, the generated
     * type also changes, and DBTools.validateTableStructure compares an existing table against it.
     */
    public static final String[][] tblDefAnalysis = { /* Field Name, Field Type */
        {"ANALYSISID", "SERIAL"}, 
        {"SERIESID", "BIGINT UNSIGNED NOT NULL"},
        {"DATE", "DATETIME NOT NULL"},
        {"REFMETHOD", "ENUM('MANUAL','AUTOMATIC','AUTO-ADJ') NOT NULL"},
        {"THRESHOLDVALUE", "FLOAT"}, 
        {"UNITS", "ENUM('"+DicomSUVInterface.SUVTYPE.getValidValuesAsString("','")+"') NOT NULL"},
        {"REFFORMULA", "ENUM('BASELINE','FOLLOWUP','DERIVATIVE') NOT NULL"},
        {"REFMEANMODIFIER", "FLOAT"},
        {"REFSDMODIFIER", "FLOAT"},
        {"AUTOFLOOR", "FLOAT"}, 
        {"AUTOSD", "FLOAT"},
        {"SUVCALCTYPE", "ENUM('"+DicomSUVInterface.SUVMETHOD.getValidValuesAsString("','")+"') NOT NULL"},
        {"DETECTMETHOD", "ENUM('"+LiverAppInterface.DETECTMETHOD.getValidValuesAsString("','")+"') NOT NULL"},
        {"CONTRADATAREMOVED", "BOOLEAN NOT NULL"}, 
        {"DATASMOOTHED", "BOOLEAN NOT NULL"},
        {"FILTERRADIUS", "FLOAT"},
        {"LIVERMEAN", "FLOAT"},
        {"LIVERSD", "FLOAT"},
        {"Z_LIVER", "FLOAT"},
        {"Y_LIVER", "FLOAT"},
        {"X_LIVER", "FLOAT"},
        {"VOISTYLE", "ENUM('"+SamplerInterface.SAMPLERTYPE.getValidValuesAsString("','")+"') NOT NULL"},
        {"GROWMETHOD", "ENUM('FACES','EDGES','COMPLETE') NOT NULL"},
        {"OBJDETECTOR", "ENUM('"+PercistInterface.OBJDETECTOR.getValidValuesAsString("','")+"') NOT NULL"},
        {"OBJDELINEATOR", "ENUM('"+PercistInterface.OBJDELINEATOR.getValidValuesAsString("','")+"') NOT NULL"},        
        {"PAXDENSITYPCNTMIN", "FLOAT"},
        {"PAXRSDPCNTMAX", "FLOAT"},
        {"PERCENTOFMAX", "FLOAT"},
        {"MINOBJSIZE", "INT"},
        {"CLUSTER_GROW_METHOD", "ENUM('FACES','EDGES','COMPLETE') NOT NULL"},
        {"TEXTURE_DOMAIN", "ENUM('GLOBAL','LOCAL')"},
        {"TEXTURE_CONSTRAINT", "ENUM('FIXED','VARIABLE')"},
        {"TEXTURE_VARIABLE_DEPTH", "FLOAT"},
        {"TEXTURE_FIXED_DEPTH", "INT"},
        {"TEXTURE_THETA", "INT"},
        {"TEXTURE_INCLUSIVE", "BOOLEAN NOT NULL"},
        {"TEXTURE_ISOTROPIC", "BOOLEAN NOT NULL"},
        {"TEXTURE_FORCE_SYMMETRY", "BOOLEAN NOT NULL"},
        {"TEXTURE_LIMIT_COI", "BOOLEAN NOT NULL"},
        {"CONFIDENCE", "INT"}, 
        {"COMMENTS", "VARCHAR (1024)"},
        {"ANALYSISTIME", "FLOAT"},
        {"IMAGE", "LONGBLOB"},
        {"LASTUPDATE", "TIMESTAMP"}
    };
    /**
     * The DATE test is written with %tY then %<tm, %<td and so on. Each %< reuses the same
     * Calendar argument, giving year-month-day hour:minute:second. Only one Calendar is passed,
     * after the series key.
     */
    public static final String getAnalysisIdx = 
        "SELECT "+tblDefAnalysis[0][0]+" FROM ANALYSIS WHERE "+
            tblDefAnalysis[1][0]+"=%d AND "+
            tblDefAnalysis[2][0]+"='%tY-%<tm-%<td %<tH:%<tM:%<tS'";
    /**
     * The trailing counts mark the running column total per line, ending at 42, which matches both
     * the 42 placeholders and the 42 setter calls in putAnalysisRow. Column 43, LASTUPDATE, is
     * left out.
     */
    public static final String insertAnalysisRow =
        "INSERT INTO ANALYSIS ("+
            tblDefAnalysis[1][0]+", "+tblDefAnalysis[2][0]+", "+tblDefAnalysis[3][0]+", "+ //3
            tblDefAnalysis[4][0]+", "+tblDefAnalysis[5][0]+", "+tblDefAnalysis[6][0]+", "+ //6
            tblDefAnalysis[7][0]+", "+tblDefAnalysis[8][0]+", "+tblDefAnalysis[9][0]+", "+ //9
            tblDefAnalysis[10][0]+", "+tblDefAnalysis[11][0]+", "+tblDefAnalysis[12][0]+", "+ //12
            tblDefAnalysis[13][0]+", "+tblDefAnalysis[14][0]+", "+tblDefAnalysis[15][0]+", "+ //15
            tblDefAnalysis[16][0]+", "+tblDefAnalysis[17][0]+", "+tblDefAnalysis[18][0]+", "+ //18
            tblDefAnalysis[19][0]+", "+tblDefAnalysis[20][0]+", "+tblDefAnalysis[21][0]+", "+ //21
            tblDefAnalysis[22][0]+", "+tblDefAnalysis[23][0]+", "+tblDefAnalysis[24][0]+", "+ //24
            tblDefAnalysis[25][0]+", "+tblDefAnalysis[26][0]+", "+tblDefAnalysis[27][0]+", "+ //27
            tblDefAnalysis[28][0]+", "+tblDefAnalysis[29][0]+", "+tblDefAnalysis[30][0]+", "+ //30
            tblDefAnalysis[31][0]+", "+tblDefAnalysis[32][0]+", "+tblDefAnalysis[33][0]+", "+ //33
            tblDefAnalysis[34][0]+", "+tblDefAnalysis[35][0]+", "+tblDefAnalysis[36][0]+", "+ //36
            tblDefAnalysis[37][0]+", "+tblDefAnalysis[38][0]+", "+tblDefAnalysis[39][0]+", "+ //39
            tblDefAnalysis[40][0]+", "+tblDefAnalysis[41][0]+", "+tblDefAnalysis[42][0]+") VALUES "+ //42
            "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Row 1, ANALYSISID, links each object to its analysis. The peak, max, geometric and
     * centre-of-mass coordinate triples run Z, Y, X, like the setters in putObjectsRow.
     */
    public static final String[][] tblDefObjects = { /* Field Name, Field Type */
        {"OBJECTID", "SERIAL"}, 
        {"ANALYSISID", "BIGINT UNSIGNED NOT NULL"},
        {"LABEL", "VARCHAR (64)"},
        {"CLASSIFICATION", "VARCHAR (64)"},
        {"PEAK", "FLOAT NOT NULL"},
        {"PEAK_SD", "FLOAT NOT NULL"},
        {"MAX", "FLOAT NOT NULL"},
        {"MEAN", "FLOAT NOT NULL"},
        {"MEAN_SD", "FLOAT NOT NULL"},
        {"COUNT", "INT"},
        {"VOLUME", "FLOAT"},
        {"TLG", "FLOAT"},
        {"CONNECTIONS", "INT"},
        {"EXPOSURES", "INT"},
        {"CLUSTERS", "INT"},
        {"GEOMETRICMEAN", "FLOAT"},
        {"HARMONICMEAN", "FLOAT"}, 
        {"SKEW", "FLOAT"},
        {"KURTOSIS", "FLOAT"},
        {"COEF_VARIATION", "FLOAT"},
        {"ENERGY", "FLOAT"},
        {"ENTROPY", "FLOAT"},
        {"ASM", "FLOAT"},
        {"IDM", "FLOAT"},
        {"CONTRAST", "FLOAT"},
        {"DISSIMILARITY", "FLOAT"},
        {"CORRELATION", "FLOAT"},
        {"AUTOCORRELATION", "FLOAT"},
        {"CLUSTER_TENDENCY", "FLOAT"},
        {"CLUSTER_SHADE", "FLOAT"},
        {"CLUSTER_PROMINENCE", "FLOAT"},
        {"Z_PEAK", "FLOAT"},
        {"Y_PEAK", "FLOAT"},
        {"X_PEAK", "FLOAT"},
        {"Z_MAX", "FLOAT"},
        {"Y_MAX", "FLOAT"},
        {"X_MAX", "FLOAT"},
        {"Z_GEOMETRIC", "FLOAT"},
        {"Y_GEOMETRIC", "FLOAT"},
        {"X_GEOMETRIC", "FLOAT"},
        {"Z_CTRMASS", "FLOAT"},
        {"Y_CTRMASS", "FLOAT"},
        {"X_CTRMASS", "FLOAT"},
        {"DISTANCE_CTRMASS_CTR", "FLOAT"},
        {"ISDISEASE", "BOOLEAN NOT NULL"},
        {"SEGMENTATION", "LONGBLOB"},
        {"LASTUPDATE", "TIMESTAMP"}
    };
    /**
     * Lists columns 1 to 45. The placeholder text is split over two lines, 24 on the first and 21
     * on the second, for 45 in total. putObjectsRow makes 45 setter calls in this order.
     */
    public static final String insertObjectRow =
        "INSERT INTO OBJECTS ("+
            tblDefObjects[1][0]+", "+tblDefObjects[2][0]+", "+tblDefObjects[3][0]+", "+  //3
            tblDefObjects[4][0]+", "+tblDefObjects[5][0]+", "+tblDefObjects[6][0]+", "+  //6
            tblDefObjects[7][0]+", "+tblDefObjects[8][0]+", "+tblDefObjects[9][0]+", "+  //9
            tblDefObjects[10][0]+", "+tblDefObjects[11][0]+", "+tblDefObjects[12][0]+", "+ //12
            tblDefObjects[13][0]+", "+tblDefObjects[14][0]+", "+tblDefObjects[15][0]+", "+ //15
            tblDefObjects[16][0]+", "+tblDefObjects[17][0]+", "+tblDefObjects[18][0]+", "+ //18
            tblDefObjects[19][0]+", "+tblDefObjects[20][0]+", "+tblDefObjects[21][0]+", "+ //21
            tblDefObjects[22][0]+", "+tblDefObjects[23][0]+", "+tblDefObjects[24][0]+", "+ //24
            tblDefObjects[25][0]+", "+tblDefObjects[26][0]+", "+tblDefObjects[27][0]+", "+ //27
            tblDefObjects[28][0]+", "+tblDefObjects[29][0]+", "+tblDefObjects[30][0]+", "+ //30
            tblDefObjects[31][0]+", "+tblDefObjects[32][0]+", "+tblDefObjects[33][0]+", "+ // 33
            tblDefObjects[34][0]+", "+tblDefObjects[35][0]+", "+tblDefObjects[36][0]+", "+ // 36
            tblDefObjects[37][0]+", "+tblDefObjects[38][0]+", "+tblDefObjects[39][0]+", "+ // 39 
            tblDefObjects[40][0]+", "+tblDefObjects[41][0]+", "+tblDefObjects[42][0]+", "+ // 42
            tblDefObjects[43][0]+", "+tblDefObjects[44][0]+", "+tblDefObjects[45][0]+") VALUES "+ //45
            " (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"; 
    
    /**
     * Returns true when the table already exists with the expected structure or was just created.
     * On either failure it shows a modal dialog and returns false, so it needs a Swing
     * environment. The foreign key arguments are used only on the create path.
     */
    public static boolean validateTable(Connection conn, String dbName, String tblName, String[][] tblDef, String foreignKey, String foreignKeyTable) {
        if (!DBTools.tableExists(conn, tblName)) {
            // tblDef[0][0] names the primary key column. foreignKey and foreignKeyTable are null
            // for PATIENTS, which has no parent.
            if (!DBTools.createTable(conn, tblName, tblDef, tblDef[0][0], foreignKey, foreignKeyTable)) {
                String msg = String.format("ERROR! Table (%s) could not be created in database (%s)", tblName, dbName);
                JOptionPane.showMessageDialog(null, msg);
                return false;
            }
        }else if (!DBTools.validateTableStructure(conn, tblName, tblDef)) {
            // Structure mismatch is treated as fatal for this database. No attempt is made to
            // alter the table.
            String msg = String.format(
                    "There is an error with table [%s] from database (%s). Further use of this database is not possible by this application.", tblName,
                    dbName);
            JOptionPane.showMessageDialog(null, msg);
            return false;
        }
        return true;
    }
    
    /**
     * Returns true only when the catalog exists and all five tables pass validateTable. The nested
     * ifs stop at the first failing table, whose dialog has already been shown. When the catalog
     * is missing, the user is asked whether to create it.
     */
    public static boolean validateDatabase(Connection conn, String dbName) {
        if (conn != null) {
            // Tables are checked parent first, PATIENTS then STUDIES, SERIES, ANALYSIS and
            // OBJECTS. Each child's foreign key then refers to a table that has already been
            // created or checked.
            if (DBTools.catalogExists(conn, dbName)) {
                /* test each table */
                if (validateTable(conn, dbName, "PATIENTS", tblDefPatient, null, null)) {
                    if (validateTable(conn, dbName, "STUDIES", tblDefStudy, tblDefStudy[1][0],"PATIENTS")) {
                        if (validateTable(conn, dbName, "SERIES", tblDefSeries, tblDefSeries[1][0],"STUDIES")) {
                            if (validateTable(conn, dbName, "ANALYSIS", tblDefAnalysis, tblDefAnalysis[1][0],"SERIES")){
                                if (validateTable(conn, dbName, "OBJECTS", tblDefObjects, tblDefObjects[1][0],"ANALYSIS")){
                                    return true;
                                }
                            }
                        }
                    }
                }
            }else {
                // This dialog is reached only when the connection exists but the catalog does not.
                // Choosing No, or closing the dialog, falls through to return false.
                int answer = JOptionPane.showConfirmDialog(null, "Database ".concat(dbName).concat(" does not exist. Create?"),"Error! Database not found!", JOptionPane.YES_NO_OPTION);
                if (answer == JOptionPane.YES_OPTION){
                    // The result of createCatalog is not checked. setCatalog is what decides
                    // whether the method goes on.
                    DBTools.createCatalog(conn, dbName);
                    if (DBTools.setCatalog(conn, dbName)){
                        // Returns true once the catalog is selected. The boolean from createTables
                        // is not part of this result.
                        DBbuilder.createTables(conn);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Makes sure the catalog exists, selects it and then checks the tables. Tables are created
     * only if validation fails. A refused creation or a failed setCatalog returns false, and an
     * existing, valid catalog returns true.
     */
    public static boolean constructDatabase(Connection conn, String dbName) {
        if (conn != null) {
            // Creation is offered once here. If validateDatabase later finds the catalog missing,
            // it asks again with its own dialog.
            if (!DBTools.catalogExists(conn, dbName)) {
                int answer = JOptionPane.showConfirmDialog(null, "Catalog ".concat(dbName).concat(" does not exist. Create?"),"Error! Catalog not found!", JOptionPane.YES_NO_OPTION);
                if (answer == JOptionPane.YES_OPTION){
                    DBTools.createCatalog(conn, dbName);
                }else {
                    return false;
                }
            }
            // setCatalog has to succeed before validation, because the table checks run against
            // the connection's current catalog.
            if (DBTools.setCatalog(conn, dbName)){
                // When validation fails, for example a table that could not be created, the result
                // becomes that of createTables. That call reports through dialogs when tables
                // already exist.
                if (!validateDatabase(conn, dbName)){
                    return createTables(conn);
                }
            }else return false;
            return true;
        }
        return false;
    }   
    
    /**
     * Creates the five tables parent first, each with its foreign key to the table before it. A
     * table that is already present is skipped and reported in a dialog.
     */
    private static boolean createTables(Connection conn) {
        // Each successful or failed createTable overwrites status, so the result reflects only the
        // last table this call tried to create. When every table already exists, no create runs
        // and false is returned.
        boolean status = false;
        if (conn != null) {
            String tblName = "PATIENTS";
            // Only PATIENTS gets a structure check when it already exists. The other tables just
            // report that they exist.
            if (!DBTools.tableExists(conn, tblName)) {
                status = DBTools.createTable(conn, tblName, tblDefPatient, tblDefPatient[0][0],null, null);
            } else {
                String msg = "Table (".concat(tblName).concat(") already exists in DB");
                if (!DBTools.validateTableStructure(conn, tblName, tblDefPatient))
                    msg = msg.concat(" but has altered structure");
                JOptionPane.showMessageDialog(null, msg);
            }
            // Checking again after the create attempt logs, at INFO level, a table that is still
            // missing. The method does not stop and goes on to the child tables anyway.
            if (!DBTools.tableExists(conn, tblName)) {
                Logger.getLogger(DBbuilder.class.getName()).log(Level.INFO, "Table: ".concat(tblName).concat(" does not yet exist!"));
            }
            tblName = "STUDIES";
            if (!DBTools.tableExists(conn, tblName)) {
                // The foreign key is the second definition row, PATIENTID, pointing at PATIENTS.
                // SERIES, ANALYSIS and OBJECTS follow the same pattern with their own parents.
                status = DBTools.createTable(conn, tblName, tblDefStudy, tblDefStudy[0][0],tblDefStudy[1][0],"PATIENTS");
            } else {
                JOptionPane.showMessageDialog(null, "Table: ".concat(tblName).concat(" already exists in DB!"));
            }
            if (!DBTools.tableExists(conn, tblName)) {
                Logger.getLogger(DBbuilder.class.getName()).log(Level.INFO, "Table: ".concat(tblName).concat(" does not yet exist!"));
            }
            tblName = "SERIES";
            if (!DBTools.tableExists(conn, tblName)) {
                status = DBTools.createTable(conn, tblName, tblDefSeries, tblDefSeries[0][0], tblDefSeries[1][0],"STUDIES");
            } else {
                JOptionPane.showMessageDialog(null, "Table: ".concat(tblName).concat(" already exists in DB!"));
            }
            if (!DBTools.tableExists(conn, tblName)) {
                Logger.getLogger(DBbuilder.class.getName()).log(Level.INFO, "Table: ".concat(tblName).concat(" does not yet exist!"));
            }
            tblName = "ANALYSIS";
            if (!DBTools.tableExists(conn, tblName)) {
                status = DBTools.createTable(conn, tblName, tblDefAnalysis, tblDefAnalysis[0][0], tblDefAnalysis[1][0],"SERIES");
            } else {
                JOptionPane.showMessageDialog(null, "Table: ".concat(tblName).concat(" already exists in DB!"));
            }
            if (!DBTools.tableExists(conn, tblName)) {
                Logger.getLogger(DBbuilder.class.getName()).log(Level.INFO, "Table: ".concat(tblName).concat(" does not yet exist!"));
            }
            tblName = "OBJECTS";
            if (!DBTools.tableExists(conn, tblName)) {
                status = DBTools.createTable(conn, tblName, tblDefObjects, tblDefObjects[0][0], tblDefObjects[1][0],"ANALYSIS");
            } else {
                JOptionPane.showMessageDialog(null, "Table: ".concat(tblName).concat(" already exists in DB!"));
            }                    
         }
        // status keeps false when conn is null.
        return status;
    }

    // escapes a value placed inside a quoted SQL string literal
    private static String escapeSql(String value) {
        // null passes through unchanged. String.format then prints it as the text "null" inside
        // the quotes.
        if (value == null)
            return null;
        // Backslashes are doubled and each single quote becomes two quotes. For example, the text
        // d'x\y becomes d''x\\y. Both the quote and the backslash then stay inside the quoted
        // literal of the lookup SQL.
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    
    /**
     * Returns the PATIENTID of the matching or newly inserted row, or -1 when conn or ds is null,
     * the insert affects no rows, or any SQLException is thrown. SQLExceptions are logged, never
     * rethrown.
     */
    public static long putPatientRow(Connection conn, DicomSeries ds, boolean includeMR){
        long idx = -1;
        if (conn != null) {
            if (ds != null) {
                try {
                    // Reading the catalog only logs which database is in use. A failure here is
                    // logged and the method continues.
                    String db = conn.getCatalog();
                    Logger.getLogger(DBbuilder.class.getName()).log(Level.INFO, String.format("Database '%s' selected.",db));
                } catch (SQLException ex) {
                    Logger.getLogger(DBbuilder.class.getName()).log(Level.SEVERE, null, ex);
                }
                // check to see if patient already exists
                String sqlStr = getPatientIdx;
                try {
                    // Element 0 is stored as the last name and element 1 as the first name. An
                    // array of length 0 or 1 leaves the missing parts as empty strings. Each part
                    // is passed through cleanStr with 64, the width of its VARCHAR column.
                    String[] pname = ds.getPatientNames();
                    String lname = "";
                    if (pname.length > 0)
                        lname = StringUtilities.cleanStr(pname[0], 64);
                    String fname = "";
                    if (pname.length > 1)
                        fname = StringUtilities.cleanStr(pname[1], 64);
                    String mr = "";
                    // Without includeMR the record is stored as an empty string. It is also looked
                    // up as an empty string, so such rows match only other rows without a record.
                    if (includeMR)
                        mr = StringUtilities.cleanStr(ds.getPatientID(), 16);
                    Statement st = conn.createStatement();
                    // The same cleaned values are escaped for the formatted lookup and bound
                    // unescaped to the insert. Escaping is only needed where values are pasted
                    // into SQL text.
                    sqlStr = String.format(sqlStr, escapeSql(lname), escapeSql(fname), escapeSql(mr));
                    ResultSet rs = st.executeQuery(sqlStr);
                    // Only the first matching row is read. If duplicates exist, the key of
                    // whichever row the database returns first is used.
                    if (rs.next()){
                        idx = rs.getLong(1);
                    }else {
                        // The bound statement is cast to the MySQL driver class. Any other
                        // driver's PreparedStatement would throw ClassCastException here.
                        sqlStr = insertPatientRow;
                        PreparedStatement ps = (PreparedStatement) conn.prepareStatement(sqlStr);
                        if (ps != null){
                            int row = 1;
                            ps.setString(row++, lname);
                            ps.setString(row++, fname);
                            ps.setString(row++, mr);
                            int numRowsAffected = ps.executeUpdate();
                            if (numRowsAffected > 0){
                                // The identity query reuses the Statement st. Because a Statement
                                // keeps one open ResultSet at a time, the lookup result is
                                // replaced by this one, which is the one closed below. The while
                                // loop keeps the last value read.
                                rs = st.executeQuery(sqlIdentity);
                                while (rs.next())
                                    idx = rs.getLong(1);
                            }
                        }
                    }
                    rs.close();
                } catch (SQLException ex) {
                    Logger.getLogger(DBbuilder.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return idx;
    }
    
    /**
     * Follows the same find-or-insert pattern as putPatientRow, with PatientID as the parent key.
     * BloodGlucose is stored as given and is not read from ds. The result is -1 when conn or ds is
     * null, the insert fails or an SQLException is thrown.
     */
    public static long putStudyRow(Connection conn, DicomSeries ds, double BloodGlucose, long PatientID){
        long idx = -1;
        if (conn != null) {
            if (ds != null) {
                // check to see if study already exists
                String sqlStr = getStudyIdx;
                try {
                    // The trimmed UID is used for both the lookup and the insert, so stray spaces
                    // around the value do not create a second row.
                    String uid = ds.getStudyUID().trim();
                    Statement st = conn.createStatement();
                    sqlStr = String.format(sqlStr, PatientID, escapeSql(uid));
                    ResultSet rs = st.executeQuery(sqlStr);
                    if (rs.next()){
                        idx = rs.getLong(1);
                    }else {
                        sqlStr = insertStudyRow;
                        PreparedStatement ps = (PreparedStatement) conn.prepareStatement(sqlStr);
                        if (ps != null){
                            int row = 1;
                            ps.setLong(row++, PatientID);
                            ps.setString(row++, ds.getStudyDescription());
                            ps.setString(row++, uid);
                            // The DATETIME value is sent as a formatted string, year-month-day
                            // hour:minute:second from the same date argument through %<. The
                            // database has to parse it back into a date.
                            ps.setString(row++, String.format("%tY-%<tm-%<td %<tH:%<tM:%<tS", ds.getStudyDateTime()));
                            // INJACTIVITY is the decay-corrected total dose computed with the
                            // VENDOR SUV method, whatever method the analysis itself uses.
                            ps.setDouble(row++, ds.getRadionuclideTotalDoseDecayCorrected(DicomSUVInterface.SUVMETHOD.VENDOR));
                            ps.setDouble(row++, BloodGlucose);
                            ps.setDouble(row++, ds.getPatientWeight());
                            ps.setDouble(row++, ds.getPatientHeight());
                            ps.setString(row++, ds.getPatientSex());
                            ps.setString(row++, ds.getManufModelName());
                            ps.setString(row++, ds.getSoftwareVersion());
                            int numRowsAffected = ps.executeUpdate();
                            // A key is read back only when the insert reported at least one
                            // affected row. Otherwise idx stays -1.
                            if (numRowsAffected > 0){
                                rs = st.executeQuery(sqlIdentity);
                                while (rs.next())
                                    idx = rs.getLong(1);
                            }
                        }
                    }
                    rs.close();
                    st.close();
                } catch (SQLException ex) {
                    Logger.getLogger(DBbuilder.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return idx;
    }  
    
    /**
     * Finds or inserts the series under StudyID. The find-or-insert and -1 rules are the same as
     * in putStudyRow.
     */
    public static long putSeriesRow(Connection conn, DicomSeries ds, long StudyID){
        long idx = -1;
        if (conn != null) {
            if (ds != null) {
                // check to see if series already exists
                String sqlStr = getSeriesIdx;
                try {
                    String uid = ds.getSeriesUID().trim();
                    Statement st = conn.createStatement();
                    // The lookup uses the trimmed series UID and the insert stores
                    // getSeriesUID().trim() again, so both see the same text.
                    sqlStr = String.format(sqlStr, StudyID, escapeSql(uid));
                    ResultSet rs = st.executeQuery(sqlStr);
                    if (rs.next()){
                        idx = rs.getLong(1);
                    }else {
                        sqlStr = insertSeriesRow;
                        PreparedStatement ps = (PreparedStatement) conn.prepareStatement(sqlStr);
                        if (ps != null){
                            int row = 1;
                            ps.setLong(row++, StudyID);
                            ps.setString(row++, ds.getSeriesDescription().trim());
                            ps.setString(row++, ds.getSeriesUID().trim());
                            ps.setString(row++, String.format("%tY-%<tm-%<td %<tH:%<tM:%<tS", ds.getSeriesDateTime()));
                            ps.setString(row++, ds.getRadionuclideUptakeTime());
                            ps.setString(row++, ds.getRadionuclide());
                            ps.setString(row++, ds.getCollimatorType());
                            ps.setString(row++, ds.getReconstructionMethod());
                            // The matrix size is stored as frame count, row count (height) and
                            // column count (width), matching MATRIX_Z, MATRIX_Y and MATRIX_X.
                            ps.setInt(row++, ds.getNumFrames());
                            ps.setInt(row++, ds.getHeight());
                            ps.setInt(row++, ds.getWidth());
                            // Spacing and origin are requested per axis with the characters 'Z',
                            // 'Y' and 'X', in the same Z, Y, X order as the columns.
                            ps.setDouble(row++, ds.getPixelSpacing('Z'));
                            ps.setDouble(row++, ds.getPixelSpacing('Y'));
                            ps.setDouble(row++, ds.getPixelSpacing('X'));
                            ps.setDouble(row++, ds.getOrigin('Z'));
                            ps.setDouble(row++, ds.getOrigin('Y'));
                            ps.setDouble(row++, ds.getOrigin('X'));
                            int numRowsAffected = ps.executeUpdate();
                            if (numRowsAffected > 0){
                                rs = st.executeQuery(sqlIdentity);
                                while (rs.next())
                                    idx = rs.getLong(1);
                            }
                        }
                    }
                    rs.close();
                    st.close();
                } catch (SQLException ex) {
                    Logger.getLogger(DBbuilder.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return idx;
    }  

    /**
     * Inserts one analysis row built from the controls in pcp1 and the values passed in. When that
     * insert succeeds and voiObjects is not null, it stores the objects under the new key. It
     * returns the new or matching ANALYSISID, or -1. pcp1, suvType and the texture settings are
     * dereferenced without null checks once the insert starts.
     */
    public static long putAnalysisRow(Connection conn,
                                      DicomSeries ds, 
                                      PMainControlContainer pcp1, 
                                      double threshold,
                                      DicomSUVInterface.SUVTYPE suvType,
                                      coords3D liverCentroid,
                                      VOISample autoLiverSample,
                                      VOIObjVector voiObjects,
                                      boolean isLiverAdjusted, 
                                      int confidence,
                                      String comment,
                                      long SeriesID,
                                      boolean includeAllObjects,
                                      long startTime,
                                      boolean saveSegmentation,
                                      ByteArrayOutputStream baos){
        long idx = -1;
        if (conn != null) {
            if (ds != null) {
                // check to see if analysis already exists
                String sqlStr = getAnalysisIdx;
                try {
                    // A single Calendar is taken once and used both in the lookup and as the
                    // stored DATE. An existing row can match only if one was stored for this
                    // series within the same second.
                    Calendar now = DateAndTime.getRightNow();
                    Statement st = conn.createStatement();
                    sqlStr = String.format(sqlStr, SeriesID, now);
                    ResultSet rs = st.executeQuery(sqlStr);
                    // When a matching row is found, its key is returned and no objects are written
                    // for this call.
                    if (rs.next()){
                        idx = rs.getLong(1);
                    }else {
                        sqlStr = insertAnalysisRow;
                        PreparedStatement ps = (PreparedStatement) conn.prepareStatement(sqlStr);
                        if (ps != null){
                            int row = 1;
                            ps.setLong(row++, SeriesID);
                            ps.setString(row++, String.format("%tY-%<tm-%<td %<tH:%<tM:%<tS", now));
                            // REFMETHOD is chosen in order. A forced liver value gives MANUAL even
                            // if isLiverAdjusted is true. Otherwise isLiverAdjusted gives
                            // AUTO-ADJ, and anything else gives AUTOMATIC.
                            ps.setString(row++, pcp1.getPercistControls().isLiverValueForced()?"MANUAL":(isLiverAdjusted)?"AUTO-ADJ":"AUTOMATIC");
                            ps.setDouble(row++, threshold);
                            ps.setString(row++, suvType.toString());
                            ps.setString(row++, pcp1.getPercistControls().getDiseaseThresholdCalculationDescription());         
                            ps.setDouble(row++, pcp1.getPercistControls().getMeanModifier()); 
                            ps.setDouble(row++, pcp1.getPercistControls().getSDModifier()); 
                            ps.setDouble(row++, pcp1.getPercistControls().getInitFloor());
                            ps.setDouble(row++, pcp1.getPercistControls().getTermSD());
                            ps.setString(row++, pcp1.getPercistControls().getSUVMethod().toString());
                            ps.setString(row++, pcp1.getPercistControls().getDetectMethod().toString());
                            ps.setBoolean(row++, pcp1.getPercistControls().removeContraLateralData()); 
                            ps.setBoolean(row++, pcp1.getPercistControls().smoothData()); 
                            ps.setDouble(row++, pcp1.getPercistControls().getFilterRadius());
                            // Without a liver sample, LIVERMEAN and LIVERSD are stored as 0.0
                            // rather than NULL.
                            ps.setDouble(row++, (autoLiverSample!=null) ? autoLiverSample.getMean():0.0);
                            ps.setDouble(row++, (autoLiverSample!=null) ? autoLiverSample.getStDeviation():0.0);
                            // The centroid's slice, row and column indices are converted by ds
                            // into positions before storing. A missing centroid stores 0.0 for all
                            // three.
                            ps.setDouble(row++, (liverCentroid!=null) ? ds.getSliceLocation(liverCentroid.getZ()):0.0);
                            ps.setDouble(row++, (liverCentroid!=null) ? ds.getPositionAtRow(liverCentroid.getY()):0.0);
                            ps.setDouble(row++, (liverCentroid!=null) ? ds.getPositionAtColumn(liverCentroid.getX()):0.0);
                            ps.setString(row++, pcp1.getPercistControls().getSamplingMethod().toString());                            
                            int gm = pcp1.getPercistControls().getGrowMethod();
                            // Maps the grow-method code to the ENUM: 1 becomes FACES, 2 becomes
                            // EDGES and any other value, for example 3 or 0, becomes COMPLETE.
                            ps.setString(row++, (gm==1)?"FACES":
                                                    ((gm==2)?"EDGES":"COMPLETE"));
                            ps.setString(row++, pcp1.getPercistControls().getObjDetector().toString());
                            ps.setString(row++, pcp1.getPercistControls().getObjDelineator().toString());
                            // A NaN setting is stored as -1.0. Each getter is called twice, once
                            // for the NaN test and once for the value.
                            ps.setDouble(row++, Double.isNaN(pcp1.getPercistControls().getPAXDensity())?-1.0:pcp1.getPercistControls().getPAXDensity());
                            ps.setDouble(row++, Double.isNaN(pcp1.getPercistControls().getPAXRSD())?-1.0:pcp1.getPercistControls().getPAXRSD());
                            ps.setDouble(row++, pcp1.getPercistControls().getPercentOfMax());
                            ps.setInt(row++, pcp1.getPercistControls().getMinObjectSize());                            
                            int vcc = pcp1.getPercistControls().getVOIClusterConnectivity();
                            // The cluster connectivity code uses the same mapping as the grow
                            // method: 1 is FACES, 2 is EDGES and anything else is COMPLETE.
                            ps.setString(row++, (vcc==1)?"FACES":
                                                    ((vcc==2)?"EDGES":"COMPLETE"));
                            // The next nine values, columns 30 to 38, all come from this one
                            // TextureSettings object. TEXTURE_FIXED_DEPTH receives
                            // getGrayLevels().
                            TextureSettings ts = pcp1.getPercistControls().getTextureSettings();
                            ps.setString(row++, ts.isDomainGlobal()?"GLOBAL":"LOCAL");
                            ps.setString(row++, ts.isLevelConstraintFixed()?"FIXED":"VARIABLE");
                            ps.setDouble(row++, ts.variableGrayLevelDepth());                            
                            ps.setInt(row++, ts.getGrayLevels());
                            ps.setInt(row++, ts.getTheta());
                            ps.setBoolean(row++, ts.isThetaInclusive());
                            ps.setBoolean(row++, ts.isVoxelIsotropic());
                            ps.setBoolean(row++, ts.isSymmetryForced());
                            ps.setBoolean(row++, ts.isCOlimitedToVOI());
                            ps.setInt(row++, confidence); 
                            ps.setString(row++, comment);
                            // The stop time is taken here, just before the insert, so ANALYSISTIME
                            // covers the time from the caller's startTime to this save.
                            long stopTime = DateAndTime.getRightNow().getTimeInMillis();
                            // Milliseconds are converted to seconds. For example, start 1000 and
                            // stop 13500 give 12500 ms, which is 12.5.
                            double analysisTime = (double) (stopTime - startTime)/1000d;
                            ps.setDouble(row++, analysisTime);
                            System.out.println(String.format("Start Time: %d\tStop Time: %d\tElapsed: %.2f", startTime, stopTime, analysisTime));
                            // The image is bound from a copy of the stream's bytes. When no stream
                            // is given, IMAGE is set to a SQL NULL BLOB, so column 42 is always
                            // bound.
                            if (baos != null) {
                                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                                ps.setBinaryStream(row++, bais);
                            } else ps.setNull(row++,java.sql.Types.BLOB);
                            int numRowsAffected = ps.executeUpdate();
                            // Object rows are written only after the analysis insert succeeds,
                            // because they need its key as their foreign key.
                            if (numRowsAffected > 0){
                                rs = st.executeQuery(sqlIdentity);
                                while (rs.next())
                                    idx = rs.getLong(1);
                                // putObjectsRow's return value is ignored. Objects are inserted
                                // one at a time without a transaction, so an exception partway
                                // leaves earlier object rows in place.
                                if (voiObjects != null)
                                    putObjectsRow(conn, ds, voiObjects, idx, saveSegmentation, includeAllObjects);
                            }
                        }
                    }
                    rs.close();
                } catch (SQLException ex) {
                    Logger.getLogger(DBbuilder.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return idx;
    } 
    
    /**
     * Gives the Euclidean distance between two 3D points passed axis by axis. For example, (3,4,0)
     * and (0,0,0) give sqrt(9+16+0), which is 5.
     */
    private static double distance(double z0, double z1, double y0, double y1, double x0, double x1){
        return Math.sqrt((z0-z1)*(z0-z1) + (y0-y1)*(y0-y1) + (x0-x1)*(x0-x1));
    }
    
    /**
     * Inserts one OBJECTS row per selected object under AnalysisID, preparing a new statement for
     * each. An SQLException stops the loop, and the rows already inserted stay. The method returns
     * idx, which it initialises to -1.
     */
    private static long putObjectsRow(Connection conn, DicomSeries ds, VOIObjVector voiObjects, long AnalysisID, boolean saveSegmentation, boolean includeAllObjects){
        long idx = -1;
        if (conn != null) {
            // An empty or null object list inserts nothing.
            if (ds != null && voiObjects != null && voiObjects.size() > 0) {
                try {
                    Statement st = conn.createStatement();
                    // Cell volume is the product of the three spacings divided by 1000. For
                    // example, spacings 4, 4 and 2 give 32/1000, which is 0.032 per voxel, so an
                    // object of 500 voxels stores VOLUME 16.0.
                    double cell_volume = ds.getPixelSpacing('X')*ds.getPixelSpacing('Y')*ds.getPixelSpacing('Z')/1000.0;
                    // conversion of image slice and row/col data to database image data provided by ds
                    int obj = 0;
                    for (VOIObject vObj : voiObjects) {
                        // An object is stored when it is used in the assembly or when
                        // includeAllObjects is set. ISDISEASE records the first of these, so the
                        // rows added by includeAllObjects can be told apart.
                        if (vObj.getUseInAssembly() || includeAllObjects){
                            String sqlStr = insertObjectRow;
                            PreparedStatement ps = (PreparedStatement) conn.prepareStatement(sqlStr);
                            if (ps != null){
                                int row=1;
                                ps.setLong(row++, AnalysisID);
                                // The label counter advances only for stored objects. Labels
                                // therefore run #0001, #0002 and so on without gaps, even when
                                // skipped objects sit in between.
                                ps.setString(row++, String.format("#%04d",++obj));
                                ps.setString(row++, vObj.getVOIClass());
                                ps.setDouble(row++, vObj.getDetectorValue());
                                ps.setDouble(row++, vObj.getDetectorSD());
                                ps.setDouble(row++, vObj.getMax());
                                ps.setDouble(row++, vObj.getMean());
                                ps.setDouble(row++, vObj.getMeanSD());
                                ps.setInt(row++, vObj.getCount());
                                // VOLUME is the voxel count times cell_volume. A count of 0 gives
                                // 0.0.
                                ps.setDouble(row++, (double) vObj.getCount() * cell_volume);
                                ps.setDouble(row++, vObj.getTLG());
                                ps.setLong(row++, vObj.getConnections());
                                ps.setLong(row++, vObj.getExposures());
                                ps.setInt(row++, vObj.getClusters());
                                ps.setDouble(row++, vObj.getGeomMean());
                                ps.setDouble(row++, vObj.getHarmMean());
                                ps.setDouble(row++, vObj.getSkew());
                                ps.setDouble(row++, vObj.getKurtosis());
                                ps.setDouble(row++, vObj.getCV());
                                ps.setDouble(row++, vObj.getEnergy());
                                ps.setDouble(row++, vObj.getEntropy());
                                ps.setDouble(row++, vObj.getASM());
                                ps.setDouble(row++, vObj.getIDM());
                                ps.setDouble(row++, vObj.getContrast());
                                ps.setDouble(row++, vObj.getDissimilarity());
                                ps.setDouble(row++, vObj.getCorrelation());
                                ps.setDouble(row++, vObj.getAutocorrelation());
                                ps.setDouble(row++, vObj.getClusterTendency());
                                ps.setDouble(row++, vObj.getClusterShade());
                                ps.setDouble(row++, vObj.getClusterProminence());
                                // Peak, max, geometric centre and centre of mass are each
                                // converted from slice, row and column indices to positions by ds,
                                // in the same Z, Y, X order as the columns.
                                ps.setDouble(row++, ds.getSliceLocation(vObj.getDetectorCoord().getZ()));
                                ps.setDouble(row++, ds.getPositionAtRow(vObj.getDetectorCoord().getY()));
                                ps.setDouble(row++, ds.getPositionAtColumn(vObj.getDetectorCoord().getX()));
                                ps.setDouble(row++, ds.getSliceLocation(vObj.getMaxCoord().getZ()));
                                ps.setDouble(row++, ds.getPositionAtRow(vObj.getMaxCoord().getY()));
                                ps.setDouble(row++, ds.getPositionAtColumn(vObj.getMaxCoord().getX()));
                                ps.setDouble(row++, ds.getSliceLocation(vObj.getCenter().getZ()));
                                ps.setDouble(row++, ds.getPositionAtRow(vObj.getCenter().getY()));
                                ps.setDouble(row++, ds.getPositionAtColumn(vObj.getCenter().getX()));
                                ps.setDouble(row++, ds.getSliceLocation(vObj.getCenterOfMass().getZ()));
                                ps.setDouble(row++, ds.getPositionAtRow(vObj.getCenterOfMass().getY()));
                                ps.setDouble(row++, ds.getPositionAtColumn(vObj.getCenterOfMass().getX()));
                                // The distance is measured between the converted positions, not
                                // the raw indices. This gives the offset in image units between
                                // the centre of mass and the geometric centre.
                                double d = distance(
                                            ds.getSliceLocation(vObj.getCenterOfMass().getZ()),ds.getSliceLocation(vObj.getCenter().getZ()),
                                            ds.getPositionAtRow(vObj.getCenterOfMass().getY()),ds.getPositionAtRow(vObj.getCenter().getY()),
                                            ds.getPositionAtColumn(vObj.getCenterOfMass().getX()),ds.getPositionAtColumn(vObj.getCenter().getX()));
                                ps.setDouble(row++, d);
                                ps.setBoolean(row++, vObj.getUseInAssembly());
                                ps.setNull(row++,java.sql.Types.BLOB);
                                // The affected-row count is not checked, and the statement is not
                                // closed in this loop.
                                ps.executeUpdate();
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(DBbuilder.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return idx;
    }      
}
