/*
 * Builds the closing page of the annual step report and turns it into images that can be shared to
 * social apps, saved to the gallery or sent through a chooser. A tap on a share button records a
 * target id and package, then inflates an off-screen share layout for that target and fills in its
 * texts. A background thread renders the launcher, picture and QR bitmaps, and the WeakHandler
 * brings msgBuild back to the main thread. There the bitmaps go into the views, and the share area
 * is either saved as a JPEG or written as a WEBP whose path travels on through msgShot. Storage
 * permission is requested through a local broadcast that this same fragment receives, and the
 * permission result replays the share from the stored targetPackage and shareType.
 */
package annualreport

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.SparseLongArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import anim.GroupAnimator
import app.handler.ReceiverHolder
import app.handler.WeakHandler
import app.util3.DateTimeUtils
import debug.DebugConfig
import app.util.StepUtils
import dialog.LoadingDialog
import dialog.PromptDrivePermissionDialog
import app.report.AnnualReportManager
import app.report.PercentFormatter
import app.report.ReportStrings
import app.report.ShareBitmapHelper
import app.report.ShareStyles
import app.web.DisplayHelper
import prefs.AppSettings
import app.workout2.ShareDialogs
import app.util.CacheFiles
import app.util.AnalyticsLogger

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zaldadex.stepcounter.activity.AnnualReportActivity

import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference

import kotlin.concurrent.thread

import pedometer.stepcounter.calorieburner.pedometerforwalking.R

/**
 * Serves as click listener for the five share buttons, as callback for its own WeakHandler and as
 * receiver callback for the screenshot broadcast, so all three entry points work on the same
 * fields.
 */
class AnnualReportShareFragment : BaseAnnualReportFragment(), View.OnClickListener, WeakHandler.HandlerCallback, ReceiverHolder.ReceiverCallback2 {
    companion object {
        /**
         * Lives in the companion, so every instance shares one flag; a share tap sets it, and
         * onCreateView, onStart and onResume clear it, with onStart reading it first to log a
         * finished share.
         */
        private var sharing: Boolean = false

        fun getSharing(): Boolean {
            return sharing
        }

        /**
         * Arguments are an empty Bundle; everything shown comes from getYearData() and resources
         * at view time.
         */
        fun newInstance(): AnnualReportShareFragment {
            val args = Bundle()
            val fragment = AnnualReportShareFragment()
            fragment.arguments = args
            return fragment
        }

        fun setSharing(sharing: Boolean) {
            AnnualReportShareFragment.Companion.sharing = sharing
        }
    }

    /**
     * Target ids index ShareStyles.getLayoutIds() in shareImage, so the values 0 to 4 must stay in
     * step with that array; -1 is used elsewhere to mean the on-screen report rather than a share
     * layout.
     */
    private val targetFacebook = 0

    private val targetInstagram = 2

    private val targetMore = 4

    private val targetSave = 3

    private val targetTwitter = 1

    /**
     * Share types are stored in shareType and passed to getShareUrl; only shareTypeSave is
     * compared, in onRequestPermissionsResult, to tell Save apart from More.
     */
    private val shareTypeFacebook = 3

    private val shareTypeInstagram = 4

    private val shareTypeTwitter = 5

    private val shareTypeSave = 6

    /**
     * Message codes are dispatched by handleMessage on message.what, so msgShareDialog 3, msgShot
     * 6, msgFail 7, msgBuild 8 and msgSaved 9 must stay distinct.
     */
    private val msgSaved = 9

    private val shareTypeMore: Int = 2

    private val msgBuild = 8

    /**
     * Set in showProgress and read on the worker thread in captureAndSave, which uses it to keep
     * the progress dialog up for a minimum time.
     */
    private var lastShareTime: Long = 0

    private val msgShot = 6

    private val msgFail = 7

    private val msgShareDialog = 3

    /**
     * The same code is sent with requestPermissions in onReceive and matched in
     * onRequestPermissionsResult.
     */
    private val requestCode = 102

    /**
     * Becomes true at the first onStop, so the first onStart after creation never logs a share.
     */
    private var hasLoaded = false

    /**
     * An empty value means the system chooser; a package name sends the image straight to that
     * app, both in handleMessage and when a granted permission replays the share.
     */
    private var targetPackage = ""

    lateinit var mReceiver: ReceiverHolder<AnnualReportShareFragment>

    lateinit var handler: WeakHandler<AnnualReportShareFragment>

    private lateinit var cslBottom: ConstraintLayout

    lateinit var cstlShare: ConstraintLayout

    private lateinit var ivLauncher: AppCompatImageView

    private lateinit var ivLauncherShare: AppCompatImageView

    private lateinit var ivPic: AppCompatImageView

    private lateinit var ivPicShare: AppCompatImageView

    private lateinit var ivQrShare: AppCompatImageView

    private lateinit var ivShareFb: AppCompatImageView

    private lateinit var ivShareIns: AppCompatImageView

    private lateinit var ivShareMore: AppCompatImageView

    private lateinit var ivShareSave: AppCompatImageView

