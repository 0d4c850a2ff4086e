/*
 * Defines two enums for VOI objects: a pair of comparator constants and the set of clinical
 * labels, which map to and from a one-based numeric index.
 */
package lorneVio;

/**
 * A container for class definitions of VOI objects within the lorneVio package
 */
public interface VOIInterface {
	
	public enum VOIComparator {
		MAXVALUE(),
		PEAKVALUE();
	}
	
	/**
	 * An enumeration defining the set of current clinical significance labels for VOI objects
	 * 
	 * @see         IndexOf, byIndex, getDefault
	 */
	public enum VOIClass {
		BACKGROUND,
		UNCLASSIFIED,
		BLADDER,
		BOWEL,
		BRAIN,
		BROWN_FAT,
		HEART,
		KIDNEY,
		LYMPHADENOPATHY,
		OTHER_METASTASIS,
		PRIMARY_LESION,
		SALIVARY,
		SPLEEN,
		THYROID,
		NOT_CLINICALLY_SIGNIFICANT,
		REFERENCE;
		
		/**
		 * Indices run 1 to 16 in declaration order, one more than ordinal(); byIndex must stay the
		 * exact inverse, so a new constant needs a case in both.
		 */
		public int IndexOf() {
			switch(this) {
				case BACKGROUND : return 1;
				case UNCLASSIFIED : return 2;
				case BLADDER : return 3;
				case BOWEL : return 4;
				case BRAIN : return 5;
				case BROWN_FAT : return 6;
				case HEART : return 7;
				case KIDNEY : return 8;
				case LYMPHADENOPATHY : return 9;
				case OTHER_METASTASIS : return 10;
				case PRIMARY_LESION : return 11;
				case SALIVARY : return 12;
				case SPLEEN : return 13;
				case THYROID : return 14;
				case NOT_CLINICALLY_SIGNIFICANT : return 15;
				case REFERENCE : return 16;
				default : return 1;
			}
		}//IndexOf
		
		/**
		 * Any index outside 1..16, including 0, yields BACKGROUND, while getDefault gives
		 * UNCLASSIFIED, so the two fallbacks differ.
		 */
		public static VOIClass byIndex(int index) {
			switch(index) {
				case 1 : return BACKGROUND;
				case 2 : return UNCLASSIFIED;
				case 3 : return BLADDER;
				case 4 : return BOWEL;
				case 5 : return BRAIN;
				case 6 : return BROWN_FAT;
				case 7 : return HEART;
				case 8 : return KIDNEY;
				case 9 : return LYMPHADENOPATHY;
				case 10 : return OTHER_METASTASIS;
				case 11 : return PRIMARY_LESION;
				case 12 : return SALIVARY;
				case 13 : return SPLEEN;
				case 14 : return THYROID;
				case 15 : return NOT_CLINICALLY_SIGNIFICANT;
				case 16 : return REFERENCE;
				default : return BACKGROUND;
			}
		}//byIndex
		
		public static VOIClass getDefault() { return VOIClass.UNCLASSIFIED; }
	}//VOIClass
}
