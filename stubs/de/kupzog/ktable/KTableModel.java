package de.kupzog.ktable;

/**
 * Stand-in for KTable's model interface (de.kupzog.ktable, not served by any registry):
 * what the KTable stand-in reads from and writes to a model.
 */
public interface KTableModel {
	Object getContentAt(int col, int row);

	void setContentAt(int col, int row, Object value);

	String getTooltipAt(int col, int row);

	KTableCellEditor getCellEditor(int col, int row);

	KTableCellRenderer getCellRenderer(int col, int row);

	boolean isFixedCell(int col, int row);

	int getRowCount();

	int getColumnCount();

	/**
	 * Unlike KTable's model, sizes have no setters here.
	 */
	int getColumnWidth(int col);

	int getRowHeight(int row);
}
