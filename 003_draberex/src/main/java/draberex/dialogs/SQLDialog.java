/*
 * Shows a modal Swing dialog that connects to a database of DICOM records over JDBC, browses it as
 * a tree that fills in as nodes are selected, and returns image file lists for the chosen series.
 * Connection settings come in and go out through setProperties and getProperties and can be edited
 * in a panel that starts hidden. All queries share the single connection held in conn. It is
 * opened by the Connect button or by selecting the root, and each patient, study and series level
 * is loaded from an SQLDBbuilder query the first time its parent is selected. Select turns the
 * selected series into selectedFiles and hides the dialog, so a modal caller reads
 * getSelectedFiles once setVisible(true) returns.
 */
package draberex.dialogs;

import draberex.AppProperties;

import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import utils.DBTools;

/**
 * Listens to its own tree's selection, registered in myInitComponents, and uses setProperties and
 * getProperties to exchange settings through a Properties object.
 */
public class SQLDialog extends javax.swing.JDialog implements javax.swing.event.TreeSelectionListener, AppProperties {

    /**
     * The one JDBC connection used by every loader and by Select; null means disconnected, and
     * most handlers check for null before querying.
     */
    private Connection conn = null;
    /**
     * Last catalog applied through setStrCatalog; it is written back to the properties and labels
     * the tree root.
     */
    private String strCatalog = null;
    /**
     * Current tree model, rebuilt by every createRootNode call; it stays null until some catalog
     * is set.
     */
    private DefaultTreeModel myModel = null;
    /**
     * Result read by callers after the dialog hides: one row per selected series. It is reset to
     * null by Cancel and by every tree selection change.
     */
    private String[][] selectedFiles = null;

    /**
     * Checks any existing connection just before the dialog is shown.
     */
    @Override
    public void setVisible(boolean b) {
        if (b) {
            // Recentres over the parent on every show, not only the first one.
            this.setLocationRelativeTo(this.getParent());
            if (conn != null) {
                try {
                    // A timeout of 0 means no limit. Only an SQLException thrown here leads to
                    // connectToDB; the boolean result is not examined.
                    conn.isValid(0);
                    java.util.logging.Logger.getLogger(SQLDialog.class.getName()).log(java.util.logging.Level.INFO, "DB Connection is valid!");
                } catch (SQLException sqle) {
                    connectToDB();
                    java.util.logging.Logger.getLogger(SQLDialog.class.getName()).log(java.util.logging.Level.INFO, "Reconnect to DB required!");
                }
            }
        }
        // The check runs before super.setVisible because on a modal dialog that call blocks until
        // the dialog is hidden.
        super.setVisible(b);
    }

    /**
     * Creates new form SQLDialog
     */
    public SQLDialog(java.awt.Frame parent, boolean modal) {
        // initComponents must run first because myInitComponents works on the components it
        // creates.
        super(parent, modal);
        initComponents();
        myInitComponents();
    }

