package de.kupzog.ktable;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Stand-in for KTable's cell editor (de.kupzog.ktable, not served by any registry): a control
 * opened over a cell that writes its value into the table's model.
 */
public abstract class KTableCellEditor {
	public abstract void open(KTable table, int col, int row, Rectangle bounds);
}
