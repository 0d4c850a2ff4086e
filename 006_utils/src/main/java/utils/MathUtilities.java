package utils;

/**
 * A set of useful mathematical methods.
 *
 */
public class MathUtilities {
    
    /**
     * Checks whether the parameter submitted is an odd value or not. This is
     * simply done by checking that i % 2 !=0.
     * 
     * @param l a long integer value to check.
     * @return true if parameter is odd, false otherwise.
     */
    public static boolean isOdd(long l){
        // Negative odd values give -1, which is still non-zero, so they count as odd.
        return (l % 2 != 0);
    }

    /**
     * Checks whether the parameter submitted is an odd value or not. This is
     * simply done by checking that i % 2 !=0.
     * 
     * @param i an integer value to check.
     * @return true if parameter is odd, false otherwise.
     */
    public static boolean isOdd(int i){
        return (i % 2 != 0);
    }
    
    /**
     * Checks whether the parameter submitted is an odd value or not. This is
     * simply done by checking that i % 2 !=0.
     * 
     * @param f a float value to check.
     * @return true if parameter is odd, false otherwise.
     */
    public static boolean isOdd(float f){
        // Fractional values such as 2.5 leave a non-zero remainder and count as odd.
        return (f % 2 != 0);
    }

    /**
     * Checks whether the parameter submitted is an odd value or not. This is
     * simply done by checking that i % 2 !=0.
     * 
     * @param d a double value to check.
     * @return true if parameter is odd, false otherwise.
     */
    public static boolean isOdd(double d){
        return (d % 2 != 0);
    }

    /**
     * Add 1 to the integer if it is not already odd.
     * @param i the parameter to check.
     * @return the next odd number if the parameter is an even number.
     */
    public static int oddUp(int i){
        if (!isOdd(i)){
            i++;
        }
        
        return i;
    }

    /**
     * Add 1 to the float if it is not already odd.
     * @param f the parameter to check.
     * @return the next odd number if the parameter is an even number.
     */
    public static float oddUp(float f){
        // Anything not odd gets one added, so 2.0 becomes 3.0 and 2.5 is unchanged.
        if (!isOdd(f)){
            f+=1.0f;
        }
        
        return f;
    }

    /**
     * Add 1 to the double if it is not already odd.
     * @param d the parameter to check.
     * @return the next odd number if the parameter is an even number.
     */
    public static double oddUp(double d){
        if (!isOdd(d)){
            d+=1.0;
        }
        
        return d;
    }
    
    /**
     * Subtract 1 from the integer if it is not already odd.
     * @param i the parameter to check.
     * @return the previous odd number if the parameter is an even number.
     */
    public static int oddDown(int i){
        // Even values step down, so 0 becomes -1.
        if (!isOdd(i)){
            i--;
        }
        
        return i;
    }
    
    /**
     * Subtract 1 from the float if it is not already odd.
     * @param f the parameter to check.
     * @return the previous odd number if the parameter is an even number.
     */
    public static float oddDown(float f){
        if (!isOdd(f)){
            f-=1.0f;
        }
        
        return f;
    }
    
    /**
     * Subtract 1 from the double if it is not already odd.
     * @param d the parameter to check.
     * @return the previous odd number if the parameter is an even number.
     */
    public static double oddDown(double d){
        if (!isOdd(d)){
            d-=1.0;
        }
        
        return d;
    }
}
