/*
 * Supplies the lazy initializer behind AnnualReportManager's shared stats; the lazy holder calls
 * invoke once, which builds AnnualReportStats with false.
 */
package app.report;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class StoreFactory extends Lambda<AnnualReportStats> implements Function0<AnnualReportStats> {

    public static final StoreFactory instance = new StoreFactory();

    StoreFactory() {
        super(0);
    }

    @Override
    public final AnnualReportStats invoke() {
        return new AnnualReportStats(false);
    }
}
