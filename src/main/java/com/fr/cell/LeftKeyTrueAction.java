/*
 * Swing action that calls the bound grid's leftKeyPressed(true) on every event, ignoring the
 * event's contents.
 */
package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LeftKeyTrueAction extends AbstractAction {
    
    final Grid grid;

    LeftKeyTrueAction(Grid grid) {
        this.grid = grid;
    }

    public void actionPerformed(ActionEvent evt) {
        grid.leftKeyPressed(true);
    }
}
