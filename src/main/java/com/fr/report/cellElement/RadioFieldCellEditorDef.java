package com.fr.report.cellElement;

/**
 * Radio buttons, one for each item of its map.
 */
public class RadioFieldCellEditorDef extends CellEditorDef {
}
