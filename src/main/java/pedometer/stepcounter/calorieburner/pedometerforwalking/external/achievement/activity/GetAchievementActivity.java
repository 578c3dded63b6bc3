/*
 * Shows a screen for an achievement that has just been earned. It reads a type, a value and an
 * origin from the launching intent, looks up the matching UnlockTrack, and binds its icons and
 * labels into six views. For launches with "from" 0, a short delayed message plays a sound,
 * streams confetti and clears the pending "_source_ui" mark; on pause or destroy a local rate
 * broadcast is sent at most once. Share buttons post messages to the WeakHandler, which creates a
 * ScreenCaptureHelper; a later MSG_SHARE_REQUEST_PERMISSION message carrying text opens
 * ShareDialogs and restores the action buttons.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity;

import app.unlock.UnlockText;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import b4.DebugLog;
import app.util.DimenUtil;
import app.util.SpanText;

import app.util4.ScreenCaptureHelper;

import app.workout2.ShareDialogs;

import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import app.unlock.UnlockTrack;
import achievement.AchievementUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity;

import nh.DeviceUtils;
import app.util.ConfettiCleaner;
import nh.SettingsHelper;

import app.web.VolumeHelper;

import nl.dionsegijn.konfetti.KonfettiView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;


import app.handler.WeakHandler;

import config.ConfigManager;

/**
 * All delayed work and share callbacks come back to handleMessage through the WeakHandler created
 * in onCreate.
 */
public class GetAchievementActivity extends BaseActivity implements View.OnClickListener, WeakHandler.HandlerCallback {
  /**
   * The four click codes are this base plus 2 to 5, so they never equal the base itself. The base
   * message carries share text in obj and the originating click code in arg1.
   */
  static final int MSG_SHARE_REQUEST_PERMISSION = 8192;
  static final int MSG_ON_FB_CLICKED = MSG_SHARE_REQUEST_PERMISSION + 2;
  static final int MSG_ON_INS_CLICKED = MSG_SHARE_REQUEST_PERMISSION + 3;
  static final int MSG_ON_TWITTER_CLICKED = MSG_SHARE_REQUEST_PERMISSION + 4;
  static final int MSG_ON_MORE_CLICKED = MSG_SHARE_REQUEST_PERMISSION + 5;

  private static final int TEXT_INDEX_BASE = 13;

  /**
   * MSG_SUBMIT_ACHIEVEMENT is posted 50 ms after onCreate, and only for UI launches;
   * MSG_HIDE_RIBBON is posted 500 ms after each onPause.
   */
  private static final int MSG_SUBMIT_ACHIEVEMENT = 21;
  private static final int MSG_HIDE_RIBBON = 20;

  ConstraintLayout rootLayout;
  TextView descText;
  Group actionArea;
  Group shareArea;

  /**
   * Filled by bindViewArray in a fixed order: background, foreground, title, description, "get"
   * text, star.
   */
  View[] achievementViews;
  /**
   * The type defaults to 0 and the value to -1 when the extras are absent; a negative value is
   * replaced by the track's current level in onCreate.
   */
  int achievementType;
  int achievementValue;
  UnlockTrack achievement;

  ScreenCaptureHelper shareHandler;

  WeakHandler<GetAchievementActivity> handler;

  /**
   * Set only for UI launches and cleared by the first hideRibbon call, so the rate broadcast goes
   * out at most once per instance.
   */
  boolean ribbonPending = false;

  KonfettiView ribbonView = null;
  SoundPool soundPool = null;
  int soundResId;

  NotificationManager notificationManager = null;

  /**
   * True when the "from" extra is 0 or missing, and also when there is no intent at all.
   */
  boolean fromUi = true;

  /**
   * Static and only ever set to true here; once a tablet is detected it stays true for the
   * process.
   */
  public static boolean sTablet = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // requestWindowFeature has to run before setContentView, so it comes first, ahead of
    // super.onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    DeviceUtils.setupWindow(this);
    super.onCreate(savedInstanceState);
    handler = new WeakHandler<>(this);

    Intent startIntent = getIntent();
    if (startIntent != null) {
      achievementType = startIntent.getIntExtra("type", 0);
      achievementValue = startIntent.getIntExtra("value", -1);
      fromUi = startIntent.getIntExtra("from", 0) == 0;
    }

