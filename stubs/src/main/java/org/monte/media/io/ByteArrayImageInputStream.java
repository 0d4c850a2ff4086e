/*
 * Stand-in for org.monte.media.io.ByteArrayImageInputStream, which no registry serves. Written
 * from its caller EXIFView: an ImageInputStream over the bytes of an array.
 */
package org.monte.media.io;

import java.io.ByteArrayInputStream;

import javax.imageio.stream.MemoryCacheImageInputStream;

public class ByteArrayImageInputStream extends MemoryCacheImageInputStream {

    public ByteArrayImageInputStream(byte[] data) {
        super(new ByteArrayInputStream(data));
    }
}
