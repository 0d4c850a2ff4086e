/*
 * Converts single primitive values and primitive arrays to byte arrays, and byte arrays back to
 * those primitives, in whatever byte order the caller passes. Each method wraps or allocates its
 * own ByteBuffer and sets its order before any read or write, so nothing is shared between calls.
 * Writers place elements one after another, each at the type's fixed width (2 for char and short,
 * 4 for int and float, 8 for long and double). Single-value readers take an absolute start offset,
 * while array readers decode the whole input.
 */
package normeTra;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

public class BitConverter
{
    /**
     * A char is written as its 2 raw bytes, so 'A' (0x0041) gives {0x00, 0x41} for BIG_ENDIAN and
     * {0x41, 0x00} for LITTLE_ENDIAN.
     */
    public static byte[] GetBytes(char value, ByteOrder target)
    {
        ByteBuffer bb = ByteBuffer.allocate(2).order(target);
        bb.putChar(value);
        return bb.array();
    }

    public static byte[] GetBytes(char[] values, ByteOrder target)
    {
        // The buffer is exactly element width times count, so an empty array yields a zero-length
        // result; each relative put advances the position, and array() returns the whole backing
        // array regardless of position.
        ByteBuffer bb = ByteBuffer.allocate(2 * values.length).order(target);
        for (char c : values)
        {
            bb.putChar(c);
        }
        return bb.array();
    }

    public static byte[] GetBytes(short value, ByteOrder target)
    {
        ByteBuffer bb = ByteBuffer.allocate(2).order(target);
        bb.putShort(value);
        return bb.array();
    }

    public static byte[] GetBytes(short[] values, ByteOrder target)
    {
        ByteBuffer bb = ByteBuffer.allocate(2 * values.length).order(target);
        for (short s : values)
        {
            bb.putShort(s);
        }
        return bb.array();
    }

    public static byte[] GetBytes(int value, ByteOrder target)
    {
        ByteBuffer bb = ByteBuffer.allocate(4).order(target);
        // For value 1, LITTLE_ENDIAN gives {1, 0, 0, 0} and BIG_ENDIAN gives {0, 0, 0, 1}.
        bb.putInt(value);
        return bb.array();
    }

    public static byte[] GetBytes(int[] values, ByteOrder target)
    {
        ByteBuffer bb = ByteBuffer.allocate(4 * values.length).order(target);
        for (int i : values)
        {
            bb.putInt(i);
        }
        return bb.array();
    }

    public static byte[] GetBytes(long value, ByteOrder target)
    {
        ByteBuffer bb = ByteBuffer.allocate(8).order(target);
        bb.putLong(value);
        return bb.array();
    }

    public static byte[] GetBytes(long[] values, ByteOrder target)
    {
        ByteBuffer bb = ByteBuffer.allocate(8 * values.length).order(target);
        for (long l : values)
        {
            bb.putLong(l);
        }
        return bb.array();
    }

    public static byte[] GetBytes(float value, ByteOrder target)
    {
        ByteBuffer bb = ByteBuffer.allocate(4).order(target);
        // Floats and doubles are stored as their IEEE 754 bit patterns, so NaN and negative zero
        // keep their exact bits.
        bb.putFloat(value);
        return bb.array();
    }

    public static byte[] GetBytes(float[] values, ByteOrder target)
    {
        ByteBuffer bb = ByteBuffer.allocate(4 * values.length).order(target);
        for (float f : values)
        {
            bb.putFloat(f);
        }
        return bb.array();
    }

    public static byte[] GetBytes(double value, ByteOrder target)
    {
        ByteBuffer bb = ByteBuffer.allocate(8).order(target);
        bb.putDouble(value);
        return bb.array();
    }

    public static byte[] GetBytes(double[] values, ByteOrder target)
    {
        ByteBuffer bb = ByteBuffer.allocate(8 * values.length).order(target);
        for (double d : values)
        {
            bb.putDouble(d);
        }
        return bb.array();
    }

