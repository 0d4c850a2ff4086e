/*
 * Builds a java command line from the running JVM and class path, and runs a class's main in a
 * child process.
 */
package draberex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the main method of a class in a separate process, so that the work (for example copying a
 * licence file into the application directory) is done with that process's own rights.
 */
public class CopyWithAuthorityProcess {

    /**
     * Starts main in a child JVM (this java, this class path), waits for it and returns its exit
     * status.
     */
    public static int exec(Class<?> main, String... args) throws IOException, InterruptedException {
        // This is the java launcher of the current runtime, so the child uses the same Java
        // installation.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        List<String> command = new ArrayList<>();
        command.add(java);
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(main.getName());
        command.addAll(Arrays.asList(args));
        // inheritIO sends the child's output and errors to this process's console, so no pipe has
        // to be drained; waitFor then blocks the calling thread until the child exits.
        Process process = new ProcessBuilder(command).inheritIO().start();
        return process.waitFor();
    }
}
