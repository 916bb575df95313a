package com.jalnorex.jloader.processor.core.keymap;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Walks an element map from its top element, parents before children, and hands each element to
 * uniqueVisit once, however many parents it has. Elements are told apart by their ElementKey.
 */
public abstract class UniqueElementVisitor {

    public void visit(Element top) {
        visit(top, new HashSet());
    }

    private void visit(Element node, Set visited) {
        if (visited.add(node.getKey())) {
            uniqueVisit(node);
            for (Iterator cI = node.getChildren().iterator(); cI.hasNext(); ) {
                visit((Element) cI.next(), visited);
            }
        }
    }

    public abstract void uniqueVisit(Element node);
}
