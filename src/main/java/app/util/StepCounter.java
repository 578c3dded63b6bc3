/*
 * Reports at most one step-detection result to a StepListener and then stops itself. The
 * constructor queues message 0. The handler then checks for the step-counter feature (0),
 * registers the hardware step counter (1, retried after 500 ms) and, after 10 s, asks for a report
 * (10), repeating the wait while nothing has been counted. Two sources feed the result: the
 * hardware sensor through onSensorChanged and StepCounterWarmUp through onStep. Once a result is
 * delivered, the listener is cleared and the sensor and warm-up counter are released.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Message;
import android.widget.Toast;

import com.zaldadex.pedometer.stepcounter.counter.type2.Type2;

import java.lang.ref.WeakReference;
import java.util.Locale;

import app.counter.StepCounterWarmUp;
import app.lifecycle.TextDecoder;
import app.steps.StepFilter;
import app.strings.ObfuscatedStrings;
import app.ui.WeakHandler;

/**
 * 这个类的功能包括：
 *    创建和管理计步传感器，处理步数的变化；
 *    通过 WeakHandler 消息队列处理异步任务（例如步数更新、硬件传感器注册、计步器停止等）；
 *    通过回调（StepListener）将计步结果传递给调用方；
 *    在处理计步传感器时，确保合理地重试（例如没有传感器时的重试机制）；
 */
public class StepCounter implements WeakHandler.MessageTarget, SensorEventListener, Type2.StepListener {

    // 步数监听回调接口
    StepListener listener = null;

    // 辅助计步器
    StepCounterWarmUp secondaryCounter = null;

    // 传感器管理器
    SensorManager sensorManager = null;

    // 弱引用，避免内存泄漏
    WeakHandler<StepCounter> handler;

    // 上下文弱引用
    WeakReference<Context> contextRef;

    // 传感器重试次数
    private int sensorRetries = 3;

    // 剩余的重试次数
    private int retriesLeft = sensorRetries;

    // 基础步数
    private int baseSteps = -1;

    // 最新步数
    private int lastSteps = -1;

    // 累计步数
    private int accumulatedSteps = 0, stepDelta = 0;

    /**
     * 构造函数
     * @param context 上下文对象
     * @param listener 步数监听器
     */
    public StepCounter(Context context, StepListener listener) {
        // Keeps only the application context, weakly, and starts the message chain at once, so
        // detection begins on construction.
        contextRef = new WeakReference<>(context.getApplicationContext());
        handler = new WeakHandler<>(this);
        this.listener = listener;
        handler.sendEmptyMessage(0);
    }

    // 获取上下文，若不存在则停止计步
    private Context getContextOrStop() {
        // When the application context is gone, everything is stopped, and the null return tells
        // the caller to stop at once.
        Context context = contextRef.get();
        if (context == null) {
            stopCounting();
        }
        return context;
    }

    // 检查设备是否支持所需的系统特性
    private void checkSensorFeature() {
        Context context = getContextOrStop();
        if (context == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        boolean hasSensor = false;
        // KitKat 以下版本视为不支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The feature name is decoded at run time. Without that feature, or below KitKat, the
            // listener receives 0 at once and no sensor is registered.
            hasSensor = pm.hasSystemFeature(TextDecoder.decode("Em4Qch1pDS4GYRVkEWEdZUlzVG5Bby0uB3QAcBBvAW4HZXI=", "testflag"));
        }
        if (!hasSensor) {
            // 不支持，返回结果 0
            if (listener != null) listener.onStepResult(context, 0);
            cancelPending();
        } else {
            // 支持，注册传感器
            handler.sendEmptyMessage(1);
        }
    }

