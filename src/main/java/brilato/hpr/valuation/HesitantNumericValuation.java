/*
 * Wraps the given list of expert degrees without copying it, so the getter returns that same list.
 * toString encloses the entries in braces: an empty list prints {}, and two entries print
 * {1-SEPARATOR-0.2_SEPARATOR_2-SEPARATOR-0.8}.
 */
package brilato.hpr.valuation;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Hesitant set of degrees, one per expert.
 */
public class HesitantNumericValuation {
	private final List<ExpertDegree> hesitantValues;

	public HesitantNumericValuation(List<ExpertDegree> hesitantValues) {
		this.hesitantValues = hesitantValues;
	}

	public List<ExpertDegree> getHesitantValues() {
		return hesitantValues;
	}

	public int getNumHesitantValues() {
		return hesitantValues.size();
	}

	@Override
	public String toString() {
		return hesitantValues.stream().map(ExpertDegree::toString)
				.collect(Collectors.joining("_SEPARATOR_", "{", "}"));
	}
}
