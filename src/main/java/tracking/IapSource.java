/*
 * Only the constant names leave the app, as IapDispatcher's event value, so renaming a constant
 * changes what is logged.
 */
package tracking;

/** Where a premium offer was shown from. */
public enum IapSource {
    Tr_MResultEditClick,
    Tr_MResultShareClick,
    Uv_NewGoalNotify_ShowNew,
    Uv_NewGoalNotify_ShowOld,
    IAP_First_Level,
    IAP_First_Duration,
    IAP_PlanChange_StepGoal,
    IAP_PlanChange_StepLevel,
    IAP_PlanChange_StepDuration,
    IAP_Iap_Show
}
