/*
 * Gives BillingHelper's PurchaseCallback a name in this package and adds no members.
 */
package app.billing2;

public interface BillingCallback extends BillingHelper.PurchaseCallback {
}
