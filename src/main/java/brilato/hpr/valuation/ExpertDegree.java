/*
 * Holds one expert's index and degree. toString joins them with a fixed marker, so expert 3 with
 * 0.5f prints as 3-SEPARATOR-0.5.
 */
package brilato.hpr.valuation;

/**
 * Degree of preference given by one expert.
 */
public class ExpertDegree {
	private final int expert;
	private final float degree;

	public ExpertDegree(int expert, float degree) {
		this.expert = expert;
		this.degree = degree;
	}

	public int getExpert() {
		return expert;
	}

	public float getDegree() {
		return degree;
	}

	@Override
	public String toString() {
		return expert + "-SEPARATOR-" + degree;
	}
}
