/*
 * Shows the voice and text-to-speech settings as a list of six rows, each a ViewConfig of type 6
 * tagged with a PlanItemType ordinal and rendered by SummaryAdapter. The rows are rebuilt on every
 * resume so the engine and language subtitles reflect TtsManager's current values. A tap maps the
 * row's id back to its PlanItemType and runs the matching TtsManager action; the engine row and
 * the engine-selection callbacks end in restartApp. When the showPromo argument is set, creating
 * the list also logs an event, asks TtsManager to select an engine and installs a one-time retry
 * action that speaks a tip.
 */
package app.music;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OnItemActionListener;
import app.adapter.SummaryAdapter;
import app.lifecycle.TextDecoder;
import app.timing.PlanItemType;
import app.timing.ViewConfig;
import app.util.EventLogger;
import app.workout2.ThemeUtils;

import prefs.TtsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.TTSConfigActivity;

public class SettingsFragment extends BaseStretchFragment implements OnItemActionListener {

	View toolbarView;
	RecyclerView listView;
	SummaryAdapter adapter;
	List<ViewConfig> items = new ArrayList<>();
	boolean showPromo = false;

	/**
	 * The pending-restart flag must be stored before the process is killed, since no code of this
	 * process runs afterwards; with no context attached nothing happens.
	 */
	private void restartApp() {
		Context c = getContext();
		if (c == null) {
			return;
		}
		TTSConfigActivity.setRestartPending(c, true);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	private void bindViews(View view) {
		toolbarView = view.findViewById(R.id.v_toolbar);
		listView = (RecyclerView) view.findViewById(R.id.rv_list);
	}

	private void populateItems(List<ViewConfig> items) {
		Context c = getContext();
		// Clears and refills the same list object that setupList handed to the adapter, so
		// refreshItems only has to notify it. Row order sets the list position, but taps are
		// dispatched by item id, not by position.
		items.clear();
		ViewConfig config;

		config = new ViewConfig();
		config.setType(6);
		config.setTitle(c.getString(R.string.plan_item_try));
		config.setItemId(PlanItemType.TEST_VOICE.ordinal());
		config.setIconRes(R.drawable.icon_10);
		items.add(config);

		config = new ViewConfig();
		config.setType(6);
		config.setTitle(c.getString(R.string.tts_engine_name));
		config.setItemId(PlanItemType.TTS_ENGINE.ordinal());
		config.setIconRes(R.drawable.icon_06);
		config.setSubtitle(TtsManager.getEngineLabel(c));
		items.add(config);

		config = new ViewConfig();
		config.setType(6);
		config.setTitle(c.getString(R.string.install));
		config.setItemId(PlanItemType.INSTALL_ENGINE.ordinal());
		config.setIconRes(R.drawable.icon_09);
		items.add(config);

		config = new ViewConfig();
		config.setType(6);
		config.setIconRes(R.drawable.icon_12);
		config.setTitle(c.getString(R.string.voice_settings_voice_language));
		config.setItemId(PlanItemType.VOICE_LANGUAGE.ordinal());
		String lang = TtsManager.getVoiceLanguage(c);
		// An empty stored language shows the automatic label. Otherwise the value is split into a
		// language code and an optional country code, and each part is named in the current
		// configuration locale. One part gives only the language name; two give the language, a
		// separator and the country name. If splitting yields no parts, the raw stored value is
		// shown.
		if (lang.equals("")) {
			lang = getString(R.string.access_automatic);
		} else {
			String[] split = lang.split(TextDecoder.decode("LQ==", "testflag"));
			Locale selected_locale = getResources().getConfiguration().locale;
			if (split.length == 1) {
				Locale loc = new Locale(split[0]);
				lang = loc.getDisplayLanguage(selected_locale);
			} else if (split.length > 1) {
				Locale loc = new Locale(split[0], split[1]);
				lang = loc.getDisplayLanguage(selected_locale) + TextDecoder.decode("Uy0g", "testflag") + loc.getDisplayCountry(selected_locale);
			}
		}
		config.setSubtitle(lang);
		items.add(config);

		config = new ViewConfig();
		config.setType(6);
		config.setTitle(c.getString(R.string.iso_download));
		config.setItemId(PlanItemType.DOWNLOAD_VOICE_DATA.ordinal());
		config.setIconRes(R.drawable.icon_13);
		items.add(config);

		config = new ViewConfig();
		config.setType(6);
		config.setTitle(c.getString(R.string.tts_engine_settings_title));
		config.setItemId(PlanItemType.SYSTEM_TTS_SETTINGS.ordinal());
		config.setIconRes(R.drawable.icon_14);
		items.add(config);
	}

	private void setupList() {
		Context c = getContext();
		toolbarView.setVisibility(View.GONE);
		populateItems(items);

		adapter = new SummaryAdapter(c, items);
		adapter.setOnItemActionListener(this);
		listView.setAdapter(adapter);
		listView.setLayoutManager(new LinearLayoutManager(c));
		// The promo path runs once per view creation, after the adapter and layout manager are
		// set.
		if (showPromo) {
			setupPurchaseListener();
		}
	}

	private void setupPurchaseListener() {
		Context c = getContext();
		EventLogger.logEventWithValues(c,
			TextDecoder.decode(
			"IGUAdBtuZw==",
			"testflag"),
			TextDecoder.decode(
				"lILN5fW7jIjp5uqiMlQ85duV15OO",
				"testflag"),
			"");
		TtsManager.getInstance(c).selectEngine(c);

		// The retry action re-reads the fragment's context and returns quietly if detached. It
		// speaks the tip with a callback that restarts the app on engine selection, then clears
		// itself from TtsManager so it is not left installed.
		TtsManager.getInstance(c).retryAction = new TtsManager.RetryAction() {
			@Override
			public void run() {
				Context c = SettingsFragment.this.getContext();
				if (c == null) {
					return;
				}
				TtsManager.getInstance(c).speakWithCallback(c.getString(R.string.tts_config_tip), new TtsManager.AppChecker() {
					@Override
					public void onSelectEngine() {
						restartApp();
					}
				});
				TtsManager.getInstance(c).retryAction = null;

			}
		};
	}

	private void refreshItems() {
		populateItems(items);
		adapter.notifyDataSetChanged();
	}

	@Override
	public CharSequence getTitle(Context c) {
		return c.getString(R.string.music_heading_voice_settings);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			showPromo = args.getBoolean(
				TextDecoder.decode(
					"GGUNXxd4HXJh",
					"testflag"), false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_list, container, false);
		int color = ThemeUtils.Companion.resolveThemeAttr(getContext(), me.zhanghai.android.materialprogressbar.R.attr.colorPrimary);
		sendEvent259(color);
		bindViews(rootView);
		setupList();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding here means values changed on other screens, such as the engine or voice
		// language, show when this screen returns.
		refreshItems();
	}

	@Override
	public void onItemAction(RecyclerView.Adapter adapter, int position, Object arg) {
		// A negative position is ignored; any other position is used directly as an index into
		// items.
		if (position < 0) {
			return;
		}
		// Converts the stored ordinal back to its PlanItemType; NONE is not logged and reaches the
		// default case, which does nothing.
		PlanItemType key = PlanItemType.fromKey(items.get(position).getItemId());
		PlanItemType action = key;
		final Context c = getActivity();
		if (action != PlanItemType.NONE) {
			EventLogger.logEventWithTimestamp(getActivity(),
				TextDecoder.decode(
				"lILN5fW7",
				"testflag"), TextDecoder.decode(
					"J1Qn6Ny-jr3A5_KMj52i", "testflag"), action.name(), null);
		}
		switch (action) {
			case TEST_VOICE:
				TtsManager.getInstance(c).speakWithCallback(c.getString(R.string.tts_config_tip), new TtsManager.AppChecker() {
					@Override
					public void onSelectEngine() {
						restartApp();
					}
				});
				break;
			case TTS_ENGINE:
				// Selecting another engine is handled only by restarting the whole app.
				restartApp();
				break;
			case INSTALL_ENGINE:
				TtsManager.openTtsStore(c);
				break;
			case VOICE_LANGUAGE:
				TtsManager.getInstance(c).chooseVoiceLanguage(c, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Context c = SettingsFragment.this.getContext();
						if (c == null) {
							return;
						}
						final WeakReference<Context> contextRef = new WeakReference<>(c.getApplicationContext());
						// After a language is picked, the engine is shut down and initialised
						// again, then a retry action speaks the tip once. That action keeps only a
						// weak reference to the application context and clears itself after
						// speaking. refreshItems updates the language subtitle.
						TtsManager.getInstance(c).shutdownTts();
						TtsManager.getInstance(c).initTts();
						TtsManager.getInstance(c).retryAction = new TtsManager.RetryAction() {
							@Override
							public void run() {
								Context c = contextRef.get();
								if (c == null) {
									return;
								}
								TtsManager.getInstance(c).speakText(c.getString(R.string.tts_config_tip));
								TtsManager.getInstance(c).retryAction = null;
							}
						};
						refreshItems();
					}
				});
				break;
			case DOWNLOAD_VOICE_DATA:
				TtsManager.openTtsDataInstall(c);
				break;
			case SYSTEM_TTS_SETTINGS:
				TtsManager.openTtsSettings(c);
				break;
			default:
				break;
		}
	}

	@Override
	public String getSubtitle() {
		return TextDecoder.decode("J1Qn6Ny-jr3A5_KMj52i", "testflag");
	}
}
