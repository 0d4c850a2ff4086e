/*
 * Shows one volume, stored as double[z][y][x], as an axial, sagittal or coronal slice, a
 * side-by-side tri-planar view, or one frame of a rotating maximum-intensity projection. Localizer
 * boxes, a liver circle and crosshair lines are drawn over the image. Every setter that changes
 * what would be drawn nulls the cached image i2p and repaints, and getPreferredSize and
 * paintComponent then rebuild it lazily for the current mode, zoom and window. Mouse handlers
 * invert the paint transform to find the voxel under the pointer and publish the results as
 * property-change events. Export reuses paint with paintToFile set and writes single images or AVI
 * stacks.
 */
package draberex.ui.display;

import draberex.AppMessages;

import lorneVio.MIP;
import lorneVio.MatrixOps;
import lorneVio.VOIObjVector;
import lorneVio.VOIObject;
import lorneVio.geom.coords2D;
import lorneVio.geom.coords3D;
import lorneVio.lut.LUTManager;
import lorneVio.lut.LUTObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.JPanel;

import org.monte.media.Buffer;
import org.monte.media.Format;
import org.monte.media.FormatKeys;
import org.monte.media.MovieWriter;
import org.monte.media.Registry;
import org.monte.media.VideoFormatKeys;
import org.monte.media.math.Rational;

import utils.StringUtilities;

/**
 * The cached frame arrays and i2p are derived from origVolume, the window clamps, the background
 * LUT, the overlay colour and the rendering hint. A change to any of these must go through
 * refreshDisplay, clearImageBuffers or an i2p reset before the next paint, or the old picture
 * stays on screen.
 */
