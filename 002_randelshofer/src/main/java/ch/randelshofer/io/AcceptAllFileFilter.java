/*
 * Ordering, equality and hash code all come from the description alone. Two filters made
 * separately with the same text therefore collapse into one map or set key.
 */
package ch.randelshofer.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter that accepts every file and differs from others only by its description. Filters
 * are ordered and equal by description, so they can be keys of a TreeMap.
 */
public class AcceptAllFileFilter extends FileFilter implements Comparable<AcceptAllFileFilter> {
    private String description;

    public AcceptAllFileFilter(String description) {
        this.description = description;
    }

    public boolean accept(File f) {
        return true;
    }

    public String getDescription() {
        return description;
    }

    public int compareTo(AcceptAllFileFilter that) {
        // Plain String order, so case matters and "Images" sorts before "audio". A null
        // description on either side throws NullPointerException.
        return description.compareTo(that.description);
    }

    @Override
    public boolean equals(Object o) {
        // Consistent with compareTo: equal descriptions give 0 there and true here.
        return (o instanceof AcceptAllFileFilter) && description.equals(((AcceptAllFileFilter) o).description);
    }

    @Override
    public int hashCode() {
        return description.hashCode();
    }
}
