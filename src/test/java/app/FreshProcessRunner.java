/*
 * Runs each test method in a Robolectric sandbox made for that method alone, so statics set by one
 * test never carry over into the next.
 */
package app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Android starts the app in a new process each time (MainActivity.onDestroy kills its process), so
 * the game keeps its state in statics. This runner gives each test method a sandbox of its own, so
 * each test starts the app as a fresh process does.
 */
public class FreshProcessRunner extends RobolectricTestRunner {
    public FreshProcessRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * The excluded class name is built from the test class and method, so it names no real class.
     * Its only effect is to make each method's class-loader configuration differ from every other
     * method's.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
