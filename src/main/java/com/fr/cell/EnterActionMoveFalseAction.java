/*
 * Swing action that calls the bound grid's enterActionMoveDirectoin(false) on every event,
 * ignoring the event's contents entirely.
 */
package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EnterActionMoveFalseAction extends AbstractAction {

    final Grid grid;

    EnterActionMoveFalseAction(Grid grid) {
        this.grid = grid;
    }

    public void actionPerformed(ActionEvent evt) {
        grid.enterActionMoveDirectoin(false);
    }
}
