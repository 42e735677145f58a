/*
 * Adds a time-of-day section to a container: a subheader followed by one checkable item each for
 * morning, afternoon and evening. A tap toggles an item, writes the choice into the ScheduleFilter
 * passed to the constructor, and posts a change event on the default EventBus. This controller and
 * any other registered instance get that event on the main thread and re-copy their check marks
 * from the filter. Because the constructor registers with the bus, destroy must be called to
 * unregister.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ScheduleFilter;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class DayIntervalFilterController {
  private final ScheduleFilter mFilter;
  /**
   * Each period maps to its item, which lets updateView copy the filter's state onto the matching
   * view.
   */
  private final Map<ScheduleFilter.DayPeriod, CheckedTextView> mItems = new HashMap<>();
  private boolean mPreventOnClick;
  private final ViewGroup mContainer;

  public DayIntervalFilterController(ViewGroup container, ScheduleFilter filter) {
    mContainer = container;
    mFilter = filter;
    buildUi();
    EventBus.getDefault().register(this);
  }

  private void buildUi() {
    // Every view is inserted at index 0, so adding them in reverse leaves the subheader first,
    // then morning, afternoon and evening.
    mContainer.addView(inflateItem(R.string.schedule_filter_evening, ScheduleFilter.DayPeriod.EVENING), 0);
    mContainer.addView(inflateItem(R.string.schedule_filter_afternoon, ScheduleFilter.DayPeriod.AFTERNOON), 0);
    mContainer.addView(inflateItem(R.string.schedule_filter_morning, ScheduleFilter.DayPeriod.MORNING), 0);
    mContainer.addView(inflateSubheader(R.string.schedule_filter_time_of_day), 0);

    updateView();
  }

  private View inflateSubheader(int titleResId) {
    View view = LayoutInflater.from(mContainer.getContext()).inflate(R.layout.list_subheader, mContainer, false);
    TextView title = (TextView) view.findViewById(R.id.title);
    title.setText(titleResId);
    return view;
  }

  private CheckedTextView inflateItem(int titleResId, final ScheduleFilter.DayPeriod period) {
    final CheckedTextView view = (CheckedTextView) LayoutInflater.from(mContainer.getContext())
        .inflate(R.layout.item_filter, mContainer, false);
    view.setText(titleResId);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicks are ignored while updateView is copying state from the filter.
        if (!mPreventOnClick) {
          view.toggle();
          mFilter.setPeriodSelected(period, view.isChecked());
          // The event goes to every registered controller, including this one, and each one
          // re-reads the filter.
          EventBus.getDefault().post(new DayIntervalFilterChangedEvent());
        }
      }
    });

    mItems.put(period, view);
    return view;
  }

  public void updateView() {
    mPreventOnClick = true;
    for (Map.Entry<ScheduleFilter.DayPeriod, CheckedTextView> entry : mItems.entrySet()) {
      entry.getValue().setChecked(mFilter.isPeriodSelected(entry.getKey()));
    }
    mPreventOnClick = false;
  }

  @SuppressWarnings("unused")
  public void onEventMainThread(DayIntervalFilterChangedEvent e) {
    updateView();
  }

  public void destroy() {
    EventBus.getDefault().unregister(this);
  }

  /**
   * The event carries no data; receivers read the shared filter.
   */
  public static class DayIntervalFilterChangedEvent {}
}