    private lateinit var ivShareTwitter: AppCompatImageView

    private lateinit var llShareTitle: LinearLayout

    private lateinit var rootLayout2: ConstraintLayout

    /**
     * Starts as 2, which equals shareTypeMore.
     */
    private var shareType = 2

    private lateinit var tvDate: AppCompatTextView

    private lateinit var tvDateShare: AppCompatTextView

    private lateinit var tvTotalStepsCount: AppCompatTextView

    private lateinit var tvTotalStepsCountShare: AppCompatTextView

    private lateinit var viewNavHolder: View

    /**
     * Maps each button's view id to the elapsedRealtime of its last accepted tap, for debouncing
     * in onClick.
     */
    private val clickTimes = SparseLongArray(5)

    private var tvMarkYear: TextView? = null

    lateinit var mDisplayMetrics: DisplayMetrics

    /**
     * Created on the first showProgress or hideProgress call, using the fragment's context at that
     * moment.
     */
    private val shareDialog by lazy {
        LoadingDialog(context)
    }

    private lateinit var mShareArea: ConstraintLayout

    /**
     * Hashtag text appended to a string resource and handed to ShareDialogs as the share caption.
     */
    private val shareTag: String
        get() {
            return getString(2131886718) + " #MyStepAnnualReport"
        }

    private lateinit var tvContentShare: AppCompatTextView

    /**
     * Pairs a ShareBitmapHelper style with the ImageView of the off-screen layout; the worker
     * thread fills bitmap and the main thread copies it into imageView when msgBuild arrives.
     */
    class ShareImageItem {
        var bitmap: Bitmap? = null

        var imageView: ImageView? = null

        var shareType : ShareBitmapHelper? = null

        var targetId: Int? = null
    }

    /**
     * Rebuilt on every share by setupShareItems; buildShareImages works on a copy of it.
     */
    private val shareItems = ArrayList<ShareImageItem>()

    /**
     * For a real target, queues three items (launcher, full picture, QR) bound to the off-screen
     * views and starts rendering; for -1 it only loads the picture style into the on-screen ivPic.
     * Example: targetSave (3) gives LAUNCHER, PIC_LARGE and QR, while targetInstagram (2) gives
     * SMALL_LAUNCHER, INSTAGRAM and QR.
     */
    private fun setupShareItems(targetId: Int) {
        if (context == null) {
            return
        }
        // Clearing drops items from an earlier share so their old image views are not filled
        // again.
        if (shareItems.size > 0) {
            shareItems.clear()
        }
        val fullShareType = if (targetId == targetFacebook) ShareBitmapHelper.FACEBOOK else if (targetId == targetInstagram) ShareBitmapHelper.INSTAGRAM else if (targetId == targetSave || targetId == targetMore) ShareBitmapHelper.PIC_LARGE else ShareBitmapHelper.PIC
        if (targetId != -1) {
            val shareItem = ShareImageItem()
            shareItem.shareType = if (targetId == targetInstagram || targetId == targetFacebook) ShareBitmapHelper.SMALL_LAUNCHER else ShareBitmapHelper.LAUNCHER
            shareItem.imageView = ivLauncherShare
            shareItem.targetId = targetId
            shareItems.add(shareItem)
            val shareItem2 = ShareImageItem()
            shareItem2.shareType = fullShareType
            shareItem2.imageView = ivPicShare
            shareItem2.targetId = targetId
            shareItems.add(shareItem2)
            val shareItem3 = ShareImageItem()
            shareItem3.shareType = ShareBitmapHelper.QR
            shareItem3.imageView = ivQrShare
            shareItem3.targetId = targetId
            shareItems.add(shareItem3)
        } else {
            fullShareType.loadInto(context, ivPic)
        }
        // Needs ivLauncherShare, ivPicShare and ivQrShare from the off-screen layout, which is why
        // shareImage calls bindShareViews before this.
        if (targetId != -1) {
            buildShareImages(context!!, targetId)
        }
    }

