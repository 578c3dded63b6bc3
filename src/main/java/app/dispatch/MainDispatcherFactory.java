package app.dispatch;

import app.coroutines.Dispatcher;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * [MainCoroutineDispatcher]的工厂。
 */
public interface MainDispatcherFactory {

    /**
     * 创建一个MainCoroutineDispatcher实例。
     */
    Dispatcher createDispatcher(List<? extends MainDispatcherFactory> allFactories) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

    /**
     * 加载此Factory提供的[MainCoroutineDispatcher]的加载优先级。
     * 当多个[MainDispatcherFactory]可加载时用于选出优先级最高者，也参考[MainDispatcherLoader.loadMainDispatcher]。
     */
    int loadPriority();

    /**
     * 创建失败时附带的提示信息
     */
    String hintOnError();
}
