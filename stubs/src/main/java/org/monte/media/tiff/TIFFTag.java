/*
 * Stand-in for org.monte.media.tiff.TIFFTag, which no registry serves. Written from the calls of
 * EXIFView and of the stand-in EXIFReader: a tag with its number and name.
 */
package org.monte.media.tiff;

import java.lang.reflect.Array;

public class TIFFTag {

    private final String name;
    private final int number;

    public TIFFTag(String name, int number) {
        this.name = name;
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    /** Negative numbers mark tags that the reader makes up; they are not in the file. */
    public boolean isSynthetic() {
        return number < 0;
    }

    /** Arrays of up to 16 numbers or strings are written out; other values are returned as they are. */
    public Object prettyFormat(Object data) {
        if (data != null && data.getClass().isArray() && !(data instanceof byte[])
                && Array.getLength(data) <= 16) {
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < Array.getLength(data); i++) {
                buf.append(i == 0 ? "" : ", ").append(Array.get(data, i));
            }
            return buf.toString();
        }
        return data;
    }

    @Override
    public String toString() {
        return name;
    }
}
