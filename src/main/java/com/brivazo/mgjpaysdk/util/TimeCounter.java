/*
 * Runs a countdown against server time and reports the remaining time, as formatted strings, to a
 * CounterListener on the main thread. A Builder collects the mode, the unit range, the interval,
 * the start timestamp and the total length. start posts mOperator on one static main-looper
 * Handler, and each run calls calculateTime. Depending on the result, the run either reposts
 * itself through repeat or cancels itself through stop. calculateTime splits the remaining seconds
 * from mHeightUnit down and passes the parts, plus a combined string from buildTimeString, to the
 * listener; a zero remainder ends the count and a negative one reports an error.
 */
package com.brivazo.mgjpaysdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class TimeCounter {
    public interface CounterListener {
        public void onTimeCounterError();
        public void onTimeCounterTick(String timeStr, String dayStr, String hourStr, String minuteStr, String secondStr);
        public void onTimeCounterEnd(String timeStr, String dayStr, String hourStr, String minuteStr, String secondStr);
    }

    public enum TimeUnit {
        DAY,
        HOUR,
        MINUTE,
        SECOND
    }

    public enum TimeMode {
        MODE24,
        MODE12
    }

    private Context mCtx;

    private TimeMode mTimeMode;

    private TimeUnit mHeightUnit = TimeUnit.DAY;

    private TimeUnit mLowestUnit = TimeUnit.SECOND;

    /**
     * Milliseconds between passes, because repeat hands this value straight to postDelayed.
     */
    private int mCountInterval;

    /** 创建时间戳，单位秒 */
    private long mCreateTime;

    /** 总延时，单位秒 */
    private long mDelayTime;

    public static final String COUNTER_TEXT_COLOR = "#ee4566";

    /**
     * Static, so every counter posts to the same main-thread queue; stop can still cancel a single
     * counter because it removes by that counter's own mOperator.
     */
    private static Handler mCounterHandler = new Handler(Looper.getMainLooper());

    private CounterListener mListener;

    private static final String DAY_STR = "天";

    private static final String HOUR_STR = "小时";

    private static final String MINUTE_STR = "分";

    private static final String SECOND_STR = "秒";

    public void setCounterListener(CounterListener l) {
        mListener = l;
    }

    /**
     * One pass of the loop: compute and report, then stop if calculateTime says the count is over,
     * otherwise schedule the next pass.
     */
    private Runnable mOperator = new Runnable() {
        @Override
        public void run() {
            boolean timeEnd = TimeCounter.calculateTime(mCtx, TimeCounter.this);
            if (timeEnd) {
                stop(TimeCounter.this);
            } else {
                repeat(TimeCounter.this);
            }
        }
    };

    private TimeCounter(Context ctx, TimeMode timeMode, TimeUnit heighestUnit, TimeUnit lowestUnit, int interval,
            long createTime, long delayTime, CounterListener listener) {
        mCtx = ctx;
        mTimeMode = timeMode;
        mHeightUnit = heighestUnit;
        mLowestUnit = lowestUnit;
        mCountInterval = interval;
        mCreateTime = createTime;
        mDelayTime = delayTime;
        mListener = listener;
    }

    /**
     * Returns true when the loop must end, which is when the remaining time is exactly zero or
     * already negative, and false after a normal tick.
     */
    private static boolean calculateTime(Context ctx, TimeCounter counter) {
        boolean timeEnd = false;
        // Server time is read in milliseconds and cut to whole seconds to match mCreateTime and
        // mDelayTime; created at 1000 with delay 300 and now 1100 gives 200 seconds left.
        long nowTime = ServerTimeUtil.currentServerTime(ctx) / 1000L;
        long time = nowTime - counter.mCreateTime;
        long durationSecond = counter.mDelayTime - time;

        // Fallbacks for parts that the chosen mHeightUnit does not split out: units above it keep
        // "-1" in the tick callback.
        String timeStr = "00:00:00";
        String dayStr = "-1";
        String hourStr = "-1";
        String minuteStr = "-1";
        String secondStr = "00";
        if (durationSecond >= 0) {
            // The end is reported only when a pass lands exactly on zero; a pass that arrives
            // later sees a negative value and takes the error branch.
            if (durationSecond == 0) {
                if (counter.mListener != null) {
                    // The day part is always "0", the other parts are "00" in MODE24 and "0"
                    // otherwise, and the combined string is built from all-zero parts.
                    counter.mListener.onTimeCounterEnd(buildTimeString(0, 0, 0, 0, counter.mHeightUnit, counter.mTimeMode)
                            , "0", counter.mTimeMode == TimeMode.MODE24 ? "00" : "0"
                            , counter.mTimeMode == TimeMode.MODE24 ? "00" : "0"
                            , counter.mTimeMode == TimeMode.MODE24 ? "00" : "0");
                }

                return true;
            }

            TimeUnit heighestUnit = counter.mHeightUnit;
            TimeUnit mLowestUnit = counter.mLowestUnit;
            TimeMode mode = counter.mTimeMode;

            // Each branch splits off only the units from mHeightUnit down, so the top unit absorbs
            // everything above it.
            if (heighestUnit == TimeUnit.DAY) {
                // Example: 90061 seconds gives day 1 with 3661 left, hour 1 with 61 left, then
                // minute 1 and second 1; in MODE24 the day string is "01" and the combined string
                // is "1天01小时01分01秒".
                int day = (int) (durationSecond / (24 * 60 * 60));
                durationSecond -= (day * 24 * 60 * 60);
                int hour = (int) (durationSecond / (60 * 60));
                durationSecond -= (hour * 60 * 60);
                int minute = (int) (durationSecond / 60);
                durationSecond -= (minute * 60);
                int second = (int) durationSecond;

                // MODE24 pads each part to two digits; any other mode, including a null mode left
                // unset in the Builder, uses plain numbers.
                if (mode == TimeMode.MODE24) {
                    dayStr = String.format(Locale.CHINA, "%02d", day);
                } else {
                    dayStr = String.valueOf(day);
                }

                if (mode == TimeMode.MODE24) {
                    hourStr = String.format(Locale.CHINA, "%02d", hour);
                } else {
                    hourStr = String.valueOf(hour);
                }

                if (mode == TimeMode.MODE24) {
                    minuteStr = String.format(Locale.CHINA, "%02d", minute);
                } else {
                    minuteStr = String.valueOf(minute);
                }

                if (mode == TimeMode.MODE24) {
                    secondStr = String.format(Locale.CHINA, "%02d", second);
                } else {
                    secondStr = String.valueOf(second);
                }

                timeStr = buildTimeString(day, hour, minute, second, heighestUnit, mode);
            } else if (heighestUnit == TimeUnit.HOUR) {
                // With HOUR on top, hours are not capped at 23: 90061 seconds becomes hour 25,
                // minute 1, second 1.
                int hour = (int) (durationSecond / (60 * 60));
                durationSecond -= (hour * 60 * 60);
                int minute = (int) (durationSecond / 60);
                durationSecond -= (minute * 60);
                int second = (int) durationSecond;

                if (mode == TimeMode.MODE24) {
                    hourStr = String.format(Locale.CHINA, "%02d", hour);
                } else {
                    hourStr = String.valueOf(hour);
                }

                if (mode == TimeMode.MODE24) {
                    minuteStr = String.format(Locale.CHINA, "%02d", minute);
                } else {
                    minuteStr = String.valueOf(minute);
                }

                if (mode == TimeMode.MODE24) {
                    secondStr = String.format(Locale.CHINA, "%02d", second);
                } else {
                    secondStr = String.valueOf(second);
                }

                timeStr = buildTimeString(0, hour, minute, second, heighestUnit, mode);
            } else if (heighestUnit == TimeUnit.MINUTE) {
                // Minutes likewise hold the whole remainder: 3661 seconds becomes minute 61,
                // second 1.
                int minute = (int) (durationSecond / 60);
                durationSecond -= (minute * 60);
                int second = (int) durationSecond;

                if (mode == TimeMode.MODE24) {
                    minuteStr = String.format(Locale.CHINA, "%02d", minute);
                } else {
                    minuteStr = String.valueOf(minute);
                }

                if (mode == TimeMode.MODE24) {
                    secondStr = String.format(Locale.CHINA, "%02d", second);
                } else {
                    secondStr = String.valueOf(second);
                }

                timeStr = buildTimeString(0, 0, minute, second, heighestUnit, mode);
            } else {
                int second = (int) durationSecond;

                if (mode == TimeMode.MODE24) {
                    secondStr = String.format(Locale.CHINA, "%02d", second);
                } else {
                    secondStr = String.valueOf(second);
                }

                timeStr = buildTimeString(0, 0, 0, second, heighestUnit, mode);
            }

            // Day, hour and minute stay "-1" when they lie above mHeightUnit.
            if (counter.mListener != null) {
                counter.mListener.onTimeCounterTick(timeStr, dayStr, hourStr, minuteStr, secondStr);
            }
        } else {
            if (counter.mListener != null) {
                // A negative remainder, such as a create time plus delay that has already passed
                // when the counter starts, is reported as an error and ends the loop.
                counter.mListener.onTimeCounterError();
            }

            return true;
        }

        return timeEnd;
    }

    /**
     * Joins the parts from heighestUnit down, each followed by its unit word; the day is never
     * padded, while hour, minute and second get two digits in MODE24. HOUR with 1, 2, 3 gives
     * "01小时02分03秒" in MODE24 and "1小时2分3秒" otherwise.
     */
    private static String buildTimeString(int day, int hour, int minute, int second, TimeUnit heighestUnit, TimeMode mode) {
        StringBuffer builder = new StringBuffer();
        if (heighestUnit == TimeUnit.DAY) {
            builder.append(day + DAY_STR);
            builder.append(mode == TimeMode.MODE24 ? String.format("%02d", hour) : hour);
            builder.append(HOUR_STR);
            builder.append(mode == TimeMode.MODE24 ? String.format("%02d", minute): minute);
            builder.append(MINUTE_STR);
            builder.append(mode == TimeMode.MODE24 ? String.format("%02d", second): second);
            builder.append(SECOND_STR);
        } else if (heighestUnit == TimeUnit.HOUR) {
            builder.append(mode == TimeMode.MODE24 ? String.format("%02d", hour) : hour);
            builder.append(HOUR_STR);
            builder.append(mode == TimeMode.MODE24 ? String.format("%02d", minute) : minute);
            builder.append(MINUTE_STR);
            builder.append(mode == TimeMode.MODE24 ? String.format("%02d", second) : second);
            builder.append(SECOND_STR);
        } else if (heighestUnit == TimeUnit.MINUTE) {
            builder.append(mode == TimeMode.MODE24 ? String.format("%02d", minute) : minute);
            builder.append(MINUTE_STR);
            builder.append(mode == TimeMode.MODE24 ? String.format("%02d", second) : second);
            builder.append(SECOND_STR);
        } else {
            builder.append(mode == TimeMode.MODE24 ? String.format("%02d", second) : second);
            builder.append(SECOND_STR);
        }

        return builder.toString();
    }

    /**
     * Cancels the pending pass of this counter only and ignores null; it is also called internally
     * when a pass ends the count.
     */
    public static void stop(TimeCounter counter) {
        if (counter != null) {
            mCounterHandler.removeCallbacks(counter.mOperator);
        }
    }

    /**
     * Call once per counter until it stops, because each call posts another copy of mOperator and
     * each copy keeps reposting itself.
     */
    public static void start(Context ctx, TimeCounter counter) {
        if (counter != null) {
            // 当最小单位为分时，首次回调延迟到剩余秒数走完，使其对齐到整分
            if (counter.mLowestUnit == TimeUnit.MINUTE) {
                long nowTime = ServerTimeUtil.currentServerTime(ctx) / 1000L;
                long time = nowTime - counter.mCreateTime;
                long durationSecond = counter.mDelayTime - time;

                // Example: 125 seconds left gives day 0, hour 0, minute 2, second 5, so the first
                // pass runs 5000 ms later with 120 seconds left.
                int day = (int) (durationSecond / (24 * 60 * 60));
                durationSecond -= (day * 24 * 60 * 60);
                int hour = (int) (durationSecond / (60 * 60));
                durationSecond -= (hour * 60 * 60);
                int minute = (int) (durationSecond / 60);
                int second = (int) (durationSecond - (minute * 60));

                mCounterHandler.postDelayed(counter.mOperator, second * 1000L);
            } else {
                mCounterHandler.post(counter.mOperator);
            }
        }
    }

    /**
     * Reposts the same Runnable after a fixed mCountInterval; with MINUTE as the lowest unit,
     * passes stay on whole minutes only if the interval is a multiple of 60000 ms.
     */
    private static void repeat(TimeCounter counter) {
        if (counter != null) {
            mCounterHandler.postDelayed(counter.mOperator, counter.mCountInterval);
        }
    }

    /**
     * Unset fields reach the constructor as Java defaults: build fills in the units, but the mode
     * stays null and the interval, create time and delay stay 0.
     */
    public static class Builder {
        private TimeMode mTimeMode;

        private TimeUnit mHeightUnit;

        private TimeUnit mLowestUnit;

        private int mCountInterval;

        private long mCreateTime;

        private long mDelayTime;

        private CounterListener mListener;

        public Builder() {
            super();
        }

        public Builder setTimeMode(TimeMode timeMode) {
            if (timeMode == null) {
                mTimeMode = TimeMode.MODE24;
            } else {
                mTimeMode = timeMode;
            }

            return this;
        }

        public Builder setHighestUnit(TimeUnit unit) {
            if (unit == null) {
                mHeightUnit = TimeUnit.DAY;
            } else {
                mHeightUnit = unit;
            }

            return this;
        }

        /**
         * null selects SECOND; DAY or HOUR throw IllegalArgumentException.
         */
        public Builder setLowestUnit(TimeUnit unit) {
            if (unit == null) {
                mLowestUnit =  TimeUnit.SECOND;
            } else if (unit == TimeUnit.MINUTE || unit == TimeUnit.SECOND) {
                mLowestUnit = unit;
            } else {
                throw new IllegalArgumentException("The lowest time unit must be second or minute");
            }

            return this;
        }

        /**
         * Non-positive values become 1 ms, so an explicit call never leaves a zero delay.
         */
        public Builder setInterval(int interval) {
            if (interval <= 0) {
                mCountInterval = 1;
            } else {
                mCountInterval = interval;
            }

            return this;
        }

        public Builder setCreateTime(long createTime) {
            mCreateTime = createTime;
            return this;
        }

        public Builder setDelayTime(long delayTime) {
            mDelayTime = delayTime;
            return this;
        }

        public Builder setCounterListener(CounterListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The context is stored and passed to ServerTimeUtil.currentServerTime on every pass and
         * in start.
         */
        public TimeCounter build(Context ctx) {
            TimeCounter counter = new TimeCounter(ctx, mTimeMode, mHeightUnit == null ? TimeUnit.DAY : mHeightUnit
                    , mLowestUnit == null ? TimeUnit.SECOND : mLowestUnit, mCountInterval, mCreateTime, mDelayTime
                    , mListener);
            return counter;
        }
    }
}
