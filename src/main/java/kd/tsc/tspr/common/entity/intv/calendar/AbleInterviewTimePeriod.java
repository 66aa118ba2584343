/*
 * Holds one day's slice of a longer span: the day at midnight, plus the slice's start and end on
 * that day, as getAbleInterviewTimePeriod returns them in periodsSplitASpanIntoDays.
 */
package kd.tsc.tspr.common.entity.intv.calendar;

import java.util.Date;

/**
 * 可用面试时间段: one day's period, its day and its start and end time
 */
public class AbleInterviewTimePeriod {

    private Date date;

    private Date startTime;

    private Date endTime;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
