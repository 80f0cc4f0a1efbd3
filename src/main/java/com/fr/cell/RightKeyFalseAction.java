/*
 * Swing action that calls the bound grid's rightKeyPressed(false) on every event, ignoring the
 * event's contents entirely.
 */
package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RightKeyFalseAction extends AbstractAction {
    
    final Grid grid;

    RightKeyFalseAction(Grid grid) {
        this.grid = grid;
    }

    public void actionPerformed(ActionEvent evt) {
        grid.rightKeyPressed(false);
    }
}
