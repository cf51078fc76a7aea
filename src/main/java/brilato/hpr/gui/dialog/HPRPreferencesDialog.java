/*
 * Builds a modal preferences dialog for choosing the random, complete and aggregate HPR functions
 * and the number of relations, and persists the choices to the brilato.hpr preference node.
 * Injected preference setters fill currentValues before the dialog opens; createDialogArea then
 * loads function names from the ASE service, builds one list viewer per category, hooks the
 * listeners and selects the stored values. Each list or spinner edit goes into the changes map,
 * analizeChanges drops entries equal to currentValues, and the Apply button is enabled only while
 * changes is non-empty. OK and Apply write the pending changes to the node and flush them; Restore
 * clears the node and resets the widgets from currentValues.
 */
package brilato.hpr.gui.dialog;

import brilato.ase.service.IASEService;
import brilato.hpr.gui.icons.Icons;
import brilato.hpr.gui.l10n.Messages;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.di.extensions.Preference;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.wb.swt.ResourceManager;
import org.osgi.service.prefs.BackingStoreException;

@SuppressWarnings("restriction")
public class HPRPreferencesDialog extends TitleAreaDialog{
	
	private static final String PLUGIN_ID = "brilato.hpr.gui";	
	private static final String DIALOG_CLASS_SHELL = "DialogClassShell";
	private static final int BUTTON_OK = IDialogConstants.OK_ID;
	private static final int BUTTON_CANCEL = IDialogConstants.CANCEL_ID;
	/**
	 * Custom button IDs passed to createButton and matched in buttonPressed, so they must differ
	 * from each other and from the OK and Cancel IDs.
	 */
	private static final int BUTTON_RESTORE = 7;
	private static final int BUTTON_APPLY = 10;
	/**
	 * Category names compared against each ASE function's category; they also key functionsByName.
	 */
	private static final String RANDOM_HPR_MODULE = "RandomHPR";
	private static final String COMPLETE_HPR_MODULE = "CompleteHPR";
	private static final String AGGREGATE_HPR_MODULE = "AggregateHPR";
	private static final int HPR_RANDOM_FUNCTION_LIST_MIN_Y = 100;
	private static final int HPR_COMPLETE_FUNCTION_LIST_MIN_Y = 100;
	private static final int HPR_AGGREGATE_FUNCTION_LIST_MIN_Y = 100;
	
	private Composite container;
	private ListViewer randomHPRFunctionListViewer;
	private ListViewer completeHPRFunctionListViewer;
	private ListViewer aggregateHPRFunctionListViewer;
	private Label spinnerLabel;
	private Spinner spinner;
	/**
	 * Last value read from the spinner; the modify listener stores it in changes as a String.
	 */
	private Integer spinnerValue;
	/**
	 * Maps a preference key to its pending value; a key stays here only while its value differs
	 * from currentValues.
	 */
	private Map<String, Object> changes;
	/**
	 * Maps a preference key to the value injected from the preference node, used as the baseline
	 * for detecting changes and for restoring widgets.
	 */
	private Map<String, Object> currentValues;
	/**
	 * Maps a category name to its sorted function names, built once per createDialogArea.
	 */
	private Map<String, List<String>> functionsByName;
	
	@Inject
	private IASEService aseService;
	
	@Inject @Translation
	private Messages messages;
	
	@Inject @Translation
	private Icons icons;
	
	@Inject
	private IStylingEngine engine;
	
	@Inject @Preference(nodePath="brilato.hpr")
	private IEclipsePreferences hprPreferences;
	
	private Logger logger;
	
	@Inject
	public void instantiateLogger(ILoggerProvider loggerProvider) {
		logger = loggerProvider.getClassLogger(getClass());
	}
	
	/**
	 * Injection can run before the dialog area exists, so currentValues is created lazily here
	 * rather than in a field initializer.
	 */
	@Inject
	private void setDefaultRandomHPRFunction(@Preference(nodePath="brilato.hpr", value="random.hpr.function") String randomHPRFunction) {
		getCurrentValues().put("random.hpr.function", randomHPRFunction);
	}
	
	@Inject
	private void setDefaultCompleteHPRFunction(@Preference(nodePath="brilato.hpr", value="complete.hpr.function") String completeHPRFunction) {
		getCurrentValues().put("complete.hpr.function", completeHPRFunction);
	}
	
	@Inject
	private void setDefaultAggregateHPRFunction(@Preference(nodePath="brilato.hpr", value="aggregation.hpr.function") String aggregateHPRFunction) {
		getCurrentValues().put("aggregation.hpr.function", aggregateHPRFunction);
	}
	
	@Inject
	private void setDefaultNumberOfRelations(@Preference(nodePath="brilato.hpr", value="number.of.relations") String numberOfRelations) {
		getCurrentValues().put("number.of.relations", numberOfRelations);
	}
	
