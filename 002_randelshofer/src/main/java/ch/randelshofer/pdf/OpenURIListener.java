/*
 * Callback with a single method; implementors decide how each target name is handled.
 */
package ch.randelshofer.pdf;

import java.net.URI;

/**
 * Told to open a URI, in the frame or window named by target ("_self", "_blank", ...).
 */
public interface OpenURIListener {

    public void openURI(URI uri, String target);
}
