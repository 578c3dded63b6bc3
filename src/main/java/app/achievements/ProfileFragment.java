/*
 * Builds the profile and settings screen as a list of ItemState rows and turns taps on those rows
 * into actions. buildSettingItems fills one shared list that PreferenceAdapter renders.
 * onItemAction reads the ReportType ordinal stored in each row's gravity to pick the action. Local
 * broadcasts received through ReceiverHolder either rebuild the list or insert a row into it. The
 * list is created once in setupViews and changed in place afterwards, so the adapter always holds
 * the same instance. setupViews must run after bindViews and before any rebuild, because it fills
 * rowColors and syncAnimation, which the builder reads.
 */
package app.achievements;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.banner.BannerHelper;
import app.billing2.PurchaseManager;
import app.config2.ServerConfig;
import config.DebugFlags;
import app.dialog.QueryFitDialog;
import app.dialog.delete.DeleteDataDialog;
import app.dialog2.InterstitialManager;
import app.drawable.HorizontalSpacing;
import app.drive.DriveBackupHelper;
import flags.FeatureFlags;
import app.lifecycle.TextDecoder;
import app.logging.Logger;
import app.media.WeakRunnable;
import app.preferences.PreferenceAdapter;
import app.premium.PremiumChecker;
import app.prefs.AdPlacement;
import app.prefs.AdSlot;
import app.prefs.ShowOnceTracker;
import app.handler.ReceiverHolder;
import app.reset.BackupSettingDialog;
import app.reset.RestartHandler;
import app.steps2.AppPromo;
import app.steps2.ItemState;
import app.steps2.ReportType;
import app.strings.DebouncedClickHandler;
import app.strings.ObfuscatedStrings;
import app.strings.RemoteFlag;
import app.util.AnalyticsLogger;
import app.util.DialogHelper;
import app.util.DimenUtil;
import app.util.EventLogger;
import app.util.FeedbackMailer;
import app.util.LocaleUtils;
import app.util.ShortcutWidgetHelper;
import app.util.SpanText;
import app.util.StepUtils;
import app.workout.WorkoutHelperRef;
import app.workout2.ThemeUtils;

import annualreport.BasePositionFragment;

import com.airbnb.lottie.LottieAnimationView;

import prefs.TtsLogger;
import prefs.TtsManager;

import crashreporting.CrashReporter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.DebugAddStepActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.InstructionsActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.ReminderActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.SettingListActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.ContainerActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.TitleLessContainerActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.feedback.MyFeedbackActivity;

public class ProfileFragment extends BasePositionFragment implements PreferenceAdapter.OnItemActionListener, ReceiverHolder.ReceiverCallback2 {
	private static final String argKeyPrimary = TextDecoder.decode("A2EGYR8x", "testflag");
	private static final String argKeySecondary = TextDecoder.decode("A2EGYR8y", "testflag");

	/**
	 * Not read anywhere in this class.
	 */
	private static ReportType defaultItemType = ReportType.K;

	/**
	 * Assigned by bindViews, which must run before setupViews attaches the adapter to it.
	 */
	RecyclerView settingList;
	PreferenceAdapter adapter;
	/**
	 * The same list instance is passed to the adapter in setupViews and is only cleared and
	 * refilled afterwards, so notifyDataSetChanged is enough after a rebuild.
	 */
	List<ItemState> items;
	ReceiverHolder<ProfileFragment> broadcastReceiver;

	private String primaryArg;
	private String secondaryArg;

	/**
	 * Kept so onDestroyView can cancel the looping toolbar animation started in
	 * onPrepareOptionsMenu.
	 */
	private LottieAnimationView removeAdAnimation;
	private boolean initialized = false;
	/**
	 * Set while the non-cancelable version-row dialog is open and cleared by its dismiss listener,
	 * so repeated taps cannot stack dialogs.
	 */
	private boolean dialogShowing = false;
	/**
	 * Created in setupViews; buildSettingItems and the sync click handler call setStartTime on it,
	 * so it must exist before any rebuild.
	 */
	private Animation syncAnimation = null;
	/**
	 * Start time of the running sync rotation, or -1 when no sync is shown. Rebuilds reuse the
	 * stored time, so the icon keeps turning instead of jumping back to zero.
	 */
	private long syncStartTime = -1;
	/**
	 * Set by actions that leave the screen or change state elsewhere. onResume rebuilds the list
	 * once when it is set and then clears it.
	 */
	private boolean needsRefresh = false;
	/**
	 * Theme backgrounds resolved in setupViews: index 0 for a single rounded row, 1 for a group
	 * top, 2 for a group bottom, 3 for a plain middle row. Rows carry the value through
	 * setProgress.
	 */
	private int[] rowColors = new int[4];
	/**
	 * Time of the previous tap that counts toward the version-row trigger, or 0 when no sequence
	 * is in progress.
	 */
	long lastTapTime = 0;
	int tapCount = 0;
	private String[] labelArray = null;
	private String[] goalLabels = null;

	/**
	 * Both use -1 for "not yet recorded", 0 for false and 1 for true. A later change compared
	 * against the recorded value causes a menu invalidation or a list refresh.
	 */
	private int adFreeState = -1;
	private int premiumState = -1;
	/**
	 * Created lazily on the first sync-restart broadcast and reused for every later one.
	 */
	private RestartHandler adDialog;
	boolean firstResume = true;
	/**
	 * Scratch array shared by every CountdownUpdater; splitRemainingTime fills it before each
	 * read, so it holds no state between ticks.
	 */
	private static int[] countdownParts = new int[StepUtils.sTimeUnitMillis.length];

