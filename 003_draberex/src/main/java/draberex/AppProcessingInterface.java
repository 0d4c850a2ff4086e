/*
 * Defines only the PROCESSSTEP enum, with three constants and no methods.
 */
package draberex;

/**
 * The step from which a study is processed again.
 */
public interface AppProcessingInterface {

    public enum PROCESSSTEP {
        DISPLAY_ONLY, LIVER, DISEASE
    }
}
