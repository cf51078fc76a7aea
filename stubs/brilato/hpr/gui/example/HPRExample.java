package brilato.hpr.gui.example;

import brilato.ase.service.IASEService;
import brilato.gdmp.service.IGDMPService;
import brilato.hpr.HPR;
import brilato.hpr.gui.command.ModifyHPRPreferences;
import brilato.hpr.gui.composite.HPRComposite;
import brilato.hpr.gui.composite.HPRDifferenceComposite;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.extensions.Preference;
import org.eclipse.e4.core.di.suppliers.ExtendedObjectSupplier;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The start, standing in for the brilato workbench that loads this plug-in and is not here: boots the
 * e4 runtime over the classpath, hands in the stand-ins of the workbench's services, and opens a
 * window with an initial and a final HPR, their difference and the "Modify HPR preferences" command.
 * Usage: HPRExample ALTERNATIVE ALTERNATIVE...; preferences are kept in the instance area, the
 * folder of system property brilato.instance.area (by default .brilato in the user's home).
 */
public class HPRExample {
	public static final String HPR_STRUCTURE = "brilato.HPR";

	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("Usage: HPRExample ALTERNATIVE ALTERNATIVE...");
			System.exit(2);
		}
		Framework framework = null;
		int status = 0;
		try {
			Display display = new Display();
			framework = startFramework();
			Shell shell = openWindow(createContext(framework, display), new ArrayList<>(Arrays.asList(args)));
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			status = 1;
		} finally {
			stopFramework(framework);
			System.exit(status);
		}
	}

	/** Boots Equinox over the classpath, with the instance area and the defaults of brilato.hpr. */
	public static Framework startFramework() throws Exception {
		Path instanceArea = Paths.get(System.getProperty("brilato.instance.area",
				Paths.get(System.getProperty("user.home"), ".brilato").toString())).toAbsolutePath();
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, instanceArea.resolve(".metadata/.osgi").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put("osgi.instance.area", instanceArea.toUri().toString());
		config.put("eclipse.pluginCustomization",
				Paths.get(HPRExample.class.getResource("plugin_customization.ini").toURI()).toString());
		Framework framework = Atomos.newAtomos().newFramework(config);
		framework.start();
		return framework;
	}

	public static void stopFramework(Framework framework) {
		try {
			if (framework != null) {
				framework.stop();
				framework.waitForStop(10000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The application context, as the workbench makes it, holding the stand-ins of its services,
	 * the display and a GDMP selection of structure brilato.HPR.
	 */
	public static IEclipseContext createContext(Framework framework, Display display) throws Exception {
		BundleContext bundleContext = framework.getBundleContext();
		ExtendedObjectSupplier translationSupplier = waitForSupplier(bundleContext, Translation.class);
		waitForSupplier(bundleContext, Preference.class);
		IEclipseContext context = EclipseContextFactory.getServiceContext(bundleContext).createChild("brilato");
		ContextInjectionFactory.setDefault(context);
		ContextInjectionFactory.inject(translationSupplier, context);
		GDMPService gdmpService = new GDMPService();
		gdmpService.setSelection(() -> HPR_STRUCTURE);
		context.set(IGDMPService.class, gdmpService);
		context.set(IASEService.class, new ASEService());
		context.set(ILoggerProvider.class, new ConsoleLoggerProvider());
		context.set(IStylingEngine.class, new StylingEngine());
		context.set(Display.class, display);
		return context;
	}

	private static ExtendedObjectSupplier waitForSupplier(BundleContext bundleContext, Class<?> annotation)
			throws Exception {
		ServiceTracker<ExtendedObjectSupplier, ExtendedObjectSupplier> tracker = new ServiceTracker<>(bundleContext,
				bundleContext.createFilter("(&(" + Constants.OBJECTCLASS + "=" + ExtendedObjectSupplier.SERVICE_NAME
						+ ")(" + ExtendedObjectSupplier.SERVICE_CONTEXT_KEY + "=" + annotation.getName() + "))"),
				null);
		tracker.open();
		ExtendedObjectSupplier supplier = tracker.waitForService(10000);
		if (supplier == null) {
			throw new IllegalStateException("No supplier for @" + annotation.getName());
		}
		return supplier;
	}

	private static Shell openWindow(IEclipseContext context, List<String> alternatives) {
		Shell shell = new Shell(context.get(Display.class));
		shell.setText("brilato - HPR");
		shell.setLayout(new GridLayout(2, true));
		context.set("activeShell", shell);
		HPR initialHPR = new HPR(alternatives.size());
		HPR finalHPR = new HPR(alternatives.size());
		HPRDifferenceComposite difference = ContextInjectionFactory.make(HPRDifferenceComposite.class, context);
		for (HPR hpr : new HPR[] { initialHPR, finalHPR }) {
			HPRComposite composite = ContextInjectionFactory.make(HPRComposite.class, context);
			composite.createDomainComposite(shell).addListener(SWT.Modify, e -> difference.setHPRs(initialHPR, finalHPR));
			composite.setElements(hpr, alternatives);
		}
		difference.createDomainComposite(shell).setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false, 2, 1));
		difference.setElements(initialHPR, finalHPR, alternatives);
		ModifyHPRPreferences command = ContextInjectionFactory.make(ModifyHPRPreferences.class, context);
		Button button = new Button(shell, SWT.PUSH);
		button.setText("Modify HPR preferences");
		button.setEnabled((Boolean) ContextInjectionFactory.invoke(command, CanExecute.class, context, false));
		button.addListener(SWT.Selection, e -> ContextInjectionFactory.invoke(command, Execute.class, context));
		shell.pack();
		shell.open();
		return shell;
	}
}
