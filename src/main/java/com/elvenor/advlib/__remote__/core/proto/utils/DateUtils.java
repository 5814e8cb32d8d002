package com.elvenor.advlib.__remote__.core.proto.utils;

import com.elvenor.advlib.__remote__.framework.UniBundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * True on the first call for key of each day; the day is kept under key.
     */
    public static boolean isNewDay(String key) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String last = UniBundle.getString("new_day_" + key, "");
        UniBundle.putString("new_day_" + key, today);
        return !today.equals(last);
    }

    /**
     * Milliseconds from now to the next midnight.
     */
    public static long getEarlyMorningCha() {
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight.getTimeInMillis() - System.currentTimeMillis();
    }

    /**
     * "HH : mm : ss" of the whole seconds in ms.
     */
    public static String getCountTimeByLong(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d : %02d : %02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
