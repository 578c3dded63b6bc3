/*
 * Provides a debug screen that fills local step storage with made-up daily records and then
 * reloads the annual report from them. It also has controls that switch an old-user mode on or
 * off. The generate button runs validateAndGenerate, which checks the two counts and passes them
 * to startGeneration. That method broadcasts a data reset, then on a background thread writes one
 * record per day going backwards, updates two preference keys, refreshes the list and restarts
 * AnnualReportManager loading. The set and reset buttons only change the companion flags and
 * restart loading, and those companion fields are process-wide, so they outlive this screen.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.lang.ref.WeakReference
import java.util.Calendar
import kotlin.concurrent.thread
import app.steps2.DailySteps as StepData
import nh.SettingsHelper
import pedometer.stepcounter.calorieburner.pedometerforwalking.MyApp
import pedometer.stepcounter.calorieburner.pedometerforwalking.R
import listener.NoDoubleClickListener
import app.featureflag.DateUtils
import app.featureflag.StepRecordDao
import app.featureflag.StepRepository
import app.report.AnnualReportManager

class DebugAnnualReportActivity: AppCompatActivity() {
    private lateinit var etOldUserDay: AppCompatEditText
    private lateinit var etOldUserStep: AppCompatEditText
    private lateinit var btnSet: AppCompatButton
    private lateinit var btnReset: AppCompatButton
    private lateinit var etDays: AppCompatEditText
    private lateinit var etCombos: AppCompatEditText
    private lateinit var tvContent: AppCompatTextView
    private val logTag = "DebugAnnualReport"

    /**
     * oldUserMode starts false and oldUserDays/oldUserSteps start at -1. Set fills all three from
     * the text fields, while reset clears only the mode flag, so the two numbers keep their last
     * values.
     */
    companion object {
        @JvmField
        var oldUserMode = false
        @JvmField
        var oldUserDays = -1
        @JvmField
        var oldUserSteps = -1
    }

    private fun checkAppState() {
        if (application is MyApp && !(application as MyApp).isInitialized) {
            (application as MyApp).init()
        }
    }

    private fun validateAndGenerate() {
        val daysText = etDays.text.toString()
        val combosText = etCombos.text.toString()
        // Both fields must be non-empty, positive, and combos must be at most days. This
        // guarantees the loop runs at least once, which the later latestCombo!! relies on.
        if (TextUtils.isEmpty(daysText) || TextUtils.isEmpty(combosText)) {
            Toast.makeText(this, "please input days&comboDays", Toast.LENGTH_SHORT).show()
            return
        }
        val days = daysText.toInt()
        val combos = combosText.toInt()
        if (days <= 0 || combos <= 0) {
            Toast.makeText(this, "please input days&comboDays", Toast.LENGTH_SHORT).show()
            return
        }
        if (combos > days) {
            Toast.makeText(this, "warning! comboDays > totalDays", Toast.LENGTH_SHORT).show()
            return
        }
        startGeneration(this, days, combos)
    }

    private fun startGeneration(context: Context, days: Int, combos: Int) {
        // Only the application context is held, weakly, by the worker thread. If it has been
        // collected, the thread does nothing and the text stays "generating...".
        val appContextRef = WeakReference(context.applicationContext)
        tvContent.text = "generating..."
        val nowMillis = System.currentTimeMillis()
        // The reset broadcast goes out before the worker thread starts and is limited to this
        // app's package by setPackage.
        val intent = Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_RESET_DATA")
        intent.putExtra("bundle_key_date", nowMillis)
        intent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking")
        context.sendBroadcast(intent)
        thread {
            val ctx = appContextRef.get()
            Log.d(logTag, "generateTest start and context $ctx")
            if (ctx != null) {
                StepRepository.getInstance(ctx)
                // stepsPercent holds the step goal read from SettingsHelper and is passed to both
                // goal-taking StepData constructors below.
                val stepsPercent  = SettingsHelper.getStepGoal(ctx)
                val cal: Calendar = DateUtils.parseDate(20221231L)
                cal.set(Calendar.HOUR_OF_DAY, 0)
                cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0)
                cal.set(Calendar.MILLISECOND, 0)
                val sb = StringBuilder()
                var latestCombo: StepData? = null
                var lastDay = 0
                var subSeedDay = 0
                var endDate = 0L
                // Walks back one day at a time from 2022-12-31; the first `combos` days reach the goal
                for (j in 0..<days) {
                    val ts = cal.timeInMillis
                    val date = DateUtils.toDateNumberFromMillis(ts)
                    var stepData: StepData
                    // Example with days=5 and combos=3: j=0..2 use the constructor with true, and
                    // lastDay ends at 2. j=3 directly follows the run, so it gets the variant with
                    // false, and j=4 uses the plain constructor. sb records the date at j=0 (the
                    // most recent day) and the start date at j=2. With combos=1 only the first
                    // label is written, because the else-if branch never fires.
                    if (subSeedDay < combos) {
                        stepData = StepData(ctx, -1L, date, true, stepsPercent)
                        lastDay = j
                        if (subSeedDay == 0) {
                            sb.append("最长达标结束日期：").append(date)
                        } else if (subSeedDay == combos - 1) {
                            sb.append("开始日期：").append(date)
                        }
                        subSeedDay++
                    } else {
                        stepData = if (lastDay == j - 1)
                            StepData(ctx, -1L, date, false,stepsPercent)
                        else
                            StepData(ctx, -1L, date)
                    }
                    // The last iteration is the oldest day written, so endDate holds its dayStart.
                    if (j == days - 1) {
                        println(stepData.totalSteps.toString() + "==endDate==" + date)
                        endDate = stepData.dayStart
                    }
                    // Strict greater-than keeps the earliest-visited (most recent) day when
                    // several days tie for the highest totalSteps.
                    if (latestCombo == null || stepData.totalSteps > latestCombo.totalSteps) {
                        latestCombo = stepData
                    }
                    StepRecordDao.saveStepRecord(ctx, stepData)
                    cal.add(Calendar.DAY_OF_YEAR, -1)
                }

                val sp = SettingsHelper.getPreferences(ctx)
                val editor = sp.edit()
                editor.putLong(
                    "key_max_record_date",
                    latestCombo!!.dayStart
                )
                // key_first_date only ever moves earlier. A missing key reads as Long.MAX_VALUE
                // and is always replaced, while an existing older date is kept.
                val first = sp.getLong("key_first_date", Long.MAX_VALUE)
                if (first > endDate) {
                    editor.putLong("key_first_date", endDate)
                }
                editor.apply()

                Log.d(logTag, "generateTest quit")
                // Passing -1L to setCurrentDate and sending the local list-refresh broadcast both
                // happen after every record and preference is written, so listeners read the new
                // data.
                SettingsHelper.setCurrentDate(ctx, -1L)

                LocalBroadcastManager.getInstance(ctx).sendBroadcast(
                    Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_REFRESH_LIST")
                )

                checkAppState()

                // The report manager is initialised with the application context before loading.
                // The refresh broadcast then uses the activity, and the result text is posted back
                // to the UI thread.
                AnnualReportManager.INSTANCE.init(ctx)
                AnnualReportManager.INSTANCE.startLoading(ctx)

                AnnualReportManager.INSTANCE.sendRefreshBroadcast(this)
                runOnUiThread { tvContent.text = "Done, $sb" }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_annual_report)
        etOldUserDay = findViewById(R.id.et_olduser_day)!!
        etOldUserStep = findViewById(R.id.et_olduser_steps)!!
        btnSet = findViewById(R.id.btn_set)!!
        btnReset = findViewById(R.id.btn_reset)!!
        etDays = findViewById(R.id.et_days)!!
        etCombos = findViewById(R.id.et_combo)!!
        tvContent = findViewById(R.id.tv_content)!!
        tvContent.movementMethod = ScrollingMovementMethod.getInstance()
        Toast.makeText(
            this,
            "totalDays 是有数据的天数，从2022-12-31往过去++",
            Toast.LENGTH_SHORT
        ).show()
        val btnGen = findViewById<TextView>(R.id.btn_gen)!!
        btnGen.setOnClickListener { validateAndGenerate() }

        btnSet.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                if (TextUtils.isEmpty(etOldUserDay.text.toString())
                    || TextUtils.isEmpty(etOldUserStep.text.toString())
                ) {
                    Toast.makeText(
                        this@DebugAnnualReportActivity,
                        "请输入老用户条件的：天、步数",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                // Set turns on oldUserMode and DebugAddStepActivity.overrideEnabled, stores the
                // parsed day and step thresholds, and restarts report loading so they take effect.
                oldUserMode = true
                DebugAddStepActivity.overrideEnabled = true
                val dayStr = etOldUserDay.text.toString()
                val stepStr = etOldUserStep.text.toString()
                oldUserDays = dayStr.toInt()
                oldUserSteps = stepStr.toInt()
                AnnualReportManager.INSTANCE.startLoading(this@DebugAnnualReportActivity)
            }
        })

        btnReset.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                // Reset clears only oldUserMode, so DebugAddStepActivity.overrideEnabled stays as
                // set.
                oldUserMode = false
                AnnualReportManager.INSTANCE.startLoading(this@DebugAnnualReportActivity)
            }
        })
    }
}
