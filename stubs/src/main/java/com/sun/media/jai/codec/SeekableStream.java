/*
 * Stand-in for com.sun.media.jai.codec.SeekableStream (Java Advanced Imaging, which no registry
 * serves): an input stream that can seek. JAIView reaches it through MemoryCacheSeekableStream.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

/**
 * Has none of JAI's DataInput reads, such as readInt.
 */
public abstract class SeekableStream extends InputStream {

    public abstract void seek(long pos) throws IOException;

    public abstract long getFilePointer() throws IOException;
}
