/*
 * Shows a lock screen with a single stop button. onCreate creates a WeakHandler, and onDestroy
 * clears its pending callbacks. onCreateView inflates the layout, finds the button and then
 * attaches the click listener, in that order because bindListeners needs stopButton. A tap on stop
 * sends event 4100 with false through the inherited sendEventWithData and logs an event whose
 * action is the host activity's placement name.
 */
package app.music;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.lifecycle.TextDecoder;
import app.util.EventLogger;
import app.handler.WeakHandler;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseAdActivity;

public class WorkoutLockFragment extends ConstraintRatioFragment implements
        WeakHandler.HandlerCallback, View.OnClickListener
{
    ImageView stopButton;

    WeakHandler<WorkoutLockFragment> handler = null;

    private void initExtras( Context context )
    {
    }

    private void bindListeners( Context context )
    {
        stopButton.setOnClickListener( this );
    }

    @Override
    int getConstraintId()
    {
        // Guideline id given to the parent class through this override.
        return R.id.gl_pause_top;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        handler = new WeakHandler<WorkoutLockFragment>( this );
    }

    void findViews( View root )
    {
        stopButton = root.findViewById( R.id.iv_stop_lock );
    }

    /**
     * Uses the host's ad placement when the host is a BaseAdActivity, otherwise a fixed decoded
     * name; used as the logged action in onClick.
     */
    public String getWorkoutName()
    {
        FragmentActivity activity = getActivity();
        if ( activity instanceof BaseAdActivity )
            return ( (BaseAdActivity) activity ).getAdPlacement();
        return TextDecoder.decode("JG8Gax11HUMBbhNlCHQ=", "testflag");
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        Context context = getContext();
        View root = inflater.inflate(R.layout.fragment_workout_lock, container, false);
        findViews( root );
        bindListeners( context );
        initExtras( context );
        return root;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // handler is never null here because onCreate always creates it before onDestroy can run.
        handler.removeCallbacksAndMessages( null );
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void handleMessage( Message msg )
    {
        if ( getContext() == null )
        {
            return;
        }

        final int what = msg.what;

    }

    @Override
    public void onClick( View v )
    {
        Context context = v.getContext();
        int id = v.getId();
        if ( id == R.id.iv_stop_lock )
        {
            // The event is sent before logging, so a logging failure cannot block the stop
            // request.
            sendEventWithData( 4100, false );
            EventLogger.logEventWithTimestamp( context, TextDecoder.decode("lILN5fW7", "testflag"), getWorkoutName(), TextDecoder.decode("Jm44bxFr", "testflag"), null );
        }
    }
}
