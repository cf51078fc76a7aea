/*
 * Shows the comparison of two HPRs, an initial and a final one, in the same header-row and
 * header-column KTable layout. A model is built only when both HPRs are set, and the table is
 * sized from the final HPR. The provider context is always marked non-editable and carries
 * generated labels x1..xn computed from the final HPR, not the alternatives passed in. Setting the
 * alternatives rebuilds the model only when their count changes. The selection setter can build
 * the model itself if no context exists yet.
 */
package brilato.hpr.gui.composite;

import brilato.hpr.HPR;
import brilato.hpr.gui.contentprovider.HPRContentProvider;
import brilato.structure.gui.composite.StructureComposite;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellSelectionAdapter;
import de.kupzog.ktable.SWTX;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.PreDestroy;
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

public class HPRDifferenceComposite extends StructureComposite {
	public static final String ID = "brilato.hpr.gui.simulation.composite";
	private static final String ABBREVIATION_PREFIX = "x";
	private static final String EXCEL_CURSOR = "/icons/tableCursor.gif";
	private static final int CELL_HEIGHT = 40;
	private static final int CELL_WIDTH = 40;
	private static final int FONT_SIZE = 7;
	/**
	 * Child of a fresh root context built in generateContentProvider; it stays null until both
	 * HPRs have been set at least once.
	 */
	private IEclipseContext contentProviderContext;
	@Inject @Optional private Display display;
	@Inject @Optional private IEclipseContext context;
	private KTable consensusTable;
	private HPRContentProvider consensusTableProvider;
	private HPR initialHPR = null;
	private HPR finalHPR = null;
	/**
	 * Cached labels derived from the final HPR's alternative count; these, not alternatives, are
	 * what the provider receives.
	 */
	private List<String> alternativesIndexes;

	public HPRDifferenceComposite() {
		alternatives = new ArrayList<>();
	}

	@Override
	public void createContents() {
		createConsensusTable();
	}

	private void createConsensusTable() {
		consensusTable = new KTable(domainComposite, 1074003968);
		// Set the GridData for this table
		consensusTable.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		setConsensusTableCursor();
		disableConsensusTableTraverse();
		addConsensusTableAlternativeSelectionListener();
	}

	private void setConsensusTableCursor() {
		// Set the Cursor
		Image excelCursor = SWTX.loadImageResource(display, EXCEL_CURSOR);
		Rectangle cursorBounds = excelCursor.getBounds();
		Point cursorSize = new Point(cursorBounds.width / 2, cursorBounds.height / 2);
		consensusTable.setDefaultCursor(new Cursor(display, excelCursor.getImageData(), 0, 0), cursorSize);
	}

