/*
 * Converts between java.util.Date and LocalDateTime in the JVM's default time zone, and parses
 * text through Hutool.
 */
package np.framework.common.util.date;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import cn.hutool.core.date.DateUtil;

/**
 * 时间工具类
 */
public class DateUtils {

    public static LocalDateTime of(Date date) {
        // A null input gives null; otherwise the instant is read as wall-clock time in the system
        // zone.
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    public static LocalDateTime parseDate(String text, String pattern) {
        return of(DateUtil.parse(text, pattern));
    }

    public static Date buildTime(int year, int month, int day, int hour, int minute, int second) {
        return Date.from(LocalDateTime.of(year, month, day, hour, minute, second).atZone(ZoneId.systemDefault()).toInstant());
    }
}
