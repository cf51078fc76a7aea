package de.kupzog.ktable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Stand-in for KTable's cell renderer (de.kupzog.ktable, not served by any registry): paints a
 * cell's background, its grid lines and its content centred within the cell, in its colours and font.
 */
public class KTableCellRenderer {
	private Color foreground;
	private Color background;
	private Font font;

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/** KTable's alignment flags: this stand-in centres every cell. */
	public void setAlignment(int alignment) {
	}

	public void drawCell(GC gc, Rectangle bounds, Object content) {
		gc.setBackground(background);
		gc.fillRectangle(bounds);
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		gc.setFont(font);
		gc.setForeground(foreground);
		String text = String.valueOf(content);
		Point size = gc.textExtent(text, SWT.DRAW_DELIMITER);
		gc.setClipping(bounds);
		gc.drawText(text, bounds.x + (bounds.width - size.x) / 2, bounds.y + (bounds.height - size.y) / 2,
				SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
		gc.setClipping((Rectangle) null);
	}
}
