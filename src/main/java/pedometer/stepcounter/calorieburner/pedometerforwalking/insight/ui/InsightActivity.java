package pedometer.stepcounter.calorieburner.pedometerforwalking.insight.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.insight.DateInsight;
import app.insight.InsightBase;
import app.insight.SimpleTipCard;
import app.insight.StatsTipCard;
import app.insight.TipInsight;
import app.insight.TipText;

import fitness.CompositeData;
import fitness.ModelHolder;

import insight.settings.InsightPrefs;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity;

/**
 * The insight screen that InsightPrefs.openInsightActivity opens: the tip card, then the
 * average, trend and best-record cards built from the caches that StepInsightManager wrote
 * ("cache" and "cache_best"). Without any cached day the no-info card stands in for the three.
 * Demo instances (InsightBase.isPremium) show their own sample values.
 */
public class InsightActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insight);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.insight);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getHomeIndicator());
        }
        RecyclerView list = findViewById(R.id.rv_insight);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new InsightAdapter(this, buildItems()));
    }

    private List<InsightBase> buildItems() {
        List<InsightBase> items = new ArrayList<>();
        items.add(new TipInsight());
        CompositeData plan = InsightPrefs.companion.loadPlan(this);
        ModelHolder record = InsightPrefs.companion.loadRecord(this);
        TipText average = new TipText();
        boolean hasData = plan.dailyData != null && plan.dailyData.dateData != null;
        if (!hasData && !average.isPremium()) {
            items.add(new SimpleTipCard());
            return items;
        }
        average.setTipData(plan.dailyData);
        items.add(average);
        StatsTipCard trend = new StatsTipCard();
        if (plan.summaryData != null) {
            trend.setStatsData(plan.summaryData);
        }
        items.add(trend);
        DateInsight best = new DateInsight();
        best.setInsightData(record.data);
        items.add(best);
        return items;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
