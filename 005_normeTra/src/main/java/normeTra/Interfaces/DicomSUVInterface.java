/*
 * Holds two nested enums, SUVTYPE and SUVMETHOD, that turn strings into constants and list their
 * names. Each setValue matches a constant's name ignoring case. When nothing matches, it returns a
 * default instead, so unknown or null input never throws. getValidValuesAsString builds on
 * getValidValues to join the names with a delimiter. SUVTYPE also maps each constant to a units
 * string.
 */
package normeTra.Interfaces;

public interface DicomSUVInterface
{
    public enum SUVTYPE
    {
        LBM, BW, BSA1, BSA2, BSA3, BSA4, RAW;

        public String getUnits()
        {
            // LBM is matched by prefix, and BSA1 to BSA4 share the BSA prefix, so all four BSA
            // types yield cm2/mL.
            if (this.toString().startsWith("LBM"))
                return "g/mL";
            else if (this.toString().startsWith("BSA"))
                return "cm2/mL";
            else if (this.equals(BW))
                return "g/mL";
            else if (this.equals(RAW))
                return "RAW";

            // Every current constant returns above, so this is reached only by a constant with no
            // branch here.
            throw new RuntimeException("Undocumented SUVTYPE specified in getUnits()!");
        }

        public static SUVTYPE getDefaultValue()
        {
            return LBM;
        }

        public static SUVTYPE setValue(final String value)
        {
            for (SUVTYPE s : values())
                if (s.name().equalsIgnoreCase(value)) return s;
            // Falls back to LBM: setValue("bw") gives BW, but setValue("foo") gives LBM.
            return getDefaultValue();
        }

        /**
         * This does the same lookup, but the caller chooses the fallback, which may be null.
         */
        public static SUVTYPE setValue(final String value, final SUVTYPE defValue)
        {
            for (SUVTYPE s : values())
                if (s.name().equalsIgnoreCase(value)) return s;
            return defValue;
        }

        public static String[] getValidValues()
        {
            SUVTYPE[] values = values();
            String[] valueNames = new String[values.length];
            // Names follow declaration order, so index 0 is always LBM.
            for (int i = 0; i < values.length; i++)
                valueNames[i] = values[i].toString();
            return valueNames;
        }

        public static String getValidValuesAsString(final String delimiter)
        {
            final String[] valueNames = getValidValues();
            // Starts from the first name and puts the delimiter before each later one, so ", "
            // yields "LBM, BW, BSA1, BSA2, BSA3, BSA4, RAW" with no trailing delimiter.
            String valueStr = valueNames[0];
            for (int i = 1; i < valueNames.length; i++)
                valueStr = valueStr.concat(delimiter).concat(valueNames[i]);
            return valueStr;
        }
    }

    public enum SUVMETHOD
    {
        DICOM, VENDOR;

        public static SUVMETHOD getDefaultValue()
        {
            // Unmatched input falls back to VENDOR here, whereas SUVTYPE falls back to LBM.
            return VENDOR;
        }

        public static SUVMETHOD setValue(final String value)
        {
            for (SUVMETHOD s : values())
                if (s.name().equalsIgnoreCase(value)) return s;
            return getDefaultValue();
        }

        public static SUVMETHOD setValue(final String value, final SUVMETHOD defValue)
        {
            for (SUVMETHOD s : values())
                if (s.name().equalsIgnoreCase(value)) return s;
            return defValue;
        }

        public static String[] getValidValues()
        {
            SUVMETHOD[] values = values();
            String[] valueNames = new String[values.length];
            for (int i = 0; i < values.length; i++)
                valueNames[i] = values[i].toString();
            return valueNames;
        }

        public static String getValidValuesAsString(final String delimiter)
        {
            final String[] valueNames = getValidValues();
            // Joins the names as SUVTYPE does, giving "DICOM|VENDOR" for the delimiter "|".
            String valueStr = valueNames[0];
            for (int i = 1; i < valueNames.length; i++)
                valueStr = valueStr.concat(delimiter).concat(valueNames[i]);
            return valueStr;
        }
    }
}
