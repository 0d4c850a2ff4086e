/*
 * Runs the main window of a PET analysis viewer. Start-up is gated on a license file and a
 * terms-of-use dialog. After that it loads DICOM series from files or from a database dialog,
 * converts the primary PET series to SUV, places a spherical liver reference VOI automatically or
 * by hand, derives a disease threshold from it and detects disease objects, which fill a results
 * table and an image overlay. Menu actions and property-change messages from the control and image
 * panels reach processStudy, which runs the LIVER and DISEASE steps either inline or on one worker
 * thread; waitForProcessing must run before anything replaces ds, suvData or the liver state.
 * Results leave as text, AIM-style and VOI mapping files, ROI files, SQL database rows and a DICOM
 * slice export for training data, and settings round-trip through an XML properties file in the
 * user's home directory.
 */
package draberex;

import Utilities.License;
import Utilities.copyFile;

import draberex.database.DBbuilder;
import draberex.database.dialogs.DlgSQLConnector;
import draberex.dialogs.DlgAbout;
import draberex.dialogs.DlgHeterogeneity;
import draberex.dialogs.DlgReportAnalysis;
import draberex.dialogs.SQLDialog;
import draberex.dialogs.dlgResearchUseOnly;
import draberex.ui.PMainControlContainer;
import draberex.ui.dialogs.DlgResultsOptions;
import draberex.ui.display.PImageContainer;

import normeTra.DicomImage;
import normeTra.DicomSeries;
import normeTra.Interfaces.DicomSUVInterface;

import lorneVio.ErosionInterface;
import lorneVio.Filters;
import lorneVio.Graphics;
import lorneVio.LiverAppInterface;
import lorneVio.LiverDetector;
import lorneVio.MIP;
import lorneVio.MatrixOps;
import lorneVio.PercistFactory;
import lorneVio.PercistInterface;
import lorneVio.ResamplerInterface;
import lorneVio.Sampler;
import lorneVio.SamplerInterface;
import lorneVio.TextureSettings;
import lorneVio.VOIInterface;
import lorneVio.VOIMask;
import lorneVio.VOIObjVector;
import lorneVio.VOIObject;
import lorneVio.VOISampler;
import lorneVio.geom.coords2D;
import lorneVio.geom.coords3D;
import lorneVio.lut.LUTInterface;
import lorneVio.quant.VOISample;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.AccessControlException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Bounds;
import javafx.geometry.Point3D;
import javafx.scene.paint.Color;

import javax.swing.GroupLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;

import utils.DBTools;
import utils.DateAndTime;
import utils.FileSystem;
import utils.PropertiesTyped;
import utils.StringUtilities;

/**
 * Main frame that is also the LUT interface and the selection listener of the disease-object
 * table, so row selections arrive in valueChanged. Most state lives in instance fields declared
 * further down. That state is shared between the event thread and the worker thread pThread.
 */
