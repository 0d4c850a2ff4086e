/*
 * Holds a boolean region of interest cropped to its bounding box, with the crop's corner kept as
 * origin so the mask can be mapped back onto the full volume. The constructor crops and then runs
 * one counting pass that fills the voxel, connection and exposure totals read by the getters and
 * the validity checks. The other methods use the mask without changing it: they copy or zero the
 * matching volume values, find border voxels, test whether a sphere fits, and write the surface as
 * a binary STL mesh built from exposed voxel faces.
 */
package lorneVio;

import lorneVio.geom.coords3D;
import lorneVio.geom.extents3D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Point3D;

public class VOIMask {

	private static final Logger LOGGER = Logger.getLogger(VOIMask.class.getName());

	/**
	 * Cropped mask indexed [z][y][x]; every method here assumes this axis order.
	 */
	private boolean[][][] myVOIMask = null;
	/**
	 * Corner of the crop in the source volume; it is added to mask indices to reach volume
	 * indices.
	 */
	private coords3D origin = null;
	private int voxel_count = 0;
	/**
	 * Number of face-adjacent pairs of set voxels, filled by analyze.
	 */
	private int connections = 0;
	/**
	 * Number of set-voxel faces that touch an unset voxel or the edge of the cropped array.
	 */
	private int exposures = 0;

	/**
	 * Cropping must come before analyze, since the counts are taken over the cropped array.
	 */
	public VOIMask(boolean[][][] voi) {
		extents3D objExtents = MatrixOps.getExtents3D(voi);
		origin = objExtents.getUpperLeft();
		myVOIMask = MatrixOps.crop(voi, objExtents);
		analyze();
	}

	public boolean[][][] getVOIMask() {
		return myVOIMask;
	}

	public coords3D getOrigin() {
		return origin;
	}

	public int countVoxels() {
		return voxel_count;
	}

	public int getConnections() {
		return connections;
	}

	public int getExposures() {
		return exposures;
	}

	/**
	 * Pads the mask by one voxel and inverts it. When growFromPoint from the corner (0,0,0)
	 * reports success, it collects each interior voxel that is true in the inverted array but has
	 * at least one false face neighbour. The coordinates are in the padded frame, so each is one
	 * greater per axis than the matching myVOIMask index.
	 */
	public SortedSet<coords3D> getEdges(){
		SortedSet<coords3D> edges = new TreeSet<>();
		boolean[][][] bufMask = getBufferedMask();
		bufMask = MatrixOps.invert(bufMask);
		boolean[][][] dest = MatrixOps.createBooleans(bufMask.length, bufMask[0].length, bufMask[0][0].length);
		if(MatrixOps.growFromPoint(bufMask, dest, 0, 0, 0, 1)) { // list of voxels that are on the perimeter of the buffered mask, excluding the mask itself
			// The loops skip the outer shell so the six neighbour reads at plus or minus one stay
			// in bounds.
			for(int z = 1; z < (bufMask.length - 1); z++) {
				for(int y = 1; y < (bufMask[0].length - 1); y++) {
					for(int x = 1; x < (bufMask[0][0].length - 1); x++) {
						if(bufMask[z][y][x]) {
							if(bufMask[z-1][y][x] && bufMask[z+1][y][x] && 
								bufMask[z][y-1][x] && bufMask[z][y+1][x] &&
								bufMask[z][y][x-1] && bufMask[z][y][x+1]) {
								// Do nothing
							} else {
								edges.add(new coords3D(x,y,z));
							}
						}
					}
				}
			}
		}
		return edges;
	}
	
	/**
	 * Returns an array two voxels larger in each axis with the mask placed at offset one.
	 * Neighbour lookups at index -1 or +length then land in the shell rather than outside the
	 * array.
	 */
	private boolean[][][] getBufferedMask() {
		boolean[][][] bufMask = MatrixOps.createBooleans(myVOIMask.length+2, myVOIMask[0].length+2, myVOIMask[0][0].length+2);
		for (int z = 0; z < myVOIMask.length; z++) {
			for (int y = 0; y < myVOIMask[0].length; y++) {
				System.arraycopy(myVOIMask[z][y], 0, bufMask[z + 1][y + 1], 1, myVOIMask[0][0].length);
			}
		}
		return bufMask;
	}
	
