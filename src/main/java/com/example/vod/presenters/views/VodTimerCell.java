/*
 * Stores an end time on the elapsed-realtime clock and redraws one label per unit from the time
 * left. With countDown, update schedules the next tick while attached. Detaching drops the tick,
 * and attaching runs update again, so the count resumes.
 */
package com.example.vod.presenters.views;

import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TextView;

import com.example.vod.utils.LayoutHelper;
import com.example.vod.utils.NumberUtils;
import com.example.vod.utils.ViewHelper;

/**
 * Countdown to a publish time in days, hours, minutes and seconds, days at the right; with
 * countDown it ticks every second until zero.
 */
public class VodTimerCell extends FrameLayoutLikeLinear {

    /** Each unit's length, and how many of it make the next larger unit. */
    public enum TIME_TYPE {
        /**
         * Each cell shows left / milliSeconds % interval: for 90,061,000 ms left that is 1 day, 1
         * hour, 1 minute and 1 second; the MAX_VALUE interval keeps the day count whole.
         */
        SECONDS(1000L, 60, "ثانیه"), MINUTES(60_000L, 60, "دقیقه"), HOURS(3_600_000L, 24, "ساعت"), DAYS(86_400_000L, Integer.MAX_VALUE, "روز");

        public final long milliSeconds;
        public final int interval;
        public final String title;

        TIME_TYPE(long milliSeconds, int interval, String title) {
            this.milliSeconds = milliSeconds;
            this.interval = interval;
            this.title = title;
        }
    }

    /**
     * Indexed by ordinal, so the enum's order is the order in which the cells are added.
     */
    private final TextView[] cells = new TextView[TIME_TYPE.values().length];
    private final boolean countDown;
    private long endTime;
    private final Runnable tick = this::update;

    public VodTimerCell(Context context, boolean countDown) {
        super(context);
        this.countDown = countDown;
        for (int i = 0; i < cells.length; i++) {
            cells[i] = ViewHelper.createTextViewWhite(context, 16, true);
            cells[i].setGravity(Gravity.CENTER);
            addView(cells[i], LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));
        }
    }

    /** @param remaining seconds left until the publish time */
    public void setData(long remaining) {
        // A negative remaining gives an end time already past, which update shows as all zeros.
        endTime = SystemClock.elapsedRealtime() + remaining * 1000L;
        update();
    }

    private void update() {
        // Clears any pending tick, so repeated setData calls leave at most one scheduled.
        removeCallbacks(tick);
        long left = Math.max(0, endTime - SystemClock.elapsedRealtime());
        for (TIME_TYPE type : TIME_TYPE.values()) {
            cells[type.ordinal()].setText(NumberUtils.toPersian(String.valueOf(left / type.milliSeconds % type.interval)) + "\n" + type.title);
        }
        // Waits until the next whole second: with 2,300 ms left, the tick comes 300 ms later, when
        // 2,000 remain.
        if (countDown && left > 0 && isAttachedToWindow()) postDelayed(tick, 1000 - left % 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // endTime stays 0 until setData runs, so a view without data is not updated here.
        if (endTime != 0) update();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