    loadAchievement();
    // Finishes when no track exists for the type, or when no explicit value was passed and the
    // track is not unlocked for "_source_ui". For example, start(context, type) passes -1, so the
    // screen only appears for an unlocked track.
    if (achievement == null || (achievementValue < 0 && !achievement.isSourceUnlocked("_source_ui"))) {
      finish();
      return;
    }

    if (fromUi) {
      ribbonPending = true;
    }

    if (DeviceUtils.isTablet(this)) {
      sTablet = true;
    }
    // Example: a value of -1 with currentLevel 3 binds and shares level 3.
    if (achievementValue < 0) {
      achievementValue = achievement.currentLevel;
    }

    soundResId = R.raw.victory_stinger;

    setContentView(R.layout.activity_get_achievement);

    bindViews();

    // Old notifications are cancelled before the content is bound; any exception from the manager
    // is swallowed.
    cancelNotifications();
    setupContent();

    if (fromUi) {
      // Going through the handler defers showRibbon until after onCreate returns, and isFinishing
      // is rechecked when the message fires.
      if (handler != null) handler.sendEmptyMessageDelayed(MSG_SUBMIT_ACHIEVEMENT, 50);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The sound pool is released first. hideRibbon may still send the rate broadcast and removes
    // any queued hide message, and clearing the handler stops delayed messages from reaching a
    // destroyed activity.
    if (soundPool != null) {
      soundPool.release();
      soundPool = null;
    }

    hideRibbon();

    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
  }