	/**
	 * Counts set voxels whose 26-voxel neighbourhood (faces, edges and corners) holds at least
	 * min_connections set voxels. For example, the centre of a solid 3×3×3 block has 26 and a lone
	 * voxel has 0; a min_connections of 0 counts every set voxel.
	 */
	public int countConnectedVoxels(int min_connections) {
		int connected_voxels = 0;
		boolean[][][] bMask = getBufferedMask();
		for(int z = 0; z < myVOIMask.length; z++){
			for(int y = 0; y < myVOIMask[0].length; y++){
				for(int x = 0; x < myVOIMask[0][0].length; x++){
					int local_connections = 0;
					if(myVOIMask[z][y][x]){
						for(int zp = -1; zp < 2; zp++){
							// Adding one converts a mask index to the padded frame, so zz, yy and
							// xx run from the index itself to two more and never leave the
							// buffered array.
							int zz = (z + 1) + zp;
							for(int yp = -1; yp < 2; yp++){
								int yy = (y + 1 ) + yp;
								for(int xp = -1; xp < 2; xp++){
									int xx = (x + 1 ) + xp;
									// Distance zero is the voxel itself, which is excluded.
									int distance = Math.abs(zp) + Math.abs(yp) + Math.abs(xp);
									if(distance > 0 && bMask[zz][yy][xx]){
										local_connections++;
									}
								}
							}
						}
						if(local_connections >= min_connections){
							connected_voxels++;
						}
					}
				}
			}
		}
		return connected_voxels;
	}
	
	/**
	 * Checks the six face neighbours of each set voxel. A set neighbour adds a connection;
	 * anything else, including the array edge, adds an exposure. Each adjacent pair is seen from
	 * both sides, hence the halving: for two touching voxels the loop finds 2 connections and 10
	 * exposures, leaving connections at 1.
	 */
	private void analyze() {
		voxel_count = 0;
		for (int z = 0; z < myVOIMask.length; z++) {
			for (int y = 0; y < myVOIMask[0].length; y++) {
				for (int x = 0; x < myVOIMask[0][0].length; x++) {
					if (myVOIMask[z][y][x]) {
						voxel_count++;
						if (z > 0 && myVOIMask[z - 1][y][x]) {
							connections++;
						} else {
							exposures++;
						}
						if (z < (myVOIMask.length - 1) && myVOIMask[z + 1][y][x]) {
							connections++;
						} else {
							exposures++;
						}
						if (y > 0 && myVOIMask[z][y - 1][x]) {
							connections++;
						} else {
							exposures++;
						}
						if (y < (myVOIMask[0].length - 1) && myVOIMask[z][y + 1][x]) {
							connections++;
						} else {
							exposures++;
						}
						if (x > 0 && myVOIMask[z][y][x - 1]) {
							connections++;
						} else {
							exposures++;
						}
						if (x < (myVOIMask[0][0].length - 1) && myVOIMask[z][y][x + 1]) {
							connections++;
						} else {
							exposures++;
						}
					}
				}
			}
		}
		if (voxel_count > 0) {
			connections /= 2;
		}
	}

	/**
	 * A mask with any zero-length axis is invalid; the other overloads build on this check.
	 */
	public boolean isMaskValid() {
		return (myVOIMask.length > 0 && myVOIMask[0].length > 0 && myVOIMask[0][0].length > 0);
	}

	public boolean isMaskValid(int minSize) {
		return (isMaskValid() && countVoxels() >= minSize);
	}

	/**
	 * minConnections is compared with the total face-connection count from analyze, not with a
	 * per-voxel count.
	 */
	public boolean isMaskValid(int minSize, int minConnections) {
		return (isMaskValid(minSize) && connections >= minConnections);
	}
	
	/**
	 * Unlike the two-argument form, this counts voxels by their 26-neighbour totals via
	 * countConnectedVoxels, which only runs once the size check passes.
	 */
	public boolean isMaskValid(int minSize, int minConnectedVoxels, int minConnectionsPerVoxel) {
		if(isMaskValid(minSize)) {
			return(countConnectedVoxels(minConnectionsPerVoxel) >= minConnectedVoxels);
		} else {
			return false;
		}
	}
	
	/**
	 * Copies volume values under set mask voxels into an array the size of the crop and leaves 0.0
	 * elsewhere. vol must share the [z][y][x] frame the mask was cropped from, since origin
	 * offsets each index. The do-while loops run their body before testing, so every mask axis
	 * must be at least one long.
	 */
	public VOIObject applyMask(double[][][] vol, Point3D vDims, double[][][] src, short[][][] glcm,
			TextureSettings ts) {
		double[][][] data = new double[myVOIMask.length][myVOIMask[0].length][myVOIMask[0][0].length];
		int z = 0;
		do {
			int y = 0;
			do {
				int x = 0;
				do {
					data[z][y][x] = myVOIMask[z][y][x]
							? vol[z + origin.getZ()][y + origin.getY()][x + origin.getX()] : 0.0;
					x++;
				} while (x < myVOIMask[0][0].length);
				y++;
			} while (y < myVOIMask[0].length);
			z++;
		} while (z < myVOIMask.length);
		return new VOIObject(data, origin, vDims, src, glcm, ts);
	}

