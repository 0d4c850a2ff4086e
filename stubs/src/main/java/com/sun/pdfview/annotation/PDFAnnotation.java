/*
 * Stand-in for com.sun.pdfview.annotation.PDFAnnotation, which later pdf-renderer versions have and
 * the served 1.0.5 lacks (1.0.5 has no PDFPage.getAnnots either). Written from its caller, the PDF
 * page panel: reads the /Annots of a page through PDFFile and PDFObject.
 */
package com.sun.pdfview.annotation;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFObject;
import com.sun.pdfview.PDFPage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.awt.geom.Rectangle2D;

public class PDFAnnotation {

    /** Type of annotations of any subtype but /Link. */
    public static final int UNKNOWN = 0;
    /** Type of /Link annotations. */
    public static final int LINK = 1;

    private final PDFObject annotObject;
    private final Rectangle2D.Float rect;

    public PDFAnnotation(PDFObject annotObject, Rectangle2D.Float rect) {
        this.annotObject = annotObject;
        this.rect = rect;
    }

    /** The /Rect of the annotation, in page space. */
    public Rectangle2D.Float getRect() {
        return rect;
    }

    public PDFObject getAnnotObject() {
        return annotObject;
    }

    public int getType() {
        return UNKNOWN;
    }

    /**
     * Returns the annotations of the given type on the page of the file, in the order of its
     * /Annots array. A read error is thrown as UncheckedIOException.
     */
    public static List<PDFAnnotation> getAnnots(PDFFile file, PDFPage page, int type) {
        List<PDFAnnotation> list = new ArrayList<PDFAnnotation>();
        try {
        PDFObject pageDict = findPage(file.getRoot().getDictRef("Pages"), page.getPageNumber());
        PDFObject annots = pageDict == null ? null : pageDict.getDictRef("Annots");
        if (annots != null) {
            for (PDFObject annot : annots.getArray()) {
                annot = annot.dereference();
                Rectangle2D.Float r = file.parseRect(annot.getDictRef("Rect"));
                PDFObject subtype = annot.getDictRef("Subtype");
                PDFAnnotation a = (subtype != null && "Link".equals(subtype.getStringValue()))
                        ? new LinkAnnotation(annot, r, file.getRoot())
                        : new PDFAnnotation(annot, r);
                if (a.getType() == type) {
                    list.add(a);
                }
            }
        }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return list;
    }

    /** Finds the dictionary of the page with the one-based number in the page tree. */
    private static PDFObject findPage(PDFObject node, int pageNumber) throws IOException {
        for (PDFObject kid : node.getDictRef("Kids").getArray()) {
            kid = kid.dereference();
            PDFObject count = kid.getDictRef("Count");
            if (count == null) {
                if (--pageNumber == 0) {
                    return kid;
                }
            } else if (pageNumber <= count.getIntValue()) {
                return findPage(kid, pageNumber);
            } else {
                pageNumber -= count.getIntValue();
            }
        }
        return null;
    }
}
