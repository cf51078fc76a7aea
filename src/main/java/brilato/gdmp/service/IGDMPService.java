package brilato.gdmp.service;

/**
 * Service of the group decision making problem, handed in by the workbench.
 */
public interface IGDMPService {
	/** Selected element, or null when there is none. */
	IGDMPElement getSelection();
}
