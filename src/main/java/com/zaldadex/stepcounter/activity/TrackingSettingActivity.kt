/*
 * Hosts a single tracking-settings fragment under a toolbar titled with the styled instructions
 * string. The "key_from_workout" flag given to start is copied into that fragment's arguments
 * before it is attached. setupToolbar also obtains the fragment instance, so it must run before
 * attachFragment and before any back or menu handling. The fragment sends events back to retitle
 * the screen (257), close it (258) or change a view's background (259), and a divider line is
 * hidden for ad-free users.
 */
package com.zaldadex.stepcounter.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction

import b4.DebugLog

import app.font.FontProvider as FontManager

import annualreport.TrainingSettingsFragment as TrackingFragment

import app.res2.ViewIds

import nh.SettingsHelper

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity

import pedometer.stepcounter.calorieburner.pedometerforwalking.R

import app.fragment.BaseFragment

class TrackingSettingActivity : BaseActivity(), BaseFragment.OnFragmentInteractionListener {
    private lateinit var trackingFragment: TrackingFragment
    var vAdDivider: View? = null
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()
    /**
     * Only non-null results are cached, so a view that was missing is looked up again on the next
     * call.
     */
    fun findCachedView(viewId: Int): View? {
        val cached = viewCache[viewId]
        return if (cached != null) {
            cached
        } else {
            findViewById<View>(viewId)?.also { viewCache[viewId] = it }
        }
    }

    companion object {
        fun start(ctx: Context, fromWorkout: Boolean) {
            val intent: Intent = Intent(ctx, TrackingSettingActivity::class.java)
            intent.putExtra("key_from_workout", fromWorkout)
            DebugLog.startActivity(ctx, intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracking_setting)
        baseFeatureEnabled = false
        // trackingFragment is assigned inside setupToolbar on every create. attachFragment and the
        // back and menu handlers rely on it, including after recreation, when attachFragment is
        // skipped.
        this.setupToolbar()

        if (savedInstanceState == null) {
            this.attachFragment()
        }
        d4.PageHelper.onPageCreated(this)
    }

    private fun setupToolbar() {
        val toolbar: View = this.findViewById(R.id.toolbar)
        this.setSupportActionBar(toolbar as Toolbar)
        val actionBar: ActionBar? = this.supportActionBar
        if (actionBar != null) {
            val styledTitle: Spanned =
                SettingsHelper.toStyledText(this.getString(R.string.instructions), FontManager.getInstance().getTypeface(this))
            actionBar.setTitle(styledTitle)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(getHomeIndicator())
        }

        // The instance comes from the fragment manager by class, rather than always being newly
        // constructed.
        this.trackingFragment =
            BaseFragment.getOrCreate(this.supportFragmentManager, TrackingFragment::class.java) as TrackingFragment
        val v_ad_line: View? = this.findViewById(R.id.v_ad_line)
        this.vAdDivider = v_ad_line
        // The divider is GONE for ad-free users and VISIBLE otherwise; a layout without v_ad_line
        // is left untouched.
        if (this.vAdDivider != null) {
            val v_ad_divider = this.vAdDivider ?: return
            val isPurchase = nh.SettingsHelper.isAdFree(this)
            v_ad_divider.setVisibility(
                if (isPurchase)
                    View.GONE
                else
                    View.VISIBLE
            )
        }
    }

    private fun attachFragment() {
        // The launch flag is stored as a fragment argument before the transaction is committed,
        // defaulting to false when the extra is absent.
        this.trackingFragment.putArgBoolean(
            "key_from_workout",
            this.getIntent().getBooleanExtra("key_from_workout", false)
        )
        val transaction: FragmentTransaction = this.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_container, this.trackingFragment)
        transaction.commit()
    }

    override fun onFragmentEvent(action: BaseFragment.Event) {
        when (action.type) {
            257 -> this@TrackingSettingActivity.supportActionBar?.let { supportActionBar ->
                val s = when (val b1 = action.data) {
                    is Int -> this.getString(b1)
                    null -> ""
                    else -> b1.toString()
                }
                val styledTitle = SettingsHelper.toStyledText(
                    s, FontManager.getInstance().getTypeface(this@TrackingSettingActivity)
                )

                this@TrackingSettingActivity.title = styledTitle
                supportActionBar.setTitle(styledTitle)
            }

            258 -> this.finish()
            259 -> {
                // The data for 259 must be an Int resource id, and the view found by
                // ViewIds.viewId must be a RelativeLayout, or the casts throw.
                val vAdLine: RelativeLayout = this.findCachedView(ViewIds.viewId) as RelativeLayout
                vAdLine.setBackgroundResource(action.data as Int)
            }

            else -> {
            } // 其他类型不处理
        }
    }

    override fun onBackPressed() {
        // The fragment handles back first; only when it returns false does the activity handle it.
        if (!this.trackingFragment.handleBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // When the fragment intercepts, false is returned and the home button does not finish the
        // activity.
        if (this.trackingFragment.interceptOptionsItem()) {
            return false
        } else {
            if (item.itemId == android.R.id.home) {
                this.finish()
                return true
            } else {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun getPageName(): String {
        return "新锻炼设置页"
    }
}
