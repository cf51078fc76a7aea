package brilato.structure.gui.composite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Composite on which a structure is shown; its listeners hear of selections and changes.
 */
public class DomainComposite extends Composite {
	/** Index of the selected alternative, -1 when none is selected. */
	public int selectionIndexAlternative = -1;

	public DomainComposite(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Notifies the SWT.Selection listeners: the event's data is the element, its text the selected content.
	 */
	public void notifySelectionChange(Object element, Object content) {
		Event event = new Event();
		event.data = element;
		event.text = String.valueOf(content);
		notifyListeners(SWT.Selection, event);
	}

	/**
	 * Creates the event for the SWT.Modify listeners, the element being its data.
	 */
	public Event generateModifyEvent(Object element) {
		Event event = new Event();
		event.type = SWT.Modify;
		event.widget = this;
		event.display = getDisplay();
		event.data = element;
		return event;
	}
}
