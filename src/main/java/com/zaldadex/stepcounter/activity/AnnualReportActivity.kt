/*
 * Runs a paged yearly report with custom controls: a pager whose swiping is turned off, holding an
 * intro page, one page per share config, a page with the bottom share button and a closing share
 * page. A forward or back step plays the current page's closing Lottie segment, animates the
 * background color, slides the bottom controls and fades the fragment's text. The page is then
 * switched after a delay posted on msgHandler, and onPageSelected sets which controls are
 * clickable, music and tracking. Looping music, a 1050 ms click debounce in clickTimes and
 * shareMode, which jumps straight from the intro to the closing page, are shared by all of these
 * paths. onCreate must load yrShowData before the fragments and colors are built, and refreshPage
 * runs only after the start-page broadcast arrives.
 */
package com.zaldadex.stepcounter.activity

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Message
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.util.SparseArray
import android.util.SparseLongArray
import android.view.View
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import app.util.ActivityStack
import app.util.AlarmScheduler
import app.util.DimenUtil
import app.util.LocaleUtils
import app.util.ScreenUtils
import app.util.StepUtils
import app.util.AnalyticsLogger

import com.airbnb.lottie.LottieAnimationView
import com.zaldadex.stepcounter.service.WorkOutService
import com.zaldadex.stepcounter.workout.activity.WorkoutActivity

import app.preferences.ReportPagerAdapter
import anim.GroupAnimator
import app.track.Config
import app.web.DisplayHelper
import app.web.NotchHelper
import app.web.VolumeHelper
import app.explore.ExploreFileUtils
import app.fragment.BaseFragment
import app.ui.WeakHandler
import app.animation.AnimatorListenerExt
import app.logging.Logger
import app.handler.ReceiverHolder
import app.report.AnnualReportManager
import app.report.AnnualReportStats
import app.report.MusicConfig
import app.report.ReportStrings
import app.report.ShareBitmapHelper
import app.report.ShareStyles
import nh.DeviceUtils
import app.dialog.SnackManager

import annualreport.AnnualReportShareFragment
import annualreport.BaseAnnualReportFragment
import annualreport.BasePositionFragment

import pedometer.stepcounter.calorieburner.pedometerforwalking.R
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseAdActivity
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity
import pedometer.stepcounter.calorieburner.pedometerforwalking.feedback.MyFeedbackActivity
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.NoScrollViewPager

import java.util.ArrayList
import java.util.Locale

import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Page roles come from the adapter count: 0 is the intro, count - 2 holds the bottom share button
 * and count - 1 is the closing share page. Every page in between shows ivNext.
 */
