/*
 * Groups objects marked for use in assembly into one vector per class name. TreeMap keys come out
 * sorted, forEachOrdered keeps the input order within a class, and the getter hands back the live
 * map.
 */
package lorneVio;

import java.util.TreeMap;

public class VOIObjClassDictionary {
	
	private final TreeMap<String, VOIObjVector> myDictionary = new TreeMap<>();

	public VOIObjClassDictionary(VOIObjVector in) {
		in.stream().filter((VOIObject vObj) -> (vObj.getUseInAssembly())).forEachOrdered((VOIObject vObj) -> {
			if (myDictionary.containsKey(vObj.getVOIClass())) {
				VOIObjVector vVector = myDictionary.get(vObj.getVOIClass());
				vVector.add(vObj);
			} else {
				VOIObjVector vVector = new VOIObjVector();
				vVector.add(vObj);
				myDictionary.put(vObj.getVOIClass(), vVector);
			}
		});
	}

	public TreeMap<String, VOIObjVector> getVOIClassDictionary() {
		return myDictionary;
	}

}
