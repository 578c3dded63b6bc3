/*
 * Draws a dimming mask with a round cut-out around a target view, plus a curved arrow from the
 * first child toward that cut-out. Target centers arrive in screen coordinates, either through
 * setTargetScreenInfo or as local "SCWAViewChangeAction" broadcasts. LayoutChangeHandler sends
 * these broadcasts when a watched view moves, and they are received only while this view is
 * attached. TargetInfo packs and unpacks those intents. onLayout takes the anchor from the first
 * child, and onDraw calls rebuildPath, which converts the target to local coordinates and builds
 * both paths once per state change. When the target is too close, or not above the anchor, the
 * whole view is masked with no arrow.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.text.TextUtilsCompat;

import app.workout2.ThemeUtils;

import app.handler.ReceiverHolder;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * 在View的层级结构顶部，显示一个箭头，箭头的指向可以设置
 */
public class ScreenCoverWithArrow extends ConstraintLayout
		implements ReceiverHolder.ReceiverCallback
{
	/**
	 * Target center in screen coordinates, held until rebuildPath converts it into the view-local
	 * targetX/targetY.
	 */
	float screenX;
	float screenY;
	int[] locationOnScreen = new int[2];
	private DisplayMetrics displayMetrics;
	private int viewWidth;
	private int viewHeight;
	private boolean selectStart;
	/**
	 * Broadcasts must carry this id. fromIntent rejects id 0, so broadcasts are ignored until
	 * setTargetScreenInfo has supplied a nonzero id.
	 */
	private int targetViewId = 0;
	private int dialogIconId;
	private boolean nightMode;

	private Path arrowPath;
	private Path highlightPath;
	private Paint strokePaint;
	private Paint borderPaint;

	private float margin;
	/**
	 * Arrow start point, placed on the top edge of the first child by onLayout.
	 */
	private float anchorX;
	private float anchorY;
	private float targetX;
	private float targetY;
	/**
	 * Radius of the focus highlight around the
	 * target view, in pixels
	 */
	private float highlightRadius;
	/**
	 * Length of the arrow tail, in pixels
	 */
	private float tailLength;
	/**
	 * Length of the arrow head, in pixels
	 */
	private float headLength;

	// Set once the paths have been built for the current state
	private boolean pathDirty = false;

	/**
	 * 是否等待计算坐标
	 */
	private boolean locationPending = false;
	private int lineColor = 0xFF0985FA;
	private int maskColor = 0xB3000000;
	/**
	 * Copied from lineColor at construction; setLineColor later changes only strokePaint, so the
	 * border keeps this color.
	 */
	private int borderColor = lineColor;
	private boolean hasTarget;
	private boolean showArrow = true;

	public ScreenCoverWithArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Returns num divided by the length of the vector (x, y), i.e. the fraction of that vector
	 * that num covers. For example, ratio(15, 9, 12) = 15 / 15 = 1.
	 */
	private double ratio(final double num, final double x, final double y) {
		return num / Math.sqrt(x * x + y * y);
	}

	private void init(Context context) {
		Resources res           = context.getResources();
		displayMetrics = res.getDisplayMetrics();
		// A ViewGroup skips onDraw by default, so this is needed for the mask and arrow to be
		// drawn at all.
		this.setWillNotDraw(false);

		nightMode = ThemeUtils.Companion.isDarkMode(context);
		if(nightMode){
			borderColor = 0xFF1E2128;
		}
		strokePaint = new Paint();
		strokePaint.setColor( lineColor );
		strokePaint.setStrokeWidth( res.getDimensionPixelSize(R.dimen.dp_5 ) );
		strokePaint.setAntiAlias( true );
		strokePaint.setStyle(Paint.Style.STROKE);

		borderPaint = new Paint(strokePaint);
		borderPaint.setColor( borderColor );
		borderPaint.setStrokeWidth( res.getDimensionPixelSize( R.dimen.dp_3 ) );

		margin = dp(5);

		arrowPath = new Path();
		highlightPath = new Path();
		highlightRadius = res.getDimensionPixelSize(R.dimen.dp_30 );

		tailLength = res.getDimensionPixelSize(R.dimen.dp_15 );
		headLength = res.getDimensionPixelSize(R.dimen.dp_20 );
		receiver = new ReceiverHolder<>( this );
	}

	/**
	 * pathDirty set to true means the paths are current. onLayout and setTargetScreenInfo clear it
	 * to force a rebuild on the next call.
	 */
	private void rebuildPath() {
		if(pathDirty) return;
		pathDirty = true;

		arrowPath.reset();
		highlightPath.reset();

		// With no target yet, both paths stay empty and showArrow keeps its previous value.
		if ( !locationPending && targetX == 0 && targetY == 0 ) {
			return;
		}
		if(locationPending) {
			locationPending = false;
			// Subtracting this view's own screen offset turns the stored screen point into local
			// coordinates.
			this.getLocationOnScreen(locationOnScreen);
			targetX = screenX - locationOnScreen[0];
			targetY = screenY - locationOnScreen[1];
		}

		highlightPath.addCircle(targetX, targetY, highlightRadius, Path.Direction.CW);

		// ir is the distance from the target center at which the arrow ends: the circle radius
		// plus a tail gap.
		float ir = highlightRadius + tailLength;

		float dx = (targetX - anchorX);
		// This equals targetY - anchorY, clamped to at most 0. A target below the anchor therefore
		// gives ady = 0, which fails the ady < ir test and hides the arrow.
		float dy = -(anchorY - targetY);

		if ( dy > 0 ) {
			dy = 0;
		}
		// Worked example: with tailLength 15 and highlightRadius 30, ir = 45. The arrow then needs
		// adx + ady ≥ (15 + 45) * 2 = 120 and ady ≥ 45, otherwise it is hidden.
		float adx = Math.abs( dx );
		float ady = Math.abs(dy);
		// Target is too close to the anchor for an arrow
		if( adx + ady < (tailLength + ir)*2 || ady < ir ) {
			// The arrow is too short to show, hide it
			showArrow = false;
			// When the arrow is hidden, a child with dialogIconId, if it is an image view, gets
			// its drawable swapped for the light or night theme variant.
			if( dialogIconId != 0 ){
				View view = findViewById( dialogIconId );
				if( view instanceof AppCompatImageView){
					AppCompatImageView imageView = (AppCompatImageView)view;
					imageView.setImageDrawable( androidx.appcompat.content.res.AppCompatResources.getDrawable( getContext(),
							nightMode ? R.drawable.ic_editstep_in_dlg_night
							: R.drawable.ic_editstep_in_dlg_light) );
				}
			}
			// Hide it and return
			return;
		}
		showArrow = true;

		// A floor of 10 dp keeps the curve's control offsets from collapsing when the target lies
		// almost straight above or beside the anchor.
		float edx = Math.max(Math.abs(dx), dp(10));
		float edy = Math.max(Math.abs(dy), dp(10));
		float twRadius = tailLength;

		// vx is half the horizontal span, vy a quarter of the vertical span used at the start, and
		// vyy an eighth of it used at the end. The signs flip with the relative positions so the
		// curve bows away from the direct line.
		float vx = ( edx / 2 );
		float vy = ( -edy / 4 );
		float vyy = ( edy / 8 );

		if( anchorX < targetX ) {
			vx *= -1f;
		}
		if ( anchorY < targetY ){
			vy *= -1f;
			vyy *= -1f;
		}

		float sx = anchorX + vx;
		float sy = anchorY + vy;
		float ex = targetX + vx;
		float ey = targetY + vyy;

		// sadjus = tailLength / |(vx, vy)|, so interpolating from the anchor toward (sx, sy) moves
		// tailLength px along that vector. For example, vx = -90, vy = -120 gives length 150 and
		// sadjus 0.1, putting the start 9 px left of and 12 px above the anchor. eadjus likewise
		// places the end exactly ir from the target along (vx, vyy).
		float
				sadjus = (float) ratio( twRadius, vx, vy );
		float
				eadjus = (float) ratio( ir, vx, vyy );

		float
				startX = anchorX * ( 1 - sadjus ) + sx * sadjus;
		float
				startY = anchorY * ( 1 - sadjus ) + sy * sadjus;

		float
				endX = targetX * ( 1 - eadjus ) + ex * eadjus;
		float
				endY = targetY * ( 1 - eadjus ) + ey * eadjus;

		// Primary path
		arrowPath.moveTo( startX, startY );
		// The control points are offset by the same vectors, so the curve leaves the start and
		// enters the end along those directions.
		arrowPath.cubicTo( startX + vx, startY + vy, endX + vx, endY + vyy, endX, endY );

		// Secondary path
		float fxDiff = headLength * 0.6f;
		// The 0.6 ratio makes each barb's sideways spread 0.6 times its backward length.
		float fyDiff = headLength;
		// The end point lies exactly ir from the target, so (txDiff, tyDiff) / ir is a vector of
		// length headLength pointing at the target center.
		float txDiff = (targetX - endX) * headLength;
		float tyDiff = (targetY - endY) * headLength;

		// eadjus is reused here so that (dx, dy) * eadjus has length headLength along the
		// anchor-to-target line.
		eadjus = (float) ratio(headLength, dx, dy);

		// Arrow head direction: mostly toward the target center, partly along the anchor-target line
		ex = txDiff / ir * 0.8f + dx * eadjus * 0.19999999f;
		ey = tyDiff / ir * 0.8f + dy * eadjus * 0.19999999f;

		// (ox, oy) equals -(ex, ey) plus 0.6 times the perpendicular (ey, -ex). The head is a V
		// whose tip sits at the end point: the first barb runs from end + o to the tip, and the
		// second runs back along -(ex, ey) minus the same perpendicular.
		float ox = ey * fxDiff / fyDiff - ex;
		float oy = -ex * fxDiff / fyDiff - ey;

		arrowPath.moveTo( endX + ox, endY + oy );
		arrowPath.rLineTo( -ox, -oy );
		arrowPath.rLineTo( -ey * fxDiff / fyDiff - ex, fxDiff * ex / fyDiff - ey );
	}

	@Override
	public void onReceive(Context context, String action, Intent intent) {
		// Only matching actions are handled, and fromIntent further filters them by the current
		// targetViewId.
		if ( "SCWAViewChangeAction".equals(action) ) {
			TargetInfo info = TargetInfo.fromIntent(intent, this.targetViewId );
			if ( info != null )
				setTargetScreenInfo(info);
		}
	}

	ReceiverHolder<ScreenCoverWithArrow> receiver;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Registering on attach and unregistering on detach limits delivery to the attached
		// period. Failures are printed instead of thrown.
		IntentFilter filter = new IntentFilter("SCWAViewChangeAction");
		try {
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(
					receiver,
					filter
			);
		}catch (Throwable t){
			t.printStackTrace();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		try {
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver( receiver );
		}catch (Throwable t){
			t.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		try {
			rebuildPath();

			// Clipping with DIFFERENCE masks everything except the highlight circle. save/restore
			// keeps that clip from affecting the arrow and border drawn next.
			if(showArrow ) {
				canvas.save();
				canvas.clipPath(highlightPath, Region.Op.DIFFERENCE);
				canvas.drawColor(maskColor);
				canvas.restore();
			}else {
				canvas.drawColor(maskColor);
			}

			// When the arrow is hidden, this draws nothing, because rebuildPath reset arrowPath
			// before returning early.
			canvas.drawPath(arrowPath, strokePaint);
			if(showArrow){
				canvas.drawPath(highlightPath, borderPaint);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View titleTextView = null;
		if(this.getChildCount() > 0)
			titleTextView = getChildAt(0);

		if ( titleTextView != null) {
			if ( isRtl() ) {
				// The anchor sits at 1/8 or 7/8 of the first child's width, depending on RTL, on
				// its top edge. Integer arithmetic applies, e.g. a width of 100 gives 700 / 8 =
				// 87.
				anchorX = titleTextView.getX() + titleTextView.getWidth() * 1 / 8;
			}else {
				anchorX = titleTextView.getX() + titleTextView.getWidth() * 7 / 8;
			}
			anchorY = titleTextView.getY();
			// Clearing pathDirty makes rebuildPath use the new anchor.
			pathDirty = false;
			rebuildPath();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST height becomes EXACTLY at the same size, so the cover fills all the height it
		// is offered.
		if ( MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST )
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent( event );
	}

	public float dp(float value) {
		return displayMetrics.density * value;
	}

	public boolean isArrowShown(){
		return showArrow;
	}

	public void setDialogIconId(int dialogIconId) {
		this.dialogIconId = dialogIconId;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
		strokePaint.setColor(lineColor);
		postInvalidate();
	}

	public void setSelectStart(boolean selectStart) {
		this.selectStart = selectStart;
	}

	public void setTargetScreenInfo( TargetInfo info ) {
		// The target is rejected only when both coordinates are negative; a single negative
		// coordinate passes.
		if ( info == null
				|| (info.x < 0 && info.y < 0) )
			return;

		this.targetViewId = info.viewId;
		this.screenX   = info.x;
		this.screenY   = info.y;
		// Conversion to local coordinates is deferred to rebuildPath, which runs at draw time.
		locationPending = true;
		this.highlightRadius = info.radius;
		hasTarget = true;
		pathDirty = false;
		postInvalidate();
	}

	public boolean isRtl() {
		// The direction comes from the configuration locale, not from this view's own layout
		// direction.
		return TextUtilsCompat.getLayoutDirectionFromLocale(
				getContext().getResources().getConfiguration()
				.locale) == View.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * Attached to a target view, this listener broadcasts the view's screen center and half its
	 * larger side whenever its bounds change. A cover only accepts the broadcast if its
	 * targetViewId equals the view's nonzero id.
	 */
	public static class LayoutChangeHandler implements View.OnLayoutChangeListener
	{
		@Override
		public void onLayoutChange(View v,
		                           int left1, int top1,
		                           int right1, int bottom1,
		                           int left2, int top2,
		                           int right2, int bottom2) {
			// Unchanged bounds send no broadcast.
			if (
					left1 == left2
							&& right1 == right2
							&& top1 == top2
							&& bottom1 == bottom2
				)
			{ return; }

			int[] arr = new int[2];
			v.getLocationOnScreen(arr);

			float radius = Math.max((float) v.getWidth(),
					(float) v.getHeight()) / 2.0F;
			TargetInfo info = new TargetInfo();
			info.viewId = v.getId();
			// The center uses integer division, e.g. left 100 and width 51 give x = 125.
			info.x = arr[0] + v.getWidth() / 2;
			info.y = arr[1] + v.getHeight() / 2;
			info.radius = radius;

			Intent intent = info.toIntent();
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
		}
	}

	public static class TargetInfo
	{
		public int viewId;
		public int x;
		public int y;
		public float radius;

		/**
		 * Returns null unless the action, the matching id, and all three extras are present, and x
		 * ≥ 0, y ≥ 0, the id is nonzero and the radius is nonzero.
		 */
		public static ScreenCoverWithArrow.TargetInfo fromIntent(Intent intent, int viewId) {
			if (intent != null
							&& "SCWAViewChangeAction".equals(intent.getAction())
							&& viewId == intent.getIntExtra("key_id", -1)
							&& intent.hasExtra("key_x")
							&& intent.hasExtra("key_y")
							&& intent.hasExtra("key_r")
			) {
				int x = intent.getIntExtra("key_x", -1);
				int y = intent.getIntExtra("key_y", -1);
				float radius = intent.getFloatExtra("key_r", 0.0F);
				if (x >= 0 && y >= 0 && viewId != 0 && radius != 0.f) {
					ScreenCoverWithArrow.TargetInfo info;
					info = new ScreenCoverWithArrow.TargetInfo();
					info.x = x;
					info.y = y;
					info.radius = radius;
					info.viewId = viewId;
					return info;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		/**
		 * Returns null for a null view or one that is not VISIBLE. The radius adds 5 px to half
		 * the larger side, unlike LayoutChangeHandler.
		 */
		public static ScreenCoverWithArrow.TargetInfo fromView(View view) {
			if (view != null && view.getVisibility() == View.VISIBLE) {
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				int left = location[0];
				int top = location[1];
				float radius = Math.max((float) view.getWidth(),
						(float) view.getHeight()) / 2.0F + 5.0F;
				ScreenCoverWithArrow.TargetInfo info = new ScreenCoverWithArrow.TargetInfo();
				info.x = left + view.getWidth() / 2;
				info.y = top + view.getHeight() / 2;
				info.radius = radius;
				info.viewId = view.getId();
				return info;
			} else {
				return null;
			}
		}

		/**
		 * The extra keys must match those read by fromIntent.
		 */
		public Intent toIntent() {
			Intent intent = new Intent("SCWAViewChangeAction");
			intent.putExtra("key_id", this.viewId);
			intent.putExtra("key_x", this.x);
			intent.putExtra("key_y", this.y);
			intent.putExtra("key_r", this.radius);
			return intent;
		}
	}
}
