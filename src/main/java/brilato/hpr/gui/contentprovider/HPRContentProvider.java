/*
 * Presents a square pairwise-preference matrix over the injected alternatives as a KTable model,
 * with one header row and one header column labelled x1, x2, and so on. Body cell (row, col) maps
 * to entry (row-1, col-1) of an HPR, shown as a braced list of hesitant values. Editing is limited
 * to the upper triangle when the injected editable flag is set, and each edit is written
 * symmetrically into the provider HPR. If both an initial and a final HPR are injected, each cell
 * instead stacks the initial and final valuations for comparison. The selected alternative's row
 * and column are drawn with alternate renderers.
 */
package brilato.hpr.gui.contentprovider;

import brilato.hpr.HPR;
import brilato.hpr.gui.l10n.Messages;
import brilato.hpr.valuation.ExpertDegree;
import brilato.hpr.valuation.HesitantNumericValuation;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableDefaultModel;
import de.kupzog.ktable.editors.KTableCellEditorText;
import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class HPRContentProvider extends KTableDefaultModel {
	/**
	 * Whole input must begin with a decimal number that contains a dot, such as ".5" or "0.5",
	 * that is not directly followed by a sign, digit or dot, and may then continue freely;
	 * "0.3,0.8" matches, while "1" and "0.5.2" do not.
	 */
	static final String HESITANT_NUMBER_REGEX = "([+-]?\\d*\\.\\d+)(?![-+0-9\\.])(.)*+";

	/**
	 * Context keys; the injected fields and methods below look their values up under these names.
	 */
	public static final String INITIAL_HPR = "INITIAL_HPR";
	public static final String FINAL_HPR = "FINAL_HPR";
	public static final String PROVIDER_HPR = "PROVIDER_HPR";
	public static final String ABBREVIATION_PREFIX = "x";
	public static final String FONT_SIZE_KEY = "fontSize";
	public static final String CELL_WIDTH_KEY = "cellWidth";
	public static final String CELL_HEIGHT_KEY = "cellHeight";
	public static final String EDITABLE = "editable";
	public static final String SELECTION_INDEX = "selectionIndex";

	/**
	 * Each look comes as a normal and a selected variant, and both are styled in setDesign.
	 */
	private TextCellRenderer textRenderer = new TextCellRenderer(1073741840);
	private FixedCellRenderer fixedRenderer = new FixedCellRenderer(5);
	private FixedCellRenderer fixedRenderersInTable = new FixedCellRenderer(4);

	private TextCellRenderer selectedTextRenderer = new TextCellRenderer(
			1073741840);
	private FixedCellRenderer selectedFixedRenderer = new FixedCellRenderer(5);
	private FixedCellRenderer selectedFixedRenderersInTable = new FixedCellRenderer(
			4);

	@Inject
	@Named(FONT_SIZE_KEY)
	private Integer fontSize;

	@Inject
	@Named(CELL_WIDTH_KEY)
	private Integer cellWidth;

	@Inject
	@Named(CELL_HEIGHT_KEY)
	private Integer cellHeight;

	@Inject
	private List<String> alternatives;

	/**
	 * Target of all edits, and the source for display unless the initial and final relations are
	 * both present.
	 */
	@Inject
	@Optional
	@Named(PROVIDER_HPR)
	private HPR hpr;
	
	@Inject
	@Optional
	@Named(INITIAL_HPR)
	private HPR initialHPR;
	
	@Inject
	@Optional
	@Named(FINAL_HPR)
	private HPR finalHPR;

	@Inject
	private KTable parent;

	@Inject
	@Translation
	private Messages messages;

	private Boolean editable;
	private Integer selectionIndex;

	/**
	 * E4 injects fields before methods, so parent is set here; the redraw lets a later change of
	 * the context value show at once.
	 */
	@Inject
	private void setEditable(@Optional @Named(EDITABLE) boolean editable) {
		this.editable = editable;
		parent.redraw();
	}

	@Inject
	private void setSelection(@Optional @Named(SELECTION_INDEX) int selection) {
		this.selectionIndex = selection;
		parent.redraw();

	}

	/**
	 * Styling runs after injection because it needs the injected font name and font size.
	 */
	@PostConstruct
	public void configTheme() {
		initialize();
		setDesign();
	}

	private void setDesign() {
		textRenderer.setForeground(ResourceManager.getColor(59, 89, 152));
		textRenderer.setBackground(ResourceManager.getColor(255, 255, 255));
		textRenderer.setAlignment(55);
		textRenderer.setFont(SWTResourceManager.getFont(messages.font_hpr,
				fontSize, SWT.NORMAL));

		fixedRenderer.setForeground(ResourceManager.getColor(255, 255, 255));
		fixedRenderer.setBackground(ResourceManager.getColor(
				139, 157, 195));
		fixedRenderer.setAlignment(55);
		fixedRenderer.setFont(SWTResourceManager.getFont(messages.font_hpr,
				fontSize, SWT.BOLD));

		fixedRenderersInTable.setForeground(ResourceManager.getColor(59, 89,
				152));
		fixedRenderersInTable.setBackground(ResourceManager.getColor(223, 227,
				238));
		fixedRenderersInTable.setAlignment(55);
		fixedRenderersInTable.setFont(SWTResourceManager.getFont(
				messages.font_hpr, fontSize, SWT.NORMAL));

		selectedTextRenderer
				.setForeground(ResourceManager.getColor(59, 89, 152));
		selectedTextRenderer.setBackground(ResourceManager.getColor(206, 217,
				238));
		selectedTextRenderer.setAlignment(55);
		selectedTextRenderer.setFont(SWTResourceManager.getFont(
				messages.font_hpr, fontSize, SWT.NORMAL));

		selectedFixedRenderer.setForeground(ResourceManager.getColor(247, 247,
				247));
		selectedFixedRenderer.setBackground(ResourceManager
				.getColor(0, 94, 255));
		selectedFixedRenderer.setAlignment(55);
		selectedFixedRenderer.setFont(SWTResourceManager.getFont(
				messages.font_hpr, fontSize, SWT.BOLD));

		selectedFixedRenderersInTable.setForeground(ResourceManager.getColor(
				59, 89, 152));
		selectedFixedRenderersInTable.setBackground(ResourceManager.getColor(
				164, 191, 238));
		selectedFixedRenderersInTable.setAlignment(55);
		selectedFixedRenderersInTable.setFont(SWTResourceManager.getFont(
				messages.font_hpr, fontSize, SWT.NORMAL));
	}

	@Override
	public Object doGetContentAt(int col, int row) {
		if (col == 0 && row == 0)
			return "";
		if (col == row)
			return "-";

		Object content;
		try {
			if (col == 0) {
				content = alternativeAbbreviation(row);
			} else if (row == 0) {
				content = alternativeAbbreviation(col);
			} else {
				// Comparison mode gives three lines: the initial valuation, one down-arrow per
				// hesitant value of the initial entry, then the final valuation.
				if (initialHPR != null && finalHPR != null) {
					content = initialHPR.getStringHesitantValuation(row-1, col-1);
					content = replaceSeparatorHesitantNumericValuation(content.toString());
					content += "\n";
					int numValues = initialHPR.getValue(col-1,row-1).getNumHesitantValues();
					for(int i = 0 ; i < numValues; i++) {
						content += "\u25BC";
					}

					content += "\n";
					content += replaceSeparatorHesitantNumericValuation(finalHPR.getStringHesitantValuation(row-1, col-1));
				} else {
					content = hpr.getStringHesitantValuation(row-1, col-1);
					content = replaceSeparatorHesitantNumericValuation(content.toString());
				}
			}
			// Any exception, including an unparsable valuation string, leaves the cell empty
			// instead of breaking the paint.
			if ("NaN".equals(content.toString()))
				content = "";
		} catch (Exception e) {
			content = "";
		}
		return content;
	}

	private static String alternativeAbbreviation(int pos) {
		return ABBREVIATION_PREFIX + pos;
	}

	@Override
	public KTableCellEditor doGetCellEditor(int col, int row) {
		if (isFixedCell(col, row)) {
			return null;
		}
		return new KTableCellEditorText();
	}

	@Override
	public void doSetContentAt(int col, int row, Object value) {
		String stringValue = ((String) value).trim();
		if (stringValue.isEmpty()) {
			stringValue = "NaN";
			hpr.setValueSymmetrically(row - 1, col - 1, new HesitantNumericValuation(new LinkedList<ExpertDegree>()));

		} else if (stringValue.matches(HESITANT_NUMBER_REGEX)) {
			String[] values = stringValue.split(",");
			List<ExpertDegree> hesitantValues = new LinkedList<ExpertDegree>();
			int i = 1;
			for (String token : values) {
				float hesitantValue;
				try {
					// Float.parseFloat ignores the spaces around each token; a token that fails to
					// parse stops the loop, so the count check below fails.
					hesitantValue = Float.parseFloat(token);
					hesitantValue = round(hesitantValue, 2);
				} catch (NumberFormatException e) {
					break;
				}
				if (validValue(hesitantValue))
					hesitantValues.add(new ExpertDegree(i++, hesitantValue));

			}

			// Stores the valuation only when no token was dropped or cut off by a failed parse.
			if (hesitantValues.size() == values.length) {
				HesitantNumericValuation cellValue = new HesitantNumericValuation(
						hesitantValues);

				// Writes both (row-1, col-1) and its mirror, so the lower triangle follows edits
				// made above the diagonal.
				hpr.setValueSymmetrically(row - 1, col - 1, cellValue);

			} else {
				stringValue = messages.HPRContentProvider_formato_invalido;
			}

		} else {
			stringValue = messages.HPRContentProvider_formato_invalido;
		}

		parent.redraw();
	}

	/**
	 * Building from Float.toString keeps the decimal digits as printed, so 0.125 rounds HALF_UP to
	 * 0.13.
	 */
	public static float round(float value, int decimalPlace) {
		BigDecimal bd = new BigDecimal(Float.toString(value));
		bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
		return bd.floatValue();
	}

	/**
	 * Turns "{a-SEPARATOR-0.3_SEPARATOR_b-SEPARATOR-0.6}" into "{0.3,0.6}" by keeping the part
	 * after each inner separator; "{}" becomes an empty string.
	 */
	private String replaceSeparatorHesitantNumericValuation(String valuation) {
		String content = "";
		if (!valuation.equals("{}")) {
			valuation = valuation.substring(1, valuation.length()-1);
			String[] arrayFirstSeparator = valuation.split("_SEPARATOR_");
			
	        for (int i = 0; i < arrayFirstSeparator.length; i++ )
	        {
	        	String[] arraySecondSeparator = arrayFirstSeparator[i].split("-SEPARATOR-");
	        	// A piece without "-SEPARATOR-" throws here; doGetContentAt catches it,
	        	// doGetTooltipAt does not.
	        	content += arraySecondSeparator[1] + ",";
	        }
	        
	        // Removes the trailing comma added by the last pass of the loop.
	        content = content.substring(0, content.length() - 1);
        	content = "{" + content + "}";

		}
		
		return content;
	}

	private boolean validValue(Float value) {
		// NaN is accepted along with the closed range 0 to 1.
		if (Float.isNaN(value) || (value >= 0 && value <= 1))
			return true;
		return false;
	}

	@Override
	public int doGetRowCount() {
		// One row per alternative plus the base model's fixed rows, so three alternatives give a 4
		// by 4 grid with the single header row.
		return alternatives.size() + getFixedRowCount();
	}

	@Override
	public int getFixedHeaderRowCount() {
		return 1;
	}

	@Override
	public int doGetColumnCount() {
		return alternatives.size() + getFixedColumnCount();
	}

	@Override
	public int getFixedHeaderColumnCount() {
		return 1;
	}

	@Override
	public int getFixedSelectableRowCount() {
		return 0;
	}

	@Override
	public int getFixedSelectableColumnCount() {
		return 0;
	}

	@Override
	public boolean isColumnResizable(int col) {
		return false;
	}

	@Override
	public int getInitialFirstRowHeight() {
		return cellHeight;
	}

	@Override
	public boolean isRowResizable(int row) {
		return false;
	}

	@Override
	public int getRowHeightMinimum() {
		return cellHeight;
	}

	@Override
	public boolean isFixedCell(int col, int row) {
		if (editable) {
			if (col <= row)
				return true;
			if (row < getFixedRowCount())
				return true;
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean isHeaderCell(int col, int row) {
		return isFixedCell(col, row);
	}

	@Override
	public KTableCellRenderer doGetCellRenderer(int col, int row) {
		boolean selectedElementRenderer = selectedElement(col, row);
		if (isFixedCell(col, row)) {
			if (col < getFixedColumnCount() || row < getFixedRowCount())
				return selectedElementRenderer ? selectedFixedRenderer
						: fixedRenderer;
			return selectedElementRenderer ? selectedFixedRenderersInTable
					: fixedRenderersInTable;
		} else {
			return selectedElementRenderer ? selectedTextRenderer
					: textRenderer;
		}
	}

	/**
	 * With selectionIndex 2, the whole of row 3 and column 3, headers included, is highlighted.
	 */
	private boolean selectedElement(int col, int row) {
		if (selectionIndex >= 0) {
			if (col - 1 == selectionIndex || row - 1 == selectionIndex)
				return true;
			return false;
		} else {
			return false;
		}
	}

	@Override
	public Point doBelongsToCell(int col, int row) {
		return null;
	}

	@Override
	public int getInitialColumnWidth(int column) {
		return cellWidth;
	}

	@Override
	public int getInitialRowHeight(int row) {
		return cellHeight;
	}

	@Override
	public String doGetTooltipAt(int col, int row) {
		if (col == 0 && row == 0)
			return "";
		if (col < getFixedColumnCount()) {
			return alternatives.get(row - 1);
		} else if (row < getFixedRowCount()) {
			return alternatives.get(col - 1);
		} else {
			String content;
			
			if (initialHPR != null && finalHPR != null) {
				content = initialHPR.getStringHesitantValuation(row-1, col-1);
				content = replaceSeparatorHesitantNumericValuation(content);
				content += "\n";
				int numValues = initialHPR.getValue(col-1,row-1).getNumHesitantValues();
				for(int i = 0 ; i < numValues; i++) {
					content += "\t";
				}

				content += "\n\t";
				content += replaceSeparatorHesitantNumericValuation(finalHPR.getStringHesitantValuation(row-1, col-1));
			} else {
				content = hpr.getStringHesitantValuation(row-1, col-1);
				content = replaceSeparatorHesitantNumericValuation(content);
			}

			
			return alternativeAbbreviation(row) + '/'
					+ alternativeAbbreviation(col) + " - \t" + content;
		}
	}
}
