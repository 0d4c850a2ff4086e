/*
 * Stand-in for com.sun.media.codec.audio.mp3.JavaDecoder, the MP3 decoder plug-in of JMF, which
 * the served javax.media:jmf 2.1.1e lacks. ViewRegistry calls main, which registers this codec
 * with JMF's PlugInManager. The codec decodes MPEG audio frames to 16 bit linear PCM with the
 * served JLayer decoder (javazoom:jlayer).
 */
package com.sun.media.codec.audio.mp3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.media.Buffer;
import javax.media.Codec;
import javax.media.Format;
import javax.media.PlugInManager;
import javax.media.ResourceUnavailableException;
import javax.media.format.AudioFormat;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class JavaDecoder implements Codec {

    private static final Format[] INPUT = {
        new AudioFormat(AudioFormat.MPEGLAYER3), new AudioFormat(AudioFormat.MPEG)};
    private AudioFormat inputFormat;
    private AudioFormat outputFormat;
    private Decoder decoder;

    /** Registers the decoder with JMF for this run. */
    public static void main(String[] args) {
        String name = JavaDecoder.class.getName();
        if (!PlugInManager.getPlugInList(null, null, PlugInManager.CODEC).contains(name)) {
            PlugInManager.addPlugIn(name, INPUT,
                    new Format[]{new AudioFormat(AudioFormat.LINEAR)}, PlugInManager.CODEC);
        }
    }

    public String getName() {
        return "MP3 Decoder (JLayer)";
    }

    public Format[] getSupportedInputFormats() {
        return INPUT;
    }

    public Format[] getSupportedOutputFormats(Format input) {
        if (!(input instanceof AudioFormat)) {
            return new Format[]{new AudioFormat(AudioFormat.LINEAR)};
        }
        AudioFormat in = (AudioFormat) input;
        return new Format[]{new AudioFormat(AudioFormat.LINEAR, in.getSampleRate(), 16, in.getChannels(),
                AudioFormat.LITTLE_ENDIAN, AudioFormat.SIGNED)};
    }

    /**
     * Accepts any format without checking it against the supported inputs, unlike the JMF Codec
     * contract, where an unsupported format gives null; a format that is not an AudioFormat throws
     * ClassCastException here.
     */
    public Format setInputFormat(Format format) {
        inputFormat = (AudioFormat) format;
        return format;
    }

    public Format setOutputFormat(Format format) {
        outputFormat = (AudioFormat) format;
        return format;
    }

    /** Decodes the whole frames in the input buffer. */
    public int process(Buffer in, Buffer out) {
        if (in.isEOM()) {
            out.setLength(0);
            out.setEOM(true);
            return BUFFER_PROCESSED_OK;
        }
        byte[] data = (byte[]) in.getData();
        Bitstream bs = new Bitstream(new ByteArrayInputStream(data, in.getOffset(), in.getLength()));
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        try {
            for (Header h; (h = bs.readFrame()) != null;) {
                SampleBuffer sb = (SampleBuffer) decoder.decodeFrame(h, bs);
                // JMF's parser can misread the rate and channels, e.g. behind an ID3v2 tag; the frame has them right.
                if (outputFormat.getSampleRate() != sb.getSampleFrequency() || outputFormat.getChannels() != sb.getChannelCount()) {
                    outputFormat = new AudioFormat(AudioFormat.LINEAR, sb.getSampleFrequency(), 16, sb.getChannelCount(),
                            AudioFormat.LITTLE_ENDIAN, AudioFormat.SIGNED);
                }
                short[] s = sb.getBuffer();
                for (int i = 0; i < sb.getBufferLength(); i++) {
                    pcm.write(s[i] & 0xff);
                    pcm.write((s[i] >> 8) & 0xff);
                }
                bs.closeFrame();
            }
        } catch (Exception e) {
            return BUFFER_PROCESSED_FAILED;
        }
        byte[] result = pcm.toByteArray();
        out.setData(result);
        out.setOffset(0);
        out.setLength(result.length);
        out.setFormat(outputFormat);
        out.setTimeStamp(in.getTimeStamp());
        return BUFFER_PROCESSED_OK;
    }

    public void open() throws ResourceUnavailableException {
        decoder = new Decoder();
    }

    public void close() {
        decoder = null;
    }

    public void reset() {
        decoder = new Decoder();
    }

    public Object[] getControls() {
        return new Object[0];
    }

    public Object getControl(String type) {
        return null;
    }
}
