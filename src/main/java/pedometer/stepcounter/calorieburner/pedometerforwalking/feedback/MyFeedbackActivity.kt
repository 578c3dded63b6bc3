/*
 * Runs the feedback screen: the user picks reasons, types text, attaches screenshots and gives a
 * star rating. submitFeedback turns these into an event tag plus a message and passes them, with
 * FileProvider Uris for the screenshots, to AnalyticsTracker.sendFeedbackEmail. Whenever text,
 * reasons or photos change, hasInput and updateWarning refresh the submit button's look and the
 * warning label. The local broadcast receiver and onDialogCancel call requestStoragePermission,
 * and its result opens the gallery picker or shows PermissionDialogBuilder. After a submission,
 * submitStatus makes the next onStart post msgSubmit, and the handler then shows ExitDialog, which
 * finishes the activity when dismissed.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.feedback

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import config.DebugFlags
import androidx.appcompat.app.AppCompatDialog
import app.dialogs.DialogCallback
import app.dialogs.ThankYouDialog as ExitDialog
import feedback.FeedbackActivity as BaseFeedbackActivity
import feedback.ButtonStyle
import feedback.ReasonAdapter
import hh.SafeHandler
import app.util5.KeyboardUtils
import pedometer.stepcounter.calorieburner.pedometerforwalking.R
import dialog.PromptDrivePermissionDialog as PermissionDialogBuilder
import app.handler.ReceiverHolder as WeakReceiver
import app.workout2.ThemeMode
import utils.ThemeUtils
import app.util.FeedbackMailer as AnalyticsTracker
import app.util.ShakeAnimator as AnimatorUtils
import app.util.EventLogger as EventTracker
import app.util.FileUtils as FileCopyUtil
import app.util.SpanText as IconTextUtils
import app.util.LocaleUtils as LocaleUtil
import app.util.FileLogger as LogHelper
import nh.SettingsHelper
import app.util.StatusBarUtils
import java.io.File
import java.util.ArrayList

/**
 * 反馈页面：选择问题类型、填写内容、添加截图和评分后提交反馈。
 */