	/**
	 * Works like the other overload, except that a masked value below floor is also left at 0.0,
	 * the default of a new double array. For example, with floor 2.5 a masked 2.4 becomes 0.0 and
	 * 2.5 is kept.
	 */
	public VOIObject applyMask(double[][][] vol, double floor, Point3D vDims, double[][][] src, short[][][] glcm,
			TextureSettings ts) {
		double[][][] data = new double[myVOIMask.length][myVOIMask[0].length][myVOIMask[0][0].length];
		for (int z = 0; z < myVOIMask.length; z++) {
			for (int y = 0; y < myVOIMask[0].length; y++) {
				for (int x = 0; x < myVOIMask[0][0].length; x++) {
					if (myVOIMask[z][y][x] && vol[z + origin.getZ()][y + origin.getY()][x + origin.getX()] >= floor) {
						data[z][y][x] = vol[z + origin.getZ()][y + origin.getY()][x + origin.getX()];
					}
				}
			}
		}
		return new VOIObject(data, origin, vDims, src, glcm, ts);
	}

	/**
	 * Writes 0.0 into vol at every set mask voxel, changing the caller's array in place and
	 * returning that same array; unset voxels keep their values.
	 */
	public double[][][] clearMask(double[][][] vol) {
		int z = 0;
		do {
			int y = 0;
			do {
				int x = 0;
				do {
					if (myVOIMask[z][y][x]) {
						vol[z + origin.getZ()][y + origin.getY()][x + origin.getX()] = 0.0;
					}
					x++;
				} while (x < myVOIMask[0][0].length);
				y++;
			} while (y < myVOIMask[0].length);
			z++;
		} while (z < myVOIMask.length);
		return vol;
	}

	/**
	 * dimensions is read in z, y, x order.
	 */
	public boolean containsSphere(double[] dimensions, double volume) {
		return containsSphere(dimensions[0], dimensions[1], dimensions[2], volume);
	}

