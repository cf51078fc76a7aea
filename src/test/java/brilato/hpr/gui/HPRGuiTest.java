/*
 * Drives the HPR plug-in's SWT pieces on the e4 runtime that HPRExample boots: the class start
 * boots the framework once and builds one shared application context with a test shell as
 * activeShell, and each test makes its object by injection from that context. The tests check the
 * command's enablement against the GDMP selection, the preferences dialog's apply, restore and
 * cancel against the brilato.hpr preference node and its file, the editable matrix with its
 * reciprocal cells, header selection and read-only mode, and the difference table. Widgets are
 * driven by firing SWT events at them directly, with no real input.
 */
package brilato.hpr.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.gdmp.service.IGDMPService;
import brilato.hpr.HPR;
import brilato.hpr.gui.command.ModifyHPRPreferences;
import brilato.hpr.gui.composite.HPRComposite;
import brilato.hpr.gui.composite.HPRDifferenceComposite;
import brilato.hpr.gui.dialog.HPRPreferencesDialog;
import brilato.hpr.gui.example.GDMPService;
import brilato.hpr.gui.example.HPRExample;
import brilato.hpr.valuation.ExpertDegree;
import brilato.hpr.valuation.HesitantNumericValuation;
import brilato.structure.gui.composite.DomainComposite;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableModel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.launch.Framework;
import org.osgi.service.prefs.Preferences;

/** The table, the difference view, the command and the preferences dialog, on the runtime booted as HPRExample boots it. */
class HPRGuiTest {
	private static Framework framework;
	private static Display display;
	private static Shell shell;
	private static IEclipseContext context;

	/**
	 * The Display is made before the context because createContext stores it; the shell goes under
	 * the activeShell key, the key HPRExample.openWindow also sets.
	 */
	@BeforeAll
	static void start() throws Exception {
		display = new Display();
		framework = HPRExample.startFramework();
		context = HPRExample.createContext(framework, display);
		shell = new Shell(display);
		context.set("activeShell", shell);
	}

	@AfterAll
	static void stop() {
		// Disposing the display also disposes every widget made on it, the test shell included,
		// before the framework stops.
		display.dispose();
		HPRExample.stopFramework(framework);
	}

	@Test
	void modifyHPRPreferencesIsEnabledOnlyForAnHPRAndOpensTheDialog() {
		ModifyHPRPreferences command = ContextInjectionFactory.make(ModifyHPRPreferences.class, context);
		GDMPService gdmpService = (GDMPService) context.get(IGDMPService.class);
		// createContext starts the context with a selection of structure brilato.HPR, so the
		// command is enabled before any change.
		assertTrue((Boolean) ContextInjectionFactory.invoke(command, CanExecute.class, context));
		// IGDMPElement has only getStructure, so a lambda is an element; another structure, and
		// then no selection at all, both disable the command.
		gdmpService.setSelection(() -> "brilato.FPR");
		assertFalse((Boolean) ContextInjectionFactory.invoke(command, CanExecute.class, context));
		gdmpService.setSelection(null);
		assertFalse((Boolean) ContextInjectionFactory.invoke(command, CanExecute.class, context));
		// The HPR selection is put back before Execute, and for the later tests that share the
		// context.
		gdmpService.setSelection(() -> HPRExample.HPR_STRUCTURE);

		List<String> titles = new ArrayList<>();
		// The assertion can only see the title if Execute runs an event loop while the dialog is
		// open: this task, queued beforehand, runs inside that loop, records the text of each
		// shell other than the test shell and closes it, which lets Execute return.
		display.asyncExec(() -> Arrays.stream(display.getShells()).filter(s -> s != shell).forEach(s -> {
			titles.add(s.getText());
			s.close();
		}));
		ContextInjectionFactory.invoke(command, Execute.class, context);
		assertEquals(List.of("HPR preferences"), titles);
	}

