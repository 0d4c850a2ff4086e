package lorneVio.quant;

/**
 *
 * <h2>InputFunctionFactory</h2>
 * Creates the InputFunction for a modality, or null if there is none.
 */
public class InputFunctionFactory {

    /**
     * Only "PT" is recognised; callers must handle a null return. A null modality throws a
     * NullPointerException in the switch.
     */
    public static InputFunction getInputFunction(String modality) {
        InputFunction result = null;
        switch (modality) {
            case "PT":
                result = new PETInputFunction();
                break;
            default:
                break;
        }
        return result;
    }

}
