/*
 * Its constant names become the event names that IapDispatcher logs.
 */
package tracking;

/** What led to a premium offer being shown. */
public enum IapTrigger {
    TrainingMainUI,
    Uv_NewGoalNotify,
    IAP_PayFirst,
    IAP_ChangePlanPayCdAfter,
    IAP_ChangePlanPayCd
}
