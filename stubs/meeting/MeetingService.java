/*
 * Stand-in for the meeting service that the dispatch helper calls: it holds the meetings put in by
 * the host (id, start and end in epoch milliseconds, participants' open ids) and answers
 * getMeetingInfo for them.
 */
package meeting;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class MeetingService {

    private static final Map<String, Map<String, Object>> MEETINGS = new ConcurrentHashMap<>();

    public static void putMeeting(String id, long startDate, long endDate, String... openIds) {
        List<Map<String, Object>> participants = Arrays.stream(openIds)
                .map(openId -> Map.<String, Object>of("openid", openId)).collect(Collectors.toList());
        MEETINGS.put(id, Map.of("id", id, "startDate", startDate, "endDate", endDate, "participants", participants));
    }

    public static Map<String, Object> invoke(String method, Map<String, Object> params) {
        Map<String, Object> reply = new HashMap<>();
        Map<String, Object> meeting = MEETINGS.get(String.valueOf(params.get("id")));
        if ("getMeetingInfo".equals(method) && meeting != null) {
            reply.put("success", true);
            reply.put("data", meeting);
        } else {
            reply.put("success", false);
            reply.put("message", "no meeting " + params.get("id") + " for " + method);
        }
        return reply;
    }
}
