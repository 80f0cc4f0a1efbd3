/*
 * Swing action that calls the bound grid's tabActionMoveDirectoin(true) on every event, ignoring
 * the event's contents entirely.
 */
package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class TabActionMoveTrueAction extends AbstractAction {
    
    final Grid grid;

    TabActionMoveTrueAction(Grid grid) {
        this.grid = grid;
    }

    public void actionPerformed(ActionEvent evt) {
        grid.tabActionMoveDirectoin(true);
    }
}
