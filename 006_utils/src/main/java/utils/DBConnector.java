/*
 * A modal Swing dialog that collects the driver, host, port, user and password, and on Connect
 * opens a JDBC connection through DBTools. Once connected, it lists the server's catalogs for
 * selection. Picking a catalog or the "<new>" entry fires a property change on the dialog itself,
 * which formPropertyChange handles by switching catalogs or creating one through the
 * DBAbstractDefinition set with setDBStructure. The str fields mirror the form and move to and
 * from a Properties object. The host, port, user and password setters drop an open connection
 * whenever a value differs from the form.
 */
package utils;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class DBConnector extends JDialog implements DBInterface {

    private static final Logger LOGGER = Logger.getLogger(DBConnector.class.getName());
    
    /**
     * Creates new form DBConnector
     */
    public DBConnector(java.awt.Frame parent, boolean modal) {
        // super must come first, and initComponents must run before myInitComponents.
        // initComponents creates the widgets that myInitComponents fills from the field defaults,
        // which are already assigned here because instance initializers run right after super.
        super(parent, modal);
        initComponents();
        myInitComponents(parent);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jcbDriverList = new javax.swing.JComboBox<>();
        jLabel3 = new javax.swing.JLabel();
        jtfHost = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jtfPort = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        jtfUser = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        jpfPassword = new javax.swing.JPasswordField();
        jbConnectionStatus = new javax.swing.JButton();
        jLabel7 = new javax.swing.JLabel();
        jcbCatalogList = new javax.swing.JComboBox<>();
        jbCloseDialog = new javax.swing.JButton();

        // DISPOSE_ON_CLOSE releases the dialog when it is closed from its frame, unlike the Close
        // button, which only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The dialog listens to its own property changes; this is how selections in the catalog
        // list reach formPropertyChange.
        addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                formPropertyChange(evt);
            }
        });

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jLabel1.setText("Database Server Settings:");

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel2.setText("Driver:");

        // Placeholder items; populateDrivers, called from myInitComponents, replaces them with the
        // registered drivers.
        jcbDriverList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        jcbDriverList.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbDriverListItemStateChanged(evt);
            }
        });

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3.setText("Host:");

        // The placeholder texts here and in the fields below are overwritten by myInitComponents.
        jtfHost.setText("jTextField1");

        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel4.setText("Port:");

        jtfPort.setText("jTextField2");

        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel5.setText("User:");

        jtfUser.setText("jTextField3");

        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel6.setText("Password:");

        jpfPassword.setText("jPasswordField1");
        // Selecting everything on focus lets typing replace the stored password instead of
        // appending to it.
        jpfPassword.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jpfPasswordFocusGained(evt);
            }
        });

        jbConnectionStatus.setText("Connect");
        jbConnectionStatus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbConnectionStatusActionPerformed(evt);
            }
        });

        jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel7.setText("Catalog:");

        // Placeholders cleared by myInitComponents; real entries come from populateCatalogs after
        // Connect.
        jcbCatalogList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        jcbCatalogList.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbCatalogListItemStateChanged(evt);
            }
        });

        jbCloseDialog.setText("Close");
        jbCloseDialog.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCloseDialogActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel2, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel3, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel4, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel5, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel6, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel7))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jtfHost, javax.swing.GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                            .addComponent(jcbDriverList, 0, 162, Short.MAX_VALUE)
                            .addComponent(jtfUser, javax.swing.GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                            .addComponent(jpfPassword, javax.swing.GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                            .addComponent(jtfPort, javax.swing.GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                            .addComponent(jbConnectionStatus)
                            .addComponent(jcbCatalogList, 0, 162, Short.MAX_VALUE)))
                .addComponent(jbCloseDialog, javax.swing.GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );

        // Gives the six right-aligned labels one common width so the input column lines up.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jLabel2, jLabel3, jLabel4, jLabel5, jLabel6, jLabel7});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jcbDriverList, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jtfHost, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jtfPort, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(jtfUser, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel6)
                    .addComponent(jpfPassword, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbConnectionStatus)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(jcbCatalogList, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jbCloseDialog)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>                        

    private void jbConnectionStatusActionPerformed(java.awt.event.ActionEvent evt) {                                                   
        // The button toggles. With no connection, it reads the form into the fields and connects;
        // otherwise it disconnects.
        if (conn == null) {
            strDriver = jcbDriverList.getSelectedItem().toString();
            strHost = jtfHost.getText();
            strPort = jtfPort.getText();
            String url = DBTools.composeURL(strDriver, strHost, strPort);
            // The user name is trimmed, but the password is taken exactly as typed.
            strUser = jtfUser.getText().trim();
            strPassword = String.copyValueOf(jpfPassword.getPassword());
            // A null result means the connection failed, and the button and catalog list keep
            // their disconnected state.
            conn = DBTools.makeConnection(url, strUser, strPassword);
            if (conn != null) {
                jbConnectionStatus.setText("Disconnect");
                populateCatalogs(conn);
                // strCatalog came from setProperties or from the last disconnect. When it is null,
                // setCatalog applies whatever entry the refilled list has selected and reads the
                // catalog back from the connection.
                setCatalog(strCatalog);
            } else {
                dropConnection();
            }
        } else {
            dropConnection();
        }
    }                                                  

    private void populateCatalogs(Connection conn) {
        if (conn != null) {
            try {
                String[] catalogs = DBTools.getCatalogs(conn);
                // Disabling the list makes jcbCatalogListItemStateChanged ignore the selection
                // events raised while clearing and refilling it, so loading fires no catalog
                // change or create request.
                jcbCatalogList.setEnabled(false);
                jcbCatalogList.removeAllItems();
                for (String c : catalogs) {
                    jcbCatalogList.addItem(c);
                }
                // The "<new>" entry is kept last, and formPropertyChange inserts created catalogs
                // at itemCount - 1, just before it. Example: catalogs a and b give a, b, <new>,
                // and creating c gives a, b, c, <new>.
                jcbCatalogList.addItem("<new>");
                jcbCatalogList.setEnabled(true);
            } catch (SQLException ex) {
                // If getCatalogs throws, the list has not been touched yet and keeps its previous
                // contents.
                Logger.getLogger(DBConnector.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Only hides the dialog, so the connection and settings stay readable through getConnection
     * and getProperties after Close.
     */
    private void jbCloseDialogActionPerformed(java.awt.event.ActionEvent evt) {                                              
        this.setVisible(false);
    }                                             

    private void jpfPasswordFocusGained(java.awt.event.FocusEvent evt) {                                        
        jpfPassword.selectAll();
    }                                       

    private void jcbDriverListItemStateChanged(java.awt.event.ItemEvent evt) {                                               
        // strDriver holds the driver used for the open connection, so only selecting a different
        // one, compared case-insensitively, drops it. A deselection goes through setDriver(null),
        // which drops any open connection.
        switch (evt.getStateChange()) {
            case ItemEvent.SELECTED:
                String aDriver = (String) jcbDriverList.getSelectedItem();
                if (!aDriver.equalsIgnoreCase(strDriver)) {
                    dropConnection();
                }
                break;
            case ItemEvent.DESELECTED:
                setDriver(null);
                break;
        }
    }                                              

    private void jcbCatalogListItemStateChanged(java.awt.event.ItemEvent evt) {                                                
        // Events are ignored while the list is disabled, which is how populateCatalogs keeps its
        // refill from firing requests.
        if (jcbCatalogList.isEnabled()) {
            switch (evt.getStateChange()) {
                case ItemEvent.SELECTED:
                    String aCatalog = new String((String) jcbCatalogList.getSelectedItem());
                    if (aCatalog.equalsIgnoreCase("<new>")) {
                        // The old and new values, 0 and 1, differ, so the event is delivered;
                        // firePropertyChange skips events whose old and new values are equal and
                        // non-null.
                        firePropertyChange(SQL_MESSAGE_CREATE_NEW, 0, 1);
                    } else {
                        // Reselecting the current catalog gives equal old and new values, so no
                        // event reaches formPropertyChange. This is also why setCatalog assigns
                        // strCatalog before it selects the item.
                        firePropertyChange(SQL_MESSAGE_CATALOG_CHANGE, strCatalog, aCatalog);
                    }
                    break;
                case ItemEvent.DESELECTED:
                    break;
            }
        }
    }                                               

    private void formPropertyChange(java.beans.PropertyChangeEvent evt) {                                    
        // Handles the two requests the catalog list fires at the dialog. Both need an open
        // connection and a dbDefinition set through setDBStructure, since dbDefinition starts
        // null.
        if (SQL_MESSAGE_CREATE_NEW.equalsIgnoreCase(evt.getPropertyName())) {
            String aCatalog = promptForDBName();
            // A cancelled prompt returns null and an empty name is ignored, so neither reaches
            // constructDatabase.
            if (aCatalog != null && !aCatalog.isEmpty()) {
                if (dbDefinition.constructDatabase(conn, aCatalog)) {
                    strCatalog = aCatalog;
                    LOGGER.log(Level.INFO, String.format("formPropertyChange.Default catalog set to: %s", strCatalog));
                    // strCatalog is assigned first, so the selection below fires a catalog change
                    // with equal old and new values, which is suppressed. The name goes in just
                    // before the trailing "<new>" entry.
                    jcbCatalogList.insertItemAt(strCatalog, jcbCatalogList.getItemCount() - 1);
                    jcbCatalogList.setSelectedItem(strCatalog);
                }
            }
        } else if (SQL_MESSAGE_CATALOG_CHANGE.equalsIgnoreCase(evt.getPropertyName())) {
            String newCatalog = (String) evt.getNewValue();
            if (newCatalog != null) {
                // setCatalog switches only if the named catalog exists. The definition then checks
                // the structure of whichever catalog the connection now uses.
                setCatalog(newCatalog);
                dbDefinition.validateDatabaseStructure(conn);
            }
        }
    }                                   

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Standalone entry point that builds the dialog on the event dispatch thread, owned by a
        // JFrame that is never shown.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                DBConnector dialog = new DBConnector(new javax.swing.JFrame(), true);
                // On its own the dialog knows no schema: "<new>" creates an empty catalog.
                dialog.setDBStructure(new DBAbstractDefinition() {
                    public boolean constructDatabase(Connection conn, String actCatalog) {
                        // The && short-circuits, so the new catalog is made current only after it
                        // was created.
                        return DBTools.createCatalog(conn, actCatalog) && DBTools.setCatalog(conn, actCatalog);
                    }

                    public boolean validateDatabaseStructure(Connection conn) {
                        return true;
                    }
                });
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing the window from its frame ends the JVM. The Close button only
                        // hides the dialog and does not reach this.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        }
        );
    }
    // Variables declaration - do not modify                     
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JButton jbCloseDialog;
    private javax.swing.JButton jbConnectionStatus;
    private javax.swing.JComboBox jcbCatalogList;
    private javax.swing.JComboBox jcbDriverList;
    private javax.swing.JPasswordField jpfPassword;
    private javax.swing.JTextField jtfHost;
    private javax.swing.JTextField jtfPort;
    private javax.swing.JTextField jtfUser;
    // End of variables declaration                   

    private Connection conn = null;
    /**
     * Driver used by the last Connect; it is null until then, and setDriver does not change it.
     */
    private String strDriver = null;
    /**
     * These defaults are shown in the form by myInitComponents and used by setProperties as
     * fallbacks for missing keys.
     */
    private String strHost = "localhost";
    private String strPort = "3306";
    private String strUser = "root";
    private String strPassword = "password";
    /**
     * Catalog to select on the next Connect; dropConnection refreshes it from the connection
     * before closing.
     */
    private String strCatalog = null;
    private Frame theParent = null;
    /**
     * Null until setDBStructure is called; formPropertyChange calls it for both create and change
     * requests.
     */
    private DBAbstractDefinition dbDefinition;

    public void setDBStructure(DBAbstractDefinition aDBDefinition) {
        dbDefinition = aDBDefinition;
    }

    /**
     * Returns the typed name, or null if the user cancels; the third argument is the prompt's
     * window title.
     */
    private String promptForDBName() {
        return JOptionPane.showInputDialog(this.rootPane,
                "Would you like to create a new database?",
                "<enter databasename>", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Each key falls back to the current value when absent, and a null argument changes nothing.
     * The driver is only selected in the list, and the catalog is only stored, taking effect on
     * the next Connect. The other setters drop an open connection whenever their value differs
     * from the form.
     */
    public void setProperties(Properties theProps) {
        if (theProps != null) {
            setDriver(theProps.getProperty(SQL_DRIVER, strDriver));
            setHost(theProps.getProperty(SQL_HOST, strHost));
            setPort(theProps.getProperty(SQL_PORT, strPort));
            setUser(theProps.getProperty(SQL_USERNAME, strUser));
            setPassword(theProps.getProperty(SQL_PASSWORD, strPassword));
            strCatalog = theProps.getProperty(SQL_CATALOG, strCatalog);
        }
    }

    /**
     * Fills and returns the same Properties object that was passed in, and passing null returns
     * null.
     */
    public Properties getProperties(Properties theProps) {
        if (theProps != null) {
            // Properties.setProperty throws on null: a driver or catalog not yet known keeps the
            // value already stored.
            if (strDriver != null) theProps.setProperty(SQL_DRIVER, strDriver);
            theProps.setProperty(SQL_HOST, strHost);
            theProps.setProperty(SQL_PORT, strPort);
            theProps.setProperty(SQL_USERNAME, strUser);
            theProps.setProperty(SQL_PASSWORD, strPassword);
            if (strCatalog != null) theProps.setProperty(SQL_CATALOG, strCatalog);
        }
        return theProps;
    }

    public Connection getConnection() {
        return conn;
    }

    private void dropConnection() {
        // Does nothing when no connection is open.
        if (conn != null) {
            try {
                // The connection's current catalog is saved before closing, so the next Connect
                // can restore it through setCatalog.
                strCatalog = conn.getCatalog();
                LOGGER.log(Level.INFO, String.format("dropConnection.Default catalog set to: %s", strCatalog));
                conn.close();
            } catch (SQLException ex) {
                Logger.getLogger(DBConnector.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                // finally resets the connection, list and button even when getCatalog or close
                // throws.
                conn = null;
                jcbCatalogList.removeAllItems();
                jcbCatalogList.setEnabled(false);
                jbConnectionStatus.setText("Connect");
            }
        }
    }

    public String getDriver() {
        return strDriver;
    }

    public void setDriver(String aDriver) {
        // null drops the connection. A name is only selected in the list, and if it differs from
        // strDriver the item listener drops the connection. A name that is not in the non-editable
        // list leaves the selection unchanged.
        if (aDriver == null) {
            dropConnection();
        } else {
            jcbDriverList.setSelectedItem(aDriver);
        }
    }

    public String getHost() {
        return strHost;
    }

    public void setHost(String aHost) {
        strHost = aHost;
        // The comparison ignores case: with the form showing localhost, setHost("LocalHost")
        // stores LocalHost in strHost but leaves the text field and the connection untouched. Any
        // real change updates the field and drops the connection.
        if (!jtfHost.getText().equalsIgnoreCase(strHost)) {
            jtfHost.setText(strHost);
            dropConnection();
        }
    }

    public String getPort() {
        return strPort;
    }

    public void setPort(String aPort) {
        strPort = aPort;
        // Same rule as setHost: only a case-insensitive difference from the form updates the field
        // and drops the connection.
        if (!jtfPort.getText().equalsIgnoreCase(strPort)) {
            jtfPort.setText(strPort);
            dropConnection();
        }
    }

    public String getUser() {
        return strUser;
    }

    public void setUser(String aUser) {
        strUser = aUser;
        // Same case-insensitive rule as setHost, applied to the user name.
        if (!jtfUser.getText().equalsIgnoreCase(strUser)) {
            jtfUser.setText(strUser);
            dropConnection();
        }
    }

    public String getPassword() {
        return strPassword;
    }

    public void setPassword(String aPassword) {
        strPassword = aPassword;
        // Unlike the other setters, the password comparison is case-sensitive, so a change of
        // letter case alone counts as a new password.
        if (!(String.copyValueOf(jpfPassword.getPassword()).equals(strPassword))) {
            jpfPassword.setText(strPassword);
            dropConnection();
        }
    }

    public String getCatalog() {
        return strCatalog;
    }

    public void setCatalog(String aCatalog) {
        // Without an open connection the call is ignored and strCatalog is not updated.
        if (conn != null) {
            if (aCatalog != null) {
                try {
                    // A name the server does not list falls back to the catalog the connection
                    // already uses. strCatalog is assigned before setSelectedItem, so the item
                    // event carries equal old and new values and fires no catalog change back into
                    // this method.
                    if (DBTools.catalogExists(conn, aCatalog)) {
                        DBTools.setCatalog(conn, aCatalog);
                        strCatalog = aCatalog;
                        jcbCatalogList.setSelectedItem(strCatalog);
                    } else {
                        strCatalog = conn.getCatalog();
                        jcbCatalogList.setSelectedItem(strCatalog);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(DBConnector.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    // With no name, the list's current selection is applied and the catalog is
                    // read back from the connection, so strCatalog shows what the server accepted.
                    // On failure strCatalog becomes null.
                    DBTools.setCatalog(conn, (String) jcbCatalogList.getSelectedItem());
                    strCatalog = conn.getCatalog();
                } catch (SQLException ex) {
                    strCatalog = null;
                    Logger.getLogger(DBConnector.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    private void populateDrivers() {
        // Lists each driver that DBTools reports by the canonical name of its class, and reselects
        // strDriver if it is among them.
        jcbDriverList.removeAllItems();
        java.util.Enumeration drivers = DBTools.listDrivers();
        while (drivers.hasMoreElements()) {
            java.sql.Driver d = (java.sql.Driver) drivers.nextElement();
            String theDriver = d.getClass().getCanonicalName();
            jcbDriverList.addItem(theDriver);
            if (theDriver.equalsIgnoreCase(strDriver)) {
                jcbDriverList.setSelectedItem(theDriver);
            }
        }
    }

    /**
     * Runs once from the constructor and replaces the generated placeholder texts and items with
     * the field defaults. conn is still null here, so the catalog list starts empty and disabled.
     */
    private void myInitComponents(java.awt.Frame aFrame) {
        theParent = aFrame;
        populateDrivers();
        jtfHost.setText(strHost);
        jtfPort.setText(strPort);
        jtfUser.setText(strUser);
        jpfPassword.setText(strPassword);
        jcbCatalogList.removeAllItems();
        jcbCatalogList.setEnabled(conn != null);
        if ((conn != null) && (strCatalog != null)) {
            jcbCatalogList.setSelectedItem(strCatalog);
        }
    }
}