	private void disableConsensusTableTraverse() {
		consensusTable.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
			}
		});
	}

	private void addConsensusTableAlternativeSelectionListener() {
		consensusTable.addCellSelectionListener(new KTableCellSelectionAdapter() {
			@Override
			public void fixedCellSelected(int col, int row, int statemask) {
				// Same header mapping as the single-HPR view: (col 0, row 2) gives 1 and (row 0,
				// col 5) gives 4. The corner gives -1, and other fixed cells change nothing. The
				// final HPR is reported as the source.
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
					domainComposite.notifySelectionChange(finalHPR, consensusTable.getModel().getContentAt(col, row));
				}
			}
		});
	}

	@Override
	public void setSelectionIndexAlternative(int selectionIndex) {
		domainComposite.selectionIndexAlternative = selectionIndex;
		// Without a context the model is built now; the selection index is stored first so
		// generateContentProvider picks it up. If either HPR is missing nothing is built.
		if (contentProviderContext == null) {
			updateHPR();
			updateLayout();
		} else {
			contentProviderContext.set("selectionIndex", selectionIndex);
			updateLayout();
		}
	}

	@Override
	public void setSelectionIndexCriterion(int selectionIndex) {
	}

	private void updateHPR() {
		disposeContext();
		// Both HPRs are needed because the provider gets both; the size comes from the final one,
		// e.g. 3 alternatives give 4x4.
		if ((initialHPR != null) && (finalHPR != null)) {
			consensusTable.setNumRowsVisibleInPreferredSize(finalHPR.getNumberOfAlternatives() + 1);
			consensusTable.setNumColsVisibleInPreferredSize(finalHPR.getNumberOfAlternatives() + 1);
			generateContentProvider();
			consensusTable.setModel(consensusTableProvider);
		}
	}

	/**
	 * Also runs as the pre-destroy hook when this object is managed by dependency injection.
	 */
	@PreDestroy
	private void disposeContext() {
		if (contentProviderContext != null) {
			contentProviderContext.dispose();
		}
	}

	private void generateContentProvider() {
		// Overwrites any injected context with a new root context.
		context = EclipseContextFactory.create();
		contentProviderContext = context.createChild();
		contentProviderContext.set("fontSize", FONT_SIZE);
		contentProviderContext.set("cellWidth", CELL_WIDTH);
		contentProviderContext.set("cellHeight", CELL_HEIGHT);
		// Always false here, which is why setEditable does nothing for this view.
		contentProviderContext.set("editable", false);
		contentProviderContext.set("selectionIndex", domainComposite.selectionIndexAlternative);
		contentProviderContext.set(List.class, getAlternativesIndexes());
		contentProviderContext.set("INITIAL_HPR", initialHPR);
		contentProviderContext.set("FINAL_HPR", finalHPR);
		contentProviderContext.set(KTable.class, consensusTable);
		consensusTableProvider = ContextInjectionFactory.make(HPRContentProvider.class, contentProviderContext);
	}

	private List<String> getAlternativesIndexes() {
		int numberOfAlternatives = finalHPR != null ? finalHPR.getNumberOfAlternatives() : 0;
		// Rebuilt only when the count changes, so an unchanged count reuses the same list
		// instance.
		if ((alternativesIndexes == null) || (alternativesIndexes.size() != numberOfAlternatives)) {
			alternativesIndexes = generateNAlternativesIndexes(numberOfAlternatives);
		}
		return alternativesIndexes;
	}

	private List<String> generateNAlternativesIndexes(int n) {
		// range excludes its upper bound, so n + 1 yields 1..n, e.g. n=3 gives x1, x2, x3; n=0
		// gives an empty list.
		return IntStream.range(1, n + 1).mapToObj(index -> new StringBuilder(ABBREVIATION_PREFIX).append(index).toString())
				.collect(Collectors.toList());
	}

	private void updateLayout() {
		consensusTable.requestLayout();
	}

	public void setHPRs(HPR initialHPR, HPR finalHPR) {
		this.initialHPR = initialHPR;
		this.finalHPR = finalHPR;
		updateHPR();
		updateLayout();
	}

	@Override
	public void setAlternatives(List<String> alternatives) {
		// Compared before the field is replaced, because the check reads the old list.
		boolean update = mustGenerateNewAlternativesIndexes(alternatives);
		this.alternatives = alternatives;
		if (update) {
			updateHPR();
			updateLayout();
		}
	}

	private boolean mustGenerateNewAlternativesIndexes(List<String> newAlternatives) {
		// A null list counts as 0, e.g. old null and new [a, b] triggers a rebuild, while two
		// lists of equal length with different names do not.
		int oldLength = alternatives == null ? 0 : alternatives.size();
		int newLength = newAlternatives == null ? 0 : newAlternatives.size();
		if (oldLength != newLength) {
			return true;
		}
		return false;
	}

	@Override
	public void setEditable(boolean editable) {
	}

	@Override
	public void setElements(Object... elements) {
		// elements[0] is the initial HPR, elements[1] the final HPR and elements[2] a
		// List<String>.
		setHPRs((HPR) elements[0], (HPR) elements[1]);
		setAlternatives((List<String>) elements[2]);
	}

	@Override
	public List<String> getAlternatives() {
		return alternatives;
	}

	@Override
	public List<String> getCriteria() {
		return null;
	}
}