    /**
     * Returns true only when a permission request was started, telling callers to stop. On API 29
     * or later with an external cache dir it returns false without checking; when the permission
     * is missing it broadcasts the action, and this fragment's onReceive then calls
     * requestPermissions. A granted permission or a null context also give false.
     */
    private fun checkStoragePermission(permission: String, action: String): Boolean {
        var checked = false
        if (Build.VERSION.SDK_INT >= 29 && context?.getExternalCacheDir() != null) {
            return false
        }
        if (context != null && ContextCompat.checkSelfPermission(
                context!!,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            LocalBroadcastManager.getInstance(context!!)
                .sendBroadcast(Intent(action))
            checked = true
        }
        return checked
    }

    /**
     * Prepares the off-screen layout for a target and starts image rendering; the capture itself
     * happens later in handleMessage after msgBuild.
     */
    private fun shareImage(targetId: Int) {
        if (checkStoragePermission(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHARE_START_SCREEN_SHOT"
            )
        ) {
            return
        }
        val context2 = context ?: return
        // Only Save shows the progress dialog, which also stamps lastShareTime for the minimum
        // display time in captureAndSave.
        if (targetId == targetSave) {
            showProgress()
        }
        // The target id doubles as the index into the layout id array, e.g. targetFacebook 0 picks
        // the first layout.
        val i = ShareStyles.getLayoutIds()[targetId]
        val inflater = LayoutInflater.from(context2)
        val container = RelativeLayout(context2)
        // the share layout is built off screen, only to be drawn into a bitmap
        val viewGene = inflater.inflate(i, container, true)
        // Copies the fragment's layout direction so right-to-left locales mirror the detached
        // layout as well.
        viewGene.layoutDirection = resources.configuration.layoutDirection
        container.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Caps the render width at 1350 px: a 1440 px wide screen gives 1350, a 1080 px screen
        // keeps 1080.
        val hScreen = if (mDisplayMetrics.widthPixels > 1350) 1350 else mDisplayMetrics.widthPixels
        // Int.MIN_VALUE is the bit pattern of MeasureSpec.AT_MOST, so the layout may be narrower
        // than hScreen.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(hScreen, Int.MIN_VALUE)

        // Facebook gets an exact height of width / 1.89, e.g. 1080 gives 571 px; every other
        // target uses mode 0 (UNSPECIFIED) and takes its natural height.
        val heightSpec = if (targetId == targetFacebook) {
            val fbHeight = (hScreen * 1.0f / 1.89).toInt()
            View.MeasureSpec.makeMeasureSpec(fbHeight, View.MeasureSpec.EXACTLY)
        } else {
            View.MeasureSpec.makeMeasureSpec(0, 0)
        }
        (viewGene.findViewById<View>(R.id.tv_annual_report_share) as TextView).text = ReportStrings.REPORT_TITLE.getText(context2)
        // Binding and item setup come before measure so the texts are in place when sizes are
        // computed; the bitmaps arrive later through msgBuild, which runs on the main thread only
        // after this method has measured and laid out the view.
        bindShareViews(viewGene, targetId)
        setupShareItems(targetId)
        viewGene.measure(widthSpec, heightSpec)
        viewGene.layout(0, 0, viewGene.measuredWidth, viewGene.measuredHeight)
    }

    fun emptyHook() {}

    /**
     * Renders each item's bitmap on a new thread at fixed pixel sizes chosen by identity
     * comparison with the ShareBitmapHelper entries, then sends msgBuild carrying the target id.
     * PIC and any unmatched style use 580x528, Facebook 990x522, Instagram 876x876, QR and
     * LAUNCHER 110x110, SMALL_LAUNCHER 90x90 and PIC_LARGE 738x822. If the context has been
     * collected, the thread ends without sending anything.
     */
    private fun buildShareImages(mContext: Context, targetId: Int) {
        val shareContextWeakRef = WeakReference(mContext)
        // Takes a snapshot so a later clear of shareItems on the main thread cannot disturb the
        // loop.
        val items = ArrayList(shareItems)
        thread {
            val context2 = shareContextWeakRef.get() ?: return@thread
            // Obtained before the loop but sent only after every bitmap is built, so the handler
            // sees all of them at once.
            val msg = Message.obtain()
            msg.what = msgBuild
            msg.obj = targetId
            for (shareImageClass in items) {
                var pX = 580
                var pY = 528
                if (shareImageClass.shareType === ShareBitmapHelper.FACEBOOK) {
                    pX = 990
                    pY = 522
                } else if (shareImageClass.shareType === ShareBitmapHelper.INSTAGRAM) {
                    pX = 876
                    pY = 876
                } else if (shareImageClass.shareType === ShareBitmapHelper.QR || shareImageClass.shareType === ShareBitmapHelper.LAUNCHER) {
                    pX = 110
                    pY = 110
                } else if (shareImageClass.shareType === ShareBitmapHelper.SMALL_LAUNCHER) {
                    pX = 90
                    pY = 90
                } else if (shareImageClass.shareType === ShareBitmapHelper.PIC_LARGE) {
                    pX = 738
                    pY = 822
                }
                shareImageClass.bitmap =
                    shareImageClass.shareType?.createBitmap(context2.applicationContext, pX, pY)
            }
            handler.sendMessage(msg)
        }
    }

    private fun showProgress() {
        if (!shareDialog.isShowing) {
            shareDialog.show()
        }
        lastShareTime = SystemClock.elapsedRealtime()
    }

    private fun hideProgress() {
        if (shareDialog.isShowing) {
            shareDialog.cancel()
        }
    }

    /**
     * Rebinds mShareArea and tvMarkYear to whichever tree is passed, the on-screen root for -1 or
     * the off-screen layout for a target. captureAndSave and shareShareArea read mShareArea after
     * shareImage has bound the off-screen layout.
     */
    private fun bindShareViews(view: View, targetId: Int) {
        mShareArea = view.findViewById(R.id.share_area)
        tvMarkYear = view.findViewById(R.id.tv_mark_year)

        tvMarkYear?.text = AnnualReportManager.getPreviousYearText()
        // The share-only ids exist in the share layouts, so they are looked up only for real
        // targets.
        if (targetId != -1) {
            tvDateShare = view.findViewById(R.id.tv_date_share)
            tvTotalStepsCountShare = view.findViewById(R.id.tv_total_steps_count_share)
            tvContentShare = view.findViewById(R.id.tv_content_share)
            ivLauncherShare = view.findViewById(R.id.iv_launcher_share)
            ivPicShare = view.findViewById(R.id.iv_pic_share)
            ivQrShare = view.findViewById(R.id.iv_qr_share)
            val ctx = view.context
            if (ctx != null) {
                ShareBitmapHelper.LAUNCHER.loadInto(ctx, ivLauncherShare)
                ShareBitmapHelper.QR.loadInto(ctx, ivQrShare)
            }
            tvDateShare.text = AnnualReportManager.INSTANCE.formatDateRange(view.context, getYearData().getStartTime(), AnnualReportManager.getLastYearEnd())
            tvTotalStepsCountShare.text = AnnualReportManager.INSTANCE.formatCount(locale, getYearData().getSteps())
            tvContentShare.text = getShareContent()
        }
    }

    fun emptyAction() {}

    /**
     * When the device reports a navigation bar, or the usable and real screen heights differ,
     * sizes the nav placeholder to the larger of the bar height and 50dp and pins the Facebook
     * button above it. Example: a 126 px bar at density 3 gives max(126, 150) = 150 px.
     */
    private fun adjustShareLayout() {
        val ctx = context ?: return
        val hasNavBar = DisplayHelper.instance.hasNavigationBar(ctx)
        val screenHeight = DisplayHelper.instance.getScreenHeight(ctx)
        val realScreenHeight = DisplayHelper.instance.getRealScreenHeight(ctx)
        if (hasNavBar || screenHeight != realScreenHeight) {
            val compatHeight = DisplayHelper.instance.getNavigationBarHeight(ctx)
                .coerceAtLeast(resources.getDimensionPixelSize(R.dimen.cm_dp_50))
            val layout = ConstraintSet()
            layout.clone(cstlShare)
            layout.constrainHeight(R.id.view_nav_holder, compatHeight)
            layout.connect(R.id.iv_share_fb, ConstraintSet.BOTTOM, R.id.view_nav_holder, ConstraintSet.TOP)
            layout.applyTo(cstlShare)
        }
    }

    /**
     * Draws the view into an ARGB_8888 bitmap on the main thread, then writes it as a JPEG of
     * quality 98 on a worker thread. The file name (date and step count) is the one
     * checkAndSaveImage looks for, so a later Save on the same day with the same steps reuses it.
     * A view with zero size only hides the progress dialog.
     */
    private fun captureAndSave(share: View?) {
        if (share == null) {
            return
        }
        val context2 = context ?: return
        val app = context2.applicationContext
        if (share.measuredWidth > 0 && share.measuredHeight > 0) {
            emptyHook()
            val bitmap = Bitmap.createBitmap(share.measuredWidth, share.measuredHeight, Bitmap.Config.ARGB_8888)
            val cv = Canvas(bitmap)
            cv.setBitmap(bitmap)
            share.draw(cv)
            val shareClass = WeakReference(this)
            thread {
                // Skips the write when the fragment has already been collected.
                if (shareClass.get() == null) return@thread
                try {
                    val shotFile = File(CacheFiles.getExternalCacheDirPath(context), "annual_save_" + DateTimeUtils.todayAsDateInt() + "_" + getYearData().getSteps() + ".jpg")
                    val out = FileOutputStream(shotFile)
                    bitmap?.compress(Bitmap.CompressFormat.JPEG, 98, out)
                    out.flush()
                    out.close()
                    // keep the progress dialog up for at least 688 ms
                    val maxWait = (688L - (SystemClock.elapsedRealtime() - lastShareTime)).coerceAtLeast(0L)
                    if (::handler.isInitialized) {
                        handler.sendEmptyMessageDelayed(msgSaved, maxWait)
                    }
                    CacheFiles.addImageToGallery(app, shotFile)
                } catch (e: Exception) {
                    // A failed write hides the dialog and shows the warning snackbar, both on the
                    // UI thread because views and dialogs cannot be touched from this thread.
                    e.printStackTrace()
                    val activity2 = activity
                    activity2?.runOnUiThread {
                        hideProgress()
                        (activity2 as? AnnualReportActivity)?.showSnackWarning()
                    }
                } finally {
                    activity?.runOnUiThread {
                        emptyAction()
                    }
                }
            }
        } else {
            hideProgress()
        }
    }

    /**
     * Writes the view as a WEBP of quality 95 to a fixed internal cache file that each share
     * overwrites, then sends msgShot with its path, or msgFail on an exception. A view with zero
     * size, or no activity, does nothing after the permission check.
     */
    fun shareView(view: View) {
        if (checkStoragePermission(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHARE_START_SCREEN_SHOT"
            )
        ) {
            return
        }
        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            if (activity == null) {
                return
            }
            emptyHook()
            Toast.makeText(activity, getString(2131886840), Toast.LENGTH_SHORT).show()
            val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
            val cv = Canvas(bitmap)
            cv.setBitmap(bitmap)
            view.draw(cv)
            val shareClass = WeakReference(this)
            thread {
                // From here the fragment is held strongly until the write and the message are
                // done.
                val fragment = shareClass.get() ?: return@thread
                val shotFile = File(CacheFiles.getCacheDirPath(context), "screen_shot.webp")
                try {
                    val out = FileOutputStream(shotFile)
                    bitmap?.compress(Bitmap.CompressFormat.WEBP, 95, out)
                    out.flush()
                    out.close()
                    Message.obtain(fragment.handler, msgShot, shotFile.absolutePath).sendToTarget()
                } catch (e: Exception) {
                    fragment.handler.sendEmptyMessage(msgFail)
                    e.printStackTrace()
                }
            }
        }
    }

