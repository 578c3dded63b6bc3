package app.report;

import app.callback.Function0;

import th.Lambda;

/**
 * Builds the AnnualReportStats behind getStepData. lazyStore keeps the first instance it makes.
 */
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
