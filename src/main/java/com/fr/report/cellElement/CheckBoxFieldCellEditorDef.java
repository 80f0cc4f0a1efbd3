package com.fr.report.cellElement;

/**
 * Check boxes, one for each item of its map.
 */
public class CheckBoxFieldCellEditorDef extends CellEditorDef {
}
