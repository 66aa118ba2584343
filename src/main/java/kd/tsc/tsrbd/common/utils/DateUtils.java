package kd.tsc.tsrbd.common.utils;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

/**
 * Date and LocalDateTime conversions in the system zone
 */
public class DateUtils {

    public static Date getDateByLocalDateTime(LocalDateTime localDateTime) {
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDateTime getLocalDateTimeByDate(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    /**
     * 下周周日: the Sunday that ends the week after the given one (weeks run Monday to Sunday), at
     * the end of that day
     */
    public static LocalDateTime getNextWeekSunday(LocalDateTime localDateTime) {
        return localDateTime.toLocalDate().with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))
                .plusWeeks(1L).atTime(LocalTime.MAX);
    }
}
