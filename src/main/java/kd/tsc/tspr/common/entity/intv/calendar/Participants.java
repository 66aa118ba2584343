/*
 * Holds one meeting participant's open id, which is matched against the users' openid field.
 */
package kd.tsc.tspr.common.entity.intv.calendar;

/**
 * 会议参会人员
 */
public class Participants {

    private String openid;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
