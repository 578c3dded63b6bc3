package tracking;

/** What led to a premium offer being shown. */
public enum IapTrigger {
    TrainingMainUI,
    Uv_NewGoalNotify
}
