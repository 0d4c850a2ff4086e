/*
 * The private constructor allows only the EXPLICIT and IMPLICIT instances, so they can be compared
 * by reference; toString returns the name.
 */
package normeTra;

public final class VRType {
        private String name;
        private VRType(String name) { this.name = name; }
        @Override
        public String toString() { return name; }
        public static final VRType 
            EXPLICIT = new VRType("EXPLICIT"), 
            IMPLICIT = new VRType("IMPLICIT") ;
}