    private fun getSelectAppText(): String {
        return "Select App"
    }

    /**
     * In extended mode it fills the tree template with three arguments: the value from
     * formatDistance, with the escaped character appended if the template lacks it, then the
     * distance built from the calories, then an empty string. Bold tags are stripped because the
     * result goes into plain text. Otherwise the percent template gets the formatted ratio. A
     * missing template gives an empty string.
     */
    private fun getShareContent(): CharSequence {
        val format: String?
        val bModeSteps = getYearData().isExtendedMode()
        if (bModeSteps) {
            val distance = AnnualReportManager.INSTANCE.formatDistance(context!!, getYearData().getCalories())
            var value: String? = ReportStrings.TREE_SHARE_TEXT.getText(context)
            if (value != null) {
                val trees = if (value.contains("\uD83C\uDF32")) {
                    getYearData().formatDistance().toString()
                } else {
                    getYearData().formatDistance().toString() + "\uD83C\uDF32"
                }
                value = String.format(value, trees, distance, "")
                if (value.contains("<b>") && value.contains("</b>")) {
                    value = value.replace("<b>", "", false)
                    value = value.replace("</b>", "", false)
                }
                format = value
            } else {
                format = ""
            }
            return format ?: ""
        }
        val percent = PercentFormatter.formatPercent(getYearData().getRandomRatio(), locale).toString()
        val text = ReportStrings.PERCENT_SHARE_TEXT.getText(context)
        if (text != null) {
            return String.format(text, percent)
        }
        return ""
    }

