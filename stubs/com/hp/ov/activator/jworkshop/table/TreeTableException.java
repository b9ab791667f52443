// Stand-in for the outside jworkshop library: error of a tree table operation.
package com.hp.ov.activator.jworkshop.table;

public class TreeTableException extends Exception {
    private static final long serialVersionUID = 1L;

    public TreeTableException(String message) {
        super(message);
    }
}
