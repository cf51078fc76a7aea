package de.kupzog.ktable;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Point;

/**
 * Stand-in for KTable's default model (de.kupzog.ktable, not served by any registry): the table
 * reads through the do* methods of the subclass, and the model keeps the cell sizes.
 */
public abstract class KTableDefaultModel implements KTableModel {
	private final Map<Integer, Integer> columnWidths = new HashMap<>();
	private final Map<Integer, Integer> rowHeights = new HashMap<>();

	/** Forgets the cell sizes, which are then taken from the initial ones. */
	public void initialize() {
		columnWidths.clear();
		rowHeights.clear();
	}

	@Override
	public Object getContentAt(int col, int row) {
		return doGetContentAt(col, row);
	}

	@Override
	public void setContentAt(int col, int row, Object value) {
		doSetContentAt(col, row, value);
	}

	@Override
	public String getTooltipAt(int col, int row) {
		return doGetTooltipAt(col, row);
	}

	@Override
	public KTableCellEditor getCellEditor(int col, int row) {
		return doGetCellEditor(col, row);
	}

	@Override
	public KTableCellRenderer getCellRenderer(int col, int row) {
		return doGetCellRenderer(col, row);
	}

	@Override
	public int getRowCount() {
		return doGetRowCount();
	}

	@Override
	public int getColumnCount() {
		return doGetColumnCount();
	}

	public int getFixedRowCount() {
		return getFixedHeaderRowCount() + getFixedSelectableRowCount();
	}

	public int getFixedColumnCount() {
		return getFixedHeaderColumnCount() + getFixedSelectableColumnCount();
	}

	@Override
	public int getColumnWidth(int col) {
		return columnWidths.computeIfAbsent(col, this::getInitialColumnWidth);
	}

	@Override
	public int getRowHeight(int row) {
		return rowHeights.computeIfAbsent(row, r -> Math.max(getRowHeightMinimum(),
				r == 0 ? getInitialFirstRowHeight() : getInitialRowHeight(r)));
	}

	public abstract Object doGetContentAt(int col, int row);

	public abstract void doSetContentAt(int col, int row, Object value);

	public abstract String doGetTooltipAt(int col, int row);

	public abstract KTableCellEditor doGetCellEditor(int col, int row);

	public abstract KTableCellRenderer doGetCellRenderer(int col, int row);

	public abstract int doGetRowCount();

	public abstract int doGetColumnCount();

	public abstract int getFixedHeaderRowCount();

	public abstract int getFixedHeaderColumnCount();

	public abstract int getFixedSelectableRowCount();

	public abstract int getFixedSelectableColumnCount();

	public abstract boolean isColumnResizable(int col);

	public abstract boolean isRowResizable(int row);

	public abstract int getInitialFirstRowHeight();

	public abstract int getRowHeightMinimum();

	public abstract int getInitialColumnWidth(int column);

	public abstract int getInitialRowHeight(int row);

	public abstract boolean isHeaderCell(int col, int row);

	/** The cell that (col,row) is part of, or null when it stands alone. */
	public abstract Point doBelongsToCell(int col, int row);
}
