package brilato.gdmp.service;

/**
 * Element of a group decision making problem.
 */
public interface IGDMPElement {
	/** Identifier of the element's structure, such as "brilato.HPR". */
	String getStructure();
}