public class PImageDisplay extends JPanel implements AppMessages,
	PImageDisplayInterface, PImageDisplayMouseModes {

    /**
     * Creates new form PImageDisplay
     */
    public PImageDisplay() {
	// initComponents also sets a fixed 128x128 preferred size, which getPreferredSize falls back
	// to through super while no image can be built.
	initComponents();
    }

    @Override
    public Dimension getPreferredSize() {
	// Sagittal, coronal and MIP images are stretched vertically by zSize/xSize when painted, so
	// the same factor is applied here. For example, a 100x50 sagittal image with xSize 1, zSize 2
	// and zoom 1.5 asks for 150x150 pixels. The axial and tri-planar images are sized as they
	// stand.
	double aspect = 1; // axial images are already correctly scaled
	switch (dMode) {
	    case Axial:
		i2p = (i2p == null) ? getAxialImage() : i2p;
		break;
	    case Sagital:
		aspect = zSize / xSize;
		i2p = (i2p == null) ? getSagitalImage() : i2p;
		break;
	    case Coronal:
		aspect = zSize / xSize;
		i2p = (i2p == null) ? getCoronalImage() : i2p;
		break;
	    case TCS:
		i2p = (i2p == null) ? getTriPlanarImage() : i2p;
		break;
	    case MIP:
		aspect = zSize / xSize;
		i2p = (i2p == null) ? getMIPFrame(MIPFrame) : i2p;
		break;
	}
	// getZoom reads the parent's size when zoom-to-fit is on, so asking before the panel is added
	// to a container throws; the exception is logged and the 128x128 default is returned instead.
	try {
	    if (i2p != null) {
		return new Dimension((int) (i2p.getWidth() * getZoom()),
			(int) (i2p.getHeight() * getZoom() * aspect));
	    }
	} catch (Exception ex) {
	    Logger.getLogger(PImageDisplay.class.getName()).log(Level.WARNING,
		    String.format("GetPreferredSize threw Exception: ip2=%b, zoom=%.2f, aspect>0=%b", (i2p != null), zoom, (aspect > 0)));
	}
	return super.getPreferredSize();
    }

    /**
     * Zero offsets, used when painting into an export image so that the picture starts at its
     * top-left corner; callers only read it.
     */
    private final coords2D EMPTY_COORDS = new coords2D(0, 0);

    /**
     * Centres the zoomed image in the panel: each offset is half of the panel size minus the
     * scaled image size. For example, a 400-pixel-wide panel and a 100-pixel image at zoom 2 give
     * a left offset of 100. The vertical term also applies zSize/xSize for the stretched views,
     * and the result is negative when the image is larger than the panel. With no cached image,
     * zero offsets are returned.
     */
    private coords2D calcDisplayOffsets(DISPLAY_MODE dm) {
	coords2D offsets = EMPTY_COORDS;
	if (i2p != null) {
	    switch (dm) {
		case Axial:
		case TCS:
		    return new coords2D((int) ((this.getWidth() - (getZoom() * i2p.getWidth())) / 2d),
			    (int) ((this.getHeight() - (getZoom() * i2p.getHeight())) / 2d));
		case Sagital:
		case Coronal:
		case MIP:
		    return new coords2D((int) ((this.getWidth() - (getZoom() * i2p.getWidth())) / 2d),
			    (int) ((this.getHeight() - (getZoom() * i2p.getHeight() * zSize / xSize)) / 2d));
	    }
	}
	return offsets;
    }
    /**
     * Passed to MIP.createMIP when the overlay projections are built from the disease mask.
     */
    private boolean mipOverlayShineThrough = false;

    /**
     * Re-applying the current mask rebuilds the overlay projections with the new flag; with no
     * mask only the flag is stored, and it takes effect at the next setDiseaseModel.
     */
    public void setOverlayShineThrough(boolean _shineThrough) {
	mipOverlayShineThrough = _shineThrough;
	if (diseaseMask != null) {
	    setDiseaseModel(diseaseMask);
	}
    }

    public boolean getOverlayShineThrough() {
	return mipOverlayShineThrough;
    }

    @Override
    public void paintComponent(Graphics g) {
	// Each mode branch builds i2p for its mode if needed, scales it with an AffineTransformOp
	// using RENDERING_HINT, and draws it centred unless paintToFile is set. Afterwards the
	// overlays are drawn on top in XOR mode.
	super.paintComponent(g);
	// paint image and crosshair
	coords2D offsets = EMPTY_COORDS;
	Graphics2D g2 = (Graphics2D) g;
	// The MIP branch flips the image vertically as well as scaling it. The combined transform
	// sends row y to H - y*zoom*aspect, where H is the scaled height. With 100 rows, zoom 1 and
	// aspect 2, row 0 lands at y=200 and row 100 at y=0, so projection rows are shown bottom-up.
	if (dMode.equals(DISPLAY_MODE.MIP)) {
	    i2p = (i2p == null) ? getMIPFrame(MIPFrame) : i2p;
	    if (i2p != null) {
		double theZoom = getZoom();
		// essentially form a rectangle and flip it (vertical flip)
		AffineTransform flip = new AffineTransform(new double[]{1, 0, 0, -1});
		// translate the flip to be at the correct location
		flip.translate(0, -(i2p.getHeight() * theZoom * zSize / xSize));
		// Multiply by a scale to zoom and correct aspect
		AffineTransform resize = new AffineTransform();
		resize.scale(theZoom, theZoom * zSize / xSize);
		// combine both transformations to one.
		flip.concatenate(resize);
		// RENDERING_HINT is the interpolation type of the scaling, bilinear by default and
		// switched to bicubic while export stacks are rendered.
		AffineTransformOp transformer = new AffineTransformOp(flip, RENDERING_HINT);
		// When painting to a file the image buffer is exactly the preferred size, so centring
		// offsets would shift the picture out of it.
		if (!paintToFile) {
		    offsets = calcDisplayOffsets(DISPLAY_MODE.MIP);
		}
		g2.drawImage(i2p, transformer, offsets.getX(), offsets.getY());
	    }
	} else if (dMode.equals(DISPLAY_MODE.TCS)) {
	    i2p = (i2p == null) ? getTriPlanarImage() : i2p;
	    if (i2p != null) {
		double theZoom = getZoom();
		AffineTransform resize = new AffineTransform();
		resize.scale(theZoom, theZoom);
		AffineTransformOp transformer = new AffineTransformOp(resize, RENDERING_HINT);
		if (!paintToFile) {
		    offsets = calcDisplayOffsets(DISPLAY_MODE.TCS);
		}
		g2.drawImage(i2p, transformer, offsets.getX(), offsets.getY());
	    }
	} else if (dMode.equals(DISPLAY_MODE.Axial)) {
	    i2p = (i2p == null) ? getAxialImage() : i2p;
	    if (i2p != null) {
		double theZoom = getZoom();
		AffineTransform resize = new AffineTransform();
		resize.scale(theZoom, theZoom);
		AffineTransformOp transformer = new AffineTransformOp(resize, RENDERING_HINT);
		if (!paintToFile) {
		    offsets = calcDisplayOffsets(DISPLAY_MODE.Axial);
		}
		g2.drawImage(i2p, transformer, offsets.getX(), offsets.getY());
	    }
	} else if (dMode.equals(DISPLAY_MODE.Sagital)) {
	    i2p = (i2p == null) ? getSagitalImage() : i2p;
	    if (i2p != null) {
		double theZoom = getZoom();
		AffineTransform resize = new AffineTransform();
		resize.scale(theZoom, theZoom * zSize / xSize);
		AffineTransformOp transformer = new AffineTransformOp(resize, RENDERING_HINT);
		if (!paintToFile) {
		    offsets = calcDisplayOffsets(DISPLAY_MODE.Sagital);
		}
		g2.drawImage(i2p, transformer, offsets.getX(), offsets.getY());
	    }
	} else if (dMode.equals(DISPLAY_MODE.Coronal)) {
	    i2p = (i2p == null) ? getCoronalImage() : i2p;
	    if (i2p != null) {
		double theZoom = getZoom();
		AffineTransform resize = new AffineTransform();
		resize.scale(theZoom, theZoom * zSize / xSize);
		AffineTransformOp transformer = new AffineTransformOp(resize, RENDERING_HINT);
		if (!paintToFile) {
		    offsets = calcDisplayOffsets(DISPLAY_MODE.Coronal);
		}
		g2.drawImage(i2p, transformer, offsets.getX(), offsets.getY());
	    }
	}
	// draw the locators and the optional liver location / uncertainty circle
	if (i2p != null) {
	    // Overlays share the same offsets as the image so that voxel positions line up; they are
	    // skipped when no image could be built.
	    drawLocalizers(g2, dMode, offsets.getX(), offsets.getY());
	    if (displayLiverLocator) {
		drawLiver(g2, dMode, offsets.getX(), offsets.getY());
	    }
	    // draw reference lines as appropriate
	    paintPlaneReferences(g2, dMode, offsets.getX(), offsets.getY());
	}
    }

    /**
     * AVI output is handled as a whole stack; every other format renders the current view once
     * into an RGB buffer of the preferred size. paintToFile is set only around the paint call so
     * that on-screen painting keeps its centring. Nothing is written while no image is cached.
     */
    public void saveImageToFile(String filename, String fileFormat) {
	if (i2p != null) {
	    if (fileFormat.equalsIgnoreCase("AVI")) {
		saveStackAsAVI(filename);
	    } else {
		Dimension dimension = getPreferredSize();
		BufferedImage bi = new BufferedImage(dimension.width, dimension.height,
			BufferedImage.TYPE_INT_RGB);
		paintToFile = true;
		this.paint(bi.getGraphics());
		paintToFile = false;
		lorneVio.Graphics.writeImageToFile(bi, filename, fileFormat);
	    }
	}
    }

    /**
     * Writes an already rendered image; a null image is ignored.
     */
    public void saveImageToFile(BufferedImage bi, String filename, String fileFormat) {
	if (bi != null) {
	    lorneVio.Graphics.writeImageToFile(bi, filename, fileFormat);
	}
    }

    public ArrayList<String> getCompatibleExportFormats() {
	ArrayList<String> formats = new ArrayList<>();
	// Writer suffixes reported by ImageIO can repeat across plug-ins, hence the de-duplication
	// before the list is built.
	String[] imageIOFormats = StringUtilities.unique(ImageIO.getWriterFileSuffixes());
	formats.addAll(Arrays.asList(imageIOFormats));
	// getImageStack has no tri-planar branch and returns null in that mode, so AVI is not offered
	// there.
	if (!dMode.equals(DISPLAY_MODE.TCS)) {
	    formats.add("avi");
	}
	return formats;
    }

    /**
     * Renders one image per MIP frame, or one per slice along the axis the current view cuts,
     * reusing paint with paintToFile set. Each step nulls i2p so that paint rebuilds the image for
     * the new frame or slice. Bicubic interpolation is used for the output, and the previous hint
     * is restored afterwards.
     */
    private BufferedImage[] getImageStack() {
	BufferedImage[] stack = null;
	if (dMode.equals(DISPLAY_MODE.MIP)) {
	    stack = new BufferedImage[MAX_MIP_FRAMES];
	    int curPos = MIPFrame;
	    int OLD_RENDERING_HINT = RENDERING_HINT;
	    RENDERING_HINT = AffineTransformOp.TYPE_BICUBIC;
	    for (int idx = 0; idx < MAX_MIP_FRAMES; idx++) {
		this.MIPFrame = idx;
		i2p = null;
		Dimension dimension = getPreferredSize();
		BufferedImage bi = new BufferedImage(dimension.width,
			dimension.height, BufferedImage.TYPE_INT_RGB);
		paintToFile = true;
		this.paint(bi.getGraphics());
		paintToFile = false;
		stack[idx] = bi;
	    }
	    RENDERING_HINT = OLD_RENDERING_HINT;
	    // scrollTo puts MIPFrame back to where the user was and clears i2p, so the next screen
	    // paint does not show the last exported frame.
	    scrollTo(curPos); // resets MIPFrame and resets the cache.
	} else {
	    // Slice stacks are rendered at zoom 1 with auto-fit off, and without localizers or
	    // crosshair lines. The saved settings are restored after the loop, so the on-screen view
	    // is unchanged once export ends.
	    double OLD_ZOOM = zoom; // override the zoom settings for output data
	    zoom = 1.0;
	    boolean OLD_ZOOM2FIT = zoomToFit; // overide autozoom...
	    zoomToFit = false;
	    int OLD_RENDERING_HINT = RENDERING_HINT;
	    RENDERING_HINT = AffineTransformOp.TYPE_BICUBIC;
	    boolean OLD_DISPLAYLOCATORS = displayLocators;
	    displayLocators = false;
	    boolean OLD_DRAWPLANEREFERENCES = drawPlaneReferences;
	    drawPlaneReferences = false;
	    if (dMode.equals(DISPLAY_MODE.Axial)) {
		int old_frame = this.viewOrigin.getZ();
		// The axial stack has one frame per z slice (the first array dimension); the sagittal
		// stack uses the x count and the coronal stack the y count, matching the coordinate each
		// loop moves.
		stack = new BufferedImage[this.origVolume.length];
		for (int idx = 0; idx < stack.length; idx++) {
		    this.viewOrigin.setZ(idx);
		    i2p = null;
		    Dimension dimension = getPreferredSize();
		    BufferedImage bi = new BufferedImage(dimension.width,
			    dimension.height, BufferedImage.TYPE_INT_RGB);
		    paintToFile = true;
		    this.paint(bi.getGraphics());
		    paintToFile = false;
		    stack[idx] = bi;
		}
		// The crosshair is moved back to the slice the user was viewing.
		this.viewOrigin.setZ(old_frame);
	    } else if (dMode.equals(DISPLAY_MODE.Sagital)) {
		int old_frame = this.viewOrigin.getX();
		stack = new BufferedImage[this.origVolume[0][0].length];
		for (int idx = 0; idx < stack.length; idx++) {
		    this.viewOrigin.setX(idx);
		    i2p = null;
		    Dimension dimension = getPreferredSize();
		    BufferedImage bi = new BufferedImage(dimension.width,
			    dimension.height, BufferedImage.TYPE_INT_RGB);
		    paintToFile = true;
		    this.paint(bi.getGraphics());
		    paintToFile = false;
		    stack[idx] = bi;
		}
		this.viewOrigin.setX(old_frame);
	    } else if (dMode.equals(DISPLAY_MODE.Coronal)) {
		int old_frame = this.viewOrigin.getY();
		stack = new BufferedImage[this.origVolume[0].length];
		for (int idx = 0; idx < stack.length; idx++) {
		    this.viewOrigin.setY(idx);
		    i2p = null;
		    Dimension dimension = getPreferredSize();
		    BufferedImage bi = new BufferedImage(dimension.width,
			    dimension.height, BufferedImage.TYPE_INT_RGB);
		    paintToFile = true;
		    this.paint(bi.getGraphics());
		    paintToFile = false;
		    stack[idx] = bi;
		}
		this.viewOrigin.setY(old_frame);
	    }
	    RENDERING_HINT = OLD_RENDERING_HINT;
	    displayLocators = OLD_DISPLAYLOCATORS;
	    drawPlaneReferences = OLD_DRAWPLANEREFERENCES;
	    // i2p still holds the last exported slice at zoom 1, so it is dropped to force a rebuild
	    // with the restored settings.
	    i2p = null;
	    zoom = OLD_ZOOM;
	    zoomToFit = OLD_ZOOM2FIT;
	}
	return stack;
    }

    /**
     * Builds an MJPG AVI through the Monte Media registry, which picks a writer for the file. The
     * frame rate is MAX_MIP_FRAMES/2 frames per second, so with 72 frames that is 36 fps and a
     * full MIP turn plays in two seconds; each buffer lasts the inverse, 1/36 s. Frame size is
     * taken from the first image, which holds for every frame because all are rendered at the same
     * preferred size. IOExceptions are logged.
     */
    public void saveStackAsAVI(String aviFilename) {
	File aviFile = new File(aviFilename);
	BufferedImage[] imgStack = getImageStack();
	if (imgStack != null) {
	    MovieWriter out = Registry.getInstance().getWriter(aviFile);
	    Format format = new Format(
		    VideoFormatKeys.MediaTypeKey, FormatKeys.MediaType.VIDEO,
		    VideoFormatKeys.EncodingKey, "MJPG",
		    VideoFormatKeys.FrameRateKey, new Rational(MAX_MIP_FRAMES, 2L),
		    VideoFormatKeys.WidthKey, imgStack[0].getWidth(),
		    VideoFormatKeys.HeightKey, imgStack[0].getHeight(),
		    VideoFormatKeys.DepthKey, 24);
	    try {
		int track = out.addTrack(format);
		Buffer buf = new Buffer();
		buf.format = new Format(VideoFormatKeys.DataClassKey, BufferedImage.class);
		buf.sampleDuration = ((Rational) format.get(VideoFormatKeys.FrameRateKey)).inverse();
		// Write frames
		for (BufferedImage imgStack1 : imgStack) {
		    buf.data = imgStack1;
		    out.write(track, buf);
		}
		out.close();
	    } catch (IOException ex) {
		Logger.getLogger(PImageDisplay.class.getName()).log(Level.SEVERE, null, ex);
	    }
	}
    }

    /**
     * Returns the panel to its empty state. The data references are dropped first so that the
     * repaint triggered by clearImageBuffers finds no volume and draws nothing. rawRange, imgMin
     * and imgMax go back to the field defaults of 0 and 20.
     */
    public void clearImagePanel() {
	// clean up the images...
	imgMIPs = null;
	origVolume = null;
	origMIP = null;
	origMIPs = null;
	overlayMIP = null;
	overlayMIPs = null;
	diseaseMask = null;
	// clean up parameters...
	MIPFrame = 0;
	zoom = 1.0;
	xSize = 1.0;
	zSize = 1.0;
	rawRange[0] = 0.0;
	rawRange[1] = 20.0;
	imgMin = 0.0;
	imgMax = 20.0;
	// clean up liver related properties
	liver = null;
	viewOrigin = null;
	liverRadius = 15.0;
	voxelX = 1.0;
	voxelY = 1.0;
	voxelZ = 1.0;
	locators = null;
	// last, but not least, clean up the buffers...
	clearImageBuffers();
    }

    /**
     * Empties each cached frame slot but keeps the arrays, so getMIPFrame re-renders frames on
     * demand with the current window, LUT, overlay colour and hint.
     */
    private void clearImageBuffers() {
	// clean up enhanced caching
	if (origMIPs != null) {
	    for (int i = 0; i < origMIPs.length; i++) {
		origMIPs[i] = null;
	    }
	}
	if (imgMIPs != null) {
	    for (int i = 0; i < imgMIPs.length; i++) {
		imgMIPs[i] = null;
	    }
	}
	if (overlayMIPs != null) {
	    for (int i = 0; i < overlayMIPs.length; i++) {
		overlayMIPs[i] = null;
	    }
	}
	i2p = null;
	revalidate();
	repaint();
    }

    /**
     * @param percentMin the min to set, as a fraction of the raw maximum
     * @param percentMax the max to set, as a fraction of the raw maximum
     */
    public void setWindowClamps(double percentMin, double percentMax) {
	// Both clamps are fractions of the raw maximum only, and the raw minimum is not used. With a
	// raw maximum of 50, fractions 0.1 and 0.8 give a window of 5 to 40.
	imgMin = percentMin * rawRange[1];
	imgMax = percentMax * rawRange[1];
	refreshDisplay();
    }

    public void setRenderingHint(int RenderingHint) {
	// The value goes straight into AffineTransformOp and the image builders, so it should be one
	// of AffineTransformOp's interpolation types.
	RENDERING_HINT = RenderingHint;
	refreshDisplay();
    }

    public int getRenderingHint() {
	return RENDERING_HINT;
    }

    private void drawLine(Graphics2D g, int x1, int y1, int x2, int y2) {
	// draw with black or white depending on background color....
	Color oldColor = g.getColor();
	Color backColor = new Color(backgroundLUT.getLUT()[backgroundLUT.getLUT().length - 1]);
	Color drawColor = new Color(backgroundLUT.getLUT()[0]);
	g.setXORMode(backColor); // allows for independence of LUT selected...
	g.setColor(drawColor); // black for white and high resolution images...
	g.drawLine(x1, y1, x2, y2);
	g.setColor(oldColor);
    }

    /**
     * Paint the lines that reference each plane to the others.
     */
    private void paintPlaneReferences(Graphics2D g,
	    DISPLAY_MODE theDisplayMode, int xOffset, int yOffset) {
	// Each crosshair line is drawn as two segments that stop buffer (10 voxels) short of
	// viewOrigin, leaving a gap around the point itself. Math.max keeps a segment from getting a
	// negative length near an edge. For 128 rows with y=40, the top segment spans rows 0 to 30 and
	// the bottom one rows 50 to 128.
	if (drawPlaneReferences) {
	    double theZoom = getZoom();
	    // Vertical distances in the sagittal and coronal views are scaled by zSize/xSize, the same
	    // stretch paintComponent applies to those images.
	    double aspect = zSize / xSize; // axial images are already correct
	    int buffer = 10;
	    switch (theDisplayMode) {
		case Axial:
		    // draw viewOrigin.y horizontal line plus vertical line at viewOrigin.x
		    // top vertical line
		    int lineLength = Math.max(viewOrigin.getY() - buffer, 0);
		    drawLine(g, xOffset + (int) Math.round(viewOrigin.getX() * theZoom),
			    yOffset, xOffset + (int) Math.round(viewOrigin.getX() * theZoom),
			    yOffset + (int) Math.round(lineLength * theZoom));
		    // bottom vertical line
		    lineLength = Math.max(origVolume[0].length
			    - viewOrigin.getY() - buffer, 0);
		    drawLine(g, xOffset + (int) Math.round(viewOrigin.getX() * theZoom),
			    yOffset + (int) Math.round(origVolume[0].length * theZoom),
			    xOffset + (int) Math.round(viewOrigin.getX() * theZoom),
			    yOffset + (int) Math.round((origVolume[0].length - lineLength) * theZoom));
		    // left horizontal line
		    lineLength = Math.max(viewOrigin.getX() - buffer, 0);
		    drawLine(g, xOffset, yOffset + (int) Math.round(viewOrigin.getY() * theZoom),
			    xOffset + (int) Math.round(lineLength * theZoom),
			    yOffset + (int) Math.round(viewOrigin.getY() * theZoom));
		    // right horizontal line
		    lineLength = Math.max(origVolume[0][0].length - viewOrigin.getX() - buffer, 0);
		    drawLine(g, xOffset + (int) Math.round(origVolume[0][0].length * theZoom),
			    yOffset + (int) Math.round(viewOrigin.getY() * theZoom),
			    xOffset + (int) Math.round((origVolume[0][0].length - lineLength) * theZoom),
			    yOffset + (int) Math.round(viewOrigin.getY() * theZoom));
		    break;
		// Sagittal images have y across and z up; the row of slice z is (depth - z), because z is
		// drawn bottom-up.
		case Sagital:
		    // draw upper vertical line
		    lineLength = Math.max((origVolume.length
			    - viewOrigin.getZ()) - buffer, 0);
		    drawLine(g, xOffset + (int) Math.round(viewOrigin.getY() * theZoom),
			    yOffset, xOffset + (int) Math.round(viewOrigin.getY() * theZoom),
			    yOffset + (int) Math.round(lineLength * theZoom * aspect));
		    // draw lower vertical line
		    lineLength = Math.max(viewOrigin.getZ() - buffer, 0);
		    drawLine(g, xOffset + (int) Math.round(viewOrigin.getY() * theZoom),
			    yOffset + (int) Math.round(origVolume.length * theZoom * aspect),
			    xOffset + (int) Math.round(viewOrigin.getY() * theZoom),
			    yOffset + (int) Math.round((origVolume.length - lineLength) * theZoom * aspect));
		    // draw left horizontal line
		    lineLength = Math.max(viewOrigin.getY() - buffer, 0);
		    drawLine(g, xOffset, yOffset + (int) Math.round((origVolume.length
			    - viewOrigin.getZ()) * theZoom * aspect), xOffset
			    + (int) Math.round(lineLength * theZoom), yOffset
			    + (int) Math.round((origVolume.length - viewOrigin.getZ()) * theZoom * aspect));
		    // draw right horizontal line
		    lineLength = Math.max(origVolume[0].length - viewOrigin.getY() - buffer, 0);
		    drawLine(g, xOffset + (int) Math.round((origVolume[0].length - lineLength) * theZoom),
			    yOffset + (int) Math.round((origVolume.length - viewOrigin.getZ()) * theZoom * aspect),
			    xOffset + (int) Math.round(origVolume[0].length * theZoom),
			    yOffset + (int) Math.round((origVolume.length - viewOrigin.getZ()) * theZoom * aspect));
		    break;
		// Coronal images have x across and z up, with the same bottom-up z as the sagittal view.
		case Coronal:
		    // draw upper vertical line
		    lineLength = Math.max((origVolume.length
			    - viewOrigin.getZ()) - buffer, 0);
		    drawLine(g, xOffset + (int) Math.round(viewOrigin.getX() * theZoom),
			    yOffset, xOffset + (int) Math.round(viewOrigin.getX() * theZoom),
			    yOffset + (int) Math.round(lineLength * theZoom * aspect));
		    // draw lower vertical line
		    lineLength = Math.max(viewOrigin.getZ() - buffer, 0);
		    drawLine(g, xOffset + (int) Math.round(viewOrigin.getX() * theZoom),
			    yOffset + (int) Math.round((origVolume.length - lineLength) * theZoom * aspect),
			    xOffset + (int) Math.round(viewOrigin.getX() * theZoom),
			    yOffset + (int) Math.round(origVolume.length * theZoom * aspect));
		    // draw left horizontal line
		    lineLength = Math.max(viewOrigin.getX() - buffer, 0);
		    drawLine(g, xOffset, yOffset + (int) Math.round((origVolume.length
			    - viewOrigin.getZ()) * theZoom * aspect), xOffset
			    + (int) Math.round(lineLength * theZoom), yOffset
			    + (int) Math.round((origVolume.length - viewOrigin.getZ()) * theZoom * aspect));
		    // draw right horizontal line
		    lineLength = Math.max(origVolume[0][0].length - viewOrigin.getX() - buffer, 0);
		    drawLine(g, xOffset + (int) Math.round((origVolume[0][0].length - lineLength) * theZoom),
			    yOffset + (int) Math.round((origVolume.length - viewOrigin.getZ()) * theZoom * aspect),
			    xOffset + (int) Math.round(origVolume[0][0].length * theZoom),
			    yOffset + (int) Math.round((origVolume.length - viewOrigin.getZ()) * theZoom * aspect));
		    break;
		// The tri-planar image is treated as coronal, sagittal and axial panels side by side,
		// starting at x offsets 0, X*zoom and (X+Y)*zoom. The recursive calls draw each panel's
		// lines with those offsets.
		case TCS:
		    int volume_offset = 0;
		    int axial_offset = 0;
		    int volume_height = (int) Math.round(origVolume.length * aspect);
		    // adjust for center justification if required
		    if (volume_height > origVolume[0].length) {
			axial_offset = (int) Math.round(((origVolume.length * aspect - origVolume[0].length) / 2d) * theZoom);
			axial_offset -= (int) Math.round(theZoom / 2d);
		    } else {
			volume_offset = (int) Math.round(((origVolume[0].length - origVolume.length * aspect) / 2d) * theZoom);
		    }
		    // coronal panel on the left
		    paintPlaneReferences(g, DISPLAY_MODE.Coronal,
			    xOffset, yOffset + volume_offset);
		    // sagital panel in the middle
		    paintPlaneReferences(g, DISPLAY_MODE.Sagital,
			    xOffset + (int) Math.round(origVolume[0][0].length * theZoom),
			    yOffset + volume_offset);
		    // axial panel on the right
		    paintPlaneReferences(g, DISPLAY_MODE.Axial,
			    xOffset + (int) ((origVolume[0][0].length + origVolume[0].length) * theZoom),
			    yOffset + axial_offset);
		    break;
	    }
	}
    }

    /**
     * Draws one rectangle per locator on the current view. A box is drawn only when the current
     * slice falls in its half-open extent [start, start+size) along the axis the view cuts. The -1
     * values are a not-drawn marker, and any negative computed position also suppresses the
     * rectangle. The stroke width is the integer part of the zoom.
     */
    private void drawLocalizers(Graphics2D g, DISPLAY_MODE theDisplayMode, int xOffset, int yOffset) {
	if (displayLocators && ((locators != null) && (locators.size() > 0))) {
	    double theZoom = getZoom();
	    double aspect = zSize / xSize; // axial images are already correct
	    Stroke oldStroke;
	    Color oldColor = g.getColor();
	    Color backColor = new Color(backgroundLUT.getLUT()[backgroundLUT.getLUT().length - 1]);
	    Color drawColor = new Color(backgroundLUT.getLUT()[0]);
	    g.setXORMode(backColor); // allows for independence of LUT selected...
	    g.setColor(drawColor);
	    for (locatorObject lo : locators) {
		int XOrigin = -1;
		int YOrigin = -1;
		int Width = -1;
		int Height = -1;
		switch (theDisplayMode) {
		    case Axial:
			int start = lo.myOrigin.getZ();
			int stop = start + lo.myDepth;
			if ((viewOrigin.getZ() >= start) && (viewOrigin.getZ() < stop)) {
			    XOrigin = (int) Math.round(lo.myOrigin.getX() * theZoom);
			    YOrigin = (int) Math.round(lo.myOrigin.getY() * theZoom);
			    Width = (int) Math.round(lo.myWidth * theZoom);
			    Height = (int) Math.round(lo.myHeight * theZoom);
			}
			break;
		    case Sagital:
			start = lo.myOrigin.getX();
			stop = start + lo.myWidth;
			if ((viewOrigin.getX() >= start) && (viewOrigin.getX() < stop)) {
			    // want bottom left corner as we pretend we are just viewing cube
			    XOrigin = (int) Math.round((lo.myOrigin.getY() + lo.myHeight) * theZoom);
			    YOrigin = (int) Math.round((origVolume.length - lo.myOrigin.getZ()) * theZoom * aspect);
			    Width = (int) Math.round(lo.myHeight * theZoom);
			    Height = (int) Math.round(lo.myDepth * theZoom * aspect);
			    XOrigin -= Width;
			    YOrigin -= Height;
			}
			break;
		    case Coronal:
			start = lo.myOrigin.getY();
			stop = start + lo.myHeight;
			if ((viewOrigin.getY() >= start) && (viewOrigin.getY() < stop)) {
			    // want bottom left corner as we pretend we are just viewing cube
			    XOrigin = (int) Math.round(lo.myOrigin.getX() * theZoom);
			    YOrigin = (int) Math.round((origVolume.length - lo.myOrigin.getZ()) * theZoom * aspect);
			    Width = (int) Math.round(lo.myWidth * theZoom);
			    Height = (int) Math.round(lo.myDepth * theZoom * aspect);
			    YOrigin -= Height;
			}
			break;
		    case TCS:
			int volume_offset = 0;
			int axial_offset = 0;
			int volume_height = (int) Math.round(origVolume.length * aspect);
			// adjust for center justification if required
			if (volume_height > origVolume[0].length) {
			    axial_offset = (int) Math.round(((origVolume.length * aspect - origVolume[0].length) / 2d) * theZoom);
			    axial_offset -= (int) Math.round(theZoom / 2d);
			} else {
			    volume_offset = (int) Math.round(((origVolume[0].length - origVolume.length * aspect) / 2d) * theZoom);
			}
			// coronal panel on the left
			drawLocalizers(g, DISPLAY_MODE.Coronal, xOffset, yOffset + volume_offset);
			// sagital panel in the middle
			drawLocalizers(g, DISPLAY_MODE.Sagital,
				xOffset + (int) Math.round(origVolume[0][0].length * theZoom),
				yOffset + volume_offset);
			// axial panel on the right
			drawLocalizers(g, DISPLAY_MODE.Axial,
				xOffset + (int) ((origVolume[0][0].length + origVolume[0].length) * theZoom),
				yOffset + axial_offset);
			// we have finished the TCS draw, so exit...
			return;
		    // For a MIP frame, the four corners of the box's xy footprint are rotated by the
		    // frame's angle about the volume's xy extent. The horizontal span is the min and max
		    // rotated x. Frame 0 needs no rotation.
		    case MIP:
			// find four point extent of ROI, map each to rotated projections
			coords2D pt1 = new coords2D(lo.myOrigin.getX(), lo.myOrigin.getY());
			coords2D pt2 = new coords2D(lo.myOrigin.getX() + lo.myWidth, lo.myOrigin.getY());
			coords2D pt3 = new coords2D(lo.myOrigin.getX(), lo.myOrigin.getY() + lo.myHeight);
			coords2D pt4 = new coords2D(lo.myOrigin.getX() + lo.myWidth,
				lo.myOrigin.getY() + lo.myHeight);
			double theta = MIP.calcTheta(MAX_MIP_FRAMES);
			if (MIPFrame > 0) {
			    theta *= -MIPFrame;
			    pt1 = MIP.rotatePoint(pt1, origVolume[0][0].length, origVolume[0].length, theta);
			    pt2 = MIP.rotatePoint(pt2, origVolume[0][0].length, origVolume[0].length, theta);
			    pt3 = MIP.rotatePoint(pt3, origVolume[0][0].length, origVolume[0].length, theta);
			    pt4 = MIP.rotatePoint(pt4, origVolume[0][0].length, origVolume[0].length, theta);
			}
			int origX1 = Math.min(pt1.getX(), Math.min(pt2.getX(), Math.min(pt3.getX(), pt4.getX())));
			int origX2 = Math.max(pt1.getX(), Math.max(pt2.getX(), Math.max(pt3.getX(), pt4.getX())));
			// The vertical placement uses the top of the box (z + depth), clamped into the volume
			// and then flipped so that z grows upward like the projection image.
			int origY = lo.myOrigin.getZ() + lo.myDepth;
			// for MIPs, keep the origin inside the volume cube
			if (origY < 0) {
			    origY = 0;
			} else if (origY >= origVolume.length) {
			    origY = origVolume.length - 1;
			}
			// flip Y origin to match both DICOM and MIDAS masks
			origY = origVolume.length - 1 - origY;
			XOrigin = (int) Math.round(origX1 * theZoom);
			YOrigin = (int) Math.round(origY * theZoom * aspect);
			Width = (int) Math.round((origX2 - origX1 + 1) * theZoom);
			Height = (int) Math.round((lo.myDepth + 1) * theZoom * aspect);
			break;
		}
		// Only boxes that produced non-negative geometry are drawn, which also skips locators not
		// cut by the current slice.
		if (XOrigin > -1 && YOrigin > -1 && Width > -1 && Height > -1) {
		    oldStroke = g.getStroke();
		    g.setStroke(new BasicStroke((int) theZoom));
		    g.drawRect(XOrigin + xOffset, YOrigin + yOffset, Width, Height);
		    g.setStroke(oldStroke);
		}
	    }
	    g.setColor(oldColor);
	}
    }

    /**
     * Draws the liver as an XOR ellipse. liverRadius is in the same units as the voxel sizes and
     * is converted to voxels per axis. For slice views, the drawn radius is the chord of that
     * sphere at the current slice: sqrt(r^2 - d^2), where d is the slice distance. If d exceeds
     * the radius, the liver is not cut and nothing is drawn.
     */
    private void drawLiver(Graphics2D g, DISPLAY_MODE theDisplayMode, int xOffset, int yOffset) {
	if (liver != null && viewOrigin != null) {
	    double theZoom = getZoom();
	    coords2D ctr = new coords2D(liver.getX(), liver.getY());
	    double aspect = zSize / xSize; // axial images are already correct
	    // adjust circle sizes based upon viewport...
	    double xRadius = liverRadius / voxelX;
	    double yRadius = liverRadius / voxelZ;
	    // adjust origin locations based upon viewport...
	    double originY = liver.getZ() + yRadius;
	    // flip Y origin to match both DICOM and MIDAS masks
	    originY = origVolume.length - 1 - originY;
	    switch (theDisplayMode) {
		case Axial:
		    // check if the viewport is within the liver boundary
		    // this gives us a new radius and a new center coord.
		    aspect = 1.0; // no aspect ratio correction for axial images
		    yRadius = liverRadius / voxelY;
		    // Axial example: liverRadius 15 and voxelX 3 give 5 voxels; viewing a slice 3 away
		    // gives a circle of radius sqrt(25-9) = 4.
		    int dR = Math.abs((int) ((viewOrigin.getZ() - liver.getZ()) * aspect));
		    // calculate the axial origins
		    if (dR <= xRadius) {
			xRadius = (int) Math.round(Math.sqrt((xRadius * xRadius) - (dR * dR)));
			yRadius = (int) Math.round(Math.sqrt((yRadius * yRadius) - (dR * dR)));
			ctr = new coords2D(liver.getX(), liver.getY()); // always x,y center for axial view
			originY = ctr.getY() - yRadius;
		    } else {
			return;
		    }
		    break;
		case Sagital:
		    // check if the viewport is within the liver boundary
		    // this gives us a new radius and a new center coord.
		    dR = Math.abs((viewOrigin.getX() - liver.getX()));
		    // calculate the sagital origins
		    if ((dR <= xRadius) && (dR <= yRadius)) {
			xRadius = (int) Math.round(Math.sqrt((xRadius * xRadius) - (dR * dR)));
			// yRadius is divided by aspect because the final height is multiplied by aspect again,
			// so the outline comes out as a circle on screen.
			yRadius = xRadius / aspect;
			ctr = new coords2D(liver.getY(), liver.getZ()); // always y,z center for Sagital view
			// The top of the circle in bottom-up rows: flip the centre's z, then step up by
			// yRadius.
			originY = origVolume.length - 1 - ctr.getY() - yRadius;
		    } else {
			return;
		    }
		    break;
		case Coronal:
		    // check if the viewport is within the liver boundary
		    // this gives us a new radius and a new center coord.
		    dR = Math.abs((viewOrigin.getY() - liver.getY()));
		    // calculate the coronal origins
		    if (dR <= xRadius && (dR <= yRadius)) {
			xRadius = (int) Math.round(Math.sqrt((xRadius * xRadius) - (dR * dR)));
			yRadius = xRadius / aspect;
			ctr = new coords2D(liver.getX(), liver.getZ()); // always x,z center for Coronal view
			originY = origVolume.length - 1 - ctr.getY() - yRadius;
		    } else {
			return;
		    }
		    break;
		case TCS:
		    int volume_offset = 0;
		    int axial_offset = 0;
		    int volume_height = (int) Math.round(origVolume.length * aspect);
		    // adjust for center justification if required
		    if (volume_height > origVolume[0].length) {
			axial_offset = (int) Math.round(((origVolume.length * aspect - origVolume[0].length) / 2d) * theZoom);
			axial_offset -= (int) Math.round(theZoom / 2d);
		    } else {
			volume_offset = (int) Math.round(((origVolume[0].length - origVolume.length * aspect) / 2d) * theZoom);
		    }
		    // coronal panel on the left
		    drawLiver(g, DISPLAY_MODE.Coronal, xOffset, yOffset + volume_offset);
		    // sagital panel in the middle
		    drawLiver(g, DISPLAY_MODE.Sagital, xOffset + (int) Math.round(origVolume[0][0].length * theZoom),
			    yOffset + volume_offset);
		    // axial panel on the right
		    drawLiver(g, DISPLAY_MODE.Axial, xOffset + (int) ((origVolume[0][0].length + origVolume[0].length) * theZoom),
			    yOffset + axial_offset);
		    // finished...
		    return;
		// For a MIP frame, the centre is rotated with the same angle used for the projection, and
		// the vertical placement computed before the switch is kept.
		case MIP:
		    double theta = MIP.calcTheta(MAX_MIP_FRAMES);
		    if (MIPFrame > 0) {
			theta *= -MIPFrame;
			ctr = MIP.rotatePoint(ctr, origVolume[0][0].length, origVolume[0].length, theta);
		    }
		    break;
	    }
	    double originX = ctr.getX() - xRadius;
	    // image pixel dimensions of the circle
	    int origX = (int) Math.round(originX * theZoom);
	    int origY = (int) Math.round(originY * theZoom * aspect);
	    int Width = (int) Math.round(2d * xRadius * theZoom);
	    int Height = (int) Math.round(2d * yRadius * theZoom * aspect);
	    Color oldColor = g.getColor();
	    Color backColor = new Color(backgroundLUT.getLUT()[backgroundLUT.getLUT().length - 1]);
	    Color drawColor = new Color(backgroundLUT.getLUT()[0]);
	    g.setXORMode(backColor); // allows for independence of LUT selected...
	    g.setColor(drawColor);
	    Stroke oldStroke = g.getStroke();
	    g.setStroke(new BasicStroke((float) 1));
	    g.drawOval(origX + xOffset, origY + yOffset, Width, Height);
	    g.setStroke(oldStroke);
	    g.setColor(oldColor);
	}
    }

    /**
     * Returns the image for one MIP frame and caches it per frame. The overlay projections are
     * used when both an overlay colour and overlay data exist; otherwise the plain projections are
     * used. Each cache array is sized from the source frame count on first use, and its slots are
     * refilled only after clearImageBuffers empties them. frame must be a valid index into the
     * projection array.
     */
    private BufferedImage getMIPFrame(int frame) {
	if (origMIP != null) {
	    if (overlayColor != null && overlayMIP != null) {
		overlayMIPs = (overlayMIPs == null) ? new BufferedImage[overlayMIP.length] : overlayMIPs;
		BufferedImage image;
		if (overlayMIPs[frame] == null) {
		    overlayMIPs[frame] = image = lorneVio.Graphics.createImage(overlayMIP[frame],
			    imgMax, imgMin, xSize, zSize, backgroundLUT.getLUT(),
			    overlayColor, RENDERING_HINT);
		} else {
		    image = overlayMIPs[frame];
		}
		return image;
	    } else {
		origMIPs = (origMIPs == null) ? new BufferedImage[origMIP.length] : origMIPs;
		BufferedImage image;
		if (origMIPs[frame] == null) {
		    origMIPs[frame] = image = lorneVio.Graphics.createImage(origMIP[frame],
			    imgMax, imgMin, xSize, zSize, backgroundLUT.getLUT(),
			    RENDERING_HINT);
		} else {
		    image = origMIPs[frame];
		}
		return image;
	    }
	}
	return null;
    }

    public BufferedImage getTriPlanarImage() {
	double[][][] source = origVolume;
	BufferedImage bi = null;
	if (source != null) {
	    double aspectRatio = zSize / xSize;
	    double max = imgMax;
	    double min = imgMin;
	    // A missing crosshair is placed at the volume centre, using integer halves of x, y and z.
	    if (viewOrigin == null) {
		viewOrigin = new coords3D(source[0][0].length / 2, source[0].length / 2, source.length / 2);
	    }
	    // The disease mask is blended in only when an overlay colour has been chosen; a mask alone
	    // still gives the plain image.
	    if (overlayColor != null && diseaseMask != null) {
		bi = lorneVio.Graphics.createTriPlanarImage(origVolume,
			diseaseMask, viewOrigin, null, aspectRatio, 0, 1,
			min, max, null, backgroundLUT.getLUT(), overlayColor,
			RENDERING_HINT);
	    } else {
		bi = lorneVio.Graphics.createTriPlanarImage(source, viewOrigin, null,
			aspectRatio, 0, 1, min, max, null, backgroundLUT.getLUT(),
			RENDERING_HINT);
	    }
	}
	return bi;
    }

    public BufferedImage getRefTriPlanarImage() {
	BufferedImage bi = null;
	if (origVolume != null) {
	    if (liver != null) {
		// The radius in voxels is floor(liverRadius/voxelX)+1: 15/2 = 7.5 gives 8, and 15/5 = 3
		// gives 4.
		int xRadius = (int) Math.round((liverRadius / voxelX) + 0.5);
		// view origin is used for tracking purposes
		if (viewOrigin == null) {
		    // viewOrigin starts at the liver when unset, but an existing crosshair is kept and is
		    // what the image is built around.
		    viewOrigin = new coords3D(liver.getX(), liver.getY(), liver.getZ());
		}
		bi = lorneVio.Graphics.createTriPlanarImage(origVolume, viewOrigin,
			liver, zSize / xSize, xRadius, 1, imgMin, imgMax,
			displayLiverLocator ? new Color(255, 0, 0, 255) : null,
			backgroundLUT.getLUT(), RENDERING_HINT);
	    } else {
		// view origin is used for tracking purposes
		if (viewOrigin == null) {
		    viewOrigin = new coords3D(origVolume[0][0].length / 2,
			    origVolume[0].length / 2, origVolume.length / 2);
		}
		bi = lorneVio.Graphics.createTriPlanarImage(origVolume, viewOrigin,
			null, zSize / xSize, 0, 1, imgMin, imgMax, null,
			backgroundLUT.getLUT(), RENDERING_HINT);
	    }
	}
	return bi;
    }

    public BufferedImage getAxialImage() {
	BufferedImage bi = null;
	double[][][] srcVolume = origVolume;
	if (srcVolume != null) {
	    if (viewOrigin == null) {
		viewOrigin = new coords3D(srcVolume[0][0].length / 2,
			srcVolume[0].length / 2, srcVolume.length / 2);
	    }
	    // Axial images are built with aspect 1, since their in-plane voxels are shown unstretched.
	    if (overlayColor != null && diseaseMask != null) {
		bi = lorneVio.Graphics.createAxialImage(origVolume, diseaseMask,
			viewOrigin, null, 1, 0, 1, imgMin, imgMax,
			displayLiverLocator ? new Color(255, 0, 0, 255) : null,
			backgroundLUT.getLUT(), overlayColor, RENDERING_HINT);
	    } else {
		bi = lorneVio.Graphics.createAxialImage(srcVolume, viewOrigin,
			null, 1, 0, 1, imgMin, imgMax,
			displayLiverLocator ? new Color(255, 0, 0, 255) : null,
			backgroundLUT.getLUT(), RENDERING_HINT);
	    }
	}
	return bi;
    }

    public BufferedImage getSagitalImage() {
	BufferedImage bi = null;
	double[][][] srcVolume = origVolume;
	if (srcVolume != null) {
	    if (viewOrigin == null) {
		viewOrigin = new coords3D(srcVolume[0][0].length / 2,
			srcVolume[0].length / 2, srcVolume.length / 2);
	    }
	    // The sagittal builder receives zSize/xSize, the same ratio the panel uses for its own
	    // scaling and overlays.
	    if (overlayColor != null && diseaseMask != null) {
		bi = lorneVio.Graphics.createSagitalImage(origVolume, diseaseMask,
			viewOrigin, null, zSize / xSize, 0, 1, imgMin, imgMax,
			displayLiverLocator ? new Color(255, 0, 0, 255) : null,
			backgroundLUT.getLUT(), overlayColor, RENDERING_HINT);
	    } else {
		bi = lorneVio.Graphics.createSagitalImage(srcVolume, viewOrigin,
			null, zSize / xSize, 0, 1, imgMin, imgMax,
			displayLiverLocator ? new Color(255, 0, 0, 255) : null,
			backgroundLUT.getLUT(), RENDERING_HINT);
	    }
	}
	return bi;
    }

    public BufferedImage getCoronalImage() {
	BufferedImage bi = null;
	double[][][] srcVolume = origVolume;
	if (srcVolume != null) {
	    if (viewOrigin == null) {
		viewOrigin = new coords3D(srcVolume[0][0].length / 2,
			srcVolume[0].length / 2, srcVolume.length / 2);
	    }
	    if (overlayColor != null && diseaseMask != null) {
		bi = lorneVio.Graphics.createCoronalImage(origVolume, diseaseMask,
			viewOrigin, null, zSize / xSize, 0, 1, imgMin, imgMax,
			displayLiverLocator ? new Color(255, 0, 0, 255) : null,
			backgroundLUT.getLUT(), overlayColor, RENDERING_HINT);
	    } else {
		bi = lorneVio.Graphics.createCoronalImage(srcVolume, viewOrigin,
			null, zSize / xSize, 0, 1, imgMin, imgMax,
			displayLiverLocator ? new Color(255, 0, 0, 255) : null,
			backgroundLUT.getLUT(), RENDERING_HINT);
	    }
	}
	return bi;
    }

    /**
     * With centerOnLiver, the image is built around a copy of the liver position instead of
     * viewOrigin, so the crosshair stays where it is; viewOrigin is still initialised when unset.
     * Without a liver, or with the flag off, the image follows viewOrigin.
     */
    public BufferedImage getRefTriPlanarImage(boolean centerOnLiver) {
	if (centerOnLiver) {
	    BufferedImage bi = null;
	    if (origVolume != null) {
		if (liver != null) {
		    int xRadius = (int) Math.round((liverRadius / voxelX) + 0.5);
		    // view origin is used for tracking purposes
		    if (viewOrigin == null) {
			viewOrigin = new coords3D(liver.getX(), liver.getY(), liver.getZ());
		    }
		    coords3D liverOrigin = new coords3D(liver.getX(), liver.getY(), liver.getZ());
		    bi = lorneVio.Graphics.createTriPlanarImage(origVolume, liverOrigin,
			    liver, zSize / xSize, xRadius, 1, imgMin, imgMax,
			    centerOnLiver ? new Color(255, 0, 0, 255) : null,
			    backgroundLUT.getLUT(), RENDERING_HINT);
		} else {
		    // view origin is used for tracking purposes
		    if (viewOrigin == null) {
			viewOrigin = new coords3D(origVolume[0][0].length / 2,
				origVolume[0].length / 2, origVolume.length / 2);
		    }
		    // no liver to center on, so use the view origin
		    bi = lorneVio.Graphics.createTriPlanarImage(origVolume, viewOrigin,
			    null, zSize / xSize, 0, 1, imgMin, imgMax, null,
			    backgroundLUT.getLUT(), RENDERING_HINT);
		}
	    }
	    return bi;
	} else {
	    // use default routine
	    return getRefTriPlanarImage();
	}
    }

    public void setLiverLocatorDisplay(boolean display) {
	// The flag chooses whether the image builders get a red marker colour and whether
	// paintComponent draws the liver circle, so the cached image must be rebuilt.
	displayLiverLocator = display;
	this.i2p = null;
	this.repaint();
    }

    public void setLiverTriangulationMode(boolean state) {
	// Arms or disarms liver capture by left click, and always ends any drag currently moving the
	// liver.
	triangulate_liver = state;
	triangulating_liver = false;
    }

    /**
     * xDim and zDim are voxel sizes across and along the slices; their ratio zDim/xDim stretches
     * the reformatted views. MIP frames are computed once here, and the display window is reset to
     * 0 up to the projection maximum. The crosshair moves to the volume centre: for 80 slices of
     * 128x128 it becomes (64, 64, 40).
     */
    public void setOrigData(double[][][] vol, double xDim, double zDim) {
	origVolume = vol;
	// The old cache array may have been sized for a different frame count, so it is dropped rather
	// than emptied.
	origMIPs = null;
	if (origVolume != null) {
	    origMIP = MIP.createMIP(origVolume, MAX_MIP_FRAMES);
	    rawRange = MatrixOps.getMinMax(origMIP);
	    imgMin = 0;
	    imgMax = rawRange[1];
	    this.xSize = xDim;
	    this.zSize = zDim;
	    viewOrigin = new coords3D(vol[0][0].length / 2, vol[0].length / 2, vol.length / 2);
	} else {
	    this.xSize = 1;
	    this.zSize = 1;
	}
	this.i2p = null;
	this.revalidate();
	this.repaint();
    }

    public void setDisplayMode(DISPLAY_MODE mode) {
	// revalidate lets the container pick up the new preferred size, because the stretch factor
	// differs between modes.
	dMode = mode;
	this.i2p = null;
	this.revalidate();
	this.repaint();
    }

    /**
     * @return the zoom
     */
    public double getZoom() {
	zoom = calcZoom();
	this.firePropertyChange("MSG_IMAGE_DISPLAY_ZOOM_AUTOFIT", 0d, zoom);
	return zoom;
    }

    /**
     * Auto-fit picks the largest zoom at which the whole image fits the parent. Every mode other
     * than Axial also divides the height by zSize/xSize. For example, a 600x400 parent and a
     * 200x100 sagittal image with zSize/xSize = 2 give min(3, 2) = 2. Without auto-fit, or before
     * an image exists, the stored zoom is kept.
     */
    private double calcZoom() {
	if (zoomToFit && (i2p != null)) {
	    switch (dMode) {
		case Axial:
		    return Math.min((((double) this.getParent().getWidth()) / (double) i2p.getWidth()),
			    (((double) this.getParent().getHeight()) / (double) i2p.getHeight()));
		default:
		    return Math.min((((double) this.getParent().getWidth()) / (double) i2p.getWidth()),
			    ((this.getParent().getHeight() * xSize) / (i2p.getHeight() * zSize)));
	    }
	} else {
	    return zoom;
	}
    }

    /**
     * @param aZoom the zoom to set
     */
    public void setZoom(double aZoom) {
	zoom = aZoom;
	this.revalidate();
	this.repaint();
    }

    public void setAutoZoom(boolean auto_zoom) {
	zoomToFit = auto_zoom;
	// Listeners get the zoom that results from the new setting, so a zoom control can follow the
	// fitted value.
	this.firePropertyChange("MSG_IMAGE_DISPLAY_ZOOM_AUTOFIT", null, getZoom());
	this.revalidate();
	this.repaint();
    }

    /**
     * Replaces the overlay mask and drops every overlay cache. A new overlay projection is built
     * only when both a volume and a mask exist. A null mask therefore leaves getMIPFrame on the
     * plain projections.
     */
    public void setDiseaseModel(boolean[][][] mask) {
	diseaseMask = mask;
	overlayMIP = null;
	imgMIPs = null;
	overlayMIPs = null;
	if (origVolume != null && diseaseMask != null) {
	    overlayMIP = MIP.createMIP(origVolume, diseaseMask, getOverlayShineThrough(), MAX_MIP_FRAMES);
	}
	i2p = null;
	revalidate();
	repaint();
    }

    /**
     * @param aLUT the LUT to set
     */
    public void setForegroundLUT(LUTObject aLUT) {
	foregroundLUT = aLUT;
	refreshDisplay();
    }

    /**
     * @return the LUT
     */
    public LUTObject getForegroundLUT() {
	return foregroundLUT;
    }

    /**
     * @param aLUT the LUT to set
     */
    public void setBackgroundLUT(LUTObject aLUT) {
	// The background LUT feeds every image builder and sets the XOR colours of all overlays, so
	// the caches must be rebuilt.
	backgroundLUT = aLUT;
	refreshDisplay();
    }

    /**
     * @return the LUT
     */
    public LUTObject getBackgroundLUT() {
	return backgroundLUT;
    }

    public void refreshDisplay() {
	// Drops the cached renderings but keeps the data, so the next paint re-renders with the
	// current window, LUT, colour and hint.
	clearImageBuffers();
	this.repaint();
    }

    /**
     * viewOrigin must already exist, which holds once setOrigData or an image getter has run. The
     * crosshair is updated in place, so holders of the same object see the move.
     */
    public void triangulate(coords3D target) {
	// move the triangulation to the target
	viewOrigin.setCoords(target.getX(), target.getY(), target.getZ());
	i2p = null;
	this.repaint();
    }

    /**
     * Moves the crosshair back onto the liver; nothing happens when no liver is set.
     */
    public void triangulateToReference() {
	if (liver != null) {
	    // reset the triangulation to reference origin
	    viewOrigin.setCoords(liver.getX(), liver.getY(), liver.getZ());
	    i2p = null;
	    this.repaint();
	}
    }

    public void incFrameScroll() {
	if (imgMIPs != null) {
	    // The frame advances by one and wraps from the last index back to 0: with 72 frames, 71
	    // goes to 0.
	    MIPFrame++;
	    if (MIPFrame > getMaxMIPFrames()) {
		MIPFrame = 0;
	    }
	    i2p = null;
	    this.repaint();
	}
    }

    /**
     * The slice number is not range-checked here; the scroll events fired by processMouseMovement
     * are already clamped to the volume.
     */
    public void axialScrollTo(int slice) {
	if (viewOrigin != null) {
	    viewOrigin.setZ(slice);
	    i2p = null;
	    this.repaint();
	}
    }

    public void sagitalScrollTo(int slice) {
	if (viewOrigin != null) {
	    viewOrigin.setX(slice);
	    i2p = null;
	    this.repaint();
	}
    }

    public void coronalScrollTo(int slice) {
	if (viewOrigin != null) {
	    viewOrigin.setY(slice);
	    i2p = null;
	    this.repaint();
	}
    }

    public void scrollTo(int frame) {
	// wrap the frame number into the valid MIP frame range
	frame = Math.abs(frame);
	while (frame > getMaxMIPFrames()) {
	    frame -= MAX_MIP_FRAMES;
	}
	MIPFrame = frame;
	i2p = null;
	this.repaint();
    }

    /**
     * @return the maxMIPframe
     */
    public int getMaxMIPFrames() {
	return (MAX_MIP_FRAMES - 1);
    }

    /**
     * Copies each VOI's origin and its depth, height and width into a locator. A null or empty
     * selection removes all boxes.
     */
    public void setLocator(VOIObjVector selected_objects) {
	if ((selected_objects != null) && (selected_objects.size() >= 1)) {
	    locators = new ArrayList<>();
	    for (VOIObject vObj : selected_objects) {
		locators.add(new locatorObject(vObj.getOrigin(),
			vObj.getDepth(), vObj.getHeight(), vObj.getWidth()));
	    }
	} else {
	    locators = null;
	}
	// force a repaint
	this.repaint();
    }

    public void showDisplayLocators(boolean enabled) {
	displayLocators = enabled;
	// force a repaint
	this.repaint();
    }

    /**
     * radius shares units with the voxel sizes; depth, height and width are the z, y and x voxel
     * sizes. The crosshair gets a copy of the origin, so moving it leaves the liver unchanged. A
     * null origin clears the liver but keeps the other values.
     */
    public void setLiver(coords3D origin, double radius, double depth, double height, double width) {
	liver = origin;
	if (liver != null) {
	    viewOrigin = new coords3D(origin.getX(), origin.getY(), origin.getZ());
	    liverRadius = radius;
	    voxelX = width;
	    voxelY = height;
	    voxelZ = depth;
	}
	i2p = null;
	this.repaint();
    }

    public void setPercistThreshold(double pThreshold, double depth, double height, double width) {
	// in case we are triangulating to find the liver...
	// null the liver coords because we will find it now...
	liver = null;
	// cache voxel size
	voxelX = width;
	voxelY = height;
	voxelZ = depth;
    }

    public void setOverlayColor(Color newColor) {
	// A null colour turns off mask blending in every image builder and in getMIPFrame.
	overlayColor = newColor;
	refreshDisplay();
    }

    /**
     * Inverts the painting transform: subtract the centring offsets, divide by zoom, and for the z
     * axis also by zSize/xSize, then flip z. Coronal example: y offset 20, zoom 2, aspect 1.5,
     * mouseY 80 gives row 20; with 100 slices that is Z=80. MIP mode has no case here, so it
     * always yields null. The layout is taken from the field dMode, not from a caller's mode.
     */
    private coords3D screenToImage(int mouseX, int mouseY) {
	int X = -1, Y = -1, Z = -1; // return values
	// calculate the voxel location of the mouse point...
	double theZoom = getZoom();
	double aspect = zSize / xSize; // axial images are already correct
	coords2D offsets = this.calcDisplayOffsets(this.dMode);
	switch (this.dMode) {
	    case Axial:
		// get the voxel coords
		Z = viewOrigin.getZ();
		X = (int) ((mouseX - offsets.getX()) / theZoom);
		Y = (int) ((mouseY - offsets.getY()) / theZoom);
		break;
	    case Sagital:
		// get the voxel coords
		X = viewOrigin.getX();
		Y = (int) ((mouseX - offsets.getX()) / theZoom);
		Z = (int) ((mouseY - offsets.getY()) / (theZoom * aspect));
		// we need to flip Z-direction to get correct RAS coordinates
		Z = origVolume.length - Z;
		break;
	    case Coronal:
		// get the voxel coords
		Y = viewOrigin.getY();
		X = (int) ((mouseX - offsets.getX()) / theZoom);
		Z = (int) ((mouseY - offsets.getY()) / (theZoom * aspect));
		// we need to flip Z-direction to get correct RAS coordinates
		Z = origVolume.length - Z;
		break;
	    case TCS:
		int volume_offset = 0;
		int axial_offset = 0;
		int volume_height = (int) Math.round(origVolume.length * aspect);
		// adjust for center justification if required
		if (volume_height > origVolume[0].length) {
		    axial_offset = (int) Math.round(((origVolume.length * aspect - origVolume[0].length) / 2d) * theZoom);
		    axial_offset -= (int) Math.round(theZoom / 2d);
		} else {
		    volume_offset = (int) Math.round(((origVolume[0].length - origVolume.length * aspect) / 2d) * theZoom);
		}
		// In the tri-planar layout, the voxel column decides the panel: up to X is coronal, up to
		// X+Y is sagittal, and beyond that is axial. Subtracting the earlier panel widths gives
		// the column inside that panel.
		X = (int) Math.round((mouseX - offsets.getX()) / theZoom);
		if (X > origVolume[0][0].length) {
		    if (X > (origVolume[0][0].length + origVolume[0].length)) {
			X -= (origVolume[0][0].length + origVolume[0].length);
			// we are in the Axial region...
			Z = viewOrigin.getZ();
			Y = (int) Math.round((mouseY - offsets.getY() - axial_offset) / theZoom);
		    } else { // we are in the Sagital region...
			Y = X - origVolume[0][0].length;
			// get the voxel coords
			X = viewOrigin.getX();
			Z = (int) Math.round((mouseY - offsets.getY() - volume_offset) / (theZoom * aspect));
			// we need to flip Z-direction to get correct RAS coordinates
			Z = origVolume.length - Z;
		    }
		} else { // we are in the coronal region
		    // get the voxel coords
		    Y = viewOrigin.getY();
		    Z = (int) Math.round((mouseY - offsets.getY() - volume_offset) / (theZoom * aspect));
		    // we need to flip Z-direction to get correct RAS coordinates
		    Z = origVolume.length - Z;
		}
		break;
	}
	// check that we have valid coordinates
	if (X < 0 || X >= origVolume[0][0].length
		|| Y < 0 || Y >= origVolume[0].length
		|| Z < 0 || Z >= origVolume.length) {
	    return null;
	} else {
	    return new coords3D(X, Y, Z);
	}
    }

    /**
     * Publishes the voxel and its value, or null so that listeners clear their readout. During a
     * liver drag, the same voxel also becomes the new liver position and is announced as a manual
     * change.
     */
    private void reportVoxelValue(coords3D coord) {
	if (coord != null && origVolume != null) {
	    double value = origVolume[coord.getZ()][coord.getY()][coord.getX()];
	    this.firePropertyChange("MSG_IMAGE_DISPLAY_VOXEL_REPORT", null, new voxelReporter(coord, value));
	    // also report the refined liver location if appropriate
	    if (triangulating_liver) {
		liver = coord;
		this.firePropertyChange("MSG_NORMAL_METHOD_MANUAL_IS_CHANGING", null, coord);
	    }
	} else {
	    this.firePropertyChange("MSG_IMAGE_DISPLAY_VOXEL_REPORT", null, null);
	}

    }

    /**
     * Handles a drag or a synthetic wheel step by mouse mode. Positions outside the volume are
     * ignored except in MIP mode, where no voxel position exists and only screen x matters. The
     * tri-planar cases recurse with a single-panel mode. The position is still computed from the
     * tri-planar layout because screenToImage reads the field dMode.
     */
    private void processMouseMovement(MOUSE_MODE mouseMode, DISPLAY_MODE displayMode,
	    Point thePoint) {
	coords3D position = screenToImage(thePoint.x, thePoint.y);
	if (position != null || displayMode.equals(DISPLAY_MODE.MIP)) {
	    switch (mouseMode) {
		case TRACKER:
		    switch (displayMode) {
			case Axial:
			    // The tracker clamps the voxel into the volume and fires it as the new crosshair,
			    // along with a voxel report.
			    int scrollXTo = position.getX() < 0 ? 0 : (position.getX() >= origVolume[0][0].length
				    ? origVolume[0][0].length - 1 : position.getX());
			    int scrollYTo = position.getY() < 0 ? 0 : (position.getY() >= origVolume[0].length
				    ? origVolume[0].length - 1 : position.getY());
			    coords3D triangulate = new coords3D(scrollXTo, scrollYTo, position.getZ());
			    reportVoxelValue(triangulate);
			    this.firePropertyChange("MSG_IMAGE_DISPLAY_TRIANGULATE", null, triangulate);
			    break;
			case Sagital:
			    int scrollZTo = position.getZ() < 0 ? 0 : (position.getZ() >= origVolume.length
				    ? origVolume.length - 1 : position.getZ());
			    scrollXTo = position.getX() < 0 ? 0 : (position.getX() >= origVolume[0][0].length
				    ? origVolume[0][0].length - 1 : position.getX());
			    triangulate = new coords3D(scrollXTo, position.getY(), scrollZTo);
			    reportVoxelValue(triangulate);
			    this.firePropertyChange("MSG_IMAGE_DISPLAY_TRIANGULATE", null, triangulate);
			    break;
			case Coronal:
			    scrollZTo = position.getZ() < 0 ? 0 : (position.getZ() >= origVolume.length
				    ? origVolume.length - 1 : position.getZ());
			    scrollYTo = position.getY() < 0 ? 0 : (position.getY() >= origVolume[0].length
				    ? origVolume[0].length - 1 : position.getY());
			    triangulate = new coords3D(position.getX(), scrollYTo, scrollZTo);
			    reportVoxelValue(triangulate);
			    this.firePropertyChange("MSG_IMAGE_DISPLAY_TRIANGULATE", null, triangulate);
			    break;
			case TCS:
			    double theZoom = getZoom();
			    coords2D offsets = calcDisplayOffsets(dMode);
			    int X = (int) ((thePoint.x - offsets.getX()) / theZoom);
			    if (X > origVolume[0][0].length) {
				if (X > (origVolume[0][0].length + origVolume[0].length)) {
				    // we are in the Axial region
				    processMouseMovement(mouseMode, DISPLAY_MODE.Axial, thePoint);
				} else { // we are in the Sagital region
				    processMouseMovement(mouseMode, DISPLAY_MODE.Sagital, thePoint);
				}
			    } else { // we are in the Coronal region
				processMouseMovement(mouseMode, DISPLAY_MODE.Coronal, thePoint);
			    }
			    break;
			case MIP:
			    // just link it to mouse movement
			    int newMIPFrame = MIPFrame + Math.abs(lastMousePoint.x - thePoint.x);
			    newMIPFrame %= 2 * MAX_MIP_FRAMES;
			    this.firePropertyChange("MSG_IMAGE_DISPLAY_SCROLL", 0, newMIPFrame);
			    break;
		    }
		    // update last mouse position variables for next mouse move event,
		    // when the tracker has been used.
		    lastMousePosition = position;
		    lastMousePoint = thePoint;
		    break;
		case SCROLLER:
		    // The scroller turns motion along one screen axis into a slice change along the axis
		    // the view cuts. lastMousePosition must be set, either by a REPORTER-mode mouse move
		    // or an earlier drag.
		    int deltaX, deltaY, deltaZ;
		    int scrollTo;
		    switch (displayMode) {
			case Axial:
			    // Axial example: at slice 40, moving 3 voxels down gives slice 43, clamped to [0,
			    // depth-1].
			    deltaZ = position.getY() - lastMousePosition.getY();
			    scrollTo = position.getZ() + deltaZ;
			    scrollTo = (scrollTo < 0) ? 0 : ((scrollTo >= origVolume.length)
				    ? origVolume.length - 1 : scrollTo);
			    this.firePropertyChange("MSG_IMAGE_DISPLAY_SCROLL_AXIAL", null, Integer.valueOf(scrollTo));
			    break;
			case Sagital:
			    deltaX = position.getZ() - lastMousePosition.getZ();
			    scrollTo = position.getX() + deltaX;
			    scrollTo = (scrollTo < 0) ? 0 : ((scrollTo >= origVolume[0][0].length)
				    ? origVolume[0][0].length - 1 : scrollTo);
			    this.firePropertyChange("MSG_IMAGE_DISPLAY_SCROLL_SAGITAL", null, Integer.valueOf(scrollTo));
			    break;
			case Coronal:
			    deltaY = position.getZ() - lastMousePosition.getZ();
			    scrollTo = position.getY() + deltaY;
			    scrollTo = (scrollTo < 0) ? 0 : ((scrollTo >= origVolume[0].length)
				    ? origVolume[0].length - 1 : scrollTo);
			    this.firePropertyChange("MSG_IMAGE_DISPLAY_SCROLL_CORONAL", null, Integer.valueOf(scrollTo));
			    break;
			case TCS:
			    coords2D offsets = calcDisplayOffsets(dMode);
			    int X = (int) Math.round((thePoint.x - offsets.getX()) / getZoom());
			    if (X > origVolume[0][0].length) {
				if (X > (origVolume[0][0].length + origVolume[0].length)) {
				    // we are in the Axial region
				    processMouseMovement(mouseMode, DISPLAY_MODE.Axial, thePoint);
				} else { // we are in the Sagital region
				    processMouseMovement(mouseMode, DISPLAY_MODE.Sagital, thePoint);
				}
			    } else { // we are in the Coronal region
				processMouseMovement(mouseMode, DISPLAY_MODE.Coronal, thePoint);
			    }
			    break;
			case MIP:
			    // normalize the MIP frame pointer
			    int newMIPFrame = MIPFrame + (lastMousePoint.x - thePoint.x);
			    while (newMIPFrame <= 0) {
				newMIPFrame += MAX_MIP_FRAMES;
			    }
			    while (newMIPFrame > MAX_MIP_FRAMES) {
				newMIPFrame -= MAX_MIP_FRAMES;
			    }
			    this.firePropertyChange("MSG_IMAGE_DISPLAY_SCROLL", 0, newMIPFrame);
			    break;
		    }
		    // update last mouse position variables for next mouse move event,
		    // when the scroller has been used.
		    lastMousePosition = position;
		    lastMousePoint = thePoint;
		    break;
		case WINDOW_LEVEL:
		    switch (displayMode) {
			case Axial:
			    deltaY = position.getY() - lastMousePosition.getY();
			    deltaX = position.getX() - lastMousePosition.getX();
			    break;
			case Sagital:
			    deltaZ = position.getZ() - lastMousePosition.getZ();
			    deltaY = position.getY() - lastMousePosition.getY();
			    break;
			case Coronal:
			    deltaZ = position.getZ() - lastMousePosition.getZ();
			    deltaX = position.getX() - lastMousePosition.getX();
			    break;
			case TCS:
			    coords2D offsets = calcDisplayOffsets(dMode);
			    int X = (int) Math.round((thePoint.x - offsets.getX()) / getZoom());
			    if (X > origVolume[0][0].length) {
				if (X > (origVolume[0][0].length + origVolume[0].length)) {
				    // we are in the Axial region
				    processMouseMovement(mouseMode, DISPLAY_MODE.Axial, thePoint);
				} else { // we are in the Sagital region
				    processMouseMovement(mouseMode, DISPLAY_MODE.Sagital, thePoint);
				}
			    } else { // we are in the Coronal region
				processMouseMovement(mouseMode, DISPLAY_MODE.Coronal, thePoint);
			    }
			    break;
		    }
		    break;
	    }
	}
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        setBackground(new Color(255, 255, 255));
        setDoubleBuffered(false);
        setPreferredSize(new Dimension(128, 128));
        // All mouse input is forwarded to the form handlers below.
        addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent evt) {
                formMouseWheelMoved(evt);
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                formMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                formMouseReleased(evt);
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent evt) {
                formMouseDragged(evt);
            }
            public void mouseMoved(MouseEvent evt) {
                formMouseMoved(evt);
            }
        });
        // The layout holds no child components; it only gives the 128-pixel default extent, and
        // all drawing happens in paintComponent.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 128, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 128, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Remembers the screen point whenever an image is shown, for the wheel and drag handlers.
     * While no button is held, a voxel is reported only when a disease mask exists and marks that
     * voxel; otherwise the readout is cleared.
     */
    private void formMouseMoved(MouseEvent evt) {//GEN-FIRST:event_formMouseMoved
	// cache the mouse position...
	if (i2p != null) {
	    lastMousePoint = evt.getPoint();
	    coords3D position = screenToImage(lastMousePoint.x, lastMousePoint.y);
	    if (position != null && (mmode == MOUSE_MODE.REPORTER)) {
		lastMousePosition = position;
		if (diseaseMask != null && diseaseMask[position.getZ()][position.getY()][position.getX()]) { // if we are displaying disease, we are looking for hits
		    reportVoxelValue(position);
		} else {
		    reportVoxelValue(null); // turn off the display if we are not on disease
		}
	    }
	}//GEN-LAST:event_formMouseMoved
    }

    /**
     * Distance in physical units, for comparison with liverRadius: offsets of 3 and 4 voxels with
     * 2-unit voxels give 6 and 8, so 10.
     */
    private double distance(coords3D pt1, coords3D pt2) {
	double dx = (pt2.getX() - pt1.getX()) * voxelX;
	double dy = (pt2.getY() - pt1.getY()) * voxelY;
	double dz = (pt2.getZ() - pt1.getZ()) * voxelZ;
	return Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
    }

    /**
     * The left button starts the tracker. In triangulation mode outside MIP view it also starts a
     * liver drag: with no liver, the clicked voxel becomes the liver, which stays null if the
     * click misses the volume. With an existing liver, the click must fall within liverRadius of
     * it. The middle button selects the scroller, and other buttons leave the mode unchanged.
     */
    private void formMousePressed(MouseEvent evt) {//GEN-FIRST:event_formMousePressed
	// check for left button click
	if (evt.getButton() == MouseEvent.BUTTON1) {
	    // set the current mouse function to tracker
	    mmode = MOUSE_MODE.TRACKER;
	    // check for liver triangulation checking
	    if (triangulate_liver && (dMode != DISPLAY_MODE.MIP)) {
		if (liver == null) {
		    // we want to start a new liver calc
		    // we need a new coord3D to track the voxel coords
		    liver = screenToImage(evt.getPoint().x, evt.getPoint().y);
		    // set our state variable
		    triangulating_liver = true;
		} else {
		    coords3D pt = screenToImage(evt.getPoint().x, evt.getPoint().y);
		    if (pt != null && distance(liver, pt) <= liverRadius) {
			triangulating_liver = true;
		    }
		}
	    }
	} else if (evt.getButton() == MouseEvent.BUTTON2) {
	    mmode = MOUSE_MODE.SCROLLER;
	}
    }

    /**
     * Releasing any button returns to reporting, ends a liver drag and clears the voxel readout.
     */
    private void formMouseReleased(MouseEvent evt) {//GEN-FIRST:event_formMouseReleased
	// return to the reporter mouse function...
	mmode = MOUSE_MODE.REPORTER;
	// cancel liver triangulation as well
	triangulating_liver = false;
	// ensure that the mouse does not continue to report a voxel location after mouse button release
	reportVoxelValue(null);
    }

    /**
     * Drags use whatever mode the press selected.
     */
    private void formMouseDragged(MouseEvent evt) {//GEN-FIRST:event_formMouseDragged
	if (i2p != null) {
	    processMouseMovement(mmode, dMode, evt.getPoint());
	}
    }

    /**
     * Wheel steps are turned into a fake pointer shift and fed through the scroller. In MIP view,
     * x moves by the notch count, so each notch turns one frame. With shift held, y moves by
     * notches; otherwise it moves by the platform's scroll units. lastMousePoint must already be
     * set by a mouse move.
     */
    private void formMouseWheelMoved(MouseWheelEvent evt) {//GEN-FIRST:event_formMouseWheelMoved
	if (i2p != null) {
	    // use existing X, or Y as appropriate
	    Point newPoint;
	    if (dMode.equals(DISPLAY_MODE.MIP)) {
		newPoint = new Point(lastMousePoint.x + evt.getWheelRotation(), lastMousePoint.y);
	    } else if (evt.isShiftDown()) {
		newPoint = new Point(lastMousePoint.x, lastMousePoint.y + evt.getWheelRotation());
	    } else {
		newPoint = new Point(lastMousePoint.x, lastMousePoint.y + evt.getUnitsToScroll());
	    }
	    processMouseMovement(MOUSE_MODE.SCROLLER, dMode, newPoint);
	}
    }//GEN-LAST:event_formMouseWheelMoved
    /**
     * Number of projection angles; frame indices run from 0 to MAX_MIP_FRAMES-1 and the AVI frame
     * rate is derived from it.
     */
    private int MAX_MIP_FRAMES = 72;
    private int RENDERING_HINT = AffineTransformOp.TYPE_BILINEAR;
    private DISPLAY_MODE dMode = DISPLAY_MODE.getDefaultValue();
    /**
     * Cached rendering for the current mode, slice or frame; null means it must be rebuilt before
     * the next size query or paint.
     */
    private BufferedImage i2p = null;
    private BufferedImage[] imgMIPs = null;
    /**
     * Voxel values indexed [z][y][x]: length is the slice count, [0].length the y count, and
     * [0][0].length the x count.
     */
    private double[][][] origVolume = null;
    /**
     * Projection data per frame, built by setOrigData; origMIPs holds the rendered images for it.
     */
    private double[][][] origMIP = null;
    private BufferedImage[] origMIPs = null;
    /**
     * Projection data with the disease mask blended in; overlayMIPs holds the rendered images for
     * it.
     */
    private double[][][] overlayMIP = null;
    private BufferedImage[] overlayMIPs = null;
    /**
     * Indexed [z][y][x] like origVolume.
     */
    private boolean[][][] diseaseMask = null;
    private LUTObject foregroundLUT = LUTManager.getDefaultLut();
    /**
     * Supplies the image palette and, through its first and last entries, the XOR overlay colours.
     */
    private LUTObject backgroundLUT = LUTManager.getDefaultLut();
    private Color overlayColor = null;
    private int MIPFrame = 0;
    private double zoom = 1.0;
    private boolean zoomToFit = true;
    /**
     * True only while paint renders into an export buffer, so that images are drawn without
     * centring offsets.
     */
    private boolean paintToFile = false;
    /**
     * Voxel sizes across and along the slices; zSize/xSize is the vertical stretch for every
     * non-axial view.
     */
    private double xSize = 1.0;
    private double zSize = 1.0;
    /**
     * Minimum and maximum of the projection data; the window clamps are fractions of the maximum.
     */
    private double[] rawRange = new double[2];
    private double imgMin = 0;
    private double imgMax = 20;
    // liver location and related properties
    private boolean displayLiverLocator = true;
    /**
     * Liver centre in voxel coordinates; null while none is set or while a new one is being
     * picked.
     */
    private coords3D liver = null;
    /**
     * Crosshair voxel whose x, y and z choose the sagittal, coronal and axial slices.
     */
    private coords3D viewOrigin = null;
    private double liverRadius = 15;
    private double voxelX = 1d;
    private double voxelY = 1d;
    private double voxelZ = 1d;
    // mouse event recording properties
    private MOUSE_MODE mmode = MOUSE_MODE.REPORTER;
    /**
     * triangulate_liver enables picking the liver by clicking; triangulating_liver is true only
     * while a drag is moving it.
     */
    private boolean triangulate_liver = false;
    private boolean triangulating_liver = false;
    /**
     * Voxel and screen positions from the last handled event, used as the base for the next
     * movement delta.
     */
    private coords3D lastMousePosition = null;
    private Point lastMousePoint = null;
    private ArrayList<locatorObject> locators = null;
    private boolean displayLocators = true;
    private boolean drawPlaneReferences = true;
}
