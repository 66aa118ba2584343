package kd.tsc.tspr.business.domain.intv.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 系统用户查询
 */
public class BosUserServiceHelper {

    private static final HRBaseServiceHelper USER_HELPER = new HRBaseServiceHelper("bos_user");

    /**
     * The users whose open id is in the list, each with its id.
     */
    public static DynamicObject[] queryUserIdByOpenIds(List<String> openIds) {
        return USER_HELPER.query("id", new QFilter("openid", "in", openIds).toArray());
    }
}
