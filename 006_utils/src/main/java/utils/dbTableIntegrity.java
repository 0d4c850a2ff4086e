/*
 * Declares the integrity modes for a database table as an enum, with lookups that map a name to a
 * constant case-insensitively and fall back to a default, plus helpers that list the constant
 * names.
 */
package utils;

/**
 * Define the types of integrity checks that are available for deploying to
 * a database table.
 *
 */
public interface dbTableIntegrity {
   
    public enum INTEGRITY {
        MATCH, ADDITIONS, REMOVALS, BOTH, NOTABLE;
        public static INTEGRITY getDefaultValue() { return MATCH; }
        /**
         * Scans the constants in declaration order, so "both" gives BOTH, while an unmatched or
         * null value gives MATCH.
         */
        public static INTEGRITY setValue(String value) { 
            for (INTEGRITY s : INTEGRITY.values()) { 
                if (s.name().equalsIgnoreCase(value)) {
                    return s;
                }
            }
            return getDefaultValue();
        } 
        /**
         * Same lookup, but the caller's fallback is returned instead of MATCH, and that fallback
         * may itself be null.
         */
        public static INTEGRITY setValue(String value, INTEGRITY defValue) { 
            for (INTEGRITY s : INTEGRITY.values()) { 
                if (s.name().equalsIgnoreCase(value)) {
                    return s;
                }
            }
            return defValue;
        } 
        public static String[] getValidValues(){
            INTEGRITY[] constants = INTEGRITY.values();
            String[] valueNames = new String[constants.length];
            for (int i=0; i<constants.length; i++){
                valueNames[i] = constants[i].toString();
            }
            
            return valueNames;
        }
        public static String getValidValuesAsString(String delimiter){
            String[] valueNames = getValidValues();
            // Starts with the first name and prefixes each later one with the delimiter, so ","
            // gives MATCH,ADDITIONS,REMOVALS,BOTH,NOTABLE.
            String valueStr = valueNames[0];
            
            for (int i=1; i< valueNames.length; i++){
                valueStr = valueStr.concat(delimiter).concat(valueNames[i]);
            }
            
            return valueStr;
        }
    };
    
    

}
