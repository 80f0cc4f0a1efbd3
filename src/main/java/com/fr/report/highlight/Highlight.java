package com.fr.report.highlight;

import com.fr.base.XMLable;

/**
 * A change of a cell's look when a condition holds.
 */
public interface Highlight extends XMLable, java.io.Serializable {
}
