package de.kupzog.ktable.editors;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Text;

/**
 * Stand-in for KTable's text cell editor (de.kupzog.ktable, not served by any registry): Enter
 * writes the text into the model, Escape or leaving the field drops it.
 */
public class KTableCellEditorText extends KTableCellEditor {
	@Override
	public void open(KTable table, int col, int row, Rectangle bounds) {
		Text text = new Text(table, SWT.NONE);
		text.setText(String.valueOf(table.getModel().getContentAt(col, row)));
		text.setBounds(bounds);
		text.selectAll();
		text.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN || e.detail == SWT.TRAVERSE_ESCAPE) {
				e.doit = false;
				String value = text.getText();
				table.setFocus();
				text.dispose();
				if (e.detail == SWT.TRAVERSE_RETURN) {
					table.getModel().setContentAt(col, row, value);
				}
			}
		});
		text.addListener(SWT.FocusOut, e -> text.dispose());
		text.setFocus();
	}
}
