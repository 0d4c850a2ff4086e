/*
 * Shows an HTML file through TextView, which is given "text/html" as its content type; only the
 * type, title and name differ from TextView.
 */
package ch.randelshofer.view;

/**
 * Shows an HTML file, rendered by the HTML editor kit of Swing.
 */
public class HTMLView extends TextView {

    @Override
    protected String getContentType() {
        // The content type this view hands to TextView.
        return "text/html";
    }

    @Override
    protected void updateViewProperties() {
        getViewProperties().put("title", " as HTML");
    }

    @Override
    protected String getViewName() {
        return "HTML View";
    }
}
