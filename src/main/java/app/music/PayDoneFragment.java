/*
 * Shows a screen whose note text depends on a ConfigManager flag, with its title hidden and a
 * confirm button that leads home. When the view is created it binds three text views, wires the
 * button and picks the note text, then sends two local broadcasts. One of them carries the same
 * action string that PlanListFragment2 registers for, so a live list there rebuilds itself. A tap
 * on the confirm button calls the base class's sendHomeEvent.
 */
package app.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import config.ConfigManager;
import app.lifecycle.TextDecoder;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class PayDoneFragment extends BaseStretchFragment implements View.OnClickListener {

    private int         counter = 7;
    TextView            titleView, proNoteView, confirmButton;


    private void bindViews(View view) {
        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        proNoteView = (TextView) view.findViewById(R.id.tv_pro_3);
    }



    private void prepare(Context context) {

    }



    /**
     * Must run after bindViews, because it uses confirmButton and proNoteView; onCreateView keeps
     * that order.
     */
    private void setupViews(Context context) {
        confirmButton.setOnClickListener(this);

        // setText(int) treats the value as a string resource id, so the note switches between two
        // fixed strings depending on the enabled flag for this context.
        int message = ConfigManager.getInstance().isEnabled(context) ? 2131886109 : 2131886319;
        proNoteView.setText(message);
    }


    @Override
    public CharSequence getTitle(Context context) {
        return null;
    }



    /**
     * Paired with the null title from getTitle.
     */
    @Override
    public boolean isTitleHidden() {
        return true;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        int layoutId = R.layout.frag_plan_pay_done;
        View root = inflater.inflate(layoutId, container, false);

        bindViews(root);
        setupViews(context);
        prepare(context);

        // Both broadcasts go out on every view creation. The second action string matches the one
        // PlanListFragment2 adds to its filter, so that list gets refreshed.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(app.lifecycle.TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFIiRmNFYUgAUDhBTg==","testflag")));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(app.lifecycle.TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MRSBULE40XzhJIFQ=","testflag")));
        return root;
    }



    @Override
    public String getSubtitle() {
        return TextDecoder.decode("l7vs6Ma5j4j-5e2f","testflag");
    }


    @Override
    public void onClick(final View v) {
        int viewId = v.getId();
        Context context = v.getContext();

        // Only the confirm button is wired to this listener, and any other id is ignored.
        if (viewId == R.id.tv_confirm) {
            sendHomeEvent();
        }


    }
}
