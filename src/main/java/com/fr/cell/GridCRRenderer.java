package com.fr.cell;

/**
 * Gives what a row or column header shows for a zero-based index.
 */
public interface GridCRRenderer {

    public Object getDisplay(int index);
}