  @Override
  protected void onPause() {
    // The hide is delayed 500 ms; if the activity is destroyed first, onDestroy's hideRibbon sends
    // the broadcast instead and drops this message.
    super.onPause();
    // 延迟通知显示评分
    handler.sendEmptyMessageDelayed(MSG_HIDE_RIBBON, 500);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // Request code 4096 goes to shareHandler only while a share helper exists; every other result
    // falls through to the base class.
    if (requestCode == 4096 && shareHandler != null) {
      shareHandler.onPermissionResult(requestCode, permissions, grantResults);
      return;
    }

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case MSG_HIDE_RIBBON:
        hideRibbon();
        break;

      case MSG_SUBMIT_ACHIEVEMENT:
        // Confetti is skipped when the activity is already finishing, but the pending "_source_ui"
        // mark is still cleared for UI launches.
        if (fromUi) {
          if (!isFinishing()) {
            showRibbon();
          }

          AchievementUtils.clearPending(GetAchievementActivity.this, "_source_ui");
        }
        break;

      // Each click code creates a fresh ScreenCaptureHelper with this handler, the view from obj,
      // and the code itself; any earlier helper is replaced.
      case MSG_SHARE_REQUEST_PERMISSION + 1:
      case MSG_ON_FB_CLICKED:
      case MSG_ON_INS_CLICKED:
      case MSG_ON_TWITTER_CLICKED:
      case MSG_ON_MORE_CLICKED:
        shareHandler = new ScreenCaptureHelper(this, handler, (View) msg.obj, "", msg.what);
        break;

      case MSG_SHARE_REQUEST_PERMISSION:
        int shareRequestCode = msg.arg1;
        String shareTitle = getString(R.string.share_with);
        String shareContent = getString(R.string.share_with_your_friends);
        // When obj is not a String, no dialog opens, but showActions below still restores the
        // action buttons. Each branch passes a different index to getShareTitle and uses the
        // result as the image path.
        if (msg.obj instanceof String) {
          String text;
          String shareImagePath;
          switch (shareRequestCode) {
            case MSG_ON_FB_CLICKED:
              text = (String) msg.obj;
              shareImagePath = ConfigManager.getInstance().getShareTitle(GetAchievementActivity.this, 3);
              ShareDialogs.shareToFacebook(this, "com.facebook.katana", text, shareTitle, shareContent,
                  shareImagePath);
              break;

            case MSG_ON_INS_CLICKED:
              text = (String) msg.obj;
              shareImagePath = ConfigManager.getInstance().getShareTitle(GetAchievementActivity.this, 4);
              ShareDialogs.shareToFacebook(this, "com.instagram.android", text, shareTitle, shareContent,
                  shareImagePath);
              break;

            case MSG_ON_TWITTER_CLICKED:
              text = (String) msg.obj;
              shareImagePath = ConfigManager.getInstance().getShareTitle(GetAchievementActivity.this, 5);
              ShareDialogs.shareToFacebook(this, "com.twitter.android", text, shareTitle,
                  shareContent, shareImagePath);
              break;

            // The "more" choice uses the generic shareImage dialog instead of targeting one app
            // package.
            case MSG_ON_MORE_CLICKED:
              String text1 = (String) msg.obj;
              shareImagePath = ConfigManager.getInstance().getShareTitle(GetAchievementActivity.this, 2);
              ShareDialogs.shareImage(this, text1, shareTitle,
                  shareContent, shareImagePath);
              break;
          }
        }
        showActions();
        break;
    }
  }

  @Override
  public String getPageName() {
    return "达成成就页";
  }

  // 发送显示评分的广播
  private void hideRibbon() {
    // Removing the queued message stops a pending delayed hide from running again after this call.
    handler.removeMessages(MSG_HIDE_RIBBON);
    if (fromUi && ribbonPending) {
      androidx.localbroadcastmanager.content.LocalBroadcastManager
          .getInstance(GetAchievementActivity.this)
          .sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHOW_RATE"));
    }
    ribbonPending = false;
  }

  // 显示礼花效果
  private void showRibbon() {
    UnlockText.testAllSources(this, "_source_ribbon");
    playSound();

    // The old confetti view is detached, and then every view still found under the root with the
    // ribbon id is removed. This keeps repeated showRibbon calls from stacking confetti layers.
    if (ribbonView != null) {
      ViewGroup parent = (ViewGroup) ribbonView.getParent();
      if (parent != null) {
        parent.removeView(ribbonView);
      }
    }

    ribbonView = new KonfettiView(GetAchievementActivity.this);
    ribbonView.setId(R.id.main_ribbon_id);
    ViewGroup container = findViewById(R.id.root);
    View v;
    while ((v = container.findViewById(R.id.main_ribbon_id)) != null) {
      container.removeView(v);
    }
    container.addView(ribbonView);

    // addView has already assigned layout params, so changing these fields changes the params the
    // view uses.
    ViewGroup.LayoutParams layoutParams = ribbonView.getLayoutParams();
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

    // Particles start on a line from 50 px left of the screen to 50 px past its right edge, 50 px
    // above the top, and fly in any direction. They stream for 2000 ms at 200 per second on
    // screens wider than 720 px, otherwise 100; for example 1080 gives 200 and exactly 720 gives
    // 100.
    ribbonView
        .build()
        .addColors(getResources().getColor(R.color.lt_yellow), getResources().getColor(R.color.lt_orange),
            getResources().getColor(R.color.lt_purple), getResources().getColor(R.color.lt_pink))
        .setDirection(0.0, 359.0)
        .setSpeed(4.0f, 9.0f)
        .setFadeOutEnabled(true)
        .setTimeToLive(1800L)
        .addShapes(Shape.RECT, Shape.CIRCLE)
        .addSizes(new Size(12, 6.0f))
        .setPosition(-50.0f, getResources().getDisplayMetrics().widthPixels + 50.0f, -50.0f, -50.0f)
        .streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000L);

    ConfettiCleaner.clearConfettiOnFinish(ribbonView);
  }

  // 取消通知
  private void cancelNotifications() {
    // The manager is fetched lazily and kept in the field; a null service simply skips the cancel
    // calls.
    if (notificationManager == null) {
      notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
    try {
      if (notificationManager != null) {
        notificationManager.cancel(2);
        notificationManager.cancel(3);
        notificationManager.cancel(2);
        notificationManager.cancel(3);
        notificationManager.cancel(6);
      }
    } catch (Exception e) {
      // do nothing
    }
  }

  private void bindViews() {
    findViewById(R.id.iv_close).setOnClickListener(this);
    findViewById(R.id.iv_fb).setOnClickListener(this);
    findViewById(R.id.iv_twitter).setOnClickListener(this);
    findViewById(R.id.iv_ins).setOnClickListener(this);
    findViewById(R.id.iv_more).setOnClickListener(this);
    findViewById(R.id.btn_check_it).setOnClickListener(this);
    descText = findViewById(R.id.tv_bottom_desc);
    actionArea = findViewById(R.id.g_action_area);
    shareArea = findViewById(R.id.g_share_area);

    rootLayout = findViewById(R.id.root);
    // Six slots, matching the size check in bindAchievement.
    achievementViews = new View[6];
    bindViewArray(rootLayout, achievementViews);
  }

  public static void bindViewArray(View root, View[] arrays) {
    arrays[0] = root.findViewById(R.id.iv_achievement_bg);
    arrays[1] = root.findViewById(R.id.iv_achievement_fg);
    arrays[2] = root.findViewById(R.id.tv_achievement_title);
    arrays[3] = root.findViewById(R.id.tv_achievement_desc);
    arrays[4] = root.findViewById(R.id.tv_get_achievement);
    arrays[5] = root.findViewById(R.id.iv_star_with_lines);
  }

  private void loadAchievement() {
    achievement = UnlockTrack.getTrack(this, achievementType);
  }

  // 设置显示内容
  private void setupContent() {
    // Only type 2 changes the background constraints: a height-based 95:69 ratio and a height of
    // 209 dp converted to pixels.
    if (achievementType == 2) {
      ConstraintSet set = new ConstraintSet();
      set.clone(rootLayout);
      set.setDimensionRatio(R.id.iv_achievement_bg, "H,95:69");
      set.constrainHeight(R.id.iv_achievement_bg, DimenUtil.dpToPx(this, 209.0f));
      set.applyTo(rootLayout);
    }

    descText.setText(SpanText.formatWithDrawables(this, getString(R.string.market_desc),
        new Drawable[]{ContextCompat.getDrawable(this, R.drawable.ac_emoji_fire)},
        TEXT_INDEX_BASE));

    bindAchievement(achievementViews, achievement, achievementValue);
  }

  public static void bindAchievement(View[] views, final UnlockTrack achievement,
      int value) {
    // Returns without binding anything if the array is short or any slot holds the wrong type. A
    // layout missing one of the ids yields null, which fails the instanceof check.
    if (views == null
        || views.length < 6
        || !(views[0] instanceof ImageView)
        || !(views[1] instanceof ImageView)
        || !(views[2] instanceof TextView)
        || !(views[3] instanceof TextView)
        || !(views[4] instanceof TextView)
        || !(views[5] instanceof ImageView)) {
      return;
    }
    ImageView bgIv = (ImageView) views[0];
    ImageView fgIv = (ImageView) views[1];
    ImageView starIv = (ImageView) views[5];
    TextView levelTv = (TextView) views[2];
    TextView valueTv = (TextView) views[3];
    TextView descTv = (TextView) views[4];

    int shownValue = value;
    // A negative value displays level 0 icons, hides the star and "get" text, and later takes the
    // description from getLabel with -1 instead of getDescription.
    if (value < 0) {
      shownValue = 0;
      starIv.setVisibility(View.GONE);
      descTv.setVisibility(View.GONE);
    }
    achievement.applyIcons(bgIv, fgIv, shownValue);

    // Tracks with no levels hide the title instead of showing a level label.
    if (achievement.levelCount() == 0) {
      levelTv.setVisibility(View.GONE);
    } else {
      levelTv.setText(achievement.getLabelAt(shownValue));
      levelTv.setVisibility(View.VISIBLE);
    }
    valueTv.setText(value < 0
        ? achievement.getLabel(valueTv.getContext(), -1)
        : achievement.getDescription(valueTv.getContext(), shownValue));
  }

  // 播放声音
  private void playSound() {
    // Each call releases the previous pool and builds a new one with room for seven streams.
    if (soundPool != null) {
      soundPool.release();
    }
    // SoundPool.Builder exists only from API 21; older devices use the deprecated constructor on
    // the music stream.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      soundPool = new SoundPool.Builder()
          .setMaxStreams(7)
          .setAudioAttributes(new AudioAttributes.Builder()
              .setUsage(AudioAttributes.USAGE_MEDIA)
              .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).build();
    } else {
      soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
    }
    // load is asynchronous, so playback starts in the completion listener at the VolumeHelper
    // fraction on both channels, priority 1, no loop, normal rate.
    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
      @Override
      public void onLoadComplete(SoundPool sp, int sampleId, int status) {
        float volume = VolumeHelper.getVolumeFraction(GetAchievementActivity.this);
        Log.d("NewRecordActivity", "sound play return " +
            sp.play(sampleId, volume, volume, 1, 0, 1.0f));
      }
    });
    soundPool.load(this, soundResId, 1);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.iv_close) {
      finish();
    } else if (id == R.id.btn_check_it) {
      // Resets AchievementContainerActivity's static item type to 0, finishes, then broadcasts the
      // achievement type so a receiver elsewhere can open it.
      AchievementContainerActivity.currentItemType = 0;
      finish();
      Intent intent = new Intent("ACTION_LOCAL_BROADCAST_START_TYPE_ACHIEVEMENT");
      intent.putExtra("type", achievementType);
      androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(GetAchievementActivity.this).sendBroadcast(intent);
    } else {
      View shareView;
      int msgWhat;
      // "More" and Twitter share the on-screen root layout; Facebook and Instagram get separate
      // layouts inflated off screen.
      if (id == R.id.iv_more) {
        msgWhat = MSG_ON_MORE_CLICKED;
        shareView = rootLayout;
      } else if (id == R.id.iv_fb) {
        msgWhat = MSG_ON_FB_CLICKED;
        shareView = createShareView(this, R.layout.share_achievement_fb,
            achievement, achievementValue);
      } else if (id == R.id.iv_ins) {
        msgWhat = MSG_ON_INS_CLICKED;
        shareView = createShareView(this, R.layout.share_achievement_ins,
            achievement, achievementValue);
      } else if (id == R.id.iv_twitter) {
        msgWhat = MSG_ON_TWITTER_CLICKED;
        shareView = rootLayout;
      } else {
        return;
      }
      shareAchievement(shareView, msgWhat);
    }
  }

  public static View createShareView(Context context, int resId,
      UnlockTrack achievement, int achievementValue) {
    LayoutInflater inflater = LayoutInflater.from(context);
    RelativeLayout parent = new RelativeLayout(context);
    // Because attachToRoot is true, inflate returns the new RelativeLayout, so the views are
    // looked up and measured through that wrapper.
    View root = inflater.inflate(resId, parent, true);
    parent.setLayoutParams(new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    final int width, height;
    width = context.getResources().getDisplayMetrics().widthPixels;
    height = 0;
    // The width is capped at the screen width; the height spec is UNSPECIFIED, so its size of 0 is
    // ignored.
    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width,
        View.MeasureSpec.AT_MOST);
    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height,
        View.MeasureSpec.UNSPECIFIED);

    View[] views = new View[6];
    bindViewArray(root, views);
    bindAchievement(views, achievement, achievementValue);

    // Measuring and laying out by hand gives the detached view a real size so it can be drawn
    // without being attached to a window.
    root.measure(widthMeasureSpec, heightMeasureSpec);
    root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());

    return root;
  }

  /**
   * updatePreLayout pushes each Group's visibility to its referenced views right away instead of
   * waiting for the next layout pass.
   */
  private void showActions() {
    actionArea.setVisibility(View.VISIBLE);
    shareArea.setVisibility(View.INVISIBLE);

    actionArea.updatePreLayout(rootLayout);
    shareArea.updatePreLayout(rootLayout);
  }

  private void shareAchievement(View shareView, int msgWhat) {
    // The groups are swapped only when the on-screen root is shared; showActions swaps them back
    // once the MSG_SHARE_REQUEST_PERMISSION message is handled.
    if (shareView == rootLayout) {
      actionArea.setVisibility(View.INVISIBLE);
      shareArea.setVisibility(View.VISIBLE);
      actionArea.updatePreLayout(rootLayout);
      shareArea.updatePreLayout(rootLayout);
    }

    // The view travels in obj, and handleMessage casts it back to View when it creates the
    // ScreenCaptureHelper.
    handler.obtainMessage(msgWhat, shareView).sendToTarget();
  }

  public static void start(Context context, int type) {
    // Uses value -1 and from 0, so this counts as a UI launch that appears only if the track is
    // unlocked for "_source_ui".
    startWithExtras(context, type, -1, 0);
  }

  public static void startWithExtras(Context context, int type, int value, int from) {
    Intent intent = new Intent(context, GetAchievementActivity.class);
    intent.putExtra("type", type);
    intent.putExtra("value", value);
    intent.putExtra("from", from);
    DebugLog.startActivity(context, intent);
  }

  // 有效成就检测
  public static void startIfValid(Context context, int type) {
    // 检测新达成的成就
    int foundType = AchievementUtils.findNewType(context, type);
    // A negative result means no newly reached achievement was found, so nothing is started.
    if (foundType >= 0) {
      start(context, foundType);
    }
  }
}
