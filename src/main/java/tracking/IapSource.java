package tracking;

/** Where a premium offer was shown from. */
public enum IapSource {
    Tr_MResultEditClick,
    Tr_MResultShareClick,
    Uv_NewGoalNotify_ShowNew,
    Uv_NewGoalNotify_ShowOld
}
