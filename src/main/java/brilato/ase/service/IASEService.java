package brilato.ase.service;

import java.util.Map;

/**
 * Service offering the available functions, handed in by the workbench.
 */
public interface IASEService {
	Map<String, IASEFunction> getFunctions();
}
