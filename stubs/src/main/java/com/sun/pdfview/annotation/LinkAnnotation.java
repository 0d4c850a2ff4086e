/*
 * Stand-in for com.sun.pdfview.annotation.LinkAnnotation, which later pdf-renderer versions have
 * and the served 1.0.5 lacks. Written from its caller, the PDF page panel: a /Link annotation with
 * the action of its /A entry (/URI, or what PDFAction.getAction reads) or of its /Dest entry.
 */
package com.sun.pdfview.annotation;

import com.sun.pdfview.PDFDestination;
import com.sun.pdfview.PDFObject;
import com.sun.pdfview.action.GoToAction;
import com.sun.pdfview.action.PDFAction;
import com.sun.pdfview.action.UriAction;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class LinkAnnotation extends PDFAnnotation {

    private final PDFAction action;

    public LinkAnnotation(PDFObject annotObject, Rectangle2D.Float rect, PDFObject root) throws IOException {
        super(annotObject, rect);
        PDFObject a = annotObject.getDictRef("A");
        PDFObject dest = annotObject.getDictRef("Dest");
        if (a != null) {
            PDFObject s = a.getDictRef("S");
            action = (s != null && "URI".equals(s.getStringValue()))
                    ? new UriAction(a.getDictRef("URI").getStringValue())
                    : PDFAction.getAction(a, root);
        } else if (dest != null) {
            action = new GoToAction(PDFDestination.getDestination(dest, root));
        } else {
            action = null;
        }
    }

    public PDFAction getAction() {
        return action;
    }

    @Override
    public int getType() {
        return LINK;
    }
}
