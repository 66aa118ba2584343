/*
 * Finds interviewer files, each with its id and user id, for a list of user ids; getInstance hands
 * out a single shared instance, whose store handle is made once when the class loads.
 */
package kd.tsc.tsrbd.business.domain.intvfile;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试官档案
 */
public class IntvFileHelper {

    private static final IntvFileHelper INSTANCE = new IntvFileHelper();

    private final HRBaseServiceHelper intvFileHelper = new HRBaseServiceHelper("tsrbd_intvfile");

    public static IntvFileHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The interviewer files of the given users.
     */
    public DynamicObject[] getIntverFileByUserId(List<Long> userIds) {
        // A user with no file gives no row, and a user id listed twice still matches its file only
        // once, because the in condition is tested once per record.
        return intvFileHelper.query("id,userid", new QFilter("userid", "in", userIds).toArray());
    }
}
