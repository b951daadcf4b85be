package com.sap.mobi.ui;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a class loader of its own, as a device runs each start of the app in a new
 * process: the app's static state (database helper, vault, parsed link) does not pass from one
 * test to the next, nor to other test classes.
 */
public class NewProcess extends RobolectricTestRunner {

	public NewProcess(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// a name no class has: it only makes this test's sandbox differ from every other one
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
				.build();
	}
}
