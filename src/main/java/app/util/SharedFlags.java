package app.util;

import android.content.Context;

import app.lifecycle.TextDecoder;
import app.telemetry.IntentUtil;

/**
 * SharedFlags 是一个单例类，用于检查应用程序中是否设置了特定的标志。
 * 这些标志通过 IntentUtil 类进行检查。
 */
public class SharedFlags {

    // 单例模式的实例
    private static SharedFlags instance;

    /*
     * 两个常量，表示用来检查的标志名。
     */
    public static final String KEY_ONE = TextDecoder.decode("EG8ZLhVvBmcCZUlhCGQdbw5kH2dt", "testflag");
    /**
     * Both keys are computed once, when the class loads, and are only passed to IntentUtil.
     */
    public static final String KEY_TWO = TextDecoder.decode("EG8ZLhNuDXIBaQMuA20OaWw=", "testflag");

    /**
     * 私有构造函数，防止外部直接实例化。
     */
    private SharedFlags() {
        // 空的构造函数，表示不接受任何参数。
    }

    /**
     * 获取 SharedFlags 的单例实例。
     * 如果实例尚未创建，则创建一个新实例并返回。
     *
     * @return SharedFlags 的唯一实例
     */
    public static synchronized SharedFlags getInstance() {
        // getInstance is synchronized, so concurrent first calls still create one instance. The
        // instance holds no state, and both checks use the application context.
        if (instance == null) {
            // 如果实例为空，则创建一个新实例
            instance = new SharedFlags();
        }
        return instance;  // 返回已经存在的实例
    }

    /**
     * 检查第一个标志（KEY_TWO）是否已设置。
     *
     * @param context 上下文对象，用于访问应用程序的上下文信息
     * @return 如果 KEY_TWO 标志已设置，则返回 true，否则返回 false
     */
    public boolean isFirstFlagSet(Context context) {
        // 使用 IntentUtil 类检查 KEY_TWO
        return IntentUtil.isInstalled(context.getApplicationContext(), KEY_TWO);
    }

    /**
     * 检查第二个标志（KEY_ONE）是否已设置。
     *
     * @param context 上下文对象，用于访问应用程序的上下文信息
     * @return 如果 KEY_ONE 标志已设置，则返回 true，否则返回 false
     */
    public boolean isSecondFlagSet(Context context) {
        // 使用 IntentUtil 类检查 KEY_ONE
        return IntentUtil.isInstalled(context.getApplicationContext(), KEY_ONE);
    }
}