	//Lazily creates the map holding the stored preference values.
	private Map<String, Object> getCurrentValues() {
		if(currentValues == null ) {
			currentValues = new HashMap<>();
		}
		return currentValues;
	}
	//Pending changes that differ from the stored preference values.
	private Map<String, Object> getChanges() {
		if(changes == null ) {
			changes = new HashMap<>();
		}
		return changes;
	}
	
	/**
	 * Create the dialog.
	 * @param shell
	 */
	@Inject
	public HPRPreferencesDialog(@Named("activeShell") Shell shell) {
		super(shell);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		
		// The order below matters: functionsByName must exist before the groups set their viewer
		// input, and the listeners are hooked before setSelection so the initial selection passes
		// through the change tracking.
		container = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.swtDefaults().applyTo(container);
		
		styleDialog();
		
		generateFunctionsByName();
		
		createRandomHPRFunctionGroup();
		createCompleteHPRFunctionGroup();
		createAggregateHPRFunctionGroup();
		
		hookListeners();
		
		setSelection();
		
		return container;
	}
	
	private void generateFunctionsByName() {
		
		functionsByName = new HashMap<>();
		
		functionsByName.put(RANDOM_HPR_MODULE, generateCategoryFunctionList(RANDOM_HPR_MODULE));
		functionsByName.put(COMPLETE_HPR_MODULE, generateCategoryFunctionList(COMPLETE_HPR_MODULE));
		functionsByName.put(AGGREGATE_HPR_MODULE, generateCategoryFunctionList(AGGREGATE_HPR_MODULE));
		
	}
	
	//Obtiene los nombres de las funciones de una categoria.
	private List<String> generateCategoryFunctionList(String category) {
		// Keeps only the functions whose category equals the given name and sorts their names with
		// String.compareTo, which is case-sensitive, so for example "b", "A", "a" becomes "A",
		// "a", "b"; a category with no functions gives an empty list.
		return aseService.getFunctions().values().stream()
						.filter(f -> f.getCategory().equals(category))
						.map(f -> f.getName())	//nombres de las funciones.
						.sorted((f1, f2) -> f1.compareTo(f2)) //ordena de manera alfabetica 
						.collect(Collectors.toList());
	}
	
	private void styleDialog() {
		engine.setClassname(getShell(), DIALOG_CLASS_SHELL);
		getShell().setText(messages.configure_hpr);
		setTitleImage(ResourceManager.getPluginImage(PLUGIN_ID, icons.modify_preferences));
		setTitle(messages.configure_hpr);
		setMessage(messages.configure_hpr_description, IMessageProvider.NONE);
	}

	private void createRandomHPRFunctionGroup() {
		Group randomHPRFunctionGroup = new Group(container, SWT.NONE);
		randomHPRFunctionGroup.setText(messages.random_hpr_function);
		GridDataFactory.swtDefaults().align(GridData.FILL, GridData.CENTER).grab(true, false).applyTo(randomHPRFunctionGroup);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(randomHPRFunctionGroup);
		randomHPRFunctionListViewer = new ListViewer(randomHPRFunctionGroup);
		// The list fills its group and keeps a minimum height of HPR_RANDOM_FUNCTION_LIST_MIN_Y
		// pixels.
		GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).minSize(0, HPR_RANDOM_FUNCTION_LIST_MIN_Y).grab(true, true).applyTo(randomHPRFunctionListViewer.getList());
		randomHPRFunctionListViewer.setContentProvider(ArrayContentProvider.getInstance());		
		randomHPRFunctionListViewer.setInput(functionsByName.get(RANDOM_HPR_MODULE));
		
