/*
 * Builds a settings list for a RecyclerView and saves each change the user makes through
 * NotificationHelper and StepUtils. The rows are a volume slider, several switches, drop-down
 * selectors, a player row and a unit selector. onCreate creates the handler and registers a local
 * broadcast receiver. onCreateView binds the list and calls setupList, which fills the option
 * label arrays before the first buildItems. buildItems refills the shared items list from stored
 * settings, and onItemAction finds a row by its adapter position, stores the new value, logs an
 * event and notifies the adapter. A matching broadcast or a refused permission request calls
 * refreshItems, which rebuilds every row and refreshes the whole adapter.
 */
package app.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OnItemActionListener;
import app.adapter.SummaryAdapter;
import app.lifecycle.TextDecoder;
import app.timing.PlanItemType;
import app.timing.ViewConfig;
import app.util.DialogHelper;
import app.util.EventLogger;
import app.util.StepUtils;
import app.handler.ReceiverHolder;
import app.handler.WeakHandler;
import app.web.NotificationHelper;
import app.workout2.ThemeUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import java.util.ArrayList;
import java.util.List;

public class PlanListFragment extends BaseStretchFragment implements OnItemActionListener, WeakHandler.HandlerCallback,
        ReceiverHolder.ReceiverCallback
{
    /**
     * Created in setupList over the same items list, so refreshItems and onItemAction must not run
     * before onCreateView has called setupList.
     */
    SummaryAdapter planAdapter;
    /**
     * Read from the fragment arguments in onCreate; stays false when there are no arguments or the
     * key is absent.
     */
    boolean isPreview;
    /**
     * True when NotificationHelper.getPrimaryField returns 3; computed once in setupList and
     * passed to every reminder period and interval getter and setter.
     */
    private boolean isImperial;
    /**
     * Obtained in onCreate; when null, the volume row shows the stored percent and changes are
     * only stored, not applied to the stream.
     */
    AudioManager audioManager;
    /**
     * modeOptions holds two unit labels; volumeOptions has 11 entries, with index 0 the manual
     * label and 1 to 10 as a number plus a unit label; cycleOptions has 31 entries, with index 0
     * the manual label and 1 to 30 as a number plus a second label.
     */
    private String[] modeOptions, volumeOptions, cycleOptions;
    /**
     * The one list shared with the adapter; buildItems clears and refills it in place, so the
     * adapter keeps the same reference.
     */
    List<ViewConfig> items = new ArrayList<>();
    RecyclerView planList;
    /**
     * Unit type last used to write the volumeOptions labels; -1 forces a rewrite on the first
     * buildItems after setupList.
     */
    private int unitIndex = -1;
    ReceiverHolder resultReceiver;
    /**
     * Set in onDestroy and cleared in onCreate. handleMessage drops every message while it is set.
     */
    private boolean isPaused = false;
    /**
     * Created in onCreate with this fragment as its callback target.
     */
    WeakHandler<PlanListFragment> handler;

    @Override
    public CharSequence getTitle( Context context )
    {
        // Uses the passed context, not the fragment's own, so it does not depend on the fragment
        // being attached.
        return context.getString( 2131886710 );
    }

    @Override
    public String getSubtitle()
    {
        return TextDecoder.decode("mpTP5_C8ga7Q59qugZXj6fqi", "testflag");
    }

    private void bindViews( View root )
    {
        // Must run before setupList, which sets the adapter and layout manager on this view.
        planList = root.findViewById( R.id.rv_list );
    }

    /**
     * Refills items with rows in a fixed order, reading each value from stored settings; returns
     * and leaves the list untouched when the fragment has no context.
     */
    private void buildItems( List<ViewConfig> items )
    {
        Context context = getContext();
        if ( context == null )
            return;

        // Without clearing, each refresh would append a second copy of every row.
        items.clear();
        int unitIdx = StepUtils.getUnitType( context );
        // Labels are rewritten only when the unit changes; for example unit 1 gives
        // volumeOptions[3] = "3 " + modeOptions[1], while index 0 keeps the manual label from
        // setupList.
        if ( unitIndex != unitIdx )
        {
            unitIndex = unitIdx;
            for ( int i = 1; i < volumeOptions.length; i++ )
                volumeOptions[ i ] = String.valueOf( i ) + " " + modeOptions[ unitIndex ];
        }

        // One theme-resolved colour is set as the badge of every row except the type 8 rows, which
        // only get a height.
        int bgColor = ContextCompat.getColor( context, ThemeUtils.Companion.resolveThemeAttr( context, R.attr.colorItemBg ) );
        ViewConfig item = new ViewConfig();
        item.setType( 21 );
        // Starts from the stored percent and is replaced by the live stream level when an audio
        // manager exists.
        int voice = NotificationHelper.getGoalPercent( context );
        if ( audioManager != null )
        {
            // current music stream volume as a percentage of its maximum
            int max = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
            int cur = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
            // Integer division truncates: a current level of 7 out of a maximum of 15 gives 100 *
            // 7 / 15 = 46.
            voice = 100 * cur / max;
        }
        item.setProgress( voice );
        // The ordinal stored as item id is mapped back by PlanItemType.fromOrdinal in onItemAction
        // to choose the handler.
        item.setItemId( PlanItemType.VOLUME.ordinal() );
        item.setBadge( bgColor );
        items.add( item );

        // A row with only a type and a background; the same pair is placed between neighbouring
        // rows of each group.
        item = new ViewConfig();
        item.setType( 33 );
        item.setBadge( bgColor );
        items.add( item );

        item = new ViewConfig();
        item.setType( 2 );
        item.setItemId( PlanItemType.WHISTLE_SWITCH.ordinal() );
        item.setTitle( context.getString( 2131886847 ) );
        // Reads index 2 of the group 2 flag array; the WHISTLE_SWITCH handler writes the same
        // index back.
        item.setChecked( NotificationHelper.getTypeFlags( context, 2 )[ 2 ] );
        item.setHeight( 59 );
        item.setBadge( bgColor );
        items.add( item );

        item = new ViewConfig();
        item.setType( 33 );
        item.setBadge( bgColor );
        items.add( item );

        item = new ViewConfig();
        item.setType( 2 );
        item.setItemId( PlanItemType.HEADPHONE_SWITCH.ordinal() );
        item.setTitle( context.getString( 2131886432 ) );
        // The same helper that HEADPHONE_SWITCH calls with the new value; here it is given null
        // and its result is used as the checked state.
        item.setChecked( NotificationHelper.accessOrSetFlag2( context, null ) );
        item.setHeight( 59 );
        item.setBadge( bgColor );
        items.add( item );

        item = new ViewConfig();
        item.setType( 8 );
        item.setHeight( 10 );
        items.add( item );

        item = new ViewConfig();
        item.setType( 5 );
        item.setTitle( context.getString( 2131886080 ) );
        item.setBadge( bgColor );
        items.add( item );

        // Used as the selected index into cycleOptions, so a valid value lies in 0 to 30; the
        // REMINDER_PERIOD handler writes it back through setReminderPeriod.
        int reminderTypeIndex = NotificationHelper.getStoredInt( context, isImperial );
        item = new ViewConfig();
        item.setType( 10 );
        item.setTitle( getString( 2131886292 ) );
        item.setOptions( cycleOptions );
        item.setSelectedIndex( reminderTypeIndex );
        item.setItemId( PlanItemType.REMINDER_PERIOD.ordinal() );
        item.setBadge( bgColor );
        items.add( item );

        item = new ViewConfig();
        item.setType( 33 );
        item.setBadge( bgColor );
        items.add( item );

        // Used as the selected index into volumeOptions, so a valid value lies in 0 to 10; the
        // REMINDER_INTERVAL handler writes it through setStoredInterval.
        int reminderValue = NotificationHelper.getReminderValue( context, isImperial );
        item = new ViewConfig();
        item.setType( 10 );
        item.setTitle( getString( 2131886275 ) );
        item.setOptions( volumeOptions );
        item.setSelectedIndex( reminderValue );
        item.setItemId( PlanItemType.REMINDER_INTERVAL.ordinal() );
        item.setBadge( bgColor );
        items.add( item );

        item = new ViewConfig();
        item.setType( 8 );
        item.setHeight( 10 );
        items.add( item );

        item = new ViewConfig();
        item.setType( 5 );
        item.setTitle( context.getString( 2131886167 ) );
        item.setBadge( bgColor );
        items.add( item );

        item = new ViewConfig();
        item.setType( 2 );
        item.setItemId( PlanItemType.PERIOD_SWITCH.ordinal() );
        item.setTitle( context.getString( 2131886292 ) );
        // The four plan switches use flag indices 2, 0, 1 and 3, and each handler in onItemAction
        // writes back the same index.
        item.setChecked( NotificationHelper.getPlanFlag( context, 2 ) );
        item.setBadge( bgColor );
        items.add( item );

        item = new ViewConfig();
        item.setType( 33 );
        item.setBadge( bgColor );
        items.add( item );

        item = new ViewConfig();
        item.setType( 2 );
        item.setItemId( PlanItemType.INTERVAL_SWITCH.ordinal() );
        item.setTitle( context.getString( 2131886275 ) );
        item.setChecked( NotificationHelper.getPlanFlag( context, 0 ) );
        item.setBadge( bgColor );
        items.add( item );

        item = new ViewConfig();
        item.setType( 33 );
        item.setBadge( bgColor );
        items.add( item );

        item = new ViewConfig();
        item.setType( 2 );
        item.setItemId( PlanItemType.MOTIVATION_SWITCH.ordinal() );
        item.setTitle( context.getString( 2131886838 ) );
        item.setChecked( NotificationHelper.getPlanFlag( context, 1 ) );
        item.setBadge( bgColor );
        items.add( item );

        item = new ViewConfig();
        item.setType( 33 );
        item.setBadge( bgColor );
        items.add( item );

        item = new ViewConfig();
        item.setType( 2 );
        item.setItemId( PlanItemType.AUTO_PAUSE_SWITCH.ordinal() );
        item.setTitle( context.getString( 2131886582 ) );
        item.setChecked( NotificationHelper.getPlanFlag( context, 3 ) );
        item.setBadge( bgColor );
        items.add( item );

        item = new ViewConfig();
        item.setType( 8 );
        item.setHeight( 10 );
        items.add( item );

        item = new ViewConfig();
        item.setType( 22 );
        // The icon comes from NotificationHelper; tapping this row only opens the dialog in the
        // PLAYER case.
        item.setIcon( NotificationHelper.getPlayerIcon( context ) );
        item.setItemId( PlanItemType.PLAYER.ordinal() );
        item.setBadge( bgColor );
        items.add( item );

        item = new ViewConfig();
        item.setType( 8 );
        item.setHeight( 10 );
        items.add( item );

        // Selected index into modeOptions, whose two entries match unit values 0 and 1.
        int unit = StepUtils.getUnitType( context );
        item = new ViewConfig();
        item.setType( 10 );
        item.setTitle( getString( 2131886928 ) );
        item.setOptions( modeOptions );
        item.setSelectedIndex( unit );
        item.setItemId( PlanItemType.UNIT.ordinal() );
        item.setBadge( bgColor );
        items.add( item );

        item = new ViewConfig();
        item.setType( 8 );
        // Trailing spacer row, taller than the spacers between groups.
        item.setHeight( 20 );
        items.add( item );
    }

    /**
     * Needs planList already bound and a non-null context; the label arrays must exist before
     * buildItems reads them.
     */
    private void setupList()
    {
        Context context = getContext();
        isImperial = 3 == NotificationHelper.getPrimaryField( context, false );
        // 31 entries: the manual label at 0, then "1 " through "30 " followed by the same label.
        cycleOptions = new String[ 31 ];
        String manual = context.getString( 2131886566 );
        cycleOptions[ 0 ] = manual;
        String auto = context.getString( 2131886473 );
        for ( int i = 1; i < cycleOptions.length; i++ )
            cycleOptions[ i ] = String.valueOf( i ) + " " + auto;
        // Only index 0 is set here; resetting unitIndex to -1 makes buildItems fill indices 1 to
        // 10 on its first run.
        volumeOptions = new String[ 11 ];
        volumeOptions[ 0 ] = manual;
        unitIndex = -1;
        modeOptions = new String[ 2 ];
        modeOptions[ 0 ] = context.getString( 2131886921 );
        modeOptions[ 1 ] = context.getString( 2131886924 );

        buildItems( items );
        // The adapter receives the same list object that buildItems later refills.
        planAdapter = new SummaryAdapter( context, items );
        planAdapter.setLayoutStyle( context, 1 );
        planAdapter.setOnItemActionListener( this );
        planList.setAdapter( planAdapter );
        planList.setLayoutManager( new LinearLayoutManager( context ) );
    }

    /**
     * Rebuilds every row from stored values, dropping any in-memory row state, then redraws the
     * whole list; requires planAdapter, so it is only valid after onCreateView.
     */
    private void refreshItems()
    {
        buildItems( items );
        planAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        handler = new WeakHandler<>( this );
        isPaused = false;
        Context context = getContext();
        Bundle args = getArguments();
        if ( args != null )
            isPreview = args.getBoolean( TextDecoder.decode("BG8Gax11HV8dZRN0D24IXwFyXm1tdzByH28QdA==", "testflag"), false );
        resultReceiver = new ReceiverHolder<>( this );
        // The service is looked up by a decoded name and cast to AudioManager.
        audioManager = (AudioManager) context.getSystemService( TextDecoder.decode("EnUQaW8=", "testflag") );
        // This action string is compared again in onReceive to filter what arrives.
        IntentFilter filter = new IntentFilter( TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18SVSdJQw==", "testflag") );
        // Paired with the unregister in onDestroy, which uses the same receiver.
        LocalBroadcastManager.getInstance( context ).registerReceiver( resultReceiver, filter );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View root = inflater.inflate( R.layout.frag_plan_list, container, false );
        // Passes the resolved primary-colour resource to the inherited sendEvent259 before the
        // views are bound.
        sendEvent259( ThemeUtils.Companion.resolveThemeAttr( getContext(), me.zhanghai.android.materialprogressbar.R.attr.colorPrimary ) );
        bindViews( root );
        setupList();
        return root;
    }

    @Override
    public void onDestroy()
    {
        isPaused = true;
        super.onDestroy();
        Context context = getContext();
        // Runs after super.onDestroy and uses getContext() for the same LocalBroadcastManager
        // instance that registered the receiver.
        LocalBroadcastManager.getInstance( context ).unregisterReceiver( resultReceiver );
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        // Only request code 1 is handled here; any other code goes to the parent class.
        if ( requestCode != 1 )
        {
            super.onRequestPermissionsResult( requestCode, permissions, grantResults );
            return;
        }
        Activity activity = getActivity();
        if ( activity == null )
            return;

        // Granting closes the host activity; a denial or an empty result array, for example a
        // cancelled request, turns the auto-start flag on and redraws the list.
        if ( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
            activity.finish();
        else
        {
            NotificationHelper.setAutoStartEnabled( activity, true );
            refreshItems();
        }
    }

    @Override
    public void handleMessage( Message msg )
    {
        // Messages arriving while the fragment is detached are ignored.
        if ( getActivity() == null )
            return;
        if ( isPaused )
            return;

        final int what = msg.what;
    }

    /**
     * position indexes items; object depends on the row: an int view id or progress, a boolean
     * checked state, or the View that anchors a drop-down.
     */
    @Override
    public void onItemAction( RecyclerView.Adapter holder, final int position, Object object )
    {
        // Negative positions, such as an adapter's no-position value, are ignored before items.get
        // could throw.
        if ( position < 0 )
            return;

        final ViewConfig item = items.get( position );
        PlanItemType type = PlanItemType.fromOrdinal( item.getItemId() );
        final Context context = getActivity();
        // Every row with a known type logs one event, in addition to any event its own case logs.
        if ( type != PlanItemType.NONE )
            EventLogger.logEventWithTimestamp( getActivity(), TextDecoder.decode("lILN5fW7", "testflag"), TextDecoder.decode("m67Z58mDga7Q59qugZXj6fqi", "testflag"), type.name(), null );
        String action;
        String label;

        switch ( type )
        {
            case TRAINING_MODE:
                // Stored only when the chosen mode differs from the current sound setting.
                int indoorId = (int) object;
                boolean indoorType = indoorId == R.id.rb_training_treadmill;
                item.setCheckedId( indoorId );
                if ( indoorType != NotificationHelper.isSoundEnabled( context ))
                    NotificationHelper.setAutoStartEnabled( context, indoorType );

                EventLogger.logEventWithTimestamp( getActivity(), TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"), TextDecoder.decode("lojz5v-ijIiw", "testflag") + (indoorType ? TextDecoder.decode("lq7Q5fSF", "testflag") : TextDecoder.decode("lq7Q5daW", "testflag")), "", null );
                // the switch row below follows the selected training mode
                ViewConfig config = items.get( position + 1 );
                config.setChecked( !indoorType );
                // Redraws this row and the switch row below it in one call.
                planAdapter.notifyItemRangeChanged( position, 2 );
                break;

            case TREADMILL_SWITCH:
                // The stored and shown value is the negation of object, so object is treated as
                // the state before the tap; the same pattern holds for every switch case below.
                boolean outdoor = (boolean) object;
                boolean indoor = !outdoor;
                NotificationHelper.setAutoStartEnabled( context, indoor );
                item.setChecked( indoor );
                label = outdoor ? TextDecoder.decode("loWz", "testflag") : TextDecoder.decode("lryA", "testflag");
                EventLogger.logEventWithTimestamp( context, TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"), TextDecoder.decode("lojz5v-iLlBT", "testflag"), label, null );

                // the radio row above follows the switch
                ViewConfig spot = items.get( position - 1 );
                // An outdoor value of true selects the treadmill radio id, and false selects the
                // outdoor id, matching the stored indoor flag.
                spot.setCheckedId( outdoor ? R.id.rb_training_treadmill : R.id.rb_training_outdoor );
                planAdapter.notifyItemRangeChanged( position - 1, 2 );
                break;

            case WHISTLE_SWITCH:
                boolean flag = (boolean) object;
                // The whole group 2 array is read, only index 2 is changed and the array is saved
                // back, so the other flags in the group keep their values.
                boolean[] ring = NotificationHelper.getTypeFlags( context, 2 );
                ring[ 2 ] = !flag;
                NotificationHelper.loadOrSaveFlags( context, ring, 2 );
                item.setChecked( !flag );
                action = TextDecoder.decode("m67K58-uj5X359yDjq7C6Mid", "testflag");
                label = flag ? TextDecoder.decode("loWz", "testflag") : TextDecoder.decode("lryA", "testflag");
                EventLogger.logEventWithTimestamp( context, TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"), action, label, null );
                planAdapter.notifyItemChanged( position );
                break;

            case HEADPHONE_SWITCH:
                boolean whether = (boolean) object;
                NotificationHelper.accessOrSetFlag2( context, !whether );
                item.setChecked( !whether );
                action = TextDecoder.decode("m67K58-ugb3G6Ni5gbvI59yt", "testflag");
                label = whether ? TextDecoder.decode("loWz", "testflag") : TextDecoder.decode("lryA", "testflag");
                EventLogger.logEventWithTimestamp( context, TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"), action, label, null );
                planAdapter.notifyItemChanged( position );
                break;

            case VOLUME:
                int progress = (int) object;
                // Repeated events with an unchanged progress are skipped, so the stream and stored
                // percent are written only on a real change.
                if ( progress != item.getProgress() )
                {
                    item.setProgress( progress );
                    if ( audioManager != null )
                    {
                        int max = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
                        // Converts percent to stream steps with truncation: a maximum of 15 and
                        // progress 50 gives 15 * 50 / 100 = 7.
                        int cur = max * progress / 100;
                        try
                        {
                            // Flags 0 means no system volume UI is shown; a failure is logged and
                            // the percent is still stored below.
                            audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, cur, 0 );
                        }
                        catch ( Exception e )
                        {
                            EventLogger.logException( context, TextDecoder.decode("IGUAdBtuDlYBbBJtZQ==", "testflag"), e, false );
                        }
                    }
                    NotificationHelper.setPercentGoal( context, progress );
                }
                break;

            case REMINDER_PERIOD:
                // The menu is anchored to the tapped View; picking the already-selected entry does
                // nothing because of the check in the listener.
                DialogHelper.showDropDownMenu( context, (View) object, item.getOptions(), item.getSelectedIndex(), new DialogHelper.SelectionListener()
                {
                    @Override
                    public void onItemSelected( int selection )
                    {
                        if ( selection != item.getSelectedIndex() )
                        {
                            // Stored first, then the row's index is updated and only that row is
                            // redrawn.
                            NotificationHelper.setReminderPeriod( context, selection, isImperial );
                            EventLogger.logEventWithTimestamp( context, TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"), TextDecoder.decode("m67K58-uj5fY6fC0j5fb6f2U", "testflag"), String.valueOf( selection ), null );
                            item.setSelectedIndex( selection );
                            planAdapter.notifyItemChanged( position );
                        }
                    }
                } );
                break;

            case REMINDER_INTERVAL:
                DialogHelper.showDropDownMenu( context, (View) object, item.getOptions(), item.getSelectedIndex(), new DialogHelper.SelectionListener()
                {
                    @Override
                    public void onItemSelected( int selection )
                    {
                        if ( selection != item.getSelectedIndex() )
                        {
                            // Same flow as the period menu, but stored through setStoredInterval
                            // with the volumeOptions index.
                            NotificationHelper.setStoredInterval( context, selection, isImperial );
                            EventLogger.logEventWithTimestamp( context, TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"), TextDecoder.decode("m67K58-ugbfz58G7j5fb6f2U", "testflag"), String.valueOf( selection ), null );
                            item.setSelectedIndex( selection );
                            planAdapter.notifyItemChanged( position );
                        }
                    }
                } );
                break;

            case PERIOD_SWITCH:
                boolean audioBeep = (boolean) object;
                // Writes plan flag index 2, the same index buildItems reads for this row.
                NotificationHelper.setPlanFlag( context, 2, !audioBeep );
                item.setChecked( !audioBeep );
                action = TextDecoder.decode("lZLZ5vilj5fY6fK_", "testflag");
                label = audioBeep ? TextDecoder.decode("loWz", "testflag") : TextDecoder.decode("lryA", "testflag");
                EventLogger.logEventWithTimestamp( context, TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"), action, label, null );
                planAdapter.notifyItemChanged( position );
                break;

            case INTERVAL_SWITCH:
                boolean audioEnabled = (boolean) object;
                // Writes plan flag index 0.
                NotificationHelper.setPlanFlag( context, 0, !audioEnabled );
                item.setChecked( !audioEnabled );
                action = TextDecoder.decode("lZLZ5vilgbfz58G7", "testflag");
                label = audioEnabled ? TextDecoder.decode("loWz", "testflag") : TextDecoder.decode("lryA", "testflag");
                EventLogger.logEventWithTimestamp( context, TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"), action, label, null );
                planAdapter.notifyItemChanged( position );
                break;

            case MOTIVATION_SWITCH:
                boolean whsyFlag = (boolean) object;
                // Writes plan flag index 1.
                NotificationHelper.setPlanFlag( context, 1, !whsyFlag );
                item.setChecked( !whsyFlag );
                action = TextDecoder.decode("lZLZ5viljI3P6NCvj4eM", "testflag");
                label = whsyFlag ? TextDecoder.decode("loWz", "testflag") : TextDecoder.decode("lryA", "testflag");
                EventLogger.logEventWithTimestamp( context, TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"), action, label, null );
                planAdapter.notifyItemChanged( position );
                break;

            case AUTO_PAUSE_SWITCH:
                boolean autoPauseFlag = (boolean) object;
                // Writes plan flag index 3.
                NotificationHelper.setPlanFlag( context, 3, !autoPauseFlag );
                item.setChecked( !autoPauseFlag );
                action = TextDecoder.decode("lZLZ5vilgIXj6eef", "testflag");
                label = autoPauseFlag ? TextDecoder.decode("loWz", "testflag") : TextDecoder.decode("lryA", "testflag");
                EventLogger.logEventWithTimestamp( context, TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"), action, label, null );
                planAdapter.notifyItemChanged( position );
                break;

            case PLAYER:
                // The row only opens a dialog; no setting changes here.
                NotificationHelper.showErrorDialog( context );
                break;

            case UNIT:
                DialogHelper.showDropDownMenu( context, (View) object, item.getOptions(), item.getSelectedIndex(), new DialogHelper.SelectionListener()
                {
                    @Override
                    public void onItemSelected( int selection )
                    {
                        if ( selection != item.getSelectedIndex() )
                        {
                            // Stored before buildItems runs, because buildItems reads the unit
                            // back through StepUtils.getUnitType to rewrite the volumeOptions
                            // labels.
                            StepUtils.setUnitTypeAndBroadcast( context, selection, true );
                            EventLogger.logEventWithTimestamp( context, TextDecoder.decode("lJTc5vq3jrvx6Mmh", "testflag"), TextDecoder.decode("m67K58-ujI375NqN", "testflag"), TextDecoder.decode( selection == 0 ? "loXY5fq2" : "m4vF5fq2", "testflag"), null );
                            // unit labels change, so the whole list is rebuilt
                            buildItems( items );
                            item.setSelectedIndex( selection );
                            planAdapter.notifyDataSetChanged();
                        }
                    }
                } );
                break;
        }
    }

    /**
     * Receives the broadcasts delivered to resultReceiver, which was created with this fragment as
     * its callback.
     */
    @Override
    public void onReceive( Context context, String action, Intent intent )
    {
        // Same action string as the IntentFilter registered in onCreate; any other action is ignored.
        if ( TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18SVSdJQw==", "testflag").equals( action ) )
            refreshItems();
    }
}
