/*
 * Writes a 3-D array of doubles, floats or ints to a single-file NIfTI-1 image: a 348-byte header,
 * a 4-byte extension flag, then the voxels. Each public writer picks the datatype code, measures
 * the array's x, y and z sizes into a Bounds, asks MatrixOps for the value range, and passes all
 * of it to getHeader, which lays out every header field in order in a byte buffer. The writer then
 * streams the header and voxels through a DataOutputStream, so every number lands big-endian.
 * Failures are logged, not thrown, and reported as a false return.
 */
package lorneVio;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Point3D;

/**
 * Holds a static debug flag next to the writers; the writers themselves are static and keep no
 * state between calls.
 */
public class Nii implements NiftiInterface {
    private static boolean debug = false;

    /**
     * Returns the value it was given, not the previous setting.
     */
    public synchronized static boolean setDebug(boolean _debug) {
        debug = _debug;
        return _debug;
    }

    /**
     * @return the debug
     */
    public static boolean getDebug() {
        return debug;
    }

    /**
     * Writes the doubles as FLOAT64 (datatype 64, 8 bytes each). The array is indexed
     * data[z][y][x] and must be non-empty and rectangular, since every size is read from data[0]
     * and data[0][0]. Returns true only after all voxels are written and both streams are closed,
     * and false when the file can't be opened or a write fails.
     */
    public static boolean writeNiiFileOfDouble(String filename,
                                               String name,
                                               String units,
                                               javafx.geometry.Point3D vDims,
                                               double[][][] data) {
        boolean status = false;
        try {
            FileOutputStream fos = new FileOutputStream(filename);
            DataOutputStream dos = new DataOutputStream(fos);
            short orientation = 0; // NIFTI_XFORM_UNKNOWN
            byte measurement_unit = (byte) 2; // NIFTI_UNITS_MM = 2
            short datatype = 64;
            // Width, height and depth come from the x, y and z array lengths; getHeader casts each
            // to short, so larger sizes do not fit the field. For data of 2×3×4 (z×y×x) the header
            // gets dim = 3, 4, 3, 2.
            Bounds bounds = new BoundingBox(0, 0, 0, data[0][0].length, data[0].length, data.length);
            // The range goes into the header's cal_min and cal_max, narrowed to float.
            float min = (float) MatrixOps.getMin(data);
            float max = (float) MatrixOps.getMax(data);
            byte[] header = getHeader(name, units, vDims, datatype, measurement_unit, orientation, min, max, bounds);
            try {
                dos.write(header);
                // Voxels go out z, then y, then x, so x varies fastest, matching dim[1] as the
                // fastest axis; a 2×3×4 array adds 24 × 8 = 192 bytes after the 352-byte header,
                // 544 bytes in all.
                for (int z = 0; z < data.length; z++) {
                    for (int y = 0; y < data[0].length; y++) {
                        for (int x = 0; x < data[0][0].length; x++) {
                            dos.writeDouble(data[z][y][x]);
                        }
                    }
                }
                // The data stream is closed before the file stream; status turns true only when
                // both closes succeed.
                dos.close();
                fos.close();
                status = true;
            } catch (IOException ex) {
                Logger.getLogger(Nii.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Nii.class.getName()).log(Level.SEVERE, null, ex);
        }
        return status;
    }

    /**
     * Same path as the double writer, but as FLOAT32 (datatype 16, 4 bytes per voxel): a 2×3×4
     * array makes a 352 + 24 × 4 = 448-byte file.
     */
    public static boolean writeNiiFileOfFloat(String filename,
                                              String name,
                                              String units,
                                              javafx.geometry.Point3D vDims,
                                              float[][][] data) {
        boolean status = false;
        try {
            FileOutputStream fos = new FileOutputStream(filename);
            DataOutputStream dos = new DataOutputStream(fos);
            short orientation = 0; // NIFTI_XFORM_UNKNOWN
            byte measurement_unit = (byte) 2; // NIFTI_UNITS_MM = 2
            short datatype = 16;
            Bounds bounds = new BoundingBox(0, 0, 0, data[0][0].length, data[0].length, data.length);
            float min = MatrixOps.getMin(data);
            float max = MatrixOps.getMax(data);
            byte[] header = getHeader(name, units, vDims, datatype, measurement_unit, orientation, min, max, bounds);
            try {
                dos.write(header);
                for (int z = 0; z < data.length; z++) {
                    for (int y = 0; y < data[0].length; y++) {
                        for (int x = 0; x < data[0][0].length; x++) {
                            dos.writeFloat(data[z][y][x]);
                        }
                    }
                }
                dos.close();
                fos.close();
                status = true;
            } catch (IOException ex) {
                Logger.getLogger(Nii.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Nii.class.getName()).log(Level.SEVERE, null, ex);
        }
        return status;
    }

    /**
     * Same path again for ints, stored as INT32 (datatype 8, 32 bits each); min and max are held
     * as float for cal_min and cal_max, so magnitudes beyond 2^24 may round in the header while
     * the voxels keep every bit.
     */
    public static boolean writeNiiFileOfInt(String filename,
                                            String name,
                                            String units,
                                            javafx.geometry.Point3D vDims,
                                            int[][][] data) {
        boolean status = false;
        try {
            FileOutputStream fos = new FileOutputStream(filename);
            DataOutputStream dos = new DataOutputStream(fos);
            short orientation = 0; // NIFTI_XFORM_UNKNOWN
            byte measurement_unit = (byte) 2; // NIFTI_UNITS_MM = 2
            short datatype = 8;
            Bounds bounds = new BoundingBox(0, 0, 0, data[0][0].length, data[0].length, data.length);
            float min = MatrixOps.getMin(data);
            float max = MatrixOps.getMax(data);
            byte[] header = getHeader(name, units, vDims, datatype, measurement_unit, orientation, min, max, bounds);
            try {
                dos.write(header);
                for (int z = 0; z < data.length; z++) {
                    for (int y = 0; y < data[0].length; y++) {
                        for (int x = 0; x < data[0][0].length; x++) {
                            dos.writeInt(data[z][y][x]);
                        }
                    }
                }
                dos.close();
                fos.close();
                status = true;
            } catch (IOException ex) {
                Logger.getLogger(Nii.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Nii.class.getName()).log(Level.SEVERE, null, ex);
        }
        return status;
    }

    /**
     * Builds the header as a byte array. Fields are written one after another, so the offset
     * comments hold only while every earlier field keeps its size and order; adding, removing or
     * resizing one shifts all later fields. The result is 352 bytes, 348 for the header proper
     * plus the zeroed extension flag. Only dimensions, voxel sizes, datatype and bitpix, units,
     * value range, orientation codes, name and units string vary; everything else is a fixed
     * value.
     */
    private static byte[] getHeader(String name, String units, Point3D vDims,
                                    short datatype, byte measurement_units,
                                    short orientation, float min, float max, Bounds bounds) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // 348 is the fixed NIfTI-1 header length that readers check in the first field.
        int sizeof_hdr = 348;
        byte[] extension = new byte[4];

        DataOutputStream dos;
        try {
            dos = new DataOutputStream(baos);

            // NIfTI-1 header (348 bytes) followed by the 4 byte extension flag
            int data_start = sizeof_hdr + extension.length;
            // NIFTI_HEADER offset 0
            dos.writeInt(sizeof_hdr);

            // NIFTI_HEADER offset 4
            byte data_type[] = new byte[10];
            // data_type and db_name are zero-filled runs of 10 and 18 bytes that keep the later
            // fields at their offsets.
            dos.write(data_type);

            // NIFTI_HEADER offset 14
            byte db_name[] = new byte[18];
            dos.write(db_name);

            // NIFTI_HEADER offset 32
            int extents = 0;    /* int32 = 0                          */
            dos.writeInt(extents);

            // NIFTI_HEADER offset 36
            short session_error = 0; /* short = 0  */
            dos.writeShort(session_error);

            // NIFTI_HEADER offset 38
            byte regular = 0; /* byte  = 0                          */
            dos.write(regular);

            // NIFTI_HEADER offset 39
            byte dim_info = 0;            /* min+freq*16+phase*64               */
            dos.write(dim_info);

            // NIFTI_HEADER offset 40: dim[0] = 3, dim[1] = width, dim[2] = height, dim[3] = depth
            short dim[] = new short[8];
            // dim[0] = 3 marks a 3-D volume; dim[4..7] stay 0.
            dim[0] = 3;
            dim[1] = (short) bounds.getWidth();
            dim[2] = (short) bounds.getHeight();
            dim[3] = (short) bounds.getDepth();
            for (short im : dim) {
                dos.writeShort(im);
            }

            // NIFTI_HEADER offset 56
            float intent_p1 = 0; /* float32 = 0.0 intent parameters     */
            dos.writeFloat(intent_p1);

            // NIFTI_HEADER offset 60
            float intent_p2 = 0; /* float32 = 0.0 intent parameters     */
            dos.writeFloat(intent_p2);

            // NIFTI_HEADER offset 64
            float intent_p3 = 0; /* float32 = 0.0 intent parameters     */
            dos.writeFloat(intent_p3);

            short intent_code = 1001 /*NIFTI_INTENT_ESTIMATE*/; /* Magic number that determines what kind of interpretation this data has  */
            // NIFTI_HEADER offset 68
            dos.writeShort(intent_code);

            // NIFTI_HEADER offset 70: 8 = INT32, 16 = FLOAT32, 64 = FLOAT64
            dos.writeShort(datatype);

            // NIFTI_HEADER offset 72
            // Bits per voxel: 64 for FLOAT64, 32 for INT32 and FLOAT32.
            short bitpix = (short) ((datatype == 64) ? 64 : 32);
            // Any datatype code other than 64 would also get 32 bits here.
            dos.writeShort(bitpix);

            // NIFTI_HEADER offset 74
            short slice_start = 0;
            dos.writeShort(slice_start);

            // NIFTI_HEADER offset 76: pixdim[1..3] = voxel width, height, depth
            float pixdim[] = new float[8];
            // pixdim[0] is 1, which NIfTI-1 reads as the qfac sign; pixdim[1..3] take the voxel
            // size from vDims x, y, z narrowed to float, and pixdim[4..7] stay 0.
            pixdim[0] = 1;
            pixdim[1] = (float) vDims.getX();
            pixdim[2] = (float) vDims.getY();
            pixdim[3] = (float) vDims.getZ();
            for (float pd : pixdim) {
                dos.writeFloat(pd);
            }

            // NIFTI_HEADER offset 108: sizeof hdr + extension
            float vox_offset = data_start;
            // Writes data_start, 348 + 4 = 352, as a float; the writers put the first voxel right
            // after the 352-byte header, so the two must agree.
            dos.writeFloat(vox_offset);

            // NIFTI_HEADER offset 112
            float scl_slope = 1;           /* float32 = 1.0                     */
            // Slope 1 and intercept 0 tell readers to use the stored values unscaled.
            dos.writeFloat(scl_slope);

            // NIFTI_HEADER offset 116
            float scl_intercept = 0;           /* float32 = 0.0                     */
            dos.writeFloat(scl_intercept);

            // NIFTI_HEADER offset 120
            short slice_end = (short) (bounds.getDepth() - 1);
            // slice_end is the last z index, depth − 1; with depth 4 it is 3.
            dos.writeShort(slice_end);

            // NIFTI_HEADER offset 122: 0 == NIFTI_SLICE_UNKNOWN
            byte slice_code = 0;        /* byte = 0                           */
            dos.write(slice_code);

            // NIFTI_HEADER offset 123: xyzt_units
            dos.write(measurement_units);

            // NIFTI_HEADER offset 124: cal_max
            dos.writeFloat(max);

            // NIFTI_HEADER offset 128: cal_min
            dos.writeFloat(min);

            // NIFTI_HEADER offset 132
            float slice_duration = 1;
            dos.writeFloat(slice_duration);

            // NIFTI_HEADER offset 136
            float toffset = 0;
            dos.writeFloat(toffset);

            int glmax = 0;         /* int32 = 0                          */
            // glmax and glmin are written as 0; the data range travels in cal_max and cal_min
            // above.
            dos.writeInt(glmax);

            int glmin = 0;         /* int32 = 0                          */
            dos.writeInt(glmin);

            // descrip (80 bytes) and aux_file (24 bytes) both take the name, cut or zero-padded to
            // fit; a 30-character name fills the first 30 bytes of descrip but is cut to 24 in
            // aux_file.
            byte[] descrip = StringToBytes(name, 80);
            dos.write(descrip);

            byte[] aux_file = StringToBytes(name, 24);
            dos.write(aux_file);

            // qform_code
            dos.writeShort(orientation);

            // sform_code
            dos.writeShort(orientation);

            /* float32 = 0.0                      */
            float quatern_b = 0;
            // The quaternion, its offsets and the three srow rows below are all written as zero,
            // so the header carries no rotation or position.
            dos.writeFloat(quatern_b);

            /* float32 = 0.0                      */
            float quatern_c = 0;
            dos.writeFloat(quatern_c);

            /* float32 = 0.0                      */
            float quatern_d = 0;
            dos.writeFloat(quatern_d);

            /* float32 = 0.0                      */
            float qoffset_x = 0;
            dos.writeFloat(qoffset_x);

            /* float32 = 0.0                      */
            float qoffset_y = 0;
            dos.writeFloat(qoffset_y);

            /* float32 = 0.0                      */
            float qoffset_z = 0;
            dos.writeFloat(qoffset_z);

            // affine transform rows, all zero
            float srow_x[] = new float[4];
            for (float sx : srow_x) {
                dos.writeFloat(sx);
            }

            float srow_y[] = new float[4];
            for (float sy : srow_y) {
                dos.writeFloat(sy);
            }

            float srow_z[] = new float[4];
            for (float sz : srow_z) {
                dos.writeFloat(sz);
            }

            // intent_name carries the units string, cut or zero-padded to 16 bytes.
            byte[] intent_name = StringToBytes(units, 16);
            dos.write(intent_name);

            // The magic "n+1" plus a zero byte marks a single-file NIfTI-1 image whose data
            // follows in the same file at vox_offset.
            byte[] magic = StringToBytes("n+1", 4);
            dos.write(magic);

            // Four zero bytes: the extension flag, telling readers that no header extensions
            // follow.
            dos.write(extension);
        } catch (IOException ex) {
            // Writes into a ByteArrayOutputStream do not throw, so this branch is not expected; if
            // it ran, the bytes written so far would be returned.
            Logger.getLogger(Nii.class.getName()).log(Level.SEVERE, null, ex);
        }

        byte[] buffer = baos.toByteArray();
        return buffer;
    }

    /**
     * Returns exactly max_len bytes: the string's bytes in the platform default charset, cut to
     * max_len or followed by zeros, so "n+1" with max_len 4 gives n, +, 1, 0. A null str throws a
     * NullPointerException.
     */
    private static byte[] StringToBytes(String str, int max_len) {
        byte[] result = new byte[max_len];
        System.arraycopy(str.getBytes(), 0, result, 0, Math.min(max_len, str.length()));
        return result;
    }

}
