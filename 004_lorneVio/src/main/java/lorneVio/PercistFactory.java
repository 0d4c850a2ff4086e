/*
 * Finds objects in a 3-D image by repeatedly taking the highest remaining voxel of a detector map,
 * growing a region from it over a thresholded terrain, and keeping the regions that pass size and
 * connectivity tests. The whole search sits behind a static licence flag that verifyLicense sets,
 * and getPercist throws unless the last check succeeded. Rejected peaks are zeroed and grown
 * regions are cleared from the working detector map, so later passes look at other maxima until
 * the count limit, the floor or the lack of a valid peak stops the loop.
 */
package lorneVio;

import Utilities.License;

import lorneVio.geom.coords3D;

import java.util.logging.Logger;

import javafx.geometry.Point3D;

public class PercistFactory implements LiverAppInterface {

    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(PercistFactory.class.getName());

    /**
     * Shared by all callers and threads; it holds the result of the most recent verifyLicense call
     * and is false until then.
     */
    private static boolean license_enabled = false;

    protected static boolean isLicenseEnabled() {
        return PercistFactory.license_enabled;
    }

    /**
     * Stores and returns the feature's validity; a later failing check turns getPercist off again.
     */
    public static boolean verifyLicense(License aLicense, long feature) {
        return license_enabled = aLicense.isValid(feature);
    }

