/*
 * Stand-in for org.monte.media.Registry, which no registry serves. Written from the calls in this
 * project: it hands out the movie writer for a file. The only kind it knows is AVI.
 */
package org.monte.media;

import java.io.File;

public class Registry {

    private static final Registry instance = new Registry();

    public static Registry getInstance() {
        return instance;
    }

    /** Returns a writer for a file named *.avi, or null for any other file. */
    public MovieWriter getWriter(File file) {
        return file.getName().toLowerCase().endsWith(".avi") ? new MovieWriter(file) : null;
    }
}
