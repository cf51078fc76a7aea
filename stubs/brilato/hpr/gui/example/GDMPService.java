package brilato.hpr.gui.example;

import brilato.gdmp.service.IGDMPElement;
import brilato.gdmp.service.IGDMPService;

/**
 * Stand-in for the GDMP service that the brilato workbench hands in: holds the selection the host sets.
 */
public class GDMPService implements IGDMPService {
	private IGDMPElement selection;

	@Override
	public IGDMPElement getSelection() {
		return selection;
	}

	public void setSelection(IGDMPElement selection) {
		this.selection = selection;
	}
}
