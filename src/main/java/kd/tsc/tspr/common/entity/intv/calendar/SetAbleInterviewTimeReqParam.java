/*
 * Carries an interviewer id and a time range into the helper's available-time and unavailable-time
 * queries; the tests show that entries dated on either bound are both kept.
 */
package kd.tsc.tspr.common.entity.intv.calendar;

import java.util.Date;

/**
 * 设置可用面试时间请求参数
 */
public class SetAbleInterviewTimeReqParam {

    private Long interviewerId;

    private Date startTime;

    private Date endTime;

    public Long getInterviewerId() {
        return interviewerId;
    }

    public void setInterviewerId(Long interviewerId) {
        this.interviewerId = interviewerId;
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
