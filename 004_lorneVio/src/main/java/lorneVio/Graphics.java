/*
 * Turns 2D slices and 3D volumes of doubles into RGB images by mapping each value through an
 * integer colour lookup table, then scales, flips, tiles, annotates and encodes those images. Most
 * views follow one path: a MatrixOps call extracts an axial, coronal or sagittal plane,
 * createPlanarView colours it and stretches it vertically by zZoom, and flipImage turns the
 * coronal and sagittal results upside down. A fresh canvas then receives the view, optionally with
 * circles marking a spherical region, and a final AffineTransformOp applies the display zoom. The
 * only shared state is two static flags; every method builds and returns a new image, so no call
 * order is required.
 */
package lorneVio;

import lorneVio.geom.coords3D;
import lorneVio.lut.LUTInterface;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

public class Graphics implements LUTInterface {

    private static final Logger LOGGER = Logger.getLogger(Graphics.class.getName());

    private static boolean debug = false; // Flag to turn debugging display on/off

    /**
     * Read and written only through setMP and getMP in this class.
     */
    private static boolean mp = true; // Multiprocessor support flag

    /**
     * Returns the value just stored, so a caller can set and test the flag in one expression.
     */
    public static synchronized boolean setMP(boolean multiprocessor_enabled) {
        return mp = multiprocessor_enabled;
    }

    public static boolean getMP() {
        return mp;
    }

    /**
     * Builds one RGB pixel per array cell, with rows of data becoming image rows, so data must
     * have at least one row and all rows must be as long as the first. Each value is clamped to
     * [min, max] and mapped linearly onto the LUT. The image is then stretched vertically by zZoom
     * and left unchanged horizontally.
     */
    private static BufferedImage createPlanarView(double[][] data, double zZoom, double max, double min, int[] lut, int RenderingHint) {

        BufferedImage src = new BufferedImage(data[0].length, data.length, BufferedImage.TYPE_INT_RGB);

        for (int y = 0; y < data.length; y++) {
            for (int x = 0; x < data[0].length; x++) {
                // With min 0, max 10 and a 256-entry LUT, a value of 5 gives 0.5 * 255 = 127.5,
                // truncated to index 127. Values at or below min take entry 0 and values at or
                // above max take entry 255, so the index never leaves the table. Because both ends
                // are tested first, the division is never reached when max equals min.
                double pel = data[y][x];
                // Protect ourselves against bad data
                int idx = pel <= min ? 0 : pel >= max ? lut.length - 1 : (int) (((pel - min) / (max - min)) * (double) (lut.length - 1));
                src.setRGB(x, y, lut[idx]);
            }
        }

        // A null destination makes filter allocate an output image sized to the transformed
        // bounds, so the result is about data.length * zZoom pixels tall.
        AffineTransform resize = new AffineTransform();
        resize.scale(1, zZoom);
        AffineTransformOp resizer = new AffineTransformOp(resize, RenderingHint);
        return resizer.filter(src, null);
    }

    /**
     * Same mapping as the plain version, but any cell whose overlay flag is true is painted in
     * overlayColor instead of its LUT colour. The overlay must be at least as large as bkgrnd in
     * both dimensions.
     */
    private static BufferedImage createPlanarView(double[][] bkgrnd, boolean[][] overlay, double zZoom, double max, double min, int[] lut, Color overlayColor, int RenderingHint) {

        BufferedImage src = new BufferedImage(bkgrnd[0].length, bkgrnd.length, BufferedImage.TYPE_INT_RGB);

        for (int y = 0; y < bkgrnd.length; y++) {
            for (int x = 0; x < bkgrnd[0].length; x++) {
                if (overlay[y][x]) {
                    src.setRGB(x, y, overlayColor.getRGB());
                } else {
                    double pel = bkgrnd[y][x];
                    // Protect ourselves against bad data
                    int idx = pel <= min ? 0 : pel >= max ? lut.length - 1 : (int) (((pel - min) / (max - min)) * (double) (lut.length - 1));
                    src.setRGB(x, y, lut[idx]);
                }
            }
        }

        AffineTransform resize = new AffineTransform();
        resize.scale(1, zZoom);
        AffineTransformOp resizer = new AffineTransformOp(resize, RenderingHint);
        return resizer.filter(src, null);
    }

    /**
     * The destination is sized by truncating each scaled dimension; for example, a 100 x 40 image
     * with zooms 1.5 and 2 gives 150 x 80. The destination keeps the source image type.
     */
    public static BufferedImage resizeImage(BufferedImage src, double xZoom, double yZoom, int RenderingHint) {
        BufferedImage dst = new BufferedImage((int) (src.getWidth() * xZoom), (int) (src.getHeight() * yZoom), src.getType());
        AffineTransform resize = new AffineTransform();
        resize.scale(xZoom, yZoom);
        AffineTransformOp resizer = new AffineTransformOp(resize, RenderingHint);
        return resizer.filter(src, dst);
    }

    /**
     * Uniform scaling in both directions; filter allocates the output image because the
     * destination is null.
     */
    public static BufferedImage resizeImage(BufferedImage src, double zoom, int RenderingHint) {
        AffineTransform resize = new AffineTransform();
        resize.scale(zoom, zoom);
        AffineTransformOp resizer = new AffineTransformOp(resize, RenderingHint);
        return resizer.filter(src, null);
    }

