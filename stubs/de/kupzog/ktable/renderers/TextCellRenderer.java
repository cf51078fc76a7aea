package de.kupzog.ktable.renderers;

import de.kupzog.ktable.KTableCellRenderer;

/**
 * Stand-in for KTable's renderer of ordinary cells (de.kupzog.ktable, not served by any registry);
 * KTable's style flags are not read by this stand-in.
 */
public class TextCellRenderer extends KTableCellRenderer {
	public TextCellRenderer(int style) {
	}
}
