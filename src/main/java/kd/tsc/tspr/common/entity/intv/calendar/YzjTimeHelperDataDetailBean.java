/*
 * Describes one meeting as the meeting service reports it: its id, its start and end as epoch
 * milliseconds, and its participants by open id. A meeting may cover several days, and the sync
 * test expects one unavailable entry for each day from the start to the end.
 */
package kd.tsc.tspr.common.entity.intv.calendar;

import java.util.List;

/**
 * 会议详情: start and end in epoch milliseconds
 */
public class YzjTimeHelperDataDetailBean {

    private String id;

    private long startDate;

    private long endDate;

    private List<Participants> participants;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public List<Participants> getParticipants() {
        return participants;
    }

    public void setParticipants(List<Participants> participants) {
        this.participants = participants;
    }
}
