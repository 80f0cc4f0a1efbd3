package com.fr.report.cellElement;

/**
 * A file chooser whose picture becomes the cell's value.
 */
public class FileCellEditorDef extends CellEditorDef {
}
