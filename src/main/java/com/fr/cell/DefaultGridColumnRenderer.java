/*
 * Labels grid columns by passing the one-based index to BaseCoreUtils.convertIntToABC, so column 0
 * passes 1.
 */
package com.fr.cell;

import com.fr.base.core.BaseCoreUtils;

public class DefaultGridColumnRenderer implements GridCRRenderer {
    public DefaultGridColumnRenderer() {
    }

    public Object getDisplay(int column) {
        return BaseCoreUtils.convertIntToABC(column + 1);
    }
}
