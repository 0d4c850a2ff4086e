/*
 * Stand-in for org.monte.media.MovieWriter, which no registry serves. Written from the calls in
 * this project: it writes one video track to a RIFF 'AVI ' file. Each frame (a BufferedImage) is
 * encoded by ImageIO's JPEG writer into a '00dc' chunk of the 'movi' list (an MJPG stream);
 * close() adds the 'idx1' index and fills in the headers (frame count, size, rate).
 */
package org.monte.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

import org.monte.media.math.Rational;

public class MovieWriter {

    /** Position of the 'movi' code, which the index offsets count from. */
    private static final long MOVI = 220;

    private final File file;
    private ImageOutputStream out;
    private Format format;
    /** Offset (from MOVI) and length of every frame chunk. */
    private final ArrayList<long[]> index = new ArrayList<>();
    private long maxChunk;

    MovieWriter(File file) {
        this.file = file;
    }

    /** Starts the file with the video track of the format and returns the track number, 0. */
    public int addTrack(Format format) throws IOException {
        this.format = format;
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.setLength(0);
        out = new FileImageOutputStream(raf);
        out.setByteOrder(ByteOrder.LITTLE_ENDIAN);
        writeHeaders(MOVI + 4, MOVI + 4);
        return 0;
    }

    /** Appends buf.data as a JPEG frame, once per frame period of buf.sampleDuration. */
    public void write(int track, Buffer buf) throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        if (!ImageIO.write((BufferedImage) buf.data, "jpg", jpeg)) {
            throw new IOException("ImageIO can't write this image as JPEG");
        }
        Rational rate = (Rational) format.get(VideoFormatKeys.FrameRateKey);
        long periods = Math.round((double) (buf.sampleDuration.getNumerator() * rate.getNumerator())
                / (buf.sampleDuration.getDenominator() * rate.getDenominator()));
        for (long i = 0; i < periods; i++) {
            index.add(new long[] {out.getStreamPosition() - MOVI, jpeg.size()});
            out.writeBytes("00dc");
            out.writeInt(jpeg.size());
            out.write(jpeg.toByteArray());
            if (jpeg.size() % 2 == 1) {
                out.writeByte(0); // chunks start at even offsets
            }
        }
        maxChunk = Math.max(maxChunk, jpeg.size());
    }

    /** Writes the index, fills in the headers and closes the file. */
    public void close() throws IOException {
        long moviEnd = out.getStreamPosition();
        out.writeBytes("idx1");
        out.writeInt(index.size() * 16);
        for (long[] entry : index) {
            out.writeBytes("00dc");
            out.writeInt(0x10); // AVIIF_KEYFRAME
            out.writeInt((int) entry[0]);
            out.writeInt((int) entry[1]);
        }
        long end = out.getStreamPosition();
        out.seek(0);
        writeHeaders(moviEnd, end);
        out.close();
    }

    /** Writes everything before the first frame chunk: 'hdrl' (avih, strh, strf) and the 'movi' list head. */
    private void writeHeaders(long moviEnd, long end) throws IOException {
        Rational rate = (Rational) format.get(VideoFormatKeys.FrameRateKey);
        String encoding = (String) format.get(VideoFormatKeys.EncodingKey);
        int width = (Integer) format.get(VideoFormatKeys.WidthKey);
        int height = (Integer) format.get(VideoFormatKeys.HeightKey);
        int depth = (Integer) format.get(VideoFormatKeys.DepthKey);
        int frames = index.size();

        out.writeBytes("RIFF");
        out.writeInt((int) (end - 8));
        out.writeBytes("AVI ");
        out.writeBytes("LIST");
        out.writeInt(192);
        out.writeBytes("hdrl");

        out.writeBytes("avih");
        out.writeInt(56);
        out.writeInt((int) (1000000L * rate.getDenominator() / rate.getNumerator())); // microseconds per frame
        out.writeInt((int) (maxChunk * rate.getNumerator() / rate.getDenominator())); // max bytes per second
        out.writeInt(0); // padding granularity
        out.writeInt(0x10); // AVIF_HASINDEX
        out.writeInt(frames);
        out.writeInt(0); // initial frames
        out.writeInt(1); // streams
        out.writeInt((int) maxChunk); // suggested buffer size
        out.writeInt(width);
        out.writeInt(height);
        out.write(new byte[16]); // reserved

        out.writeBytes("LIST");
        out.writeInt(116);
        out.writeBytes("strl");
        out.writeBytes("strh");
        out.writeInt(56);
        out.writeBytes("vids");
        out.writeBytes(encoding);
        out.writeInt(0); // flags
        out.writeShort(0); // priority
        out.writeShort(0); // language
        out.writeInt(0); // initial frames
        out.writeInt((int) rate.getDenominator()); // scale
        out.writeInt((int) rate.getNumerator()); // rate: rate / scale frames per second
        out.writeInt(0); // start
        out.writeInt(frames); // length
        out.writeInt((int) maxChunk); // suggested buffer size
        out.writeInt(-1); // quality: default
        out.writeInt(0); // sample size: varies
        out.writeShort(0); // frame rectangle: left, top, right, bottom
        out.writeShort(0);
        out.writeShort(width);
        out.writeShort(height);
        out.writeBytes("strf");
        out.writeInt(40); // BITMAPINFOHEADER
        out.writeInt(40);
        out.writeInt(width);
        out.writeInt(height);
        out.writeShort(1); // planes
        out.writeShort(depth);
        out.writeBytes(encoding); // compression
        out.writeInt(width * height * depth / 8);
        out.writeInt(0); // pixels per metre x, y; colours used, important
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);

        out.writeBytes("LIST");
        out.writeInt((int) (moviEnd - MOVI));
        out.writeBytes("movi");
    }
}
