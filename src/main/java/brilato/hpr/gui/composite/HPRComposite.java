/*
 * Shows one HPR as a square KTable, with a header row and header column naming the alternatives,
 * inside domainComposite. Setting an HPR moves a shared property-change listener from the old HPR
 * to the new one. It then disposes the previous injection context and builds a new child context
 * holding display settings, the selection index, the labels, the HPR and the table, and
 * HPRContentProvider is injected from it as the table model. The selection, editable and
 * alternatives setters write into that same context and then request a layout, so they need a
 * context that only a non-null HPR creates. HPR changes reach domainComposite's Modify listeners
 * as SWT events.
 */
package brilato.hpr.gui.composite;

import brilato.hpr.HPR;
import brilato.hpr.gui.contentprovider.HPRContentProvider;
import brilato.structure.gui.composite.StructureComposite;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellSelectionAdapter;
import de.kupzog.ktable.SWTX;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class HPRComposite extends StructureComposite {
	public static final String ID = "brilato.hpr.gui.gdmp.composite";
	private static final String ABBREVIATION_PREFIX = "x";
	private static final String EXCEL_CURSOR = "/icons/tableCursor.gif";
	private static final int CELL_HEIGHT = 40;
	private static final int CELL_WIDTH = 40;
	private static final int FONT_SIZE = 8;
	/**
	 * Used for the cursor image and the Cursor, so it must be injected before createContents runs.
	 */
	@Inject @Optional private Display display;
	private HPR hpr;
	private KTable consensusTable;
	private HPRContentProvider consensusTableProvider;
	private PropertyChangeListener hprPropertyChangeListener;
	/**
	 * Defaults to true and is copied into each new content provider context.
	 */
	private boolean editable = true;
	/**
	 * Root context, replaced each time a content provider is generated; the provider reads from
	 * its child.
	 */
	private IEclipseContext context;
	private IEclipseContext contentProviderContext;

	public HPRComposite() {
		this.hpr = null;
	}

	@Override
	public void createContents() {
		createConsensusTable();
	}

	private void createConsensusTable() {
		consensusTable = new KTable(domainComposite, 1074003968);
		// Set the GridData for this table
		consensusTable.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		// The table must exist before the cursor and listeners are attached to it.
		setConsensusTableCursor();
		disableConsensusTableTraverse();
		addConsensusTableAlternativeSelectionListener();
	}

	private void disableConsensusTableTraverse() {
		// Vetoing the Return traversal keeps the key from being handled as a traversal, so the
		// table receives it.
		consensusTable.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
			}
		});
	}

	private void setConsensusTableCursor() {
		// Set the Cursor
		Image excelCursor = SWTX.loadImageResource(display, EXCEL_CURSOR);
		Rectangle cursorBounds = excelCursor.getBounds();
		// The size passed along is half the image in each direction, e.g. a 32x32 image gives
		// 16x16, while the hotspot is the top-left pixel (0,0).
		Point cursorSize = new Point(cursorBounds.width / 2, cursorBounds.height / 2);
		consensusTable.setDefaultCursor(new Cursor(display, excelCursor.getImageData(), 0, 0), cursorSize);
	}

	private void addConsensusTableAlternativeSelectionListener() {
		consensusTable.addCellSelectionListener(new KTableCellSelectionAdapter() {
			@Override
			public void fixedCellSelected(int col, int row, int statemask) {
				// Header clicks map to a zero-based alternative: (col 0, row 3) gives 2 and (row
				// 0, col 4) gives 3. The corner (0,0) gives -1. Any other fixed cell keeps the
				// current index, so it sends no notification.
				int index = domainComposite.selectionIndexAlternative;
				if ((col == 0) || (row == 0)) {
					if (col == 0) {
						index = row - 1;
					}
					if (row == 0) {
						index = col - 1;
					}
				}
				if (index != domainComposite.selectionIndexAlternative) {
					setSelectionIndexAlternative(index);
					domainComposite.notifySelectionChange(hpr, consensusTable.getModel().getContentAt(col, row));
				}
			}
		});
	}

	@Override
	public void setSelectionIndexAlternative(int selectionIndex) {
		domainComposite.selectionIndexAlternative = selectionIndex;
		// The provider reads the selection from the context, so updating it here is what the table
		// shows after the layout.
		contentProviderContext.set("selectionIndex", selectionIndex);
		updateLayout();
	}

	@Override
	public void setSelectionIndexCriterion(int selectionIndex) {
	}

	private void updateLayout() {
		consensusTable.requestLayout();
	}

	@Override
	public void setElements(Object... elements) {
		// Order matters: setHPR creates the context that setAlternatives then writes into;
		// elements[0] must be an HPR and elements[1] a List<String>.
		setHPR((HPR) elements[0]);
		setAlternatives((List<String>) elements[1]);
	}

	public void setHPR(HPR hpr) {
		setHPRWithPropertyChangeListeners(hpr);
		updateHPR();
		updateLayout();
	}

	private void updateHPR() {
		disposeContext();
		if (hpr != null) {
			// One header plus one row and column per alternative, e.g. 4 alternatives give a 5x5
			// preferred size.
			consensusTable.setNumRowsVisibleInPreferredSize(hpr.getNumberOfAlternatives() + 1);
			consensusTable.setNumColsVisibleInPreferredSize(hpr.getNumberOfAlternatives() + 1);
			generateContentProvider();
			consensusTable.setModel(consensusTableProvider);
		}
	}

	public void setAlternatives(List<String> alternatives) {
		this.alternatives = alternatives;
		contentProviderContext.set(List.class, getAlternatives());
		updateLayout();
	}

	private void setHPRWithPropertyChangeListeners(HPR hpr) {
		removeHPRPropertyChangeSupport();
		this.hpr = hpr;
		setHPRPropertyChangeSupport();
	}

	private void removeHPRPropertyChangeSupport() {
		if (this.hpr != null) {
			// Works only because the getter returns the same instance that was added earlier.
			this.hpr.removePropertyChangeListener(getHPRPropertyChangeListener());
		}
	}

	private PropertyChangeListener getHPRPropertyChangeListener() {
		if (hprPropertyChangeListener == null) {
			// Created once and reused, so adding and removing always refer to one object; it reads
			// the hpr field when an event fires, not when it was built.
			hprPropertyChangeListener = e -> {
				// Skips forwarding once domainComposite is disposed, so late HPR events after
				// teardown do nothing.
				if (!domainComposite.isDisposed()) {
					final Event event = domainComposite.generateModifyEvent(hpr);
					for (Listener listener : domainComposite.getListeners(SWT.Modify)) {
						listener.handleEvent(event);
					}
				}
			};
		}
		return hprPropertyChangeListener;
	}

	private void setHPRPropertyChangeSupport() {
		if (hpr != null) {
			hpr.addPropertyChangeListener(getHPRPropertyChangeListener());
		}
	}

	public void disposeContext() {
		if (contentProviderContext != null) {
			contentProviderContext.dispose();
		}
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		contentProviderContext.set("editable", editable);
		updateLayout();
	}

	public void generateContentProvider() {
		context = EclipseContextFactory.create();
		contentProviderContext = context.createChild();
		contentProviderContext.set("fontSize", FONT_SIZE);
		contentProviderContext.set("cellWidth", CELL_WIDTH);
		contentProviderContext.set("cellHeight", CELL_HEIGHT);
		contentProviderContext.set("editable", editable);
		contentProviderContext.set("selectionIndex", domainComposite.selectionIndexAlternative);
		contentProviderContext.set(List.class, getAlternatives());
		contentProviderContext.set("PROVIDER_HPR", hpr);
		contentProviderContext.set(KTable.class, consensusTable);
		consensusTableProvider = ContextInjectionFactory.make(HPRContentProvider.class, contentProviderContext);
	}

	public List<String> getAlternatives() {
		// If the label count differs from the HPR's alternative count, the labels are replaced by
		// generated ones. A null HPR counts as 0 and empties the list.
		if (alternatives == null) alternatives = new ArrayList<>();
		int numberOfAlternatives = hpr != null ? hpr.getNumberOfAlternatives() : 0;
		if (numberOfAlternatives != alternatives.size()) {
			autogenerateAlternatives();
		}
		return alternatives;
	}

	private void autogenerateAlternatives() {
		int numberOfAlternatives = hpr != null ? hpr.getNumberOfAlternatives() : 0;
		alternatives.clear();
		// Labels are one-based, e.g. 3 alternatives give x1, x2, x3.
		for (int i = 1; i <= numberOfAlternatives; i++) {
			alternatives.add(new StringBuilder(ABBREVIATION_PREFIX).append(i).toString());
		}
	}

	@Override
	public List<String> getCriteria() {
		return null;
	}
}
