/*
 * Picks one main dispatcher during class initialization and keeps it in a static field. Candidate
 * factories come either from AssetReader or from ServiceLoader, chosen by a flag that is read
 * once. The factory with the highest loadPriority builds the dispatcher through
 * MainDispatchers.tryCreateDispatcher. No factories, a null result, or a throwable during loading
 * each lead to a MissingDispatcher being returned instead of the error leaving this method.
 */
package app.dispatch;

import app.coroutines.Dispatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * 加载[MainCoroutineDispatcher]实例。
 */
public final class MainDispatcherLoader {
    /**
     * Declared before the other static fields because static initializers run in textual order,
     * and mainDispatcher calls into this instance.
     */
    public static final MainDispatcherLoader instance = new MainDispatcherLoader();

    /**
     * Must stay above mainDispatcher. If it were initialized later, loadMainDispatcher would read
     * the default false and always take the ServiceLoader path.
     */
    private static final boolean fastServiceLoader = PropertyReader.getBoolean("kotlinx.coroutines.fast.service.loader", true);

    /**
     * 加载得到的MainCoroutineDispatcher单例。
     */
    public static final Dispatcher mainDispatcher = instance.loadMainDispatcher();

    private MainDispatcherLoader(){}

    /**
     * 加载MainDispatchers
     */
    private Dispatcher loadMainDispatcher() {

        try {
            List<MainDispatcherFactory> factories;
            if (fastServiceLoader) {
                factories = AssetReader.instance.readProviders();
            } else {
                ServiceLoader<MainDispatcherFactory> providers = ServiceLoader.load(MainDispatcherFactory.class, MainDispatcherFactory.class.getClassLoader());
                // Copies the lazy ServiceLoader iteration into a list, so it can be scanned for
                // priority and then handed whole to the chosen factory.
                List<MainDispatcherFactory> copyFactories = new ArrayList<>();
                for (MainDispatcherFactory p : providers) {
                    copyFactories.add(p);
                }
                factories = copyFactories;
            }

            // Keeps the first factory with the highest priority; a tie does not replace it because
            // the comparison is strict. For example, priorities 1, 3, 3 select the second factory.
            // A lone factory is taken without calling loadPriority.
            MainDispatcherFactory factory = null;
            Iterator<MainDispatcherFactory> iterator = factories.iterator();
            if (iterator.hasNext()) {
                factory = iterator.next();
                if (iterator.hasNext()) {
                    int priority = factory.loadPriority();
                    do {
                        MainDispatcherFactory next = iterator.next();
                        int priority2 = next.loadPriority();
                        if (priority < priority2) {
                            factory = next;
                            priority = priority2;
                        }
                    } while (iterator.hasNext());
                }
            }

            if (factory != null) {
                Dispatcher dispatcher = MainDispatchers.tryCreateDispatcher(factory, factories);
                if (dispatcher != null) {
                    return dispatcher;
                }
            }
            // Reached when there are no factories or when tryCreateDispatcher yields null.
            return MainDispatchers.createMissingDispatcher(null, null);
        } catch (Throwable t) {
            return MainDispatchers.createMissingDispatcher(t, null);
        }
    }
}
