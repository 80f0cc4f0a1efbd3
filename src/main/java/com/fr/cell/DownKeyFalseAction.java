/*
 * Swing action that calls the bound grid's downKeyPressed(false) on every event, ignoring the
 * event's contents.
 */
package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DownKeyFalseAction extends AbstractAction {
    
    final Grid grid;

    DownKeyFalseAction(Grid grid) {
        this.grid = grid;
    }

    public void actionPerformed(ActionEvent evt) {
        grid.downKeyPressed(false);
    }
}