    /**
     * pMax NaN selects automatic mode: one mask of the terrain at floor, built once and reused for
     * every peak. Otherwise each peak gets its own threshold, peak × pMax, raised to floor when
     * fixedFloor is set. iTop caps the number of objects, with 0 meaning no cap. Objects are built
     * from suv; the terrain is suv for IMAGE and det otherwise.
     */
    public static VOIObjVector getPercist(double[][][] suv,
                                          double[][][] det,
                                          double[][][] dtctrSD,
                                          int[][][] dtctrCnt,
                                          double floor,
                                          PercistInterface.OBJTERRAIN objTerrain,
                                          int growMethod,
                                          int minObjSize,
                                          int minConnections,
                                          int iTop,
                                          double pMax,  // if Double.NaN then automatic PMAX (and floor); otherwise is relative percent PMAX
                                          boolean fixedFloor, // if true then the threshold is never below floor, otherwise it is relative to the peak only
                                          javafx.geometry.Point3D vDims,
                                          short[][][] glcm,
                                          TextureSettings texture) {
        if (isLicenseEnabled()) {
            double dtctrValue;
            VOIObjVector voiObjects = new VOIObjVector();
            double[][][] terrain = objTerrain.equals(PercistInterface.OBJTERRAIN.IMAGE) ? suv : det;
            // Peaks and cleared regions are zeroed in detector, the array MatrixOps.copy returns,
            // and never written to det directly.
            double[][][] detector = MatrixOps.copy(det);
            int depth = suv.length;
            int height = suv[0].length;
            int width = suv[0][0].length;
            boolean[][][] objMask = MatrixOps.createBooleans(depth, height, width);
            coords3D dCrds = MatrixOps.findMaxPixel(detector);
            dtctrValue = detector[dCrds.getZ()][dCrds.getY()][dCrds.getX()];
            // In automatic mode the mask is made once here; source then stays non-null, so the
            // loop reuses it.
            boolean[][][] source = Double.isNaN(pMax) ? MatrixOps.mask(terrain, floor) : null;
            double threshold;

            // Stops when iTop objects have been collected (never, if iTop is 0), when findMaxPixel
            // yields no valid voxel, or when the highest remaining detector value falls below
            // floor.
            while (!(iTop != 0 && voiObjects.size() >= iTop) && dCrds.areValid() && (dtctrValue >= floor)) {
                VOIObject vObj;
                VOIMask voiMask;

                // Example in relative mode with pMax 0.5 and floor 2: a peak of 10 gives threshold
                // 5; a peak of 3 gives 1.5, raised to 2 when fixedFloor is true.
                threshold = Double.isNaN(pMax) ? floor : dtctrValue * pMax;
                if (!Double.isNaN(pMax)) {
                    threshold = fixedFloor ? Math.max(floor, threshold) : threshold;
                }

                source = (source != null) ? source : MatrixOps.mask(terrain, threshold);
                if (source[dCrds.getZ()][dCrds.getY()][dCrds.getX()]) {
                    if (MatrixOps.growFromPoint(source, objMask, dCrds.getZ(), dCrds.getY(), dCrds.getX(), growMethod)) {
                        voiMask = new VOIMask(objMask);
                        // A region smaller than minObjSize or failing the minConnections test
                        // drops only its peak voxel from detector, so the rest of that region can
                        // still seed later passes.
                        if (voiMask.isMaskValid(minObjSize, minConnections)) {
                            vObj = voiMask.applyMask(suv, vDims,suv,glcm,texture);
                            // With no dtctrSD map, the object gets SD 0 and count 1; dtctrCnt is
                            // read only when dtctrSD is present, so it may be null in that case.
                            vObj.setDetectorParams(dtctrValue,(dtctrSD != null) ? dtctrSD[dCrds.getZ()][dCrds.getY()][dCrds.getX()] : 0,(dtctrSD != null) ? dtctrCnt[dCrds.getZ()][dCrds.getY()][dCrds.getX()] : 1, dCrds);
                            vObj.analyze();
                            if (!Double.isNaN(pMax)) {  // relative PMAX: reject objects enclosing an accepted one
                                // The first object is always kept; a later one is dropped when it
                                // encapsulates any object already kept.
                                if (!voiObjects.isEmpty()) {
                                    boolean encloses = false;
                                    for (VOIObject aVObj : voiObjects) {
                                        encloses = vObj.encapsulates(aVObj);
                                        if (encloses) {
                                            break;
                                        }
                                    }
                                    if (!encloses) {
                                        voiObjects.add(vObj);
                                    }
                                } else {
                                    voiObjects.add(vObj);
                                }
                            } else {
                                voiObjects.add(vObj);
                            }
                            // Runs for every valid region, whether kept or dropped for enclosing
                            // another, so its voxels leave the detector either way.
                            voiMask.clearMask(detector);
                        } else {
                            detector[dCrds.getZ()][dCrds.getY()][dCrds.getX()] = 0;
                        }
                        // growFromPoint fills objMask, so it is reset to all false before the next
                        // peak is tried.
                        objMask = MatrixOps.setTo(objMask, false);
                        dCrds = MatrixOps.findMaxPixel(detector);
                        // dtctrValue is updated only for a valid voxel; otherwise the loop ends on
                        // the areValid test.
                        if (dCrds.areValid()) {
                            dtctrValue = detector[dCrds.getZ()][dCrds.getY()][dCrds.getX()];
                        }
                    } else {
                        // growing failed: drop this peak and move on to the next maximum
                        detector[dCrds.getZ()][dCrds.getY()][dCrds.getX()] = 0;
                        dCrds = MatrixOps.findMaxPixel(detector);
                        if (dCrds.areValid()) {
                            dtctrValue = detector[dCrds.getZ()][dCrds.getY()][dCrds.getX()];
                        }
                    }
                } else {
                    // peak lies outside the thresholded terrain: zero it so the search moves on to the next maximum
                    detector[dCrds.getZ()][dCrds.getY()][dCrds.getX()] = 0;
                    dCrds = MatrixOps.findMaxPixel(detector);
                    if (dCrds.areValid()) {
                        dtctrValue = detector[dCrds.getZ()][dCrds.getY()][dCrds.getX()];
                    }
                }
                if (!Double.isNaN(pMax)) {  // threshold follows the peak, so rebuild the mask next pass
                    source = null;
                }
            }

            return voiObjects;
        } else {
            // Unlicensed use fails at once, before any array is read.
            throw new RuntimeException("PERCIST Features not Licensed!");
        }

    }

}
