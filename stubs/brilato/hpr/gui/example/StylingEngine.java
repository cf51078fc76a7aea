package brilato.hpr.gui.example;

import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.swt.widgets.Widget;
import org.w3c.dom.css.CSSStyleDeclaration;

/**
 * Stand-in for the workbench's CSS styling engine: only records the CSS class name on the widget;
 * no style sheet is applied here.
 */
public class StylingEngine implements IStylingEngine {
	public static final String CSS_CLASS_KEY = "org.eclipse.e4.ui.css.CssClassName";

	@Override
	public void setClassname(Object widget, String classname) {
		((Widget) widget).setData(CSS_CLASS_KEY, classname);
	}

	@Override
	public void setId(Object widget, String id) {
	}

	@Override
	public void setClassnameAndId(Object widget, String classname, String id) {
		setClassname(widget, classname);
	}

	@Override
	public void style(Object widget) {
	}

	@Override
	public CSSStyleDeclaration getStyle(Object widget) {
		return null;
	}
}
