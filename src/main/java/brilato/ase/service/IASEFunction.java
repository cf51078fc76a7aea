package brilato.ase.service;

/**
 * Function offered by the ASE service.
 */
public interface IASEFunction {
	String getName();

	String getCategory();
}
