/*
 * Checks HPR's symmetric write: each expert's degree d set at (0,2) reads as 1 - d for the same
 * expert at (2,0), with one property change event for the pair, and an untouched cell reads as an
 * empty set.
 */
package brilato.hpr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import brilato.hpr.valuation.ExpertDegree;
import brilato.hpr.valuation.HesitantNumericValuation;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HPRTest {
	@Test
	void setValueSymmetricallySetsTheReciprocalOfEachExpertAndFiresOneChange() {
		HPR hpr = new HPR(3);
		List<PropertyChangeEvent> events = new ArrayList<>();
		hpr.addPropertyChangeListener(events::add);
		// Degrees 0.3 and 0.25 for experts 1 and 2 give 0.7 and 0.75 in the mirrored cell.
		hpr.setValueSymmetrically(0, 2, new HesitantNumericValuation(
				List.of(new ExpertDegree(1, 0.3f), new ExpertDegree(2, 0.25f))));
		assertEquals("{1-SEPARATOR-0.3_SEPARATOR_2-SEPARATOR-0.25}", hpr.getStringHesitantValuation(0, 2));
		assertEquals("{1-SEPARATOR-0.7_SEPARATOR_2-SEPARATOR-0.75}", hpr.getStringHesitantValuation(2, 0));
		assertEquals(1, events.size());
	}

	@Test
	void anEmptyCellReadsAsAnEmptySet() {
		assertEquals("{}", new HPR(2).getStringHesitantValuation(0, 1));
	}
}
