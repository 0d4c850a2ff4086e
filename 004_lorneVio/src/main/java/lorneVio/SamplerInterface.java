/*
 * Lists the sampling methods and converts between their names and constants; parsing ignores case
 * and falls back to a default instead of failing.
 */
package lorneVio;

public interface SamplerInterface {
	
	/**
	 * An enumeration defining sampling methods
	 * 
	 * @see         getDefaultValue, setValue, getValidValues, getValidValuesAsString
	 */
	public enum SAMPLERTYPE {
		CONSERVATIVE,
		TRADITIONAL,
		LIBERAL,
		MANUAL_HYPER,
		AUTO_HYPER;
		
		public static SAMPLERTYPE getDefaultValue() { return SAMPLERTYPE.AUTO_HYPER; }
		
		/**
		 * A null or unmatched name gives AUTO_HYPER.
		 */
		public static SAMPLERTYPE setValue(String value) {
			for(SAMPLERTYPE s : SAMPLERTYPE.values()) {
				if(s.name().equalsIgnoreCase(value)) { return s; }
			}
			return SAMPLERTYPE.getDefaultValue();
		}
		
		public static SAMPLERTYPE setValue(String value, SAMPLERTYPE defValue) {
			for(SAMPLERTYPE s : SAMPLERTYPE.values()) {
				if(s.name().equalsIgnoreCase(value)) { return s; }
			}
			return defValue;
		}
		
		public static String[] getValidValues() {
			SAMPLERTYPE[] values = SAMPLERTYPE.values();
			String[] valueNames = new String[values.length];
			for(int i=0; i<values.length; i++) { valueNames[i] = values[i].toString(); }
			return valueNames;
		}
		
		/**
		 * Joins names in declaration order, e.g. "," gives
		 * "CONSERVATIVE,TRADITIONAL,LIBERAL,MANUAL_HYPER,AUTO_HYPER".
		 */
		public static String getValidValuesAsString(String delimiter) {
			String[] valueNames = getValidValues();
			String valueStr = valueNames[0];
			for(int i=1; i<valueNames.length; i++) {
				valueStr = valueStr.concat(delimiter).concat(valueNames[i]);
			}
			return valueStr;
		}//getValidValuesAsString
	}//SAMPLERTYPE
}
