/*
 * The reply to a meeting detail lookup: a success flag, plus the meeting it describes in data.
 */
package kd.tsc.tspr.common.entity.intv.calendar;

/**
 * 会议详情接口返回
 */
public class YzjTimeHelperReturnBean {

    private boolean success;

    private YzjTimeHelperDataDetailBean data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public YzjTimeHelperDataDetailBean getData() {
        return data;
    }

    public void setData(YzjTimeHelperDataDetailBean data) {
        this.data = data;
    }
}
