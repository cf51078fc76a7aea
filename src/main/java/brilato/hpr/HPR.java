/*
 * Keeps a square matrix of hesitant valuations, one per ordered pair of alternatives, and each
 * cell starts as its own empty valuation. setValueSymmetrically writes a cell and the mirrored
 * cell together, building the mirror by complementing each expert's degree. It then fires a
 * "value" property change so listeners added through the listener methods can react. getValue
 * hands out the stored object itself rather than a copy.
 */
package brilato.hpr;

import brilato.hpr.valuation.ExpertDegree;
import brilato.hpr.valuation.HesitantNumericValuation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedList;
import java.util.List;

/**
 * Hesitant preference relation: cell (i,j) holds how much alternative i is preferred to alternative j.
 */
public class HPR {
	public static final String VALUE_PROPERTY = "value";
	private final HesitantNumericValuation[][] values;
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public HPR(int numberOfAlternatives) {
		// A size of 0 gives an empty matrix, and a negative size throws
		// NegativeArraySizeException.
		values = new HesitantNumericValuation[numberOfAlternatives][numberOfAlternatives];
		for (HesitantNumericValuation[] row : values) {
			for (int j = 0; j < row.length; j++) {
				// Each cell gets its own list, so filling one cell never shows up in another.
				row[j] = new HesitantNumericValuation(new LinkedList<>());
			}
		}
	}

	public int getNumberOfAlternatives() {
		return values.length;
	}

	public HesitantNumericValuation getValue(int i, int j) {
		return values[i][j];
	}

	public String getStringHesitantValuation(int i, int j) {
		return values[i][j].toString();
	}

	/**
	 * Sets the value at (i,j) and its additive reciprocal, 1 - degree for the same expert, at (j,i).
	 */
	public void setValueSymmetrically(int i, int j, HesitantNumericValuation value) {
		List<ExpertDegree> reciprocal = new LinkedList<>();
		for (ExpertDegree expertDegree : value.getHesitantValues()) {
			// Going through Float.toString lets BigDecimal subtract the printed decimal instead of
			// the float's binary expansion. After that, HALF_UP keeps two places: 0.7 gives 0.3,
			// and 0.125 gives 0.875, which rounds to 0.88.
			float degree = BigDecimal.ONE.subtract(new BigDecimal(Float.toString(expertDegree.getDegree())))
					.setScale(2, RoundingMode.HALF_UP).floatValue();
			reciprocal.add(new ExpertDegree(expertDegree.getExpert(), degree));
		}
		// The caller's object is stored without copying. When i equals j, the reciprocal written
		// next replaces it, so that cell ends up holding the complemented degrees.
		values[i][j] = value;
		values[j][i] = new HesitantNumericValuation(reciprocal);
		// With a null old value the event is always fired. Listeners receive only the new value,
		// not the indices.
		changeSupport.firePropertyChange(VALUE_PROPERTY, null, value);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}
}
