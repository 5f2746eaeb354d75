package com.drarodor.cloud2.common;

/**
 * The half-day of a schedule (resTimeSign).
 */
public class TimeFormatUtils {

    /**
     * "1" 上午, "2" 下午, "3" 晚上, "4" 全天; any other value is shown as given.
     */
    public static String formatTime(String timeSign) {
        if ("1".equals(timeSign)) {
            return "上午";
        } else if ("2".equals(timeSign)) {
            return "下午";
        } else if ("3".equals(timeSign)) {
            return "晚上";
        } else if ("4".equals(timeSign)) {
            return "全天";
        }
        return timeSign == null ? "" : timeSign;
    }
}
