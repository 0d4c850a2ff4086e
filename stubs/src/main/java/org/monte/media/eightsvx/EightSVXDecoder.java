/*
 * Stand-in for org.monte.media.eightsvx.EightSVXDecoder, which no registry serves. Written from
 * its caller EightSVXView: it reads an IFF FORM 8SVX (VHDR, NAME, BODY, plain or Fibonacci-delta
 * packed) and hands out one AudioClip per octave, played through javax.sound.sampled. Loop repeats
 * the repeat part of the sample after its one-shot part.
 */
package org.monte.media.eightsvx;

import java.applet.AudioClip;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;

public class EightSVXDecoder {

    private static final int[] FIBONACCI = {-34, -21, -13, -8, -5, -3, -2, -1, 0, 1, 2, 3, 5, 8, 13, 21};
    private final Vector<AudioClip> samples = new Vector<AudioClip>();

    /** One octave of a sample: signed 8 bit mono at its rate. */
    public static class Sample implements AudioClip {

        private final String name;
        private final byte[] data;
        private final int rate;
        private final int repeatStart;
        private Clip clip;

        Sample(String name, byte[] data, int rate, int repeatStart) {
            this.name = name;
            this.data = data;
            this.rate = rate;
            this.repeatStart = repeatStart;
        }

        public byte[] getData() {
            return data;
        }

        public int getSampleRate() {
            return rate;
        }

        private synchronized Clip open() {
            stop();
            try {
                clip = AudioSystem.getClip();
                clip.open(new AudioFormat(rate, 8, 1, true, false), data, 0, data.length);
                return clip;
            } catch (LineUnavailableException | IllegalArgumentException e) {
                System.err.println("EightSVXDecoder: no audio line: " + e);
                clip = null;
                return null;
            }
        }

        public void play() {
            Clip c = open();
            if (c != null) {
                c.start();
            }
        }

        public void loop() {
            Clip c = open();
            if (c != null) {
                c.setLoopPoints(repeatStart < data.length ? repeatStart : 0, -1);
                c.loop(Clip.LOOP_CONTINUOUSLY);
            }
        }

        public synchronized void stop() {
            if (clip != null) {
                clip.stop();
                clip.close();
                clip = null;
            }
        }

        public synchronized boolean isActive() {
            return clip != null && clip.isActive();
        }

        @Override
        public String toString() {
            return name + ", " + data.length + " samples at " + rate + " Hz";
        }
    }

    public EightSVXDecoder(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        if (din.readInt() != 0x464f524d) { // FORM
            throw new IOException("Not an IFF FORM");
        }
        din.readInt();
        if (din.readInt() != 0x38535658) { // 8SVX
            throw new IOException("Not an IFF 8SVX");
        }
        long oneShot = -1, repeat = 0;
        int rate = 0, octaves = 1, compression = 0;
        String name = "Sample";
        byte[] body = null;
        while (body == null) {
            int id = din.readInt();
            int size = din.readInt();
            byte[] chunk = new byte[size];
            din.readFully(chunk);
            if ((size & 1) == 1) {
                din.read();
            }
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(chunk);
            if (id == 0x56484452) { // VHDR
                oneShot = b.getInt(0) & 0xffffffffL;
                repeat = b.getInt(4) & 0xffffffffL;
                rate = b.getShort(12) & 0xffff;
                octaves = Math.max(1, b.get(14) & 0xff);
                compression = b.get(15) & 0xff;
            } else if (id == 0x4e414d45) { // NAME
                name = new String(chunk, "ISO-8859-1").trim();
            } else if (id == 0x424f4459) { // BODY
                body = chunk;
            }
        }
        if (oneShot < 0 || rate == 0) {
            throw new IOException("8SVX without VHDR");
        }
        if (compression == 1) {
            byte[] unpacked = new byte[(body.length - 2) * 2];
            int x = body[1];
            for (int i = 2; i < body.length; i++) {
                x += FIBONACCI[(body[i] >> 4) & 0xf];
                unpacked[2 * (i - 2)] = (byte) x;
                x += FIBONACCI[body[i] & 0xf];
                unpacked[2 * (i - 2) + 1] = (byte) x;
            }
            body = unpacked;
        } else if (compression != 0) {
            throw new IOException("Unknown 8SVX compression " + compression);
        }
        int pos = 0;
        for (int o = 0; o < octaves; o++) {
            int length = (int) Math.min((oneShot + repeat) << o, body.length - pos);
            if (length <= 0) {
                break;
            }
            byte[] data = new byte[length];
            System.arraycopy(body, pos, data, 0, length);
            pos += length;
            samples.add(new Sample(octaves == 1 ? name : name + " octave " + (o + 1), data, rate,
                    (int) (oneShot << o)));
        }
    }

    public Vector getSamples() {
        return samples;
    }
}
