/*
 * Holds the display-mode enum with helpers for parsing a mode from text and listing the valid
 * names.
 */
package draberex.ui.display;

/**
 * Interface defining the image display modes.
 */
public interface PImageDisplayInterface {
    
    public static enum DISPLAY_MODE {
        Axial,Coronal,Sagital,TCS,MIP;

        public static DISPLAY_MODE getDefaultValue() {
            return DISPLAY_MODE.TCS;
        }

        /**
         * Matches names ignoring case, so "mip" gives MIP, while an unknown or null string gives
         * TCS.
         */
        public static DISPLAY_MODE setValue(String value) {
            for (DISPLAY_MODE s : DISPLAY_MODE.values()) {
                if (s.name().equalsIgnoreCase(value)) {
                    return s;
                }
            }
            
            return getDefaultValue();
        }
                
        /**
         * Uses the same match, but an unknown value returns defValue, which may itself be null.
         */
        public static DISPLAY_MODE setValue(String value,DISPLAY_MODE defValue) {
            for (DISPLAY_MODE s : DISPLAY_MODE.values()) {
                if (s.name().equalsIgnoreCase(value)) {
                    return s;
                }
            }
            
            return defValue;
        }

        public static String[] getValidValues() {
            DISPLAY_MODE[] values  = DISPLAY_MODE.values();
            
            String[] valueNames = new String[values.length];
            for (int i=0; i < values.length ; i++) {
                valueNames[i] = values[i].toString();
            }      
            
            return valueNames;
        }

        /**
         * Joins the names in declaration order, so with ", " this gives "Axial, Coronal, Sagital,
         * TCS, MIP". Reading index 0 relies on the enum having at least one constant.
         */
        public static String getValidValuesAsString(String delimiter) {
            String[] valueNames = getValidValues();
            
            String valueStr = valueNames[0];
            for (int i=1; i < valueNames.length ; i++)
                valueStr = valueStr.concat(delimiter).concat(valueNames[i]);
            
            return valueStr;
        }
    };
}
