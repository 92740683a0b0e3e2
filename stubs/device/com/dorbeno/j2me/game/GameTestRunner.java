// Test runner for this project under Robolectric: it lets Robolectric's sandbox load the
// javax.microedition host classes (it keeps every javax.* class out by default), keeps the one
// MessageServer of the JVM out, and gives each test method a sandbox of its own, so the game's
// static state starts fresh in every test.
package com.dorbeno.j2me.game;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class GameTestRunner extends RobolectricTestRunner
{
	public GameTestRunner(Class<?> testClass) throws InitializationError
	{
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		return new Config(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)), method.getDeclaringClass().getName() + "." + method.getName());
	}

	static class Config extends InstrumentationConfiguration
	{
		private final String test;

		Config(InstrumentationConfiguration.Builder b, String test)
		{
			super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages, b.instrumentedClasses,
					b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
					b.classesToNotInstrumentRegex);
			this.test = test;
		}

		@Override
		public boolean shouldAcquire(String name)
		{
			return name.startsWith("javax.microedition.midlet.") || name.startsWith("javax.microedition.lcdui.")
					|| !name.startsWith(MessageServer.class.getName()) && super.shouldAcquire(name);
		}

		@Override
		public boolean equals(Object o)
		{
			return o instanceof Config && ((Config)o).test.equals(test) && super.equals(o);
		}

		@Override
		public int hashCode()
		{
			return super.hashCode() * 31 + test.hashCode();
		}
	}
}