	@Test
	void preferencesDialogAppliesRestoresAndCancels() throws Exception {
		// Clearing the node drops any value stored by an earlier run in the instance area, so the
		// dialog starts from the default values.
		Preferences node = InstanceScope.INSTANCE.getNode("brilato.hpr");
		node.clear();
		HPRPreferencesDialog dialog = ContextInjectionFactory.make(HPRPreferencesDialog.class, context);
		// With blocking off, JFace's open returns at once, so the test can reach the dialog's
		// widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Lists come in widget-tree order; the later checks show list 0 is stored under
		// random.hpr.function and list 2 under aggregation.hpr.function.
		List<org.eclipse.swt.widgets.List> lists = descendants(dialog.getShell(), org.eclipse.swt.widgets.List.class);
		assertArrayEquals(new String[] { "NormalRandom", "UniformRandom" }, lists.get(0).getItems());
		assertArrayEquals(new String[] { "AdditiveConsistency", "MultiplicativeConsistency" }, lists.get(1).getItems());
		assertArrayEquals(new String[] { "ArithmeticMean", "OWA" }, lists.get(2).getItems());
		assertArrayEquals(new String[] { "UniformRandom" }, lists.get(0).getSelection());
		assertArrayEquals(new String[] { "AdditiveConsistency" }, lists.get(1).getSelection());
		assertArrayEquals(new String[] { "ArithmeticMean" }, lists.get(2).getSelection());
		Spinner spinner = descendants(dialog.getShell(), Spinner.class).get(0);
		assertEquals(5, spinner.getSelection());
		// Apply stays disabled until a widget changes.
		Button apply = button(dialog, "Apply");
		assertFalse(apply.isEnabled());

		// SWT's setSelection sends no event, so the helper fires Selection itself; index 1 of the
		// aggregation list is OWA.
		select(lists.get(2), 1);
		assertTrue(apply.isEnabled());
		click(apply);
		assertEquals("OWA", node.get("aggregation.hpr.function", null));
		// Apply also flushes the node: the file where Eclipse's instance scope keeps node
		// brilato.hpr, under the instance area, already holds the new value.
		assertTrue(Files.readString(Paths.get(System.getProperty("brilato.instance.area"), ".metadata", ".plugins",
				"org.eclipse.core.runtime", ".settings", "brilato.hpr.prefs")).contains("aggregation.hpr.function=OWA"));

		spinner.setSelection(7);
		// The Modify event marks the dialog as changed, so Restore Defaults has a spinner value to
		// undo.
		spinner.notifyListeners(SWT.Modify, new Event());
		click(button(dialog, "Restore Defaults"));
		// The node has no key after Restore Defaults, rather than the default value stored in it;
		// list and spinner are back to ArithmeticMean and 5 and Apply is disabled again.
		assertNull(node.get("aggregation.hpr.function", null));
		assertArrayEquals(new String[] { "ArithmeticMean" }, lists.get(2).getSelection());
		assertEquals(5, spinner.getSelection());
		assertFalse(apply.isEnabled());

		select(lists.get(0), 0);
		// A change followed by Cancel never reaches the node.
		click(button(dialog, "Cancel"));
		assertNull(node.get("random.hpr.function", null));
	}

