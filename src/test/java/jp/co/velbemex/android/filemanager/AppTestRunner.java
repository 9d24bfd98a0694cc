/*
 * Robolectric runs each test method through this runner, which swaps in its own class-loader
 * configuration. createClassLoaderConfig takes the configuration Robolectric built for the method
 * and rebuilds it as an AppConfiguration. AppConfiguration copies every setting unchanged and
 * overrides only shouldAcquire, so that javax.servlet names are loaded by the sandbox's own
 * loader.
 */
package jp.co.velbemex.android.filemanager;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;

/**
 * Robolectric, with the app's own javax.servlet adapters loaded inside the sandbox beside the
 * Android classes they use. Robolectric leaves every javax class to the JVM's loader, where they
 * could not link against the sandbox's android, app and httpcore classes; on Android they are
 * ordinary app classes.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Robolectric's default configuration for this method supplies every value the wrapper
		// copies.
		InstrumentationConfiguration config = super.createClassLoaderConfig(method);
		try {
			return new AppConfiguration(config);
		} catch (ReflectiveOperationException e) {
			// A missing or inaccessible field becomes an unchecked error, so the run stops before
			// any test executes with a half-built configuration.
			throw new IllegalStateException(e);
		}
	}

	private static class AppConfiguration extends InstrumentationConfiguration {

		@SuppressWarnings("unchecked")
		AppConfiguration(InstrumentationConfiguration config) throws ReflectiveOperationException {
			// The nine values are read from the default configuration and passed back in the
			// constructor's parameter order. All translations, intercepted methods and exclusions
			// therefore stay as Robolectric chose them.
			super((Map<String, String>) get(config, "classNameTranslations"),
					(Collection<MethodRef>) get(config, "interceptedMethods"),
					(Collection<String>) get(config, "instrumentedPackages"),
					(Collection<String>) get(config, "instrumentedClasses"),
					(Collection<String>) get(config, "classesToNotAcquire"),
					(Collection<String>) get(config, "packagesToNotAcquire"),
					(Collection<String>) get(config, "classesToNotInstrument"),
					(Collection<String>) get(config, "packagesToNotInstrument"),
					(String) get(config, "classesToNotInstrumentRegex"));
		}

		private static Object get(InstrumentationConfiguration config, String name) throws ReflectiveOperationException {
			// The lookup is on InstrumentationConfiguration itself, because getDeclaredField does
			// not see fields declared in a superclass. setAccessible lets the non-public field be
			// read.
			Field field = InstrumentationConfiguration.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(config);
		}

		@Override
		public boolean shouldAcquire(String name) {
			// The prefix test runs first, so a name such as "javax.servlet.http.HttpServlet" is
			// acquired even where super would refuse it. A name like "javax.net.ssl.SSLContext"
			// still gets the default decision.
			return name.startsWith("javax.servlet.") || super.shouldAcquire(name);
		}
	}
}
