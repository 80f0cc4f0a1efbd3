/*
 * Swing action that calls the bound grid's downKeyPressed(true) on every event, ignoring the
 * event's contents.
 */
package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DownKeyTrueAction extends AbstractAction {
    
    final Grid grid;

    DownKeyTrueAction(Grid grid) {
        this.grid = grid;
    }

    public void actionPerformed(ActionEvent evt) {
        grid.downKeyPressed(true);
    }
}
