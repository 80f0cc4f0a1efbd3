/*
 * Swing action that calls the bound grid's upKeyPressed(false) on every event, ignoring the
 * event's contents.
 */
package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class UpKeyFalseAction extends AbstractAction {
    
    final Grid grid;

    UpKeyFalseAction(Grid grid) {
        this.grid = grid;
    }

    public void actionPerformed(ActionEvent evt) {
        grid.upKeyPressed(false);
    }
}
