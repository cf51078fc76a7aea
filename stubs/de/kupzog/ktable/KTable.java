/*
 * A canvas that lays out every cell from the client area's top-left corner by summing the model's
 * widths and heights, with no scrolling, whereas KTable scrolls its cells.
 */
package de.kupzog.ktable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Stand-in for de.kupzog.ktable's KTable, which no registry serves: a canvas that draws each cell
 * of its model with the model's renderer, size and content; a click on a fixed cell reaches the
 * cell selection listeners, a double-click or Enter opens the cell's editor, and the pointer
 * shows the model's tooltip.
 */
public class KTable extends Canvas {
	private KTableModel model;
	private final List<KTableCellSelectionAdapter> cellSelectionListeners = new ArrayList<>();
	private int numRowsVisible;
	private int numColsVisible;
	private Point focusCell;

	public KTable(Composite parent, int style) {
		super(parent, style);
		addPaintListener(e -> paint(e.gc));
		addListener(SWT.MouseDown, this::cellClicked);
		addListener(SWT.MouseDoubleClick, e -> openEditor(cellAt(e.x, e.y)));
		addListener(SWT.KeyDown, e -> {
			if (e.character == SWT.CR) {
				openEditor(focusCell);
			}
		});
		addListener(SWT.MouseMove, e -> {
			Point cell = cellAt(e.x, e.y);
			String tooltip = cell == null ? null : model.getTooltipAt(cell.x, cell.y);
			if (!Objects.equals(tooltip, getToolTipText())) {
				setToolTipText(tooltip);
			}
		});
	}

	public void setModel(KTableModel model) {
		this.model = model;
		redraw();
	}

	public KTableModel getModel() {
		return model;
	}

	public void setDefaultCursor(Cursor cursor, Point hotspot) {
		setCursor(cursor);
	}

	public void addCellSelectionListener(KTableCellSelectionAdapter listener) {
		cellSelectionListeners.add(listener);
	}

	public void setNumRowsVisibleInPreferredSize(int numRows) {
		numRowsVisible = numRows;
	}

	public void setNumColsVisibleInPreferredSize(int numCols) {
		numColsVisible = numCols;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int width = 0;
		int height = 0;
		if (model != null) {
			for (int col = 0; col < Math.min(numColsVisible, model.getColumnCount()); col++) {
				width += model.getColumnWidth(col);
			}
			for (int row = 0; row < Math.min(numRowsVisible, model.getRowCount()); row++) {
				height += model.getRowHeight(row);
			}
		}
		return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
	}

	/** The bounds of the cell in the table's client area. */
	private Rectangle getCellRect(int col, int row) {
		int x = 0;
		int y = 0;
		for (int c = 0; c < col; c++) {
			x += model.getColumnWidth(c);
		}
		for (int r = 0; r < row; r++) {
			y += model.getRowHeight(r);
		}
		return new Rectangle(x, y, model.getColumnWidth(col), model.getRowHeight(row));
	}

	private Point cellAt(int x, int y) {
		if (model == null || x < 0 || y < 0) {
			return null;
		}
		int col = 0;
		while (col < model.getColumnCount() && x >= model.getColumnWidth(col)) {
			x -= model.getColumnWidth(col++);
		}
		int row = 0;
		while (row < model.getRowCount() && y >= model.getRowHeight(row)) {
			y -= model.getRowHeight(row++);
		}
		return col < model.getColumnCount() && row < model.getRowCount() ? new Point(col, row) : null;
	}

	private void paint(GC gc) {
		gc.setBackground(getBackground());
		gc.fillRectangle(getClientArea());
		if (model == null) {
			return;
		}
		for (int col = 0; col < model.getColumnCount(); col++) {
			for (int row = 0; row < model.getRowCount(); row++) {
				model.getCellRenderer(col, row).drawCell(gc, getCellRect(col, row), model.getContentAt(col, row));
			}
		}
	}

	private void cellClicked(Event event) {
		Point cell = cellAt(event.x, event.y);
		if (cell == null) {
			return;
		}
		focusCell = cell;
		if (model.isFixedCell(cell.x, cell.y)) {
			// A click on a non-fixed cell notifies no listener here, whereas KTable calls
			// cellSelected on its listeners.
			for (KTableCellSelectionAdapter listener : new ArrayList<>(cellSelectionListeners)) {
				listener.fixedCellSelected(cell.x, cell.y, event.stateMask);
			}
		}
	}

	private void openEditor(Point cell) {
		KTableCellEditor editor = cell == null ? null : model.getCellEditor(cell.x, cell.y);
		if (editor != null) {
			editor.open(this, cell.x, cell.y, getCellRect(cell.x, cell.y));
		}
	}
}
