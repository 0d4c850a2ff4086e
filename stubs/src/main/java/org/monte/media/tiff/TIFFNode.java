/*
 * Stand-in for org.monte.media.tiff.TIFFNode, which no registry serves. Written from the calls of
 * EXIFView and of the stand-in EXIFReader: a node of the meta data tree.
 */
package org.monte.media.tiff;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TIFFNode {

    private TIFFNode parent;
    private final ArrayList<TIFFNode> children = new ArrayList<TIFFNode>();

    public TIFFNode getParent() {
        return parent;
    }

    public void add(TIFFNode child) {
        child.parent = this;
        children.add(child);
    }

    public List<TIFFNode> getChildren() {
        return children;
    }

    /** This node, then the subtrees of its children in order. */
    public Iterator<TIFFNode> preorderIterator() {
        ArrayList<TIFFNode> list = new ArrayList<TIFFNode>();
        collect(list);
        return list.iterator();
    }

    private void collect(List<TIFFNode> list) {
        list.add(this);
        for (TIFFNode child : children) {
            child.collect(list);
        }
    }
}
