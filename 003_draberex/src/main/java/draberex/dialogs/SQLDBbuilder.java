/*
 * Reads a four-level hierarchy of patients, studies, series and image files from database tables
 * over JDBC and returns each level as plain string arrays. Callers walk it from the top down. A
 * patient row's ID is passed to getStudyRows, the last element of a study row is passed to
 * getSeriesRows, and the last element of a series row is passed to getImageRows. Each query method
 * returns null when the connection is null, when its table is missing or when a SQLException
 * occurs. It returns an empty array when no rows match.
 */
package draberex.dialogs;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import utils.DBTools;
import utils.dbTableIntegrity;

public class SQLDBbuilder implements dbTableIntegrity {
    
    public static final String sqlIdentity = "SELECT @@identity";

    //table DBpatient
    public static final String[][] tblDefPatient = {
        {"PatientID", "VARCHAR (64)"},
        {"PatientNam", "VARCHAR (64) NOT NULL"},
        {"PatientSex", "VARCHAR (16)"}
    };

    /**
     * Template with two %s slots, filled by String.format with a name and then a sex, that selects
     * the PatientID of matching rows. Its column names are read from tblDefPatient, so the text
     * follows that array.
     */
    public static final String getPatientIdx = "SELECT " + tblDefPatient[0][0] + " FROM PATIENTS WHERE " +
                                               tblDefPatient[1][0] + "='%s' AND " + tblDefPatient[2][0] + "='%s'";
    
    //table dbstudy
    public static final String[][] tblDefStudy = {
        {"StudyInsta", "VARCHAR (64)"},
        {"StudyDate", "CHAR (8)"},
        {"StudyTime", "VARCHAR (16)"},
        {"StudyDescr", "VARCHAR (64)"},
        {"PatientID", "VARCHAR (64)"}
    };

    //table dbseries
    public static final String[][] tblDefSeries = {
        {"SeriesInst", "VARCHAR (64)"},
        {"SeriesDate", "CHAR (8)"},
        {"SeriesTime", "VARCHAR (16)"},
        {"Modality", "VARCHAR (16)"},
        {"SeriesDesc", "VARCHAR (64)"},
        {"StudyInsta", "VARCHAR (64)"}
    };

    //table dbimages
    public static final String[][] tblDefImages = {
        {"SeriesInst", "VARCHAR (64)"},
        {"ObjectFile", "VARCHAR (254)"}
    };
    
