package draberex;

/**
 * Marks the classes that talk to each other through property-change messages. The messages are
 * named by plain "MSG_..." strings at each firePropertyChange and each listener, so no constant
 * is kept here.
 */
public interface AppMessages {
}
