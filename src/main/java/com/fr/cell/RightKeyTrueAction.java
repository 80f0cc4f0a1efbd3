/*
 * Swing action that calls the bound grid's rightKeyPressed(true) on every event, ignoring the
 * event's contents.
 */
package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RightKeyTrueAction extends AbstractAction {
    
    final Grid grid;

    RightKeyTrueAction(Grid grid) {
        this.grid = grid;
    }

    public void actionPerformed(ActionEvent evt) {
        grid.rightKeyPressed(true);
    }
}
