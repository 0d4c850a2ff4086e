package utils;

/*
 * This is an endian swap utility class.
 */
public class Swapper {

  /*
   * Convenience method to swap a short value from big endian ordering to 
   * little endian ordering.
   */
  public static int Short(int s) {
    // Only the low 16 bits are swapped; 0x1234 becomes 0x3412.
    return (((s >>> 8) & 0xFF ) | ((s << 8) & 0xFF00 ));
  }

  /*
   * Convenience method to swap a short value from big endian ordering to 
   * little endian ordering.
   */
  public static int UnsignedShort(int s) {
    return (((s >> 8) & 0xFF ) | ((s << 8) & 0xFF00 ));
  }
  
  /*
   * Convenience method to swap an integer value in from big endian ordering to 
   * little endian ordering.
   */
  
  public static int Integer(int i) {
    // Reverses all four bytes; 0x11223344 becomes 0x44332211.
    return ((i >>> 24) | (i << 24) | ((i << 8) & 0x00FF0000) |
	    ((i >>> 8) & 0x0000FF00));
  }

} // END Swapper
