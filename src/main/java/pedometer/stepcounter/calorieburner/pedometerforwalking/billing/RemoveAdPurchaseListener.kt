/*
 * Receives billing results for the purchase started from RemoveAdPageActivity and moves that
 * activity on. Errors and failures clear its loading state. A loaded product list is narrowed to
 * the configured product and then to one subscription offer before the purchase flow is launched.
 * Every path through onPurchasesLoaded either launches that flow or turns loading off.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.billing

import android.content.Context
import com.android.billingclient.api.ProductDetails
import app.billing2.BillingCallback
import app.lifecycle.TextDecoder
import purchase.PurchaseConfig
import app.util.StepUtils
import utils.ListUtils
import utils.LogUtil

class RemoveAdPurchaseListener(
    private val context: Context,
    private val mActivity: RemoveAdPageActivity,
    private val mPurchaseConfig: PurchaseConfig,
) : BillingCallback {

    override fun onBillingError(error: String?) {
        if (StepUtils.isDebugMode()) {
            LogUtil.get().log(mActivity, TextDecoder.decode("", ""), TextDecoder.decode("", "") + error)
        }
        // A finishing or destroyed activity is left alone, since its UI is being torn down.
        if (!mActivity.isFinishing && !mActivity.isDestroyed) {
            RemoveAdPageActivity.setLoading(mActivity, false)
        }
    }

    override fun onPurchasesLoaded(productList: List<ProductDetails>?) {
        if (StepUtils.isDebugMode()) {
            LogUtil.get().log(context, TextDecoder.decode("", ""), TextDecoder.decode("", ""))
        }
        if (ListUtils.isEmpty(productList)) {
            RemoveAdPageActivity.setLoading(mActivity, false)
            return
        }
        val productDetails = productList!!.firstOrNull { it.productId == mPurchaseConfig.productId }
        if (productDetails == null) {
            RemoveAdPageActivity.setLoading(mActivity, false)
            return
        }
        val subscriptionOfferDetailsList = productDetails.subscriptionOfferDetails
        if (ListUtils.isEmpty(subscriptionOfferDetailsList)) {
            RemoveAdPageActivity.setLoading(mActivity, false)
            return
        }
        // Picks the first offer, in list order, whose tags include the configured basePlanId. The
        // break ends the scan at that offer, so maxBasePlanIds only compares tags within it.
        // Example: offers A [promo] and B [plan, trial] with basePlanId plan select B, while
        // offers A [plan] and B [plan, trial] select A.
        var maxBasePlanIds = 0
        var targetOfferDetails: ProductDetails.SubscriptionOfferDetails? = null
        for (offerDetails in subscriptionOfferDetailsList!!) {
            val offerTags = offerDetails.offerTags
            if (ListUtils.isEmpty(offerTags)) {
                continue
            }
            for (planId in offerTags) {
                if (planId == mPurchaseConfig.basePlanId && offerTags.size > maxBasePlanIds) {
                    maxBasePlanIds = offerTags.size
                    targetOfferDetails = offerDetails
                }
            }

            if (targetOfferDetails != null) {
                break
            }
        }

        // No offer carries the tag, so nothing is bought and the loading state is cleared.
        if (targetOfferDetails == null) {
            RemoveAdPageActivity.setLoading(mActivity, false)
            return
        }
        if (StepUtils.isDebugMode()) {
            LogUtil.get().log(
                context,
                TextDecoder.decode("", ""),
                TextDecoder.decode("", "") + targetOfferDetails.offerToken + "  " + targetOfferDetails.offerTags
            )
        }
        // Passes both the product and the chosen offer, since Play Billing needs the offer's token
        // to know which plan is bought.
        RemoveAdPageActivity.launchPurchaseFlow(
            mActivity,
            context,
            mPurchaseConfig,
            productDetails,
            targetOfferDetails,
        )
    }

    override fun onPurchaseFailed(error: String?) {
        if (StepUtils.isDebugMode()) {
            LogUtil.get().log(mActivity, TextDecoder.decode("", ""), TextDecoder.decode("", "") + error)
        }
        if (!mActivity.isFinishing && !mActivity.isDestroyed) {
            RemoveAdPageActivity.setLoading(mActivity, false)
        }
    }
}
