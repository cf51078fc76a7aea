package brilato.hpr.gui.example;

import brilato.ase.service.IASEFunction;
import brilato.ase.service.IASEService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the ASE service that the brilato workbench hands in: its functions, lines
 * name=category, are read from functions.properties beside this class.
 */
public class ASEService implements IASEService {
	private final Map<String, IASEFunction> functions = new HashMap<>();

	public ASEService() throws IOException {
		Properties properties = new Properties();
		try (InputStream stream = getClass().getResourceAsStream("functions.properties")) {
			properties.load(stream);
		}
		for (String name : properties.stringPropertyNames()) {
			String category = properties.getProperty(name);
			functions.put(name, new IASEFunction() {
				@Override
				public String getName() {
					return name;
				}

				@Override
				public String getCategory() {
					return category;
				}
			});
		}
	}

	@Override
	public Map<String, IASEFunction> getFunctions() {
		return functions;
	}
}
