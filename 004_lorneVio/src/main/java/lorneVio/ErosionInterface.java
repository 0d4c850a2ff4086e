/*
 * Groups two enums of erosion options; no behaviour is attached to them.
 */
package lorneVio;

public interface ErosionInterface {
	public enum EROSIONMETHODS { 
		ALLEDGES,
		EXTERIOREDGES 
	}
	public enum EROSIONRESIDUAL {
		RETAIN,
		DISPOSE 
    }
}