    /**
     * Mirrors the image vertically. Source row y - 1 is copied to destination row height - y, so
     * with height 4 the loop copies rows 3, 2, 1, 0 into rows 0, 1, 2, 3.
     */
    public static BufferedImage flipImage(BufferedImage src) {
        BufferedImage dst = new BufferedImage(src.getWidth(), src.getHeight(), src.getType());
        for (int y = src.getHeight(); y > 0; y--) {
            for (int x = 0; x < src.getWidth(); x++) {
                dst.setRGB(x, src.getHeight() - y, src.getRGB(x, y - 1));
            }
        }
        return dst;
    }

    /**
     * Lays out the coronal, sagittal and axial planes through voxel (z, y, x) side by side, left
     * to right in that order. When voiColor is non-null, it draws a circle of the given radius
     * around that voxel in each view. The canvas is then zoomed uniformly.
     */
    public static BufferedImage createTriPlanarImage(double[][][] data, int z, int y, int x, double zZoom, int radius, int zoom, double min, double max, Color voiColor, int[] aLUT, int RenderingHint) {

        double[][] axial = MatrixOps.getAxialPlane(data, z);
        double[][] coronal = MatrixOps.getCoronalPlane(data, y);
        double[][] sagital = MatrixOps.getSagitalPlane(data, x);

        double[] aminmax = MatrixOps.getMinMax(axial);
        double[] cminmax = MatrixOps.getMinMax(coronal);
        double[] sminmax = MatrixOps.getMinMax(sagital);

        // The highest value across the three planes lowers max when it is smaller. For example,
        // with max 7.5 and a planar peak of 5, max becomes 5, so the brightest shown voxel takes
        // the top LUT entry.
        double truemax = Math.max(aminmax[1], Math.max(cminmax[1], sminmax[1]));
        max = truemax < max ? truemax : max;
        BufferedImage imgA = createPlanarView(axial, 1, max, min, aLUT, RenderingHint);
        // Coronal and sagittal planes are stretched by zZoom before flipping, so their heights are
        // in zoomed rows while the axial view keeps its native size.
        BufferedImage imgC = flipImage(createPlanarView(coronal, zZoom, max, min, aLUT, RenderingHint));
        BufferedImage imgS = flipImage(createPlanarView(sagital, zZoom, max, min, aLUT, RenderingHint));

        // The canvas is as tall as the tallest of the three views and as wide as all three
        // together. The coronal and sagittal views are drawn at the top edge.
        int height = Math.max(imgA.getHeight(), Math.max(imgS.getHeight(), imgC.getHeight()));
        BufferedImage src = new BufferedImage(imgC.getWidth() + imgS.getWidth() + imgA.getWidth(), height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = src.createGraphics();
        g2.drawImage(imgC, 0, 0, null);
        g2.drawImage(imgS, imgC.getWidth(), 0, null);
        // Center the axial view vertically
        int axial_offset = (height - imgA.getHeight()) / 2;
        g2.drawImage(imgA, imgC.getWidth() + imgS.getWidth(), axial_offset, null);

        // Draw the overlay
        if (voiColor != null) {
            Color oldColor = g2.getColor();
            g2.setColor(voiColor);
            // The axial circle is drawn at (x, y) inside the axial panel and shares the panel's
            // vertical centring offset.
            g2.drawOval(imgC.getWidth() + imgS.getWidth() + x - radius, y + axial_offset - radius, radius * 2, radius * 2);
            // After stretching and flipping, slice z appears at row (depth - z) * zZoom, where
            // depth is the volume's first dimension. For example, depth 50, z 10 and zZoom 2 give
            // row 80. The same row centres the coronal circle at x and the sagittal circle at y.
            int z_coord = (int) ((data.length - z) * zZoom);
            g2.drawOval(x - radius, z_coord - radius, radius * 2, radius * 2);
            g2.drawOval(imgC.getWidth() + y - radius, z_coord - radius, radius * 2, radius * 2);

            g2.setColor(oldColor);
        }

        // The circles are drawn before this zoom, so they are scaled together with the image.
        AffineTransform resize = new AffineTransform();
        resize.scale(zoom, zoom);
        AffineTransformOp resizer = new AffineTransformOp(resize, RenderingHint);
        return resizer.filter(src, null);
    }

    /**
     * Renders the axial plane at viewOrigin's Z without a window cap or markers, copies it onto a
     * new RGB canvas, and zooms by a factor that may be fractional. zZoom is not used here.
     */
    public static BufferedImage createAxialImage(double[][][] data, coords3D viewOrigin, double zZoom, double zoom, double min, double max, int[] aLUT, int RenderingHint) {

        double[][] axial = MatrixOps.getAxialPlane(data, viewOrigin.getZ());

        BufferedImage imgA = createPlanarView(axial, 1, max, min, aLUT, RenderingHint);

        int height = imgA.getHeight();
        int width = imgA.getWidth();
        BufferedImage src = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = src.createGraphics();
        g2.drawImage(imgA, 0, 0, null);

        AffineTransform resize = new AffineTransform();
        resize.scale(zoom, zoom);
        AffineTransformOp resizer = new AffineTransformOp(resize, RenderingHint);
        return resizer.filter(src, null);
    }

    /**
     * Same axial rendering, plus an optional circle for a sphere of radius defRadius centred on
     * refOrigin. The circle is drawn only when both voiColor and refOrigin are non-null.
     */
    public static BufferedImage createAxialImage(double[][][] data, coords3D viewOrigin, coords3D refOrigin, double zZoom, int defRadius, int zoom, double min, double max, Color voiColor, int[] aLUT, int RenderingHint) {

        double[][] axial = MatrixOps.getAxialPlane(data, viewOrigin.getZ());
        BufferedImage imgA = createPlanarView(axial, 1, max, min, aLUT, RenderingHint);

        int height = imgA.getHeight();
        int width = imgA.getWidth();
        BufferedImage src = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = src.createGraphics();
        g2.drawImage(imgA, 0, 0, null);

        // Draw the overlay
        if (voiColor != null && refOrigin != null) {
            Color oldColor = g2.getColor();
            g2.setColor(voiColor);
            // dR is the distance in slices between the shown plane and the sphere centre. The
            // circle appears only while the plane still cuts the sphere.
            int dR = Math.abs(viewOrigin.getZ() - refOrigin.getZ());
            if (dR <= defRadius) {
                // The circle's radius is that of the sphere's cross-section at distance dR. For
                // example, defRadius 10 and dR 6 give sqrt(100 - 36) = 8. With dR equal to
                // defRadius the radius is 0.
                int radius = (int) Math.round(Math.sqrt(defRadius * defRadius - dR * dR));
                g2.drawOval(refOrigin.getX() - radius, refOrigin.getY() - radius, radius * 2, radius * 2);
            }
            g2.setColor(oldColor);
        }

        AffineTransform resize = new AffineTransform();
        resize.scale(zoom, zoom);
        AffineTransformOp resizer = new AffineTransformOp(resize, RenderingHint);
        return resizer.filter(src, null);
    }

    public static BufferedImage createAxialImage(double[][][] bkgrnd, boolean[][][] overlay, coords3D viewOrigin, coords3D refOrigin, double zZoom, int defRadius, int zoom, double min, double max, Color voiColor, int[] aLUT, Color overlayColor, int RenderingHint) {

        double[][] baxial = MatrixOps.getAxialPlane(bkgrnd, viewOrigin.getZ());
        boolean[][] daxial = MatrixOps.getAxialPlane(overlay, viewOrigin.getZ());
        BufferedImage imgA = createPlanarView(baxial, daxial, 1, max, min, aLUT, overlayColor, RenderingHint);

        int height = imgA.getHeight();
        int width = imgA.getWidth();
        BufferedImage src = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = src.createGraphics();
        g2.drawImage(imgA, 0, 0, null);

        // Draw the overlay
        if (voiColor != null && refOrigin != null) {
            Color oldColor = g2.getColor();
            g2.setColor(voiColor);
            int dR = Math.abs(viewOrigin.getZ() - refOrigin.getZ());
            if (dR <= defRadius) {
                int radius = (int) Math.round(Math.sqrt(defRadius * defRadius - dR * dR));
                g2.drawOval(refOrigin.getX() - radius, refOrigin.getY() - radius, radius * 2, radius * 2);
            }
            g2.setColor(oldColor);
        }

        AffineTransform resize = new AffineTransform();
        resize.scale(zoom, zoom);
        AffineTransformOp resizer = new AffineTransformOp(resize, RenderingHint);
        return resizer.filter(src, null);
    }

    /**
     * Renders the sagittal plane at viewOrigin's X, stretched by zZoom and flipped, then marks the
     * sphere's cross-section. On this plane the horizontal axis is Y and the vertical axis is the
     * flipped, stretched Z.
     */
    public static BufferedImage createSagitalImage(double[][][] data, coords3D viewOrigin, coords3D refOrigin, double zZoom, int defRadius, int zoom, double min, double max, Color voiColor, int[] aLUT, int RenderingHint) {

        double[][] sagital = MatrixOps.getSagitalPlane(data, viewOrigin.getX());
        BufferedImage imgS = flipImage(createPlanarView(sagital, zZoom, max, min, aLUT, RenderingHint));

        int height = imgS.getHeight();
        int width = imgS.getWidth();
        BufferedImage src = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = src.createGraphics();
        g2.drawImage(imgS, 0, 0, null);

        // Draw the overlay
        if (voiColor != null && refOrigin != null) {
            Color oldColor = g2.getColor();
            g2.setColor(voiColor);
            // Uses the same flipped-row formula as the tri-planar view: row (depth - z) * zZoom of
            // the stretched and flipped image.
            int z_coord = (int) ((data.length - refOrigin.getZ()) * zZoom);
            int dR = Math.abs(viewOrigin.getX() - refOrigin.getX());
            if (dR <= defRadius) {
                int radius = (int) Math.round(Math.sqrt(defRadius * defRadius - dR * dR));
                g2.drawOval(refOrigin.getY() - radius, z_coord - radius, radius * 2, radius * 2);
            }
            g2.setColor(oldColor);
        }

        AffineTransform resize = new AffineTransform();
        // Zooming vertically by zoom / zZoom makes the net vertical factor equal to zoom. For
        // example, zZoom 2.5 and zoom 2 give a vertical factor of 0.8, and the stretched height
        // times 0.8 comes out twice the native depth.
        resize.scale(zoom, zoom / zZoom);
        AffineTransformOp resizer = new AffineTransformOp(resize, RenderingHint);
        return resizer.filter(src, null);
    }

    /**
     * Same as the plain sagittal view, but overlay voxels that are true on this plane are painted
     * in overlayColor before the plane is stretched and flipped.
     */
    public static BufferedImage createSagitalImage(double[][][] bkgrnd, boolean[][][] overlay, coords3D viewOrigin, coords3D refOrigin, double zZoom, int defRadius, int zoom, double min, double max, Color voiColor, int[] aLUT, Color overlayColor, int RenderingHint) {

        double[][] sagital = MatrixOps.getSagitalPlane(bkgrnd, viewOrigin.getX());
        boolean[][] disease = MatrixOps.getSagitalPlane(overlay, viewOrigin.getX());
        BufferedImage imgS = flipImage(createPlanarView(sagital, disease, zZoom, max, min, aLUT, overlayColor, RenderingHint));

        int height = imgS.getHeight();
        int width = imgS.getWidth();
        BufferedImage src = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = src.createGraphics();
        g2.drawImage(imgS, 0, 0, null);

        // Draw the overlay
        if (voiColor != null && refOrigin != null) {
            Color oldColor = g2.getColor();
            g2.setColor(voiColor);
            int z_coord = (int) ((bkgrnd.length - refOrigin.getZ()) * zZoom);
            int dR = Math.abs(viewOrigin.getX() - refOrigin.getX());
            if (dR <= defRadius) {
                int radius = (int) Math.round(Math.sqrt(defRadius * defRadius - dR * dR));
                g2.drawOval(refOrigin.getY() - radius, z_coord - radius, radius * 2, radius * 2);
            }
            g2.setColor(oldColor);
        }

        AffineTransform resize = new AffineTransform();
        resize.scale(zoom, zoom / zZoom);
        AffineTransformOp resizer = new AffineTransformOp(resize, RenderingHint);
        return resizer.filter(src, null);
    }

    /**
     * Coronal counterpart of createSagitalImage. It cuts the volume at viewOrigin's Y, places the
     * circle at refOrigin's X horizontally, and measures the distance to the sphere centre along
     * Y.
     */
    public static BufferedImage createCoronalImage(double[][][] data, coords3D viewOrigin, coords3D refOrigin, double zZoom, int defRadius, int zoom, double min, double max, Color voiColor, int[] aLUT, int RenderingHint) {

        double[][] coronal = MatrixOps.getCoronalPlane(data, viewOrigin.getY());
        BufferedImage imgC = flipImage(createPlanarView(coronal, zZoom, max, min, aLUT, RenderingHint));

        int height = imgC.getHeight();
        int width = imgC.getWidth();
        BufferedImage src = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = src.createGraphics();
        g2.drawImage(imgC, 0, 0, null);

        // Draw the overlay
        if (voiColor != null && refOrigin != null) {
            Color oldColor = g2.getColor();
            g2.setColor(voiColor);
            int z_coord = (int) ((data.length - refOrigin.getZ()) * zZoom);
            int dR = Math.abs(viewOrigin.getY() - refOrigin.getY());
            if (dR <= defRadius) {
                int radius = (int) Math.round(Math.sqrt(defRadius * defRadius - dR * dR));
                g2.drawOval(refOrigin.getX() - radius, z_coord - radius, radius * 2, radius * 2);
            }
            g2.setColor(oldColor);
        }

        AffineTransform resize = new AffineTransform();
        resize.scale(zoom, zoom / zZoom);
        AffineTransformOp resizer = new AffineTransformOp(resize, RenderingHint);
        return resizer.filter(src, null);
    }

    /**
     * Coronal view with overlay voxels painted in overlayColor. The stretching, flipping, circle
     * placement and final zoom match the plain coronal version.
     */
    public static BufferedImage createCoronalImage(double[][][] bkgrnd, boolean[][][] overlay, coords3D viewOrigin, coords3D refOrigin, double zZoom, int defRadius, int zoom, double min, double max, Color voiColor, int[] aLUT, Color overlayColor, int RenderingHint) {

        double[][] coronal = MatrixOps.getCoronalPlane(bkgrnd, viewOrigin.getY());
        boolean[][] disease = MatrixOps.getCoronalPlane(overlay, viewOrigin.getY());
        BufferedImage imgC = flipImage(createPlanarView(coronal, disease, zZoom, max, min, aLUT, overlayColor, RenderingHint));

        int height = imgC.getHeight();
        int width = imgC.getWidth();
        BufferedImage src = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = src.createGraphics();
        g2.drawImage(imgC, 0, 0, null);

        // Draw the overlay
        if (voiColor != null && refOrigin != null) {
            Color oldColor = g2.getColor();
            g2.setColor(voiColor);
            int z_coord = (int) ((bkgrnd.length - refOrigin.getZ()) * zZoom);
            int dR = Math.abs(viewOrigin.getY() - refOrigin.getY());
            if (dR <= defRadius) {
                int radius = (int) Math.round(Math.sqrt(defRadius * defRadius - dR * dR));
                g2.drawOval(refOrigin.getX() - radius, z_coord - radius, radius * 2, radius * 2);
            }
            g2.setColor(oldColor);
        }

        AffineTransform resize = new AffineTransform();
        resize.scale(zoom, zoom / zZoom);
        AffineTransformOp resizer = new AffineTransformOp(resize, RenderingHint);
        return resizer.filter(src, null);
    }

    /**
     * Tri-planar strip through viewOrigin, with the coronal, sagittal and axial views from left to
     * right. Each view gets its own sphere cross-section around refOrigin, sized by the distance
     * from viewOrigin along that view's own cutting axis. Unlike the voxel-index version, max is
     * not capped by the planar peak here.
     */
    public static BufferedImage createTriPlanarImage(double[][][] data, coords3D viewOrigin, coords3D refOrigin, double zZoom, int defRadius, int zoom, double min, double max, Color voiColor, int[] aLUT, int RenderingHint) {

        double[][] axial = MatrixOps.getAxialPlane(data, viewOrigin.getZ());
        double[][] coronal = MatrixOps.getCoronalPlane(data, viewOrigin.getY());
        double[][] sagital = MatrixOps.getSagitalPlane(data, viewOrigin.getX());

        BufferedImage imgA = createPlanarView(axial, 1, max, min, aLUT, RenderingHint);
        BufferedImage imgC = flipImage(createPlanarView(coronal, zZoom, max, min, aLUT, RenderingHint));
        BufferedImage imgS = flipImage(createPlanarView(sagital, zZoom, max, min, aLUT, RenderingHint));

        int height = Math.max(imgA.getHeight(), Math.max(imgS.getHeight(), imgC.getHeight()));
        BufferedImage src = new BufferedImage(imgC.getWidth() + imgS.getWidth() + imgA.getWidth(), height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = src.createGraphics();
        int volume_offset = 0;
        int axial_offset = 0;
        // Whichever of the coronal or axial images is shorter is shifted down to centre it. The
        // difference is halved with integer division in unzoomed pixels. For example, heights 100
        // and 64 give 18, and the whole strip is zoomed afterwards.
        if (imgC.getHeight() > imgA.getHeight()) {
            axial_offset = (imgC.getHeight() - imgA.getHeight()) / 2;
        } else {
            volume_offset = (imgA.getHeight() - imgC.getHeight()) / 2;
        }
        g2.drawImage(imgC, 0, volume_offset, null);
        g2.drawImage(imgS, imgC.getWidth(), volume_offset, null);
        g2.drawImage(imgA, imgC.getWidth() + imgS.getWidth(), axial_offset, null);

        // Draw the overlay
        if (voiColor != null) {
            Color oldColor = g2.getColor();
            g2.setColor(voiColor);
            // refOrigin is dereferenced whenever voiColor is non-null, so a caller passing a
            // colour must also pass a reference point.
            int dR = Math.abs(viewOrigin.getZ() - refOrigin.getZ());
            if (dR <= defRadius) {
                int radius = (int) Math.round(Math.sqrt(defRadius * defRadius - dR * dR));
                g2.drawOval(imgC.getWidth() + imgS.getWidth() + refOrigin.getX() - radius, refOrigin.getY() + axial_offset - radius, radius * 2, radius * 2);
            }
            // z_coord is shared by the coronal and sagittal circles, since both views have the
            // flipped, stretched Z as their vertical axis.
            int z_coord = (int) ((data.length - refOrigin.getZ()) * zZoom);
            dR = Math.abs(viewOrigin.getY() - refOrigin.getY());
            if (dR <= defRadius) {
                int radius = (int) Math.round(Math.sqrt(defRadius * defRadius - dR * dR));
                g2.drawOval(refOrigin.getX() - radius, z_coord - radius, radius * 2, radius * 2);
            }
            dR = Math.abs(viewOrigin.getX() - refOrigin.getX());
            if (dR <= defRadius) {
                int radius = (int) Math.round(Math.sqrt(defRadius * defRadius - dR * dR));
                g2.drawOval(imgC.getWidth() + refOrigin.getY() - radius, z_coord - radius, radius * 2, radius * 2);
            }
            g2.setColor(oldColor);
        }

        AffineTransform resize = new AffineTransform();
        resize.scale(zoom, zoom);
        AffineTransformOp resizer = new AffineTransformOp(resize, RenderingHint);
        return resizer.filter(src, null);
    }

    /**
     * Same layout and circles as the preceding tri-planar method, but each plane of the boolean
     * overlay is cut at the same position as its data plane. The overlay must therefore have the
     * same shape as data.
     */
    public static BufferedImage createTriPlanarImage(double[][][] data, boolean[][][] overlay, coords3D viewOrigin, coords3D refOrigin, double zZoom, int defRadius, int zoom, double min, double max, Color voiColor, int[] aLUT, Color overlayColor, int RenderingHint) {

        double[][] axial = MatrixOps.getAxialPlane(data, viewOrigin.getZ());
        boolean[][] dAxial = MatrixOps.getAxialPlane(overlay, viewOrigin.getZ());
        double[][] coronal = MatrixOps.getCoronalPlane(data, viewOrigin.getY());
        boolean[][] dCoronal = MatrixOps.getCoronalPlane(overlay, viewOrigin.getY());
        double[][] sagital = MatrixOps.getSagitalPlane(data, viewOrigin.getX());
        boolean[][] dSagital = MatrixOps.getSagitalPlane(overlay, viewOrigin.getX());

        BufferedImage imgA = createPlanarView(axial, dAxial, 1, max, min, aLUT, overlayColor, RenderingHint);
        BufferedImage imgC = flipImage(createPlanarView(coronal, dCoronal, zZoom, max, min, aLUT, overlayColor, RenderingHint));
        BufferedImage imgS = flipImage(createPlanarView(sagital, dSagital, zZoom, max, min, aLUT, overlayColor, RenderingHint));

        int height = Math.max(imgA.getHeight(), Math.max(imgS.getHeight(), imgC.getHeight()));
        BufferedImage src = new BufferedImage(imgC.getWidth() + imgS.getWidth() + imgA.getWidth(), height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = src.createGraphics();
        int volume_offset = 0;
        int axial_offset = 0;
        if (imgC.getHeight() > imgA.getHeight()) {
            axial_offset = (imgC.getHeight() - imgA.getHeight()) / 2;
        } else {
            volume_offset = (imgA.getHeight() - imgC.getHeight()) / 2;
        }
        g2.drawImage(imgC, 0, volume_offset, null);
        g2.drawImage(imgS, imgC.getWidth(), volume_offset, null);
        g2.drawImage(imgA, imgC.getWidth() + imgS.getWidth(), axial_offset, null);

        // Draw the overlay
        if (voiColor != null) {
            Color oldColor = g2.getColor();
            g2.setColor(voiColor);
            int dR = Math.abs(viewOrigin.getZ() - refOrigin.getZ());
            if (dR <= defRadius) {
                int radius = (int) Math.round(Math.sqrt(defRadius * defRadius - dR * dR));
                g2.drawOval(imgC.getWidth() + imgS.getWidth() + refOrigin.getX() - radius, refOrigin.getY() + axial_offset - radius, radius * 2, radius * 2);
            }
            int z_coord = (int) ((data.length - refOrigin.getZ()) * zZoom);
            dR = Math.abs(viewOrigin.getY() - refOrigin.getY());
            if (dR <= defRadius) {
                int radius = (int) Math.round(Math.sqrt(defRadius * defRadius - dR * dR));
                g2.drawOval(refOrigin.getX() - radius, z_coord - radius, radius * 2, radius * 2);
            }
            dR = Math.abs(viewOrigin.getX() - refOrigin.getX());
            if (dR <= defRadius) {
                int radius = (int) Math.round(Math.sqrt(defRadius * defRadius - dR * dR));
                g2.drawOval(imgC.getWidth() + refOrigin.getY() - radius, z_coord - radius, radius * 2, radius * 2);
            }
            g2.setColor(oldColor);
        }

        AffineTransform resize = new AffineTransform();
        resize.scale(zoom, zoom);
        AffineTransformOp resizer = new AffineTransformOp(resize, RenderingHint);
        return resizer.filter(src, null);
    }

    /**
     * Produces an unscaled image of a 2D slice; xDim, yDim and RenderingHint do not affect the
     * result. Passing Double.MIN_VALUE as max or Double.MAX_VALUE as min requests the slice's own
     * maximum or minimum instead.
     */
    public static BufferedImage createImage(double[][] data, double max, double min, double xDim, double yDim, int[] lut, int RenderingHint) {

        // The sentinels are compared exactly, so only those two constants trigger the automatic
        // range.
        if (max == Double.MIN_VALUE) {
            max = MatrixOps.getMax(data);
        }
        if (min == Double.MAX_VALUE) {
            min = MatrixOps.getMin(data);
        }

        BufferedImage src = new BufferedImage(data[0].length, data.length, BufferedImage.TYPE_INT_RGB);

        for (int y = 0; y < data.length; y++) {
            for (int x = 0; x < data[0].length; x++) {
                double pel = data[y][x];
                // Protect ourselves against bad data
                int idx = pel <= min ? 0 : pel >= max ? lut.length - 1 : (int) (((pel - min) / (max - min)) * (double) (lut.length - 1));
                src.setRGB(x, y, lut[idx]);
            }
        }

        return src;
    }

    /**
     * Like the previous createImage, but any cell exactly equal to -1 is painted in the overlay
     * colour instead of being looked up. This marks cells without a separate boolean mask.
     */
    public static BufferedImage createImage(double[][] data, double max, double min, double xDim, double yDim, int[] lut, Color overlay, int RenderingHint) {
        if (max == Double.MIN_VALUE) {
            max = MatrixOps.getMax(data);
        }
        if (min == Double.MAX_VALUE) {
            min = MatrixOps.getMin(data);
            // Only a minimum computed from the data is raised to 0; an explicit negative min is
            // used as given.
            min = min < 0.0 ? 0.0 : min;
        }

        BufferedImage src = new BufferedImage(data[0].length, data.length, BufferedImage.TYPE_INT_RGB);

        for (int y = 0; y < data.length; y++) {
            for (int x = 0; x < data[0].length; x++) {
                double pel = data[y][x];
                // This exact-equality test runs before range clamping, so -1 cells are never
                // mapped through the LUT.
                if (pel == -1d) {
                    src.setRGB(x, y, overlay.getRGB());
                } else {
                    // Protect ourselves against bad data
                    int idx = pel <= min ? 0 : pel >= max ? lut.length - 1 : (int) (((pel - min) / (max - min)) * (double) (lut.length - 1));
                    src.setRGB(x, y, lut[idx]);
                }
            }
        }

        return src;
    }

    /**
     * Windows the slice to its own full range: the smallest value maps to LUT entry 0 and the
     * largest to the last entry. The image is then zoomed uniformly.
     */
    public static BufferedImage createImage(double[][] data, int zoom, int[] lut, int RenderingHint) {

        int w = data[0].length;
        int h = data.length;
        // The search starts from the opposite extremes so that the first value examined replaces
        // both bounds.
        double min = Double.MAX_VALUE;
        double max = Double.MIN_VALUE;
        for (double[] row : data) {
            for (double voxel : row) {
                if (voxel < min) {
                    min = voxel;
                }
                if (voxel > max) {
                    max = voxel;
                }
            }
        }

        BufferedImage src = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

        for (int y = 0; y < data.length; y++) {
            for (int x = 0; x < data[0].length; x++) {
                // With min 2, max 12 and a 256-entry LUT, a value of 7 gives 0.5 * 255 = 127.5,
                // truncated to 127.
                int idx = (int) (((data[y][x] - min) / (max - min)) * (double) (lut.length - 1));
                src.setRGB(x, y, lut[idx]);
            }
        }

        AffineTransform resize = new AffineTransform();
        resize.scale(zoom, zoom);
        AffineTransformOp resizer = new AffineTransformOp(resize, RenderingHint);
        return resizer.filter(src, null);
    }

    /**
     * Colours a slice with a range capped at 10 above and extended to include 0 below. It draws an
     * outline circle around the centroid and zooms the result; used by annotateImage.
     */
    private static BufferedImage createImage(double[][] data, coords3D centroid, int radius, int zoom, int[] lut, int RenderingHint) {

        int w = data[0].length;
        int h = data.length;
        double min = Double.MAX_VALUE;
        double max = Double.MIN_VALUE;
        for (double[] row : data) {
            for (double voxel : row) {
                if (voxel < min) {
                    min = voxel;
                }
                if (voxel > max) {
                    max = voxel;
                }
            }
        }

        BufferedImage src = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

        // Clip the max and min
        max = max > 10d ? 10d : max;
        // After clipping, the window runs from min (at most 0) to max (at most 10). For example,
        // data spanning 0.5 to 14 are shown over 0 to 10.
        min = min > 0d ? 0d : min;
        for (int y = 0; y < data.length; y++) {
            for (int x = 0; x < data[0].length; x++) {
                // Values above the clipped max would yield an index past the table, so Math.min
                // holds them at the last entry.
                int idx = Math.min(lut.length - 1, (int) (((data[y][x] - min) / (max - min)) * (double) (lut.length - 1)));
                src.setRGB(x, y, lut[idx]);
            }
        }

        Graphics2D g2 = src.createGraphics();
        // The circle uses the graphics context's default colour and is drawn before zooming, so it
        // scales with the image.
        g2.drawOval(centroid.getX() - radius, centroid.getY() - radius, radius * 2, radius * 2);

        AffineTransform resize = new AffineTransform();
        resize.scale(zoom, zoom);
        AffineTransformOp resizer = new AffineTransformOp(resize, RenderingHint);
        return resizer.filter(src, null);
    }

    /**
     * Builds a tri-planar image around voxel (z, y, x) with a fixed 0 to 7.5 window and a red
     * marker circle. It then writes statistics at the top and the target position at the bottom,
     * and draws a one-pixel line along the right and bottom edges.
     */
    public static BufferedImage annotateTriPlanarImage(double[][][] volume, double floor, double sd, double trueMean, double trueSD, double zPos, double xPos, double yPos, int z, int y, int x, double zZoom, int radius, int zoom, int[] aLUT, int RenderingHint, boolean display) {

        BufferedImage dest;

        if (display) {
            // When display is set, the volume is first passed through MatrixOps.maskVolume with
            // bounds trueMean - trueSD and trueMean + 2 * trueSD.
            double[][][] maskVol = MatrixOps.maskVolume(volume, trueMean - trueSD, trueMean + 2 * trueSD);
            dest = createTriPlanarImage(maskVol, z, y, x, zZoom, radius, zoom, 0, 7.5, new Color(255, 0, 0, 255), aLUT, RenderingHint);
        } else {
            dest = createTriPlanarImage(volume, z, y, x, zZoom, radius, zoom, 0, 7.5, new Color(255, 0, 0, 255), aLUT, RenderingHint);
        }

        // Text is drawn after the zoom, so its size does not depend on zoom.
        Graphics2D g2 = dest.createGraphics();

        FontMetrics fm = g2.getFontMetrics();
        String hdr = String.format("Init Flr= %.3f", floor);
        // Left-column lines use baselines at one and two font heights (plus 1). Right-column lines
        // are right-aligned one pixel from the edge by subtracting the measured string width.
        g2.drawString(hdr, 1, fm.getHeight());
        hdr = String.format("Target SD = %.3f", sd);
        g2.drawString(hdr, 1, (fm.getHeight() * 2) + 1);
        hdr = String.format("Target Mean = %.3f", trueMean);
        g2.drawString(hdr, dest.getWidth() - fm.stringWidth(hdr) - 1, fm.getHeight());

        hdr = String.format("SD = %.3f", trueSD);
        g2.drawString(hdr, dest.getWidth() - fm.stringWidth(hdr) - 1, (fm.getHeight() * 2) + 1);

        hdr = String.format("Terminal Floor = %.3f", trueMean - trueSD);
        g2.drawString(hdr, dest.getWidth() - fm.stringWidth(hdr) - 1, (fm.getHeight() * 3) + 1);

        // zPos, xPos and yPos are printed as millimetres, next to the integer voxel indices. The
        // footer baseline sits 3 pixels above the bottom edge.
        String ftr = String.format("VOI Target: Z=%.1fmm  X=%.1fmm  Y=%.1fmm  (Z=%d  X=%d  Y=%d)", zPos, xPos, yPos, z, x, y);
        g2.drawString(ftr, 1, dest.getHeight() - 3);

        // The right and bottom edge lines let adjacent tiles show a dividing line when images are
        // assembled into a grid.
        g2.drawLine(dest.getWidth() - 1, 0, dest.getWidth() - 1, dest.getHeight() - 1);
        g2.drawLine(0, dest.getHeight() - 1, dest.getWidth(), dest.getHeight() - 1);

        return dest;
    }

    /**
     * Single-slice counterpart of annotateTriPlanarImage. It renders through the private clipped
     * createImage with a circle at centroid and lays out two header rows and a footer. The edge
     * lines are the same as in the tri-planar version.
     */
    public static BufferedImage annotateImage(double[][] slice, double floor, double sd, double trueMean, double trueSD, double zPos, double xPos, double yPos, coords3D centroid, int radius, int zoom, int[] aLUT, int RenderingHint) {

        BufferedImage dest = createImage(slice, centroid, radius, zoom, aLUT, RenderingHint);
        Graphics2D g2 = dest.createGraphics();

        FontMetrics fm = g2.getFontMetrics();
        String hdr = String.format("Init Flr= %.3f", floor);
        g2.drawString(hdr, 1, fm.getHeight());
        hdr = String.format("Floor = %.3f", trueMean - trueSD);
        g2.drawString(hdr, dest.getWidth() - fm.stringWidth(hdr) - 1, fm.getHeight());
        hdr = String.format("Term SD = %.3f", sd);
        g2.drawString(hdr, 1, (fm.getHeight() * 2) + 1);
        hdr = String.format("SD = %.3f", trueSD);
        g2.drawString(hdr, dest.getWidth() - fm.stringWidth(hdr) - 1, (fm.getHeight() * 2) + 1);

        String ftr = String.format("Z=%.1f  X=%.1f  Y=%.1f", zPos, xPos, yPos);
        g2.drawString(ftr, 1, dest.getHeight() - 3);

        g2.drawLine(dest.getWidth() - 1, 0, dest.getWidth() - 1, dest.getHeight() - 1);
        g2.drawLine(0, dest.getHeight() - 1, dest.getWidth(), dest.getHeight() - 1);

        return dest;
    }

    /**
     * Only an IOException is caught; it is logged at SEVERE and the method returns normally, so
     * callers get no error signal.
     */
    public static void writeImageToFile(BufferedImage img, String filename, String format) {
        File outputfile = new File(filename);
        try {
            ImageIO.write(img, format, outputfile);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * On an IOException the returned stream holds whatever bytes were written before the failure,
     * possibly none.
     */
    public static ByteArrayOutputStream writeImageToBAOS(BufferedImage img, String format) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, baos);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return baos;
    }

    /**
     * The underlying ByteArrayOutputStream is reachable only through the returned
     * ImageOutputStream. Null is returned when writing throws an IOException.
     */
    public static ImageOutputStream writeImageToStream(BufferedImage img, String format) {
        try {
            ImageOutputStream ios = ImageIO.createImageOutputStream(new ByteArrayOutputStream());
            ImageIO.write(img, format, ios);
            // The stream is returned after writing without any seek, so a reader must reposition
            // it before reading.
            return ios;
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Tiles a rectangular grid of images into one image, with rows taken from the outer array and
     * columns from the first row's length. For example, 2 rows of 3 images, each 100 x 80, give a
     * 300 x 160 result.
     */
    public static BufferedImage assembleImageFromMatrix(BufferedImage[][] imgMatrix) {
        // Cell size is taken from the first image
        int imgWidth = imgMatrix[0][0].getWidth();
        int imgHeight = imgMatrix[0][0].getHeight();

        int matWidth = imgMatrix[0].length;
        int matHeight = imgMatrix.length;

        // Every cell is placed on a pitch equal to the first image's size, and the result uses
        // that image's type. Images of other sizes overlap or leave gaps.
        BufferedImage matrix = new BufferedImage(imgWidth * matWidth, imgHeight * matHeight, imgMatrix[0][0].getType());
        Graphics2D g2 = matrix.createGraphics();

        // Tile the images
        for (int y = 0; y < imgMatrix.length; y++) {
            for (int x = 0; x < imgMatrix[0].length; x++) {
                // Image x, y lands at pixel (imgWidth * x, imgHeight * y).
                g2.drawImage(imgMatrix[y][x], null, imgWidth * x, imgHeight * y);
            }
        }

        return matrix;
    }

    /**
     * Returns a new image with a white band above and below the original, a centred black header
     * and footer, and a line under the header. The source image's pixels are not changed.
     */
    public static BufferedImage addHdrFtrToImage(BufferedImage img, String header, String footer) {

        int imgWidth = img.getWidth();
        int imgHeight = img.getHeight();

        // This context exists only to obtain font metrics for sizing the bands; nothing is drawn
        // through it.
        Graphics2D gimg = img.createGraphics();

        FontMetrics fm = gimg.getFontMetrics();
        // Each band is one font height plus 2 pixels. For example, a font height of 15 and a
        // 100-pixel image give 17-pixel bands and a 134-pixel result.
        int hdrHeight = fm.getHeight() + 2;
        int ftrHeight = hdrHeight;

        BufferedImage dest = new BufferedImage(imgWidth, imgHeight + hdrHeight + ftrHeight, img.getType());
        Graphics2D gdst = dest.createGraphics();
        gdst.setBackground(Color.WHITE);
        gdst.clearRect(0, 0, dest.getWidth(), dest.getHeight());
        // The image is drawn one pixel below the header band so the separator line at hdrHeight
        // stays visible above it.
        gdst.drawImage(img, null, 0, hdrHeight + 1);

        gdst.setColor(Color.BLACK);
        // Centring uses the measured string width; a string wider than the image gets a negative x
        // and is clipped on both sides.
        gdst.drawString(header, (imgWidth - fm.stringWidth(header)) / 2, fm.getHeight() - 2);
        gdst.drawLine(0, hdrHeight, imgWidth, hdrHeight);

        // The footer baseline is 2 pixels above the bottom, inside the lower band.
        gdst.drawString(footer, (imgWidth - fm.stringWidth(footer)) / 2, dest.getHeight() - 2);

        return dest;
    }
}
