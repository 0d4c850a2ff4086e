package utils;

/**
 * Endian conversion helpers. Each method takes a primitive numeric type and
 * returns the same value unchanged.
 */
public class Endian {

  /**
   * Returns the short value as given.
   * 
   * @param s a short value
   * @return the short specified
   */
  public static int Short(int s) {
    // Unlike Swapper, this does no byte swapping.
    return s;
  }

  /**
   * Returns the integer value as given.
   * 
   * @param i an integer value
   * @return the integer specified
   */
  public static int Integer(int i) {
    return i;
  }

  /**
   * Returns the long value as given.
   * 
   * @param l a long value
   * @return the long specified
   */
  public static long Long(long l) {
    return l;
  }

  /**
   * Returns the float value as given.
   * 
   * @param f a float value
   * @return the float specified
   */
  public static float Float(float f) {
    return f;
  }

  /**
   * Returns the double value as given.
   * 
   * @param d a double value
   * @return the double specified
   */
  public static double Double(double d) {
    return d;
  }

} // END Endian
