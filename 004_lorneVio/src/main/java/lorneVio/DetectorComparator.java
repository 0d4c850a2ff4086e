/*
 * Orders VOIObject instances by descending detector value, so a sort puts the largest first.
 */
package lorneVio;

import java.util.Comparator;

class DetectorComparator implements Comparator<VOIObject> {
	
	@Override
	public int compare(VOIObject o1,VOIObject o2) {
		return (o1.getDetectorValue()<o2.getDetectorValue() ? 1 : 
				(o1.getDetectorValue()>o2.getDetectorValue() ? -1 : 0));
	}

}