		createSpinnerNumberOfRelations(randomHPRFunctionGroup);
	}
	
	private void createSpinnerNumberOfRelations(Group randomHPRFunctionGroup) {
		spinnerLabel = new Label(randomHPRFunctionGroup, SWT.NONE);
		spinnerLabel.setText("Number of Relations");
		spinner = new Spinner(randomHPRFunctionGroup, SWT.BORDER);
		
		// Precondition: the injected number.of.relations value must be a decimal integer string,
		// since Integer.parseInt throws NumberFormatException on null or non-numeric text.
		Integer numOfRelations = Integer.parseInt((String) getCurrentValues().get("number.of.relations"));
		
		spinner.setIncrement(1);
		// Whole numbers from 0 to 99999 in steps of 1, with no decimal digits shown.
		spinner.setMinimum(0);
		spinner.setMaximum(99999);
		spinner.setDigits(0);
		spinner.setSelection(numOfRelations);
		// The listener is added after the initial setSelection, so loading the stored value does
		// not pass through the listener and record a change.
		addSpinnersListeners();
	}
	
	private void addSpinnersListeners() {
		ModifyListener spinnerListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				Spinner sourceSpinner = (Spinner) e.getSource();
				if (sourceSpinner == spinner) {
					spinnerValue = sourceSpinner.getSelection();
				}
				// Stored as a String so that it can be compared with the injected String value and
				// cast to String in performChange.
				getChanges().put("number.of.relations", spinnerValue.toString());
				
				analizeChanges();
				
				configureButtons();
			}
		};
		spinner.addModifyListener(spinnerListener);
	}
	
	private void createCompleteHPRFunctionGroup() {
		Group completeHPRFunctionGroup = new Group(container, SWT.NONE);
		completeHPRFunctionGroup.setText(messages.complete_hpr_function);
		GridDataFactory.swtDefaults().align(GridData.FILL, GridData.CENTER).grab(true, false).applyTo(completeHPRFunctionGroup);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(completeHPRFunctionGroup);
		completeHPRFunctionListViewer = new ListViewer(completeHPRFunctionGroup);
		GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).minSize(0, HPR_COMPLETE_FUNCTION_LIST_MIN_Y).grab(true, true).applyTo(completeHPRFunctionListViewer.getList());
		completeHPRFunctionListViewer.setContentProvider(ArrayContentProvider.getInstance());		
		completeHPRFunctionListViewer.setInput(functionsByName.get(COMPLETE_HPR_MODULE));
	}
	
	private void createAggregateHPRFunctionGroup() {
		Group aggregateHPRFunctionGroup = new Group(container, SWT.NONE);
		aggregateHPRFunctionGroup.setText(messages.aggregate_hpr_function);
		GridDataFactory.swtDefaults().align(GridData.FILL, GridData.CENTER).grab(true, false).applyTo(aggregateHPRFunctionGroup);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(aggregateHPRFunctionGroup);
		aggregateHPRFunctionListViewer = new ListViewer(aggregateHPRFunctionGroup);
		GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).minSize(0, HPR_AGGREGATE_FUNCTION_LIST_MIN_Y).grab(true, true).applyTo(aggregateHPRFunctionListViewer.getList());
		aggregateHPRFunctionListViewer.setContentProvider(ArrayContentProvider.getInstance());		
		aggregateHPRFunctionListViewer.setInput(functionsByName.get(AGGREGATE_HPR_MODULE));
	}
	
	private void hookListeners() {
		hookRandomHPRFunctionSelectionListener();
		hookCompleteHPRFunctionSelectionListener();
		hookAggregateHPRFunctionSelectionListener();
	}
	
	private void hookRandomHPRFunctionSelectionListener() {
		randomHPRFunctionListViewer.addSelectionChangedListener(event -> {
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			// An empty selection is recorded as an empty string rather than null.
			String newRandomHPRFunction = !selection.isEmpty() ? (String) selection.getFirstElement() : "";
			getChanges().put("random.hpr.function", newRandomHPRFunction);
			analizeChanges();
			
			configureButtons();
		});
	}
	
	/**
	 * Removes every pending change whose value equals the stored value for its key. For example,
	 * if random.hpr.function is stored as "A", selecting "B" leaves {random.hpr.function: "B"} and
	 * enables Apply, and selecting "A" again removes that entry, so changes becomes empty and
	 * Apply is disabled.
	 */
	private void analizeChanges() {
		Stream<Map.Entry<String, Object>> stream = getChanges().entrySet().stream();
		stream = stream.filter(map -> getCurrentValues().containsKey(map.getKey()));
		stream = stream.filter(map -> areEquals(map.getValue(), getCurrentValues().get(map.getKey())));
		// The keys are collected into a list first, so the map is not modified while its entry
		// stream is still being read.
		List<String> toRemove = stream.map(map -> map.getKey())
									.collect(Collectors.toList());
		toRemove.forEach(getChanges()::remove);
	}

	/**
	 * Null-aware equality: two nulls are equal, and one null with one non-null value is not.
	 */
	private boolean areEquals(Object current, Object change) {
		if (current == null && change == null) {
			return true;
		}
		if (current != null && change != null) {
			return current.equals(change);
		}
		return false;
	}
	
	//Configuracion para deshabilitar o habilitar el boton
	private void configureButtons() {
		// Returns null while the button bar has not been built yet, for example when selection
		// events fire during createDialogArea, which the dialog runs before
		// createButtonsForButtonBar.
		Button applyButton = getButton(BUTTON_APPLY);
		// If there is a change... enable the button... otherwise disable the button.
		if(applyButton != null) {
			applyButton.setEnabled(thereAreChanges());	
		}
	}
	private boolean thereAreChanges() {
		return !getChanges().isEmpty();
	}
	
	private void hookCompleteHPRFunctionSelectionListener() {
		completeHPRFunctionListViewer.addSelectionChangedListener(event -> {
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			String newCompleteHPRFunction = !selection.isEmpty() ? (String) selection.getFirstElement() : "";
			getChanges().put("complete.hpr.function", newCompleteHPRFunction);
			analizeChanges();
			
			configureButtons();
		});
	}
	
	private void hookAggregateHPRFunctionSelectionListener() {
		aggregateHPRFunctionListViewer.addSelectionChangedListener(event -> {
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			String newAggregateHPRFunction = !selection.isEmpty() ? (String) selection.getFirstElement() : "";
			getChanges().put("aggregation.hpr.function", newAggregateHPRFunction);
			analizeChanges();
			
			configureButtons();
		});
	}

	private void setSelection() {
		randomHPRFunctionListViewer.setSelection(new StructuredSelection(getCurrentValues().get("random.hpr.function")));
		completeHPRFunctionListViewer.setSelection(new StructuredSelection(getCurrentValues().get("complete.hpr.function")));
		aggregateHPRFunctionListViewer.setSelection(new StructuredSelection(getCurrentValues().get("aggregation.hpr.function")));
	}
	
	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, BUTTON_OK, messages.button_ok, true);
		createButton(parent, BUTTON_CANCEL, messages.button_cancel, false);
		createButton(parent, BUTTON_RESTORE, messages.button_restore, false);
		createButton(parent, BUTTON_APPLY, messages.button_apply, false);
		// Sets the Apply button's initial state from whatever changes were recorded while the
		// dialog area was built.
		configureButtons();
	}
	
	//Event handler for when a button is pressed on the default button bar.
	@Override
	protected void buttonPressed(int buttonId) {
		if(BUTTON_OK == buttonId) {
			okPressed();
		} else if(BUTTON_CANCEL == buttonId) {
			cancelPressed();
		} else if(BUTTON_RESTORE == buttonId) {
			restorePressed();
		} else if(BUTTON_APPLY == buttonId) {
			applyPressed();
		}
	}

	//When the user hits OK the pending changes are written into the hprPreferences.
	@Override
	protected void okPressed() {
		// Pending changes are written before close, so OK saves the same values that Apply would.
		applyChanges();
		setReturnCode(OK);
		close();
	}
	//Va a tomar el mapa y va a llamar algo para cada llave lo que posteriormente eso actualizara el modelo.
	private void applyChanges() {
		// Each pending key is written and flushed, then the map is cleared and the Apply button is
		// disabled again.
		getChanges().forEach(this::performChange);
		getChanges().clear();
		configureButtons();
	}
	
	//Metodo que comprueba si es random, complete o aggregation function o el numero de relaciones.
	private void performChange(String key, Object change) {
		// Only these four keys are written; any other key left in changes is dropped by the clear
		// in applyChanges. Values are cast to String, which the listeners guarantee by storing
		// strings.
		if("random.hpr.function".equals(key) 
				|| "complete.hpr.function".equals(key)
					|| "aggregation.hpr.function".equals(key)
						|| "number.of.relations".equals(key)) {
			changeStringPreference(key, (String) change);
		}
	}
	//put this key and this value
	private void changeStringPreference(String key, String value) {
		hprPreferences.put(key, value);
		try {
			// Each key is flushed on its own, so a failure for one key is logged and the remaining
			// keys are still written.
			hprPreferences.flush(); //when we flush, make sure that this gets written to disk.
			
		} catch (BackingStoreException e) {
			logger.error(MessageFormat.format(messages.preferences_x_flush_fail, "brilato.hpr"));
		}
	}
	//When the user cancels the pending changes are not written to the preferences.
	@Override
	protected void cancelPressed() {
		// Pending changes are discarded along with the dialog, and the preference node is left
		// untouched.
		setReturnCode(CANCEL);
		close();
	}
	
	//When the user just clears the preferences you get back to the defaults.
	private void restorePressed() {
		restoreDefaults();
	}
	
	private void restoreDefaults() {
		try {
			// Removes every key in the brilato.hpr node, not only the four this dialog edits, and
			// flushes that removal.
			hprPreferences.clear();
			hprPreferences.flush();
		} catch (BackingStoreException e) {
			logger.error(MessageFormat.format(messages.preferences_x_clear_fail, "brilato.hpr"));
		}
		
		// Resets the spinner and the three lists from whatever currentValues holds at this point,
		// using the same integer parsing rule as when the spinner was built.
		spinner.setSelection(Integer.parseInt((String) getCurrentValues().get("number.of.relations")));
		setSelection();
	}

	private void applyPressed() {
		// Writes the pending changes but keeps the dialog open.
		applyChanges();
	}
}