class MyFeedbackActivity : BaseFeedbackActivity(),
    WeakReceiver.ReceiverCallback,
    View.OnClickListener,
    SafeHandler.MessageCallback {

    private var themeMode: ThemeMode? = null
    /**
     * Starts empty, but onCreate overwrites it with the "tag" extra, which is null when the intent
     * lacks it.
     */
    private var tag: String? = ""
    private lateinit var tvWarning: TextView
    private lateinit var receiver: WeakReceiver<MyFeedbackActivity>

    private var animator: ObjectAnimator? = null
    /**
     * The only message `what` that handleMessage reacts to; onStop removes pending copies of it.
     */
    private val msgSubmit = 11

    /**
     * Set true after a mail intent is handed off, and read by scheduleFinish on the next onStart;
     * onResume clears it, and that runs after onStart, so the read happens first.
     */
    private var submitStatus = false

    /**
     * Request code shared by requestStoragePermission and the check in onRequestPermissionsResult.
     */
    private val requestGalleryPermission = 101

    lateinit var mHandler: SafeHandler<MyFeedbackActivity>
    override fun onCreate(savedInstanceState: Bundle?) {
        // Locale and themeMode are set before super.onCreate; initExtras reads themeMode to choose
        // the button colours.
        LocaleUtil.applyLocale(this, true)
        themeMode = ThemeUtils.currentMode(this@MyFeedbackActivity)
        super.onCreate(savedInstanceState)
        val c = if (themeMode == ThemeMode.LIGHT) R.color.white else R.color.dark_0d0e13
        StatusBarUtils.applyStatusBar(this, resources.getColor(c))

        if (DebugFlags.enabled) {
            if (savedInstanceState != null)
                Toast.makeText(this, "还原FeedbackActivity", Toast.LENGTH_SHORT).show()
        }

        // Files are copied only on a fresh launch, not when the activity is recreated from a saved
        // Bundle.
        if (savedInstanceState == null) {
            copyFiles()
        }

        tag = intent.getStringExtra("tag")
        EventTracker.logEventWithValues(this, "qust_fdback_show", tag, "")

        tvWarning = findViewById<TextView>(R.id.tv_warning)!!

        tvWarning.text = IconTextUtils.createIconText(this, getString(R.string.choose_to_submit), R.drawable.ic_feedback_warning, 0)
        updateWarning()
        // Listens for the same action string that is handed to PermissionDialogBuilder; onReceive
        // answers it by requesting storage permission again.
        receiver = WeakReceiver(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY")
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter)
        mHandler = SafeHandler(this)
        // Only afterTextChanged does work, so the warning is re-evaluated once per edit.
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                updateWarning()
            }
        })

        // Tapping the root or ctl_1 background hides the keyboard, through onClick.
        val rootView = findViewById<ViewGroup>(R.id.root)!!
        rootView.setOnClickListener(this)

        val ctl = findViewById<ConstraintLayout>(R.id.ctl_1)!!
        ctl.setOnClickListener(this)

        // 恢复状态
        restoreState(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration from onCreate, cancels a running shake, and drops any pending
        // delayed messages so the ExitDialog cannot appear after destruction.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        animator?.apply {
            cancel()
        }
        if (::mHandler.isInitialized)
            mHandler.removeCallbacksAndMessages(null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array happens when the request is interrupted, and it is ignored.
        if (grantResults.isEmpty()) return

        if (requestCode == requestGalleryPermission) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The result code passed is 1002, the same one onDialogCancel uses for the picker.
                chooseGallery(this, 1002)
            } else {
                // The dialog's boolean flag is true when the system will no longer show a
                // rationale, and false otherwise.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                ) {
                    PermissionDialogBuilder(
                        this,
                        true,
                        "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY",
                        null
                    ).show()
                } else {
                    PermissionDialogBuilder(
                        this,
                        false,
                        "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY",
                        null
                    ).show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        submitStatus = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves one boolean per reason, in list order; restoreState applies them only if the
        // reason count still matches.
        val feedbackTypes = reasons
        if (feedbackTypes != null) {
            val list = BooleanArray(feedbackTypes.size)
            var index = 0
            for (type in feedbackTypes) {
                list[index] = type.selected
                index++
            }
            outState.putBooleanArray("extra_feedback_type_list", list)
        }

        outState.putStringArrayList("extra_feedback_uri_list", photoList)
        outState.putParcelable("extra_takephoto_uri", photoUri)

        // 保存提交状态
        outState.putBoolean("extra_submit_status", submitStatus)
    }

    override fun onStart() {
        super.onStart()
        // When a mail was just sent, coming back to the screen schedules the closing dialog.
        scheduleFinish()
    }

    override fun onStop() {
        super.onStop()
        if (::mHandler.isInitialized)
            // Cancels a pending closing dialog if the screen is left within the 100 ms delay;
            // submitStatus has already been cleared, so it is not rescheduled.
            mHandler.removeMessages(msgSubmit)
    }

    override fun submitFeedback(message: String?, screenshots: List<String?>?) {
        // Without input, nothing is sent and the warning label is shaken instead; the animator is
        // created once and reused.
        updateWarning()

        if (hasInput()) {
            var hasRating = false
            if (rateLayout.visibility == View.VISIBLE)
                hasRating = true

            val sb = StringBuilder()
            val eventSb = StringBuilder()
            // The rating prefix is added only while the rate layout is visible: 0 gives L, 1 to 4
            // give M, and any other value gives H.
            if (hasRating) {
                val v = rateLayout.starValue
                when (v) {
                    0 -> eventSb.append("L")
                    1,2,3,4 -> eventSb.append("M")
                    else -> eventSb.append("H")
                }
                eventSb.append("_")
            }
            
            var index = 0
            val feedbackTypes = reasons
            if (feedbackTypes != null) {
                for (type in feedbackTypes) {
                    if (type.selected) {
                        // Reason codes depend on list position, so reordering the reasons changes
                        // the logged codes; index 4 adds no trailing underscore.
                        when (index) {
                            0 -> eventSb.append("nocount_")
                            1 -> eventSb.append("ina_")
                            2 -> eventSb.append("ads_")
                            3 -> eventSb.append("sudden_")
                            4 -> eventSb.append("others")
                        }
                    }
                    index++
                }
            }

            // Removes a single trailing underscore. For example, 3 stars with reasons 0 and 2
            // build "M_nocount_ads_", which becomes "M_nocount_ads".
            val tagType = if (eventSb.endsWith("_")) eventSb.removeSuffix("_").toString() else eventSb.toString()

            sb.append(tagType)

            if (message != null) {
                sb.append("\n")
                sb.append(message)
            }

            // Logged as tagType, an underscore, then tag; a null tag shows up as the text null.
            EventTracker.logEventWithValues(this, "qust_fdback_submit", "${tagType}_$tag", "")

            val list: ArrayList<Uri?> = ArrayList()
            // photoPath holds the FileProvider authority set in initExtras; without it no
            // screenshot Uris are attached.
            val fileProviderAuthority = photoPath
            if (fileProviderAuthority != null) {
                screenshots?.forEach {
                    val uri = FileProvider.getUriForFile(this, fileProviderAuthority, File(it))
                    list.add(uri)
                }
            }
            AnalyticsTracker.sendFeedbackEmail(this, sb.toString(), list, tag)
            // Read on the next onStart to show the closing dialog once the user returns from the
            // mail app.
            submitStatus = true
        } else {
            if (animator == null)
                animator = AnimatorUtils.createShake(tvWarning)
            animator?.start()
        }
    }

    override fun getAdPlacement(): String {
        return "feedback"
    }

    override fun onReceive(context: Context?, action: String, intent: Intent?) {
        if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY" == action) {
            requestStoragePermission()
        }
    }

    override fun onDialogConfirm() {
        takePhoto()
    }

    override fun onRemovePhoto(position: Int) {
        // Positions outside photoList are ignored; otherwise the list, the submit state, the
        // adapter and the button look are refreshed.
        if (position >= 0 && position < photoList.size) {
            photoList.removeAt(position)
            updateSubmitState()
            photoRecycler?.adapter?.notifyDataSetChanged()
            onInputChanged(input.text)
        }
    }

    override fun addPhoto(uri: Uri) {
        super.addPhoto(uri)
        scrollToLast()
    }

    override fun onDialogCancel() {
        // With permission already granted, the gallery opens directly; otherwise the permission
        // result path opens it later.
        val hasPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        if (hasPermission) {
            chooseGallery(this, 1002)
        } else {
            // 如果没有权限，请求权限
            requestStoragePermission()
        }
    }

    override fun onInputChanged(editable: Editable?) {
        val hasInput = hasInput()
        
        // The button stays visible and clickable even without input; only its alpha and text
        // colour change, and submitFeedback handles the empty case by shaking the warning.
        submitView?.apply {

            visibility = View.VISIBLE
            isClickable = true

            if (hasInput) {
                alpha = 1.0f
                setTextColor(ContextCompat.getColor(this@MyFeedbackActivity, R.color.white))
            } else {
                alpha = 0.6f
                setTextColor(ContextCompat.getColor(this@MyFeedbackActivity, R.color.white_50))
            }
        }
        updateWarning()
    }

    override fun handleMessage(msg: Message?) {
        // The message arrives 100 ms late, so a finishing or destroyed activity must not show a
        // dialog.
        if (msg?.what == msgSubmit && !isFinishing && !isDestroyed) {
            val dialog = ExitDialog(this, object : DialogCallback {
                override fun onPositiveClick(dialog: AppCompatDialog?) {}
                override fun onNegativeClick() {}
                // Closing the dialog in any way ends the screen.
                override fun onDismiss() {
                    finish()
                }
            })
            dialog.show()
        }
    }

    private fun updateWarning() {
        // updateWarning can run through input callbacks before onCreate assigns tvWarning, so it
        // returns early in that case.
        if (!::tvWarning.isInitialized) return

        // Shown only when nothing at all is given: no reason, raw text under 6 characters, no
        // photo and 0 stars. Unlike hasInput, the text is not trimmed here.
        tvWarning.visibility =
            if (checkedTypeCount() == 0 && input.text.length < 6 && photoList.size == 0 && rateLayout.starValue == 0)
                View.VISIBLE else View.INVISIBLE
    }

    override fun onClick(v: View?) {
        if (v == null) return
        if (v.id == R.id.root || v.id == R.id.ctl_1) {
            KeyboardUtils.hideKeyboard(v.context, input)
        }
    }

    override fun initExtras() {
        // A reason click refreshes the button look and the warning, the same as a text edit.
        setReasonClickListener(object : ReasonAdapter.OnReasonClickListener {
            override fun onReasonClicked(position: Int) {
                onInputChanged(input.editableText)
                updateWarning()
            }
        })
        photoPath = "${packageName}.fileprovider"
        // Sets maxCount to 6, the photo limit.
        maxCount = 6
        if (themeMode == ThemeMode.DARK) {
            // Each ButtonStyle pairs two background drawables with two text colours; only the
            // first colour differs between dark and light themes.
            setButtonStyle(
                ButtonStyle(
                    R.drawable.feedback_shape_bg_button_gray_night, R.drawable.feedback_shape_bg_button,
                    Color.parseColor("#ffffff"), Color.parseColor("#ffffff")
                )
            )
        } else {
            setButtonStyle(
                ButtonStyle(
                    R.drawable.feedback_shape_bg_button_gray, R.drawable.feedback_shape_bg_button,
                    Color.parseColor("#242424"), Color.parseColor("#ffffff")
                )
            )
        }
    }

    private fun hasInput(): Boolean {
        val hasImages = photoList.isNotEmpty() && photoList.size > 0
        // Text counts only with at least 6 non-blank characters; "  abc  " trims to 3 and does not
        // count.
        val hasText = input.text.let { it.trim().length >= 6 }
        val checkedCount = checkedTypeCount()
        LogHelper.getInstance().debug("testt-Feedback", "rateValue: ${rateLayout.starValue}")
        // Any one of these is enough: text, a photo, a checked reason or a rating above 0.
        return hasText || hasImages || checkedCount > 0 || rateLayout.starValue > 0
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) return
        // 恢复反馈项选中状态
        savedInstanceState.apply {
            val feedbackTypeList = getBooleanArray("extra_feedback_type_list")
            if (feedbackTypeList != null) {

                val feedbackTypes = reasons
                if (feedbackTypes != null) {
                    // A size mismatch skips the whole reason restore instead of applying part of
                    // it.
                    if (feedbackTypeList.size == feedbackTypes.size) {
                        var index = 0
                        for (type in feedbackTypes) {
                            type.selected = feedbackTypeList[index]
                            index++
                        }
                    }
                }
            }

            // 恢复截图列表
            val uriList = getStringArrayList("extra_feedback_uri_list")
            if (uriList != null) {
                if (uriList.size > 0) {
                    // Saved paths are appended to photoList, not used to replace it.
                    photoList.addAll(uriList)
                    photoRecycler?.adapter?.notifyDataSetChanged()
                }
            }

            // 恢复相机 Uri
            photoUri = getParcelable("extra_takephoto_uri")

            // 恢复提交状态
            submitStatus = getBoolean("extra_submit_status") 
        } 
    }

    private fun checkedTypeCount(): Int {
        val feedbackTypes = reasons
        var count = 0
        if (feedbackTypes != null) {
            for (type in feedbackTypes) {
                if (type.selected) count++
            }
        }
        return count
    }

    private fun requestStoragePermission() {
        // Failures are only printed; the user gets no feedback in that case.
        try {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                requestGalleryPermission
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun chooseGallery(activity: Activity, requestCode: Int) {
        try {
            val intent = Intent(Intent.ACTION_PICK)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")

            // 检查是否能解析该 Intent
            if (intent.resolveActivity(packageManager) != null) {
                activity.startActivityForResult(intent, requestCode)
            } else {
                // 备用方案
                chooseFileFallback(requestCode)
            }
        } catch (e: Exception) {
            Log.e("feedback", "chooseGallery: ${e.message}")
        }
    }

    // 备用文件选择方法
    private fun chooseFileFallback(requestCode: Int) {
        try {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)

            // The chooser has no title, and the openable category limits it to content that can be
            // opened as a stream.
            startActivityForResult(Intent.createChooser(intent, null), requestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun copyFiles() {
        FileCopyUtil.copyFiles(this)
    }

    // 提交后回到页面时，延迟弹出结束对话框
    private fun scheduleFinish() {
        // Posts msgSubmit 100 ms later, then clears the flag so that a later onStart does not post
        // again.
        if (submitStatus && ::mHandler.isInitialized)
            mHandler.sendEmptyMessageDelayed(msgSubmit, 100)
        submitStatus = false
    }

    private fun scrollToLast() {
        try {
            val recyclerView = photoRecycler
            if (recyclerView != null) {
                val adapter = recyclerView.adapter
                if (adapter != null) {
                    // The last index is taken now, and 0 when the adapter is empty; the scroll
                    // itself runs 600 ms later and re-reads photoRecycler at that time.
                    var lastIdx = 0
                    if (adapter.itemCount >= 1) lastIdx = adapter.itemCount - 1
                    recyclerView.postDelayed({
                        this@MyFeedbackActivity.photoRecycler?.smoothScrollToPosition(lastIdx)
                    }, 600)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    companion object {
        /**
         * Opens the screen with tag as the analytics label used by the show and submit events.
         */
        fun start(ctx: Context, tag: String) {
            val intent = Intent(ctx, MyFeedbackActivity::class.java)
            intent.putExtra("tag", tag)
            SettingsHelper.startActivitySafely(ctx, intent)
        }

        /**
         * Same as start, but also adds a "star" extra.
         */
        fun start(ctx: Context, tag: String, star: Int) {
            val intent = Intent(ctx, MyFeedbackActivity::class.java)
            intent.putExtra("tag", tag)
            intent.putExtra("star", star)
            SettingsHelper.startActivitySafely(ctx, intent)
        }

    }
}
