/*
 * Declares three enums of settings for the object search: a detector, a delineator and a terrain
 * choice. Each carries the same helpers: a default value, case-insensitive lookup by name that
 * falls back to the default or to a given value, and the constant names as an array or joined with
 * a delimiter. In getPercist, OBJTERRAIN.IMAGE makes suv the terrain and any other value uses det.
 */
package lorneVio;

public interface PercistInterface {

    /**
     * Four detector choices; their declaration order is the order getValidValues lists them in.
     */
    static public enum OBJDETECTOR {

        PERCIST,
        PAX,
        MAX,
        CLUSTER;

        /**
         * Default value for the Object detector
         *
         * @return the default detector
         */

        public static OBJDETECTOR getDefaultValue() {
            return PERCIST;
        } // end of getDefaultValue


        /*
        Return the value matching the name, else the default
         */

        public static OBJDETECTOR setValue(String value) {
            // Matches names ignoring case, so "pax" and "Pax" both give PAX; an unknown string or
            // null gives PERCIST, since equalsIgnoreCase(null) is false.
            OBJDETECTOR[] plns = values();
            for (OBJDETECTOR s : plns) {
                if (s.name().equalsIgnoreCase(value)) {
                    return s;
                }
            }
            return getDefaultValue();
        }

        /*
        Return the value matching the name, else the given default
         */

        public static OBJDETECTOR setValue(String value, OBJDETECTOR defValue) {
            // Same lookup, but a miss returns defValue, which may itself be null.
            OBJDETECTOR[] plns = values();
            for (OBJDETECTOR s : plns) {
                if (s.name().equalsIgnoreCase(value)) {
                    return s;
                }
            }
            return defValue;
        }

        public static String[] getValidValues() {
            OBJDETECTOR[] values = values();
            String[] valueNames = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                // toString on these constants returns the constant name, as none of them overrides
                // it.
                valueNames[i] = values[i].toString();
            }
            return valueNames;
        }

        public static String getValidValuesAsString(String delimiter) {

            String[] valueNames = getValidValues();
            // Starts from the first name and appends delimiter and name for each of the others;
            // with ", " the result is "PERCIST, PAX, MAX, CLUSTER". Reading valueNames[0] needs at
            // least one constant, which each enum here has.
            String valueStr = valueNames[0];
            for (int i = 1; i < valueNames.length; i++) {
                valueStr = valueStr.concat(delimiter).concat(valueNames[i]);
            }
            return valueStr;
        }

    }

    /**
     * Two delineator choices with the same helpers; getValidValuesAsString("|") gives
     * "PERCIST|DETECTOR".
     */
    static public enum OBJDELINEATOR {
        PERCIST,
        DETECTOR;

        /**
         * Default value for the Object delineator
         *
         * @return the default delineator
         */

        public static OBJDELINEATOR getDefaultValue() {
            return PERCIST;
        } // end of getDefaultValue

        /*
        Return the value matching the name, else the default
         */

        public static OBJDELINEATOR setValue(String value) {
            // A null or unmatched value returns PERCIST.
            OBJDELINEATOR[] plns = values();
            for (OBJDELINEATOR s : plns) {
                if (s.name().equalsIgnoreCase(value)) {
                    return s;
                }
            }
            return getDefaultValue();
        }

        /*
        Return the value matching the name, else the given default
         */

        public static OBJDELINEATOR setValue(String value, OBJDELINEATOR defValue) {
            OBJDELINEATOR[] plns = values();
            for (OBJDELINEATOR s : plns) {
                if (s.name().equalsIgnoreCase(value)) {
                    return s;
                }
            }
            return defValue;
        }

        public static String[] getValidValues() {
            OBJDELINEATOR[] values = values();
            String[] valueNames = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                valueNames[i] = values[i].toString();
            }
            return valueNames;
        }

        public static String getValidValuesAsString(String delimiter) {

            String[] valueNames = getValidValues();
            String valueStr = valueNames[0];
            for (int i = 1; i < valueNames.length; i++) {
                valueStr = valueStr.concat(delimiter).concat(valueNames[i]);
            }
            return valueStr;
        }
}

    /**
     * Picks the array getPercist grows regions over: IMAGE uses suv, and DETECTORMAP, like any
     * value other than IMAGE, uses det.
     */
    static public enum OBJTERRAIN {
        IMAGE,
        DETECTORMAP;

        /**
         * Default value for the Object terrain
         *
         * @return the default terrain
         */

        public static OBJTERRAIN getDefaultValue() {
            return IMAGE;
        } // end of getDefaultValue

        /*
        Return the value matching the name, else the default
         */

        public static OBJTERRAIN setValue(String value) {
            // Unmatched names fall back to IMAGE, so a misspelt setting grows regions over suv
            // without any error.
            OBJTERRAIN[] plns = values();
            for (OBJTERRAIN s : plns) {
                if (s.name().equalsIgnoreCase(value)) {
                    return s;
                }
            }
            return getDefaultValue();
        }

        /*
        Return the value matching the name, else the given default
         */

        public static OBJTERRAIN setValue(String value, OBJTERRAIN defValue) {
            OBJTERRAIN[] plns = values();
            for (OBJTERRAIN s : plns) {
                if (s.name().equalsIgnoreCase(value)) {
                    return s;
                }
            }
            return defValue;
        }

        public static String[] getValidValues() {
            OBJTERRAIN[] values = values();
            String[] valueNames = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                valueNames[i] = values[i].toString();
            }
            return valueNames;
        }

        public static String getValidValuesAsString(String delimiter) {

            String[] valueNames = getValidValues();
            // Joins IMAGE and DETECTORMAP, giving "IMAGE,DETECTORMAP" for a comma delimiter.
            String valueStr = valueNames[0];
            for (int i = 1; i < valueNames.length; i++) {
                valueStr = valueStr.concat(delimiter).concat(valueNames[i]);
            }
            return valueStr;
        }}

}
