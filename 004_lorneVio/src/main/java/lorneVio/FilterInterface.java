/*
 * Declares the filter kernel types accepted by Filters.createFilter, with helpers that parse a
 * name into a type and list the valid names. Parsing ignores case, and an unknown name falls back
 * to AUTO_HYPER or to a given default.
 */
package lorneVio;

public interface FilterInterface {
	
	public enum FILTERTYPE {
		AW, 
		STANDARD, 
		MANUAL_HYPER,
		AUTO_HYPER;
		
        public static FILTERTYPE getDefaultValue() {
            return AUTO_HYPER;
        }
        
        /**
         * A null or unmatched string never matches, since equalsIgnoreCase returns false, so the
         * result is AUTO_HYPER.
         */
        public static FILTERTYPE setValue(String value) {
            for (FILTERTYPE s: values())
                if (s.name().equalsIgnoreCase(value))
                    return s;
            return getDefaultValue();
        }
        
        public static FILTERTYPE setValue(String value, FILTERTYPE defValue) {
            for (FILTERTYPE s: values())
                if (s.name().equalsIgnoreCase(value))
                    return s;
            return defValue;
        }
        
        public static String[] getValidValues() {
            FILTERTYPE[] values = values();
            String[] valueNames = new String[values.length];
            for (int i=0; i<values.length; i++) {
                valueNames[i] = values[i].toString();
            }
            return valueNames;
        }
        
        /**
         * With delimiter "," this yields "AW,STANDARD,MANUAL_HYPER,AUTO_HYPER", following
         * declaration order.
         */
        public static String getValidValuesAsString(String delimiter) {
            String[] valueNames = getValidValues();
            String valueStr = valueNames[0];
            for (int i=1; i<valueNames.length; i++) {
                valueStr = valueStr.concat(delimiter).concat(valueNames[i]);
            }
            return valueStr;
        }
    }

}