    //SQL syntax
    public static final String getPatientRows = "SELECT PatientID, PatientNam, PatientSex FROM DICOMPatients";
    /**
     * Returns one {PatientID, PatientNam, PatientSex} array per row. A null order leaves the rows
     * in the database's own order; otherwise order is appended verbatim as an ORDER BY clause.
     */
    public static String[][] getPatientRows(Connection conn, String order) {
        if ((conn == null) || (!DBTools.tableExists(conn, "DICOMPatients"))) return null;
        // For example, order "PatientNam DESC" yields "... FROM DICOMPatients ORDER BY PatientNam
        // DESC".
        String sqlStr = getPatientRows.concat(( (order != null) ? " ORDER BY ".concat(order) : ""));
        try {
            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery(sqlStr);
            ArrayList<String[]> results = new ArrayList<>();
            while (rs.next()) {
                String id = rs.getString(1);
                String name = rs.getString(2);
                String sex = rs.getString(3);
                String[] entry = new String[3];
                entry[0] = id;
                entry[1] = name;
                entry[2] = sex;
                results.add(entry);
            }
            // An empty result gives a zero-length array, which callers can tell apart from the
            // null that signals failure.
            return results.toArray(new String[0][0]);
        } catch (SQLException ex) {
            // After logging, control falls through to the final return null.
            Logger.getLogger(SQLDBbuilder.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    public static final String getStudyRows = "SELECT StudyInsta, StudyDate, StudyTime, StudyDescr FROM DICOMStudies WHERE PatientID='%s' ORDER BY StudyDate";
    /**
     * Binds patID as the single parameter, so quotes inside it need no escaping. The query returns
     * rows sorted by StudyDate.
     */
    public static String[][] getStudyRows(Connection conn, String patID) {
        if ((conn == null) || (!DBTools.tableExists(conn, "DICOMStudies"))) return null;
        String sqlStr = getStudyRows;
        try {
            // the quoted placeholder becomes a bound parameter
            PreparedStatement st = conn.prepareStatement(sqlStr.replace("'%s'", "?"));
            st.setString(1, patID);
            ResultSet rs = st.executeQuery();
            ArrayList<String[]> results = new ArrayList<>();
            while (rs.next()) {
                String studyInst = rs.getString(1);
                String studyDate = rs.getString(2);
                String studyTime = rs.getString(3);
                String studyDesc = rs.getString(4);
                // The order here differs from the SELECT: rows are {date, time, description,
                // instance}, with the instance ID last.
                String[] entry = new String[4];
                entry[0] = studyDate;
                entry[1] = studyTime;
                entry[2] = studyDesc;
                entry[3] = studyInst;
                results.add(entry);
            }
            return results.toArray(new String[0][0]);
        } catch (SQLException ex) {
            Logger.getLogger(SQLDBbuilder.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public static final String getSeriesRows = "SELECT SeriesInst, SeriesDate, SeriesTime, SeriesDesc, Modality FROM DICOMSeries WHERE StudyInsta='%s' ORDER BY SeriesTime";
    /**
     * Returns rows of {date, time, modality, description, instance}, ordered by time.
     */
    public static String[][] getSeriesRows(Connection conn, String studyInstance) {
        // Same guard as the other queries: a null connection or a missing table gives null before
        // any SQL runs.
        if ((conn == null) || (!DBTools.tableExists(conn, "DICOMSeries"))) return null;
        String sqlStr = getSeriesRows;
        try {
            // Uses the same placeholder-to-parameter conversion as getStudyRows, binding the study
            // instance ID.
            PreparedStatement st = conn.prepareStatement(sqlStr.replace("'%s'", "?"));
            st.setString(1, studyInstance);
            ResultSet rs = st.executeQuery();
            ArrayList<String[]> results = new ArrayList<>();
            while (rs.next()) {
                String seriesInst = rs.getString(1);
                String seriesDate = rs.getString(2);
                String seriesTime = rs.getString(3);
                String seriesDesc = rs.getString(4);
                String modality = rs.getString(5);
                // Rearranged to {date, time, modality, description, instance}, which is the same
                // order SeriesNode's label uses.
                String[] entry = new String[5];
                entry[0] = seriesDate;
                entry[1] = seriesTime;
                entry[2] = modality;
                entry[3] = seriesDesc;
                entry[4] = seriesInst;
                results.add(entry);
            }
            return results.toArray(new String[0][0]);
        } catch (SQLException ex) {
            Logger.getLogger(SQLDBbuilder.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public static final String getImageRows = "SELECT ObjectFile FROM DICOMImages WHERE SeriesInst='%s'";
    /**
     * Returns a full path for each image row of the series. The order is whatever the database
     * yields, since the query has no ORDER BY. pathTo must be non-null whenever any row exists,
     * because concat is called on it.
     */
    public static String[] getImageRows(Connection conn, String seriesInstance, String pathTo) {
        if ((conn == null) || (!DBTools.tableExists(conn, "DICOMImages"))) return null;
        String sqlStr = getImageRows;
        try {
            PreparedStatement st = conn.prepareStatement(sqlStr.replace("'%s'", "?"));
            st.setString(1, seriesInstance);
            ResultSet rs = st.executeQuery();
            ArrayList<String> results = new ArrayList<>();
            while (rs.next()) {
                // For example, pathTo "/data" and a stored "img1.dcm" give "/data/img1.dcm" where
                // the separator is '/'. A null ObjectFile makes concat throw a
                // NullPointerException.
                String objectFile = pathTo.concat(File.separator).concat(rs.getString(1));
                results.add(objectFile);
            }
            return results.toArray(new String[0]);
        } catch (SQLException ex) {
            Logger.getLogger(SQLDBbuilder.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
