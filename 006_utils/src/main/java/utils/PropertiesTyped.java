package utils;

import java.util.Properties;

/**
 * Extend the base Properties class with methods for typed retrieval of
 * settings.
 *
 */
public class PropertiesTyped extends Properties{
    
    public PropertiesTyped(){
        super();
    }

    /**
     * Searches for the property with the specified key in this property list.
     * If the key is not found in this property list, the default property list, 
     * and its defaults, recursively, are then checked. The method returns the 
     * default value argument if the property is not found.
     *
     * @param key the property key.
     * @param defaultValue a default value.
     * @return the value in this property list with the specified key value, or
     * the provided default value.
     */
    public double getPropertyAsDouble(String key, double defaultValue){
        // Stored text that is not a number also falls back to the default.
        String strValue = getProperty(key, Double.toString(defaultValue));

        try{
            double dblValue = Double.parseDouble(strValue);
            return dblValue;
        }catch (NumberFormatException nfe){
            return defaultValue;
        }
    }
    
    /**
     * Searches for the property with the specified key in this property list.
     * If the key is not found in this property list, the default property list, 
     * and its defaults, recursively, are then checked. The method returns the 
     * default value argument if the property is not found.
     *
     * @param key the property key.
     * @param defaultValue a default value.
     * @return the value in this property list with the specified key value, or
     * the provided default value.
     */
    public float getPropertyAsFloat(String key, float defaultValue){

        String strValue = 
                getProperty(key, Float.toString(defaultValue));
        
        try{
            float fltValue = Float.parseFloat(strValue);
            return fltValue;
        }catch (NumberFormatException nfe){
            return defaultValue;
        }
    }    
    
    /**
     * Searches for the property with the specified key in this property list.
     * If the key is not found in this property list, the default property list, 
     * and its defaults, recursively, are then checked. The method returns the 
     * default value argument if the property is not found.
     *
     * @param key the property key.
     * @param defaultValue a default value.
     * @return the value in this property list with the specified key value, or
     * the provided default value.
     */
    public int getPropertyAsInt(String key, int defaultValue){
        String strValue = getProperty(key, Integer.toString(defaultValue));

        try{
            int intValue = Integer.parseInt(strValue);
            return intValue;
        }catch (NumberFormatException nfe){
            return defaultValue;
        }
    }

    /**
     * Searches for the property with the specified key in this property list.
     * If the key is not found in this property list, the default property list, 
     * and its defaults, recursively, are then checked. The method returns the 
     * default value argument if the property is not found.
     *
     * @param key the property key.
     * @param defaultValue a default value.
     * @return the value in this property list with the specified key value, or
     * the provided default value.
     */
    public long getPropertyAsLong(String key, int defaultValue){
        // The default is an int, which is widened to long.
        String strValue = getProperty(key, Long.toString(defaultValue));

        try{
            long longValue = Long.parseLong(strValue);
            return longValue;
        }catch (NumberFormatException nfe){
            return defaultValue;
        }
    }

    /**
     * Searches for the property with the specified key in this property list.
     * If the key is not found in this property list, the default property list, 
     * and its defaults, recursively, are then checked. The method returns the 
     * default value argument if the property is not found.
     *
     * @param key the property key.
     * @param defaultValue a default value.
     * @return the value in this property list with the specified key value, or
     * the provided default value.
     */
    public boolean getPropertyAsBoolean(String key, boolean defaultValue){
        String strValue = getProperty(key, Boolean.toString(defaultValue));

        // Any value other than "true", ignoring case, reads as false; the default applies only
        // when the key is missing.
        return Boolean.parseBoolean(strValue);
    }
}
