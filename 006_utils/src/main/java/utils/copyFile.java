package utils;

import java.io.File;

/**
 * Command line tool that may be called from the command prompt as follows:
 *
 * >java utils.copyFile <<source file>> <<target file>>
 *
 */
public class copyFile {
  
  public static void main(String[] args) {
    // Needs two arguments; with fewer it throws. A failed copy exits with status 1.
    File source = new File(args[0]);
    File target = new File(args[1]);

    System.exit(FileSystem.CopyFile(source.getAbsolutePath(), target.getAbsolutePath()) ? 0 : 1);
  } // End main
  
} // End
