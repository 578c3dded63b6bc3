package tracking;

/** Where a premium offer was shown from. */
public enum IapSource {
    Uv_NewGoalNotify_ShowNew,
    Uv_NewGoalNotify_ShowOld
}