    /**
     * Binds the on-screen views, fills their texts, registers the broadcast receiver that
     * onDestroyView unregisters, and then starts the entrance animation and the picture resize.
     */
    override fun setupViews(view: View) {
        if (context == null)
            return
        rootLayout2 = view.findViewById<ConstraintLayout>(R.id.root_cstl)
        cstlShare = view.findViewById<ConstraintLayout>(R.id.cstl_share)
        ivShareFb = view.findViewById<AppCompatImageView>(R.id.iv_share_fb)
        ivShareTwitter = view.findViewById<AppCompatImageView>(R.id.iv_share_twitter)
        ivShareIns = view.findViewById<AppCompatImageView>(R.id.iv_share_ins)
        ivShareSave = view.findViewById<AppCompatImageView>(R.id.iv_share_save)
        ivShareMore = view.findViewById<AppCompatImageView>(R.id.iv_share_more)
        tvDate = view.findViewById<AppCompatTextView>(R.id.tv_date)
        tvTotalStepsCount = view.findViewById<AppCompatTextView>(R.id.tv_total_steps_count)
        setContentView(view.findViewById<AppCompatTextView>(
            R.id.tv_content
        ))
        ivLauncher = view.findViewById<AppCompatImageView>(R.id.iv_launcher)
        ivPic = view.findViewById<AppCompatImageView>(R.id.iv_pic)
        cslBottom = view.findViewById<ConstraintLayout>(R.id.csl_bottom)
        llShareTitle = view.findViewById<LinearLayout>(R.id.ll_share_title)
        viewNavHolder = view.findViewById(R.id.view_nav_holder)
        (view.findViewById<TextView>(R.id.tv_annual_report)).text = ReportStrings.REPORT_TITLE.getText(context)
        // Binding with -1 points mShareArea at the on-screen tree, which resizePicture later
        // clones.
        bindShareViews(view, -1)
        ivShareFb.setOnClickListener(this)
        ivShareTwitter.setOnClickListener(this)
        ivShareIns.setOnClickListener(this)
        ivShareSave.setOnClickListener(this)
        ivShareMore.setOnClickListener(this)
        context?.let {
            ShareBitmapHelper.LAUNCHER.loadInto(it, ivLauncher)
            ShareBitmapHelper.PIC.loadInto(it, ivPic)
        }
        tvDate.text = AnnualReportManager.INSTANCE.formatDateRange(requireContext(), getYearData().getStartTime(), AnnualReportManager.getLastYearEnd())
        tvTotalStepsCount.text = AnnualReportManager.INSTANCE.formatCount(locale, getYearData().getSteps())
        getContentView().text = getShareContent()
        mDisplayMetrics = resources.displayMetrics
        mReceiver = ReceiverHolder<AnnualReportShareFragment>(this)
        // Same action that checkStoragePermission broadcasts, so the broadcast comes back to
        // onReceive here and triggers the permission request.
        val intentFilter = IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHARE_START_SCREEN_SHOT")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mReceiver, intentFilter)
        startShareAnimation()
        scheduleResize(view)
    }

