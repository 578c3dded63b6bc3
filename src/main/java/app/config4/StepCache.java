package app.config4;

/**
 * The cache slot of a StepCounterState; like EmptyPlaceholder it has no members.
 */
public class StepCache {
}
