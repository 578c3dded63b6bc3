/*
 * Builds the main dispatcher from a chosen factory and turns any failure into a MissingDispatcher
 * that carries the cause and the factory's hint. isMissing lets callers recognise that placeholder
 * through a dispatcher's delegate.
 */
package app.dispatch;

import app.coroutines.Dispatcher;

import java.util.List;

/**
 * 把实现MainDispatcherFactory的指派器构建起来
 */
public final class MainDispatchers {

    /**
     * 为true时创建MissingDispatcher，否则直接抛出异常
     */
    private static final boolean missingDispatcherEnabled = true;

    /**
     *  当没有可用的 MainDispatchFactory 时创建一个 MissingDispatcher
     * @param cause 异常错误
     * @param hintOnError 错误提示
     * @return MissingDispatcher
     */
    static MissingDispatcher createMissingDispatcher(Throwable cause, String hintOnError) {
        // The flag is a constant true, so a MissingDispatcher is returned here even when both
        // cause and hint are null.
        if (missingDispatcherEnabled) {
            return new MissingDispatcher(cause, hintOnError);
        }

        if (cause != null) throw sneakyThrow(cause);
        throwMissingMainDispatcher();
        return null;
    }


    public static boolean isMissing(Dispatcher dispatcher) {
        // Checks the delegate, not the dispatcher itself, so a wrapper around a MissingDispatcher
        // also counts as missing.
        return dispatcher.getDelegate() instanceof MissingDispatcher;
    }


    /**
     * 抛出一个异常
     */
    public static Void throwMissingMainDispatcher() {
        throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
    }

    /**
     * Any throwable from createDispatcher, whether checked, runtime or Error, becomes a
     * MissingDispatcher with the factory's hint. allFactories is passed through unchanged.
     */
    public static Dispatcher tryCreateDispatcher(MainDispatcherFactory factory, List<? extends MainDispatcherFactory> allFactories) {
        Dispatcher dispatcher = null;
        try {
            dispatcher = factory.createDispatcher(allFactories);
        } catch (Throwable t) {
            dispatcher = createMissingDispatcher(t, factory.hintOnError());
        }
        return (Dispatcher) dispatcher;
    }

    /**
     * 不声明受检异常地重新抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the original throwable propagates as it is.
        // The RuntimeException return type only lets callers write throw sneakyThrow(x).
        throw (T) thrown;
    }
}
