/*
 * Shows text in a read-only JEditorPane whose editor kit comes from getContentType.
 * setCommandContext reads the stream through that kit into a fresh document, then puts the
 * document into the pane.
 */
package ch.randelshofer.view;

import java.awt.BorderLayout;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

/**
 * Shows a text file in a read-only editor pane. The editor kit of its content type reads the file;
 * subclasses show other kinds of text by giving another content type.
 */
public class TextView extends AbstractView {
    protected JEditorPane editorPane;
    protected JScrollPane scrollPane;

    public TextView() {
        setLayout(new BorderLayout());
        editorPane = new JEditorPane();
        editorPane.setEditable(false);
        // getContentType runs inside the constructor, before a subclass's own fields are set, so
        // an override must not depend on them.
        editorPane.setContentType(getContentType());
        scrollPane = new JScrollPane(editorPane);
        add(scrollPane, BorderLayout.CENTER);
    }

    /** The content type whose editor kit reads the file into the pane. */
    protected String getContentType() {
        return "text/plain";
    }

    /** Reads the data into a new document of the editor kit. */
    @Override
    public void setCommandContext(String verb, DataHandler dh) throws IOException {
        if (dh != null) {
            EditorKit kit = editorPane.getEditorKit();
            // A fresh document replaces the old content instead of adding to it, and the pane gets
            // it only after reading succeeds.
            Document doc = kit.createDefaultDocument();
            InputStream in = dh.getInputStream();
            try {
                // Offset 0 inserts at the start of the empty document.
                kit.read(in, doc, 0);
            } catch (BadLocationException e) {
                // Only the message of the BadLocationException carries over to the IOException,
                // not the cause.
                throw new IOException(e.toString());
            } finally {
                in.close();
            }
            editorPane.setDocument(doc);
            // Moving the caret to the start makes the scroll pane show the top of the text.
            editorPane.setCaretPosition(0);
        }
    }

    @Override
    protected void updateViewProperties() {
        getViewProperties().put("title", " as Text");
    }

    @Override
    public boolean hasScrollPane() {
        return true;
    }

    @Override
    public void addDropTargetListener(DropTargetListener listener) {
        new DropTarget(this, listener);
        // The editor pane fills the view, so drops onto it need their own target.
        new DropTarget(editorPane, listener);
    }

    @Override
    protected String getViewName() {
        return "Plain Text View";
    }
}
