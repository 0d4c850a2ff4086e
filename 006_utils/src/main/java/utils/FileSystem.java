package utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

/**
 * A set of useful file system tools like ensuring directory tree integrity,
 * copying files, listing files available in a file system, etc.
 */
public class FileSystem {

    /**
     * Copy failures are logged here rather than thrown.
     */
    private final static Logger LOGGER = Logger.getLogger(FileSystem.class.getName());
    
  /**
   * Check and ensure directory integrity of the requested path.
   *
   * @param target the directory tree path to check
   * @return false if the directory did not exist and could not be created.
   */
    public static boolean CheckDirectories(String target){
      boolean status = true;
  
      // Only the part before the last separator is treated as a directory; a bare file name always
      // returns true.
      if (target.contains(File.separator)){
	  // Parse the directory structure.
	  String reqPath = target.substring(0, target.lastIndexOf(File.separator));
	  File reqFile = new File(reqPath);
	  
	  if (!reqFile.exists()) {
	      // mkdirs creates every missing parent; it returns false if any cannot be made.
	      status = reqFile.mkdirs();
	  }
      }
      return(status);
    }

    /**
     * Check and ensure directory integrity of the requested path.
     *
     * @param target the directory tree path to check
     * @return false if the directory did not exist and could not be created.
     */
    public static boolean CheckDirectories(File target){
        return (CheckDirectories(target.getPath()));
    }

    /**
     * List the files and directorys available for the directory or disk device
     * specified.  The each entry of the String array is not prepended by 
     * parameter <code>target</code>.  You will need to do this in order to build
     * a proper file or directory url.
     * 
     * @param target a directory or device that you want to list the contents of
     * @return a String array listing the files/directories found.
     */
    public static String[] getDirectory(String target){
      String[] result = null;
    
      File root = new File (target);
      // Returns null when the path is not a directory or cannot be read.
      result = root.list();
      
      return (result);
    }

    /**
     * List the files and directorys available for the directory or disk device
     * specified.  The each entry of the String array is not prepended by 
     * parameter <code>target</code>.  You will need to do this in order to build
     * a proper file or directory url.
     * 
     * @param target a directory or device that you want to list the contents of
     * @return a String array listing the files/directories found.
     */
    public static String[] getDirectory(File target){
        return (getDirectory(target.getPath()));
    }
    
    /**
     * Copy file <code>inFile</code> to file location <code>outFile</code>.
     * @param inFile file listing suitable for input to the <code>FileInputStream</code> class
     * @param outFile file listing suitable for input to the <code>FileOuputStream</code> class
     * @return the status of the copy operation.
     */
    public static boolean CopyFile (String inFile, String outFile){
      boolean status = false;
      
      try {
	FileInputStream fIn = new FileInputStream (inFile);

	try{
	    // The output's parent directories must exist before the output stream is opened.
	    if (CheckDirectories(outFile)){
		FileOutputStream fOut = new FileOutputStream (outFile);
	  
		FileChannel fIChan = fIn.getChannel();
		FileChannel fOChan = fOut.getChannel();
	  
		long fSize = fIChan.size();
		// The whole input is mapped read only, so the copy is limited by the mapping size.
		MappedByteBuffer mBuf = fIChan.map (FileChannel.MapMode.READ_ONLY, 0,
						    fSize);
	  
		fOChan.write (mBuf);
		fOChan.close ();
		status = true;
	    }
      
	    // The input is closed only when no exception is thrown before this line.
	    fIn.close ();
	} catch (IOException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
	} // END inner try
      } catch (FileNotFoundException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
      } // END outer try
      
      return (status);
    } // END CopyFile
    
    /**
     * Lets the user pick a directory; returns null if the dialog is cancelled or closed.
     */
    public static String getUserSelectedPath(){
        JFileChooser jfc = new JFileChooser();
        // Only list directories please.
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int result = jfc.showSaveDialog(null); // Show the dialog, get result code
        if (result==JFileChooser.APPROVE_OPTION)
            return jfc.getSelectedFile().getAbsolutePath();
        
        return null;
    }
  
} // END FileSystem
