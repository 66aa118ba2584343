package kd.tsc.tsrbd.business.domain.common.service;

import java.util.Map;

import meeting.MeetingService;

/**
 * Hands a call by method name to the meeting service and returns its reply map.
 */
public class TscDispatchServiceHelper {

    public static Map<String, Object> invokeBizServiceByMap(String method, Map<String, Object> params) {
        return MeetingService.invoke(method, params);
    }
}
