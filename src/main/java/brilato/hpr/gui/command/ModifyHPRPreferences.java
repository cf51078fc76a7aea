/*
 * Eclipse e4 command handler that opens the HPR preferences dialog. It is enabled only while the
 * GDMP service's current selection has the structure "brilato.HPR"; on execute it logs the command
 * ID and shows the dialog.
 */
package brilato.hpr.gui.command;

import brilato.gdmp.service.IGDMPService;
import brilato.hpr.gui.dialog.HPRPreferencesDialog;
import brilato.hpr.gui.l10n.Messages;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;

public class ModifyHPRPreferences {
	@Inject
	private IGDMPService gdmpService;
	public static final String ID = "brilato.hpr.gui.command.modify_hpr_preferences";
	private Logger logger;
	@Inject
	@Translation
	private Messages messages;

	/**
	 * Runs during injection, so execute depends on injection having finished; otherwise logger
	 * stays null.
	 */
	@Inject
	public void instantiateLogger(ILoggerProvider loggerProvider) {
		logger = loggerProvider.getClassLogger(getClass());
	}

	@Execute
	public void execute(IEclipseContext context) {
		logger.info(messages.command_executed, ID);
		// Built through the context so the dialog's own injected members are filled.
		final HPRPreferencesDialog dialog = ContextInjectionFactory.make(HPRPreferencesDialog.class, context);
		dialog.open();
	}

	@CanExecute
	public boolean canExecute() {
		// The null test comes first because calling getStructure on a null selection would throw.
		if ((gdmpService.getSelection() == null)
				|| !gdmpService.getSelection().getStructure().equals("brilato.HPR")) {
			return false;
		}
		return true;
	}
}
