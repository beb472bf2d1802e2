/*
 * Keeps the running plug-in and its bundle context in static fields, set on start and cleared on
 * stop, so static helpers can reach them. Each log call goes to the platform log while the plug-in
 * is active, and always to Logging with the bundle's symbolic name or null.
 */
package com.lorridor.wizard.utils;

import com.lorridor.debug.Logging;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class WizardUtilsActivator extends Plugin {
	
	/** Plug-in instance */
	private static @Nullable WizardUtilsActivator plugin;
	/** Store the plug-in context */
	private static @Nullable BundleContext fContext;
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start succeeds, so static callers see a started plug-in.
		plugin = this;
		fContext = context;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Once cleared, logAppend skips the platform log and passes a null source name.
		plugin = null;
		fContext = null;
	}
	
	public static void logAppend(int severity, @NonNull String msg, @Nullable Throwable thrw) {
		// Read once into a local so the null check and later uses see the same instance.
		WizardUtilsActivator lPlugin = plugin;
		if (lPlugin != null) {
				ILog log = lPlugin.getLog();
				if(log != null) {
					log.log(new Status(severity, lPlugin.getBundle().getSymbolicName(), IStatus.OK, msg, thrw));
				}
		}
		// Runs even when the plug-in is inactive, so messages before start or after stop still
		// reach Logging.
		Logging.log(msg, (lPlugin == null) ?  null :  lPlugin.getBundle().getSymbolicName(), severity);
	}
	
	public static void logError(@NonNull Throwable thrw) {
		String msg = thrw.toString();
		// A null toString result becomes an empty string to honour the non-null message parameter.
		logAppend(IStatus.ERROR, (msg == null ? "" : msg), thrw);
	}
	
	/**
	 * Null before start and after stop.
	 */
	public static @Nullable BundleContext getContext() { return fContext; }
	
}
