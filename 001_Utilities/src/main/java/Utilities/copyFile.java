/*
 * Command-line copy of the file named by the first argument to the second, exiting 0 when
 * FileSystem.CopyFile returns true and 1 otherwise.
 */
package Utilities;

import java.io.File;

import utils.FileSystem;

public class copyFile {

    public static void main(String[] args){
        File source = new File(args[0]);
        File target = new File(args[1]);
        System.exit(FileSystem.CopyFile(source.getAbsolutePath(), target.getAbsolutePath()) ? 0 : 1);
    }    

}