	/**
	 * Reads the host's sync-starting flag when passed null and writes it when passed a value,
	 * returning the value written. Outside MainActivity it always returns false and writes
	 * nothing.
	 */
	private boolean syncingFlag(Boolean updateValue) {
		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) activity;
			if (updateValue == null) {
				return mainActivity.driveSyncStarting;
			} else {
				mainActivity.driveSyncStarting = updateValue;
				return updateValue;
			}
		}
		return false;
	}

	/**
	 * Rapid tap detection for the hidden dialog on the version item
	 *
	 * @return true when triggered
	 */
	private boolean isDoubleTap() {
		// Trace: the first tap only stores its time. A second tap within 700 ms raises tapCount to
		// 1. A third raises it to 2 and triggers. tapCount is not reset after triggering, so
		// further quick taps also trigger. A gap of 700 ms or more resets both fields, and that
		// tap starts no new sequence.
		boolean triggered = false;
		long currentTap = SystemClock.elapsedRealtime();
		if (lastTapTime == 0) {
			lastTapTime = currentTap;
		} else {
			long diff = currentTap - lastTapTime;
			if (diff < 700) {
				if (++tapCount >= 2) {
					triggered = true;
				}
				lastTapTime = currentTap;
			} else {
				tapCount = 0;
				lastTapTime = 0;
			}
		}
		return triggered;
	}

	/**
	 * Asks the sync component, through a local broadcast, to change the integration state; the
	 * boolean goes in as an extra for the receiver to act on.
	 */
	private void broadcastSyncRequest(Context context, boolean backup) {
		Intent syncIntent = new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEcoT3ZMd18ZSSBfMU8sQSFUSA==", "testflag"));
		syncIntent.putExtra(TextDecoder.decode("GGUNXxVvBmcCZThmD3QwdAhfUm9cbjpjdA==", "testflag"), backup);
		LocalBroadcastManager.getInstance(context).sendBroadcast(syncIntent);
	}

	/**
	 * Logs the screen event only when the banner is enabled and the host reports this tab as
	 * visible. onResume skips it on the first resume.
	 */
	private void logScreenView() {
		if (MainActivity.bannerEnabled) {
			if (getActivity() instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity) getActivity();
				if (mainActivity.isProfileTabVisible()) {
					EventLogger.logEventWithValue(getActivity(), TextDecoder.decode("B3IVYxlfHHAKYRNl", "testflag"), TextDecoder.decode("Hm8GZS11GWQPdAJfFWgAdw==", "testflag"));
				}
			}
		}
	}

	/**
	 * Returns -2 with no activity. On SDK 19 and up it returns 2 or 1 depending on which of two
	 * system features is present, checked in that order. Otherwise it returns 0, or -1 when a
	 * third feature is also missing. The value seeds the hidden main-menu dialog.
	 */
	private int getStepSensorLevel() {
		Context context = getActivity();
		if (context == null) {
			return -2;
		}
		int sensorLevel = 0;
		PackageManager packages = context.getApplicationContext().getPackageManager();
		if (Build.VERSION.SDK_INT >= 19) {
			if (packages.hasSystemFeature(TextDecoder.decode("Em4Qch1pDS4GYRVkEWEdZUlzVG5Bby0uB3QAcBBvAW4HZXI=", "testflag"))) {
				sensorLevel = 2;
			} else if (packages.hasSystemFeature(TextDecoder.decode("Em4Qch1pDS4GYRVkEWEdZUlzVG5Bby0uB3QAcBdlAGUQdBty", "testflag"))) {
				sensorLevel = 1;
			}
		}
		if (sensorLevel == 0 && !packages.hasSystemFeature(TextDecoder.decode("Em4Qch1pDS4GYRVkEWEdZUlzVG5Bby0uFWMGZR9lBm8eZQBlcg==", "testflag"))) {
			sensorLevel = -1;
		}
		return sensorLevel;
	}

	/**
	 * Create list of items to show to user
	 */
	private void buildSettingItems(List<ItemState> items) {
		// Returns before clearing, so a detached call leaves the previous rows untouched.
		final Activity context = getActivity();
		if (context == null) {
			return;
		}

		// Rows are appended in a fixed order, and the order matters: the app-promo remove path in
		// onItemAction deletes the row just before the promo row, and onReceive inserts relative
		// to the sync row.
		items.clear();

		{
			// Discount promotion with a countdown
			PremiumChecker premiumChecker = PremiumChecker.getInstance(context);
			final boolean premium = premiumChecker.isPremium();
			// The promo row appears only for non-premium users, while the flag and ad window allow
			// it, and when the status is non-zero.
			if (!premium) {
				if (FeatureFlags.isDiscountPromoEnabled(context) && ContainerActivity.isAdWindowOpen(context)) {
					final int status = WorkoutHelperRef.getStatus(context, true);
					if (status != 0) {
						long regularPrice = PurchaseManager.getStoredTime(context, 6);
						long salePrice = PurchaseManager.getStoredTime(context, 7);
						// Discount as a fraction of the regular value. For example, 1000 and 600
						// give (1000-600)/1000 = 0.4, which formatPercent renders with zero
						// decimals.
						float ratio = 1.0F * (regularPrice - salePrice) / regularPrice;

						ItemState item = new ItemState();
						item.setMode(31);

						String formattedText = context.getString(2131886623, StepUtils.formatPercent(context, ratio, 0));
						item.setTitle(formattedText);

						final String key = TextDecoder.decode("GGUNXwZyAGECMjhjDmUMazhkUHRl", "testflag");
						long endTime = StepUtils.accessLongPref(context, key, null, 0);
						// The CountdownUpdater becomes the row's tag; when it binds to a TextView
						// it ticks toward endTime and shows the given text once time runs out.
						item.setTag(new CountdownUpdater(endTime, context.getString(2131886356)));

						item.setGravity(ReportType.E.ordinal());
						items.add(item);
					}
				}
			}
		}

		{
			// The banner row has bare mode-8 rows before and after it.
			if (MainActivity.bannerEnabled || DebugAddStepActivity.bannerForced) {
				ItemState space = new ItemState();
				space.setMode(8);
				items.add(space);

				{
					ItemState item = new ItemState();
					item.setMode(35);
					item.setGravity(ReportType.J.ordinal());
					item.setProgress(rowColors[0]);
					items.add(item);
				}

				space = new ItemState();
				space.setMode(8);
				items.add(space);
			}
		}

		{
			//drive sync item
			if (DriveBackupHelper.initPlayServices(context)) {
				ItemState item = new ItemState();
				item.setMode(14);
				item.setIconRes(R.drawable.ic_sync_with_google);
				item.setProgress(rowColors[0]);

				final String syncUserKey = TextDecoder.decode("GGUNXxVvBmcCZThkFGkZZThhUmNddTF0K24EbWU=", "testflag");
				String labelString = StepUtils.getStringSafe(context, syncUserKey);
				// A stored account label means signed in. In that case the row gets a trailing
				// icon resource through setHeight, and the rest of the method uses a non-zero
				// height as the signed-in test.
				if (labelString.length() > 0) {
					item.setHeight(R.drawable.vector_ic_drop_down_arrow);
				} else {
					item.setHeight(0);
					item.setHint("");
					item.setAnimation(null);
					labelString = getString(2131886170);
				}
				item.setTitle(labelString);

				final int rightIcon = item.getHeight();
				if (rightIcon != 0) {
					// When no sync is cancelling or starting, the hint shows the last sync date
					// and the stored start time is reset. Otherwise the hint shows a syncing label
					// and the rotation resumes from the first recorded start time.
					if (!StepUtils.sCancelTasks && !syncingFlag(null)) {
						long last_sync = StepUtils.getLongSafe(context, TextDecoder.decode("GGUNXx5hGnQxcx5uBV8baQpl", "testflag"), 0);
						this.syncStartTime = -1;
						item.setHint(StepUtils.formatDateLabel(context, last_sync));
						item.setAnimation(null);
					} else {
						final String syncing = getString(2131886291);
						item.setHint(SpanText.createIconText(
								context, syncingFlag(null) ? getString(2131886285) : syncing, R.drawable.vector_ic_drive_syncing, 0));
						if (syncStartTime < 0) {
							syncStartTime = AnimationUtils.currentAnimationTimeMillis();
						}
						syncAnimation.setStartTime(syncStartTime);
						item.setAnimation(syncAnimation);
					}
				}

				item.setGravity(ReportType.w.ordinal());
				items.add(item);
			}
		}

		{
			// App promotion
			AppPromo promoApp = AppPromo.getNextApp(context);
			// A promo row needs a candidate that has not been shown and has a non-negative
			// lastReminderTime. Its own mode-8 row goes before it; the mode-8 row after the block
			// is always added.
			if (promoApp != null
					&& !promoApp.shown
					&& promoApp.lastReminderTime >= 0) {
				ItemState space = new ItemState();
				space.setMode(8);
				items.add(space);
				{
					ItemState item = new ItemState();
					item.setMode(16);
					item.setTag(promoApp);
					item.setGravity(ReportType.C.ordinal());
					item.setProgress(rowColors[0]);
					items.add(item);
				}
			}
			ItemState space = new ItemState();
			space.setMode(8);
			items.add(space);
		}

		{
			// Setting
			ItemState primaryWorkout = new ItemState();
			primaryWorkout.setMode(6);
			primaryWorkout.setIconRes(R.drawable.ic_profile_settings);
			primaryWorkout.setTitle(getString(2131886628));

			String goal = context.getString(2131886928) + TextDecoder.decode("XyA=", "testflag")
					+ context.getString(2131886818) + TextDecoder.decode("XyA=", "testflag")
					+ context.getString(2131886361);
			primaryWorkout.setHint(goal);
			primaryWorkout.setGravity(ReportType.A.ordinal());

			primaryWorkout.setProgress(rowColors[1]);
			items.add(primaryWorkout);
		}

		{
			// pedometer setting
			ItemState space = new ItemState();
			space.setMode(15);
			items.add(space);

			ItemState item = new ItemState();
			item.setMode(0);
			item.setIconRes(R.drawable.ic_pedo_settings);
			item.setTitle(getString(2131886593));
			item.setGravity(ReportType.B.ordinal());

			item.setProgress(rowColors[3]);
			items.add(item);
		}

		{
			// reminder
			ItemState space = new ItemState();
			space.setMode(15);
			items.add(space);

			ItemState reminder = new ItemState();
			reminder.setProgress(rowColors[3]);
			reminder.setMode(6);
			reminder.setIconRes(R.drawable.ic_reminder);
			reminder.setTitle(getString(2131886654));
			reminder.setGravity(ReportType.n.ordinal());

			reminder.setHint(getSyncLabel(context, goalLabels));
			// The reminder counts as on only if the stored preference, which defaults to true, and
			// isPremiumUser both hold. Otherwise the subtitle falls back to a fixed string.
			boolean pref_reminder_enabled = StepUtils.getBooleanSafe(context, TextDecoder.decode("GGUNXwBlBGkAZAJyOXMYaRNjaA==", "testflag"), true) && isPremiumUser();
			String value;
			if (pref_reminder_enabled) {
				// With no stored value the default 0x384 (900) is passed to formatTimeOfDay.
				long key = StepUtils.getLongSafe(getActivity(), TextDecoder.decode("GGUNXwBlBGkAZAJyOXQGbWU=", "testflag"), 0x384);
				value = StepUtils.formatTimeOfDay(context, (int) key);
			} else {
				value = getString(2131886566);
			}
			reminder.setSubtitle(value);
			items.add(reminder);
		}

		{
			// Theme mode
			ItemState space = new ItemState();
			space.setMode(15);
			items.add(space);
			{
				ItemState item = new ItemState();
				item.setProgress(rowColors[3]);
				item.setMode(2);
				item.setIconRes(R.drawable.ic_setting_nightmode);
				item.setTitle(getString(2131886246));
				item.setLocked(ThemeUtils.Companion.isDarkMode(context));
				item.setGravity(ReportType.H.ordinal());
				items.add(item);
			}
		}

		{
			// Language
			ItemState space = new ItemState();
			space.setMode(15);
			items.add(space);

			ItemState summary = new ItemState();
			summary.setProgress(rowColors[2]);
			summary.setMode(10);
			summary.setIconRes(R.drawable.ic_language);
			summary.setTitle(getString(2131886706));

			summary.setChoices(LocaleUtils.getLanguageNames());

			// A saved index of -1 means no explicit choice. The row then shows the index found for
			// the current locale and is marked inactive, which lets onItemAction accept
			// re-selecting that same entry.
			int langId = LocaleUtils.getSavedLanguageIndex(getActivity());
			if (langId != -1) {
				summary.setSelectedIndex(langId);
				summary.setActive(true);
			} else {
				langId = LocaleUtils.findLanguageIndex(getActivity());
				summary.setSelectedIndex(langId);
				summary.setActive(false);
			}
			summary.setGravity(ReportType.u.ordinal());

			items.add(summary);
		}

		{
			ItemState space = new ItemState();
			space.setMode(8);
			items.add(space);
		}

		{
			// Stop count pedometer
			final InterstitialManager interstitialManager = InterstitialManager.getInstance(context);
			// The stop-counting row carries a trailing red-dot icon in its title until the user
			// has tapped it once.
			if (interstitialManager.isCounting(context, true)) {
				{
					ItemState item = new ItemState();
					item.setProgress(rowColors[0]);
					item.setMode(0);
					item.setIconRes(R.drawable.ic_stop_counting);
					item.setGravity(ReportType.p.ordinal());
					boolean stopCountingSeen = StepUtils.isStopCountingSeen(context);
					item.setTitle(!stopCountingSeen
							? SpanText.appendTrailingSpaceIcon(context, getString(2131886407), R.drawable.shape_red_dot)
							: getString(2131886407));
					items.add(item);
				}
				ItemState space = new ItemState();
				space.setMode(8);
				items.add(space);
			}
		}

		{
			// Integration count
			final boolean shortcutSupported = ShortcutWidgetHelper.canRequestPinWidget(context, true);
			int count = 0;
			if (shortcutSupported) {
				count++;
			}

			final boolean fitEnabled = FeatureFlags.isGoogleFitEnabled(context) && DriveBackupHelper.initPlayServices(context);
			if (fitEnabled) {
				count++;
			}

			// First add item as shortcut widget
			int currentCount = 0;
			if (shortcutSupported) {
				ItemState item = new ItemState();
				setItemPosition(item, count, currentCount);
				currentCount++;

				item.setMode(0);
				item.setIconRes(R.drawable.ic_widget);
				item.setGravity(ReportType.F.ordinal());
				item.setTitle(getString(2131886151));
				items.add(item);

				if (count > 1) {
					ItemState space = new ItemState();
					space.setMode(15);
					items.add(space);
				}
			}

			// Add Fit item after shortcut item (if exists)
			if (fitEnabled) {
				ItemState item = new ItemState();
				setItemPosition(item, count, currentCount);
				currentCount++;

				item.setMode(2);
				item.setIconRes(R.drawable.ic_google_fit);
				item.setTitle(getString(2131886382));

				final boolean enabledFit = StepUtils.getBooleanDefaultFalse(context, TextDecoder.decode("GGUNXxVvBmcCZThmD3QwYRJ0WWVk", "testflag"));
				item.setLocked(enabledFit);

				item.setGravity(ReportType.D.ordinal());
				items.add(item);
			}
			// The closing mode-8 row is added only when at least one integration row was added.
			if (currentCount > 0) {
				ItemState space = new ItemState();
				space.setMode(8);
				items.add(space);
			}
		}

		{
			// Remove ads
			boolean show = !StepUtils.isAdsRemoved(context);
			if (show) {
				ItemState item = new ItemState();
				item.setProgress(rowColors[1]);
				item.setMode(6);
				item.setIconRes(R.drawable.ic_remove_ad);
				item.setTitle(getString(2131886656));

				String result = "";
				// The chosen base URL is the key for a stored value; when that value is present
				// the hint becomes the value, a separator and a fixed suffix, otherwise it stays
				// empty.
				String baseUrl = ServerConfig.selectBaseUrl(context);
				if (StepUtils.isLogEnabled()) {
					Log.d(TextDecoder.decode("Pnk9YRBIDGweZXI=", "testflag"), TextDecoder.decode("Gm4ddCFlHXQHbgBzRnAdbwN1UnR7ZGUg", "testflag") + baseUrl);
				}

				String string = PurchaseManager.getStoredValueByKey(context, baseUrl);
				if (!TextUtils.isEmpty(string)) {
					result = string + TextDecoder.decode("Lw==", "testflag") + getString(2131886451);
				}
				item.setHint(result);
				item.setGravity(ReportType.v.ordinal());
				items.add(item);

				ItemState space = new ItemState();
				space.setMode(15);
				items.add(space);
			}

			{
				// Tutorial/instruction/Help
				ItemState item = new ItemState();
				// The help row takes the plain middle background when the remove-ads row sits
				// above it, and the top background when it starts the group.
				if (show) {
					item.setProgress(rowColors[3]);
				} else {
					item.setProgress(rowColors[1]);
				}
				item.setMode(0);
				item.setIconRes(R.drawable.ic_profile_instructions);
				item.setTitle(getString(2131886419));
				// The red-dot icon, stored through setHeight, shows until the intro guide step
				// count exceeds 1; the help action sets that count to 2.
				if (StepUtils.getIntroGuideSteps(context) > 1) {
					item.setHeight(0);
				} else {
					item.setHeight(R.drawable.shape_red_dot);
				}
				item.setGravity(ReportType.s.ordinal());
				items.add(item);
			}
		}

		{
			// feedback
			ItemState space = new ItemState();
			space.setMode(15);
			items.add(space);

			ItemState item = new ItemState();
			item.setProgress(rowColors[3]);
			item.setMode(0);
			item.setIconRes(R.drawable.ic_feedback);
			item.setTitle(getString(2131886327));
			item.setGravity(ReportType.r.ordinal());
			items.add(item);
		}

		{
			// Request a Feature
			ItemState space = new ItemState();
			space.setMode(15);
			items.add(space);

			ItemState item = new ItemState();
			item.setProgress(rowColors[3]);
			item.setMode(0);
			item.setIconRes(R.drawable.ic_req_feature);
			item.setTitle(getString(2131886660));
			item.setGravity(ReportType.G.ordinal());
			items.add(item);
		}

		{
			// Privacy Policy
			ItemState space = new ItemState();
			space.setMode(15);
			items.add(space);

			ItemState item = new ItemState();
			item.setProgress(rowColors[3]);
			item.setMode(0);
			item.setIconRes(R.drawable.ic_privacy);
			item.setTitle(getString(2131886144));
			item.setGravity(ReportType.t.ordinal());
			items.add(item);
		}

		{
			ItemState space = new ItemState();
			space.setMode(15);
			items.add(space);
		}

		{
			// Remove All Data
			ItemState reset = new ItemState();
			reset.setProgress(rowColors[2]);
			reset.setMode(0);
			reset.setIconRes(R.drawable.ic_delete_all_data);
			reset.setTitle(getString(2131886663));
			reset.setGravity(ReportType.I.ordinal());
			items.add(reset);
		}

		{
			//about
			ItemState version = new ItemState();
			version.setMode(12);

			String txt = "";
			// A failed asset load is only printed, so the version text is still built with an
			// empty suffix. The outer catches also swallow Error, leaving the title empty or
			// partly built rather than crashing the screen.
			try {
				Properties properties = new Properties();
				try {
					properties.load(getActivity().getAssets().open(TextDecoder.decode("EG8aZhtnR3AcbxdlFHQGZXM=", "testflag")));
				} catch (IOException e) {
					e.printStackTrace();
				}
				String key = TextDecoder.decode("BWUGcxtvbg==", "testflag");
				if (properties.containsKey(key)) {
					txt = properties.getProperty(key);
				}
				txt = TextDecoder.decode("JWUGcxtvByA=", "testflag") + StepUtils.getAppVersionName(context) + StepUtils.getVersionSuffix(context) + txt;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}

			version.setGravity(ReportType.x.ordinal());
			version.setTitle(txt);
			items.add(version);
		}

		// The first build only records the ad-free state. A later change invalidates the options
		// menu, so onPrepareOptionsMenu runs again and hides or shows the remove-ads action.
		if (adFreeState == -1) {
			adFreeState = StepUtils.isAdsRemoved(context) ? 1 : 0;
		} else {
			int tempState = StepUtils.isAdsRemoved(context) ? 1 : 0;
			if (tempState != adFreeState) {
				adFreeState = tempState;
				Activity activity = getActivity();
				if (activity != null) {
					activity.invalidateOptionsMenu();
				}
			}
		}
	}

	/**
	 * Returns true only while the host reports isFitBusy; the Fit toggle then shows a toast
	 * instead of acting.
	 */
	private boolean isActivityReady() {
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null && mainActivity.isFitBusy()) {
			return true;
		}
		return false;
	}

	private boolean isPremiumUser() {
		return Logger.isEnabled(getContext());
	}

	/**
	 * Called by the state LiveData observer. It rebuilds when the new value is true or when
	 * counting is still active, and otherwise leaves the list alone.
	 */
	private void onPremiumChanged(Context context, Boolean value) {
		boolean needsRefresh = false;
		if (value != null && value) {
			needsRefresh = true;
		} else if (InterstitialManager.getInstance(context).isCounting(context, true)) {
			needsRefresh = true;
		}
		if (needsRefresh) {
			refreshItems();
		}
	}

	private void openRemoveAdsDialog() {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		// Records the placement through ShowOnceTracker before the host opens the remove-ads page.
		ShowOnceTracker.logEvent(activity, AdPlacement.PROFILE, AdSlot.REMOVE_ADS);
		((MainActivity) getActivity()).showRemoveAdsPage();
	}

	private void showAdDialog(FragmentActivity activity, boolean restart) {
		if (activity == null) {
			return;
		}
		if (adDialog == null) {
			adDialog = new RestartHandler(activity);
		}
		StepUtils.startDriveSync(activity, restart, adDialog);
	}

	/**
	 * Chooses a background from the row's place in a group of totalCount rows. With 3 rows,
	 * position 0 gets the top color, 1 the plain color and 2 the bottom color. An out-of-range
	 * position is logged and the row keeps its default value.
	 */
	private void setItemPosition(ItemState itemToSet, int totalCount, int position) {
		final int firstItemColor = rowColors[0];
		final int secondItemColor = rowColors[1];
		final int thirdItemColor = rowColors[2];
		final int lastItemColor = rowColors[3];
		if (position < 0 || totalCount < 1 || position >= totalCount) {
			Logger.log(TextDecoder.decode("BnAQYQZlKHILYSVnRmkLeCA=", "testflag") + position + TextDecoder.decode("XyAXbwduHSA=", "testflag") + totalCount);
			return;
		}
		if (totalCount == 1) {
			itemToSet.setProgress(firstItemColor);
		} else if (position == 0) {
			itemToSet.setProgress(secondItemColor);
		} else if (position < totalCount - 1) {
			itemToSet.setProgress(lastItemColor);
		} else {
			itemToSet.setProgress(thirdItemColor);
		}
	}

	/**
	 * Just reload list and show, avoid other calculations
	 */
	private void refreshItems() {
		// Skips the rebuild before setupViews has created the list and adapter, or once the
		// fragment is detached.
		if (getActivity() == null || items == null || adapter == null) {
			return;
		}
		buildSettingItems(items);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			primaryArg = getArguments().getString(argKeyPrimary);
			secondaryArg = getArguments().getString(argKeySecondary);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_remove_ads_funny, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		final Context context = inflater.getContext();
		final View view = inflater.inflate(R.layout.fragment_profile, parent, false);
		// bindViews must come first, because setupViews attaches the adapter to settingList.
		bindViews(view);
		setupViews(context);

		// Hide the options menu once ads are removed
		if (StepUtils.isAdsRemoved(context)) {
			setHasOptionsMenu(false);
		} else {
			setHasOptionsMenu(true);
		}
		// Six local actions are registered here and unregistered in onDestroyView, so broadcasts
		// reach the fragment only while its view exists.
		broadcastReceiver = new ReceiverHolder<>(this);
		IntentFilter filter = new IntentFilter(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MRSBULE40XzhJIFQ=", "testflag"));
		filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MVDVUMFM=", "testflag"));
		filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEcoT3ZMd18ZSSBfJFUnSDFE", "testflag"));
		filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFMvT2Zfd1INT1I=", "testflag"));
		filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFQ1SXZHd1IASTpOIFIsQTBT", "testflag"));
		filter.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEQiTHRUd18bQSBB", "testflag"));
		LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver is nulled after unregistering so a repeat call does nothing.
		if (broadcastReceiver != null && getContext() != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		if (removeAdAnimation != null) {
			removeAdAnimation.cancelAnimation();
		}
	}

	void bindViews(View view) {
		settingList = (RecyclerView) view.findViewById(R.id.setting_list);
	}

	/**
	 * A stored value of -1 or any other negative is treated as 0x7F, the mask with all seven low
	 * bits set, which shows a single fixed string. Any other mask is passed with the labels to
	 * joinWeekDays.
	 */
	String getSyncLabel(Context context, String[] labels) {
		String hint;
		long pref_sync_label = StepUtils.getLongSafe(context, TextDecoder.decode("GGUNXwBlBGkAZAJyOWQOeQ==", "testflag"), -1);
		if (pref_sync_label < 0) {
			pref_sync_label = 0x7F;
		}
		if (pref_sync_label == 0x7F) {
			hint = getString(2131886302);
		} else {
			hint = StepUtils.joinWeekDays(pref_sync_label, labels);
		}
		return hint;
	}

	void setupViews(Context context) {

		rowColors[0] = ThemeUtils.Companion.resolveThemeAttr(context, R.attr.bgRoundedRect);
		rowColors[1] = ThemeUtils.Companion.resolveThemeAttr(context, R.attr.bgRoundedRectTop);
		rowColors[2] = ThemeUtils.Companion.resolveThemeAttr(context, R.attr.bgRoundedRectBottom);

		rowColors[3] = ThemeUtils.Companion.resolveThemeAttr(context, R.attr.bgRect);

		// A full turn around the view's own center every 2500 ms, repeating forever at a constant
		// rate. It is shared by the sync row and restarted through setStartTime.
		syncAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		syncAnimation.setDuration(2500);
		syncAnimation.setInterpolator(new LinearInterpolator());
		syncAnimation.setRepeatCount(Animation.INFINITE);
		syncAnimation.setFillAfter(true);

		labelArray = new String[1];
		labelArray[0] = getString(2131886286);
		goalLabels = getResources().getStringArray(2130903040);

		items = new ArrayList<ItemState>();
		// The list is filled before the adapter is created, so the first layout already shows
		// every row.
		buildSettingItems(items);
		adapter = new PreferenceAdapter(context, items);
		adapter.setListener(this);
		settingList.setAdapter(adapter);
		settingList.setLayoutManager(new LinearLayoutManager(context));
		settingList.addItemDecoration(new HorizontalSpacing(DimenUtil.dpToPx(context, 12f)));
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		final Context context = getContext();
		if (context == null) {
			return;
		}
		MenuItem removeItem = menu.findItem(R.id.menu_remove_ads);

		// Everything below works on the item's action view. Without one, neither click path is
		// wired.
		final View shown = removeItem.getActionView();
		final boolean adFree = StepUtils.isAdsRemoved(context);

		if (shown != null) {
			shown.setVisibility(adFree ? View.GONE : View.VISIBLE);
			if (adFree) {
				return;
			}
			final ImageView iv_removead = (ImageView) shown.findViewById(R.id.iv_removead);
			removeAdAnimation = (LottieAnimationView) shown.findViewById(R.id.lottie_removead);
			// One of two looks is chosen: a looping Lottie animation or a static image. Both open
			// the remove-ads page through a debounced click.
			boolean showNewAnimation = FeatureFlags.useAnimatedRemoveAd(context);
			if (showNewAnimation) {
				if (iv_removead != null) {
					iv_removead.setVisibility(View.GONE);
				}
				if (removeAdAnimation != null) {
					removeAdAnimation.setVisibility(View.VISIBLE);
					removeAdAnimation.setRepeatCount(ValueAnimator.INFINITE);
					removeAdAnimation.setRepeatMode(ValueAnimator.RESTART);
					removeAdAnimation.setAnimation(R.raw.ad50_toolbar);
					removeAdAnimation.playAnimation();
					removeAdAnimation.setOnClickListener(new DebouncedClickHandler() {
						@Override
						public void onDebouncedClick(View v) {
							ProfileFragment.this.openRemoveAdsDialog();
						}
					});
				}
			} else {
				if (iv_removead != null && removeAdAnimation != null) {
					removeAdAnimation.setVisibility(View.GONE);
					removeAdAnimation.cancelAnimation();
					iv_removead.setVisibility(View.VISIBLE);
					iv_removead.setOnClickListener(new DebouncedClickHandler() {
						@Override
						public void onDebouncedClick(View v) {
							ProfileFragment.this.openRemoveAdsDialog();
						}
					});
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean premium = Logger.isEnabled(getContext());
		int premiumIntValue = premium ? 1 : 0;
		// The first resume only records the premium state. A change on a later resume joins any
		// pending needsRefresh in a single rebuild.
		if (premiumState == -1) {
			premiumState = premiumIntValue;
		}
		if (premiumIntValue != premiumState) {
			premiumState = premiumIntValue;
			needsRefresh = true;
		}
		if (needsRefresh) {
			refreshItems();
			needsRefresh = false;
		}
		// Screen-view logging is skipped on the first resume and happens on every return after it.
		if (!firstResume) {
			logScreenView();
		}
		firstResume = false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Context context = view.getContext();
		if (context == null) {
			return;
		}

		final InterstitialManager interstitialManager = InterstitialManager.getInstance(context);
		// The observer is bound to the view lifecycle, so it stops with the view and is renewed
		// when the view is recreated.
		interstitialManager.getStateData().observe(getViewLifecycleOwner(), premium -> onPremiumChanged(context, premium));
	}

	@Override
	public int getTitleResId() {
		return 2131886626;
	}

	@Override
	public void onItemAction(PreferenceAdapter adapter, final int position, Object payload) {
		if (position < 0) {
			return;
		}
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		// Each row's gravity holds a ReportType ordinal, which fromId maps back to choose the
		// action. Every row except the version row is logged first.
		final ItemState item = items.get(position);
		ReportType reportType = ReportType.fromId(item.getGravity());
		if (reportType != ReportType.x) {
			EventLogger.logEventWithDetails(getActivity(), TextDecoder.decode("lILN5fW7", "testflag"), TextDecoder.decode("I3IbZhtsDOf7jI6dog==", "testflag"), reportType.name(), null);
		}

		// Cases that return handle their own refresh or need none. The two cases that break fall
		// through to notifyItemChanged at the end to redraw the row they edited.
		switch (reportType) {
			case A: {
				//setting
				final boolean editMode = true;
				SettingListActivity.start(activity, editMode);
				return;
			}
			case B: {
				//pedometer setting
				final boolean editMode = false;
				SettingListActivity.start(activity, editMode);
				return;
			}
			case n: { //reminder
				Intent intent = new Intent(activity, ReminderActivity.class);
				StepUtils.startActivitySafe(activity, intent);
				return;
			}
			case u: { // Change language
				final View sheetView = (View) payload;
				DialogHelper.showDropDown(activity, sheetView,
						item.getChoices(), item.getSelectedIndex(),
						new DialogHelper.SelectionListener() {
							@Override
							public void onItemSelected(int selectedIndex) {
								// Choosing the current entry does nothing unless the row is
								// inactive, which means the displayed language was only detected
								// and never saved.
								if (selectedIndex != item.getSelectedIndex() || !item.isActive()) {
									LocaleUtils.saveLanguageIndex(activity, selectedIndex);
									EventLogger.logEventWithDetails(ProfileFragment.this.getActivity(), TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"), TextDecoder.decode("m67K58-uga_D6M-A", "testflag"), LocaleUtils.getLanguageCode(activity), null);

									StepUtils.setLanguageChanged(activity, true);
									StepUtils.setLanguageChangedYr(activity, true);

									item.setSelectedIndex(selectedIndex);
									item.setActive(true);
									if (FeatureFlags.shouldRefreshOnLanguageChange(activity)) {
										StepUtils.refreshCounterNotify(activity);
									}

									if (MainActivity.StepState.enabled) {
										boolean stepAvailable = true;
										StepUtils.saveBooleanPref(activity, TextDecoder.decode("GGUNXwdwDnIPZAJfFWsGcDhtUGlcXyxoG3c=", "testflag"), stepAvailable);
									}
									activity.sendBroadcast(new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMUwmTiFVLkciX3JIc04YRUQ=", "testflag")).setPackage(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuZw==", "testflag")));
									item.setSubtitle(null);
									adapter.notifyItemChanged(position);
									TtsLogger.getInstance().reset(activity);
									TtsManager.resetPreferences(activity);

									// The activity is finished and restarted so the new language
									// applies. Unless the SOFT_RESTART flag is on, the process is
									// also killed so everything starts fresh.
									activity.finish();
									Intent intent = new Intent(activity, MainActivity.class);
									StepUtils.startActivitySafe(activity, intent);
									if (!FeatureFlags.isEnabled(activity, RemoteFlag.SOFT_RESTART)) {
										android.os.Process.killProcess(android.os.Process.myPid());
										System.exit(0);
									}
								}
							}
						});
				return;
			}
			//reset
			case I: {
				DeleteDataDialog deleteDataDialog = DeleteDataDialog.FACTORY.newInstance(false);
				deleteDataDialog.showSafely(activity.getSupportFragmentManager());
				EventLogger.logEventWithValue(activity, TextDecoder.decode("B3IVYxlfBG8cZQ==", "testflag"), TextDecoder.decode("F2UYZQZlNmQPdAZfBWwGY2s=", "testflag"));
				return;
			}
			case D: { //Google Fit
				EventLogger.logEventWithValue(activity, TextDecoder.decode("B3IVYxlfBG8cZQ==", "testflag"), TextDecoder.decode("Hm8GZS1nBm8JbAJmD3QwYwtpUms=", "testflag"));
				// The payload is the requested switch state. While the host is busy a toast is
				// shown and nothing changes.
				if (payload instanceof Boolean) {
					boolean desiredToggleValue = ((boolean) (Boolean) payload) ? true : false;

					if (isActivityReady()) {
						Toast.makeText(activity, 2131886285, Toast.LENGTH_SHORT).show();
						return;
					}
					// Turning the switch off broadcasts a request with backup true when a stored
					// flag is set; otherwise it opens QueryFitDialog.
					if (!desiredToggleValue) {
						final String key = TextDecoder.decode("GGUNXwJyBm0edDhmD3QwYQRjVHB0", "testflag");
						if (StepUtils.getBooleanDefaultFalse(activity, key)) {
							final boolean backup = true;
							broadcastSyncRequest(activity, backup);
						} else {
							QueryFitDialog queryFitDialog = new QueryFitDialog(activity);
							queryFitDialog.show();
						}
						return;
					}
					//Show dialog to accept
					final MaterialDialog.Builder dialogBuilder = DialogHelper.createBaseDialog(activity);
					dialogBuilder.content(2131886457)
							.negativeText(2131886286)
							.negativeColorRes(R.color.quit_red)
							.positiveText(2131886183)
							.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction choice) {
									final Context activity = dialog.getContext();
									final boolean backup = false;
									broadcastSyncRequest(activity, backup);
								}
							});
					dialogBuilder.show();
				}
				return;
			}
			case s: { //Instructions
				// The rebuild on return to the screen updates the row. Marking the guide as seen
				// happens only the first time, when the step count is still 1 or less.
				needsRefresh = true;
				Intent intent = new Intent(activity, InstructionsActivity.class);
				StepUtils.startActivitySafe(activity, intent);
				int pref_show_instructions = StepUtils.getIntroGuideSteps(activity);
				if (pref_show_instructions > 1) {
					return; //already seen
				}
				pref_show_instructions = 2;
				StepUtils.setIntroGuideSteps(activity, pref_show_instructions);
				item.setHeight(0);
				break;
			}
			case H: { //Theme mode
				// The switch state is passed negated to setDarkMode, then the activity is
				// recreated to apply the theme.
				if (payload instanceof Boolean) {
					boolean enabled = (Boolean) payload;
					ThemeUtils.Companion.setDarkMode(activity, !enabled);
					StepUtils.setLanguageChangedYr(activity, true);
					activity.recreate();
				}
				return;
			}
			case G: {
				String subject = TextDecoder.decode("JGVUdxNuHSADbxVlRm4Kd0dmVGFGdS1lcw==", "testflag");
				final String noting = "";
				FeedbackMailer.sendFeedback(activity, noting, subject);
				return;
			}
			case x: {
				final boolean debugMode = DebugFlags.enabled;
				// When the debug flag is set, the version row does nothing.
				if (!debugMode) {
					//Hidden action, opened by rapid taps
					boolean isDoubleTapped = isDoubleTap();
					if (dialogShowing) {
						return; //prevent double dialogs
					}
					// The first trigger unlocks the dialog and clears isDoubleTapped, so the check
					// below opens it on the same tap. After that, a single tap opens it; taps
					// counted as a trigger do not, since unlocked equals !true fails. Before
					// unlock nothing opens.
					if (isDoubleTapped && !ObfuscatedStrings.debugUnlocked) {
						ObfuscatedStrings.debugUnlocked = true;
						Toast.makeText(activity, TextDecoder.decode("N0U2VTUgJk4=", "testflag"), Toast.LENGTH_SHORT).show();
						isDoubleTapped = false;
					}
					if (ObfuscatedStrings.debugUnlocked == !isDoubleTapped) {
						final int initSensorLevel = getStepSensorLevel();
						final MaterialDialog.Builder picker = DialogHelper.createMainMenuDialog(activity, initSensorLevel);
						picker.dismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialogShowing = false;
							}
						});
						picker.cancelable(false);
						picker.show();
						dialogShowing = true;
					}
				}
				return;
			}
			case J: {
				FragmentActivity current = getActivity();
				if (current instanceof MainActivity) {
					final MainActivity mainActivity = (MainActivity) current;
					mainActivity.onBannerClick();
					EventLogger.logEventWithValue(mainActivity, TextDecoder.decode("B3IVYxlfHHAKYRNl", "testflag"), TextDecoder.decode("Hm8GZS11GWQPdAJfBWwGY2s=", "testflag"));
					final String sensorT = StepUtils.accessNonsenseString(activity,
							TextDecoder.decode("OEUtXydQLlIvRCJfI1YqTjNfeE50Tw==", "testflag"), null, null);
					boolean sensorTimeSet = !TextUtils.isEmpty(sensorT);
					// Runs only while the sensor-time string is empty: it stores a flag and sets
					// an upgrade event whose label joins a variant-dependent key, 0x53 (83) and a
					// stored suffix.
					if (!sensorTimeSet) {
						String key = TextDecoder.decode("GGUNXwdwDnIPZAJfCmEcdDhjXWlRawBpGmQAeA==", "testflag");
						final int value = 1;
						StepUtils.saveIntPref(current, key, value);
						key = TextDecoder.decode(FeatureFlags.isAltVariant(current) ? "HW8GbRNs" : "HmEeb3I=", "testflag");
						final String prefix = TextDecoder.decode("Hm8GZV8=", "testflag") + key + TextDecoder.decode("Xw==", "testflag") + 0x53 + TextDecoder.decode("Xw==", "testflag");
						key = TextDecoder.decode("GGUNXwdwDnIPZAJfFTMwdgJybmNdZGU=", "testflag");
						final String suffix = StepUtils.accessNonsenseString(current, key, null, "");
						final String dt = prefix + suffix;
						StepUtils.setUpgradeEvent(current, dt);
					}

					BannerHelper.open(mainActivity.bannerData, mainActivity);
				}
				return;
			}
			case p: {
				// The counting state is stopped right away. The rebuild on return drops the row
				// when counting has ended; the first tap also removes the red dot from the title.
				needsRefresh = true;
				//Stop Counting Steps
				InterstitialManager interstitialManager = InterstitialManager.getInstance(activity);
				interstitialManager.stopCounting(activity);
				boolean stopCountingSeen = StepUtils.isStopCountingSeen(activity);
				if (stopCountingSeen) {
					return; // already done
				}
				stopCountingSeen = true;
				StepUtils.setStopCountingSeen(activity, stopCountingSeen);
				String summary = getString(2131886407);
				item.setTitle(summary);
				break;
			}
			case v: {
				//Remove ads
				openRemoveAdsDialog();
				return;
			}
			case r: {
				final String feedbackTag = TextDecoder.decode("A3IbZhtsZQ==", "testflag");
				MyFeedbackActivity.Companion.start(activity, feedbackTag);
				return;
			}
			case C: {
				// The promo row is removed together with the row before it. Both buildSettingItems
				// and onReceive put a mode-8 row there. The removed item stays in scope for the
				// tag read below.
				items.remove(position);
				items.remove(position - 1);
				adapter.notifyDataSetChanged();

				Object tag = item.getTag();
				if (tag instanceof AppPromo) {
					AppPromo promo = (AppPromo) tag;
					// A non-null payload counts as the positive choice passed to applyChoice.
					final boolean extra = payload != null;
					AppPromo.applyChoice(promo, activity, extra);
				}

				return;
			}
			case w: {
				//Sync with Google drive
				final boolean syncRunning = StepUtils.sCancelTasks;
				if (syncRunning) {
					return;
				}
				final boolean isSyncing = syncingFlag(null);
				if (isSyncing) {
					return;
				}
				int clickedId = -1;
				if (payload instanceof View) {
					clickedId = ((View) payload).getId();
				}

				// On a signed-in row, only the R.id.iv_action view starts a sync. R.id.iv_action2
				// opens backup settings and any other view is ignored.
				if (item.getHeight() != 0 && clickedId != R.id.iv_action) {
					if (clickedId == R.id.iv_action2) {
						// The listener holds only a weak reference, so a dialog outliving the
						// activity does not keep it alive.
						final WeakReference<Activity> reference = new WeakReference<>(activity);
						BackupSettingDialog.companion.show(getActivity(), new BackupSettingDialog.Listener() {
							@Override
							public void onLogout() {
								if (reference.get() != null && reference.get() instanceof MainActivity) {
									boolean signedOut = ((MainActivity) reference.get()).signOut((Activity) reference.get());
									// If signOut returns false the rotation is attached to the
									// row. In both cases the row is reset to its signed-out title
									// with an empty hint and no trailing icon.
									if (!signedOut) {
										item.setAnimation(ProfileFragment.this.syncAnimation);
									}
								}
								item.setHint("");
								item.setHeight(0);
								item.setTitle(ProfileFragment.this.getString(2131886170));
								adapter.notifyItemChanged(position);
							}

							@Override
							public void onDelete() {
								FragmentActivity activity = ProfileFragment.this.getActivity();
								if (activity != null) {
									final DeleteDataDialog dataDialog = DeleteDataDialog.FACTORY.newInstance(true);
									dataDialog.showSafely(activity.getSupportFragmentManager());
								}
							}
						});
					}
					return;
				}
				EventLogger.logEventWithValue(activity, TextDecoder.decode("B3IVYxlfBG8cZQ==", "testflag"), TextDecoder.decode("Hm8GZS1iCGMFdRdfBWwGY2s=", "testflag"));
				needsRefresh = true;

				// The flag is set before the broadcast, so rebuilds made before the sync component
				// answers keep the syncing hint. The stored start time is reset so the rotation
				// starts fresh.
				syncingFlag(true);
				item.setHint(SpanText.createIconText(activity, getString(2131886285), R.drawable.vector_ic_drive_syncing, 0));
				syncStartTime = AnimationUtils.currentAnimationTimeMillis();
				syncAnimation.setStartTime(syncStartTime);
				item.setAnimation(syncAnimation);
				adapter.notifyItemChanged(position);
				Intent rsIntent = new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEcoT3ZMd18bUj1WIF8xQTdLJlA=", "testflag"));
				LocalBroadcastManager.getInstance(activity).sendBroadcast(rsIntent);
				return;
			}
			case E: {
				final int courseId = 0x07;
				final int weekId = 0x0B;
				TitleLessContainerActivity.launch(activity, courseId, weekId);
				return;
			}
			case F: {//shortcut
				ShortcutWidgetHelper.requestPinWidget(activity, false, "");
				// The pin request happens outside this screen, so the rebuild on resume shows the
				// result.
				needsRefresh = true;
				return;
			}
			case t: {//Privacy Policy
				CrashReporter.openPage(
						activity,
						getString(2131886144),
						ContextCompat.getColor(activity, R.color.colorPrimary),
						TextDecoder.decode("EmIdcxprAmkAZydnC2EGbEljXm0=", "testflag")
				);
				FeatureFlags.onPrivacyPolicyOpened();
				return;
			}
			default:
				return;
		}

		adapter.notifyItemChanged(position);
	}

	@Override
	public String getSubtitle() {
		return (TextDecoder.decode("I3IbZhtsDOnPtQ==", "testflag"));
	}

	@Override
	public int getIconResId() {
		return R.drawable.ic_profile;
	}

	@Override
	public String getHelpText() {
		return TextDecoder.decode("AGUAXwFoBnc=", "testflag");
	}

	@Override
	public void onReceive(Context c, String action, Intent data) {
		// This registered action arrives but is deliberately dropped.
		if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MVDVUMFM=", "testflag").equals(action)) {
			return;
		}
		// These three actions rebuild the whole list. The first one is the same action
		// CountdownUpdater sends when the countdown ends.
		if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MRSBULE40XzhJIFQ=", "testflag").equals(action)
				|| TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEcoT3ZMd18ZSSBfJFUnSDFE", "testflag").equals(action)
				|| TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFMvT2Zfd1INT1I=", "testflag").equals(action)) {
			refreshItems();
		} else if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFQ1SXZHd1IASTpOIFIsQTBT", "testflag").equals(action)) {
			final AppPromo appPromo = AppPromo.getNextApp(c);
			if (items != null
					&& appPromo != null
					&& !appPromo.shown) {//add a app promo item
				// Stops as soon as a promo row exists. Otherwise newPosition counts the sync rows
				// it passed, 0 or 1, and the mode-8 row and the promo row go in at that index and
				// the next one, each reported with notifyItemInserted.
				final int itemCount = items.size();
				int newPosition = 0;
				boolean alreadyExists = false;
				for (int i = 0; i < itemCount; i++) {
					final ItemState state = items.get(i);
					if (state.getGravity() == ReportType.C.ordinal()) {
						alreadyExists = true;
						break;
					}
					if (state.getGravity() == ReportType.w.ordinal()) { //list contains sync button
						++newPosition;
					}
				}
				if (!alreadyExists) {
					ItemState generatedSpacing;

					generatedSpacing = new ItemState();
					generatedSpacing.setMode(8);
					items.add(newPosition, generatedSpacing);
					adapter.notifyItemInserted(newPosition);
					newPosition++;

					ItemState state = new ItemState();
					state.setMode(16);
					state.setTag(appPromo);
					state.setGravity(ReportType.C.ordinal());
					state.setProgress(rowColors[0]);
					items.add(newPosition, state);
					adapter.notifyItemInserted(newPosition);
				}
			}
		} else if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEQiTHRUd18bQSBB", "testflag").equals(action)) {
			// The restart extra defaults to false and is passed to showAdDialog, which ignores the
			// call once detached.
			final boolean restart = data.getBooleanExtra(TextDecoder.decode("EXUaZB5lNmsLeThpFV8LZQtlRWVtYTxjG3ULdA==", "testflag"), false);
			final FragmentActivity activity = getActivity();
			showAdDialog(activity, restart);
		}
	}

	/**
	 * Counts down to endTime in whichever TextView it is bound to, re-posting itself every second.
	 * Binding is tracked through the view's tag, so a recycled view drives only its newest
	 * updater.
	 */
	public static class CountdownUpdater extends WeakRunnable<TextView> {
		long endTime;
		CharSequence endText;

		public CountdownUpdater(long endTime, CharSequence endText) {
			this.endTime = endTime;
			this.endText = endText;
		}

		@Override
		public void onRun(TextView textView) {
			// A recycled view may now belong to another updater; returning without re-posting ends
			// this one's loop.
			if (textView.getTag() != this) { //Not for us
				return;
			}
			// While time remains, splitRemainingTime fills countdownParts and the next tick is
			// posted 1000 ms later. Parts 1 to 3 are formatted with an English locale so digits
			// stay ASCII.
			if (StepUtils.splitRemainingTime(
					endTime,
					ContainerActivity.AD_WINDOW_MS,
					countdownParts)) {
				textView.postDelayed(this, 1000);
				String format = TextDecoder.decode("VjBGZEglWTIKOkIwVGQ=", "testflag");
				String text = String.format(Locale.ENGLISH, format,
						countdownParts[1],
						countdownParts[2],
						countdownParts[3]);
				textView.setText(text);
			} else {
				// At zero the final text is shown and a broadcast makes the fragment rebuild its
				// list, which can drop the promo row.
				textView.setText(endText);
				Context context = textView.getContext();
				Intent goodForYou = new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MRSBULE40XzhJIFQ=", "testflag"));
				LocalBroadcastManager.getInstance(context).sendBroadcast(goodForYou);
			}
		}

		@Override
		public void setTarget(TextView target) {
			super.setTarget(target);
			// Cancels any pending tick of the previous updater on this view before claiming the
			// tag, so two countdowns never alternate on one view.
			Object tag = target.getTag();
			if (tag instanceof CountdownUpdater) {
				target.removeCallbacks((CountdownUpdater) tag);
			}
			// Mark the view as handled by this updater
			target.setTag(this);
		}
	}
}