    // 报告步数结果
    private void reportSteps(boolean willRetry) {
        Context context = getContextOrStop();
        if (context == null) {
            return;
        }
        // wasNull marks that a final result is being delivered, so counting must stop afterwards.
        boolean wasNull = false;
        if (stepDelta == 0 && accumulatedSteps == 0) {
            // Post-decrement: starting from 3, the checks see 3, 2 and 1, so after the first 10 s
            // wait up to three more 10 s waits follow before a 0 result, about 40 s in all.
            // refreshSteps passes false and gets 0 at once.
            if (willRetry && retriesLeft-- > 0) {
                // 如果需要重试并且还有剩余重试次数，发送延迟重试
                if (ObfuscatedStrings.debugLogging) {
                    Toast.makeText(context, TextDecoder.decode("lZze5tGAj7Xl5e-wgK3K5vKw3ry-5dmNk63sMUNz", "testflag"), Toast.LENGTH_SHORT).show();
                }
                handler.sendEmptyMessageDelayed(10, 10000);
            } else {
                if (ObfuscatedStrings.debugLogging && willRetry) {
                    Toast.makeText(context, TextDecoder.decode("lZze5tGAj7Xl5e-wgK3K5vKw3ry-5OeNkYbo5tCAkrWL", "testflag"), Toast.LENGTH_SHORT).show();
                }
                wasNull = true;
            }
        } else {
            // 如果步数变化，发送结果
            String msg = String.format(Locale.getDefault(), TextDecoder.decode("Gm4ddFJoCHIKIEJkSiABbxAgFGQeIDtpEmZFJRcsVGEdZFRzHWYdIEtk", "testflag"), baseSteps, lastSteps, stepDelta, accumulatedSteps);
            // Any non-zero reading is logged and ends counting, even when only the warm-up counter
            // saw steps.
            FileLogger.getInstance().appendSecondary(context, msg);
            wasNull = true;
            if (ObfuscatedStrings.debugLogging && willRetry) {
                if (stepDelta != 0) {
                    Toast.makeText(context, TextDecoder.decode("lKHY5Mm2j5zn5sqlgJWw", "testflag"), Toast.LENGTH_SHORT).show();
                } else if (accumulatedSteps != 0) {
                    Toast.makeText(context, TextDecoder.decode("m73b5Mm2j5zn5sqlgJWw", "testflag"), Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Sensor steps take precedence: 2 when the sensor delta is non-zero, otherwise 1 when only
        // the warm-up counter counted, otherwise 0 on a final empty report.
        if (listener != null) {
            if (stepDelta != 0) {
                // 如果步数有变化，返回步数增加
                listener.onStepResult(context, 2);
            } else if (accumulatedSteps != 0) {
                // 如果有累计步数，返回累计
                listener.onStepResult(context, 1);
            } else if (wasNull) {
                // 如果没有步数，返回空结果
                listener.onStepResult(context, 0);
            }
        }

        // Clearing the listener before stopping keeps any later report from calling back a second
        // time.
        if (wasNull) {
            listener = null;
            // 停止计步
            stopCounting();
        }
    }

    // 取消所有挂起的任务
    private void cancelPending() {
        // The null token asks the handler to drop all pending messages, so no queued check,
        // registration or report runs after this.
        handler.removeCallbacksAndMessages(null);
    }

    // 停止计步
    private void stopCounting() {
        // Each release is wrapped separately, so a failure while destroying the warm-up counter
        // still lets the sensor listener be unregistered.
        cancelPending();
        try {
            // 销毁辅助计步器
            if (secondaryCounter != null) {
                secondaryCounter.destroy();
                secondaryCounter = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // 注销传感器监听
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
                sensorManager = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 注册传感器
    private void registerSensor() {
        Context context = getContextOrStop();
        if (context == null) return;
        // The service name is decoded at run time; a null manager counts as no sensor.
        SensorManager sensorManager = (SensorManager) context.getSystemService(TextDecoder.decode("AGUacx1y", "testflag"));
        boolean hasSensor = false;
        // 判断是否支持步数传感器，并注册
        if (sensorManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (counter != null) {
                // A sampling period and a maximum report latency of 0 request the fastest delivery
                // without batching.
                hasSensor = sensorManager.registerListener(this, counter, 0, 0);
                if (hasSensor) {
                    this.sensorManager = sensorManager;
                }
            }
        }
        // 清除之前注册的消息
        handler.removeMessages(1);
        // Queued message 1 was removed first, so no second registration runs alongside this one.
        // On success, the warm-up counter starts with this object as its step listener, and the
        // first report is scheduled for 10 s later. On failure, registration is retried after 500
        // ms while sensorRetries, starting at 3, is positive before its decrement, which allows up
        // to three retries.
        if (hasSensor) {
            // 启动辅助计步器
            secondaryCounter = new StepCounterWarmUp();
            secondaryCounter.start(context, this);
            // 10秒后发送消息
            handler.sendEmptyMessageDelayed(10, 10000);
        } else if (sensorRetries-- > 0) {
            // 如果没有传感器并且有重试次数，发送延迟重试
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    // 处理消息
    @Override
    public void handle(Message msg) {
        switch (msg.what) {
            case 0:
                // 检查设备是否支持
                checkSensorFeature();
                break;
            case 1:
                // 注册传感器
                registerSensor();
                break;
            case 10:
                // 报告步数结果
                reportSteps(true);
                break;
        }
    }

    // 传感器精度变化时的回调
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    // 传感器数据变化时的回调
    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first event fixes baseSteps, so the delta counts from when detection began, not from
        // the sensor's running total: a first value of 1500 followed by 1503 gives a delta of 3.
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            int steps = (int) event.values[0];
            if (baseSteps < 0) {
                baseSteps = steps;
            }
            if (lastSteps < 0) {
                lastSteps = steps;
            }
            // 计算步数差
            stepDelta = (int) (steps - baseSteps);
            // A non-zero delta requests a report immediately instead of waiting for the scheduled
            // message.
            if (stepDelta != 0) {
                // 步数变化时报告
                handler.sendEmptyMessage(10);
            }
            lastSteps = steps;
        }
    }
    @Override
    public void onLog(String msg) {}
    @Override
    public void onStep(StepFilter.StepEvent stepEvent) {
        // Warm-up steps only add up here; they are reported at the next report.
        accumulatedSteps += stepEvent.steps;
    }
    /**
     * Reports now without retrying, so this call always ends counting.
     */
    public void refreshSteps() {
        reportSteps(false);
    }

    // 计步监听接口
    public interface StepListener {
        // 结果回调，0 表示无步数，1 表示辅助计步器有步数，2 表示传感器有步数
        void onStepResult(Context context, int result);
    }
}