public class AppPercistViewer extends javax.swing.JFrame implements
        AppProperties,
        AppMessages,
        AppProcessingInterface,
        LUTInterface,
        ListSelectionListener {

    /**
     * Static because main can call checkLicense before any frame exists (the /license argument).
     * Feature checks, the About box and getVersion read it later.
     */
    private static License aLicense;
    /**
     * Names of the licensed features found in myInitComponents, shown by the About box.
     */
    private String[] featureSet;
    /**
     * Bit set of licensed features. The values 1, 2, 4 and 8 are each added at most once in
     * myInitComponents, so a license granting the first and third features leaves 5.
     */
    private long enabledFeatures = 0;
    
    /**
     * The generated layout must exist before myInitComponents, which touches the menus and panels
     * and can end the JVM when the license or the terms are refused.
     */
    public AppPercistViewer() {

        initComponents();
        myInitComponents();

    }

    /**
     * Returns true only when a license file loads and validates. With an invalid file the user may
     * delete it, which re-runs the check recursively and so reaches the no-file branch, or may
     * request a license. With no file the user may pick a .lic file, which is copied into place
     * and then re-checked recursively. Requesting a license or cancelling leaves the result false
     * for this run.
     */
    private static boolean checkLicense() {
        boolean isValid = false;

        // The license object is built from the application name and version before anything is
        // loaded.
        aLicense = new License(AppLicensing.getAppName(),
                AppLicensing.getMajorVersion(),
                AppLicensing.getMinorVersion());
        String licFilePath = AppLicensing.getLicenseFilePath();
        File licenseFile = new File(licFilePath);

        if (licenseFile.exists()) {
            // loadLicense is handed the file path and the public key string; isValid then decides
            // the result.
            aLicense.loadLicense(licFilePath, AppLicensing.getPublicKeyStr());
            isValid = aLicense.isValid();
            if (!isValid) {
                Object[] options = {"Delete file",
                    "Request License",
                    "Cancel"};
                int response = JOptionPane.showOptionDialog(null,
                        "Invalid License file found!",
                        "Auto-PERCIST Licensing Error",
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        options[0]);
                // Index 0 is "Delete file". A re-check happens only when the delete succeeds; if
                // it fails, isValid stays false.
                if (response == 0) {
                    if (licenseFile.delete()) {
                        isValid = checkLicense();
                    }
                } else if (response == 1) {
                    aLicense.requestLicense(null);
                }
            }
        } else {
            // With no file, the preselected button is Cancel (options[2]), unlike the invalid-file
            // dialog, which preselects Delete.
            Object[] options = {"Load file",
                "Request License",
                "Cancel"};
            int response = JOptionPane.showOptionDialog(null,
                    "Valid License file not found!",
                    "Auto-PERCIST Licensing Error",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[2]);
            if (response == 0) {
                JFileChooser licFileChooser = new JFileChooser();
                licFileChooser.resetChoosableFileFilters();
                FileNameExtensionFilter fnef = new FileNameExtensionFilter(
                        "License file", "lic");
                licFileChooser.addChoosableFileFilter(fnef);
                licFileChooser.setAcceptAllFileFilterUsed(false);
                licFileChooser.setFileFilter(fnef);
                // Only .lic files can be chosen, because the accept-all filter is turned off just
                // above.
                int returnVal = licFileChooser.showOpenDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File sourceFile = new File(licFileChooser.getSelectedFile().getAbsolutePath());
                    try {
                        // The copy runs through a helper process with copyFile as its entry class.
                        // Status 0 means the copy succeeded, and the license is checked again from
                        // its new location. Any other status beeps and leaves the result false.
                        int status = CopyWithAuthorityProcess.exec(copyFile.class, sourceFile.getAbsolutePath(), licenseFile.getAbsolutePath());
                        if (status == 0) {
                            isValid = checkLicense();
                        } else {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    } catch (IOException | InterruptedException ex) {
                        Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (AccessControlException ace) {
                        String msg = String.format("Please copy license file \"%s\" to the application directory (\"%s\") and re-run the program.",
                                sourceFile.getName(), licenseFile.getAbsolutePath());
                        JOptionPane.showMessageDialog(null, msg, "Permission Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            } else if (response == 1) {
                aLicense.requestLicense(null);
            } else if (response != 2) {
                // Any answer other than the three buttons, such as closing the dialog (-1),
                // returns false at once. Cancel reaches the same false through isValid.
                return false;
            }
        }

        return isValid;
    }

    /**
     * Shows the modal research-use dialog and reports whether the user accepted; a false result
     * makes myInitComponents exit.
     */
    private boolean checkTermsOfUse() {
        dlgResearchUseOnly termsOfUse = new dlgResearchUseOnly(this, true);
        termsOfUse.setVisible(true);
        return termsOfUse.getTermsOfUse();
    }

    /**
     * Order matters here. The look-and-feel menu and the saved properties come first, then the
     * license and the terms are checked. Only after both pass are the table listener, the feature
     * flags and the dialogs set up. The dialogs are still null while loadProperties runs, so
     * setProperties skips them, and they receive appProperties explicitly further down.
     */
    private void myInitComponents() {

        setupLNFMenu();
        // Null selects the default file in the home directory; if it is missing, one is written
        // from the current settings. aLicense is still null at this point, so such a new file
        // records version 0.0.
        loadProperties(null);
        databaseMenuItem.setVisible(true);
        
        if (checkLicense()) {
            if (checkTermsOfUse()) {
                // The listener is attached to the selection model, so every change of the selected
                // rows reaches valueChanged.
                ListSelectionModel rowSM = appCntrls.getPercistObjsTable().getListSelectionModel();
                rowSM.addListSelectionListener(this);
                appCntrls.getPercistObjsTable().setModel(VOIObjVector.getEmptyTable());
                // Selection events are ignored until updatePercistImage turns this on after
                // objects are displayed.
                respondToTableChanges = false;
            } else {
                Logger.getLogger(AppPercistViewer.class.getName()).log(Level.INFO,
                        "Terms of use not accepted by user. Program exiting.");
                // System.exit ends the JVM before the constructor returns, so no frame is ever
                // shown.
                System.exit(0);
            }
        } else {
            Logger.getLogger(AppPercistViewer.class.getName()).log(Level.INFO,
                    "Valid application license not found. Program exiting.");
            System.exit(0);
        }


        ArrayList<String> features = new ArrayList<>();
        // Each licensed feature adds its own bit to enabledFeatures and its name to features.
        // PercistFactory and LiverDetector check the license themselves, while texture analysis
        // (4) and machine learning (8) are tested directly on the license.
        if (PercistFactory.verifyLicense(aLicense, 1)) {
            enabledFeatures += 1;
            features.add("PERCIST");
        }
        if (LiverDetector.verifyLicense(aLicense, 2)) {
            enabledFeatures += 2;
            features.add("AUTOLIVER");
        }
        if (aLicense.isValid(4)) {
            enabledFeatures += 4;
            features.add("TEXTURE ANALYSIS");
        } else {
            // Without the texture feature, the texture controls are switched off and
            // VOIObjVector's texture flag is cleared before the empty table model is set again.
            appCntrls.getPercistControls().TextureAnalysisEnabled(false);
            VOIObjVector.EnableTexture(false);
            clearObjectTable();
        }
        if (aLicense.isValid(8)) {
            enabledFeatures += 8;
            features.add("MACHINE LEARNING");
        } else {
            // Hides the Deep Learning menu item. The SQL report path can still call the same
            // export when its save-to-file option is chosen.
            deepLearningMenu.setVisible(false);
        }

        // Read by the About box each time it opens.
        featureSet = features.toArray(new String[0]);

        // Created after loadProperties, so they receive the loaded settings here. setLookAndFeel,
        // setProperties and getProperties all allow for them still being null.
        dlgResultsOptions = new DlgResultsOptions(this, true);
        dlgResultsOptions.setProperties(appProperties);
        dicomConnector = new SQLDialog(this, true);
        dicomConnector.setProperties(appProperties);
        sqlConnector1 = new DlgSQLConnector(this, true);
        sqlConnector1.setProperties(appProperties);

        // Null centers the frame on the screen.
        setLocationRelativeTo(null);

    }

    /**
     * True only when every bit of feature is set. With enabledFeatures = 5, isFeatureEnabled(4)
     * gives 5 & 4 = 4 and is true, while isFeatureEnabled(2) gives 0 and is false.
     */
    private boolean isFeatureEnabled(long feature) {
        return (enabledFeatures & feature) == feature;
    }

    /**
     * Waits for the processing thread, which reads ds, suvData and liverRef, before they change.
     * The thread itself, clearing after invalid data, does not wait for itself.
     */
    private void waitForProcessing() {
        // join is retried while the thread is alive because an interrupt makes it return early;
        // the interrupt itself is only logged.
        if (pThread != null && pThread != Thread.currentThread()) {
            while (pThread.isAlive()) {
                try {
                    pThread.join();
                } catch (InterruptedException ex) {
                    Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Waits for the worker first, so it cannot read ds while it is being cleared. Setting
     * freshLoad makes the next liver step send the SUV volume to the image panel again, and
     * studyLoadTime 0 marks that no load time is known.
     */
    private void clearApplication() {
        waitForProcessing();
        appCntrls.getPercistControls().clearDemographics();
        appCntrls.getPercistResults().clearAll();
        clearObjectTable();
        imgCntnr.clearImagePanel();
        ds = null;
        dsOverlays = null;
        freshLoad = true;
        studyLoadTime = 0;
        // Only a hint to the JVM to reclaim the large arrays that were just released.
        System.gc();
    }

    /**
     * Used for primaries that are not PET: the raw pixel matrix is shown without SUV conversion,
     * passed along with the X and Z pixel spacings.
     */
    private void setDisplayData(DicomSeries aDicomSeries) {
        imgCntnr.setOrigData(aDicomSeries.extractDataMatrixAsDoubles(),
                aDicomSeries.getPixelSpacing('X'), aDicomSeries.getPixelSpacing('Z'));
    }

    /**
     * Rebuilds the combined object mask at the size of suvData ([z][y][x]) and overlays it, and
     * from now on table selections are handled. In manual liver placement, triangulation mode
     * follows the lock, so it stays on while placement is unlocked.
     */
    private void updatePercistImage() {
        maskData = myVOIObjects.assembleMask(suvData.length, suvData[0].length, suvData[0][0].length);
        imgCntnr.setDiseaseModel(maskData);
        respondToTableChanges = true;
        if (appCntrls.getPercistControls().isLiverPlacementManual()) {
            imgCntnr.setLiverTriangulationMode(!appCntrls.getPercistControls().isLiverPlacementLocked());
        }
    }

    /**
     * Writes the current study as training data below exportRoot. The output is a folder named
     * after the patient ID holding three parts: FUNCTIONAL slices of SUV inside the body mask,
     * ANATOMY slices resampled from the first overlay when it is CT, and SEGMENTATION slices that
     * hold each voxel's class index. The folder also gets a results.csv row per segmentation
     * slice. A classifications.csv in exportRoot lists each class name and index. Nothing is
     * written without VOI objects.
     */
    private void binImagesForDeepLearning(String exportRoot) {
        if (myVOIObjects != null && myVOIObjects.size() > 0) {
            int numOfSegTypes = VOIInterface.VOIClass.values().length;
            String strMRN = ds.getPatientID().trim();

            String pathToExportImages = exportRoot.concat(File.separator).concat(strMRN);
            int count = 0;
            // count++ is formatted before it increments, so for patient ID P the tries run P,
            // P_000, P_001 and so on until a name is free.
            while (Files.exists(Paths.get(pathToExportImages))) {
                pathToExportImages = exportRoot.concat(File.separator).concat(strMRN).concat(String.format("_%03d", count++));
            }

            String sliceFolder = pathToExportImages.concat(File.separator).concat("FUNCTIONAL");
            // Each identifier that becomes part of a path must leave the result inside its parent
            // once normalised. The study folder must stay inside exportRoot, and sample file names
            // built from the series UID and the SOP instance UID must stay inside the FUNCTIONAL
            // folder. An ID such as ../x normalises outside the root and ends the export here.
            if (!isInsideFolder(exportRoot, pathToExportImages)
                    || !isInsideFolder(sliceFolder, sliceFolder.concat(File.separator).concat(ds.getSeriesUID().trim()).concat("_000.dcm"))
                    || !isInsideFolder(sliceFolder, sliceFolder.concat(File.separator).concat(ds.getSOPInstanceUID()).concat("_000.dcm"))) {
                Logger.getLogger(AppPercistViewer.class.getName()).log(Level.WARNING,
                        "Study identifiers do not form a valid export location below the selected folder. Export skipped.");
                return;
            }

            // Body voxels are those not reached from a volume edge through values below 0.10 (see
            // getBodyMask). Everything outside is written as zero or as background.
            boolean[][][] bodymask = getBodyMask();


            // Save Functional Images (Functional)
            TreeMap<String, VOIObjVector> voisToExport = myVOIObjects.getVOIObjClassDictionary();
            // One VOIObjVector per class name; an empty dictionary means no output at all.
            if (!voisToExport.isEmpty()) {
                String reporterStr = "";

                // Also receives each exported SUV scaled by 100 and truncated to int, voxel by
                // voxel.
                int[][][] src_volume = new int[suvData.length][suvData[0].length][suvData[0][0].length];

                String units = "GML";
                String imagePath = pathToExportImages.concat(File.separator).concat("FUNCTIONAL").concat(File.separator);
                FileSystem.CheckDirectories(imagePath);
                float min = 0;
                // All functional slices share one window, from 0 to the maximum SUV of the whole
                // volume, so values compare across slices.
                float max = (float) MatrixOps.getMax(suvData);
                // Slices 1 to length−2 are written, leaving out the first and the last. Each file
                // is named seriesUID_zzz.dcm, with the slice index in three digits.
                for (int z1 = 1; z1 < suvData.length - 1; z1++) {
                    String filename = ds.getSeriesUID().trim().concat(String.format("_%03d.dcm", z1));
                    float[][] srcImage = new float[suvData[z1].length][suvData[z1][0].length];
                    for (int y = 0; y < srcImage.length; y++) {
                        for (int x = 0; x < srcImage[y].length; x++) {
                            srcImage[y][x] = bodymask[z1][y][x] ? (float) suvData[z1][y][x] : 0;
                            src_volume[z1][y][x] = (int) (srcImage[y][x] * 100);
                        }
                    }

                    // Each output file is exported through the primary series' DicomImage at the
                    // same slice index.
                    DicomImage di = ds.getImageList().get(z1);
                    di.ExportAsPart10File(imagePath.concat(filename), "ORIGINAL", units, 0, min, max, srcImage);
                }

                // Row prefix for results.csv: patient name, patient ID and SOP instance UID, comma
                // separated.
                reporterStr = ds.getPatientName().concat(",").concat(ds.getPatientID()).concat(",").concat(ds.getSOPInstanceUID());

                int[][][] anatomy_volume = null;
                // Only the first overlay is considered, and only when its modality is CT.
                if (dsOverlays != null && dsOverlays.size() > 0) {
                    DicomSeries anatomy = dsOverlays.get(0);
                    if (anatomy.getModality().equalsIgnoreCase("CT")) {
                        // Save Anatomy Images (Anatomy)
                        anatomy_volume = new int[suvData.length][suvData[0].length][suvData[0][0].length];
                        imagePath = pathToExportImages.concat(File.separator).concat("ANATOMY").concat(File.separator);
                        FileSystem.CheckDirectories(imagePath);
                        int[][][] srcVolume = anatomy.getDataAsInt();
                        // For each in-plane voxel of the PET grid, its patient position is
                        // converted to a CT row and column. Each PET slice is then matched to a CT
                        // slice through its slice location. Points outside the CT leave zero in
                        // anatomy_volume.
                        for (int y = 0; y < anatomy_volume[0].length; y++) {
                            for (int x = 0; x < anatomy_volume[0][0].length; x++) {
                                double xpos = ds.getPositionAtColumn(x);
                                double ypos = ds.getPositionAtRow(y);
                                int xind = anatomy.getColumnAtPosition(xpos);
                                int yind = anatomy.getRowAtPosition(ypos);
                                if (yind >= 0 && yind < srcVolume[0].length && xind >= 0 && xind < srcVolume[0][0].length) {
                                    for (int z2 = 0; z2 < suvData.length - 1; z2++) {
                                        double zpos = ds.getSliceLocation(z2);
                                        int zind = anatomy.getSliceAtPosition(zpos);
                                        if (zind >= 0 && zind < srcVolume.length) {
                                            int voxel = srcVolume[zind][yind][xind];
                                            // Voxels outside the body mask, and CT values equal to
                                            // 65536, are written as 0.
                                            anatomy_volume[z2][y][x] = (bodymask[z2][y][x] && voxel != 65536) ? voxel : 0;
                                        }

                                    }
                                }
                            }
                        }
                        // Anatomy slices 0 to length−2 are written only where the PET slice maps
                        // into the CT, named SOPInstanceUID_zzz.dcm. The 5 is passed through to
                        // the CT export as given.
                        for (int z2 = 0; z2 < suvData.length - 1; z2++) {
                            double zpos = ds.getSliceLocation(z2);
                            int zind = anatomy.getSliceAtPosition(zpos);
                            if (zind >= 0 && zind < srcVolume.length) {
                                String filename = ds.getSOPInstanceUID().concat(String.format("_%03d.dcm", z2));
                                DicomImage di = ds.getImageList().get(z2);
                                di.ExportAsPart10FileCT(imagePath.concat(filename), "ANATOMY", 5, anatomy_volume[z2]);
                            }
                        }
                    }

                }

                // Segmentation slices carry class indices rather than SUV, so they use units NONE
                // and series number 5000.
                units = "NONE";
                int SeriesNum = 5000;

                // Save Segmentation Images (Segmentation)
                float[][][] segmentation = new float[suvData.length][suvData[0].length][suvData[0][0].length];
                // Every voxel starts as UNCLASSIFIED inside the body and BACKGROUND outside; each
                // class mask then overwrites its own voxels.
                float background = VOIInterface.VOIClass.BACKGROUND.IndexOf();
                float unclassified = VOIInterface.VOIClass.UNCLASSIFIED.IndexOf();
                for (int z1 = 0; z1 < segmentation.length; z1++) {
                    for (int y = 0; y < segmentation[0].length; y++) {
                        for (int x = 0; x < segmentation[0][0].length; x++) {
                            segmentation[z1][y][x] = bodymask[z1][y][x] ? unclassified : background;
                        }
                    }
                }

                String segmentationStr = "";
                // segmentsInSlice[z][index] records which class indices occur in slice z, for the
                // CSV rows. Classes are painted in the TreeMap's key order, so a voxel lying in
                // two class masks ends up with the index of the later key.
                boolean[][] segmentsInSlice = new boolean[suvData.length][numOfSegTypes + 1];
                for (String key : voisToExport.keySet()) {
                    VOIObjVector vVector = voisToExport.get(key);
                    segmentationStr = segmentationStr.concat(",").concat(key);
                    boolean[][][] mask = vVector.assembleMask(suvData.length, suvData[0].length, suvData[0][0].length);
                    // Each dictionary key must be the exact name of a VOIClass constant, or
                    // valueOf throws.
                    int segment_value = VOIInterface.VOIClass.valueOf(key).IndexOf();
                    for (int z1 = 0; z1 < mask.length; z1++) {
                        for (int y = 0; y < mask[z1].length; y++) {
                            for (int x = 0; x < mask[z1][y].length; x++) {
                                if (mask[z1][y][x]) {
                                    segmentation[z1][y][x] = segment_value;
                                    segmentsInSlice[z1][segment_value] = true;
                                }
                            }
                        }
                    }
                }

                // The file is opened in append mode, and the header is written only when it did
                // not exist before. If opening fails, the slices are still exported and only the
                // CSV rows are skipped.
                String codeFileName = pathToExportImages.concat(File.separator).concat("results.csv");
                File codeFile = new File(codeFileName);
                boolean codeFileExists = codeFile.exists();
                FileWriter fileWriter = null;
                BufferedWriter bw = null;
                try {
                    fileWriter = new FileWriter(codeFile, true);
                    bw = new BufferedWriter(fileWriter);
                    if (!codeFileExists) {
                        String header = "Name,MRN,UID,Slice,Segmentations\n";
                        bw.write(header);
                    }
                } catch (IOException ioe) {
                    Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ioe);
                }

                // The segmentation window runs from 0 to the highest class index present in the
                // volume.
                max = MatrixOps.getMax(segmentation);
                String segmentPath = pathToExportImages.concat(File.separator).concat("SEGMENTATION").concat(File.separator);
                FileSystem.CheckDirectories(segmentPath);
                for (int z1 = 1; z1 < segmentation.length - 1; z1++) {
                    String filename = ds.getSOPInstanceUID().concat(String.format("_%03d.dcm", z1));
                    DicomImage di = ds.getImageList().get(z1);
                    di.ExportAsPart10File(segmentPath.concat(filename), "SEGMENTATIONS", units, SeriesNum, min, max, segmentation[z1]);
                    // One CSV row per exported slice: the prefix, the slice number in three
                    // digits, then one field for each class index from 1 to the class count minus
                    // one. A field holds the class name when that class occurs in the slice and is
                    // empty otherwise. With four classes and only index 2 present in slice 7, the
                    // row ends ",007,,NAME2,".
                    String codeStr = reporterStr.concat(String.format(",%03d", z1));
                    for (int s = 1; s < numOfSegTypes; s++) {
                        if (segmentsInSlice[z1][s]) {
                            VOIInterface.VOIClass theClass = VOIInterface.VOIClass.byIndex(s);
                            codeStr = codeStr.concat(",").concat(theClass.toString());
                        } else {
                            codeStr = codeStr.concat(",");
                        }
                    }
                    if (bw != null) {
                        try {
                            bw.write(codeStr);
                            bw.write("\n");
                        } catch (IOException ioe) {
                            Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ioe);
                        }
                    }
                }
                if (bw != null) {
                    try {
                        bw.flush();
                        bw.close();
                    } catch (IOException ioe) {
                        Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ioe);
                    }
                }

                for (VOIInterface.VOIClass theClass : VOIInterface.VOIClass.values()) {
                    reporterStr = reporterStr.concat(",").concat(String.format("%s=%d", theClass.toString(), theClass.IndexOf()));
                }

                // Shared by every study exported to the same root, and written only once, with one
                // NAME,index line per class.
                String classificationsFileName = exportRoot.concat(File.separator).concat("classifications.csv");
                File classificationsFile = new File(classificationsFileName);
                if (!classificationsFile.exists()) {
                    try {
                        FileWriter fw = new FileWriter(classificationsFile);

                        for (VOIInterface.VOIClass theClass : VOIInterface.VOIClass.values()) {
                            String classStr = String.format("%s,%d\n", theClass.toString(), theClass.IndexOf());
                            fw.write(classStr);
                        }
                        fw.flush();
                        fw.close();
                    } catch (IOException ioe) {
                        Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ioe);
                    }

                }
            }

        }
    }

    /**
     * Both paths are made absolute and normalised, so .. segments are resolved before the prefix
     * test. Path.startsWith compares whole name elements, so neither /data/export/../other nor
     * /data/exportX counts as inside /data/export.
     */
    private static boolean isInsideFolder(String base, String path) {
        java.nio.file.Path basePath = Paths.get(base).toAbsolutePath().normalize();
        java.nio.file.Path target = Paths.get(path).toAbsolutePath().normalize();
        return target.startsWith(basePath);
    }

    /**
     * Marks as body every voxel that a volume edge does not reach through a run of values below
     * 0.10. In each slice every line along x and then along y is cleared inward from both ends up
     * to the first value of at least 0.10, and lines along z get the same treatment afterwards.
     * Low values enclosed by tissue stay true: for a row 0.0, 0.05, 0.3, 0.0, 0.2, 0.01, the first
     * two and the last are cleared and the inner 0.0 is kept.
     */
    private boolean[][][] getBodyMask() {
        float zero = 0.10f;
        boolean[][][] bodymask = new boolean[suvData.length][suvData[0].length][suvData[0][0].length];
        // as start set the mask to true
        for (int z = 0; z < bodymask.length; z++) {
            for (int y = 0; y < bodymask[0].length; y++) {
                for (int x = 0; x < bodymask[0][0].length; x++) {
                    bodymask[z][y][x] = true;
                }
            }
        }

        // Now lets use the left and right as the first cut elimination
        for (int z = 0; z < bodymask.length; z++) {
            for (int y = 0; y < bodymask[0].length; y++) {
                int x = 0;
                for (x = 0; x < bodymask[0][0].length && suvData[z][y][x] < zero; x++) {
                    bodymask[z][y][x] = false;
                }
                // If the forward scan reached the end, the whole line is below the threshold and
                // already cleared, so the backward scan is skipped.
                if (x < bodymask[0][0].length) {
                    for (x = bodymask[0][0].length - 1; x >= 0 && suvData[z][y][x] < zero; x--) {
                        bodymask[z][y][x] = false;
                    }
                }
            }
            for (int x = 0; x < bodymask[0][0].length; x++) {
                int y = 0;
                for (y = 0; y < bodymask[0].length && suvData[z][y][x] < zero; y++) {
                    bodymask[z][y][x] = false;
                }
                if (y < bodymask[0].length) {
                    for (y = bodymask[0].length - 1; y >= 0 && suvData[z][y][x] < zero; y--) {
                        bodymask[z][y][x] = false;
                    }
                }
            }
        }

        // Now lets use the front and back as the last cut elimination
        for (int x = 0; x < bodymask[0][0].length; x++) {
            for (int y = 0; y < bodymask[0].length; y++) {
                int z = 0;
                for (z = 0; z < bodymask.length && suvData[z][y][x] < zero; z++) {
                    bodymask[z][y][x] = false;
                }
                if (z < bodymask.length) {
                    for (z = bodymask.length - 1; z >= 0 && suvData[z][y][x] < zero; z--) {
                        bodymask[z][y][x] = false;
                    }
                }
            }
        }

        return bodymask;
    }

    /**
     * Stores the new object list and builds its table model from the detector name and the voxel
     * spacings. It then sets the LUT upper bound from the threshold relative to the maximum of the
     * top object: a threshold of 2.5 with a maximum of 10 gives a range of 0 to 0.5. voiObjects
     * must not be empty, because getMaxSUVObject is used straight away.
     */
    private void setPercistData(VOIObjVector voiObjects) {
        myVOIObjects = voiObjects;
        AbstractTableModel atm = myVOIObjects.getTable(
                appCntrls.getPercistControls().getObjDetector().toString(),
                ds.getPixelSpacing('X'),
                ds.getPixelSpacing('Y'),
                ds.getPixelSpacing('Z'));
        appCntrls.getPercistObjsTable().setModel(atm);
        VOIObject vObj = voiObjects.getMaxSUVObject();
        imgCntnr.setLutRange(0.0, 2.0 * diseaseThreshold / vObj.getMax());
        updatePercistImage();
    }

    /**
     * Puts an empty model in the table and removes the disease overlay; myVOIObjects itself is
     * kept.
     */
    private void clearObjectTable() {
        AbstractTableModel atm = VOIObjVector.getEmptyTable();
        appCntrls.getPercistObjsTable().setModel(atm);
        imgCntnr.setDiseaseModel((boolean[][][]) null);
    }

    /**
     * LIVER falls through to DISEASE, so a liver step always ends with object detection, while
     * DISPLAY_ONLY just shows the raw matrix. With multi-processing on, any earlier worker is
     * joined first so only one runs at a time. The step then runs on a new thread named after the
     * patient; otherwise it runs inline on the caller's thread.
     */
    private void processStudy(PROCESSSTEP processStep) {

        if (jcbmMultiProcessing.isSelected()) {
            if (pThread != null) {
                waitForProcessing();
                pThread = null;
            }

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    switch (processStep) {
                        case DISPLAY_ONLY:
                            setDisplayData(ds);
                            break;
                        case LIVER:
                            findReferenceVOI();
                        case DISEASE:
                            getDiseaseModel();
                            break;
                    }
                }
            };

            // This is the handle that waitForProcessing joins before ds or suvData are replaced.
            pThread = new Thread(r, ds.getPatientName());
            pThread.start();

        } else {
            switch (processStep) {
                case DISPLAY_ONLY:
                    setDisplayData(ds);
                    break;
                case LIVER:
                    findReferenceVOI();
                case DISEASE:
                    getDiseaseModel();
                    break;
            }
        }
    }

    /**
     * Detects disease objects in suvData. First the threshold is set, either as a forced value or
     * derived from the liver sample's mean and SD. Next the chosen detector volume is built and
     * the liver reference is measured under it. Finally PercistFactory runs and the objects are
     * shown. Nothing happens when suvData is null or the sampler for the PEAK volume cannot be
     * built.
     */
    private void getDiseaseModel() {
        if (suvData != null) {
            long timer = System.nanoTime();
            clearObjectTable();

            // A forced value hides the liver statistics; otherwise the autoLiverSample from the
            // last liver step supplies the mean and SD.
            if (appCntrls.getPercistControls().isLiverValueForced()) {
                diseaseThreshold = appCntrls.getPercistControls().getForcedPercistThreshold();
                appCntrls.getPercistResults().setLiverStats(null);
            } else {
                diseaseThreshold = appCntrls.getPercistControls().getDiseaseThreshold(
                        autoLiverSample.getMean(),
                        autoLiverSample.getStDeviation());
                appCntrls.getPercistResults().setLiverStats(autoLiverSample);
            }

            appCntrls.getPercistResults().setDiseaseThreshold(diseaseThreshold);

            // The sampler used by the PERCIST detector is sized to the PEAK volume set in the
            // controls.
            double mm3 = appCntrls.getPercistControls().getPEAKVolume();

            // AUTO_HYPER takes a percent error and MANUAL_HYPER a resample frequency; every other
            // sampler type gets a null argument.
            SamplerInterface.SAMPLERTYPE samplingMethod = appCntrls.getPercistControls().getSamplingMethod();
            Number sampArg = null;
            if (samplingMethod.equals(SamplerInterface.SAMPLERTYPE.AUTO_HYPER)) {
                sampArg = appCntrls.getPercistControls().getSamplingMethodPercentErr();
            } else if (samplingMethod.equals(SamplerInterface.SAMPLERTYPE.MANUAL_HYPER)) {
                sampArg = appCntrls.getPercistControls().getSamplingMethodResampleFreq();
            }

            if (Sampler.getSampler(samplingMethod, ds.getPixelSpacing('X'), ds.getPixelSpacing('Y'), ds.getPixelSpacing('Z'), mm3, new Object[]{sampArg})) {

                // Sampler keeps its last kernel in static state, so these reads must follow a
                // successful getSampler call.
                double[][][] detectorSampler = Sampler.getSampler();
                int[][][] detectorDensities = Sampler.getDensities();
                // Cleared so that the liver loop and the factory see null SD and count arrays for
                // detectors that do not fill them (MAX, or no match).
                detector = detectorSD = null;
                detectorCnt = null;

                PercistInterface.OBJDETECTOR objDetector = appCntrls.getPercistControls().getObjDetector();
                switch (objDetector) {
                    case PERCIST:
                        detectorSD = MatrixOps.createDoubles(suvData.length, suvData[0].length, suvData[0][0].length);
                        detectorCnt = MatrixOps.createInts(suvData.length, suvData[0].length, suvData[0][0].length);
                        detector = MatrixOps.filter(suvData, detectorSampler, detectorDensities, detectorSD, detectorCnt);
                        break;
                    case PAX:
                        detectorSD = MatrixOps.createDoubles(suvData.length, suvData[0].length, suvData[0][0].length);
                        detectorCnt = new int[detectorSD.length][detectorSD[0].length][detectorSD[0][0].length];
                        double paxDensity = appCntrls.getPercistControls().getPAXDensity();
                        double paxRSD = appCntrls.getPercistControls().getPAXRSD();
                        // PAX and CLUSTER use the threshold set above, so it must be computed
                        // before this switch.
                        detector = MatrixOps.filterPAX(suvData, detectorDensities, detectorSD, detectorCnt, diseaseThreshold, paxDensity, paxRSD);
                        break;
                    case CLUSTER:
                        detectorSD = MatrixOps.createDoubles(suvData.length, suvData[0].length, suvData[0][0].length);
                        detectorCnt = new int[detectorSD.length][detectorSD[0].length][detectorSD[0][0].length];
                        int minCluster = appCntrls.getPercistControls().getClusterNeighbors();
                        int clusterConnectivity = appCntrls.getPercistControls().getClusterConnectivity();
                        boolean clusterFloatNeighbors = appCntrls.getPercistControls().getClusterFloatNeighbors();
                        detector = MatrixOps.filterCluster(suvData, detectorSD, detectorCnt, diseaseThreshold, minCluster, clusterConnectivity, clusterFloatNeighbors);
                        break;
                    case MAX:
                        detector = MatrixOps.copy(suvData);
                        break;
                    default:
                        break;
                }

                PercistInterface.OBJTERRAIN objTerrain = appCntrls.getPercistControls().getObjTerrain();
                int growMethod = appCntrls.getPercistControls().getGrowMethod();
                int iTop = appCntrls.getPercistControls().getTopObjects();
                PercistInterface.OBJDELINEATOR objDelineator = appCntrls.getPercistControls().getObjDelineator();
                int minObjectSize = appCntrls.getPercistControls().getMinObjectSize();
                double min_volume = appCntrls.getPercistControls().getMinObjVolume();
                // Converts the minimum object volume in cc to voxels, adding 0.5 before rounding.
                // For example, 1.0 cc with 4 mm voxels (0.064 cc) gives 15.625 + 0.5, which rounds
                // to 16. The size limit from the controls is raised to this value when it is
                // smaller and never lowered.
                int min_voxels = (int) Math.round((min_volume / voxel_volume) + 0.5);
                if (min_voxels > minObjectSize) {
                    minObjectSize = min_voxels;
                    Logger.getLogger(AppPercistViewer.class.getName()).log(Level.INFO,
                            String.format("Req. min volume (%.2f) requires min of %d voxels. Min voxels has been adjusted.",
                                    min_volume, min_voxels));
                }
                int minConnections = appCntrls.getPercistControls().getMinConnections();
                short[][][] glcm = null;
                TextureSettings texture = null;
                // A global GLCM over the whole SUV range is built only when texture analysis is
                // licensed and its domain is global; otherwise glcm stays null.
                if (isFeatureEnabled(4L)) {
                    texture = appCntrls.getPercistControls().getTextureSettings();
                    if (texture.isDomainGlobal()) {
                        double[] minmax = MatrixOps.getMinMax(suvData);
                        if (texture.isLevelConstraintFixed()) {
                            glcm = MatrixOps.getGLCMFixedDouble(suvData, minmax[0], minmax[1], texture.getGrayLevels());
                        } else {
                            glcm = MatrixOps.getGLCMDynamicDouble(suvData, minmax[0], minmax[1], texture.variableGrayLevelDepth());
                        }
                    }
                }

                // Finds the highest detector value inside the liver sphere, offsetting mask
                // indices by the mask origin into volume coordinates, and records its SD, count
                // and position. Because the search starts from 0, a detector with no positive
                // value inside the sphere leaves dCoords null.
                if (liverRef != null) {
                    boolean[][][] liverMask = liverRef.getMask();
                    coords3D liverOrigin = liverRef.getOrigin();
                    double dValue = 0;
                    double dSD = 0;
                    int dCnt = 0;
                    coords3D dCoords = null;
                    for (int z = 0; z < liverMask.length; z++) {
                        int _z = z + liverOrigin.getZ();
                        for (int y = 0; y < liverMask[0].length; y++) {
                            int _y = y + liverOrigin.getY();
                            for (int x = 0; x < liverMask[0][0].length; x++) {
                                int _x = x + liverOrigin.getX();
                                if (liverMask[z][y][x] && (detector[_z][_y][_x] > dValue)) {
                                    dValue = detector[_z][_y][_x];
                                    if (detectorSD != null) {
                                        dSD = detectorSD[_z][_y][_x];
                                    }
                                    if (detectorCnt != null) {
                                        dCnt = detectorCnt[_z][_y][_x];
                                    }
                                    dCoords = new coords3D(_x, _y, _z);
                                }
                            }
                        }
                    }
                    // Without an SD array, as with the MAX detector, SD 0 and count 1 are passed.
                    liverRef.setDetectorParams(dValue, (detectorSD != null) ? dSD : 0.0, (detectorSD != null) ? dCnt : 1, dCoords);
                    liverRef.setGLCM(glcm);
                    liverRef.setTextureSettings(texture);
                    // Labelled REFERENCE and appended to the detected list below, so the reference
                    // appears in the table beside the disease objects.
                    liverRef.setVOIClass(VOIInterface.VOIClass.REFERENCE.toString());
                    liverRef.analyze();
                }

                // NaN is passed as the percent of max when the PERCIST delineator is chosen; other
                // delineators get the value from the controls.
                VOIObjVector voiObjects = PercistFactory.getPercist(
                        suvData, detector, detectorSD, detectorCnt,
                        diseaseThreshold,
                        objTerrain,
                        growMethod,
                        minObjectSize,
                        minConnections,
                        iTop,
                        objDelineator.equals(PercistInterface.OBJDELINEATOR.PERCIST) ? Double.NaN : appCntrls.getPercistControls().getPercentOfMax(),
                        appCntrls.getPercistControls().getFixedFloor(),
                        new Point3D(ds.getPixelSpacing('X'), ds.getPixelSpacing('Y'), ds.getPixelSpacing('Z')),
                        glcm, texture
                );

                // liverRef is null after a liver step with a forced threshold, so no reference row
                // is added then.
                if (liverRef != null) {
                    voiObjects.add(liverRef);
                }
                
                if (jcbmInfoMessages.isSelected()) {
                    Logger.getLogger(AppPercistViewer.class.getName()).log(Level.INFO,
                            String.format("Runtime: %.5f seconds.", (double) (System.nanoTime() - timer) / 1E9));
                }
                // Clears isDirty, which every report method requires to be false.
                insertVOIObjects(voiObjects);
            }
        }
    }

    /**
     * A non-empty list is shown. An empty one only produces a message but still clears isDirty,
     * and a null list changes nothing.
     */
    private void insertVOIObjects(VOIObjVector voiObjects) {
        if (voiObjects != null) {
            if (voiObjects.size() > 0) {

                setPercistData(voiObjects);

            } else {
                JOptionPane.showMessageDialog(AppPercistViewer.this, "No objects detected!");
            }
            isDirty = false;
        }
    }

    /**
     * Smooths src with a partial-volume kernel whose volume equals a sphere of the given radius,
     * 4/3·π·r³; radius 5 gives about 523.6. Returns null when the kernel cannot be built. The
     * spacings arrive in z, y, x order and are passed to the kernel as x, y, z.
     */
    private static double[][][] filter(
            double[][][] src,
            double zd, double yd, double xd,
            double radius) {

        double[][][] result = null;
        double volume = (4D / 3D) * Math.PI * radius * radius * radius;
        if (Filters.createPartialVolumeFilter(xd, yd, zd, volume, 1)) {
            result = MatrixOps.filter(src, Filters.getFilter());
        }

        return result;
    }

    /**
     * Builds a volume-sized mask holding a sphere of the given radius, in spacing units, around
     * origin. Offsets are scanned over a box of ±round(radius/spacing) voxels per axis and kept
     * when their physical distance is within radius. Radius 15 with spacings 4, 4, 3 scans ±4 in x
     * and y (15/4 = 3.75) and ±5 in z. Indices are not clipped, so the box must lie inside the
     * volume.
     */
    private boolean[][][] createReferenceMask(coords3D origin, double radius) {
        boolean[][][] rMask = new boolean[suvData.length][suvData[0].length][suvData[0][0].length];
        double iX = ds.getPixelSpacing('X');
        double iY = ds.getPixelSpacing('Y');
        double iZ = ds.getPixelSpacing('Z');
        int X, Y, Z;
        int _x = (int) Math.round(radius / iX);
        int _y = (int) Math.round(radius / iY);
        int _z = (int) Math.round(radius / iZ);
        for (int z = -_z; z <= _z; z++) {
            double vZ = (double) z * iZ;
            for (int y = -_y; y <= _y; y++) {
                double vY = (double) y * iY;
                for (int x = -_x; x <= _x; x++) {
                    double vX = (double) x * iX;
                    Z = z + origin.getZ();
                    Y = y + origin.getY();
                    X = x + origin.getX();
                    double distance = Math.sqrt((vZ * vZ) + (vY * vY) + (vX * vX));
                    if (distance <= radius) {
                        rMask[Z][Y][X] = true;
                    }
                }
            }
        }
        return rMask;
    }

    /**
     * Liver step. It recomputes the voxel volume in cc (spacings in mm, so 4 × 4 × 4 gives 0.064)
     * and the SUV volume, and shows the volume on a fresh load. It then places the liver centroid
     * and samples the reference sphere. isDirty is set at the start, so reports stay blocked until
     * the disease step finishes. With a forced threshold no centroid or sample is made.
     */
    private void findReferenceVOI() {
        isDirty = true;
        liverRef = null;
        respondToTableChanges = false;

        if (ds != null) {
            voxel_volume = ((ds.getPixelSpacing('Z') * ds.getPixelSpacing('Y') * ds.getPixelSpacing('X')) / 1000);
            suvType = appCntrls.getPercistControls().getSUVType();
            suvMethod = appCntrls.getPercistControls().getSUVMethod();
            suvData = ds.getPETinSUVasDoubles(suvType, suvMethod);
            if (suvData != null) {
                long timer = jcbmInfoMessages.isSelected() ? System.nanoTime() : 0;
                if (appCntrls.getPercistControls().isLiverValueForced()) {
                    liverCentroid = null;
                    // The SUV volume goes to the image panel only once per load; later liver runs
                    // keep the current display.
                    if (freshLoad) {
                        imgCntnr.setOrigData(suvData, ds.getPixelSpacing('X'), ds.getPixelSpacing('Z'));
                        freshLoad = false;
                    }
                } else {
                    double radius = appCntrls.getPercistControls().getVOIRadius();
                    // Sphere volume that sizes the sampler: radius 10 gives 4/3·π·1000 ≈ 4188.8.
                    double target_volume = (4D / 3D) * Math.PI * radius * radius * radius;

                    if (freshLoad) {
                        imgCntnr.setOrigData(suvData, ds.getPixelSpacing('X'), ds.getPixelSpacing('Z'));
                        freshLoad = false;
                    }

                    // RAW SUV data and manual placement skip detection and start at the volume
                    // center; 128 × 128 × 200 gives (64, 64, 100). In manual mode the user then
                    // moves it.
                    if (suvType.equals(DicomSUVInterface.SUVTYPE.RAW) || appCntrls.getPercistControls().isLiverPlacementManual()) {
                        liverCentroid = new coords3D(ds.getWidth() / 2, ds.getHeight() / 2, ds.getNumFrames() / 2);
                    } else {
                        // Contralateral removal and smoothing, when enabled, act on liverData,
                        // which starts from MatrixOps.copy(suvData). Sampling below reads suvData.
                        double[][][] liverData = MatrixOps.copy(suvData);
                        liverData = appCntrls.getPercistControls().removeContraLateralData() ? LiverDetector.removeContraLateralData(liverData) : liverData;
                        liverData = appCntrls.getPercistControls().smoothData() ? filter(liverData, ds.getPixelSpacing('Z'), ds.getPixelSpacing('Y'), ds.getPixelSpacing('X'),
                                appCntrls.getPercistControls().getFilterRadius()) : liverData;
                        double floor = appCntrls.getPercistControls().getInitFloor();
                        double SDLimit = appCntrls.getPercistControls().getTermSD();
                        LiverAppInterface.DETECTMETHOD detectMethod = appCntrls.getPercistControls().getDetectMethod();
                        double[][][] lData = liverData;
                        liverCentroid = LiverDetector.detectLiver(lData, floor, SDLimit, detectMethod);
                    }

                    SamplerInterface.SAMPLERTYPE samplingMethod = appCntrls.getPercistControls().getSamplingMethod();
                    Number sampArg = null;
                    if (samplingMethod.equals(SamplerInterface.SAMPLERTYPE.AUTO_HYPER)) {
                        sampArg = appCntrls.getPercistControls().getSamplingMethodPercentErr();
                    } else if (samplingMethod.equals(SamplerInterface.SAMPLERTYPE.MANUAL_HYPER)) {
                        sampArg = appCntrls.getPercistControls().getSamplingMethodResampleFreq();
                    }

                    if (Sampler.getSampler(samplingMethod,
                            ds.getPixelSpacing('X'),
                            ds.getPixelSpacing('Y'),
                            ds.getPixelSpacing('Z'),
                            target_volume,
                            new Object[]{sampArg})) {

                        // The sample records the volume reported by Sampler rather than
                        // target_volume.
                        double[][][] sampler = Sampler.getSampler();
                        int[][][] densities = Sampler.getDensities();
                        double voi_volume = Sampler.getSamplerVolume();

                        // This sample's mean and SD become the disease threshold in
                        // getDiseaseModel; liverAdjusted false marks the placement as automatic in
                        // reports.
                        autoLiverSample = VOISampler.getVOI(suvData, sampler, densities, liverCentroid);
                        autoLiverSample.setVolume(voi_volume);
                        appCntrls.getPercistResults().setSUVUnits(suvType.toString());
                        appCntrls.getPercistResults().setLiverStats(autoLiverSample);
                        liverAdjusted = false;

                        // liverRef covers the same sphere as createReferenceMask, so the reference
                        // can be analysed and listed like a disease object.
                        boolean[][][] refMask = createReferenceMask(liverCentroid, appCntrls.getPercistControls().getVOIRadius());
                        VOIMask voiMask = new VOIMask(refMask);
                        Point3D vDims = new Point3D(ds.getPixelSpacing('X'), ds.getPixelSpacing('Y'), ds.getPixelSpacing('Z'));
                        liverRef = voiMask.applyMask(suvData, vDims, suvData, (short[][][]) null, null);
                    }
                }
                // Redraws the liver marker; with a forced threshold, liverCentroid is null here.
                imgCntnr.setLiver(liverCentroid, appCntrls.getPercistControls().getVOIRadius(), ds.getPixelSpacing('Z'), ds.getPixelSpacing('Y'), ds.getPixelSpacing('X'));
                if (jcbmInfoMessages.isSelected()) {
                    Logger.getLogger(AppPercistViewer.class.getName()).log(Level.INFO,
                            String.format("Runtime: %.5f seconds.", (double) (System.nanoTime() - timer) / 1E9));
                }
            } else {
                // When the SUV conversion gives null, the whole workspace is cleared.
                Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, "Unable to calculate SUV! Data Invalid.");
                JOptionPane.showMessageDialog(AppPercistViewer.this, "Unable to calculate SUV! Data invalid!");

                clearApplication();
            }
        }
    }

    /**
     * Wraps one path as a single series made of a single file.
     */
    private void loadDicomSeries(String inFilename) {
        String inFilenames[][] = new String[][]{{inFilename}};
        loadDicomSeries(inFilenames);
    }

    /**
     * Loads each filename group as one series on a pooled thread and returns when all are done, by
     * spinning on isTerminated after shutdown. The list order follows completion, not input order.
     */
    private ArrayList<DicomSeries> loadDicomSeries_MP(final String[][] inFilenames) {

        final ArrayList<DicomSeries> studies = new ArrayList<>();
        ExecutorService exec = Executors.newCachedThreadPool();
        for (String[] filenames : inFilenames) {
            final String theFilenames[] = filenames;
            exec.execute(new Runnable() {
                @Override
                public void run() {
                    DicomSeries aDicomSeries;
                    // A group of several files is read as one multi-file series; a single entry
                    // uses the single-path constructor.
                    if (theFilenames.length > 1) {
                        aDicomSeries = new DicomSeries(theFilenames);
                    } else {
                        aDicomSeries = new DicomSeries(theFilenames[0]);
                    }
                    // several loader threads add to the same list
                    synchronized (studies) {
                        studies.add(aDicomSeries);
                    }
                }
            });
        }
        exec.shutdown();
        while (!exec.isTerminated()) {
        }

        return studies;
    }

    /**
     * Sequential loader; series come back in input order.
     */
    private ArrayList<DicomSeries> loadDicomSeries_SP(final String[][] inFilenames) {
        final ArrayList<DicomSeries> studies = new ArrayList<>();

        DicomSeries aDicomSeries;
        for (String[] theFilenames : inFilenames) {
            if (theFilenames.length > 1) {
                aDicomSeries = new DicomSeries(theFilenames);
            } else {
                aDicomSeries = new DicomSeries(theFilenames[0]);
            }
            studies.add(aDicomSeries);
        }

        return studies;
    }

    /**
     * The multi-processing menu item picks the loader.
     */
    private ArrayList<DicomSeries> getDicomSeries(String[][] inFilenames) {
        return jcbmMultiProcessing.isSelected() ? loadDicomSeries_MP(inFilenames) : loadDicomSeries_SP(inFilenames);
    }

    /**
     * With a study loaded, the user chooses Overlay, Replace or Cancel; with none, the response
     * stays NO_OPTION and is treated as Replace. Replace clears the workspace and takes the first
     * series with modality PT as the primary, or the first loaded series when none is PET. The
     * remaining series become overlays. Overlay appends all new series to the overlay list and
     * leaves the primary alone.
     */
    private void loadDicomSeries(String[][] inFilenames) {

        int response = JOptionPane.NO_OPTION;

        if (ds != null) {
            Object[] options = {"Overlay",
                "Replace",
                "Cancel"};

            response = JOptionPane.showOptionDialog(AppPercistViewer.this,
                    "One or more studies are already loaded. Would you like to add this data as Overlay(s) or Replace the existing workspace?",
                    "Load Study",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[1]);
        }

        if (response != JOptionPane.CANCEL_OPTION) {

            // The files are read before the workspace is cleared, so the old study stays on screen
            // while loading.
            final ArrayList<DicomSeries> studies = getDicomSeries(inFilenames);

            // YES_OPTION is Overlay; Replace (NO) and the empty-workspace default both take this
            // branch.
            if (response != JOptionPane.YES_OPTION) {
                clearApplication();
                // Load time in milliseconds, passed on to the database with the analysis.
                studyLoadTime = DateAndTime.getRightNow().getTimeInMillis();
                // The removal inside the for-each is followed at once by break, so the iterator is
                // never used again.
                for (DicomSeries aStudy : studies) {
                    if ("PT".equalsIgnoreCase(aStudy.getModality())) {
                        ds = aStudy;
                        studies.remove(aStudy);
                        processDicomSeries();
                        Logger.getLogger(AppPercistViewer.class.getName()).log(Level.INFO, "Primary PET study loaded!");
                        break;
                    }
                }
                if (ds == null) {
                    ds = studies.get(0);
                    studies.remove(ds);
                    processDicomSeries();
                    Logger.getLogger(AppPercistViewer.class.getName()).log(Level.INFO, "No primary PET study found in selection!");
                }
                // Every series other than the primary becomes an overlay.
                if (!studies.isEmpty()) {
                    dsOverlays = new ArrayList<>();
                    dsOverlays.addAll(studies);
                    Logger.getLogger(AppPercistViewer.class.getName()).log(Level.INFO, "Overlay studies loaded!");
                }
            } else {
                // New overlays are appended to any already loaded.
                dsOverlays = dsOverlays == null ? new ArrayList<>() : dsOverlays;
                dsOverlays.addAll(studies);
                Logger.getLogger(AppPercistViewer.class.getName()).log(Level.INFO, "Overlay studies loaded!");
            }
        }
    }

    /**
     * Fills in the demographics and starts the matching step. A PET primary sets the LUT units to
     * the SUV type and runs LIVER, and so DISEASE; other modalities are only displayed.
     */
    private void processDicomSeries() {
        if (ds != null) {
            appCntrls.getPercistControls().setDemographics(ds);
            if ("PT".equalsIgnoreCase(ds.getModality().trim())) {
                imgCntnr.setLUTUnits(appCntrls.getPercistControls().getSUVType().toString());
                processStudy(PROCESSSTEP.LIVER);
            } else {
                processStudy(PROCESSSTEP.DISPLAY_ONLY);
            }
        } else {
            Logger.getLogger(AppPercistViewer.class.getName()).log(Level.WARNING, "No study, or invalid study name specified.");
            JOptionPane.showMessageDialog(AppPercistViewer.this, "No study, or invalid study name, specified! Please try again.");
        }
    }

    /**
     * Resamples the liver sphere at the current liverCentroid after a manual move and marks it
     * adjusted. It then recomputes the threshold and clears the table, so objects must be detected
     * again. It waits for any worker first and reuses the existing suvData.
     */
    private void recalc_liver() {
        waitForProcessing();
        // Same sampler choice as the liver step, so the resampled sphere has the same size as the
        // original.
        SamplerInterface.SAMPLERTYPE samplingMethod = appCntrls.getPercistControls().getSamplingMethod();
        Number sampArg = null;
        if (samplingMethod.equals(SamplerInterface.SAMPLERTYPE.AUTO_HYPER)) {
            sampArg = appCntrls.getPercistControls().getSamplingMethodPercentErr();
        } else if (samplingMethod.equals(SamplerInterface.SAMPLERTYPE.MANUAL_HYPER)) {
            sampArg = appCntrls.getPercistControls().getSamplingMethodResampleFreq();
        }

        double radius = appCntrls.getPercistControls().getVOIRadius();
        double target_volume = (4D / 3D) * Math.PI * radius * radius * radius;

        if (Sampler.getSampler(samplingMethod,
                ds.getPixelSpacing('X'),
                ds.getPixelSpacing('Y'),
                ds.getPixelSpacing('Z'),
                target_volume,
                new Object[]{sampArg})) {

            double[][][] sampler = Sampler.getSampler();
            int[][][] densities = Sampler.getDensities();
            double voi_volume = Sampler.getSamplerVolume();

            autoLiverSample = VOISampler.getVOI(suvData, sampler, densities, liverCentroid);
            autoLiverSample.setVolume(voi_volume);
            appCntrls.getPercistResults().setLiverStats(autoLiverSample);
            liverAdjusted = true;

            boolean[][][] refMask = createReferenceMask(liverCentroid, appCntrls.getPercistControls().getVOIRadius());
            VOIMask voiMask = new VOIMask(refMask);
            Point3D vDims = new Point3D(ds.getPixelSpacing('X'), ds.getPixelSpacing('Y'), ds.getPixelSpacing('Z'));
            liverRef = voiMask.applyMask(suvData, vDims, suvData, (short[][][]) null, null);

            diseaseThreshold = appCntrls.getPercistControls().getDiseaseThreshold(
                    autoLiverSample.getMean(),
                    autoLiverSample.getStDeviation());
            appCntrls.getPercistResults().setDiseaseThreshold(diseaseThreshold);

            imgCntnr.setLiver(liverCentroid, radius, ds.getPixelSpacing('Z'), ds.getPixelSpacing('Y'), ds.getPixelSpacing('X'));
            clearObjectTable();
        }
    }

    /**
     * Splits one object by erosion. Clusters are computed on first use (getClusters −1 means not
     * yet done) with the current grow, erosion and size settings. When sub-clusters result, the
     * object is replaced by them; they are analysed, and the list is sorted by detector value and
     * shown again.
     */
    private void erodeDiseaseObject(String selected_object) {
        if (myVOIObjects != null) {
            Logger.getLogger(AppPercistViewer.class.getName()).log(Level.INFO,
                    String.format("Disease object %s selected for erosion!", selected_object));

            VOIObject vObj = myVOIObjects.getVOIObject(selected_object);
            if (vObj.getClusters() == -1) {
                int growMethod = appCntrls.getPercistControls().getVOIClusterConnectivity();
                int minObjectSize = appCntrls.getPercistControls().getMinObjectSize();
                int minConnections = appCntrls.getPercistControls().getMinConnections();
                ErosionInterface.EROSIONMETHODS erosionMethod = appCntrls.getPercistControls().getErosionMethod();
                ErosionInterface.EROSIONRESIDUAL erosionResidual = appCntrls.getPercistControls().getErosionResidual();

                vObj.calcClusters(growMethod, erosionMethod, erosionResidual, detector, detector, detectorCnt, minObjectSize, minConnections);
            }
            // With no sub-clusters, the list is left as it was.
            if (vObj.getSubClusters() != null) {
                myVOIObjects.remove(vObj);
                vObj.getSubClusters().analyzeVOIs();
                myVOIObjects.addAll(vObj.getSubClusters());
                myVOIObjects.sortByDetectorValue();
                insertVOIObjects(myVOIObjects);
            }
        }
    }

    /**
     * Merges the named objects and refreshes the table unless consolidate returns −1. The log
     * lists the ids comma separated: ids 3 and 5 give "3,5".
     */
    private void consolidateDiseaseObjects(String[] selected_objects) {
        if (myVOIObjects != null) {
            VOIObjVector cObjVector = new VOIObjVector();
            String msg = "";
            String mask = null;
            for (String i : selected_objects) {
                // The first id uses %s and every later one ,%s, so no leading comma appears.
                mask = mask == null ? "%s" : ",%s";
                msg += String.format(mask, i);
                cObjVector.add(myVOIObjects.getVOIObject(i));
            }
            Logger.getLogger(AppPercistViewer.class.getName()).log(Level.INFO,
                    String.format("Disease objects [%s] selected for consolidation", msg));

            if ((myVOIObjects.consolidate(cObjVector, suvData.length, suvData[0].length, suvData[0][0].length)) != -1) {
                insertVOIObjects(myVOIObjects);
            }
        }
    }

    /**
     * Builds the menus and a split pane with the image panel on the left and the control panel on
     * the right. Both panels report events as property changes, which go to imgCntnrPropertyChange
     * and appCntrlsPropertyChange.
     */
    private void initComponents() {

        jfc = new JFileChooser();
        jMenu2 = new JMenu();
        jSplitPane1 = new JSplitPane();
        imgCntnr = new PImageContainer();
        appCntrls = new PMainControlContainer();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        jmClearWorkspace = new JMenuItem();
        jmLoadFromDB = new JMenuItem();
        jmLoadFromFile = new JMenuItem();
        saveAsMenuItem = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        jMenu1 = new JMenu();
        loadPreferences = new JMenuItem();
        savePreferences = new JMenuItem();
        exitMenuItem = new JMenuItem();
        editMenu = new JMenu();
        displayMenu = new JMenu();
        renderingMenu = new JMenu();
        renderingNearestNeighborMenuItem = new JMenuItem();
        renderingBilinearMenuItem = new JMenuItem();
        renderingBicubicMenuItem = new JMenuItem();
        jLNFMenu = new JMenu();
        resultsMenu = new JMenu();
        jMenuItem1 = new JMenuItem();
        databaseMenuItem = new JMenuItem();
        processingMenu = new JMenu();
        jcbmMultiProcessing = new JCheckBoxMenuItem();
        jcbmInfoMessages = new JCheckBoxMenuItem();
        deepLearningMenu = new JMenuItem();
        helpMenu = new JMenu();
        aboutMenu = new JMenuItem();
        termsOfUseMenu = new JMenuItem();

        jMenu2.setText("jMenu2");

        // Closing the window exits directly, without the save-settings prompt that the Exit menu
        // item shows.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Auto-PERCIST\u2122");
        imgCntnr.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                imgCntnrPropertyChange(evt);
            }
        });
        jSplitPane1.setLeftComponent(imgCntnr);
        appCntrls.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                appCntrlsPropertyChange(evt);
            }
        });
        jSplitPane1.setRightComponent(appCntrls);

        fileMenu.setMnemonic('f');
        fileMenu.setText("File");
        fileMenu.addMenuListener(new MenuListener() {
            public void menuCanceled(MenuEvent evt) {
            }
            public void menuDeselected(MenuEvent evt) {
            }
            public void menuSelected(MenuEvent evt) {
                fileMenuMenuSelected(evt);
            }
        });

        jmClearWorkspace.setText("Clear Workspace");
        jmClearWorkspace.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jmClearWorkspaceActionPerformed(evt);
            }
        });
        fileMenu.add(jmClearWorkspace);

        jmLoadFromDB.setText("Load from DB");
        jmLoadFromDB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jmLoadFromDBActionPerformed(evt);
            }
        });
        fileMenu.add(jmLoadFromDB);

        jmLoadFromFile.setMnemonic('o');
        jmLoadFromFile.setText("Open...");
        jmLoadFromFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jmLoadFromFileActionPerformed(evt);
            }
        });
        fileMenu.add(jmLoadFromFile);

        saveAsMenuItem.setMnemonic('a');
        saveAsMenuItem.setText("Save As ...");
        saveAsMenuItem.setDisplayedMnemonicIndex(5);
        saveAsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveAsMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(saveAsMenuItem);
        fileMenu.add(jSeparator1);

        jMenu1.setText("Preferences");

        loadPreferences.setText("Load");
        loadPreferences.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loadPreferencesActionPerformed(evt);
            }
        });
        jMenu1.add(loadPreferences);

        savePreferences.setText("Save");
        savePreferences.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                savePreferencesActionPerformed(evt);
            }
        });
        jMenu1.add(savePreferences);

        fileMenu.add(jMenu1);

        exitMenuItem.setMnemonic('x');
        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        editMenu.setMnemonic('e');
        editMenu.setText("Options");
        editMenu.addMenuListener(new MenuListener() {
            public void menuCanceled(MenuEvent evt) {
            }
            public void menuDeselected(MenuEvent evt) {
            }
            public void menuSelected(MenuEvent evt) {
                editMenuMenuSelected(evt);
            }
        });

        displayMenu.setText("Display");

        renderingMenu.setText("Rendering");

        renderingNearestNeighborMenuItem.setText("Nearest Neighbor");
        renderingNearestNeighborMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                renderingNearestNeighborMenuItemActionPerformed(evt);
            }
        });
        renderingMenu.add(renderingNearestNeighborMenuItem);

        renderingBilinearMenuItem.setText("Bilinear");
        renderingBilinearMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                renderingBilinearMenuItemActionPerformed(evt);
            }
        });
        renderingMenu.add(renderingBilinearMenuItem);

        renderingBicubicMenuItem.setText("Bicubic");
        renderingBicubicMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                renderingBicubicMenuItemActionPerformed(evt);
            }
        });
        renderingMenu.add(renderingBicubicMenuItem);

        displayMenu.add(renderingMenu);

        jLNFMenu.setText("Look & Feel");
        displayMenu.add(jLNFMenu);

        editMenu.add(displayMenu);

        resultsMenu.setText("Results");

        jMenuItem1.setText("Options");
        jMenuItem1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        resultsMenu.add(jMenuItem1);

        databaseMenuItem.setMnemonic('y');
        databaseMenuItem.setText("Database");
        databaseMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                databaseMenuItemActionPerformed(evt);
            }
        });
        resultsMenu.add(databaseMenuItem);

        editMenu.add(resultsMenu);

        processingMenu.setText("Processing");

        // Both processing options start on; setProperties may later change them from saved
        // settings.
        jcbmMultiProcessing.setSelected(true);
        jcbmMultiProcessing.setText("Enable Multi-Processing");
        // A ChangeListener on a menu item fires on every change of its button model, including
        // arming on hover, not only on toggling.
        jcbmMultiProcessing.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jcbmMultiProcessingStateChanged(evt);
            }
        });
        processingMenu.add(jcbmMultiProcessing);

        jcbmInfoMessages.setSelected(true);
        jcbmInfoMessages.setText("Display Info Messages");
        jcbmInfoMessages.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jcbmInfoMessagesStateChanged(evt);
            }
        });
        processingMenu.add(jcbmInfoMessages);

        editMenu.add(processingMenu);

        deepLearningMenu.setText("Deep Learning");
        deepLearningMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deepLearningMenuActionPerformed(evt);
            }
        });
        editMenu.add(deepLearningMenu);

        menuBar.add(editMenu);

        helpMenu.setMnemonic('h');
        helpMenu.setText("Help");

        aboutMenu.setMnemonic('a');
        aboutMenu.setText("About");
        aboutMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                aboutMenuActionPerformed(evt);
            }
        });
        helpMenu.add(aboutMenu);

        termsOfUseMenu.setText("Terms of Use");
        termsOfUseMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                termsOfUseMenuActionPerformed(evt);
            }
        });
        helpMenu.add(termsOfUseMenu);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1, GroupLayout.Alignment.TRAILING)
        );
        // The split pane fills the content pane, with a preferred height of 663 pixels and no
        // upper bound.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 663, Short.MAX_VALUE)
        );
        // Sizes the frame to the preferred sizes of its contents.
        pack();
    }

    /**
     * Yes writes the current settings to the default properties file, any other answer skips
     * saving, and the program exits either way.
     */
    private void exitMenuItemActionPerformed(ActionEvent evt) {

        int result = JOptionPane.showConfirmDialog(
                this,
                "Save current program settings as new defaults?",
                "Program Settings", JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            saveProperties(null);
        }
        System.exit(0);
    }

    /**
     * The About dialog is created once and reused. Its feature names and license expiration are
     * refreshed each time it opens, and every enabled feature is also printed to standard output.
     */
    private void aboutMenuActionPerformed(ActionEvent evt) {
        aboutBox = aboutBox == null ? new DlgAbout(this, true) : aboutBox;
        aboutBox.setFeatureSet(featureSet);
        for (String aFeature : featureSet) {
            System.out.println(String.format("Feature [%s] is enabled!", aFeature));
        }
        aboutBox.setExpirationDate(aLicense.getExpiration());
        aboutBox.prepareData();
        aboutBox.setVisible(true);
    }

    /**
     * Opens in the last used folder, remembers the new folder on approval, and loads the chosen
     * file as one series.
     */
    private void jmLoadFromFileActionPerformed(ActionEvent evt) {
        jfc.setCurrentDirectory(curDir);
        jfc.resetChoosableFileFilters();
        int returnVal = jfc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // Saved with the settings as LAST_OPEN_DIRECTORY.
            curDir = jfc.getCurrentDirectory();
            freshLoad = true;
            loadDicomSeries(jfc.getSelectedFile().getAbsolutePath());
        }
    }

    // MESSAGE METHOD
    private double diseaseThreshold;

    /**
     * Dispatches control-panel messages by property name, ignoring case. Liver messages move or
     * lock the manual centroid, and threshold and detection messages run processStudy. Report
     * messages write text, SQL or export output, while mode changes clear and optionally reprocess
     * the current study.
     */
    private void appCntrlsPropertyChange(PropertyChangeEvent evt) {

        String msg = evt.getPropertyName();

        if (msg.equalsIgnoreCase("MSG_DETECT_LIVER")) {
            processStudy(PROCESSSTEP.LIVER);
        } else if (msg.equalsIgnoreCase("MSG_NORMAL_LOCATION_MANUAL_START")) {
            if (ds != null) {
                // Manual placement starts from the image panel's triangulated point only when no
                // centroid exists yet; an automatic centroid is kept as the starting point.
                if (liverCentroid == null) {
                    liverCentroid = imgCntnr.getTriangulatedPoint();
                    imgCntnr.setLiver(liverCentroid,
                            appCntrls.getPercistControls().getVOIRadius(),
                            ds.getPixelSpacing('Z'),
                            ds.getPixelSpacing('Y'),
                            ds.getPixelSpacing('X'));
                }
                imgCntnr.setLiverTriangulationMode(true);
            }
        } else if (msg.equalsIgnoreCase("MSG_NORMAL_LOCATION_MANUAL_STOP")) {
            if (ds != null) {
                liverCentroid = imgCntnr.getTriangulatedPoint();
                imgCntnr.setLiver(liverCentroid,
                        appCntrls.getPercistControls().getVOIRadius(),
                        ds.getPixelSpacing('Z'),
                        ds.getPixelSpacing('Y'),
                        ds.getPixelSpacing('X'));
                imgCntnr.setLiverTriangulationMode(false);
                // Resamples the liver at the new point; disease detection is not rerun from this
                // message.
                recalc_liver();
            }
        } else if (msg.equalsIgnoreCase("MSG_NORMAL_METHOD_MANUAL_ABORT")) {
            if (ds != null) {
                imgCntnr.setLiverTriangulationMode(false);
            }
        } else if (msg.equalsIgnoreCase("MSG_NORMAL_METHOD_MANUAL_NEW_VOI_RADIUS")) {
            if (ds != null) {
                imgCntnr.setLiver(liverCentroid,
                        appCntrls.getPercistControls().getVOIRadius(),
                        ds.getPixelSpacing('Z'),
                        ds.getPixelSpacing('Y'),
                        ds.getPixelSpacing('X'));
            }
        } else if (msg.equalsIgnoreCase("MSG_THRESHOLD_VALUE_FORCED")) {
            if (ds != null) {
                liverCentroid = null;
                // A forced threshold needs no liver, so the marker is cleared with zero sizes.
                imgCntnr.setLiver(liverCentroid, 0,
                        0,
                        0,
                        0);
            }
        } else if (msg.equalsIgnoreCase("MSG_RECALC_THRESHOLD")) {
            // With a forced threshold the liver marker is cleared before detection runs again.
            if (appCntrls.getPercistControls().isLiverValueForced()) {
                liverCentroid = null;
                imgCntnr.setLiver(liverCentroid, voxel_volume,
                        voxel_volume,
                        voxel_volume,
                        voxel_volume);
            }
            processStudy(PROCESSSTEP.DISEASE);
        } else if (msg.equalsIgnoreCase("MSG_DETECT_OBJECTS")) {
            processStudy(PROCESSSTEP.DISEASE);
        } else if (msg.equalsIgnoreCase("MSG_REGEN_VOLUME")) {
            updatePercistImage();
        } else if (msg.equalsIgnoreCase("MSG_CREATE_TEXT_REPORT")) {
            // Text report options come from the saved properties and default to false when absent.
            boolean useMRInIndex = Boolean.parseBoolean(appProperties.getProperty("DISEASE_OBJ_TABLE_CONTROL_USE_MRN", Boolean.toString(false)));
            boolean saveAllObjs = Boolean.parseBoolean(appProperties.getProperty("DISEASE_OBJ_TABLE_CONTROL_SAVE_ALL", Boolean.toString(false)));
            createTextReport(useMRInIndex, saveAllObjs);
        } else if (msg.equalsIgnoreCase("MSG_CREATE_SQL_REPORT")) {
            boolean useMRInIndex = dlgResultsOptions.useMRN();
            boolean saveAllObjs = dlgResultsOptions.saveAllObjects();
            boolean saveSegsToDB = dlgResultsOptions.saveSegmentsToDB();
            boolean saveSegsToFile = dlgResultsOptions.saveSegmentsToFile();
            ResamplerInterface.RESAMPLERTYPE resampler = dlgResultsOptions.getSTLResampler();
            String segsDirectory = dlgResultsOptions.getSegmentsDirectory();
            DlgReportAnalysis dra = new DlgReportAnalysis(this, true);
            dra.setVisible(true);
            // Nothing is written unless the report dialog was accepted.
            if (dra.getResult()) {
                // With dynamic gray levels and bracketing on, one SQL report is written per
                // gray-level depth from start to stop by step; 0.25 to 1.0 by 0.25 gives four
                // reports. The textures are reanalysed before each report, and afterwards the
                // original depth is restored and the objects reanalysed once more. This path uses
                // the overload that never stores segments in the database and exports training
                // images at most once, after the loop.
                if (appCntrls.getPercistControls().isTextureLevelConstraintFixed() == false && appCntrls.getPercistControls().areTextureLevelsBracketed() == true) {
                    double origValue = appCntrls.getPercistControls().getTextureGrayLevelDepth();
                    double blStart = appCntrls.getPercistControls().getTextureLevelBracketStart();
                    double blStop = appCntrls.getPercistControls().getTextureLevelBracketStop();
                    double blStep = appCntrls.getPercistControls().getTextureLevelBracketStep();
                    // The ≤ test includes the stop value when the accumulated steps land on it
                    // exactly.
                    for (double suvStep = blStart; suvStep <= blStop; suvStep += blStep) {
                        appCntrls.getPercistControls().setTextureGrayLevelDepth(suvStep);
                        if (myVOIObjects != null && myVOIObjects.size() > 0) {
                            TextureSettings texture = appCntrls.getPercistControls().getTextureSettings();
                            short[][][] glcm = null;
                            if (texture.isDomainGlobal()) {
                                double[] minmax = MatrixOps.getMinMax(suvData);
                                if (texture.isLevelConstraintFixed()) {
                                    glcm = MatrixOps.getGLCMFixedDouble(suvData, minmax[0], minmax[1], texture.getGrayLevels());
                                } else {
                                    glcm = MatrixOps.getGLCMDynamicDouble(suvData, minmax[0], minmax[1], texture.variableGrayLevelDepth());
                                }
                            }
                            myVOIObjects.reanalyzeVOIs(glcm, texture);
                            insertVOIObjects(myVOIObjects);
                        }

                        createSQLReport(useMRInIndex, saveAllObjs, resampler, dra.getConfidence(), dra.getComment());
                    }
                    if (saveSegsToFile) {
                        binImagesForDeepLearning(segsDirectory);
                    }
                    appCntrls.getPercistControls().setTextureGrayLevelDepth(origValue);
                    if (myVOIObjects != null && myVOIObjects.size() > 0) {
                        TextureSettings texture = appCntrls.getPercistControls().getTextureSettings();
                        short[][][] glcm = null;
                        if (texture.isDomainGlobal()) {
                            double[] minmax = MatrixOps.getMinMax(suvData);
                            if (texture.isLevelConstraintFixed()) {
                                glcm = MatrixOps.getGLCMFixedDouble(suvData, minmax[0], minmax[1], texture.getGrayLevels());
                            } else {
                                glcm = MatrixOps.getGLCMDynamicDouble(suvData, minmax[0], minmax[1], texture.variableGrayLevelDepth());
                            }
                        }
                        myVOIObjects.reanalyzeVOIs(glcm, texture);
                        insertVOIObjects(myVOIObjects);
                    }
                } else {
                    // Without bracketing a single report is written, passing on the dialog's
                    // choices for storing segments in the database and in files.
                    createSQLReport(useMRInIndex, saveAllObjs, saveSegsToDB, saveSegsToFile, segsDirectory, resampler, dra.getConfidence(), dra.getComment());
                }

            }
        } else if (msg.equalsIgnoreCase("MSG_ERODE_SELECTED_DISEASE_OBJECT")) {
            String selObj = (String) evt.getNewValue();
            erodeDiseaseObject(selObj);
        } else if (msg.equalsIgnoreCase("MSG_CONSOLIDATE_SELECTED_DISEASE_OBJECTS")) {
            consolidateDiseaseObjects((String[]) evt.getNewValue());
        } else if (msg.equalsIgnoreCase("MSG_IMAGE_DISPLAY_TRIANGULATE")) {
            // Table selections move the view only while this is true; see valueChanged.
            Boolean b = (Boolean) evt.getNewValue();
            triangulate = b;
        } else if (msg.equalsIgnoreCase("MSG_OPERATIONAL_MODE_PERCIST_BASELINE")) {
            // Baseline and follow-up switches clear everything except the loaded primary and
            // overlays, then ask whether to run the analysis again.
            DicomSeries oldDS = ds;
            ArrayList<DicomSeries> oldDSOverlays = dsOverlays;
            clearApplication();
            ds = oldDS;
            if (oldDS != null) {
                dsOverlays = oldDSOverlays != null ? oldDSOverlays : null;
                int result = JOptionPane.showConfirmDialog(
                        this,
                        "Re-process current study?");
                // Only Yes reprocesses; otherwise the study stays loaded without an analysis.
                if (result == JOptionPane.YES_OPTION) {
                    processDicomSeries();
                }
            }
        } else if (msg.equalsIgnoreCase("MSG_OPERATIONAL_MODE_PERCIST_FOLLOWUP")) {
            DicomSeries oldDS = ds;
            ArrayList<DicomSeries> oldDSOverlays = dsOverlays;
            clearApplication();
            ds = oldDS;
            if (oldDS != null) {
                dsOverlays = oldDSOverlays != null ? oldDSOverlays : null;
                int result = JOptionPane.showConfirmDialog(
                        this,
                        "Re-process current study?");
                if (result == JOptionPane.YES_OPTION) {
                    processDicomSeries();
                }
            }
        } else if (msg.equalsIgnoreCase("MSG_TRIANGULATE_TO_POINT")) {
            if (myVOIObjects != null) {
                // The selection's X is the object's index in the list, and Y picks the point. 2
                // jumps to the detector voxel, 3 to the maximum voxel, and any other value to the
                // object center.
                coords2D theSelection = (coords2D) evt.getNewValue();

                VOIObject vObj = myVOIObjects.get(theSelection.getX());
                if (vObj != null) {
                    coords3D thePoint;
                    switch (theSelection.getY()) {
                        case 2:
                            thePoint = vObj.getDetectorCoord();
                            break;
                        case 3:
                            thePoint = vObj.getMaxCoord();
                            break;
                        default:
                            thePoint = vObj.getCenter();
                            break;
                    }
                    if (thePoint != null) {
                        imgCntnr.triangulate(thePoint);
                    }
                }
            }
        } else if (msg.equalsIgnoreCase("MSG_TEXTURE_SETTINGS_CHANGED")) {
            System.out.println("MSG_TEXTURE_SETTINGS_CHANGED");
            // Reanalyses the existing objects, with a new global GLCM when the domain is global,
            // without detecting them again.
            if (myVOIObjects != null && myVOIObjects.size() > 0) {
                TextureSettings texture = appCntrls.getPercistControls().getTextureSettings();
                short[][][] glcm = null;
                if (texture.isDomainGlobal()) {
                    double[] minmax = MatrixOps.getMinMax(suvData);
                    if (texture.isLevelConstraintFixed()) {
                        glcm = MatrixOps.getGLCMFixedDouble(suvData, minmax[0], minmax[1], texture.getGrayLevels());
                    } else {
                        glcm = MatrixOps.getGLCMDynamicDouble(suvData, minmax[0], minmax[1], texture.variableGrayLevelDepth());
                    }
                }
                myVOIObjects.reanalyzeVOIs(glcm, texture);
                insertVOIObjects(myVOIObjects);
            }
        } else if (msg.equalsIgnoreCase("MSG_EXPORT_SEGMENTS")) {
            if (myVOIObjects != null && myVOIObjects.getNumSelectedObjects() > 0) {
                String path = FileSystem.getUserSelectedPath();
                if (path != null) {
                    int index = 0;
                    for (VOIObject vObj : myVOIObjects) {
                        index++;
                    }
                }
            }
        } else if (msg.equalsIgnoreCase("MSG_UPDATE_LOGGER_OUTPUT")) {
            System.out.println("AppPercistViewer MSG_UPDATE_LOGGER_OUTPUT Received!");
        }

    }

    /**
     * Offers every image format the panel can export, with JPG preselected when available, plus
     * ROI when objects exist. The first extension of the chosen filter is always appended to the
     * typed name. ROI writes the VOI file, and any other format saves the displayed image.
     */
    private void saveAsMenuItemActionPerformed(ActionEvent evt) {
        if (ds != null) {
            jfc.resetChoosableFileFilters();
            ArrayList<String> imgFormats = imgCntnr.getCompatibleExportFormats();
            FileNameExtensionFilter defFNEF = null;
            for (String format : imgFormats) {
                FileNameExtensionFilter fnef = new FileNameExtensionFilter(format.toUpperCase(), format.toLowerCase());
                jfc.addChoosableFileFilter(fnef);
                if (format.equalsIgnoreCase("JPG")) {
                    defFNEF = fnef;
                }
            }

            if (myVOIObjects != null && myVOIObjects.size() > 0) {
                FileNameExtensionFilter fnef = new FileNameExtensionFilter("ROI", "roi");
                jfc.addChoosableFileFilter(fnef);
            }

            jfc.setAcceptAllFileFilterUsed(false);
            if (defFNEF != null) {
                jfc.setFileFilter(defFNEF);
            }

            int returnVal = jfc.showSaveDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                String filename = jfc.getSelectedFile().getAbsolutePath();

                // The cast holds because only extension filters are offered and the accept-all
                // filter is disabled above.
                FileNameExtensionFilter theFilter = (FileNameExtensionFilter) jfc.getFileFilter();
                filename += ".".concat(theFilter.getExtensions()[0]);
                File file = new File(filename);
                boolean fileexists = file.exists();
                if (fileexists) {
                    int result = JOptionPane.showConfirmDialog(
                            this,
                            String.format("Overwrite %s?", filename),
                            "Overwrite file?", JOptionPane.YES_NO_OPTION);
                    if (result == JOptionPane.NO_OPTION) {
                        return;
                    }
                }

                if (theFilter.getExtensions()[0].equalsIgnoreCase("roi")) {
                    saveVOIs(filename);
                } else {
                    imgCntnr.writeImageToFile(filename, theFilter.getExtensions()[0]);
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, "No study loaded!");
        }
    }

    /**
     * The image panel receives rendering hints 1, 2 and 3 for nearest neighbour, bilinear and
     * bicubic.
     */
    private void renderingNearestNeighborMenuItemActionPerformed(ActionEvent evt) {
        imgCntnr.setRenderingHint(1);
    }

    private void renderingBilinearMenuItemActionPerformed(ActionEvent evt) {
        imgCntnr.setRenderingHint(2);
    }

    private void renderingBicubicMenuItemActionPerformed(ActionEvent evt) {
        imgCntnr.setRenderingHint(3);
    }

    /**
     * The dialog is modal, so setVisible returns only after it closes; its settings are then
     * copied back into appProperties.
     */
    private void databaseMenuItemActionPerformed(ActionEvent evt) {
        if (sqlConnector1 != null) {
            sqlConnector1.setVisible(true);
            appProperties = sqlConnector1.getProperties(appProperties);
        }
    }

    /**
     * The dialog returns groups of file paths, each group one series, or null when nothing was
     * chosen; its settings are read back either way.
     */
    private void jmLoadFromDBActionPerformed(ActionEvent evt) {
        if (dicomConnector != null) {
            dicomConnector.setVisible(true);
            String[][] results = dicomConnector.getSelectedFiles();
            if (results != null) {
                freshLoad = true;
                loadDicomSeries(results);
            }
            appProperties = dicomConnector.getProperties(appProperties);
        }
    }

    /**
     * Hands the table font to the options dialog and applies whatever font it returns once it
     * closes.
     */
    private void jMenuItem1ActionPerformed(ActionEvent evt) {
        if (dlgResultsOptions != null) {
            Font tblFont = appCntrls.getPercistObjsTable().getTableFont();
            dlgResultsOptions.setResultsTblFont(tblFont);
            dlgResultsOptions.setVisible(true);
            appCntrls.getPercistObjsTable().setTableFont(dlgResultsOptions.getResultsTblFont());
            appProperties = dlgResultsOptions.getProperties(appProperties);
        }
    }

    private void loadPreferencesActionPerformed(ActionEvent evt) {
        jfc.setCurrentDirectory(curDir);
        jfc.resetChoosableFileFilters();
        FileNameExtensionFilter defFNEF = new FileNameExtensionFilter(
                "Properties file", "properties");
        jfc.addChoosableFileFilter(defFNEF);
        jfc.setFileFilter(defFNEF);

        int returnVal = jfc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            loadProperties(jfc.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Writes the current settings to the chosen file; no extension is added, so the name is used
     * as typed.
     */
    private void savePreferencesActionPerformed(ActionEvent evt) {
        jfc.resetChoosableFileFilters();
        FileNameExtensionFilter defFNEF = new FileNameExtensionFilter(
                "Properties file", "properties");
        jfc.addChoosableFileFilter(defFNEF);
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setFileFilter(defFNEF);

        int returnVal = jfc.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String filename = jfc.getSelectedFile().getAbsolutePath();
            saveProperties(filename);
        }
    }

    /**
     * Shows the terms dialog marked as already agreed; its result is not used.
     */
    private void termsOfUseMenuActionPerformed(ActionEvent evt) {
        dlgResearchUseOnly termsOfUse = new dlgResearchUseOnly(this, true);
        termsOfUse.setPreAgreed(true);
        termsOfUse.setVisible(true);
    }

    private void fileMenuMenuSelected(MenuEvent evt) {
    }

    private void editMenuMenuSelected(MenuEvent evt) {
    }

    /**
     * Messages from the image panel. Dragging the liver marker resamples the liver at each new
     * point, and releasing it also reruns disease detection.
     */
    private void imgCntnrPropertyChange(PropertyChangeEvent evt) {
        String msg = evt.getPropertyName();

        if (msg.equalsIgnoreCase("MSG_NORMAL_METHOD_MANUAL_IS_CHANGING")) {
            if (ds != null) {
                coords3D newCentroid = (coords3D) evt.getNewValue();
                liverCentroid = newCentroid;
                imgCntnr.setLiver(liverCentroid,
                        appCntrls.getPercistControls().getVOIRadius(),
                        ds.getPixelSpacing('Z'),
                        ds.getPixelSpacing('Y'),
                        ds.getPixelSpacing('X'));
                recalc_liver();
            }
        } else if (msg.equalsIgnoreCase("MSG_NORMAL_LOCATION_MANUAL_STOP")) {
            if (ds != null) {
                coords3D newCentroid = (coords3D) evt.getNewValue();
                liverCentroid = newCentroid;
                imgCntnr.setLiver(liverCentroid,
                        appCntrls.getPercistControls().getVOIRadius(),
                        ds.getPixelSpacing('Z'),
                        ds.getPixelSpacing('Y'),
                        ds.getPixelSpacing('X'));
                recalc_liver();
                processStudy(PROCESSSTEP.DISEASE);
            }
        }

    }

    private void jmClearWorkspaceActionPerformed(ActionEvent evt) {
        clearApplication();
    }

    /**
     * Copies the menu state into the static multi-processing switches of MatrixOps, MIP and
     * VOIObjVector. processStudy and getDicomSeries read the menu item directly instead.
     */
    private void jcbmMultiProcessingStateChanged(ChangeEvent evt) {
        MatrixOps.setMP(jcbmMultiProcessing.isSelected());
        MIP.setMP(jcbmMultiProcessing.isSelected());
        VOIObjVector.set_MP(jcbmMultiProcessing.isSelected());
    }

    private void jcbmInfoMessagesStateChanged(ChangeEvent evt) {
    }

    /**
     * Folder last chosen for the Deep Learning export; it starts at the working directory.
     */
    private String deepLearningPath = ".";

    // Variables declaration - do not modify
    private JMenuItem aboutMenu;
    private PMainControlContainer appCntrls;
    private JMenuItem databaseMenuItem;
    private JMenuItem deepLearningMenu;
    private JMenu displayMenu;
    private JMenu editMenu;
    private JMenuItem exitMenuItem;
    private JMenu fileMenu;
    private JMenu helpMenu;
    private PImageContainer imgCntnr;
    private JMenu jLNFMenu;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenuItem jMenuItem1;
    private JPopupMenu.Separator jSeparator1;
    private JSplitPane jSplitPane1;
    private JCheckBoxMenuItem jcbmInfoMessages;
    private JCheckBoxMenuItem jcbmMultiProcessing;
    private JFileChooser jfc;
    private JMenuItem jmClearWorkspace;
    private JMenuItem jmLoadFromDB;
    private JMenuItem jmLoadFromFile;
    private JMenuItem loadPreferences;
    private JMenuBar menuBar;
    private JMenu processingMenu;
    private JMenuItem renderingBicubicMenuItem;
    private JMenuItem renderingBilinearMenuItem;
    private JMenu renderingMenu;
    private JMenuItem renderingNearestNeighborMenuItem;
    private JMenu resultsMenu;
    private JMenuItem saveAsMenuItem;
    private JMenuItem savePreferences;
    private JMenuItem termsOfUseMenu;
    // End of variables declaration

    private void deepLearningMenuActionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(new java.io.File(deepLearningPath));
        chooser.setDialogTitle("Select Folder");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);

        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File exportPath = chooser.getSelectedFile();
            deepLearningPath = exportPath.getAbsolutePath();
            System.out.println(String.format("DL Path: %s", deepLearningPath));
            binImagesForDeepLearning(deepLearningPath);
        }
    }

    /**
     * Adds one item per installed look and feel, with the class name carried as the action command
     * into setLookAndFeel.
     */
    private void setupLNFMenu() {
        UIManager.LookAndFeelInfo[] lnfInfo = UIManager.getInstalledLookAndFeels();
        for (UIManager.LookAndFeelInfo lafi : lnfInfo) {
            JMenuItem jmItem = new JMenuItem(lafi.getName());
            jmItem.setActionCommand(lafi.getClassName());
            jmItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    setLookAndFeel(ae.getActionCommand());
                }
            });
            jLNFMenu.add(jmItem);
        }
    }

    /**
     * Applies the look and feel to a dialog, which has its own component tree apart from the
     * frame's. Null falls back to the cross-platform look, and failures are only logged.
     */
    private void setLookAndFeel(JDialog dialog, String lnfName) {
        try {
            if (lnfName == null) {
                lnfName = UIManager.getCrossPlatformLookAndFeelClassName();
            }
            UIManager.setLookAndFeel(lnfName);
            SwingUtilities.updateComponentTreeUI(dialog);
            dialog.pack();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
            Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Switches the whole application: the frame first, then every dialog created so far, since
     * each dialog keeps its own component tree.
     */
    private void setLookAndFeel(String lnfName) {
        try {
            if (lnfName == null) {
                lnfName = UIManager.getCrossPlatformLookAndFeelClassName();
            }
            UIManager.setLookAndFeel(lnfName);
            SwingUtilities.updateComponentTreeUI(this);
            pack();
            if (aboutBox != null) {
                setLookAndFeel(aboutBox, lnfName);
            }
            if (sqlConnector1 != null) {
                setLookAndFeel(sqlConnector1, lnfName);
            }
            if (dicomConnector != null) {
                setLookAndFeel(dicomConnector, lnfName);
            }
            if (dlgResultsOptions != null) {
                setLookAndFeel(dlgResultsOptions, lnfName);
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
            Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /*
		 * Set the Nimbus look and feel
         */
        /*
		 * If Nimbus is not available, stay with the default look and feel.
         */
        try {
            // Nimbus is used when installed; otherwise the default look and feel stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ex);
        }

        // With the single argument /license (in any case) only the license check runs, a message
        // appears if it passes, and the program exits without opening the main window.
        if (args.length == 1 && args[0].equalsIgnoreCase("/license")) {
            if (checkLicense()) {
                String title = "Auto-PERCIST License Manager";
                String msg = "Valid license found!";
                JOptionPane.showMessageDialog(null, msg, title, JOptionPane.INFORMATION_MESSAGE);
            }
            System.exit(0);
        }

        /*
		 * Create and display the frame
         */
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The frame is created on the event dispatch thread, as Swing requires.
                new AppPercistViewer().setVisible(true);
            }
        });
    }

    /**
     * Worker thread running the current processing step, or null; see processStudy and
     * waitForProcessing.
     */
    private Thread pThread = null;
    private DlgAbout aboutBox;
    private DlgSQLConnector sqlConnector1 = null;
    private SQLDialog dicomConnector = null;
    private DlgResultsOptions dlgResultsOptions = null;
    private DlgHeterogeneity dlgHeterogeneity = null;
    /**
     * Last folder used by the file chooser, saved as LAST_OPEN_DIRECTORY.
     */
    private File curDir = null;
    /**
     * Primary series; SUV data, voxel geometry and report fields all come from it.
     */
    private DicomSeries ds = null;
    /**
     * Series loaded beside the primary. The first one, when CT, supplies anatomy for the training
     * export, and all of them add columns to the VOI mapping.
     */
    private ArrayList<DicomSeries> dsOverlays = null;
    /**
     * Current objects, including the liver reference when there is one; valueChanged and
     * MSG_TRIANGULATE_TO_POINT index into it.
     */
    private VOIObjVector myVOIObjects = null;
    /**
     * SUV settings of the last liver step; reports print suvType as the units.
     */
    private DicomSUVInterface.SUVTYPE suvType = DicomSUVInterface.SUVTYPE.getDefaultValue();
    private DicomSUVInterface.SUVMETHOD suvMethod = DicomSUVInterface.SUVMETHOD.getDefaultValue();
    /**
     * Gate for valueChanged, false while objects are being rebuilt.
     */
    private boolean respondToTableChanges = false;
    /**
     * True until the SUV volume of the current load has been sent to the image panel.
     */
    private boolean freshLoad = true;
    /**
     * SUV volume of ds indexed [z][y][x], set by the liver step.
     */
    private double[][][] suvData;
    /**
     * Combined mask of the displayed objects, the same size as suvData.
     */
    private boolean[][][] maskData;
    /**
     * Detector volume from the last disease step. The SD and count companions stay null for the
     * MAX detector.
     */
    private double[][][] detector = null;
    private double[][][] detectorSD = null;
    private int[][][] detectorCnt = null;
    /**
     * Volume of one voxel in cc: the product of the pixel spacings in mm divided by 1000.
     */
    private double voxel_volume = 0;
    /**
     * Load time in milliseconds, or 0 after clearing.
     */
    private long studyLoadTime = 0;
    /**
     * Liver sphere center in voxel indices; null when the threshold is forced.
     */
    private coords3D liverCentroid = null;
    /**
     * Liver sphere statistics from the last liver step, whose mean and SD feed the disease
     * threshold.
     */
    private VOISample autoLiverSample = null;
    /**
     * True after a manual liver move, which reports show as AUTO-ADJ.
     */
    private boolean liverAdjusted = false;
    /**
     * True from a liver step until objects are inserted; every report refuses to run while it is
     * set.
     */
    private boolean isDirty = true;
    /**
     * Reference VOI for the liver sphere, appended to the object list after detection.
     */
    private VOIObject liverRef = null;
    /**
     * Whether selecting table rows moves the display to the object's center.
     */
    private boolean triangulate = false;

    /**
     * Opens the connection used by the SQL reports.
     */
    private Connection getDatabaseConnection() {
        Connection connection = null;

        if (sqlConnector1 != null) {
            connection = sqlConnector1.getConnection();
        }

        // The connection from the dialog is used first; the stored SQL properties are only a
        // fallback. If setting the catalog fails, null is returned, just as when no connection
        // exists. With no driver setting there is no URL, and the connect fails as when the
        // server can't be reached.
        if (connection == null) {

            String url = DBTools.composeURL(appProperties.getProperty("SQLDriver", ""),
                    appProperties.getProperty("SQLHost"),
                    appProperties.getProperty("SQLPort"));

            try {
                String userName = appProperties.getProperty("SQLUsername");
                String passWord = appProperties.getProperty("SQLPassword");

                connection = DBTools.makeConnection(url, userName, passWord);
            } catch (Exception ex) {
                connection = null;
                Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

        if (connection != null) {
            try {
                // Without a catalog property the connection keeps its default catalog.
                String catalog = appProperties.getProperty("SQLCatalog");
                if (catalog != null) {
                    connection.setCatalog(catalog);
                }
            } catch (SQLException ex) {
                connection = null;
                Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return connection;
    }

    private void createSQLReport(boolean useMR, boolean saveAllObjects, boolean saveSegmentsToDB, boolean saveSegmentsToFile, String dirForSegments, ResamplerInterface.RESAMPLERTYPE resampler, int confidence, String comment) {
        if (!isDirty) {
            Connection conn = getDatabaseConnection();
            if (conn != null) {
                if (ds != null) {
                    // Each DBbuilder step returns -1 on failure, and nothing after a -1 is written.
                    // Patient, study, series and analysis rows are inserted in that
                    // parent-before-child order.
                    long patientIdx = DBbuilder.putPatientRow(conn, ds, useMR);
                    if (patientIdx > 0) {
                        // Blood glucose is passed as 0.
                        double bloodGlucose = 0;
                        long studyIdx = DBbuilder.putStudyRow(conn, ds, bloodGlucose, patientIdx);
                        if (studyIdx > 0) {
                            long seriesIdx = DBbuilder.putSeriesRow(conn, ds, studyIdx);
                            if (seriesIdx > 0) {
                                ByteArrayOutputStream baos = null;
                                // The tri-planar PNG is attached only when a liver centroid
                                // exists.
                                if (liverCentroid != null) {
                                    BufferedImage bi = imgCntnr.getTriPlanarImage(true);
                                    baos = Graphics.writeImageToBAOS(bi, "PNG");
                                }
                                // The training export runs after the series row exists and before
                                // the analysis row is written.
                                if (saveSegmentsToFile) {
                                    binImagesForDeepLearning(dirForSegments);
                                }

                                // One call carries all the analysis state: threshold, SUV type,
                                // liver centroid and sample, objects, whether the liver was moved,
                                // the dialog's confidence and comment, the load time and the image
                                // bytes.
                                DBbuilder.putAnalysisRow(conn, ds, appCntrls, diseaseThreshold, suvType, liverCentroid, autoLiverSample, myVOIObjects, liverAdjusted, confidence, comment, seriesIdx, saveAllObjects, studyLoadTime, saveSegmentsToDB, baos);
                            }
                        } else {
                            JOptionPane.showMessageDialog(AppPercistViewer.this, "Error! No dataset loaded!");
                        }
                    }
                } else {
                    JOptionPane.showMessageDialog(AppPercistViewer.this, "Error! Not connected to a database!");
                }
            }
        } else {
            JOptionPane.showMessageDialog(AppPercistViewer.this, "Error! Disease Objects requires refresh!");
        }
    }

    /**
     * Same insertion chain as the overload above, but it never exports training images and always
     * passes false for storing segments; the gray-level bracket loop uses it.
     */
    private void createSQLReport(boolean useMR, boolean saveAllObjects, ResamplerInterface.RESAMPLERTYPE resampler, int confidence, String comment) {
        if (!isDirty) {
            Connection conn = getDatabaseConnection();
            if (conn != null) {
                if (ds != null) {
                    long patientIdx = DBbuilder.putPatientRow(conn, ds, useMR);
                    if (patientIdx > 0) {
                        double bloodGlucose = 0;
                        long studyIdx = DBbuilder.putStudyRow(conn, ds, bloodGlucose, patientIdx);
                        if (studyIdx > 0) {
                            long seriesIdx = DBbuilder.putSeriesRow(conn, ds, studyIdx);
                            if (seriesIdx > 0) {
                                ByteArrayOutputStream baos = null;
                                if (liverCentroid != null) {
                                    BufferedImage bi = imgCntnr.getTriPlanarImage(true);
                                    baos = Graphics.writeImageToBAOS(bi, "PNG");
                                }

                                DBbuilder.putAnalysisRow(conn, ds, appCntrls, diseaseThreshold, suvType, liverCentroid, autoLiverSample, myVOIObjects, liverAdjusted, confidence, comment, seriesIdx, saveAllObjects, studyLoadTime, false, baos);
                            }
                        } else {
                            JOptionPane.showMessageDialog(AppPercistViewer.this, "Error! No dataset loaded!");
                        }
                    }
                } else {
                    JOptionPane.showMessageDialog(AppPercistViewer.this, "Error! Not connected to a database!");
                }
            }
        } else {
            JOptionPane.showMessageDialog(AppPercistViewer.this, "Error! Disease Objects requires refresh!");
        }
    }

    /**
     * Label for a series in the mapping headers. For PET it is the radiopharmaceutical with ---
     * appended, else the primary's radionuclide, else UNK; other modalities give the modality
     * followed by a colon. The suffixes make those labels at least three characters long for the
     * substring(0, 3) in saveVOIMappings: CT gives CT: and FDG gives FDG---.
     */
    private String getRadPharm(DicomSeries dSeries) {
        String radPharm;

        if (dSeries.getModality().equalsIgnoreCase("PT")) {
            radPharm = dSeries.getRadiopharmaceutical();
            if (radPharm.isEmpty()) {
                radPharm = ds.getRadionuclide();
                if (radPharm.isEmpty()) {
                    radPharm = "UNK";
                }
            } else {
                radPharm = radPharm.concat("---");
            }
        } else {
            radPharm = dSeries.getModality().concat(":");
        }

        return radPharm;

    }

    /**
     * Sixteen colors running from dark blue through cyan, yellow and red to dark red, picked by
     * VOI class index minus one. Class indices must therefore lie between 1 and 16 to get a color.
     */
    private Color cMap[] = new Color[]{
        Color.color(0, 0, 0.75),
        Color.color(0, 0, 1),
        Color.color(0, 0.25, 1),
        Color.color(0, 0.5, 1),
        Color.color(0, 0.75, 1),
        Color.color(0, 1, 1),
        Color.color(0.25, 1, 0.75),
        Color.color(0.5, 1, 0.5),
        Color.color(0.75, 1, 0.25),
        Color.color(1, 1, 0),
        Color.color(1, 0.75, 0),
        Color.color(1, 0.5, 0),
        Color.color(1, 0.25, 0),
        Color.color(1, 0, 0),
        Color.color(0.75, 0, 0),
        Color.color(0.5, 0, 0)
    };

    /**
     * Writes an ROI text file: three header lines starting with %%, then a descriptor line and the
     * mask for each object in the list, selected or not. The overwrite prompt appears only when
     * some objects are selected.
     */
    private void saveVOIs(String filename) {
        if (ds != null) {
            if (myVOIObjects != null && myVOIObjects.getNumSelectedObjects() > 0) {
                File output = new File(filename);
                if (output.exists()) {
                    int result = JOptionPane.showConfirmDialog(
                            this,
                            String.format("Overwrite %s?", filename),
                            "Overwrite file?", JOptionPane.YES_NO_OPTION);
                    if (result == JOptionPane.NO_OPTION) {
                        return;
                    }
                }
            }

            try (BufferedWriter bw = new BufferedWriter(new FileWriter(filename))) {
                // Passed as an argument to %s, so %% appears literally in the file.
                final String dtFormat = "%%";
                bw.write(String.format("%s Imager-4D VOI Object Descriptors\n", dtFormat));
                bw.write(String.format("%s %2$ta %2$tb %2$td %2$tT %2$tZ %2$tY\n", dtFormat, DateAndTime.getRightNow()));
                bw.write(String.format("%s \n", dtFormat));
                String type = "ContourROI";

                int count = 1;
                for (VOIObject roi : myVOIObjects) {
                    Bounds extents = roi.getBoundingBox();
                    Point3D origin = new Point3D(roi.getOrigin().getX(), roi.getOrigin().getY(), roi.getOrigin().getZ());
                    // Names are CLASS_n, with n counting the objects from 1 in list order.
                    String name = String.format("%s_%d", roi.getVOIClass(), count);
                    // The color is looked up at class index minus one in cMap.
                    Color color = cMap[VOIInterface.VOIClass.valueOf(roi.getVOIClass()).IndexOf() - 1];
                    boolean[][][] mask = roi.getMask();

                    // Descriptor fields: type, name and RGB as 0–1 fractions, then the bounding
                    // box depth, height and width. Next come the z origin counted from the far end
                    // of the volume, the y and x origins, and the class. With 200 slices, origin z
                    // 50 and depth 10, the z field is 200 − 50 − 10 = 140.
                    String output = String.format("%s,%s,%.3f,%.3f,%.3f,%d,%d,%d,%d,%d,%d,%s\n",
                            type,
                            name,
                            color.getRed(), color.getGreen(), color.getBlue(),
                            (int) extents.getDepth(), (int) extents.getHeight(), (int) extents.getWidth(),
                            (int) (suvData.length - origin.getZ() - extents.getDepth()),
                            (int) origin.getY(),
                            (int) origin.getX(),
                            roi.getVOIClass()
                    );
                    bw.write(output);

                    bw.write(dtFormat + " Mask Data\n");
                    int lastIndex = mask[0][0].length - 1;
                    // Mask slices are written last to first, matching the flipped z origin, and
                    // each row of x values becomes one comma-separated line.
                    for (int z = 0; z < mask.length; z++) {
                        int _z = mask.length - z - 1;
                        for (int y = 0; y < mask[0].length; y++) {
                            for (int x = 0; x < mask[0][0].length; x++) {
                                if (x < lastIndex) {
                                    bw.write(String.format("%d,", mask[_z][y][x] ? 1 : 0));
                                } else {
                                    bw.write(String.format("%d\n", mask[_z][y][x] ? 1 : 0));
                                }
                            }
                        }
                    }

                    count++;
                }
            } catch (IOException ex) {
                Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * Writes a tab-separated VOI mapping. Header rows hold the patient and study, and when
     * overlays exist, each series' description, radiopharmaceutical, date, day offset, units and
     * liver mean and SD. After that, each reported object gets one line per mask voxel with its
     * object number, the [z,x:y] position and the value in the primary and in each overlay.
     */
    private void saveVOIMappings(String filename, boolean useMR, boolean saveAllObjects) {
        if (ds != null) {
            if (myVOIObjects != null && myVOIObjects.getNumSelectedObjects() > 0) {
                File output = new File(filename);
                if (output.exists()) {
                    int result = JOptionPane.showConfirmDialog(
                            this,
                            String.format("Overwrite %s?", filename),
                            "Overwrite file?", JOptionPane.YES_NO_OPTION);
                    if (result == JOptionPane.NO_OPTION) {
                        return;
                    }
                }

                try {
                    ArrayList<double[][][]> suvOverlays = null;

                    BufferedWriter out = new BufferedWriter(new FileWriter(output.getAbsolutePath()));
                    out.write(String.format("PN:\t%s", ds.getPatientName()));
                    out.newLine();
                    if (useMR) {
                        out.write(String.format("MRN:\t%s", ds.getPatientID()));
                        out.newLine();
                    }
                    out.write(String.format("\tStudy:\t%s", ds.getSeriesDescription()));
                    if (dsOverlays != null) {
                        suvOverlays = new ArrayList<>();
                        for (DicomSeries dSeries : dsOverlays) {
                            if (dSeries.getModality().equalsIgnoreCase("PT")) {
                                // PET overlays are converted with the current SUV settings, others
                                // keep their raw values. They are indexed with primary voxel
                                // coordinates below, so they must share the primary grid.
                                suvOverlays.add(dSeries.getPETinSUVasDoubles(appCntrls.getPercistControls().getSUVType(),
                                        appCntrls.getPercistControls().getSUVMethod()));
                            } else {
                                suvOverlays.add(dSeries.extractDataMatrixAsDoubles());
                            }
                        }
                        Calendar baseline = ds.getSeriesDateTime();

                        for (DicomSeries overlay : dsOverlays) {
                            out.write(String.format("\t%s", overlay.getSeriesDescription()));
                        }

                        out.newLine();

                        String radPharm = getRadPharm(ds);

                        out.write(String.format("\tRadiopharmaceutical:\t%s", radPharm));
                        for (DicomSeries overlay : dsOverlays) {
                            radPharm = getRadPharm(overlay);
                            out.write(String.format("\t%s", radPharm));
                        }

                        out.newLine();

                        out.write(String.format("\tDate/Time:\t%tY-%<tm-%<td %<tH:%<tM:%<tS", baseline));

                        for (DicomSeries overlay : dsOverlays) {
                            out.write(String.format("\t%tY-%<tm-%<td %<tH:%<tM:%<tS", overlay.getSeriesDateTime()));
                        }

                        out.newLine();

                        // Column headings are the first three characters of each series label
                        // followed by its day offset; the primary is always 0d.
                        out.write(String.format("VOI#\t[Z,X:Y]\t%s-0d", getRadPharm(ds).substring(0, 3)));

                        for (DicomSeries overlay : dsOverlays) {
                            Calendar followup = DateAndTime.DateStr2Calendar(overlay.getSeriesDate());
                            // Day offset of each overlay from the primary series date; an overlay
                            // 42 days after baseline is headed FDG-42.
                            long days = DateAndTime.getDaysBetween(baseline, followup);
                            out.write(String.format("\t%s-%d", getRadPharm(overlay).substring(0, 3), days));
                        }
                        out.newLine();

                        out.write(String.format("\tUnits:\t%s",
                                ds.getModality().equalsIgnoreCase("PT") ? suvType.toString() : ds.getImageUnits()));

                        for (DicomSeries overlay : dsOverlays) {
                            out.write(String.format("\t%s",
                                    overlay.getModality().equalsIgnoreCase("PT") ? suvType.toString() : overlay.getImageUnits()));
                        }

                        out.newLine();

                        // Liver rows are written only when a centroid exists. Each overlay is
                        // sampled with the same sphere at the same voxel center, using the
                        // primary's spacing.
                        if (liverCentroid != null) {
                            ArrayList<VOISample> livers = new ArrayList<>();
                            livers.add(autoLiverSample);
                            for (double[][][] overlay : suvOverlays) {
                                SamplerInterface.SAMPLERTYPE samplingMethod = appCntrls.getPercistControls().getSamplingMethod();
                                Number sampArg = null;
                                double radius = appCntrls.getPercistControls().getVOIRadius();
                                double target_volume = (4D / 3D) * Math.PI * radius * radius * radius;
                                if (samplingMethod.equals(SamplerInterface.SAMPLERTYPE.AUTO_HYPER)) {
                                    sampArg = appCntrls.getPercistControls().getSamplingMethodPercentErr();
                                } else if (samplingMethod.equals(SamplerInterface.SAMPLERTYPE.MANUAL_HYPER)) {
                                    sampArg = appCntrls.getPercistControls().getSamplingMethodResampleFreq();
                                }
                                if (Sampler.getSampler(samplingMethod,
                                        ds.getPixelSpacing('X'),
                                        ds.getPixelSpacing('Y'),
                                        ds.getPixelSpacing('Z'),
                                        target_volume,
                                        new Object[]{sampArg})) {
                                    double[][][] sampler = Sampler.getSampler();
                                    int[][][] densities = Sampler.getDensities();
                                    double voi_volume = Sampler.getSamplerVolume();
                                    VOISample liverSample = VOISampler.getVOI(overlay, sampler, densities, liverCentroid);

                                    liverSample.setVolume(voi_volume);
                                    livers.add(liverSample);

                                }

                            }

                            // The primary sample comes first, then one per overlay whose sampler
                            // could be built.
                            out.write(String.format("\tLiver-Mean:"));
                            for (VOISample aVOI : livers) {
                                out.write(String.format("\t%.2f", aVOI.getMean()));
                            }

                            out.newLine();

                            out.write(String.format("\tLiver-SD:"));
                            for (VOISample aVOI : livers) {
                                out.write(String.format("\t%.2f", aVOI.getStDeviation()));
                            }

                        }

                    }

                    out.newLine();

                    // index counts every object, reported or not, so object numbers equal list
                    // positions starting at 1.
                    int index = 1;
                    for (VOIObject vObj : myVOIObjects) {
                        // Objects are reported when marked for assembly, or all of them when
                        // saveAllObjects is set.
                        if (saveAllObjects || vObj.getUseInAssembly()) {

                            coords3D origin = vObj.getOrigin();
                            boolean[][][] voi = vObj.getMask();

                            for (int z = 0; z < voi.length; z++) {
                                for (int y = 0; y < voi[0].length; y++) {
                                    for (int x = 0; x < voi[0][0].length; x++) {
                                        if (voi[z][y][x]) {

                                            // Coordinates print in z, x, y order to match the
                                            // [Z,X:Y] heading.
                                            out.write(String.format("%d\t[%d,%d:%d]\t",
                                                    index,
                                                    origin.getZ() + z,
                                                    origin.getX() + x,
                                                    origin.getY() + y)
                                            );

                                            out.write(String.format("%.2f",
                                                    suvData[origin.getZ() + z][origin.getY() + y][origin.getX() + x]));
                                            if (suvOverlays != null) {
                                                for (double[][][] overlay : suvOverlays) {
                                                    out.write(String.format("\t%.2f",
                                                            overlay[origin.getZ() + z][origin.getY() + y][origin.getX() + x]));
                                                }
                                            }

                                            out.newLine();
                                        }
                                    }
                                }
                            }

                            out.write("\n\n");
                        }
                        index++;
                    }
                    out.close();
                } catch (FileNotFoundException ex) {
                    Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ioe) {
                    Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ioe);
                }

            } else {
                JOptionPane.showMessageDialog(this, "No VOIs are selected");
            }

        } else {
            JOptionPane.showMessageDialog(this, "No data set loaded!");
        }
    }

    /**
     * Writes one tab-separated table: a single header row, then one row per reported object. Each
     * row repeats the study, series and analysis settings before the object's measures and
     * patient-space coordinates.
     */
    private void saveCurrentAnalysisForAIM(String filename, boolean saveAllObjects) {
        if (filename != null) {
            File output = new File(filename);
            if (output.exists()) {
                int result = JOptionPane.showConfirmDialog(
                        this,
                        String.format("Overwrite %s?", filename),
                        "Overwrite file?", JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.NO_OPTION) {
                    return;
                }
            }

            try (BufferedWriter out = new BufferedWriter(new FileWriter(output.getAbsolutePath()))) {
                final String hdr = "LASTNAME\tSTUDY_UID\tSTUDY_DESCRIPTION\t"
                        + "STUDY_DATE\tINJ_DOSE\tHEIGHT\tWEIGHT\tSEX\t"
                        + "MANUFACTURE_MODEL\tSOFTWARE_VERSION\t"
                        + "SERIES_DESCRIPTION\tSERIES_UID\tSERIES_DATE\t"
                        + "UPTAKE\tNUCLIDE\tCOLLIMATOR\tRECONSTRUCTION\tFRAMES\t"
                        + "HEIGHT\tWIDTH\tPIXEL_DIM_Z\tPIXEL_DIM_Y\tPIXEL_DIM_X\t"
                        + "Z_ORIGIN\tY_ORIGIN\tX_ORIGIN\t"
                        + "ANALYSIS_DATE\tREF_METHOD\tTHRESHOLD\tUNITS\tREF_FORMULA\tREF_MEAN_MODIFIER\tREF_SD_MODIFIER\t"
                        + "AUTOFLOOR\tAUTOSD\tSUV_CALCTYPE\t"
                        + "DETECT_METHOD\tCONTRA_REMOVED\tDATA_SMOOTHED\tFILTER_RADIUS\t"
                        + "LIVER_MEAN\tLIVER_SD\t"
                        + "Z_LIVER\tY_LIVER\tX_LIVER\t"
                        + //VOI
                        "VOI_STYLE\tGROW_METHOD\t"
                        + "OBJ_DETECTOR\tOBJ_DELINEATOR\t"
                        + "PAX_DENSITY_PCNT_MIN\tPAX_SD_PCNT_MAX\t"
                        + "PERCENT_MAX\tMIN_OBJ_SIZE\tCLUSTER_GROW_METHOD\t"
                        + //VOIObject
                        "VOI#\tDETECTOR\tDET_SD\tMAX\tMEAN\tSD\tCV\tCOUNT\tVOLUME(cc)\tTLG\tCONNECTIONS\tEXPOSURES\tCLUSTERS\t"
                        + //Texture
                        "GEOM_MEAN\tHARM_MEAN\tSKEW\tKURTOSIS\t"
                        + "ASM\tIDM\tENERGY\tENTROPY\tCORRELATION\tAUTOCORRELATION\tDISSIMILARITY\t"
                        + "CLUSTER-TENDENCY\tCLUSTER-SHADE\tCLUSTER-PROMINENCE\t"
                        + //Coordinates
                        "DET_Z\tDET_Y\tDET_X\t"
                        + "MAX_Z\tMAX_Y\tMAX_X\t"
                        + "CTR_Z\tCTR_Y\tCTR_X\t"
                        + "CTR_MASS_Z\tCTR_MASS_Y\tCTR_MASS_X\t"
                        + "ISDISEASE\n";

                out.write(hdr);

                Object[] os;
                // Only the first patient name part is used, passed through cleanStr with a limit
                // of 64.
                String studyData = String.format("%s\t%s\t%s\t"
                        + "%tY-%<tm-%<td %<tH:%<tM:%<tS\t%.5f\t%.2f\t%.2f\t%s\t"
                        + "%s\t%s\t",
                        StringUtilities.cleanStr(ds.getPatientNames()[0], 64),
                        ds.getStudyUID(),
                        ds.getStudyDescription(),
                        ds.getStudyDateTime(),
                        ds.getRadionuclideTotalDoseDecayCorrected(DicomSUVInterface.SUVMETHOD.VENDOR),
                        ds.getPatientHeight(),
                        ds.getPatientWeight(),
                        ds.getPatientSex(),
                        ds.getManufModelName(),
                        ds.getSoftwareVersion()
                );

                String seriesData = String.format("%s\t%s\t%tY-%<tm-%<td %<tH:%<tM:%<tS\t"
                        + "%s\t%s\t%s\t%s\t%d\t"
                        + "%d\t%d\t%.5f\t%.5f\t%.5f\t"
                        + "%.5f\t%.5f\t%.5f\t",
                        ds.getSeriesDescription(),
                        ds.getSeriesUID(),
                        ds.getSeriesDateTime(),
                        ds.getRadionuclideUptakeTime(),
                        ds.getRadionuclide(),
                        ds.getCollimatorType(),
                        ds.getReconstructionMethod(),
                        ds.getNumFrames(),
                        ds.getHeight(),
                        ds.getWidth(),
                        ds.getPixelSpacing('Z'),
                        ds.getPixelSpacing('Y'),
                        ds.getPixelSpacing('X'),
                        ds.getOrigin('Z'),
                        ds.getOrigin('Y'),
                        ds.getOrigin('X')
                );

                // The reference method is MANUAL for a forced threshold, AUTO-ADJ after a manual
                // liver move, and AUTOMATIC otherwise. Grow and cluster connectivity 1 and 2 print
                // as FACES and EDGES, anything else as COMPLETE, and NaN PAX settings print as
                // −1.0. Liver voxel indices become patient positions through slice location, row
                // and column, or 0 without a centroid.
                String analysisData = String.format("%s\t%s\t%.5f\t"
                        + "%s\t%s\t%.5f\t"
                        + "%.5f\t%.5f\t%.5f\t"
                        + "%s\t%s\t"
                        + "%b\t%b\t%.5f\t"
                        + "%.5f\t%.5f\t"
                        + "%.5f\t%.5f\t%.5f\t%s\t"
                        + "%s\t%s\t%s\t"
                        + "%.5f\t%.5f\t%.5f\t"
                        + "%d\t%s\t",
                        String.format("%tY-%<tm-%<td %<tH:%<tM:%<tS", DateAndTime.getRightNow()),
                        appCntrls.getPercistControls().isLiverValueForced() ? "MANUAL" : (liverAdjusted ? "AUTO-ADJ" : "AUTOMATIC"),
                        diseaseThreshold,
                        suvType.toString(),
                        appCntrls.getPercistControls().getDiseaseThresholdCalculationDescription(),
                        appCntrls.getPercistControls().getMeanModifier(),
                        appCntrls.getPercistControls().getSDModifier(),
                        appCntrls.getPercistControls().getInitFloor(),
                        appCntrls.getPercistControls().getTermSD(),
                        appCntrls.getPercistControls().getSUVMethod().toString(),
                        appCntrls.getPercistControls().getDetectMethod().toString(),
                        appCntrls.getPercistControls().removeContraLateralData(),
                        appCntrls.getPercistControls().smoothData(),
                        appCntrls.getPercistControls().getFilterRadius(),
                        autoLiverSample != null ? autoLiverSample.getMean() : 0,
                        autoLiverSample != null ? autoLiverSample.getStDeviation() : 0,
                        liverCentroid != null ? ds.getSliceLocation(liverCentroid.getZ()) : 0,
                        liverCentroid != null ? ds.getPositionAtRow(liverCentroid.getY()) : 0,
                        liverCentroid != null ? ds.getPositionAtColumn(liverCentroid.getX()) : 0,
                        appCntrls.getPercistControls().getSamplingMethod().toString(),
                        (appCntrls.getPercistControls().getGrowMethod() == 1) ? "FACES" : ((appCntrls.getPercistControls().getGrowMethod() == 2) ? "EDGES" : "COMPLETE"),
                        appCntrls.getPercistControls().getObjDetector().toString(),
                        appCntrls.getPercistControls().getObjDelineator().toString(),
                        Double.isNaN(appCntrls.getPercistControls().getPAXDensity()) ? -1.0 : appCntrls.getPercistControls().getPAXDensity(),
                        Double.isNaN(appCntrls.getPercistControls().getPAXRSD()) ? -1.0 : appCntrls.getPercistControls().getPAXRSD(),
                        appCntrls.getPercistControls().getPercentOfMax(),
                        appCntrls.getPercistControls().getMinObjectSize(),
                        appCntrls.getPercistControls().getVOIClusterConnectivity() == 1 ? "FACES" : ((appCntrls.getPercistControls().getVOIClusterConnectivity() == 2) ? "EDGES" : "COMPLETE")
                );

                int row = 0;
                String resultsData;
                // Voxel volume in cc; COUNT × cell_volume gives VOLUME(cc), so 100 voxels of 0.064
                // cc give 6.4.
                double cell_volume = ds.getPixelSpacing('X')
                        * ds.getPixelSpacing('Y')
                        * ds.getPixelSpacing('Z') / 1000D;
                for (VOIObject vObj : myVOIObjects) {
                    if (vObj.getUseInAssembly() || saveAllObjects) {
                        // Row labels count only reported objects (#0001, #0002, …), and every
                        // coordinate is converted with the primary series' geometry.
                        os = new Object[]{
                            String.format("#%04d", ++row),
                            vObj.getDetectorValue(),
                            vObj.getDetectorSD(),
                            vObj.getMax(),
                            vObj.getMean(),
                            vObj.getMeanSD(),
                            vObj.getCV(),
                            vObj.getCount(),
                            vObj.getCount() * cell_volume,
                            vObj.getTLG(),
                            vObj.getConnections(),
                            vObj.getExposures(),
                            vObj.getClusters(),
                            vObj.getGeomMean(),
                            vObj.getHarmMean(),
                            vObj.getSkew(),
                            vObj.getKurtosis(),
                            vObj.getASM(),
                            vObj.getIDM(),
                            vObj.getEnergy(),
                            vObj.getEntropy(),
                            vObj.getCorrelation(),
                            vObj.getAutocorrelation(),
                            vObj.getDissimilarity(),
                            vObj.getClusterTendency(),
                            vObj.getClusterShade(),
                            vObj.getClusterProminence(),
                            ds.getSliceLocation(vObj.getDetectorCoord().getZ()),
                            ds.getPositionAtRow(vObj.getDetectorCoord().getY()),
                            ds.getPositionAtColumn(vObj.getDetectorCoord().getX()),
                            ds.getSliceLocation(vObj.getMaxCoord().getZ()),
                            ds.getPositionAtRow(vObj.getMaxCoord().getY()),
                            ds.getPositionAtColumn(vObj.getMaxCoord().getX()),
                            ds.getSliceLocation(vObj.getCenter().getZ()),
                            ds.getPositionAtRow(vObj.getCenter().getY()),
                            ds.getPositionAtColumn(vObj.getCenter().getX()),
                            ds.getSliceLocation(vObj.getCenterOfMass().getZ()),
                            ds.getPositionAtRow(vObj.getCenterOfMass().getY()),
                            ds.getPositionAtColumn(vObj.getCenterOfMass().getX()),
                            vObj.getUseInAssembly()
                        };
                        // The format must match os item by item in order and type. Each %d needs
                        // an integer value (the count, connections, exposures and clusters), or
                        // String.format throws.
                        resultsData = String.format("%s\t%.5f\t%.5f\t%.5f\t%.5f"
                                + "\t%.5f\t%.5f\t%d\t%.5f"
                                + "\t%.5f\t%d\t%d\t%d"
                                + "\t%.5f\t%.5f\t%.5f"
                                + "\t%.5f\t%.5f"
                                + "\t%.5f\t%.5f\t%.5f"
                                + "\t%.5f\t%.5f\t%.5f"
                                + "\t%.5f\t%.5f\t%.5f"
                                + "\t%.5f\t%.5f\t%.5f"
                                + "\t%.5f\t%.5f\t%.5f"
                                + "\t%.5f\t%.5f\t%.5f"
                                + "\t%.5f\t%.5f\t%.5f"
                                + "\t%b\n",
                                os
                        );
                        String outString = String.format("%s%s%s%s",
                                studyData,
                                seriesData,
                                analysisData,
                                resultsData);
                        out.write(outString);
                    }
                }

            } catch (IOException ex) {
                Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * Writes a report as nested, tab-indented blocks. The blocks are: names and the optional MRN;
     * then study, series and analysis settings, each one tab deeper; then object rows with their
     * class; and finally the confidence and comment from the report dialog. Cancelling that dialog
     * writes nothing.
     */
    private void saveCurrentAnalysis(String filename, boolean useMR, boolean saveAllObjects) {
        if (filename != null) {
            File output = new File(filename);

            boolean fileExists = output.exists();
            if (fileExists) {
                int result = JOptionPane.showConfirmDialog(
                        this,
                        String.format("Overwrite %s?", filename),
                        "Overwrite file?", JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.NO_OPTION) {
                    return;
                }
            }

            DlgReportAnalysis dra = new DlgReportAnalysis(this, true);
            dra.setVisible(true);
            if (dra.getResult()) {
                String comment = dra.getComment();
                int confidence = dra.getConfidence();

                try (BufferedWriter out = new BufferedWriter(new FileWriter(output.getAbsolutePath()))) {
                    String hdr = "";
                    String data = "";

                    final String nwln = "\n";
                    String[] pname = ds.getPatientNames();

                    // A LASTNAME column appears when there is at least one name part, and
                    // FIRSTNAME when there are two or more.
                    if (pname.length > 0) {
                        hdr = hdr.concat("LASTNAME\t");
                        data = data.concat(String.format("%s\t", StringUtilities.cleanStr(pname[0], 64)));
                    }
                    if (pname.length > 1) {
                        hdr = hdr.concat("FIRSTNAME\t");
                        data = data.concat(String.format("%s\t", StringUtilities.cleanStr(pname[1], 64)));
                    }

                    if (useMR) {
                        hdr = hdr.concat("MRN\t");
                        // The MRN goes through cleanStr with a limit of 16, the names with 64.
                        data = data.concat(String.format("%s\t", StringUtilities.cleanStr(ds.getPatientID(), 16)));
                    }
                    out.write(hdr);
                    out.write(nwln);
                    out.write(data);
                    out.write(nwln);

                    hdr = "\tSTUDY_DESCRIPTION\t"
                            + "STUDY_DATE\tINJ_DOSE\tHEIGHT\tWEIGHT\tSEX\t"
                            + "MANUFACTURE_MODEL\tSOFTWARE_VERSION\t" + nwln;

                    data = String.format("\t%s\t"
                            + "%tY-%<tm-%<td %<tH:%<tM:%<tS\t%.5f\t%.2f\t%.2f\t%s\t"
                            + "%s\t%s\t" + nwln,
                            ds.getStudyDescription(),
                            ds.getStudyDateTime(),
                            ds.getRadionuclideTotalDoseDecayCorrected(DicomSUVInterface.SUVMETHOD.VENDOR),
                            ds.getPatientHeight(),
                            ds.getPatientWeight(),
                            ds.getPatientSex(),
                            ds.getManufModelName(),
                            ds.getSoftwareVersion()
                    );

                    out.write(hdr);
                    out.write(data);

                    hdr = "\t\tSERIES_DESCRIPTION\tSERIES_UID\tSERIES_DATE\t"
                            + "UPTAKE\tNUCLIDE\tCOLLIMATOR\tRECONSTRUCTION\tFRAMES\t"
                            + "HEIGHT\tWIDTH\tPIXEL_DIM_Z\tPIXEL_DIM_Y\tPIXEL_DIM_X\t"
                            + "Z_ORIGIN\tY_ORIGIN\tX_ORIGIN\t" + nwln;

                    data = String.format("\t\t%s\t%s\t%tY-%<tm-%<td %<tH:%<tM:%<tS\t"
                            + "%s\t%s\t%s\t%s\t%d\t"
                            + "%d\t%d\t%.5f\t%.5f\t%.5f\t"
                            + "%.5f\t%.5f\t%.5f\t" + nwln,
                            ds.getSeriesDescription(),
                            ds.getSeriesUID(),
                            ds.getSeriesDateTime(),
                            ds.getRadionuclideUptakeTime(),
                            ds.getRadionuclide(),
                            ds.getCollimatorType(),
                            ds.getReconstructionMethod(),
                            ds.getNumFrames(),
                            ds.getHeight(),
                            ds.getWidth(),
                            ds.getPixelSpacing('Z'),
                            ds.getPixelSpacing('Y'),
                            ds.getPixelSpacing('X'),
                            ds.getOrigin('Z'),
                            ds.getOrigin('Y'),
                            ds.getOrigin('X')
                    );

                    out.write(hdr);
                    out.write(data);

                    hdr = "\t\t\tANALYSIS_DATE\tREF_METHOD\tTHRESHOLD\tUNITS\tREF_FORMULA\tREF_MEAN_MODIFIER\tREF_SD_MODIFIER\t"
                            + "AUTOFLOOR\tAUTOSD\tSUV_CALCTYPE\t"
                            + "DETECT_METHOD\tCONTRA_REMOVED\tDATA_SMOOTHED\tFILTER_RADIUS\t"
                            + "LIVER_MEAN\tLIVER_SD\t"
                            + "Z_LIVER\tY_LIVER\tX_LIVER\t"
                            + "VOI_STYLE\tGROW_METHOD\t"
                            + "OBJ_DETECTOR\tOBJ_DELINEATOR\t"
                            + "PAX_DENSITY_PCNT_MIN\tPAX_SD_PCNT_MAX\t"
                            + "PERCENT_MAX\tMIN_OBJ_SIZE\tCLUSTER_GROW_METHOD\t" + nwln;

                    data = String.format("\t\t\t%s\t%s\t%.5f\t"
                            + "%s\t%s\t%.5f\t"
                            + "%.5f\t%.5f\t%.5f\t"
                            + "%s\t%s\t"
                            + "%b\t%b\t%.5f\t"
                            + "%.5f\t%.5f\t"
                            + "%.5f\t%.5f\t%.5f\t%s\t"
                            + "%s\t%s\t%s\t"
                            + "%.5f\t%.5f\t%.5f\t"
                            + "%d\t%s\t" + nwln,
                            String.format("%tY-%<tm-%<td %<tH:%<tM:%<tS", DateAndTime.getRightNow()),
                            appCntrls.getPercistControls().isLiverValueForced() ? "MANUAL" : (liverAdjusted ? "AUTO-ADJ" : "AUTOMATIC"),
                            diseaseThreshold,
                            suvType.toString(),
                            appCntrls.getPercistControls().getDiseaseThresholdCalculationDescription(),
                            appCntrls.getPercistControls().getMeanModifier(),
                            appCntrls.getPercistControls().getSDModifier(),
                            appCntrls.getPercistControls().getInitFloor(),
                            appCntrls.getPercistControls().getTermSD(),
                            appCntrls.getPercistControls().getSUVMethod().toString(),
                            appCntrls.getPercistControls().getDetectMethod().toString(),
                            appCntrls.getPercistControls().removeContraLateralData(),
                            appCntrls.getPercistControls().smoothData(),
                            appCntrls.getPercistControls().getFilterRadius(),
                            autoLiverSample != null ? autoLiverSample.getMean() : 0,
                            autoLiverSample != null ? autoLiverSample.getStDeviation() : 0,
                            liverCentroid != null ? ds.getSliceLocation(liverCentroid.getZ()) : 0,
                            liverCentroid != null ? ds.getPositionAtRow(liverCentroid.getY()) : 0,
                            liverCentroid != null ? ds.getPositionAtColumn(liverCentroid.getX()) : 0,
                            appCntrls.getPercistControls().getSamplingMethod().toString(),
                            (appCntrls.getPercistControls().getGrowMethod() == 1) ? "FACES" : ((appCntrls.getPercistControls().getGrowMethod() == 2) ? "EDGES" : "COMPLETE"),
                            appCntrls.getPercistControls().getObjDetector().toString(),
                            appCntrls.getPercistControls().getObjDelineator().toString(),
                            Double.isNaN(appCntrls.getPercistControls().getPAXDensity()) ? -1.0 : appCntrls.getPercistControls().getPAXDensity(),
                            Double.isNaN(appCntrls.getPercistControls().getPAXRSD()) ? -1.0 : appCntrls.getPercistControls().getPAXRSD(),
                            appCntrls.getPercistControls().getPercentOfMax(),
                            appCntrls.getPercistControls().getMinObjectSize(),
                            appCntrls.getPercistControls().getVOIClusterConnectivity() == 1 ? "FACES" : ((appCntrls.getPercistControls().getVOIClusterConnectivity() == 2) ? "EDGES" : "COMPLETE")
                    );

                    out.write(hdr);
                    out.write(data);

                    // Unlike the AIM layout, this header has CLASSIFICATION after VOI#, and os
                    // below carries the class string in that position.
                    hdr = "\t\t\t\tVOI#\tCLASSIFICATION\tDETECTOR\tDET_SD\tMAX\tMEAN\tSD\tCV\tCOUNT\tVOLUME(cc)\tTLG\tCONNECTIONS\tEXPOSURES\tCLUSTERS\t"
                            + "GEOM_MEAN\tHARM_MEAN\tSKEW\tKURTOSIS\t"
                            + "ASM\tIDM\tENERGY\tENTROPY\tCORRELATION\tAUTOCORRELATION\tDISSIMILARITY\t"
                            + "CLUSTER-TENDENCY\tCLUSTER-SHADE\tCLUSTER-PROMINENCE\t"
                            + "DET_Z\tDET_Y\tDET_X\t"
                            + "MAX_Z\tMAX_Y\tMAX_X\t"
                            + "CTR_Z\tCTR_Y\tCTR_X\t"
                            + "CTR_MASS_Z\tCTR_MASS_Y\tCTR_MASS_X\t"
                            + "ISDISEASE\n";

                    out.write(hdr);

                    int row = 0;
                    double cell_volume = ds.getPixelSpacing('X')
                            * ds.getPixelSpacing('Y')
                            * ds.getPixelSpacing('Z') / 1000D;
                    for (VOIObject vObj : myVOIObjects) {
                        if (vObj.getUseInAssembly() || saveAllObjects) {
                            Object[] os;
                            os = new Object[]{
                                String.format("#%04d", ++row),
                                vObj.getVOIClass(),
                                vObj.getDetectorValue(),
                                vObj.getDetectorSD(),
                                vObj.getMax(),
                                vObj.getMean(),
                                vObj.getMeanSD(),
                                vObj.getCV(),
                                vObj.getCount(),
                                vObj.getCount() * cell_volume,
                                vObj.getTLG(),
                                vObj.getConnections(),
                                vObj.getExposures(),
                                vObj.getClusters(),
                                vObj.getGeomMean(),
                                vObj.getHarmMean(),
                                vObj.getSkew(),
                                vObj.getKurtosis(),
                                vObj.getASM(),
                                vObj.getIDM(),
                                vObj.getEnergy(),
                                vObj.getEntropy(),
                                vObj.getCorrelation(),
                                vObj.getAutocorrelation(),
                                vObj.getDissimilarity(),
                                vObj.getClusterTendency(),
                                vObj.getClusterShade(),
                                vObj.getClusterProminence(),
                                ds.getSliceLocation(vObj.getDetectorCoord().getZ()),
                                ds.getPositionAtRow(vObj.getDetectorCoord().getY()),
                                ds.getPositionAtColumn(vObj.getDetectorCoord().getX()),
                                ds.getSliceLocation(vObj.getMaxCoord().getZ()),
                                ds.getPositionAtRow(vObj.getMaxCoord().getY()),
                                ds.getPositionAtColumn(vObj.getMaxCoord().getX()),
                                ds.getSliceLocation(vObj.getCenter().getZ()),
                                ds.getPositionAtRow(vObj.getCenter().getY()),
                                ds.getPositionAtColumn(vObj.getCenter().getX()),
                                ds.getSliceLocation(vObj.getCenterOfMass().getZ()),
                                ds.getPositionAtRow(vObj.getCenterOfMass().getY()),
                                ds.getPositionAtColumn(vObj.getCenterOfMass().getX()),
                                vObj.getUseInAssembly()
                            };
                            data = String.format("\t\t\t\t%s\t%s\t%.5f\t%.5f\t%.5f"
                                    + "\t%.5f\t%.5f\t%.5f\t%d\t%.5f"
                                    + "\t%.5f\t%d\t%d\t%d"
                                    + "\t%.5f\t%.5f\t%.5f"
                                    + "\t%.5f\t%.5f"
                                    + "\t%.5f\t%.5f\t%.5f"
                                    + "\t%.5f\t%.5f\t%.5f"
                                    + "\t%.5f\t%.5f\t%.5f"
                                    + "\t%.5f\t%.5f\t%.5f"
                                    + "\t%.5f\t%.5f\t%.5f"
                                    + "\t%.5f\t%.5f\t%.5f"
                                    + "\t%.5f\t%.5f\t%.5f"
                                    + "\t%b" + nwln,
                                    os
                            );
                            out.write(data);
                        }
                    }

                    out.write(nwln);
                    // Confidence and comment end the file, the comment without a trailing newline.
                    out.write(String.format("Confidence:\t%d%s",
                            confidence,
                            nwln)
                    );
                    out.write(String.format("Comment:\t%s",
                            comment
                    ));

                } catch (FileNotFoundException ex) {
                    Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ioe) {
                    Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ioe);
                }

            }
        }
    }

    /**
     * Suggested report name: the patient name up to its first ^, the study date and the current
     * time as yyyyMMdd_HHmmss, joined by underscores. A name A^B becomes A.
     */
    private String getCandidateFilename() {
        String name = ds.getPatientName();
        if (name.contains("^")) {
            name = name.substring(0, name.indexOf("^"));
        }
        String StudyDate = ds.getStudyDate();
        Date now = Calendar.getInstance().getTime();
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String reportDate = df.format(now);

        return String.format("%s_%s_%s", name, StudyDate, reportDate);
    }

    private String fixFileExtension(String filename, String extension) {
        // Everything after the last dot of the file name itself (after the last path separator) is
        // replaced. A name without a dot just gets ".ext" added.
        if (filename.lastIndexOf(".") > filename.lastIndexOf(File.separator)) {
            filename = filename.substring(0, filename.lastIndexOf("."));
        }
        // For example, /out/rep.v1.txt with aim gives /out/rep.v1.aim.
        return String.format("%s.%s", filename, extension);
    }

    /**
     * Asks for a target file and a format: plain text analysis, AIM table or VOI mapping, with the
     * mapping preselected when overlays are loaded. Two filters share the txt extension, so the
     * writer is chosen by which filter object is selected, not by the typed name. Nothing happens
     * while results are stale (isDirty) or no study is loaded.
     */
    private void createTextReport(boolean useMR, boolean saveAllObjects) {
        if (!isDirty) {
            if (ds != null) {
                jfc.resetChoosableFileFilters();
                FileNameExtensionFilter txtFNEF = new FileNameExtensionFilter("Text file", "txt");
                FileNameExtensionFilter aimFNEF = new FileNameExtensionFilter("AIM file", "aim");
                FileNameExtensionFilter voiFNEF = new FileNameExtensionFilter("VOI mapping", "txt");
                jfc.addChoosableFileFilter(txtFNEF);
                jfc.addChoosableFileFilter(aimFNEF);
                jfc.addChoosableFileFilter(voiFNEF);
                jfc.setAcceptAllFileFilterUsed(false);
                jfc.setFileFilter(dsOverlays == null ? txtFNEF : voiFNEF);
                jfc.setSelectedFile(new File(getCandidateFilename()));
                int returnVal = jfc.showSaveDialog(this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String filename = jfc.getSelectedFile().getAbsolutePath();
                    FileFilter fileFilter = jfc.getFileFilter();
                    if (fileFilter.equals(txtFNEF)) {
                        filename = fixFileExtension(filename, "txt");
                        saveCurrentAnalysis(filename, useMR, saveAllObjects);
                    } else if (fileFilter.equals(voiFNEF)) {
                        filename = fixFileExtension(filename, "txt");
                        saveVOIMappings(filename, useMR, saveAllObjects);
                    } else if (fileFilter.equals(aimFNEF)) {
                        filename = fixFileExtension(filename, "aim");
                        saveCurrentAnalysisForAIM(filename, saveAllObjects);
                    }
                }
            }
        }
    }

    /**
     * Default settings file name, the package name plus .properties, kept in the user's home
     * directory.
     */
    private final String defPropertyFilename = AppPercistViewer.class.getPackage().getName().concat(".properties");
    /**
     * Must stay a PropertiesTyped, since setProperties casts to it.
     */
    private Properties appProperties = new PropertiesTyped();

    /**
     * Loads an XML properties file, the default one when filename is null, and applies it; a
     * missing file is created from the current settings instead. Read errors are only logged and
     * the current settings remain. Always returns true.
     */
    private boolean loadProperties(String filename) {
        if (filename == null) {
            filename = System.getProperty("user.home").concat(File.separator.concat(defPropertyFilename));
        }
        File propFile = new File(filename);
        if (propFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(propFile);
                appProperties.loadFromXML(fis);
                setProperties(appProperties);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ioe) {
                Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ioe);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        } else {
            saveProperties(null);
        }

        return true;
    }

    /**
     * Collects the current settings from every component first, then writes them as XML to the
     * given file or to the default one in the home directory; errors are only logged.
     */
    private void saveProperties(String filename) {
        appProperties = this.getProperties(appProperties);
        if (appProperties != null) {
            File propFile = new File(filename == null ? System.getProperty("user.home").concat(File.separator.concat(defPropertyFilename)) : filename);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(propFile);
                String comment = String.format("Auto-Percist properties generated on %tc.", Calendar.getInstance());
                appProperties.storeToXML(fos, comment);
            } catch (IOException ex) {
                Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioe) {
                        Logger.getLogger(AppPercistViewer.class.getName()).log(Level.SEVERE, null, ioe);
                    }
                }
            }
        }
    }

    /**
     * The license version as major.minor, or 0.0 before any license is loaded.
     */
    private String getVersion() {

        if (aLicense != null) {
            return String.format("%d.%d", aLicense.getMajorVersion(), aLicense.getMinorVersion());
        }

        return "0.0";
    }

    /**
     * Applies settings to the panels, the chooser folder and whichever dialogs already exist.
     * Missing keys fall back to triangulation on, multi-processing on and info messages off, and
     * an empty last folder keeps the chooser's current folder.
     */
    @Override
    public void setProperties(Properties properties) {
        if (properties != null) {
            PropertiesTyped theProperties = (PropertiesTyped) properties;
            appCntrls.setProperties(theProperties);
            imgCntnr.setProperties(theProperties);

            String value = theProperties.getProperty("LAST_OPEN_DIRECTORY", "");
            if (value.isEmpty()) {
                curDir = jfc.getCurrentDirectory();
            } else {
                curDir = new File(value);
                jfc.setCurrentDirectory(curDir);
            }
            if (sqlConnector1 != null) {
                sqlConnector1.setProperties(theProperties);
            }
            if (dicomConnector != null) {
                dicomConnector.setProperties(theProperties);
            }
            triangulate = theProperties.getPropertyAsBoolean("IMAGE_DISPLAY_TRIANGULATE_TO_SELECTION", Boolean.TRUE);
            jcbmMultiProcessing.setSelected(theProperties.getPropertyAsBoolean("MULTIPROCESSOR_ENABLED", Boolean.TRUE));
            jcbmInfoMessages.setSelected(theProperties.getPropertyAsBoolean("DEBUG_MESSAGES_ENABLED", Boolean.FALSE));
        }
    }

    /**
     * Gathers settings into the given object, or a new one. The frame's own keys go in first, then
     * each panel and existing dialog adds its own in turn, so a later writer wins on a shared key.
     */
    @Override
    public Properties getProperties(Properties properties) {
        properties = properties != null ? properties : new PropertiesTyped();
        properties.setProperty("MULTIPROCESSOR_ENABLED", Boolean.toString(jcbmMultiProcessing.isSelected()));
        properties.setProperty("DEBUG_MESSAGES_ENABLED", Boolean.toString(jcbmInfoMessages.isSelected()));
        properties.setProperty("PROP_VERSION", getVersion());
        properties = appCntrls.getProperties(properties);
        properties = imgCntnr.getProperties(properties);
        properties.setProperty("LAST_OPEN_DIRECTORY", curDir == null ? "" : curDir.getAbsolutePath());
        properties = sqlConnector1 != null ? sqlConnector1.getProperties(properties) : properties;
        properties = dicomConnector != null ? dicomConnector.getProperties(properties) : properties;
        properties = dlgResultsOptions != null ? dlgResultsOptions.getProperties(properties) : properties;
        return properties;
    }

    /**
     * Shows the selected table rows on the image once the selection has settled. View rows are
     * mapped to model rows so a sorted table still picks the right object. With triangulation on,
     * the view moves to the center of the last selected row.
     */
    @Override
    public void valueChanged(ListSelectionEvent lse) {
        coords3D vObjCenter = null;
        if (ds != null && myVOIObjects != null && respondToTableChanges) {
            if (!lse.getValueIsAdjusting()) {
                int rows[] = appCntrls.getPercistObjsTable().getTable().getSelectedRows();
                VOIObjVector selected = new VOIObjVector();

                for (int i : rows) {
                    VOIObject vObj = myVOIObjects.get(appCntrls.getPercistObjsTable().getModelRow(i));
                    selected.add(vObj);
                    vObjCenter = vObj.getCenter();
                }
                imgCntnr.setLocator(selected);
                if (triangulate && vObjCenter != null) {
                    imgCntnr.triangulate(vObjCenter);
                }
            }
        }
    }
}