class AnnualReportActivity : BaseAdActivity(),
    BaseFragment.OnFragmentInteractionListener, View.OnClickListener, WeakHandler.MessageTarget,
    ReceiverHolder.ReceiverCallback {

    /**
     * onCreate turns paging off, so pages change only through setCurrentItem calls in this class.
     */
    private val viewPager: NoScrollViewPager by lazy { findViewById(R.id.view_pager) }
    private lateinit var llSnack: LinearLayout
    private lateinit var ivShareBg: AppCompatImageView
    private lateinit var llBottomShare: LinearLayout
    private lateinit var viewNavHolder: View
    private lateinit var viewNavHolder2: View
    private val ivBack: AppCompatImageView by lazy { findViewById(R.id.iv_back) }
    private val ivClose: AppCompatImageView by lazy { findViewById(R.id.iv_close) }
    private val ivAnnualMusic: AppCompatImageView by lazy { findViewById(R.id.iv_annual_music) }
    private lateinit var ivAnnualShare: AppCompatImageView
    private lateinit var tvNext: AppCompatTextView
    private lateinit var ivNext: AppCompatImageView
    private lateinit var flShare: FrameLayout
    private lateinit var rootCstl: ConstraintLayout
    private lateinit var lottieAnimationView: LottieAnimationView
    private lateinit var tvFeedBack: AppCompatTextView

    private lateinit var receiver: ReceiverHolder<AnnualReportActivity>
    private lateinit var msgHandler: WeakHandler<AnnualReportActivity>
    private lateinit var mFragments: ArrayList<BasePositionFragment>

    private lateinit var mSnack: SnackManager
    /**
     * Loaded once in onCreate. Its extended mode decides the page set, colors and Lottie tags, and
     * it is the key for every duration and ratio lookup.
     */
    lateinit var yrShowData: AnnualReportStats
    lateinit var mLocale: Locale
    private var pagerAdapter: ReportPagerAdapter? = null

    private var mediaPlayer: MediaPlayer? = null
    /**
     * The user's music toggle. It is flipped only by the music icon, and pause and resume in the
     * lifecycle obey it.
     */
    private var musicEnabled = true
    /**
     * Set when the feedback link is tapped. onPause and onResume read it to decide whether to
     * touch the music volume.
     */
    private var feedbackShown = false

    private val logTag = "YearReportPage"

    private var bgAnimator: ValueAnimator? = null

    /**
     * Color resource ids indexed by page position. animateBgColor indexes it with both from and
     * to, so it needs an entry for each page it is used with.
     */
    private lateinit var bgColorArray: Array<Int>

    /**
     * Last click time per view id, used to ignore repeated taps within 1050 ms. ivNext's id is
     * also the key for flShare clicks and back presses.
     */
    private val clickTimes = SparseLongArray(6)
    /**
     * Slide animations take baseDuration. delayDuration (550 ms) holds entrance slides back until
     * the previous control has moved away.
     */
    private val baseDuration = 500L
    private val delayDuration = baseDuration + 50
    private var tvNextAnimator: Animator? = null
    private var shareAnimator: Animator? = null
    private var ivCloseAnimator: ObjectAnimator? = null
    private var musicRotateAnimator: ObjectAnimator? = null
    private var ivMusicAnimator: ObjectAnimator? = null
    /**
     * Lottie asset tags per page, filled lazily by both Lottie players when the array is null or
     * empty.
     */
    private var lottiePathArray: Array<String>? = null
    /**
     * True after jumping from the intro straight to the closing page. Back from there returns to
     * page 0, and onPageSelected clears the flag on arrival.
     */
    private var shareMode = false
    private var shareBgAnimator: ObjectAnimator? = null

    /**
     * These counters let each show event be logged once per activity instance.
     */
    private var lastShowCount = 0
    private var shareShowCount = 0

    /**
     * Holds the music stream volume read at the end of onCreate. onResume lowers it to 30% and
     * onPause puts it back.
     */
    private var savedBrightness = -1
    private var lastBackTime = 0L

    private lateinit var sb: StringBuilder

    private var fromSource: String = ""

    /**
     * Height reserved under the bottom controls, set by adjustNavHolder. Every slide distance adds
     * it so controls move fully past the navigation area.
     */
    private var navHeight: Int = 0

    /**
     * Set in onStop when finishing, so onDestroy does not send the refresh broadcast a second
     * time.
     */
    private var finishingOnStop = false

    /**
     * Runs after each delayed setCurrentItem and brings controls, music, tracking and text
     * animation in line with the new page. Example with 5 pages: arriving at 3 makes only flShare
     * clickable, and arriving at 4 pauses music and hides close and music icons.
     */
    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {

        override fun onPageSelected(i: Int) {
            super.onPageSelected(i)
            // The share icon belongs to the intro. Going back to page 0 makes it visible again in
            // handleBackNavigation.
            if (i != 0) {
                ivAnnualShare.visibility = View.GONE
            }

            ivBack.visibility = if (i != 0) View.VISIBLE else View.GONE
            val adapter = pagerAdapter

            val count = adapter?.count ?: 0
            val finalPagePosition = count - 1
            val isFinalPage = i == finalPagePosition

            ivClose.visibility = if (isFinalPage) View.INVISIBLE else View.VISIBLE
            ivAnnualMusic.visibility = if (!isFinalPage) View.VISIBLE else View.INVISIBLE

            // Each page has exactly one forward control: tvNext on the intro, flShare on the
            // share-button page and ivNext on middle pages. The closing page has none.
            tvNext.setClickable(i == 0)

            val shareButtonPosition = count - 2
            flShare.setClickable(i == shareButtonPosition)
            ivNext.setClickable(i != 0 && !isFinalPage && i != shareButtonPosition)

            // The closing page is silent. Music resumes on the share-button page, or on any page
            // in share mode, if the user left it on.
            when {
                isFinalPage -> pauseMusic()
                (i == shareButtonPosition || shareMode) && musicEnabled -> resumeMusic()
            }

            // A snack can only stay up on the closing page.
            if (!isFinalPage) {
                dismissSnack()
            }

            trackPageShow(i, count)

            val pos = i

            // Arriving at page 0 from share mode only undoes the text offsets. The normal entrance
            // animation is skipped and the flag is cleared.
            if (pos == 0 && shareMode) {
                val currentFragment = mFragments[pos]
                (currentFragment as BaseAnnualReportFragment).resetTextViewTranslation()
                shareMode = false
                return
            }

            // Text entrance takes the page's progress duration capped at 400 ms. Example: 900
            // gives 400, and 250 gives 250.
            val duration = getProgressDuration(pos - 1, pos)
            val currentFragment = mFragments[pos] as BaseAnnualReportFragment
            currentFragment.animateTextViews(false, min(400, duration))

            // Only the closing page runs the share fragment's own entrance animation here.
            if (isFinalPage && currentFragment is AnnualReportShareFragment) {
                currentFragment.startShareAnimation()
            }
        }
    }

    /**
     * A single shared listener, so animateBgColor can detach it from an old animator by reference.
     * Frames that arrive while finishing or destroyed are ignored.
     */
    private val animatorUpdateListener =
        ValueAnimator.AnimatorUpdateListener { animator ->
            if (!isFinishing && !isDestroyed) {
                rootCstl.setBackgroundColor(animator.animatedValue as Int)
            }
        }

    /**
     * Listeners are removed before cancel because cancel reports the animation as ended. Their end
     * callbacks would otherwise change visibility and clickability while the activity is being
     * torn down.
     */
    private fun cancelAnimators() {
        shareBgAnimator?.cancel()
        ivCloseAnimator?.cancel()
        ivMusicAnimator?.cancel()
        bgAnimator?.apply {
            removeAllUpdateListeners()
            cancel()
        }
        tvNextAnimator?.apply {
            removeAllListeners()
            cancel()
        }
        shareAnimator?.apply {
            removeAllListeners()
            cancel()
        }
    }

    /**
     * Sets a flag on the report manager, broadcasts its update and reschedules the saved alarm. It
     * runs once from onCreate.
     */
    private fun setupAnalytics() {
        AnnualReportManager.INSTANCE.setNotifyFlagC(this, true)
        AnnualReportManager.INSTANCE.broadcastUpdate(this)

        AlarmScheduler.scheduleSavedAlarm(this)
    }

    /**
     * Clears listeners so an earlier play's end callback, which may chain into the next Lottie or
     * re-enable navigation, cannot fire again. It leaves the view paused with no repeat.
     */
    private fun resetLottie(animView: LottieAnimationView) {
        if (isDestroyed) return
        animView.apply {
            setRepeatCount(0)
            setRepeatMode(ValueAnimator.RESTART)
            removeAllAnimatorListeners()
            pauseAnimation()
        }
    }

    /**
     * Unlike stopMusicRotate, this drops the animator's listeners and cancels it outright. It is
     * used only while destroying.
     */
    private fun pauseMusicRotate() {
        musicRotateAnimator?.apply {
            pause()
            removeAllListeners()
            cancel()
        }
    }

    /**
     * Blocks every navigation control while a page's closing Lottie plays. The Lottie's end
     * listener, or an early return, enables them again.
     */
    private fun disableNavigation() {
        ivNext.isClickable = false
        tvNext.isClickable = false
        ivBack.isClickable = false
        flShare.isClickable = false
    }

    private fun enableNavigation() {
        ivNext.isClickable = true
        tvNext.isClickable = true
        ivBack.isClickable = true
        flShare.isClickable = true
    }

    /**
     * Find existing fragment by its position (pos()).
     * If not found, create a new one from factory.
     */
    private fun findOrCreateFragment(
        position: Int,
        factory: () -> BasePositionFragment
    ): BasePositionFragment {

        // After recreation the FragmentManager restores the attached fragments. Reusing them by
        // position keeps the pager's list and the attached instances identical instead of adding
        // new copies.
        val fragments =
            supportFragmentManager.fragments
        if (!fragments.isNullOrEmpty()) {
            for (fragment in fragments) {
                val f = fragment as BasePositionFragment?
                if (f != null && f.pos == position) {
                    return f
                }
            }
        }
        return factory()
    }

    /**
     * Only newPos is used, as the lookup key into the time limits. A key outside 0 until size()
     * falls back to key 0, and negative stored values count as positive.
     */
    private fun getProgressDuration(pos: Int, newPos: Int): Long {

        val durationArray =
            ShareStyles.getTimeLimits(yrShowData)
        val pageIndex = if (newPos < 0 || newPos > durationArray.size() - 1) {
            0
        } else newPos

        return abs(durationArray[pageIndex])
    }

    /**
     * This ratio becomes the Lottie view's dimension ratio in playStartLottie. An out-of-range
     * position uses entry 0.
     */
    private fun getLottieProgress(pos: Int): Float {
        val lottieProgress =
            ShareStyles.getRatios(yrShowData)

        return if (pos < 0 || pos > lottieProgress.size - 1) {
            lottieProgress[0]
        } else lottieProgress[pos]
    }

    /**
     * Each pair's element [1] splits a page's Lottie. playStartLottie plays 0 up to [1] and
     * playEndLottie plays [1] up to 1.0.
     */
    private fun getLottieLoopProgress(pos: Int): Array<Float> {
        val lottieProgressArray: SparseArray<Array<Float>> =
            ShareStyles.getRatioPairs(yrShowData)

        return if (pos < 0 || pos > lottieProgressArray.size() - 1) {
            lottieProgressArray[0]
        } else {
            Log.d(logTag, "getLottieProgressArray: ")
            lottieProgressArray[pos]
        }
    }

    /**
     * Only pos is used here, unlike getProgressDuration, which uses newPos. It falls back to key 0
     * when out of range and returns the absolute value.
     */
    private fun getPageDuration(pos: Int, newPos: Int): Long {
        val durationArray = ShareStyles.getGoalTimes(yrShowData)
        val pageIndex = if (pos < 0 || pos > durationArray.size() - 1) {
            0
        } else pos

        return abs(durationArray[pageIndex])
    }

    /**
     * Example: a page duration of 1200 at pos plus a progress duration of 800 at newPos gives
     * 2000, which animateBgColor scales to 1600 ms.
     */
    private fun getTotalDuration(pos: Int, newPos: Int): Long {
        return getPageDuration(pos, newPos) + getProgressDuration(pos, newPos)
    }

    /**
     * It can be called before onCreate has created mSnack, so the isInitialized check prevents an
     * exception.
     */
    private fun dismissSnack() {
        if (::mSnack.isInitialized) {
            mSnack.dismiss()
        }
    }

    /**
     * Each Config becomes one middle page, in list order. Extended mode gives targets 1, 2, 3, 4
     * and 5, with 3 only when the day of year is at least 2, so the report has 7 or 8 pages.
     * Otherwise it gives targets 1 and 6, for 5 pages.
     */
    private fun buildShareItems(): ArrayList<Config> {
        val items = ArrayList<Config>()
        if (yrShowData.isExtendedMode()) {
            Config().apply {
                targetType = 1
                colorResId = R.color.color_00bc95
            }.also(items::add)

            Config().apply {
                targetType = 2
                colorResId = R.color.color_ffa700
            }.also(items::add)

            if (yrShowData.getDayOfYear() >= 2)
                Config().apply {
                    targetType = 3
                    colorResId = R.color.color_fe4f12
                }.also(items::add)

            Config().apply {
                targetType = 4
                colorResId = R.color.color_ff1940
            }.also(items::add)

            Config().apply {
                targetType = 5
                colorResId = R.color.color_6c00ff
            }.also(items::add)

        } else {
            items.add(Config().apply {
                targetType = 1
                colorResId = R.color.color_00bc95
            })

            items.add(Config().apply {
                targetType = 6
                colorResId = R.color.color_fe4f12
            })
        }

        return items
    }

    private fun setupFeedbackText() {
        tvFeedBack = findViewById(R.id.tv_feedback)
        // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        tvFeedBack.movementMethod = LinkMovementMethod.getInstance()
        tvFeedBack.isClickable = true
        val spanText = getString(R.string.feedback)
        val span = SpannableStringBuilder(spanText)
        val clickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                MyFeedbackActivity.start(
                    this@AnnualReportActivity,
                    "annual_end_" + AnnualReportManager.INSTANCE.modeLabel(yrShowData.isExtendedMode())
                )
                // Recording the visit lets onPause and onResume skip the volume changes while the
                // user may have adjusted volume elsewhere.
                feedbackShown = true
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@AnnualReportActivity, R.color.white_75)
            }
        }
        // The span covers the whole string, so any tap on the text opens feedback.
        span.setSpan(
            clickSpan,
            0,
            span.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tvFeedBack.text = span

    }

    /**
     * The list order is the pager order, and each fragment's position passed to
     * findOrCreateFragment equals its index in this list.
     */
    private fun buildFragments(): ArrayList<BasePositionFragment> {
        val fragments = ArrayList<BasePositionFragment>()
        // The intro always takes position 0.
        fragments.add(findOrCreateFragment(fragments.size, IntroPageFactory()))

        buildShareItems().forEachIndexed { index, config ->
            fragments.add(
                findOrCreateFragment(
                    index + 1,
                    ConfigPageFactory(config, index)
                )
            )
        }

        // This factory receives the list built so far. The new page lands at count - 2, the page
        // with the bottom share button.
        fragments.add(
            findOrCreateFragment(
                fragments.size,
                ShareListPageFactory(fragments)
            )
        )

        // The closing page is always last, at count - 1.
        fragments.add(
            findOrCreateFragment(
                fragments.size,
                ClosingPageFactory(fragments)
            )
        )

        return fragments
    }

    /**
     * Only one player is created. While mediaPlayer is set, later calls do nothing, so resumeMusic
     * can call this every time.
     */
    private fun startMusic() {
        if (mediaPlayer != null) return

        val musicSource = MusicConfig.getPath()
        mediaPlayer = MediaPlayer().apply {
            try {
                setDataSource(musicSource)
                prepareAsync()
                // Playback starts only when the asynchronous prepare finishes, and then loops on
                // the music stream.
                setOnPreparedListener { mp ->
                    if (mp != null) {
                        mp.setAudioStreamType(AudioManager.STREAM_MUSIC)
                        mp.isLooping = true
                        mp.start()
                    }
                }
                // On error the field is cleared only if it still points to this player, so the
                // next startMusic builds a new one. Returning true marks the error as handled.
                setOnErrorListener { mp, _, _ ->
                    if (mediaPlayer === mp) mediaPlayer = null
                    mp.release()
                    true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("YearReport", "initMusic: ${e.message}")
            }
        }
    }

    /**
     * Used by onResume to keep music off on the closing page.
     */
    private fun isLastPage(): Boolean {
        return viewPager.currentItem == (viewPager.adapter?.count ?: 0) - 1
    }

    /**
     * The rotation animator is created once and loops forever with one turn per 3.5 s. start() is
     * used only when it is not running, and otherwise resume() continues a paused turn.
     */
    private fun startMusicRotate() {
        if (musicRotateAnimator == null) {
            musicRotateAnimator = ObjectAnimator.ofFloat(ivAnnualMusic, "rotation", 0f, 360f).apply {
                repeatCount = ObjectAnimator.INFINITE
                duration = 3500L
                interpolator = LinearInterpolator()
            }
        }
        musicRotateAnimator!!.let { animator ->
            if (!animator.isRunning())
                animator.start()
            else
                animator.resume()
        }
        ivAnnualMusic.setImageResource(R.drawable.ic_annual_music)
    }

    /**
     * This stops the icon and the player and releases audio focus. musicEnabled is left unchanged,
     * so lifecycle pauses do not count as a user toggle.
     */
    private fun pauseMusic() {
        stopMusicRotate()
        mediaPlayer?.pause()
        VolumeHelper.abandonFocus(this)
    }

    /**
     * Rewinds a running rotation to 0 and leaves it paused, so a later resume starts upright. The
     * icon always switches to the mute image.
     */
    private fun stopMusicRotate() {
        musicRotateAnimator?.also {
            if (it.isRunning) {
                it.pause()
                it.setCurrentPlayTime(0)
                ivAnnualMusic.rotation = 0f
            }
        }
        ivAnnualMusic.setImageResource(R.drawable.ic_annual_mute)
    }

    /**
     * Fades the root background between the colors of two pages. The old animator is paused and
     * detached first so two animators never write the background at once.
     */
    private fun animateBgColor(from: Int, to: Int) {
        val startColor = ContextCompat.getColor(this, bgColorArray[from])
        val endColor = ContextCompat.getColor(this, bgColorArray[to])
        bgAnimator?.let {
            it.pause()
            it.removeUpdateListener(animatorUpdateListener)
        }

        bgAnimator = ValueAnimator.ofInt(startColor, endColor)
        // Example: a total of 2000 ms gives 1600 ms, so the color settles before the page switch
        // that onNextPage posts.
        val duration =
            (getTotalDuration(from, to) * 0.8).toLong()

        bgAnimator?.apply {
            interpolator = AccelerateDecelerateInterpolator()
            // Color ints must be interpolated per ARGB channel. Plain int interpolation would pass
            // through unrelated colors.
            setEvaluator(ArgbEvaluator())
            setDuration(duration)
            repeatCount = 0
            addUpdateListener(animatorUpdateListener)
            start()
        }
    }

    /**
     * Plays the closing segment of page from, then chains into the opening segment of page to.
     * Navigation is blocked for the whole time.
     */
    private fun playEndLottie(from: Int, to: Int) {
        if (isDestroyed) return
        disableNavigation()
        Log.d(logTag, "playEndLottie: $from->$to")
        val adapter = pagerAdapter
        // The closing page has no Lottie of its own, so arriving there does not chain into another
        // one.
        val isLastPage = to == (adapter?.count ?: 0) - 1
        resetLottie(lottieAnimationView)

        // Loads the tag array lazily, on first use or when empty, with the same rule
        // playStartLottie uses.
        if (lottiePathArray != null) {
            if (lottiePathArray?.isEmpty() == true) {
                lottiePathArray =
                    if (yrShowData.isExtendedMode()) {
                        ShareStyles.getShareTagsFor(
                                yrShowData
                        )
                    } else ShareStyles.getShareTags()
            }
        } else {
            lottiePathArray =
                if (yrShowData.isExtendedMode()) {
                    ShareStyles.getShareTagsFor(
                        yrShowData
                    )
                } else ShareStyles.getShareTags()
        }

        // A from outside the tag array plays nothing and leaves navigation disabled.
        if (from < 0 || from >= lottiePathArray!!.size) return
        // A max frame of 0 or less means no composition is loaded in the view. The JSON for page
        // from is then read from its file before playing.
        if (lottieAnimationView.maxFrame <= 0f) {
            Log.e(logTag, "maxFrame <= 0")
            val path =
                ExploreFileUtils.readFileContent(
                    this,
                    lottiePathArray!![from], true
                )

            // A missing file re-enables navigation so the user is not stuck, and returns without
            // animating.
            if (TextUtils.isEmpty(path)) {
                resetLottie(lottieAnimationView)
                enableNavigation()
                if (isLastPage) {
                    ivBack.isClickable = true
                }
                Log.e(logTag, "!!!playStartLottie: error NotFoundException!!!")
                return
            }

            lottieAnimationView.setAnimationFromJson(path, lottiePathArray!![from])
        }

        // Plays from this page's split point to the end, the part playStartLottie left unplayed.
        lottieAnimationView.setMinAndMaxProgress(getLottieLoopProgress(from)[1], 1.0f)
        lottieAnimationView.addAnimatorListener(object : AnimatorListenerExt {
            override fun onAnimationEnd(animation: Animator) {
                Log.d(logTag, "playEndLottie onAnimationEnd: ")
                resetLottie(lottieAnimationView)
                enableNavigation()
                // On the way to the closing page only back is made clickable. Every other target
                // starts its own opening segment.
                if (!isLastPage) playStartLottie(to) else ivBack.isClickable = true
            }
        })
        lottieAnimationView.playAnimation()
    }

    /**
     * Can be called repeatedly: the player is created only once, and start on a playing player
     * keeps it playing. Audio focus is requested each time.
     */
    private fun resumeMusic() {
        startMusic()
        startMusicRotate()
        mediaPlayer?.start()
        VolumeHelper.requestFocus(this)
    }

    /**
     * Loads page pagePos's Lottie from file and plays its opening segment, 0 up to the split
     * point. It is called on arrival and by refreshPage.
     */
    private fun playStartLottie(pagePos: Int) {
        if (isDestroyed) return
        Log.d(logTag, "playStartLottie: $pagePos")
        // The view's aspect ratio is set from the page's ratio before the new composition loads.
        ConstraintSet().apply {
            clone(rootCstl)
            setDimensionRatio(
                R.id.lottie_anim,
                "" + getLottieProgress(pagePos)
            )
            applyTo(rootCstl)
        }

        if (lottiePathArray != null) {
            if (lottiePathArray?.isEmpty() == true) {
                lottiePathArray =
                    if (yrShowData.isExtendedMode()) {
                        ShareStyles.getShareTagsFor(
                                yrShowData
                        )
                    } else ShareStyles.getShareTags()
            }
        } else {
            lottiePathArray =
                if (yrShowData.isExtendedMode()) {
                    ShareStyles.getShareTagsFor(
                            yrShowData
                    )
                } else ShareStyles.getShareTags()
        }

        // Pages without a tag, such as the closing page when the array is shorter, play nothing.
        if (pagePos < 0 || pagePos >= lottiePathArray!!.size) return

        val path =
            ExploreFileUtils.readFileContent(
                this,
                lottiePathArray!![pagePos], true
            )

        if (TextUtils.isEmpty(path)) {
            Log.e(logTag, "!!!playStartLottie: error NotFoundException!!!")
            return
        }

        lottieAnimationView.setAnimationFromJson(
            path,
            lottiePathArray!![pagePos]
        )

        val lottieProgress = getLottieLoopProgress(pagePos)
        // The remaining part, from the split point to 1.0, is kept for playEndLottie when the user
        // leaves the page.
        lottieAnimationView.setMinAndMaxProgress(0f, lottieProgress[1])
        lottieAnimationView.setRepeatCount(0)
        lottieAnimationView.addAnimatorListener(object : AnimatorListenerExt {
            override fun onAnimationEnd(animation: Animator) {
                Log.d(logTag, "playStartLottie onAnimationEnd: ")
                resetLottie(lottieAnimationView)
            }
        })

        lottieAnimationView.playAnimation()
    }

    /**
     * A playing track restarts from the beginning. A paused or stopped track goes through
     * resumeMusic, which also restarts the icon and audio focus.
     */
    private fun toggleMusicOrReplay() {
        mediaPlayer?.apply {
            if (isPlaying) {
                seekTo(0)
            } else {
               resumeMusic()
            }
        }
    }

    /**
     * Each event is logged at most once per activity instance. Arriving at the share-button page
     * logs the track key and a count, and arriving at the closing page logs the mode label.
     */
    private fun trackPageShow(position: Int, pageCount: Int) {
        if (position == pageCount - 2 && lastShowCount == 0) {
            AnalyticsLogger.instance.incrementCountPair(
                this, "track_annual",
                "annual_last_show", buildTrackKey()
            )
            AnalyticsLogger.instance.incrementCount(this, "track_annual", "annual_last_show_num")
            lastShowCount++
        } else if (position == pageCount - 1 && shareShowCount == 0) {
            AnalyticsLogger.instance.incrementCountPair(
                this, "track_annual",
                "annual_share_show", AnnualReportManager.INSTANCE.modeLabel(yrShowData.isExtendedMode())
            )
            shareShowCount++
        }
    }

    /**
     * Sizes the bottom spacer and sets navHeight. When a navigation bar exists, or the real height
     * differs from the usable height, it takes the larger of the bar height and the 50dp
     * dimension. Otherwise navHeight is the 39dp dimension and the spacers keep their layout
     * height.
     */
    private fun adjustNavHolder() {

        val isNavigationBarShow =
            DisplayHelper.instance.hasNavigationBar(this)
        val realScreenHeight = DisplayHelper.instance.getRealScreenHeight(this)
        val screenHeight = DisplayHelper.instance.getScreenHeight(this)
        if (isNavigationBarShow || realScreenHeight != screenHeight) {
            navHeight =
                max(
                    DisplayHelper.instance.getNavigationBarHeight(this),
                    resources.getDimensionPixelSize(R.dimen.cm_dp_50)
                )
            ConstraintSet().apply {
                clone(rootCstl)
                constrainHeight(R.id.view_nav_holder, navHeight)
                applyTo(rootCstl)
            }

            // The second spacer is sized only when it has been found, which onCreate does before
            // calling this.
            if (::viewNavHolder2.isInitialized) {
                val lp = viewNavHolder2.layoutParams
                lp.height = navHeight
                viewNavHolder2.layoutParams = lp
            }
        } else {
            navHeight = resources.getDimensionPixelSize(R.dimen.cm_dp_39)
        }
    }

    /**
     * The three fade animators are created on first use, so the duration of the first call is the
     * one they keep. Example: opening share mode first with 80 makes later calls with 500 still
     * run for 80 ms.
     */
    private fun prepareShareAnimators(duration: Long, reverse: Boolean) {
        if (shareBgAnimator == null)
            shareBgAnimator = GroupAnimator.alphaOutInAnimator(ivShareBg, false, duration, 0, null)

        if (ivCloseAnimator == null)
            ivCloseAnimator = GroupAnimator.alphaOutInAnimator(ivClose, false, duration, 0, null)

        if (ivMusicAnimator == null)
            ivMusicAnimator = GroupAnimator.alphaOutInAnimator(ivAnnualMusic, false, duration, 0, null)
        shareBgAnimator!!.pause()
        shareBgAnimator!!.cancel()
        ivCloseAnimator!!.pause()
        ivCloseAnimator!!.cancel()
        ivMusicAnimator!!.pause()
        ivMusicAnimator!!.cancel()

        // The background and the two icons always run in opposite directions, so the share
        // background and the close and music icons swap. reverse undoes the forward swap.
        if (reverse) {
            shareBgAnimator!!.reverse()
            ivCloseAnimator!!.start()
            ivMusicAnimator!!.start()
        } else {
            shareBgAnimator!!.start()
            ivCloseAnimator!!.reverse()
            ivMusicAnimator!!.reverse()
        }
    }

    /**
     * Sizes the status bar spacer. Example: a 72 px bar with a 48 px 16dp dimension gives 24, and
     * with the notch setting 24 + dpToPx(16) is added. Heights below 20 px are raised to 20.
     */
    private fun adjustStatusBar() {
        var statusBarHeight =
            DisplayHelper.instance.getStatusBarHeight(this)
        val totalHeight = findViewById<View>(R.id.view_statusbar)
        val lp = totalHeight.layoutParams
        val topPadding = 16f
        if (statusBarHeight > resources.getDimension(R.dimen.cm_dp_16)) {
            statusBarHeight = (statusBarHeight - resources.getDimension(R.dimen.cm_dp_16)).toInt()
        }
        if (statusBarHeight < 20) {
            statusBarHeight = 20
        }

        if (NotchHelper.syncNotchSetting(this, null)) {
            lp.height = statusBarHeight + DisplayHelper.instance.dpToPx(
                this,
                topPadding
            )
        } else {
            lp.height = statusBarHeight
        }
        totalHeight.layoutParams = lp
    }

    /**
     * Pulses ivNext and, at the edges of the middle pages, slides it in or out. from and to are
     * the pages being left and entered.
     */
    private fun animateNextButton(from: Int, to: Int) {
        val adapter = viewPager.adapter ?: return
        val maxPosition = adapter.count
        if (maxPosition == 0) return

        // The arrival flags describe where the move ends. They are handed to the listeners, which
        // receive this activity.
        val isForward = from < to
        val arriveAtShareButtonPage = isForward && to == maxPosition - 2
        val arriveAtLastPage = !isForward && from == 1
        val isFromFirstPage = isForward && from == 0
        val isToLastPage = !isForward && from == maxPosition - 2
        setVisibilityIfAlive(ivNext, true)

        // The first array returns the button to full size after a brief dip to 0.93.
        val rotate = floatArrayOf(1f, 0.93f, 1f)
        val scale = floatArrayOf(1f, 1f)
        GroupAnimator.scaleAnimator(
            ivNext, rotate, scale, 400L, 0,
            NextButtonListener(
                arriveAtShareButtonPage,
                arriveAtLastPage,
                this
            )
        ).start()

        val duration = baseDuration
        // Entering from the intro or leaving the share-button page backward waits 550 ms, so
        // ivNext appears after the other control has slid away.
        val delay = if (isFromFirstPage || isToLastPage) delayDuration else 0L
        // direction true slides ivNext in from below, false slides it out, and null means it stays
        // put. Example with 5 pages: 0 to 1 and 3 to 2 slide it in, while 2 to 3 and 1 to 0 slide
        // it out.
        val hideExit = (from == 0 && to == 1) || (from == maxPosition - 2 && to == maxPosition - 3)
        val direction = if (hideExit) {
            hideExit
        } else if ((from == maxPosition - 3 && to == maxPosition - 2) ||
            (from == 1 && to == 0)
        ) {
            false
        } else null
        // The distance clears the navigation area plus the 64dp dimension, so the button leaves
        // the screen completely.
        if (direction != null) {
            val distance = navHeight + ivNext.resources.getDimensionPixelSize(R.dimen.cm_dp_64)
            if (direction) {
                ivNext.translationY = distance * 1f
            }

            GroupAnimator.translateAnimator(
                ivNext,
                distance,
                !direction,
                duration,
                delay,
                NextEndListener(
                    arriveAtShareButtonPage,
                    arriveAtLastPage,
                    this
                )
            ).start()
        }
    }

    /**
     * Replays the entrance of the current page, usually page 0, once the start page reports it has
     * been created. It puts back the control for that page, the background, the icon fades, the
     * Lottie and the intro text.
     */
    private fun refreshPage() {
        // reset state of views
        val position = viewPager.currentItem
        val adapter = pagerAdapter
        val pageCount = adapter?.count ?: 0

        // Page 0 slides tvNext in, the share-button page slides the bottom share in, and other
        // middle pages bring back ivNext.
        if (position == 0) {
            animateTvNext(true, 0, 1)
        } else if (position > 0) {
                if (position == pageCount - 2) {
                    animateBottomShare(flShare, false, position - 1, position)
                } else if (position != pageCount - 1) {
                    animateNextButton(0, 1)
            }

            animateBgColor(position - 1, position)
        }

        GroupAnimator.alphaOutInAnimator(ivClose, false, 350L, 100L, null).start()
        GroupAnimator.alphaOutInAnimator(ivAnnualMusic, false, 350L, 100L, null).start()
        GroupAnimator.alphaOutInAnimator(ivAnnualShare, false, 350L, 100L, null).start()
        // The closing page has no Lottie, so it swaps in the share background instead.
        if (position == pageCount - 1) {
            prepareShareAnimators(getPageDuration(position - 1, position), false)
        } else {
            playStartLottie(position)
        }

        // Only the intro fragment's text is animated here, using the progress duration for key 0
        // capped at 400 ms.
        val firstFragment = mFragments[0] as BaseAnnualReportFragment
        val firstFragmentPosition = 0
        firstFragment.animateTextViews(false, min(400, getProgressDuration(firstFragmentPosition, firstFragmentPosition)))

        startMusicRotate()
    }

    /**
     * End callbacks can arrive after destruction. Hidden views use GONE, so they take no layout
     * space.
     */
    private fun setVisibilityIfAlive(view: View, visible: Boolean) {
        if (!isDestroyed) {
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /** Initializes the standard animator for sliding a view up or down. */
    private fun animateBottomShare(
        mView: View,
        toHide: Boolean,
        pos: Int,
        newPos: Int
    ) {

        // The slide distance covers the bottom share block's text and padding dimensions plus
        // navHeight, so the block moves fully off screen.
        val cLBottomShare =
            navHeight + resources.getDimensionPixelSize(R.dimen.cm_sp_16) +
                    resources.getDimensionPixelSize(R.dimen.cm_sp_17) +
                    resources.getDimensionPixelSize(R.dimen.cm_sp_19) +
                    resources.getDimensionPixelSize(R.dimen.cm_dp_21) * 2 +
                    resources.getDimensionPixelSize(R.dimen.cm_dp_10)

        val adapter = viewPager.adapter
        val pageCount = adapter?.count ?: 0

        // The start position is set before the page-count check: showing starts from below, and
        // hiding starts from the resting place.
        llBottomShare.translationY = if (toHide) 0f else cLBottomShare * 1f
        if (pageCount == 0) return

        shareAnimator?.cancel()
        shareAnimator?.removeAllListeners()

        // Hiding starts at once. Showing waits 550 ms on a forward move, so it follows the
        // previous control's exit, and 100 ms on a backward move.
        val startDelay = if (toHide) 0L else if (pos < newPos) delayDuration else 100L
        setVisibilityIfAlive(llBottomShare, true)

        shareAnimator =
            GroupAnimator.translateAnimator(
            llBottomShare,
            cLBottomShare,
            toHide,
            baseDuration,
            startDelay,
            object : AnimatorListenerExt {
                // The view stays visible while it moves and its final visibility is set only at
                // the end. A cancelled slide also reaches this point.
                override fun onAnimationEnd(animation: Animator) {
                    setVisibilityIfAlive(llBottomShare, !toHide)
                }
            })

        shareAnimator?.start()
    }


    /**
     * With toHide true, tvNext is placed below and slides up into view, ends visible and brings
     * back the share icon. With false it slides away and ends GONE.
     */
    private fun animateTvNext(toHide: Boolean, pos: Int, newPos: Int) {
        tvNextAnimator?.cancel()
        tvNextAnimator?.removeAllListeners()

        // The distance is navHeight plus the button's margin and text dimensions, enough to leave
        // the screen.
        val distance =
            navHeight + resources.getDimensionPixelSize(R.dimen.cm_dp_45) +
                    resources.getDimensionPixelSize(R.dimen.cm_sp_20) +
                    resources.getDimensionPixelSize(R.dimen.cm_dp_5)

        if (toHide) {
            tvNext.translationY = distance * 1f
        }

        setVisibilityIfAlive(tvNext, true)
        // Backward moves wait 550 ms. Forward calls wait 100 ms only for the entrance from
        // refreshPage (true, 0, 1), and the exit on the first tap starts at once.
        val startDelay = when {
            pos < newPos -> if (toHide && pos == 0 && newPos == 1) 100L else 0L
            else -> delayDuration
        }

        tvNextAnimator =
            GroupAnimator
                .translateAnimator(
                    tvNext,
                    distance,
                    !toHide,
                    baseDuration,
                    startDelay,
                    object : AnimatorListenerExt {
                        override fun onAnimationEnd(animation: Animator) {
                            setVisibilityIfAlive(tvNext, toHide)
                            if (toHide) {
                                ivAnnualShare.visibility = View.VISIBLE
                            }
                        }
                    })

        tvNextAnimator?.start()
    }

    @Suppress("SameParameterValue")
    private fun showSnack(messageType: Int) {
        if (::mSnack.isInitialized) {
            mSnack.show(
                true,
                messageType,
                false, ""
            )
        }
    }

    /**
     * Starts the move to the next page. Exit animations start now, and the page switch is posted
     * after the current page's duration. Nothing happens on the closing page.
     */
    fun onNextPage() {
        val currentIndex = viewPager.currentItem
        val pagerAdapter = pagerAdapter
        val pageCount = pagerAdapter?.count ?: 0
        if (currentIndex >= pageCount - 1) return
        val shareFragmentIndex = pageCount - 2
        // Leaving the share-button page hides the bottom share block. Leaving the page before it
        // slides the block in.
        if (currentIndex == shareFragmentIndex) {
            animateBottomShare(flShare, true, currentIndex, currentIndex + 1)
        } else {
            val endPageIndex = pageCount - 3
            if (currentIndex == endPageIndex) {
                animateBottomShare(flShare, false, currentIndex, currentIndex + 1)
            }
        }

        // The current page's duration times both the share swap and the page switch. Example: 700
        // ms switches pages 700 ms after the tap, with text exiting over min(400, 700) = 400 ms.
        val delayAfterClick =
            getPageDuration(currentIndex, currentIndex + 1)
        // The move to the closing page swaps in the share background instead of animating the
        // color.
        if (currentIndex == shareFragmentIndex) {
            prepareShareAnimators(delayAfterClick, false)
        } else {
            animateBgColor(currentIndex, currentIndex + 1)
        }

        playEndLottie(currentIndex, currentIndex + 1)

        val currentFragment = mFragments[currentIndex] as BaseAnnualReportFragment
        currentFragment.animateTextViews( true, min(400, delayAfterClick))

        val target = this
        // The switch is skipped if the activity finished or was destroyed during the delay.
        // onDestroy also clears pending posts.
        msgHandler.postDelayed({
            if (!target.isFinishing && !target.isDestroyed && target.viewPager != null) {
                target.viewPager.setCurrentItem(currentIndex + 1, false)
            }
        }, delayAfterClick)
    }

    /**
     * Builds "<mode>_<from>_<workout state>" in a StringBuilder that is reused between calls.
     */
    fun buildTrackKey(): String {
        if (!::sb.isInitialized) sb = StringBuilder()
        val hasWorkout = AnnualReportManager.INSTANCE.getWorkoutState(this)
        sb.setLength(0)
        sb.append(AnnualReportManager.INSTANCE.modeLabel(yrShowData.isExtendedMode()))
            .append("_")
            .append(fromSource)
            .append("_").append(hasWorkout)

        return sb.toString()
    }

    /**
     * Nothing arrives here, because every delayed step is posted as a runnable on msgHandler.
     */
    override fun handle(msg: Message) {
    }

    /**
     * When opened from a notification, closing the report opens a follow-on screen. A running
     * workout service leads to TrackingActivity, and otherwise MainActivity opens if it is not
     * already on the activity stack.
     */
    override fun finish() {
        super.finish()
        if ("notify" == fromSource) {
            val intent: Intent
            when {
                StepUtils.isServiceRunning(this, WorkOutService::class.java.name) -> {
                    intent = Intent(this, TrackingActivity::class.java)
                }

                StepUtils.isServiceRunning(
                    this,
                    com.zaldadex.stepcounter.service.WorkOutService::class.java.name
                ) -> {
                    intent = Intent(this, WorkoutActivity::class.java)
                }

                else -> {
                    if (!ActivityStack.getInstance().containsActivity(MainActivity::class.java))
                        StepUtils.startActivitySafe(
                            this,
                            Intent(this, MainActivity::class.java)
                        )

                    return
                }
            }
            StepUtils.startActivitySafe(this, intent)
        }
    }

    /**
     * Fragment events are ignored.
     */
    override fun onFragmentEvent(event: BaseFragment.Event) {
    }

    /**
     * Back shares the ivNext debounce key, so a back press within 1050 ms of a next tap or another
     * back press is dropped. Example: next at 0 ms and back at 800 ms ignores the back, while back
     * at 1100 ms is handled.
     */
    override fun onBackPressed() {
        dismissSnack()
        val nextBtnId = ivNext.id
        val hasNextBtn = clickTimes.indexOfKey(nextBtnId) >= 0
        val currentTime = SystemClock.elapsedRealtime()
        val validFastBack = hasNextBtn && currentTime - clickTimes.get(nextBtnId) < 1050
        // The time is recorded only for presses that are handled, so a burst of presses cannot
        // keep pushing the window forward.
        if (!validFastBack) {
            clickTimes.put(nextBtnId, SystemClock.elapsedRealtime())
        }

        // On page 0 the activity finishes even during the debounce window. On other pages
        // handleBackNavigation steps back, and finish runs only when it cannot.
        if (viewPager.adapter == null || viewPager.currentItem != 0) {
            if (validFastBack) {
                return
            }

            lastBackTime = currentTime
            if (handleBackNavigation()) return
        }
        finish()
    }

    /**
     * Every tap is debounced by 1050 ms per view id before dispatch.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        // flShare and ivNext share one key because both move forward, so a quick tap on one cannot
        // double up with the other.
        val viewId = if (v == flShare) ivNext.id else v.id
        val hasLastClickTime = clickTimes.indexOfKey(viewId) >= 0
        if (hasLastClickTime) {
            val fastClick1 =
                SystemClock.elapsedRealtime() - clickTimes.get(viewId) < 1050
            if (fastClick1) return
        }
        clickTimes.put(viewId, SystemClock.elapsedRealtime())

        if (v == ivBack) {
            onBackPressed()
        } else if (v == ivClose) {
            finish()
        } else if (v == tvNext) {
            val currentItem = viewPager.currentItem
            if (currentItem != 0) return
            animateTvNext(false, 0, 1)
            animateNextButton(0, 1)
            // The share icon fades out as the intro is left, but its visibility is untouched. It
            // is set GONE when page 1 is selected.
            ivAnnualShare.setAlphaAnimated(false)
        } else if (v == ivNext) {
            animateNextButton(
                viewPager.currentItem, viewPager.currentItem + 1
            )
            onNextPage()
        } else if (v == flShare) {
            onNextPage()
        } else if (v == ivAnnualMusic) {
            val music: String
            if (!musicEnabled) {
                resumeMusic()
                music = "on"
            } else {
                pauseMusic()
                music = "off"
            }
            AnalyticsLogger.instance.incrementCountPair(v.context, "track_annual", "annual_music", music)
            // The flag flips after the action, so the branch tests the state the user is leaving.
            musicEnabled = !musicEnabled
        } else if (v == ivAnnualShare) {
            // Share mode jumps straight to the closing page. It skips the Lottie and delays and
            // hides both bottom controls, and back from there returns to page 0.
            if (mFragments.isNotEmpty()) {
                shareMode = true
                val shareIndex = mFragments.size - 1
                setVisibilityIfAlive(llBottomShare, false)
                setVisibilityIfAlive(tvNext, false)
                prepareShareAnimators(80, false)
                if (viewPager != null && shareIndex > 0) {
                        viewPager.setCurrentItem(shareIndex, false)
                }
            }
        }
    }

    /**
     * Fades the view over 130 ms without changing its visibility, and does nothing on null.
     */
    private fun View?.setAlphaAnimated(doShow: Boolean) {
        this?.animate()
                ?.alpha(if (doShow) 1f else 0f)
                ?.setDuration(130)
                ?.start()
    }

    /**
     * Setup order matters: yrShowData must be loaded before the colors, fragments and adapter are
     * built, and the views must be found before adjustNavHolder sizes them.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {

        // A window feature must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        ScreenUtils.setFullScreen(this)
        setContentView(R.layout.activity_annual_report)

        DeviceUtils.prepareWindow(this)
        DeviceUtils.setupWindow(this)

        this.yrShowData = AnnualReportManager.INSTANCE.readStoredData(this)
        mLocale =
            LocaleUtils.getCurrentLocale(this)
        adjustStatusBar()
        AnnualReportManager.INSTANCE.loadResourcesIfNeeded(this)
        // A "notify" source changes what finish opens and is part of the track key.
        fromSource = intent.getStringExtra("from") ?: ""
        msgHandler = WeakHandler(this)
        receiver = ReceiverHolder(this)

        val filter = IntentFilter(
            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_STARTPAGE_CREATED"
        )
        // The start page's broadcast triggers refreshPage through onReceive. onDestroy unregisters
        // the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
        rootCstl = findViewById(R.id.root_cstl)
        ivShareBg = findViewById(R.id.iv_share_bg)

        // The share background bitmap is decoded off the main thread and then set on the UI
        // thread.
        thread {
            val screenWidth = DimenUtil.getScreenWidth(this)

            // The target size follows screen-width buckets. Example: a width of 1000 gives
            // 720x1280, and 1080 or more gives 1080x1920.
            val (targetWidth, targetHeight) =
                if (screenWidth < 720) Pair(540, 960)
                else if (screenWidth < 1080) Pair(720, 1280)
                else Pair(1080, 1920)

            val resultBitmap = ShareBitmapHelper.decode(this, targetWidth, targetHeight)
            if (!isFinishing && resultBitmap != null) {
                runOnUiThread {
                    ivShareBg.setImageBitmap(resultBitmap)
                }
            }
        }


        tvNext = findViewById(R.id.tv_start_next)
        tvNext.text = ReportStrings.NEXT.getText(this)
        findViewById<TextView>(R.id.tv_share).text = ReportStrings.SHARE.getText(this)
        ivNext = findViewById(R.id.iv_next)
        flShare = findViewById(R.id.fl_share)
        llSnack = findViewById(R.id.ll_snack)
        viewNavHolder = findViewById(R.id.view_nav_holder)
        viewNavHolder2 = findViewById(R.id.view_nav_holder2)
        llBottomShare = findViewById(R.id.ll_bottom_share)
        ivAnnualShare = findViewById(R.id.iv_annual_share)
        mSnack = SnackManager(llSnack)
        lottieAnimationView = findViewById(R.id.lottie_anim)
        lottieAnimationView.setSafeMode(true)
        // Colors come from the same mode split as the Lottie tags, so indexes line up with pages.
        bgColorArray = if (yrShowData.isExtendedMode()) {
            ShareStyles.getColorIdsFor(yrShowData)
        } else {
            ShareStyles.getColorIds()
        }

        mFragments = buildFragments()
        pagerAdapter =
            ReportPagerAdapter(supportFragmentManager, mFragments)
        // Only the buttons change pages, so every move runs its full animation sequence.
        viewPager.setPagingEnabled(false)
        viewPager.addOnPageChangeListener(pageChangeListener)
        viewPager.adapter = pagerAdapter
        // Keeping every page alive lets the activity drive each fragment's animations through
        // mFragments at any time.
        viewPager.offscreenPageLimit = mFragments.size

        ivBack.visibility = View.GONE
        ivBack.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        ivAnnualMusic.setOnClickListener(this)
        ivAnnualShare.setOnClickListener(this)
        tvNext.setOnClickListener(this)
        ivNext.setOnClickListener(this)
        flShare.setOnClickListener(this)

        // The first background is set directly, with no animation, for the current page.
        rootCstl.setBackgroundColor(
            ContextCompat.getColor(
                this,
                bgColorArray[viewPager.currentItem]
            )
        )

        adjustNavHolder()
        setupFeedbackText()

        AnnualReportManager.INSTANCE.setNotifyFlagE(this, true)
        AnnualReportManager.INSTANCE.setNotifyFlagI(this, true)
        setupAnalytics()
        // Read last, after setup, so onResume can lower it to 30% and onPause can restore it.
        savedBrightness = VolumeHelper.getMusicVolume(this)
    }

    /**
     * Runs the teardown: pending page switches, the receiver, Lottie callbacks, the player and all
     * animators. Each is stopped so none can act on a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewPager.removeOnPageChangeListener(pageChangeListener)
        msgHandler.removeCallbacksAndMessages(null)
        if (this::receiver.isInitialized) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        }

        // Refresh is sent here only when onStop has not already sent it while finishing.
        if (!finishingOnStop) AnnualReportManager.INSTANCE.sendRefreshBroadcast(this)

        if (this::lottieAnimationView.isInitialized) {
            lottieAnimationView.apply {
                removeAllAnimatorListeners()
                removeAllUpdateListeners()
                cancelAnimation()
            }
        }

        // The player is released here, and audio focus is given up before release.
        mediaPlayer?.apply {
            if (isPlaying) {
                pause()
                stop()
            }
            VolumeHelper.abandonFocus(this@AnnualReportActivity)
            release()
        }

        pauseMusicRotate()
        cancelAnimators()
    }

    /**
     * Starts a step back and returns false only on page 0, which tells onBackPressed to finish.
     * Like onNextPage, it starts exit animations now and posts the page switch.
     */
    fun handleBackNavigation(): Boolean {
        val currentIndex = viewPager.currentItem
        val adapter = pagerAdapter
        val pageCount = adapter?.count ?: 0

        val canGoBack = (currentIndex - 1) >= 0
        if (canGoBack) {
            // region share mode handling
            if (shareMode && currentIndex == pageCount - 1) {
                // In share mode, back undoes the share swap quickly, restores the intro controls
                // and jumps straight to page 0 without a Lottie.
                prepareShareAnimators(80, true)
                val f = mFragments[currentIndex] as BaseAnnualReportFragment
                if (f is AnnualReportShareFragment) {
                    f.startShareAnimation( true, 50L)
                }
                setVisibilityIfAlive(llBottomShare, false)
                setVisibilityIfAlive(tvNext, true)
                setVisibilityIfAlive(ivAnnualShare, true)
                if (viewPager != null) {
                    viewPager.setCurrentItem(0, false)
                }
                return true
            }
            // endregion

            val endPageIndex = pageCount - 1
            // Leaving the closing page reverses the share swap over 500 ms. After 500 ms the
            // bottom share block and the previous page's opening Lottie come back, and the page
            // switch waits 600 ms.
            if (currentIndex == endPageIndex) {
                prepareShareAnimators( 500, true)
                val fragment = mFragments[currentIndex] as BaseAnnualReportFragment
                if (fragment is AnnualReportShareFragment) {
                    fragment.startShareAnimation(true)
                }

                val target = this
                msgHandler.postDelayed({
                    // The repeated index check is constant for this runnable, so only the
                    // lifecycle checks can cancel it.
                    if (currentIndex == pageCount - 1 && !target.isFinishing && !target.isDestroyed) {
                        val previousIndex = currentIndex - 1
                        target.animateBottomShare(
                            target.flShare, false,
                            currentIndex, previousIndex
                        )
                        target.playStartLottie(previousIndex)
                    }
                }, 500)
            } else {
                // Every other page fades the background back toward the previous page's color.
                animateBgColor(currentIndex, currentIndex - 1)
            }

            // Leaving the share-button page backward hides the bottom share block.
            val isEndPage = currentIndex == pageCount - 2
            if (isEndPage) {
                animateBottomShare(
                    flShare, true,
                    currentIndex, currentIndex - 1
                )
            }

            // ivNext only needs to move at the edges: it slides out when returning to the intro
            // and slides in when leaving the share-button page.
            if (currentIndex == 1 || isEndPage) {
                animateNextButton(
                    currentIndex,
                    currentIndex - 1
                )
            }

            // Returning to the intro fades the share icon in and slides tvNext back up after 550
            // ms.
            if (currentIndex == 1) {
                ivAnnualShare.setAlphaAnimated(true)
                animateTvNext(true, currentIndex, currentIndex - 1)
            }

            // The closing page has no Lottie to close.
            if (currentIndex != endPageIndex) {
                playEndLottie(currentIndex, currentIndex - 1)
            }

            val delayAfterClick: Long
            val target = this
            if (currentIndex == endPageIndex) {
                delayAfterClick = 600L
                msgHandler.postDelayed({
                    if (!target.isFinishing && !target.isDestroyed && target.viewPager != null) {
                        target.viewPager.setCurrentItem(currentIndex - 1, false)
                    }
                }, delayAfterClick)
            } else {
                val currentFragment = mFragments[currentIndex] as BaseAnnualReportFragment
                // The switch delay is the current page's duration capped at 400 ms, and text exits
                // 50 ms sooner. Example: 1200 gives 400 and 350.
                delayAfterClick = min(400, getPageDuration(currentIndex, currentIndex - 1))
                currentFragment.animateTextViews( true, delayAfterClick - 50)

                msgHandler.postDelayed({
                    if (!target.isFinishing && !target.isDestroyed && target.viewPager != null) {
                        target.viewPager.setCurrentItem(currentIndex - 1, false)
                    }
                }, delayAfterClick)
            }
        }

        return canGoBack
    }

    /**
     * Flushes buffered logs before memory gets tight.
     */
    override fun onLowMemory() {
        super<BaseAdActivity>.onLowMemory()
        Logger.flush()
    }

    /**
     * Returns a fixed label naming this screen for ad placement.
     */
    override fun getAdPlacement(): String = "年报"

    /**
     * Pauses music when the user left it on. The volume is restored only if it still equals the
     * lowered 30% value. Example: saved 10 gives 3, so 3 restores 10 while 5 is left alone.
     */
    override fun onPause() {
        super.onPause()
        if (musicEnabled) pauseMusic()
        val music = VolumeHelper.getMusicVolume(this)
        // A mismatch means the volume was changed while the report was open.
        val changed = music != (savedBrightness * 0.3).roundToInt()
        // After a feedback visit the flag survives only if the volume was changed. Then onResume
        // does not lower it again.
        if (feedbackShown) {
            feedbackShown = changed
        }
        if (!changed) {
            VolumeHelper.setMusicVolume(this, savedBrightness)
        }
    }

    /**
     * Lowers music to 30% of the saved volume unless that is suppressed after feedback. Music
     * resumes except on the closing page or when the user turned it off.
     */
    override fun onResume() {
        super.onResume()
        if (!feedbackShown)
            VolumeHelper.setMusicVolume(this, (savedBrightness * 0.3).roundToInt())
        if (musicEnabled && !isLastPage()) {
            resumeMusic()
        }
    }

    /**
     * When finishing, the refresh broadcast is sent here and marked, so onDestroy does not repeat
     * it.
     */
    override fun onStop() {
        super.onStop()
        if (musicEnabled) pauseMusic()
        if (isFinishing) {
            AnnualReportManager.INSTANCE.sendRefreshBroadcast(this)
            finishingOnStop = true
        }
    }

    @Suppress("unused")
    fun showSnackWarning() {
            // Passes a fixed message type to showSnack, which does nothing before onCreate.
            showSnack(17)
    }

    @Suppress("unused")
    fun showSnackInfo() {
        showSnack(16)
    }

    /**
     * Reacts only to the start page's created broadcast. Refresh and music wait 160 ms and are
     * skipped if the activity is finishing or destroyed by then.
     */
    override fun onReceive(context: Context?, intentAction: String, intent: Intent?) {
        if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_STARTPAGE_CREATED" == intentAction) {
            if (isDestroyed) return

            val target = this
            viewPager.postDelayed({
                if (!target.isFinishing && !target.isDestroyed) {
                    target.refreshPage()
                    target.resumeMusic()
                }
            }, 160)
        }
    }

}
