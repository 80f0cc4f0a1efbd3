/*
 * Swing action that calls the bound grid's tabActionMoveDirectoin(false) on every event, ignoring
 * the event's contents entirely.
 */
package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class TabActionMoveFalseAction extends AbstractAction {
    
    final Grid grid;

    TabActionMoveFalseAction(Grid grid) {
        this.grid = grid;
    }

    public void actionPerformed(ActionEvent evt) {
        grid.tabActionMoveDirectoin(false);
    }
}
