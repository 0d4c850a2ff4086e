/*
 * Stand-in for org.jhotdraw.app.Disposable, which no registry serves. Written from its callers in
 * the MultiShow viewer: an object that releases its resources on dispose().
 */
package org.jhotdraw.app;

public interface Disposable {

    void dispose();
}