    /**
     * Finishes setup that depends on runtime state: installed drivers, tree wiring and the initial
     * button state.
     */
    private void myInitComponents() {
        jpOptionControls.setVisible(false);
        // Drops the placeholder items and lists the class name of each driver registered with
        // DriverManager; setStrDriver later selects a driver by one of these names.
        sqlDrivers.removeAllItems();
        java.util.Enumeration<Driver> drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements()) {
            Driver d = drivers.nextElement();
            sqlDrivers.addItem(d.getClass().getCanonicalName());
        }
        // myModel is still null here, so this clears the sample content a new JTree shows by
        // default until a catalog creates a root.
        jtQuery.setModel(myModel);
        // Discontiguous selection lets several series be selected together and returned by one
        // Select.
        jtQuery.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        jtQuery.addTreeSelectionListener(this);
        // Select stays disabled until valueChanged sees a series node.
        jbSelectAndReturn.setEnabled(false);
    }

    @Override
    public void setProperties(Properties properties) {
        // A null Properties is ignored and the fields keep their current values.
        if (properties != null) {
            // Without a stored driver the default is null, and setStrDriver then leaves the
            // current combo selection as it is.
            this.setStrDriver(properties.getProperty("DICOM_SQL_DRIVER", null));
            this.setStrHost(properties.getProperty("SQL_DICOM_HOST", "localhost"));
            this.setStrPort(properties.getProperty("SQL_DICOM_PORT", "3306"));
            this.setStrUsername(properties.getProperty("SQL_DICOM_USERNAME", "username"));
            this.setStrPassword(properties.getProperty("SQL_DICOM_PASSWORD", "password"));
            // Setting the catalog here also replaces the tree with a new empty root named after
            // it, before any connection exists.
            this.setStrCatalog(properties.getProperty("SQL_DICOM_CATALOG", ""));
            this.setImagePath(properties.getProperty("DICOM_IMAGE_PATH", ""));
        }
    }

    @Override
    public Properties getProperties(Properties properties) {
        // Writes the same seven keys that setProperties reads; the key strings differ in prefix
        // order (DICOM_SQL_DRIVER versus SQL_DICOM_*), so both methods must be changed together.
        // The passed object is modified and returned.
        if (properties != null) {
            properties.setProperty("DICOM_SQL_DRIVER", this.getStrDriver());
            properties.setProperty("SQL_DICOM_HOST", this.getStrHost());
            properties.setProperty("SQL_DICOM_PORT", this.getStrPort());
            properties.setProperty("SQL_DICOM_USERNAME", this.getStrUsername());
            properties.setProperty("SQL_DICOM_PASSWORD", this.getStrPassword());
            properties.setProperty("SQL_DICOM_CATALOG", this.getStrCatalog());
            properties.setProperty("DICOM_IMAGE_PATH", this.getImagePath());
        }
        return properties;
    }

    private String getImagePath() {
        return jtImageDirectory.getText();
    }

    private void setImagePath(String imgPath) {
        jtImageDirectory.setText(imgPath);
    }

    /**
     * Maps a null catalog to "", so properties and the equalsIgnoreCase test in
     * establishConnection never see null.
     */
    private String getStrCatalog() {
        if (strCatalog != null) {
            return strCatalog;
        } else {
            return "";
        }
    }

    /**
     * Besides storing the name, this selects it in the combo and discards the whole tree,
     * including any loaded patients, in favour of a new empty root.
     */
    private void setStrCatalog(String aCatalog) {
        strCatalog = aCatalog;
        dbCatalogs.setSelectedItem(strCatalog);
        this.createRootNode(strCatalog);
    }

    private String getStrDriver() {
        // Returns the class name shown in the combo, which is the form composeURL receives.
        return sqlDrivers.getSelectedItem().toString();
    }

    private void setStrDriver(String strDriver) {
        if (strDriver != null) {
            sqlDrivers.setSelectedItem(strDriver);
        }
    }

    private String getStrHost() {
        return sqlHost.getText();
    }

    private void setStrHost(String strHost) {
        sqlHost.setText(strHost);
    }

    private String getStrPassword() {
        // Copies the field's char array into a String.
        return String.copyValueOf(passWord.getPassword());
    }

    private void setStrPassword(String strPassword) {
        passWord.setText(strPassword);
    }

    private String getStrPort() {
        return sqlPort.getText();
    }

    private void setStrPort(String strPort) {
        sqlPort.setText(strPort);
    }

    private String getStrUsername() {
        return userName.getText();
    }

    private void setStrUsername(String strUsername) {
        userName.setText(strUsername);
    }

    /**
     * May return null when no connection is open; callers get the same live connection the dialog
     * keeps using.
     */
    public Connection getConnection() {
        return (conn);
    }

    public void closeSQLConnector() {
        // Only disposes the window; conn is not touched here.
        this.dispose();
    }

    /**
     * Fills the catalog combo from the server after connecting without a database in the URL.
     */
    private void populateCatalogs() {
        try {
            String[] catalogs = DBTools.getCatalogs(conn);
            dbCatalogs.setEnabled(true);
            // Removing every item clears the selection. When the first catalog is added it becomes
            // selected, which fires dbCatalogsItemStateChanged and overwrites strCatalog with that
            // first entry.
            dbCatalogs.removeAllItems();
            for (String c : catalogs) {
                dbCatalogs.addItem(c);
            }
            // Because of that first-item selection, getStrCatalog now usually returns the first
            // listed catalog; establishConnection restores the requested one afterwards.
            if (getStrCatalog() != null) {
                dbCatalogs.setSelectedItem(getStrCatalog());
            }
        } catch (SQLException ex) {
            // On failure the combo is left disabled with whatever items it held.
            dbCatalogs.setEnabled(false);
            java.util.logging.Logger.getLogger(SQLDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
    }

    /**
     * Each call creates a new model, so nodes from the previous tree no longer belong to the
     * displayed tree.
     */
    private void createRootNode(String root) {
        DatabaseNode db = new DatabaseNode(root);
        this.myModel = new DefaultTreeModel(db);
        this.jtQuery.setModel(myModel);
    }

    public String[][] getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Quiet connect used by setVisible: it does nothing when conn is already set, updates no
     * controls, shows no message, and reports success as conn being non-null.
     */
    private boolean connectToDB() {
        if (conn == null) {
            String strDriver = this.sqlDrivers.getSelectedItem().toString().trim();
            String strHost = this.sqlHost.getText().trim();
            String strPort = this.sqlPort.getText().trim();
            // The URL is built from driver, host and port only; user name and password are passed
            // separately to makeConnection.
            String url = DBTools.composeURL(strDriver, strHost, strPort);
            try {
                conn = DBTools.makeConnection(url,
                        this.userName.getText().trim(),
                        String.copyValueOf(this.passWord.getPassword()));
            } catch (Exception ex) {
                // Any exception is logged and conn is left null, so the caller only sees false.
                java.util.logging.Logger.getLogger(SQLDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
                conn = null;
            }
        }
        return conn != null;
    }

    /**
     * Interactive connect: it always opens a new connection into conn, updates the button and
     * catalog list, and shows a message on an SQLException.
     */
    private Connection establishConnection() {
        String strDriver = this.sqlDrivers.getSelectedItem().toString().trim();
        String strHost = this.sqlHost.getText().trim();
        String strPort = this.sqlPort.getText().trim();
        String url = DBTools.composeURL(strDriver, strHost, strPort);
        try {
            conn = DBTools.makeConnection(url,
                    this.userName.getText().trim(),
                    String.copyValueOf(this.passWord.getPassword()));
            if (conn != null) {
                // The Connect button doubles as Disconnect, and dbConnectActionPerformed decides
                // which action to take by testing conn.
                this.dbConnect.setText("Disconnect");
                // Read before populateCatalogs, because filling the combo selects its first entry
                // and overwrites strCatalog.
                String reqCatalog = getStrCatalog();
                String connDBName = conn.getCatalog();
                // An empty current catalog means the URL named no database, so the user picks one
                // from the list; otherwise the connection already points at a database and its
                // tables are only logged.
                if (connDBName.isEmpty()) {
                    populateCatalogs();
                    // A non-empty saved catalog is applied again, which also rebuilds the tree
                    // root under that name.
                    if (!reqCatalog.equalsIgnoreCase("")) {
                        setStrCatalog(reqCatalog);
                    }
                } else {
                    java.util.logging.Logger.getLogger(SQLDialog.class.getName()).log(java.util.logging.Level.INFO, String.format("Current catalog is %s", connDBName));
                    String[] tables = DBTools.getTables(conn);
                    for (int i = 0; i < tables.length; i++) {
                        java.util.logging.Logger.getLogger(SQLDialog.class.getName()).log(java.util.logging.Level.INFO, String.format("Table[%d]:\t%s", i, tables[i]));
                    }
                }
            }
        } catch (SQLException ex) {
            // Clears conn so every handler treats the dialog as disconnected after the error.
            conn = null;
            dbCatalogs.setEnabled(false);
            JOptionPane.showMessageDialog(this.rootPane, "Unable to connect to desired database system. Please check settings and try again.");
            java.util.logging.Logger.getLogger(SQLDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        return conn;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the three regions: options at the top, the patient tree in the centre and the
        // action buttons at the bottom.
        bgSorter = new javax.swing.ButtonGroup();
        jpControls = new javax.swing.JPanel();
        jbSelectAndReturn = new javax.swing.JButton();
        jbCancelDialog = new javax.swing.JButton();
        jbRefreshQuery = new javax.swing.JButton();
        jLabel9 = new javax.swing.JLabel();
        jrbSortByName = new javax.swing.JRadioButton();
        jrbSortByMRN = new javax.swing.JRadioButton();
        jpQuery = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jtQuery = new javax.swing.JTree();
        jpOptions = new javax.swing.JPanel();
        jpOptionControls = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        sqlDrivers = new javax.swing.JComboBox<>();
        sqlHost = new javax.swing.JTextField();
        userName = new javax.swing.JTextField();
        dbCatalogs = new javax.swing.JComboBox<>();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        sqlPort = new javax.swing.JTextField();
        passWord = new javax.swing.JPasswordField();
        dbConnect = new javax.swing.JButton();
        jtImageDirectory = new javax.swing.JTextField();
        imageDir = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jbSetOptions = new javax.swing.JButton();
        jLabel8 = new javax.swing.JLabel();

        // Window title; the options header further down carries the longer name.
        setTitle("DICOM DB Query");

        jbSelectAndReturn.setText("Select");
        jbSelectAndReturn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbSelectAndReturnActionPerformed(evt);
            }
        });

        jbCancelDialog.setText("Cancel");
        jbCancelDialog.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCancelDialogActionPerformed(evt);
            }
        });

        jbRefreshQuery.setText("Refresh");
        jbRefreshQuery.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbRefreshQueryActionPerformed(evt);
            }
        });

        jLabel9.setText("Sort by:");

        bgSorter.add(jrbSortByName);
        jrbSortByName.setText("Name");

        bgSorter.add(jrbSortByMRN);
        // The two sort buttons are exclusive through bgSorter, and MRN is selected at start.
        jrbSortByMRN.setSelected(true);
        jrbSortByMRN.setText("MRN");

        javax.swing.GroupLayout jpControlsLayout = new javax.swing.GroupLayout(jpControls);
        jpControls.setLayout(jpControlsLayout);
        jpControlsLayout.setHorizontalGroup(
            jpControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpControlsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jbRefreshQuery)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel9)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jrbSortByName)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jrbSortByMRN)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 114, Short.MAX_VALUE)
                .addComponent(jbSelectAndReturn)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbCancelDialog)
                .addContainerGap())
        );
        jpControlsLayout.setVerticalGroup(
            jpControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpControlsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jbSelectAndReturn)
                    .addComponent(jbCancelDialog)
                    .addComponent(jbRefreshQuery)
                    .addComponent(jLabel9)
                    .addComponent(jrbSortByName)
                    .addComponent(jrbSortByMRN))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Action buttons sit along the bottom edge of the content pane.
        getContentPane().add(jpControls, java.awt.BorderLayout.SOUTH);

        jtQuery.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jtQuery.setDoubleBuffered(true);
        jScrollPane1.setViewportView(jtQuery);

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 486, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 211, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout jpQueryLayout = new javax.swing.GroupLayout(jpQuery);
        jpQuery.setLayout(jpQueryLayout);
        jpQueryLayout.setHorizontalGroup(
            jpQueryLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jpQueryLayout.setVerticalGroup(
            jpQueryLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // The tree's scroll pane fills the centre and takes up any extra space.
        getContentPane().add(jpQuery, java.awt.BorderLayout.CENTER);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jLabel1.setText("Database Server Settings:");

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel2.setText("Driver:");

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3.setText("Host:");

        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel4.setText("Username:");

        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel5.setText("Database:");

        // These items are placeholders; myInitComponents replaces them with the registered
        // drivers.
        sqlDrivers.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        // Placeholder texts such as this stay in the fields until setProperties writes real
        // values.
        sqlHost.setText("jTextField1");

        userName.setText("jTextField2");

        dbCatalogs.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        // Selecting a catalog switches the connection to it and rebuilds the tree.
        dbCatalogs.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                dbCatalogsItemStateChanged(evt);
            }
        });
        dbCatalogs.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                dbCatalogsPropertyChange(evt);
            }
        });

        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel6.setText("Port:");

        jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel7.setText("Password:");

        sqlPort.setText("jTextField3");

        passWord.setText("jPasswordField1");
        // Selecting all on focus lets typing replace the stored password instead of adding to it.
        passWord.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                passWordFocusGained(evt);
            }
        });

        dbConnect.setText("Connect");
        dbConnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dbConnectActionPerformed(evt);
            }
        });

        jtImageDirectory.setText("jTextField4");

        imageDir.setText("Image Dir");
        imageDir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                imageDirActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jpOptionControlsLayout = new javax.swing.GroupLayout(jpOptionControls);
        jpOptionControls.setLayout(jpOptionControlsLayout);
        jpOptionControlsLayout.setHorizontalGroup(
            jpOptionControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpOptionControlsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpOptionControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabel1)
                    .addGroup(jpOptionControlsLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(jpOptionControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addGroup(jpOptionControlsLayout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(sqlHost, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel6)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(sqlPort, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(jpOptionControlsLayout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(sqlDrivers, javax.swing.GroupLayout.PREFERRED_SIZE, 153, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(jpOptionControlsLayout.createSequentialGroup()
                                .addGroup(jpOptionControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(jpOptionControlsLayout.createSequentialGroup()
                                        .addComponent(jLabel4)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(userName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jLabel7))
                                    .addGroup(jpOptionControlsLayout.createSequentialGroup()
                                        .addComponent(jLabel5)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(dbCatalogs, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jpOptionControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                    .addComponent(passWord, javax.swing.GroupLayout.DEFAULT_SIZE, 153, Short.MAX_VALUE)
                                    .addComponent(dbConnect, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
                    .addGroup(jpOptionControlsLayout.createSequentialGroup()
                        .addComponent(imageDir, javax.swing.GroupLayout.PREFERRED_SIZE, 89, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtImageDirectory)))
                .addContainerGap(46, Short.MAX_VALUE))
        );

        // The four left-hand labels share one width so their fields line up in a column.
        jpOptionControlsLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jLabel2, jLabel3, jLabel4, jLabel5});

        // All input controls in the grid share one width.
        jpOptionControlsLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {dbCatalogs, dbConnect, passWord, sqlDrivers, sqlHost, sqlPort, userName});

        jpOptionControlsLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jLabel6, jLabel7});

        jpOptionControlsLayout.setVerticalGroup(
            jpOptionControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpOptionControlsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpOptionControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(sqlDrivers, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpOptionControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(sqlHost, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6)
                    .addComponent(sqlPort, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpOptionControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(userName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel7)
                    .addComponent(passWord, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpOptionControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(dbCatalogs, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(dbConnect))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpOptionControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jtImageDirectory, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(imageDir))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jbSetOptions.setText("Show Options");
        jbSetOptions.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbSetOptionsActionPerformed(evt);
            }
        });

        jLabel8.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel8.setText("DICOM Database Query Manager");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel8)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jbSetOptions)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jbSetOptions)
                    .addComponent(jLabel8))
                .addContainerGap())
        );

        javax.swing.GroupLayout jpOptionsLayout = new javax.swing.GroupLayout(jpOptions);
        jpOptions.setLayout(jpOptionsLayout);
        jpOptionsLayout.setHorizontalGroup(
            jpOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jpOptionControls, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jpOptionsLayout.setVerticalGroup(
            jpOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpOptionsLayout.createSequentialGroup()
                .addGap(1, 1, 1)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(1, 1, 1)
                .addComponent(jpOptionControls, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The options header and the settings panel take the top region; pack then sizes the
        // window to its contents.
        getContentPane().add(jpOptions, java.awt.BorderLayout.NORTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The button text is the only record of whether the options are shown, so the "Show Options"
     * string here must match the text set at creation.
     */
    private void jbSetOptionsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbSetOptionsActionPerformed
        if (this.jbSetOptions.getText().equalsIgnoreCase("Show Options")) {
            this.jbSetOptions.setText("Hide Options");
            this.jpOptionControls.setVisible(true);
        } else {
            this.jbSetOptions.setText("Show Options");
            this.jpOptionControls.setVisible(false);
        }
        // The layout is redone on the parent window after the panel's visibility changes.
        this.getParent().validate();
        this.getParent().repaint();
    }//GEN-LAST:event_jbSetOptionsActionPerformed

    private void jbCancelDialogActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbCancelDialogActionPerformed
        // Null tells a modal caller that nothing was chosen.
        selectedFiles = null;
        this.setVisible(false);
    }//GEN-LAST:event_jbCancelDialogActionPerformed

    /**
     * Only SELECTED events act; the DESELECTED event for the old item is ignored.
     */
    private void dbCatalogsItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_dbCatalogsItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            String reqCatalog = dbCatalogs.getSelectedItem().toString().trim();
            if (reqCatalog != null) {
                // The selected catalog is applied to the open connection first, and the tree is
                // rebuilt only if that succeeds.
                if (!DBTools.setCatalog(conn, reqCatalog)) {
                    JOptionPane.showMessageDialog(null, String.format("Error connecting to database (%s)", reqCatalog));
                    // Falling back to the first entry changes the selection, so this handler runs
                    // again for that entry.
                    dbCatalogs.setSelectedIndex(0);
                } else {
                    // The combo already shows reqCatalog, so setSelectedItem inside setStrCatalog
                    // fires no second event; the tree then gets a new empty root.
                    setStrCatalog(reqCatalog);
                }
            }
        }
    }//GEN-LAST:event_dbCatalogsItemStateChanged

    private void passWordFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_passWordFocusGained
        passWord.selectAll();
    }//GEN-LAST:event_passWordFocusGained

    /**
     * Acts as Disconnect when a connection exists and as Connect otherwise.
     */
    private void dbConnectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dbConnectActionPerformed
        if (conn != null) {
            try {
                // Only a valid connection is closed; any SQLException is logged.
                if (conn.isValid(0)) {
                    conn.close();
                }
            } catch (SQLException ex) {
                java.util.logging.Logger.getLogger(SQLDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
            } finally {
                // The finally block resets state even if close failed, so the button always
                // returns to Connect.
                conn = null;
                dbCatalogs.removeAllItems();
                dbConnect.setText("Connect");
                // The tree is emptied, but myModel still refers to the old model.
                jtQuery.setModel(null);
            }
        } else {
            // On failure establishConnection returns null, and conn becomes null again.
            conn = establishConnection();
            // If no catalog was ever set, myModel is still null, so a root is created first.
            // openRootNode does nothing if the connection failed or the root already has
            // children.
            if (myModel == null) {
                createRootNode(getStrCatalog());
            }
            openRootNode((DefaultMutableTreeNode) myModel.getRoot());
        }
    }//GEN-LAST:event_dbConnectActionPerformed

    private void imageDirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_imageDirActionPerformed

        JFileChooser jfc = new JFileChooser();
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The chooser opens at the current text of the image path field, and only folders can be
        // chosen.
        jfc.setCurrentDirectory(new java.io.File(this.getImagePath()));
        // The field changes only when the user approves; cancelling keeps the previous path.
        if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jtImageDirectory.setText(jfc.getSelectedFile().getPath());
        }
    }//GEN-LAST:event_imageDirActionPerformed

    /**
     * Turns each selected tree path into the image rows of its series and hides the dialog when
     * every row has been built.
     */
    private void jbSelectAndReturnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbSelectAndReturnActionPerformed
        try {
            if (conn != null) {
                int i = 0;
                TreePath[] tps = jtQuery.getSelectionPaths();
                // The array is sized before the loop, so an exception partway through leaves later
                // rows null.
                selectedFiles = new String[tps.length][];
                for (TreePath tp : tps) {
                    // Every selected path must end in a SeriesNode; any other node throws a
                    // ClassCastException, which is logged below, and the dialog stays open.
                    SeriesNode sn = (SeriesNode) tp.getLastPathComponent();
                    String seriesID = sn.getSeriesID();
                    // Each row comes from the series ID and the trimmed image folder, in the order
                    // getSelectionPaths returns the paths.
                    selectedFiles[i++] = SQLDBbuilder.getImageRows(conn, seriesID, this.jtImageDirectory.getText().trim());
                }
                // Hiding the dialog releases a modal caller blocked in setVisible(true).
                this.setVisible(false);
            }
        } catch (Exception ex) {
            // With no selection getSelectionPaths returns null, and the resulting exception also
            // ends up here.
            java.util.logging.Logger.getLogger(SQLDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_jbSelectAndReturnActionPerformed

    private void dbCatalogsPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_dbCatalogsPropertyChange
    }//GEN-LAST:event_dbCatalogsPropertyChange

    /**
     * Reloads the patient list, for example after switching the sort buttons.
     */
    private void jbRefreshQueryActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbRefreshQueryActionPerformed
        Connection theConnection = this.getConnection();
        if (theConnection != null) {
            // Applying the current catalog again swaps in a new empty root, so openRootNode's
            // empty-root check passes.
            this.setStrCatalog(this.getStrCatalog());
            DefaultMutableTreeNode dn = (DefaultMutableTreeNode) myModel.getRoot();
            // Patients are loaded again using the sort option selected now.
            this.openRootNode(dn);
        }
    }//GEN-LAST:event_jbRefreshQueryActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        try {
            // The Nimbus look and feel is used if installed; otherwise the default stays, and an
            // error only gets logged.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(SQLDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(SQLDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(SQLDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(SQLDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Stand-alone launch uses a throwaway frame as parent. Closing the dialog ends the
                // JVM; so does hiding it (Select or Cancel), after the selected series' files (none
                // on Cancel) are printed, one per line.
                SQLDialog dialog = new SQLDialog(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
                // The result is null after Cancel or a closed window, so this loop runs only after
                // a successful Select.
                if (dialog.getSelectedFiles() != null) {
                    for (String[] files : dialog.getSelectedFiles()) {
                        java.util.Arrays.asList(files).forEach(System.out::println);
                    }
                }
                System.exit(0);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup bgSorter;
    /**
     * Holds catalog names; its selection drives DBTools.setCatalog through the item listener.
     */
    private javax.swing.JComboBox dbCatalogs;
    private javax.swing.JButton dbConnect;
    private javax.swing.JButton imageDir;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton jbCancelDialog;
    private javax.swing.JButton jbRefreshQuery;
    private javax.swing.JButton jbSelectAndReturn;
    private javax.swing.JButton jbSetOptions;
    private javax.swing.JPanel jpControls;
    private javax.swing.JPanel jpOptionControls;
    private javax.swing.JPanel jpOptions;
    private javax.swing.JPanel jpQuery;
    private javax.swing.JRadioButton jrbSortByMRN;
    private javax.swing.JRadioButton jrbSortByName;
    private javax.swing.JTextField jtImageDirectory;
    /**
     * Tree of DatabaseNode root, then PatientNode, StudyNode and SeriesNode levels, filled in by
     * openRootNode and valueChanged.
     */
    private javax.swing.JTree jtQuery;
    private javax.swing.JPasswordField passWord;
    /**
     * Holds driver class names from DriverManager.
     */
    private javax.swing.JComboBox sqlDrivers;
    private javax.swing.JTextField sqlHost;
    private javax.swing.JTextField sqlPort;
    private javax.swing.JTextField userName;
    // End of variables declaration//GEN-END:variables

    private String getSortOrder() {
        // Passed to getPatientRows as the sort key: Name selects "PatientNam", anything else
        // "PatientID".
        return (jrbSortByName.isSelected() ? "PatientNam" : "PatientID");
    }

    /**
     * Adds one patient node per row under an empty root.
     */
    private void openRootNode(DefaultMutableTreeNode root) {
        // Loading only into an empty root keeps repeated selections from adding patients twice;
        // Refresh builds a new root to force a reload.
        if (conn != null && root.getChildCount() == 0) {
            String[][] patients = SQLDBbuilder.getPatientRows(conn, getSortOrder());
            if (patients != null) {
                for (String[] patient : patients) {
                    boolean sortByName = jrbSortByName.isSelected();
                    // Columns 0 and 1 swap places by sort choice while column 2 stays in
                    // parentheses. For row {"A","B","C"}, Name gives "B [A] (C)" and MRN gives "A
                    // [B] (C)"; the node's second argument is always column 0.
                    PatientNode pn = new PatientNode(String.format("%s [%s] (%s)", patient[sortByName ? 1 : 0], patient[sortByName ? 0 : 1], patient[2]), patient[0]);
                    root.add(pn);
                }
                // Scrolling to the last patient expands the root so every child is shown, and the
                // next line scrolls back up to the root. With an empty result the last leaf is the
                // root itself.
                jtQuery.scrollPathToVisible(new TreePath(root.getLastLeaf().getPath()));
                jtQuery.scrollPathToVisible(new TreePath(root.getPath()));
            }
        }
    }

    /**
     * Every selection change resets the Select state and then, depending on the node's exact
     * class, loads children or enables Select.
     */
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Select is disabled and the old result dropped on every change, so only a selection
        // ending in a series node can re-enable it.
        jbSelectAndReturn.setEnabled(false);
        selectedFiles = null;
        // e.getPath() gives the first path in the event, which can be a path being removed from
        // the selection.
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
        // getClass().equals matches the exact class only, so a subclass of any node type would
        // take none of these branches.
        if (selectedNode.getClass().equals(DatabaseNode.class)) {
            DatabaseNode dn = (DatabaseNode) selectedNode;
            if (conn == null) {
                conn = this.establishConnection();
                // Connecting may replace the model, so load into the current root.
                dn = (DatabaseNode) myModel.getRoot();
            }
            // openRootNode does nothing if the connection failed or patients are already loaded.
            openRootNode(dn);
        } else if (selectedNode.getClass().equals(PatientNode.class)) {
            PatientNode pn = (PatientNode) selectedNode;
            // Studies load only on the first selection of a patient; later selections reuse the
            // existing children.
            if (pn.getChildCount() == 0) {
                if (conn != null) {
                    String[][] studies = SQLDBbuilder.getStudyRows(conn, pn.getPatientID());
                    if (studies != null) {
                        for (String[] study : studies) {
                            // Columns 2 and 3 come first in the constructor and columns 0 and 1
                            // follow, so the constructor's order differs from the query's column
                            // order.
                            StudyNode sn = new StudyNode(study[2], study[3], study[0], study[1]);
                            pn.add(sn);
                        }
                        // Expands the patient and scrolls to its last study so the new children
                        // are visible.
                        jtQuery.scrollPathToVisible(new TreePath(pn.getLastLeaf().getPath()));
                    }
                }
            }
        } else if (selectedNode.getClass().equals(StudyNode.class)) {
            StudyNode sn = (StudyNode) selectedNode;
            if (sn.getChildCount() == 0) {
                if (conn != null) {
                    String[][] series = SQLDBbuilder.getSeriesRows(conn, sn.getStudyID());
                    if (series != null) {
                        for (String[] serie : series) {
                            // Columns 3 and 4 come first, followed by columns 0, 1 and 2;
                            // getModality on this node feeds the test below.
                            SeriesNode sr = new SeriesNode(serie[3], serie[4], serie[0], serie[1], serie[2]);
                            sn.add(sr);
                        }
                        jtQuery.scrollPathToVisible(new TreePath(sn.getLastLeaf().getPath()));
                    }
                }
            }
        } else if (selectedNode.getClass().equals(SeriesNode.class)) {
            SeriesNode sr = (SeriesNode) selectedNode;
            // A series with modality "PT", compared without regard to case, enables Select at
            // once; other series enable it whenever at least one path is selected.
            if (sr.getModality().equalsIgnoreCase("PT")) {
                jbSelectAndReturn.setEnabled(true);
            } else if (jtQuery.getSelectionCount() >= 1) {
                jbSelectAndReturn.setEnabled(true);
            }
        }
    }
}