    /**
     * The reserved height is half of 50dp plus 6, 4, 12, 28 and 10dp, which is 85dp (255 px at
     * density 3). The resize is posted so it runs after the first layout pass, when measured
     * heights are known.
     */
    private fun scheduleResize(view: View) {
        val scrollView = view.findViewById<ViewGroup>(R.id.scrollview)
        val tvTotalSteps = view.findViewById<TextView>(R.id.tv_total_steps)
        // space taken by the fixed parts of the report around the texts
        val reservedHeight = resources.getDimension(R.dimen.cm_dp_50) / 2 +
                resources.getDimension(R.dimen.cm_dp_6) +
                resources.getDimension(R.dimen.cm_dp_4) +
                resources.getDimension(R.dimen.cm_dp_12) +
                resources.getDimension(R.dimen.cm_dp_28) +
                resources.getDimension(R.dimen.cm_dp_10)
        getContentView().post { resizePicture(tvTotalSteps, scrollView, reservedHeight) }
    }

    // shrinks the picture by changing its ratio when it does not fit the remaining height
    private fun resizePicture(tvTotalSteps: TextView, scrollView: ViewGroup, reservedHeight: Float) {
        // Example: content 300 px over 3 lines with 2dp = 6 px per line gives 318; adding 60 and
        // 120 for the step texts gives 498; a 1800 px scroll view leaves 1800 - 255 - 498 = 1047.
        // A 900x1200 picture then gets the ratio 900 / 1047, about 0.86, so its height fits in
        // 1047.
        val lineCount = getContentView().lineCount
        val contentHeight = getContentView().measuredHeight + resources.getDimension(R.dimen.cm_dp_2) * lineCount
        val textHeight = tvTotalSteps.measuredHeight + tvTotalStepsCount.measuredHeight + contentHeight
        val availableHeight = scrollView.measuredHeight - reservedHeight - textHeight
        if (ivPic.measuredHeight > availableHeight) {
            val layout = ConstraintSet()
            layout.clone(mShareArea)
            val ratio = ivPic.measuredWidth / availableHeight
            // A negative available height gives a negative ratio, and the constraint set is then
            // not applied.
            if (ratio > 0.0f) {
                layout.setDimensionRatio(R.id.iv_pic, ratio.toString())
                layout.applyTo(mShareArea)
            }
        }
    }

    /**
     * The flag is reset and the handler created here, before any share can post messages to it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        sharing = false
        handler = WeakHandler(this)
        return inflater.inflate(R.layout.fragment_annual_report_share, container, false)
    }

    override fun getAdjustableView(): View? =
        view?.findViewById(R.id.view_statusbar)

    /**
     * Passing null removes every pending message and callback, so no msgBuild, msgShot or msgSaved
     * reaches a destroyed view; an open progress dialog is dismissed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (context == null) {
            return
        }
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mReceiver)
        handler.removeCallbacksAndMessages(null as Any?)
        hideProgress()
    }

    /**
     * A save that completes while paused loses its pending msgSaved, so the dialog is hidden now
     * and no snackbar appears.
     */
    override fun onPause() {
        super.onPause()
        if (::handler.isInitialized && handler.hasMessages(msgSaved)) {
            handler.removeMessages(msgSaved)
            hideProgress()
        }
    }

    override fun onResume() {
        super.onResume()
        if (sharing) {
            sharing = false
        }
    }

