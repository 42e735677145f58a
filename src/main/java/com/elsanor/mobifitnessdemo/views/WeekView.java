/*
 * Draws a swipeable strip of day cells, one week of seven per page, over a range that starts on
 * the Monday of a given date and spans two weeks. Each cell is painted by filling, measuring,
 * laying out and drawing one detached item view onto the canvas at a shifting x offset. Scrolls
 * move the pixel offset mScrollX, and flings or the release snap change mCurrentWeek and animate
 * the offset back to zero. A tap on a resting strip selects a day, and day changes are reported to
 * the listener.
 */
package com.elsanor.mobifitnessdemo.views;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.Weeks;

public class WeekView extends View {

    private static final String TAG = LogHelper.getTag(WeekView.class);
    /**
     * Fling speed in pixels per second that must be exceeded to change week; it also divides the
     * fling speed to give the decelerate factor.
     */
    private static final int FLING_THRESHOLD = 1000;

    private int mSidePadding;

    private DateTime mMinDate;
    private DateTime mMaxDate;
    private final List<String> mWeekDays= new ArrayList<>(7);

    private TextView mWeekDayView;
    private TextView mMonthDayView;
    private GestureDetector mGestureDetector;
    /**
     * Index of the shown week counted from mMinDate, from 0 to getWeekCount() - 1.
     */
    private int mCurrentWeek;
    private DateTime mCurrentDay = new DateTime();
    private Drawable mLeftShevron;
    private Drawable mRightShevron;
    /**
     * Horizontal drag offset in pixels; positive shifts content left toward the next week, and
     * every animation ends at 0.
     */
    private int mScrollX;
    private ObjectAnimator mAnimator;
    /**
     * One view reused as a stamp for every cell; it is never attached to a parent.
     */
    private View mItemView;
    private int previousDaysColor;
    private int selectedDayColor;
    private int nextDaysColor;

