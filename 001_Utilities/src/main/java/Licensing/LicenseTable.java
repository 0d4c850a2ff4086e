/*
 * Table model over an in-memory list of ApplicationKeySet objects, one row per key set showing
 * name, major and minor version and public key text. Key sets enter the list from the creation
 * dialog through addApplicationKeySet, or from files read with Java serialization. A .keyset file
 * holds one serialized key set, and a library holds several written back to back. The view passes
 * its selected row index to the save and dialog methods, which look the key set up by position, so
 * list order must match row order. All cells are read-only.
 */
package Licensing;

import Utilities.ApplicationKeySet;
import Utilities.License;
import Utilities.LicenseRequestDlg;
import Utilities.LicenseTestDlg;

import java.awt.Frame;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

class LicenseTable extends AbstractTableModel {

    // Logger
    private static final Logger LOGGER = Logger.getLogger(LicenseTable.class.getName());

    String[] headings = new String[]{
        "Application", "Major Version", "Minor Version", "Public Key"};
    /**
     * Backing list, where table row i is element i; a non-empty library load replaces it
     * wholesale.
     */
    ArrayList<ApplicationKeySet> AppKeySet = new ArrayList<>();

    public void addApplicationKeySet(ApplicationKeySet aks) {
        // Duplicates by equals are ignored, so adding the same key set twice leaves one row. The
        // insert event names only the new last row.
        if (!AppKeySet.contains(aks)) {
            AppKeySet.add(aks);
            fireTableRowsInserted(AppKeySet.size() - 1, AppKeySet.size() - 1);
        }
    }

    /**
     * Loads either a single application key set or a library of application key
     * sets depending on the file extension.
     *
     * @param filename Path and name of file to load.
     */
    public void loadApplicationKey(String filename) {
        // Loading depends on the extension. "*.keyset" files are loaded as a
        // single key set, anything else as a library.
        if (filename.endsWith(".keyset")) {
            // For example, "app.keyset" is read as one key set, while "app.keylib" or plain "app"
            // is read as a library.
            loadApplicationKeySet(filename);
        } else {
            loadApplicationKeyLibrary(filename);
        }
    }

    /**
     * Loads an object (assumed to be an application key set) from a file and
     * adds it to the list.
     *
     * @param filename Path and name of file to load.
     */
    private void loadApplicationKeySet(String filename) {
        try {
            // The stream is closed in finally whether or not readObject succeeds. I/O and
            // unknown-class errors are logged, and the list is then left unchanged.
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(filename));
            try {
                ApplicationKeySet aks = (ApplicationKeySet) ois.readObject();
                // If the read was successful, add this key set to the loaded list.
                if (aks != null) {
                    addApplicationKeySet(aks);
                    this.fireTableDataChanged();
                }
            } catch (ClassNotFoundException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            } finally {
                ois.close();
            }
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads a library of application key sets and replaces this table's list
     * with the new list.
     *
     * @param filename Path and name of file to load.
     */
    private void loadApplicationKeyLibrary(String filename) {
        try {
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(filename));
            try {
                ArrayList<ApplicationKeySet> newAppKeySet = new ArrayList<>();
                boolean done = false;
                // Read key sets until the end of the stream is reached
                while (!done) {
                    try {
                        ApplicationKeySet aks = (ApplicationKeySet) ois.readObject();
                        newAppKeySet.add(aks);
                    } catch (IOException ex) {
                        done = true;
                    }
                }
                // An empty or unreadable library leaves the current list as it is; otherwise the
                // list is replaced rather than merged, and no duplicate check is made.
                if (newAppKeySet.size() > 0) {
                    AppKeySet = newAppKeySet;
                    this.fireTableDataChanged();
                }
                ois.close();
            } catch (ClassNotFoundException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            } finally {
                ois.close();
            }
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    public void saveApplicationKeyLibrary(String filename) {
        try {
            // Writes every key set in list order into one stream, the layout
            // loadApplicationKeyLibrary reads back until the end of the stream; an existing file
            // is overwritten.
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(filename));
            for (ApplicationKeySet aks : AppKeySet) {
                oos.writeObject(aks);
            }
            oos.close();
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    public void saveApplicationKeySet(String filename, int IdxKeySet) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(filename));
            // IdxKeySet is the row selected in the view, which is also the position in AppKeySet.
            ApplicationKeySet aks = AppKeySet.get(IdxKeySet);
            oos.writeObject(aks);
            oos.close();
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    public void showKeySetSource(Frame parent, int IdxKeySet) {
        ApplicationKeySet aks = AppKeySet.get(IdxKeySet);
        if (aks != null) {
            LicenseSourceDlg lsd = new LicenseSourceDlg(parent, true);
            lsd.setSourceText(aks.getSourceData());
            lsd.setVisible(true);
        }
    }

    public void requestLicense(Frame parent, int IdxKeySet) {
        ApplicationKeySet aks = AppKeySet.get(IdxKeySet);
        if (aks != null) {
            // A License is built from the key set's name and versions, and its request text is
            // what the dialog shows.
            License license = new License(aks.getAppName(), aks.getMajorVersion(), aks.getMinorVersion());
            LicenseRequestDlg lrd = new LicenseRequestDlg(parent, true);
            lrd.setRequestText(license.getLicenseRequest());
            lrd.setVisible(true);
        }
    }

    public void testLicense(Frame parent, int IdxKeySet) {
        ApplicationKeySet aks = AppKeySet.get(IdxKeySet);
        if (aks != null) {
            // Create a license for this type of key
            new License(aks.getAppName(), aks.getMajorVersion(), aks.getMinorVersion());
            LicenseTestDlg ltd = new LicenseTestDlg(parent, true);
            // The dialog receives the name, both version numbers and the public key as a string,
            // everything it needs to check a license against this key set.
            ltd.setParams(aks.getAppName(), aks.getMajorVersion(), aks.getMinorVersion(), aks.getPublicKeyAsString());
            ltd.setVisible(true);
        }
    }

    public void createLicenseFor(Frame parent, int IdxKeySet) {
        ApplicationKeySet aks = AppKeySet.get(IdxKeySet);
        if (aks != null) {
            // Present the License Generation Dialog
            ClientLicenseGenerator clg = new ClientLicenseGenerator(parent, true);
            // The generator gets the whole key set. After it closes, the chosen expiration is
            // logged in yyyy-MM-dd form through the %tF format.
            clg.setApplicationKeySet(aks);
            clg.setVisible(true);
            Calendar expiration = clg.getLicenseExpiration();
            LOGGER.log(Level.INFO, String.format("%tF", expiration));
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public String getColumnName(int column) {
        return headings[column];
    }

    @Override
    public int getRowCount() {
        return AppKeySet.size();
    }

    @Override
    public int getColumnCount() {
        return headings.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ApplicationKeySet aks = AppKeySet.get(rowIndex);
        // Columns 0 to 2 give name and versions; column 3, and any higher index, falls to the
        // default and returns the public key text.
        switch (columnIndex) {
            case 0:
                return aks.getAppName();
            case 1:
                return aks.getMajorVersion();
            case 2:
                return aks.getMinorVersion();
            default:
                return aks.getPublicKeyAsString();
        }
    }

}
