/*
 * Starts a coroutine from a two-argument suspending function. It first creates the coroutine
 * unintercepted, bound to the receiver value and the completion. It then wraps that coroutine with
 * the context's interceptor and resumes it once with a wrapped unit result to begin execution.
 */
package app.coroutines2;

import app.callback.Function2;

import core.ResultWrapper;
import core.UnitValue;

import interception.CoroutineIntercepts;

import intrinsics.Intrinsics;

public final class CoroutineStartKt
{
    public static final <R, T> void startCoroutine(Function2<? super R, ? super Continuation<? super T>, ?> function2, R value, Continuation<? super T> completion)
    {
        Intrinsics.checkParameterIsNotNull(function2, "<this>");
        Intrinsics.checkParameterIsNotNull(completion, "completion");
        // The single starting resume is sent to the intercepted wrapper rather than to the raw
        // coroutine.
        Continuation continuation = CoroutineIntercepts.intercepted(CoroutineIntercepts.createCoroutineUnintercepted(function2, value, completion));
        ResultWrapper.Companion companion = ResultWrapper.Companion;
        continuation.resumeWith(ResultWrapper.wrap(UnitValue.INSTANCE));
    }
}