    private GestureDetector.SimpleOnGestureListener mGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    if (mAnimator.isRunning()) return false;
                    // GestureDetector's dx is the previous x minus the current x, so dragging the
                    // finger left adds to the offset. Overscroll past the first or last week is
                    // reset to zero.
                    mScrollX += dx;
                    if (mScrollX < 0 && mCurrentWeek == 0) {
                        mScrollX = 0;
                    }
                    if (mScrollX > 0 && mCurrentWeek == getWeekCount() - 1) {
                        mScrollX = 0;
                    }
                    invalidate();
                    return true;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    // For ACTION_DOWN the detector returns this value, so a disabled view declines
                    // the gesture and gets no further events from it.
                    return isEnabled();
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                    if (mAnimator.isRunning()) return false;
                    if (Math.abs(vx) > FLING_THRESHOLD) {
                        int destWeek = 0;
                        // Negative vx means the finger moved left, which goes to the next week; at
                        // an edge false is returned so onTouchEvent's snap step runs instead.
                        if (vx < 0 && mCurrentWeek < getWeekCount() - 1) {
                            destWeek = mCurrentWeek + 1;
                        } else if (vx > 0 && mCurrentWeek > 0) {
                            destWeek = mCurrentWeek - 1;
                        } else {
                            return false;
                        }
                        animateToWeek(destWeek, vx);
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Taps count only while the strip rests. Example: width 720 and padding 24
                    // give cells of 96; a tap at x=250 gives 226/96 = 2.35, cell 2, which is
                    // Wednesday.
                    if (mScrollX == 0) {
                        double px = e.getX() - mSidePadding;
                        double dayIndex = px / getItemWidth();
                        if (dayIndex >= 0 && dayIndex < 7) {
                            // Property addToCopy carries into larger fields, so a week that spans
                            // two months still resolves to the right date.
                            DateTime dt = mMinDate.weekOfWeekyear().addToCopy(mCurrentWeek)
                                    .dayOfMonth().addToCopy((int) dayIndex);
                            setCurrentDay(dt);
                        }
                    }
                    // Returning false lets onTouchEvent run its snap step, which with a zero
                    // offset targets the same week.
                    return false;
                }
            };


    public WeekView(Context context) {
        super(context);
        init();
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WeekView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The order matters: the date range exists before any drawing, mItemView before setTextColor,
     * and mAnimator before any gesture, because the gesture callbacks call isRunning on it.
     */
    private void init() {
        initWeekDays();
        updateDateRange(new DateTime());
        mSidePadding = getResources().getDimensionPixelSize(R.dimen.week_view_side_padding);
        inflateItemView();
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        setFocusableInTouchMode(true);
        // ObjectAnimator resolves the property "mScrollX" to the setter setMScrollX.
        mAnimator = ObjectAnimator.ofInt(this, "mScrollX", new int[]{0, 0});
        mRightShevron = ViewUtils.getTintedDrawable(getContext(), R.drawable.week_view_right_shevron,
                Prefs.getColorSettings().getIconColor());
        mLeftShevron = ViewUtils.getTintedDrawable(getContext(), R.drawable.week_view_left_shevron,
                Prefs.getColorSettings().getIconColor());
    }

    private void inflateItemView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so it is measured and laid out by hand in drawWeek.
        mItemView = inflater.inflate(R.layout.item_week_view, null);

        mWeekDayView = (TextView) mItemView.findViewById(R.id.weekDay);
        mMonthDayView = (TextView) mItemView.findViewById(R.id.monthDay);
        ViewUtils.setBackground(mMonthDayView, ThemeUtils.weekViewDayOfMonthBackground());
        setTextColor(Prefs.getColorSettings().getTextSecondary2Color(),
                Prefs.getColorSettings().getTextSecondaryColor(),
                Prefs.getColorSettings().getButtonTextColor(),
                Prefs.getColorSettings().getTextPrimaryColor());
    }

    /**
     * The week-day colour is applied at once; the other three are stored and chosen per cell while
     * drawing.
     */
    public void setTextColor(int weekDayTextColor, int previousDaysColor, int selectedDayColor, int nextDaysColor) {
        mWeekDayView.setTextColor(weekDayTextColor);
        this.previousDaysColor = previousDaysColor;
        this.selectedDayColor = selectedDayColor;
        this.nextDaysColor = nextDaysColor;
        invalidate();
    }

    private void initWeekDays() {
        DateFormatSymbols symbols = new DateFormatSymbols();
        // The short weekday array is indexed by Calendar constants. The loop walks Monday to
        // Saturday and then Sunday, matching the Monday-first cells.
        String[] weekDaysArr = symbols.getShortWeekdays();
        int dayIndex = Calendar.MONDAY;
        for (int i = 0; i < 7; i++) {
            mWeekDays.add(weekDaysArr[dayIndex]);
            if (dayIndex == Calendar.SATURDAY) {
                dayIndex = Calendar.SUNDAY;
            } else {
                dayIndex++;
            }
        }
    }

    public void updateDateRange(DateTime startDate) {
        // Example: a Thursday start is rewound three days to Monday at day start, and mMaxDate
        // becomes the Monday two weeks later.
        mMinDate = TimeUtils.getDayStart(startDate);
        // Rewind to the start of the week (Monday)
        while(mMinDate.getDayOfWeek() != DateTimeConstants.MONDAY) {
            mMinDate = mMinDate.dayOfWeek().addToCopy(-1);
        }
        mMaxDate = mMinDate.weekOfWeekyear().addToCopy(2);
        // Keep the selected day inside the new range, whose end is exclusive.
        if(mCurrentDay.isBefore(mMinDate)) {
            setCurrentDay(mMinDate);
        } else if(!mCurrentDay.isBefore(mMaxDate)){
            setCurrentDay(mMaxDate.minusDays(1));
        }
        invalidate();
    }

    public void setLastWeek(DateTime dayOfWeek) {
    }

    public void setCurrentDay(DateTime day) {
        // Comparison is by calendar day, so a new time on the same date neither replaces the value
        // nor notifies the listener.
        if(mCurrentDay == null || !TimeUtils.isSameDay(mCurrentDay, day)) {
            mCurrentDay = day;
            if (mListener != null) mListener.onCurrentDayChanged();
            invalidate();
        }
    }

    public DateTime getCurrentDay() {
        // Keeps the local date and time fields and reinterprets them in the default zone.
        return mCurrentDay.withZoneRetainFields(DateTimeZone.getDefault());
    }

    private int getWeekCount() {
        // With the two-week range built in updateDateRange this is 2.
        return Weeks.weeksBetween(mMinDate, mMaxDate).getWeeks();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both neighbouring weeks are drawn as well, because during a drag they sit one view width
        // to either side and show partly.
        for (int i = -1; i <= 1; i++) {
            int week = mCurrentWeek + i;
            if (week >= 0 && week < getWeekCount()) {
                drawWeek(canvas, week);
            }
        }
    }

    private void drawWeek(Canvas canvas, int week) {
        DateTime day = mMinDate.weekOfWeekyear().addToCopy(week);
        int itemWidth = getItemWidth();
        // Example: width 720, current week 0, drawing week 1, mScrollX 300 gives left = 24 - 300 +
        // 720 = 444.
        int left = mSidePadding - mScrollX + (week - mCurrentWeek) * getWidth();

        if (week > 0) {
            // The left chevron sits in the side padding just before the first cell, and only when
            // an earlier week exists.
            int shevronTop = (getHeight() - mLeftShevron.getIntrinsicHeight()) / 2;
            mLeftShevron.setBounds(left - mLeftShevron.getIntrinsicWidth(), shevronTop,
                    left, shevronTop + mLeftShevron.getIntrinsicHeight());
            mLeftShevron.draw(canvas);
        }

        int itemHeightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        int itemWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
        for (int i = 0; i < 7; i++) {
            if (left + itemWidth > 0 || left < getWidth()) {
                mWeekDayView.setText(mWeekDays.get(i));
                mMonthDayView.setText((day.getDayOfMonth() + ""));
                boolean isCurrentDay = TimeUtils.isSameDay(day, mCurrentDay);

                mMonthDayView.setSelected(isCurrentDay);

                if (isCurrentDay) {
                    mMonthDayView.setTextColor(selectedDayColor);
                } else {
                    // Both values are day starts, so only days before today take the past colour,
                    // while today and later days take the next-days colour.
                    DateTime now = TimeUtils.getDayStart(new DateTime());
                    if (now.isAfter(day)) {
                        mMonthDayView.setTextColor(previousDaysColor);
                    } else {
                        mMonthDayView.setTextColor(nextDaysColor);
                    }
                }

                // The stamp is detached, so it needs an exact measure and layout before each draw.
                mItemView.measure(itemWidthSpec, itemHeightSpec);
                mItemView.layout(0, 0, itemWidth, getHeight());

                canvas.save();
                canvas.translate(left, 0);
                mItemView.draw(canvas);
                canvas.restore();
            }
            // This is the laid-out width, which equals itemWidth.
            left += mItemView.getWidth();
            day = day.dayOfMonth().addToCopy(1);
        }
        if (week < getWeekCount() - 1) {
            int shevronTop = (getHeight() - mRightShevron.getIntrinsicHeight()) / 2;
            mRightShevron.setBounds(left, shevronTop, left + mRightShevron.getIntrinsicWidth(),
                    shevronTop + mRightShevron.getIntrinsicHeight());
            mRightShevron.draw(canvas);
        }
    }

    private int getItemWidth() {
        // Integer division leaves the remaining few pixels blank at the right.
        return (getWidth() - mSidePadding * 2) / 7;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        // A drag that ends without a fling reaches here, because the detector does not consume
        // that ACTION_UP. Example: width 720, offset 400 > 360 goes to the next week, while 200
        // snaps back to the same one.
        if (!handled && (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)) {
            int targetWeek = mCurrentWeek;
            if (mScrollX > getWidth() / 2) {
                targetWeek++;
            }
            if (mScrollX < -getWidth() / 2) {
                targetWeek--;
            }
            animateToWeek(targetWeek, 0);
        }
        return handled;
    }

    // Setter for the animated "mScrollX" property
    public void setMScrollX(int scrollX) {
        mScrollX = scrollX;
        invalidate();
    }

    private void animateToWeek(int targetWeek, float velocity) {
        LogHelper.i(TAG, "animating to week " + targetWeek);
        float abs = Math.abs(velocity);
        // Cancelled before the offset is rebased so the old animator stops writing mScrollX.
        if (mAnimator.isRunning()) mAnimator.cancel();
        // Rebases the offset onto the target week so nothing jumps. Example: week 0 to 1, width
        // 720, offset 400 becomes -320, and left stays 24 + 320 = 344 as before.
        mScrollX += (mCurrentWeek - targetWeek) * getWidth();
        mCurrentWeek = targetWeek;
        mAnimator = ObjectAnimator.ofInt(this, "mScrollX", new int[] {mScrollX, 0});
        if (abs > 0) {
            // Example: a fling at 3000 px/s gives a factor of 3, so faster flings ease out more
            // sharply; snaps pass 0 and keep the animator's default interpolator.
            mAnimator.setInterpolator(new DecelerateInterpolator(Math.abs(abs / FLING_THRESHOLD)));
        }
        mAnimator.start();

    }

    /**
     * Null until set; setCurrentDay checks for null before calling it.
     */
    private WeekViewListener mListener;

    public void setListener(WeekViewListener listener) {
        this.mListener = listener;
    }

    /**
     * The callback carries no arguments; the new day is read through getCurrentDay.
     */
    public interface WeekViewListener {
        void onCurrentDayChanged();
    }
}
