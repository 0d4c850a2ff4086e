package lorneVio;

/************************************************************
* This interface defines all of the resampling algorithms, 
* default algorithms and parameters for resampling 2D arrays
*
*************************************************************/

public interface ResamplerInterface {
    
    //Resampling methods
    
    /** Defines the different types of resampling methods to use and provides some static methods for error checking   */
    public static enum RESAMPLERTYPE{
        
        NEAREST_NEIGHBOR,
        LINEAR,
        COSINE,
        SPLINE;
       
        /**
         * Returns the default (or recommended) resampling method which is Linear
         * @return default (or recommended) resampling method which is Linear
         */
        public static RESAMPLERTYPE getDefaultValue(){
           // setValue(String) returns this value when the given name does not match.
           return LINEAR;
        }
        
        /**
         * Checks the value to make sure it is valid - case doesn't matter
         * Returns the DEFAULT value (based on the static method getDefaultValue) if not valid or null
         * @param value string of the desired resample type
         * @return the resampling method that the param string corresponds to
         */
        public static RESAMPLERTYPE setValue(String value){
            // The match ignores case. A null value fails equalsIgnoreCase, so it falls through to
            // the default.
            for(RESAMPLERTYPE s : RESAMPLERTYPE.values())
                if(s.name().equalsIgnoreCase(value))
                   return s;
            return getDefaultValue();
        }
        
        /**
         * Checks the value to make sure it is valid - case doesn't matter
         * Method has a default return value if not valid or null
         * @param value string of desired resample type
         * @param defValue DEFAULT value to return if input isn't valid
         * @return the resampling method that the param string corresponds to
         */
        public static RESAMPLERTYPE setValue(String value, RESAMPLERTYPE defValue){
            // Same case-insensitive match as setValue(String); a null value returns defValue,
            // which may itself be null.
            for(RESAMPLERTYPE s : RESAMPLERTYPE.values())
                if(s.name().equalsIgnoreCase(value))
                   return s;
            return defValue;
        }
        
        /** 
         * Returns a String[] of all valid resampling methods 
         * @return String[] of all valid resampling methods
         */
        public static String[] getValidValues(){
            RESAMPLERTYPE[] values = RESAMPLERTYPE.values();
            String[] valueNames = new String[values.length];
            for(int i = 0; i < values.length; i++)
                valueNames[i] = values[i].toString();
            return valueNames;
        }
        
        /**
         * Returns a String of all valid values, separated by the delimiter
         * i.e. Returns [val1][delimiter][val2][delimiter]...
         * @param delimiter the delimiter to use between values
         * @return String of all valid values
         */
        public static String getValidValuesAsString(String delimiter){
            String[] valueNames = getValidValues();
            // The enum has at least one constant, so index 0 always exists. With a single value,
            // the string has no delimiter.
            String valueStr = valueNames[0];
            for(int i = 1; i < valueNames.length; i++)
                valueStr = valueStr.concat(delimiter).concat(valueNames[i]);
            return valueStr;
        }

    }

   
}
