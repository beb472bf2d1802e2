/*
 * Checks that the activator keeps the bundle context while started, logs under the bundle's
 * symbolic name and clears the context on stop.
 */
package com.lorridor.wizard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lorridor.wizard.example.WizardExample;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class WizardUtilsActivatorTest {

	@Test
	public void startLogsUnderTheBundleNameAndStopClearsTheContext() throws Exception {
		// The bundle carries the plug-in's symbolic name, which the logged status is expected to
		// report as its plug-in.
		Bundle theBundle = WizardExample.installBundle(Host.CONTEXT, "com.lorridor.wizard.utils", "1.0.0");
		theBundle.start();
		WizardUtilsActivator theActivator = new WizardUtilsActivator();
		theActivator.start(theBundle.getBundleContext());
		assertSame(theBundle.getBundleContext(), WizardUtilsActivator.getContext());

		List<IStatus> theLogged = new ArrayList<>();
		// Collects each logged status. The listener is removed right after the one logAppend call,
		// so only that status is counted.
		ILogListener theListener = (theStatus, thePlugin) -> theLogged.add(theStatus);
		theActivator.getLog().addLogListener(theListener);
		WizardUtilsActivator.logAppend(IStatus.WARNING, "a warning", null);
		theActivator.getLog().removeLogListener(theListener);
		assertEquals(1, theLogged.size());
		assertEquals("com.lorridor.wizard.utils", theLogged.get(0).getPlugin());
		assertEquals("a warning", theLogged.get(0).getMessage());

		theActivator.stop(theBundle.getBundleContext());
		// Stopping sets the static context back to null.
		assertNull(WizardUtilsActivator.getContext());
	}
}
