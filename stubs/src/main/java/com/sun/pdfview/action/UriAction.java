/*
 * Stand-in for com.sun.pdfview.action.UriAction, which later pdf-renderer versions have and the
 * served 1.0.5 lacks. Written from its caller, the PDF page panel: a /URI action with its URI.
 */
package com.sun.pdfview.action;

public class UriAction extends PDFAction {

    private final String uri;

    public UriAction(String uri) {
        super("URI");
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
