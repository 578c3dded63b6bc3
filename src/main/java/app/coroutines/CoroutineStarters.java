/*
 * Starts a continuation by passing it through mh.b_2.b and handing the result to l_2 along with
 * m_2.b(t_2.a). If any step throws, the throwable is delivered to a continuation and then rethrown
 * unchanged. Both start methods share resumeWithFailure, which uses sneakyThrow so that checked
 * throwables escape without a throws clause.
 */
package app.coroutines;

import app.dispatch.l_2;

import hh.m_2;
import hh.n_2;
import hh.t_2;

import app.coroutines2.d_2;

import app.callback.p_2;

public final class CoroutineStarters {
    public static final void startCoroutine(d_2<? super t_2> continuation, d_2<?> completion) {
        try {
            d_2 continuationIntercepted = mh.b_2.b(continuation);
            m_2.a_2 companion = m_2.h;
            l_2.c(continuationIntercepted, m_2.b(t_2.a), null, 2, null);
        } catch (Throwable e) {
            // The failure goes to completion rather than to the started continuation.
            resumeWithFailure(completion, e);
        }
    }

    public static final <R, T> void startCoroutineWithHandler(p_2<? super R, ? super d_2<? super T>, ? extends Object> function2, R receiver, d_2<? super T> continuation, sh.l_2<? super Throwable, t_2> errorHandler) {
        try {
            // The function, its receiver and the continuation are combined by mh.b_2.a first, and
            // only that combined result is passed through mh.b_2.b.
            d_2 continuationIntercepted = mh.b_2.b(mh.b_2.a(function2, receiver, continuation));
            m_2.a_2 companion = m_2.h;
            l_2.b(continuationIntercepted, m_2.b(t_2.a), errorHandler);
        } catch (Throwable e) {
            resumeWithFailure(continuation, e);
        }
    }

    /**
     * Bit 4 of mask marks errorHandler as omitted. With mask 4 the handler becomes null; with mask
     * 0 the given handler is kept.
     */
    public static void startCoroutineWithHandler$default(p_2 function2, Object receiver, d_2 continuation, sh.l_2 errorHandler, int mask, Object marker) {
        if ((mask & 4) != 0) {
            errorHandler = null;
        }
        startCoroutineWithHandler(function2, receiver, continuation, errorHandler);
    }

    // Resumes the continuation with the failure, then rethrows it
    private static final void resumeWithFailure(d_2<?> continuation, Throwable e) {
        // The continuation is resumed before e is thrown inside the try, so the catch rethrows e.
        // If resumeWith itself throws, that throwable is rethrown instead of e.
        try {
            m_2.a_2 companion = m_2.h;
            continuation.resumeWith(m_2.b(n_2.a(e)));
            throw e;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast to the inferred type parameter lets any Throwable leave without being
     * declared. No RuntimeException is ever returned; the return type only lets callers write
     * throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
