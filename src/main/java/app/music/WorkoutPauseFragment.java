/*
 * Shows a pause screen with resume and end buttons. onCreate creates a WeakHandler, and onDestroy
 * clears its pending callbacks. onCreateView inflates the layout, finds both buttons and then
 * attaches this fragment as their click listener, so findViews must run first. End sends event
 * 4098 with null and resume sends 4097 with false through the inherited sendEventWithData, and
 * each then logs an event whose action is the host's placement name.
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

public class WorkoutPauseFragment extends ConstraintRatioFragment implements
        WeakHandler.HandlerCallback, View.OnClickListener
{
    ImageView resumeButton;
    ImageView endButton;

    WeakHandler<WorkoutPauseFragment> handler = null;

    private void initExtras( Context context )
    {
    }

    private void bindListeners( Context context )
    {
        endButton.setOnClickListener( this );
        resumeButton.setOnClickListener( this );
    }

    @Override
    int getConstraintId()
    {
        // Returns the same guideline id as the lock screen, handed to the parent class.
        return R.id.gl_pause_top;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        handler = new WeakHandler<WorkoutPauseFragment>( this );
    }

    void findViews( View root )
    {
        endButton = root.findViewById( R.id.iv_end );
        resumeButton = root.findViewById( R.id.iv_resume );
    }

    /**
     * Placement name of a BaseAdActivity host, or a fixed decoded name for any other host.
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
        View root = inflater.inflate(R.layout.fragment_workout_pause, container, false);
        findViews( root );
        bindListeners( context );
        initExtras( context );
        return root;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Safe against a null handler only because onCreate always assigns it first.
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
        // Messages that arrive after the fragment is detached are dropped.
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
        String action;
        int id = v.getId();
        // Buttons are told apart by view id; a click on any other view does nothing.
        if ( id == R.id.iv_end )
        {
            // End sends a null payload, while resume below sends false; each then logs with its
            // own label.
            sendEventWithData( 4098, null );
            action = TextDecoder.decode("Nm5k", "testflag");
            EventLogger.logEventWithTimestamp( context, TextDecoder.decode("lILN5fW7", "testflag"), getWorkoutName(), action, null );
        }
        else if ( id == R.id.iv_resume )
        {
            sendEventWithData( 4097, false );
            action = TextDecoder.decode("lLvT58mt", "testflag");
            EventLogger.logEventWithTimestamp( context, TextDecoder.decode("lILN5fW7", "testflag"), getWorkoutName(), action, null );
        }
    }
}
