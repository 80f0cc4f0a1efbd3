/*
 * Swing action that calls the bound grid's leftKeyPressed(false) on every event, ignoring the
 * event's contents.
 */
package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LeftKeyFalseAction extends AbstractAction {
    
    final Grid grid;

    LeftKeyFalseAction(Grid grid) {
        this.grid = grid;
    }

    public void actionPerformed(ActionEvent evt) {
        grid.leftKeyPressed(false);
    }
}