	/**
	 * Marks set voxels 1000 and others 0, filters them with the kernel from Sampler, and returns
	 * true at the first filtered value of at least 500, half the marked value. Returns false when
	 * Sampler.getSampler reports failure.
	 */
	public boolean containsSphere(double zLength, double yLength, double xLength, double volume) {
		double[][][] filterable = new double[myVOIMask.length][myVOIMask[0].length][myVOIMask[0][0].length];
		for (int z = 0; z < filterable.length; z++) {
			for (int y = 0; y < filterable[0].length; y++) {
				for (int x = 0; x < filterable[0][0].length; x++) {
					filterable[z][y][x] = (myVOIMask[z][y][x]) ? 1000.0 : 0.0;
				}
			}
		}
		SamplerInterface.SAMPLERTYPE samplingMethod = SamplerInterface.SAMPLERTYPE.AUTO_HYPER;
		Number sampArg = 0.5;
		if (Sampler.getSampler(samplingMethod, xLength, yLength, zLength, volume, sampArg)) {
			// The kernel is read back through a static getter after the factory call, so the two
			// calls must stay in this order.
			double[][][] filter = Sampler.getSampler();
			double[][][] filtered = MatrixOps.filter(filterable, filter);
			for (int z = 0; z < filterable.length; z++) {
				for (int y = 0; y < filterable[0].length; y++) {
					for (int x = 0; x < filterable[0][0].length; x++) {
						if (filtered[z][y][x] >= 500.0) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * With isotropic set, the mask is first resampled so each axis is scaled by its voxel size,
	 * and the mesh is then built with unit voxels; otherwise the cropped mask is meshed with the
	 * given sizes. An empty mesh returns false and writes no file; I/O failures are logged and
	 * also return false.
	 */
	public boolean exportAsSTL(double x_size, double y_size, double z_size, boolean isotropic, ResamplerInterface.RESAMPLERTYPE resampler, String filename, String path) {
		double x_size_used = x_size;
		double y_size_used = y_size;
		double z_size_used = z_size;
		boolean[][][] maskToUse;
		if (isotropic) {
			maskToUse = resampleMask(resampler, x_size, y_size, z_size);
			x_size_used = 1.0;
			y_size_used = 1.0;
			z_size_used = 1.0;
		} else {
			maskToUse = myVOIMask;
		}
		ArrayList<Triangle> mesh = getMesh(x_size_used, y_size_used, z_size_used, maskToUse);
		if (!mesh.isEmpty()) {
			// Binary STL layout: an 80-byte header left as zeros, a triangle count, then each
			// triangle followed by a 2-byte attribute.
			byte[] header = new byte[80];
			int num_triangles = mesh.size();
			LOGGER.log(Level.INFO, String.format("# Triangles = %d, X= %.3f, Y= %.3f, Z= %.3f", num_triangles, x_size_used, y_size_used, z_size_used));
			short attribute = 0;
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.write(header);
				// DataOutputStream writes big-endian, so reversing the bytes stores the count
				// little-endian as the STL format requires.
				dos.writeInt(Integer.reverseBytes(num_triangles));
				for (Triangle triangle : mesh) {
					triangle.writeOut(dos);
					// Attribute 0 reads the same in either byte order.
					dos.writeShort(attribute);
				}
				// The whole file is built in memory first; the target is path, the platform
				// separator, filename and the .stl suffix.
				FileOutputStream fos = new FileOutputStream(path.concat(java.io.File.separator).concat(filename).concat(".stl"));
				fos.write(baos.toByteArray());
				fos.close();
				return true;
			} catch (FileNotFoundException ex) {
				LOGGER.log(Level.SEVERE, null, ex);
				return false;
			} catch (IOException ioe) {
				LOGGER.log(Level.SEVERE, null, ioe);
				return false;
			}

		} else {
			return false;
		}

	}

	/**
	 * Multiplies each axis length by its voxel size and rounds, so 10 voxels of size 2.5 become
	 * 25. The resampled array comes from Resampler.Resample.
	 */
	private boolean[][][] resampleMask(ResamplerInterface.RESAMPLERTYPE resampler, double x_size, double y_size, double z_size) {
		// Need to resample the volume 
		int newX = (int) Math.round(myVOIMask[0][0].length * x_size);
		int newY = (int) Math.round(myVOIMask[0].length * y_size);
		int newZ = (int) Math.round(myVOIMask.length * z_size);
		boolean[][][] newMask = new boolean[newZ][newY][newX];
		return Resampler.Resample(resampler, myVOIMask, newMask);
	}

	/**
	 * A null src falls back to the cropped mask. Each set voxel contributes only its exposed
	 * faces, so a face shared by two set voxels is never emitted.
	 */
	private ArrayList<Triangle> getMesh(double x_size, double y_size, double z_size, boolean[][][] src) {
		if (src == null) {
			src = myVOIMask;
		}
		ArrayList<Triangle> mesh = new ArrayList<>();
		for (int z = 0; z < src.length; z++) {
			for (int y = 0; y < src[0].length; y++) {
				for (int x = 0; x < src[0][0].length; x++) {
					if (src[z][y][x]) {
						ArrayList<Triangle> subMesh = getExposedTriangles(x, y, z, x_size, y_size, z_size, src);
						mesh.addAll(subMesh);
					}
				}
			}
		}
		return mesh;
	}

	/**
	 * Returns the cross product (p2 - p1) × (p3 - p1) without normalising it. Swapping two points
	 * flips its direction, so the callers' argument order sets which side the normal faces.
	 */
	private PISpace getNormal(PISpace p1, PISpace p2, PISpace p3) {
		PISpace V = new PISpace(p2.x - p1.x, p2.y - p1.y, p2.z - p1.z);
		PISpace W = new PISpace(p3.x - p1.x, p3.y - p1.y, p3.z - p1.z);
		return new PISpace((V.y * W.z - V.z * W.y), (V.z * W.x - V.x * W.z), (V.x * W.y - V.y * W.x));
	}

	/**
	 * Treats voxel (X,Y,Z) as a box centred at its index times the voxel size, with faces half a
	 * size away. Each of the six face neighbours that is outside src or unset has its face emitted
	 * as two triangles, so a lone voxel yields 12. The vertex order makes each normal point away
	 * from the centre; on the -z face, (p2 - p3) × (p1 - p3) has z component -x_size·y_size.
	 */
	private ArrayList<Triangle> getExposedTriangles(int X, int Y, int Z,
			double x_size, double y_size, double z_size, boolean[][][] src) {

		final double x_offset = x_size / 2.0;
		final double y_offset = y_size / 2.0;
		final double z_offset = z_size / 2.0;

		// With X at 0 the -x face lies at -x_offset, so vertex coordinates can be negative.
		final double Xd = (double) X * x_size;
		final double Yd = (double) Y * y_size;
		final double Zd = (double) Z * z_size;

		ArrayList<Triangle> Mesh = new ArrayList<>();

		// Faces are checked in the order -z, -x, +y, +x, -y, +z. A lower bound is reached when the
		// index drops below zero, an upper one when it equals the axis length.
		int z = Z - 1;
		if (z < 0 || !src[z][Y][X]) {
			PISpace p1 = new PISpace((Xd - x_offset), (Yd + y_offset), (Zd - z_offset));
			PISpace p2 = new PISpace((Xd - x_offset), (Yd - y_offset), (Zd - z_offset));
			PISpace p3 = new PISpace((Xd + x_offset), (Yd - y_offset), (Zd - z_offset));
			PISpace p4 = new PISpace((Xd + x_offset), (Yd + y_offset), (Zd - z_offset));
			Mesh.add(new Triangle(getNormal(p3, p2, p1), p3, p2, p1));
			Mesh.add(new Triangle(getNormal(p1, p4, p3), p1, p4, p3));
		} 
		int x = X - 1;
		if (x < 0 || !src[Z][Y][x]) {
			PISpace p1 = new PISpace((Xd - x_offset), (Yd + y_offset), (Zd - z_offset));
			PISpace p2 = new PISpace((Xd - x_offset), (Yd - y_offset), (Zd - z_offset));
			PISpace p3 = new PISpace((Xd - x_offset), (Yd - y_offset), (Zd + z_offset));
			PISpace p4 = new PISpace((Xd - x_offset), (Yd + y_offset), (Zd + z_offset));
			Mesh.add(new Triangle(getNormal(p1, p2, p3), p1, p2, p3));
			Mesh.add(new Triangle(getNormal(p3, p4, p1), p3, p4, p1));
		} 
		int y = Y + 1;
		if ((y == src[0].length) || !src[Z][y][X]) {
			PISpace p1 = new PISpace((Xd - x_offset), (Yd + y_offset), (Zd - z_offset));
			PISpace p2 = new PISpace((Xd - x_offset), (Yd + y_offset), (Zd + z_offset));
			PISpace p3 = new PISpace((Xd + x_offset), (Yd + y_offset), (Zd + z_offset));
			PISpace p4 = new PISpace((Xd + x_offset), (Yd + y_offset), (Zd - z_offset));
			Mesh.add(new Triangle(getNormal(p1, p2, p3), p1, p2, p3));
			Mesh.add(new Triangle(getNormal(p3, p4, p1), p3, p4, p1));
		} 
		x = X + 1;
		if ((x == src[0][0].length) || !src[Z][Y][x]) {
			PISpace p1 = new PISpace((Xd + x_offset), (Yd + y_offset), (Zd - z_offset));
			PISpace p2 = new PISpace((Xd + x_offset), (Yd - y_offset), (Zd - z_offset));
			PISpace p3 = new PISpace((Xd + x_offset), (Yd - y_offset), (Zd + z_offset));
			PISpace p4 = new PISpace((Xd + x_offset), (Yd + y_offset), (Zd + z_offset));
			Mesh.add(new Triangle(getNormal(p3, p2, p1), p3, p2, p1));
			Mesh.add(new Triangle(getNormal(p1, p4, p3), p1, p4, p3));
		} 
		
		y = Y - 1;
		if (y < 0 || !src[Z][y][X]) {
			PISpace p1 = new PISpace((Xd - x_offset), (Yd - y_offset), (Zd - z_offset));
			PISpace p2 = new PISpace((Xd - x_offset), (Yd - y_offset), (Zd + z_offset));
			PISpace p3 = new PISpace((Xd + x_offset), (Yd - y_offset), (Zd + z_offset));
			PISpace p4 = new PISpace((Xd + x_offset), (Yd - y_offset), (Zd - z_offset));
			Mesh.add(new Triangle(getNormal(p3, p2, p1), p3, p2, p1));
			Mesh.add(new Triangle(getNormal(p1, p4, p3), p1, p4, p3));
		} 
		z = Z + 1;
		if (z == src.length || !src[z][Y][X]) {
			PISpace p1 = new PISpace((Xd - x_offset), (Yd + y_offset), (Zd + z_offset));
			PISpace p2 = new PISpace((Xd - x_offset), (Yd - y_offset), (Zd + z_offset));
			PISpace p3 = new PISpace((Xd + x_offset), (Yd - y_offset), (Zd + z_offset));
			PISpace p4 = new PISpace((Xd + x_offset), (Yd + y_offset), (Zd + z_offset));
			Mesh.add(new Triangle(getNormal(p1, p2, p3), p1, p2, p3));
			Mesh.add(new Triangle(getNormal(p3, p4, p1), p3, p4, p1));
		} 
		
		return Mesh;
	}

}
