/*
 * Holds a 3-D point as doubles and writes it as three 4-byte little-endian floats, 12 bytes in
 * all, whatever byte order the DataOutputStream uses for its own writes; narrowing to float can
 * round each coordinate.
 */
package lorneVio;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class PISpace {
    double x, y, z;

    public PISpace(double _x, double _y, double _z) {
        x = _x;
        y = _y;
        z = _z;
    }

    public void writeOut(DataOutputStream dos) throws IOException {
        float xf = (float) x;
        float yf = (float) y;
        float zf = (float) z;

        byte[] buffer = new byte[(Float.SIZE / Byte.SIZE) * 3];
        ByteBuffer bbuf = ByteBuffer.wrap(buffer);
        bbuf.order(ByteOrder.LITTLE_ENDIAN);
        bbuf.putFloat(xf);
        bbuf.putFloat(yf);
        bbuf.putFloat(zf);
        dos.write(buffer);
    }

}
