/*
 * Labels grid rows one-based, so row index 0 displays as Integer 1.
 */
package com.fr.cell;

public class DefaultGirdRowRenderer implements GridCRRenderer {
    public DefaultGirdRowRenderer() {
    }

    public Object getDisplay(int row) {
        return new Integer(row + 1);
    }
}
