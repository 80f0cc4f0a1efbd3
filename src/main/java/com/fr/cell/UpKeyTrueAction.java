/*
 * Swing action that calls the bound grid's upKeyPressed(true) on every event, ignoring the event's
 * contents.
 */
package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class UpKeyTrueAction extends AbstractAction {
    
    final Grid grid;

    UpKeyTrueAction(Grid grid) {
        this.grid = grid;
    }

    public void actionPerformed(ActionEvent evt) {
        grid.upKeyPressed(true);
    }
}