    public static char ToChar(byte[] value, int startIndex, ByteOrder source)
    {
        // wrap uses the caller's array as the buffer contents without copying it, and order must
        // be set before the read or the default big-endian order applies.
        ByteBuffer bb = ByteBuffer.wrap(value).order(source);
        // Absolute get: reads bytes startIndex and startIndex+1 and throws
        // IndexOutOfBoundsException if startIndex is negative or fewer than 2 bytes remain from
        // it.
        return bb.getChar(startIndex);
    }

    public static char[] ToChars(byte[] value, ByteOrder source)
    {
        ByteBuffer bb = ByteBuffer.wrap(value).order(source);
        // The char view inherits the order just set and has limit bytes/2, so a trailing odd byte
        // is ignored: 5 input bytes give 2 chars.
        CharBuffer cb = bb.asCharBuffer();
        char[] charArray = new char[cb.limit()];
        cb.get(charArray);
        return charArray;
    }

    public static short ToShort(byte[] value, int startIndex, ByteOrder source)
    {
        ByteBuffer bb = ByteBuffer.wrap(value).order(source);
        return bb.getShort(startIndex);
    }

    public static short[] ToShorts(byte[] value, ByteOrder source)
    {
        ByteBuffer bb = ByteBuffer.wrap(value).order(source);
        ShortBuffer sb = bb.asShortBuffer();
        short[] shortArray = new short[sb.limit()];
        sb.get(shortArray);
        return shortArray;
    }

    public static int ToInt(byte[] value, int startIndex, ByteOrder source)
    {
        ByteBuffer bb = ByteBuffer.wrap(value).order(source);
        // Needs 4 bytes from startIndex; with {0, 0, 1, 0} at offset 0, BIG_ENDIAN gives 256 and
        // LITTLE_ENDIAN gives 65536.
        return bb.getInt(startIndex);
    }

    public static int[] ToInts(byte[] value, ByteOrder source)
    {
        ByteBuffer bb = ByteBuffer.wrap(value).order(source);
        // The view length is bytes/4 rounded down, so leftover bytes beyond a multiple of 4 are
        // dropped rather than causing an error.
        IntBuffer ib = bb.asIntBuffer();
        int[] intArray = new int[ib.limit()];
        ib.get(intArray);
        return intArray;
    }

    public static long ToLong(byte[] value, int startIndex, ByteOrder source)
    {
        ByteBuffer bb = ByteBuffer.wrap(value).order(source);
        return bb.getLong(startIndex);
    }

    public static long[] ToLongs(byte[] value, ByteOrder source)
    {
        ByteBuffer bb = ByteBuffer.wrap(value).order(source);
        // Same truncation rule with width 8: 12 input bytes give one long and 4 unused bytes.
        LongBuffer lb = bb.asLongBuffer();
        long[] longArray = new long[lb.limit()];
        lb.get(longArray);
        return longArray;
    }

    public static float ToFloat(byte[] value, int startIndex, ByteOrder source)
    {
        ByteBuffer bb = ByteBuffer.wrap(value).order(source);
        return bb.getFloat(startIndex);
    }

    public static float[] ToFloats(byte[] value, ByteOrder source)
    {
        ByteBuffer bb = ByteBuffer.wrap(value).order(source);
        FloatBuffer fb = bb.asFloatBuffer();
        float[] floatArray = new float[fb.limit()];
        fb.get(floatArray);
        return floatArray;
    }

    public static double ToDouble(byte[] value, int startIndex, ByteOrder source)
    {
        ByteBuffer bb = ByteBuffer.wrap(value).order(source);
        return bb.getDouble(startIndex);
    }

    public static double[] ToDoubles(byte[] value, ByteOrder source)
    {
        ByteBuffer bb = ByteBuffer.wrap(value).order(source);
        // An input shorter than 8 bytes gives an empty array rather than an exception.
        DoubleBuffer db = bb.asDoubleBuffer();
        double[] doubleArray = new double[db.limit()];
        db.get(doubleArray);
        return doubleArray;
    }

}
