/*
 * onCreate builds a ViewStateSwitcher around the chart with an added empty state, attaches the
 * presenter and asks it for the weights. The presenter answers through onWeightsLoaded, which
 * fills the chart and picks the visible state.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;

import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.Weight;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.views.WeightChartView;

import java.util.List;

/**
 * The weights entered on the BMI tab, one per day, as a chart.
 */
public class WeightChartActivity extends BaseMvpActivity<WeightChartPresenter> {

    @InjectView(R.id.weightChart)
    WeightChartView mWeightChart;

    private ViewStateSwitcher mViewStateSwitcher;

    @Override
    protected WeightChartPresenter createPresenter() {
        return new WeightChartPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_weight_chart, NavigationFragment.NavigationItem.NONE, true);
        // The switcher must exist before loadWeights is called, because onWeightsLoaded switches
        // its state.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, mWeightChart, false);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, this);
        // Attaching before loading gives the presenter a view to pass the result to.
        attachToPresenter();
        getPresenter().loadWeights();
    }

    /**
     * Called by WeightChartPresenter through runViewAction.
     */
    void onWeightsLoaded(List<Weight> weights) {
        mWeightChart.setWeights(weights);
        // The chart still receives the list when it is empty. Example: an empty list shows
        // STATE_EMPTY, and one or more weights show STATE_MAIN.
        mViewStateSwitcher.switchToState(weights.isEmpty() ? ViewStateSwitcher.STATE_EMPTY : ViewStateSwitcher.STATE_MAIN, true);
    }
}
