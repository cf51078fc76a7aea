package de.kupzog.ktable;

/**
 * Stand-in for KTable's cell selection adapter (de.kupzog.ktable, not served by any registry):
 * override what is to be heard.
 */
public class KTableCellSelectionAdapter {
	/** A click on a fixed cell. */
	public void fixedCellSelected(int col, int row, int statemask) {
	}
}
