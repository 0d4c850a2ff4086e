/*
 * Declares the detection modes with helpers that parse a name into a mode and list the valid
 * names. Parsing ignores case, and an unrecognised or null string falls back to SLICE, or to the
 * given default in the two-argument form.
 */
package lorneVio;

/**
 * Class to define enumerated application specific type(s)
 */
public interface LiverAppInterface {
    
    public enum DETECTMETHOD {
        
        SLICE, VOLUME, MIXED;
        
        public static DETECTMETHOD getDefaultValue() {
            return SLICE;
        }
        
        /**
         * Returns the first constant whose name matches ignoring case, so "volume" gives VOLUME.
         */
        public static DETECTMETHOD setValue(String value) {
            for (DETECTMETHOD s: values())
                if (s.name().equalsIgnoreCase(value))
                    return s;
            return getDefaultValue();
        }
        
        /**
         * Lets the caller pick the fallback, for example MIXED instead of SLICE.
         */
        public static DETECTMETHOD setValue(String value, DETECTMETHOD defValue) {
            for (DETECTMETHOD s: values())
                if (s.name().equalsIgnoreCase(value))
                    return s;
            return defValue;
        }
        
        public static String[] getValidValues() {
            DETECTMETHOD[] values = values();
            String[] valueNames = new String[values.length];
            for (int i=0; i<values.length; i++) {
                valueNames[i] = values[i].toString();
            }
            return valueNames;
        }
        
        /**
         * With delimiter "|" this yields "SLICE|VOLUME|MIXED"; it relies on at least one constant
         * existing.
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
