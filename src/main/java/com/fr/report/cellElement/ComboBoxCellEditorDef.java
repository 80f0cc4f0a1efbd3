package com.fr.report.cellElement;

/**
 * A drop-down list of the items of its map.
 */
public class ComboBoxCellEditorDef extends CellEditorDef {
}
