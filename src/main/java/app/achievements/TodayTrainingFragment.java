/*
 * Hosts two pages in a ViewPager with a tab bar, a today page and a tracker page, both created in
 * setupPager and kept in pages. Page changes go through onPageSelected into notifyPageSelected,
 * which tells the tracker page whether it is showing and broadcasts when it is, and into
 * selectTab, which passes the index to StepUtils.accessIntPref under the key that getSavedTab
 * reads at the next setup. Scroll progress and tab selection are reported through
 * sendEventWithData with codes 101 and 100.
 */
package app.achievements;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import annualreport.BasePositionFragment;
import annualreport.TrackerFragment;
import app.preferences.ReportPages;
import app.tabs.TopTab;
import app.util.StepUtils;
import app.lifecycle.TextDecoder;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Today training fragment.
 */

public class TodayTrainingFragment extends BasePositionFragment {

    TabLayout tabLayout;
    ViewPager viewPager;
    TopTab topTab;

    /**
     * Reused for every scroll callback: index 0 holds the first page being shown and index 1 its
     * pixel offset, sent together with event code 101.
     */
    private int[] pageScrollPosition = new int[2];

    ArrayList<BasePositionFragment> pages = null;

    /**
     * Only the page at index 1 is checked, and only if it is a TrackerFragment: position 1 marks
     * it selected and sends a local broadcast, and any other position marks it unselected.
     */
    private void notifyPageSelected( int pos ){

        FragmentActivity _activity = getActivity();
        // Nothing happens when getActivity() returns null.
        if( _activity == null ) return;

        if( pages != null && pages.size() > 1 ){
            BasePositionFragment page = pages.get( 1 );
            if( page instanceof TrackerFragment ) {
                TrackerFragment tracker = ((TrackerFragment)page);
                if( pos == 1 ){
                    tracker.isTargetSelected( Boolean.TRUE );
                    Intent intent = new Intent( TextDecoder.decode("MkMgST1ONkwhQyZMOUI9TyZEckFhVABUJkEmSzZSK1M7T1c=","testflag") );
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance( _activity ).sendBroadcast( intent );
                } else
                    tracker.isTargetSelected( Boolean.FALSE );
            }
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        Context _context = inflater.getContext();

        View fragmentView = inflater.inflate( R.layout.fragment_today_training, container, false);
        bindViews(fragmentView);
        setupPager(_context);

        return fragmentView;
    }

    protected void bindViews( View fragmentView ){
        tabLayout = (TabLayout) fragmentView.findViewById( R.id.tab_layout_top );
        viewPager = (ViewPager) fragmentView.findViewById( R.id.vp_today_container );
    }

    /**
     * Reads the same key that selectTab writes, with 0 passed as the default.
     */
    public int getSavedTab(){
        return StepUtils.accessIntPref( getContext(), TextDecoder.decode("A2ETZS1zDGwLYxNlZA==","testflag"), null, 0 );
    }

    /**
     * Pages must exist before the adapter is built, and the TabLayout is linked after the adapter
     * so its tabs exist when topTab.bindTabs runs.
     */
    protected void setupPager(Context _context ) {

        pages = new ArrayList<BasePositionFragment>();
        topTab = new TopTab( _context );

        // for today
        TodayFragment todayFragment = TodayFragment.newInstance( true );
        pages.add( todayFragment );

        // for tracker
        TrackerFragment trackerFragment = TrackerFragment.Companion.newInstance( true );
        pages.add( trackerFragment );

        viewPager.setAdapter( new ReportPages( getChildFragmentManager(), pages ) );
        viewPager.addOnPageChangeListener( new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {

                pageScrollPosition[ 0 ] = position;
                pageScrollPosition[ 1 ] = positionOffsetPixels;
                sendEventWithData( 101, pageScrollPosition );
            }

            @Override
            public void onPageSelected( int position ) {

                notifyPageSelected( position );
                selectTab( position );
            }
        });

        // The saved index is also reported as event 100 directly, so listeners get the starting
        // tab even when the pager stays on page 0.
        int tabId = getSavedTab();
        if( tabId >= 0 ){
            viewPager.setCurrentItem( tabId );
            sendEventWithData( 100, tabId );
        }

        tabLayout.setupWithViewPager( viewPager );
        tabLayout.setSelectedTabIndicator( R.drawable.vector_tab_indicator );
        topTab.bindTabs( tabLayout, pages );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Also called from onPageSelected, so after a swipe the position is already current and the
     * else branch below sends event 100.
     */
    public BasePositionFragment selectTab( int position ){

        // Does nothing when isAdded() is false, when the pager or pages are missing, or when position
        // is out of range. Returns this in every case.
        if( !isAdded() || viewPager == null || position < 0 || pages == null || position >= pages.size() ) return this;

        // The position is stored before switching, so the next setupPager starts on this tab.
        StepUtils.accessIntPref( getContext(), TextDecoder.decode("A2ETZS1zDGwLYxNlZA==","testflag"), position, 0 );

        if( viewPager.getCurrentItem() != position )
            viewPager.setCurrentItem( position );
        else
            sendEventWithData( 100, position );

        return this;
    }

    @Override
    public int getTitleRes(){
        return R.string.tab_title_step_counter;
    }

    @Override
    public int getIconRes(){ return R.drawable.ic_home; }

}