	@Test
	void hprMatrixSetsTheTypedValuesAndTheirReciprocal() {
		HPR hpr = new HPR(3);
		HPRComposite composite = ContextInjectionFactory.make(HPRComposite.class, context);
		DomainComposite domain = composite.createDomainComposite(shell);
		// Row and column 0 are headers, so matrix cell (i,j) is table cell (col j+1, row i+1), and
		// the headers label the alternatives x1, x2, x3 by position, not by name.
		composite.setElements(hpr, new ArrayList<>(List.of("Car", "Bike", "Bus")));
		List<Event> modifications = new ArrayList<>();
		domain.addListener(SWT.Modify, modifications::add);
		KTable table = (KTable) domain.getChildren()[0];
		KTableModel model = table.getModel();

		// Typed text is comma-separated degrees, numbered as experts 1 and 2 by position;
		// "0.3,0.5" at (0,1) writes 1-0.7 and 2-0.5 into (1,0) and fires exactly one Modify.
		model.setContentAt(2, 1, "0.3,0.5");
		assertEquals("{0.3,0.5}", model.getContentAt(2, 1));
		assertEquals("{0.7,0.5}", model.getContentAt(1, 2));
		assertEquals("{1-SEPARATOR-0.7_SEPARATOR_2-SEPARATOR-0.5}", hpr.getStringHesitantValuation(1, 0));
		// The tooltip is row label, column label, a tab and the cell's set.
		assertEquals("x1/x2 - \t{0.3,0.5}", model.getTooltipAt(2, 1));
		assertEquals(1, modifications.size());
		// A degree above 1, a non-number and a set with one bad entry are each rejected whole: the
		// cell keeps {0.3,0.5} and no Modify is fired.
		for (String input : new String[] { "1.5", "abc", "0.3,x" }) {
			model.setContentAt(2, 1, input);
		}
		assertEquals("{0.3,0.5}", model.getContentAt(2, 1));
		assertEquals(1, modifications.size());
		// Empty input clears both the cell and its reciprocal, which the model then shows as an
		// empty string, not {}.
		model.setContentAt(2, 1, "");
		assertEquals("", model.getContentAt(1, 2));

		List<Event> selections = new ArrayList<>();
		domain.addListener(SWT.Selection, selections::add);
		// Before any selection the cells share one renderer instance; once the header of column 2
		// is clicked, that column's cells get one of their own.
		assertSame(model.getCellRenderer(3, 1), model.getCellRenderer(2, 1));
		clickHeader(table, 2);
		// Column 2 is alternative index 1 because column 0 holds the headers; the Selection event
		// carries its label x2.
		assertEquals(1, domain.selectionIndexAlternative);
		assertEquals("x2", selections.get(0).text);
		assertNotSame(model.getCellRenderer(3, 1), model.getCellRenderer(2, 1));

		// After setEditable(false) no cell of the 4 by 4 table, headers included, has an editor;
		// cell % 4 walks the columns and cell / 4 the rows.
		composite.setEditable(false);
		for (int cell = 0; cell < 16; cell++) {
			assertNull(model.getCellEditor(cell % 4, cell / 4));
		}
	}

	@Test
	void differenceViewShowsTheInitialSetItsMarksAndTheFinalSet() {
		HPR initialHPR = new HPR(2);
		HPR finalHPR = new HPR(2);
		initialHPR.setValueSymmetrically(0, 1,
				new HesitantNumericValuation(List.of(new ExpertDegree(1, 0.3f), new ExpertDegree(2, 0.5f))));
		finalHPR.setValueSymmetrically(0, 1, new HesitantNumericValuation(List.of(new ExpertDegree(1, 0.4f))));
		HPRDifferenceComposite difference = ContextInjectionFactory.make(HPRDifferenceComposite.class, context);
		DomainComposite domain = difference.createDomainComposite(shell);
		// setElements takes the initial HPR, then the final one, then the alternatives.
		difference.setElements(initialHPR, finalHPR, List.of("Car", "Bike"));
		KTable table = (KTable) domain.getChildren()[0];

		// A difference cell joins three lines with newlines: the initial set, a line of marks and
		// the final set; the difference table gives no cell an editor.
		assertEquals("{0.3,0.5}\n\u25BC\u25BC\n{0.4}", table.getModel().getContentAt(2, 1));
		assertNull(table.getModel().getCellEditor(2, 1));
		// Header column 1 selects alternative index 0.
		clickHeader(table, 1);
		assertEquals(0, domain.selectionIndexAlternative);
	}

	/** A click on the header of column col; cells are 40 pixels wide. */
	private static void clickHeader(KTable table, int col) {
		Event click = new Event();
		// x = col * 40 + 20 is the middle of column col, for example 100 for col 2, and y = 20
		// falls inside header row 0; only a MouseDown is sent.
		click.x = col * 40 + 20;
		click.y = 20;
		click.button = 1;
		table.notifyListeners(SWT.MouseDown, click);
	}

	private static void select(org.eclipse.swt.widgets.List list, int index) {
		list.setSelection(index);
		list.notifyListeners(SWT.Selection, new Event());
	}

	private static void click(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Finds a dialog button by its label; get throws when no button has it.
	 */
	private static Button button(HPRPreferencesDialog dialog, String text) {
		return descendants(dialog.getShell(), Button.class).stream().filter(b -> text.equals(b.getText())).findFirst()
				.get();
	}

	/**
	 * Depth-first walk of every widget under parent, in getChildren order, so the test's list
	 * indexes follow the dialog's widget tree.
	 */
	private static <T> List<T> descendants(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(descendants((Composite) child, type));
			}
		}
		return found;
	}
}