    /**
     * Only the first grant result is read. A grant replays the share chosen from targetPackage,
     * with shareType telling Save from More because both leave the package empty. A denial shows
     * the permission dialog, with the flag true when Android says no rationale should be shown.
     */
    override fun onRequestPermissionsResult(requestCode2: Int, permissions: Array<String>, grantResults: IntArray) {
        if (grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode2 == requestCode) {
                    if (("com.twitter.android" == targetPackage)) {
                        shareImage(targetTwitter)
                    } else shareImage(if (("com.facebook.katana" == targetPackage)) targetFacebook else if (("com.instagram.android" == targetPackage)) targetInstagram else if (shareType == shareTypeSave) targetSave else targetMore)
                }
            } else if (requestCode2 == requestCode) {
                if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity!!, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    PromptDrivePermissionDialog(activity!!, true, "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHARE_START_SCREEN_SHOT", null).show()
                } else {
                    PromptDrivePermissionDialog(activity!!, false, "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHARE_START_SCREEN_SHOT", null).show()
                }
            }
        }
    }

    /**
     * Runs on the main thread through WeakHandler and does nothing once the fragment has no
     * activity.
     */
    override fun handleMessage(message: Message?) {
        if (message == null) return
        val activity2 = activity
        if (activity2 == null) {
            return
        }
        if (message.what == msgShareDialog) {
            ShareDialogs.shareImageToApp(activity2, targetPackage, "")
        } else if (message.what == msgFail) {
            emptyAction()
        } else if (message.what == msgShot) {
            emptyAction()
            // In debug builds with debug mode on, the written image is shown full-screen in a
            // dialog instead of being shared; disk and memory caching are off so the overwritten
            // file is always reloaded.
            if (DebugConfig.enabled && StepUtils.isDebugMode()) {
                if (activity2 != null) {
                    val shotFile = message.obj as String
                    val builder = AlertDialog.Builder(activity2)
                    builder.setTitle("debug annualReport share img")
                    val view = LayoutInflater.from(activity2).inflate(R.layout.debug_yr_shareimg, null)
                    val imageView = view.findViewById<ImageView>(R.id.iv_img)

                    Glide.with(this).load(File(shotFile))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView)
                    builder.setView(view)
                    val dialog = builder.create()
                    val window = dialog.window ?: return
                    window.setBackgroundDrawable(ContextCompat.getDrawable(activity2, R.color.no_color))
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                    dialog.show()
                }
            } else if (TextUtils.isEmpty(targetPackage)) {
                ShareDialogs.shareImage(activity2, message.obj as String, getSelectAppText(), shareTag, shareUrlKey)
            } else {
                ShareDialogs.shareToFacebook(activity2, targetPackage, message.obj as String, getSelectAppText(), shareTag, shareUrlKey)
            }
        } else if (message.what == msgBuild) {
            for (shareImage2 in shareItems) {
                val bitmap: Bitmap? = shareImage2.bitmap
                if (bitmap != null) {
                    shareImage2.imageView?.setImageBitmap(bitmap)
                }
            }
            val targetId = message.obj
            if (targetId is Int) {
                if (targetId == targetSave) {
                    captureAndSave(mShareArea)
                } else if (targetId == targetMore || targetId != -1) {
                    shareShareArea()
                }
            }
        } else if (message.what == msgSaved) {
            // Removing leftover copies keeps a second pending save message from firing again.
            handler.removeMessages(msgSaved)
            hideProgress()
            if (activity2 != null)
                (activity2 as? AnnualReportActivity)?.showSnackInfo()
        }
    }

    /**
     * Shares whatever tree mShareArea was last bound to, which after shareImage is the off-screen
     * layout.
     */
    private fun shareShareArea() {
        val shareArea: ConstraintLayout = this.mShareArea
        shareView(shareArea)
    }

    override fun onStart() {
        // Example: a Twitter tap sets sharing, the other app's activity covers this one so onStop
        // sets hasLoaded, and on return this logs the share with the mode label before the flag is
        // cleared.
        if (sharing && hasLoaded && context != null) {
            AnalyticsLogger.instance.incrementCountPair(context as Context, "track_annual", "annual_share_suc", AnnualReportManager.INSTANCE.modeLabel(getYearData().isExtendedMode()))
        }
        super.onStart()
        sharing = false
    }

    override fun onStop() {
        super.onStop()
        hasLoaded = true
    }

    override fun getTitleResId(): Int =
        -1

    override fun getSubtitle(): String =
        "AnnualReportShareFragment" + getCurrentIndex()

    /**
     * Rebinds the on-screen views, fits the nav placeholder, then animates the five buttons by
     * deltaY (106dp). By default the share area and title start at alpha 0 and run a 250 ms alpha
     * animation while the buttons rise from deltaY to 0 over 310 ms with delays 0, 60, 120, 180
     * and 240 ms. With showAlreadyShare they move from 0 down to deltaY over maxTime or 300 ms
     * with delays 200, 150, 100, 50 and 0, and the alpha animations last maxTime or 500 ms.
     */
    fun startShareAnimation(showAlreadyShare: Boolean = false, maxTime: Long = 0L) {
        val context2 = context
        if (context2 == null || view == null) return
        bindShareViews(requireView(), targetId = -1)
        adjustShareLayout()
        val deltaY = context2.resources.getDimension(R.dimen.cm_dp_106)
        val set = AnimatorSet()
        var duration: Long = maxTime
        if (showAlreadyShare) {
            mShareArea.alpha = 1.0f
            llShareTitle.alpha = 1.0f
            val t = if (maxTime > 0) {
                maxTime
            } else {
                500L
            }
            GroupAnimator.alphaOutInAnimator(mShareArea, true, t, 0L, null).start()
            GroupAnimator.alphaOutInAnimator(llShareTitle, true, t, 0L, null).start()
            if (duration <= 0L) {
                duration = 300L
            }
        } else {
            mShareArea.alpha = 0.0f
            llShareTitle.alpha = 0.0f

            GroupAnimator.alphaOutInAnimator(mShareArea, false, 250L, 0L, null).start()
            GroupAnimator.alphaOutInAnimator(llShareTitle, false, 250L, 0L, null).start()
            ivShareFb.translationY = deltaY
            ivShareTwitter.translationY = deltaY
            ivShareIns.translationY = deltaY
            ivShareSave.translationY = deltaY
            ivShareMore.translationY = deltaY
            if (duration <= 0L) {
                duration = 310L
            }
        }
        // the share buttons slide in from the left one by one, and slide out in reverse order
        val shareFb = ObjectAnimator.ofFloat(ivShareFb, "translationY", if (showAlreadyShare) 0.0f else deltaY, if (showAlreadyShare) deltaY else 0.0f).setDuration(duration)
        shareFb.startDelay = if (showAlreadyShare) 50L * 4 else 0L
        val shareTw = ObjectAnimator.ofFloat(ivShareTwitter, "translationY", if (showAlreadyShare) 0.0f else deltaY, if (showAlreadyShare) deltaY else 0.0f).setDuration(duration)
        shareTw.startDelay = if (showAlreadyShare) 50L * 3 else 60L
        val shareIn = ObjectAnimator.ofFloat(ivShareIns, "translationY", if (showAlreadyShare) 0.0f else deltaY, if (showAlreadyShare) deltaY else 0.0f).setDuration(duration)
        shareIn.startDelay = if (showAlreadyShare) 50L * 2 else 60L * 2
        val saveFb = ObjectAnimator.ofFloat(ivShareSave, "translationY", if (showAlreadyShare) 0.0f else deltaY, if (showAlreadyShare) deltaY else 0.0f).setDuration(duration)
        saveFb.startDelay = if (showAlreadyShare) 50L else 60L * 3
        val moreFb = ObjectAnimator.ofFloat(ivShareMore, "translationY", if (showAlreadyShare) 0.0f else deltaY, if (showAlreadyShare) deltaY else 0.0f).setDuration(duration)
        moreFb.startDelay = if (showAlreadyShare) 0L else 60L * 4
        set.playTogether(shareFb, shareTw, shareIn, saveFb, moreFb)
        set.start()
    }

    override fun getReportLevel(): Int =
        -1

    /**
     * The first tap on a button always passes because it has no entry yet; after that a tap needs
     * 1000 ms since the last accepted one, or 1500 ms with the long-interval setting. Example:
     * taps at 5000 and 5800 ms leave the second ignored.
     */
    override fun onClick(view: View?) {
        if (view != null) {
            val id = view.id
            // ignore repeated taps on the same button
            if (clickTimes.indexOfKey(id) < 0
                || SystemClock.elapsedRealtime() - clickTimes.get(
                    id
                ) >= if (AppSettings.useLongClickInterval()) 1500 else 1000) {
                clickTimes.put(id, SystemClock.elapsedRealtime())
                sharing = true
                val targetId: Int
                if (view === ivShareFb) {
                    shareType = shareTypeFacebook
                    targetPackage = "com.facebook.katana"
                    targetId = targetFacebook
                } else if (view === ivShareTwitter) {
                    shareType = shareTypeTwitter
                    targetPackage = "com.twitter.android"
                    targetId = targetTwitter
                } else if (view === ivShareIns) {
                    shareType = shareTypeInstagram
                    targetPackage = "com.instagram.android"
                    targetId = targetInstagram
                } else if (view === ivShareMore) {
                    shareType = shareTypeMore
                    targetPackage = ""
                    targetId = targetMore
                } else if (view === ivShareSave) {
                    // Save reuses a file already written for today and the current step count;
                    // only without one does it build a new image. The flag is cleared because
                    // saving does not leave the app, so onStart must not log it.
                    shareType = shareTypeSave
                    targetPackage = ""
                    if (!checkAndSaveImage(view.context.applicationContext))
                        shareImage(targetSave)
                    sharing = false
                    return
                } else {
                    return
                }
                shareImage(targetId)
            }
        }
    }

    /**
     * Looks for the same file name that captureAndSave writes; a non-empty file is added to the
     * gallery again and completion is posted after 200 ms, returning true. Otherwise it returns
     * false so the caller renders a new image.
     */
    private fun checkAndSaveImage(context: Context): Boolean {
        val file = File(CacheFiles.getExternalCacheDirPath(context), "annual_save_" + DateTimeUtils.todayAsDateInt() + "_" + getYearData().getSteps() + ".jpg")
        return if (file.exists() && file.length() > 0) {
            CacheFiles.addImageToGallery(context, file)
            handler.postDelayed(Runnable { onSaveComplete(this@AnnualReportShareFragment) }, 200L)
            true
        } else {
            false
        }
    }

    /**
     * Skips the dialog and snackbar when the fragment is no longer resumed.
     */
    private fun onSaveComplete(fragment: AnnualReportShareFragment) {
        if (!fragment.isResumed) return
        fragment.hideProgress()
        (fragment.activity as? AnnualReportActivity)?.showSnackInfo()
    }

    private val shareUrlKey: String
        get() = getShareUrl(shareType)

    /**
     * Returns the same string for every shareType.
     */
    fun getShareUrl(shareType: Int): String {
        return "https://link.example/annual"
    }

    /**
     * Answers the broadcast from checkStoragePermission by asking for write storage with
     * requestCode; the answer comes back in onRequestPermissionsResult, and any exception from the
     * request is only printed.
     */
    override fun onReceive(context: Context?, action: String, intent: Intent?) {
        if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHARE_START_SCREEN_SHOT" == action) {
            try {
                this.requestPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), requestCode)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
