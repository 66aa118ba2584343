/*
 * Reads and writes interviewer calendar records, each holding an interviewer, a tip end time, a
 * list of available-time entries and a list of unavailable-time entries. Static query helpers
 * filter these records by interviewer id and by an inclusive date range on one entry list. A
 * meeting sync path fetches meeting details through a dispatch service and maps participant open
 * ids to user ids. It then creates empty calendars for users with an interviewer file but no
 * enabled calendar, and appends unavailable entries tagged with the meeting's channel id.
 * deleteById later removes the entries carrying that tag.
 */
package kd.tsc.tspr.business.domain.intv.service.calendar;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.intv.service.BosUserServiceHelper;
import kd.tsc.tspr.common.entity.intv.calendar.AbleInterviewTimePeriod;
import kd.tsc.tspr.common.entity.intv.calendar.Participants;
import kd.tsc.tspr.common.entity.intv.calendar.SetAbleInterviewTimeReqParam;
import kd.tsc.tspr.common.entity.intv.calendar.YzjTimeHelperDataDetailBean;
import kd.tsc.tspr.common.entity.intv.calendar.YzjTimeHelperReturnBean;
import kd.tsc.tsrbd.business.domain.common.service.TscDispatchServiceHelper;
import kd.tsc.tsrbd.business.domain.intvfile.IntvFileHelper;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 设置可用面试时间
 */
public class SetAbleInterviewTimeHelper {

    /**
     * Shared logger; the meeting sync methods prefix their messages with "Yzj->" so that flow can
     * be picked out in logs.
     */
    public static final Log log = LogFactory.getLog(SetAbleInterviewTimeHelper.class);

    /**
     * Lazy holder idiom: the JVM creates INSTANCE only when getInstance first touches this class,
     * and class initialisation makes that creation thread-safe without locks.
     */
    private static class SetAbleInterviewTimeHelperHolder {
        private static final SetAbleInterviewTimeHelper INSTANCE = new SetAbleInterviewTimeHelper();
    }

    /**
     * Needed only for the instance methods (meeting sync, delete by meeting, date trimming); every
     * other member is static and can be called without it.
     */
    public static SetAbleInterviewTimeHelper getInstance() {
        return SetAbleInterviewTimeHelperHolder.INSTANCE;
    }

    /**
     * Single shared service bound to the "tspr_intvcalendar" entity; every query, load, save and
     * update in this class goes through it except the save in getAbleInterviewTimePagePkId.
     */
    private static final HRBaseServiceHelper INTERVIEW_CALENDAR_HELPER = new HRBaseServiceHelper("tspr_intvcalendar");

    /**
     * Thin wrapper that wraps the one filter in an array so callers choose their own select list.
     */
    public static DynamicObject[] queryIntvCalendar(String selectProperties, QFilter qFilter) {
        return INTERVIEW_CALENDAR_HELPER.query(selectProperties, new QFilter[]{qFilter});
    }

    /**
     * The tip end time is set to this moment minus one day, so a freshly created calendar already
     * holds a tip end time in the past. The interviewer reference is filled from the given id.
     */
    public static DynamicObject getEmptyInterviewCalendar(Object interviewerId) {
        DynamicObject object = getEmptyInterviewCalendar();
        object.set("tipendtime", DateUtils.getDateByLocalDateTime(LocalDateTime.now().plusDays(-1L)));
        object.set("interviewer", interviewerId);
        return object;
    }

    public static DynamicObject getEmptyInterviewCalendar() {
        return INTERVIEW_CALENDAR_HELPER.generateEmptyDynamicObject();
    }

    /**
     * Filters on interviewer.id with no date limit and loads every column of every matching
     * calendar.
     */
    public static DynamicObject[] getSetAbleInterviewTime(long interviewerId) {
        String queryStr = StringUtils.joinWith(".", "interviewer", "id");
        QFilter qFilter = new QFilter(queryStr, "=", interviewerId);
        return INTERVIEW_CALENDAR_HELPER.query(qFilter.toArray());
    }

    /**
     * Returns the id of the first calendar found for the interviewer, or, when none exists, builds
     * an empty one, saves it and returns the id read from the saved object. Callers can therefore
     * always open a page for the interviewer, at the cost of a write on first use.
     */
    public static long getAbleInterviewTimePagePkId(Long interviewerId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tspr_intvcalendar");
        long pkId = 0L;
        DynamicObject[] arrData = getSetAbleInterviewTime(interviewerId);
        if (!HRArrayUtils.isEmpty(arrData)) {
            pkId = arrData[0].getLong("id");
        } else {
            DynamicObject emptyInterviewCalendar = getEmptyInterviewCalendar(interviewerId);
            helper.saveOne(emptyInterviewCalendar);
            pkId = emptyInterviewCalendar.getLong("id");
        }
        return pkId;
    }

    /**
     * Selects header fields plus the available-entry date, start and end, limited to entries whose
     * date falls in the request's range.
     */
    public static DynamicObject[] getInterviewerAbleTime(SetAbleInterviewTimeReqParam param) {
        QFilter selQFilter = ableInterviewTimeQFilter(param);
        return INTERVIEW_CALENDAR_HELPER.query(TSCBaseUtils.getSelectPropertiesString(
                "interviewer",
                "tipendtime",
                "indexdate",
                TSCBaseUtils.getSelPropDot("tspr_canintventry", "indexdate"),
                TSCBaseUtils.getSelPropDot("tspr_canintventry", "starttime"),
                TSCBaseUtils.getSelPropDot("tspr_canintventry", "endtime")
        ), selQFilter.toArray());
    }

    /**
     * Both date bounds are inclusive and apply to the available entry's index date. Each bound is
     * converted to LocalDateTime and back to Date before use.
     */
    private static QFilter ableInterviewTimeQFilter(SetAbleInterviewTimeReqParam param) {
        QFilter qFilter1 = new QFilter(TSCBaseUtils.getSelPropDot("interviewer", "id"), "=", param.getInterviewerId());
        QFilter qFilter2 = new QFilter(TSCBaseUtils.getSelPropDot("tspr_canintventry", "indexdate"), ">=", DateUtils.getDateByLocalDateTime(DateUtils.getLocalDateTimeByDate(param.getStartTime())));
        QFilter qFilter3 = new QFilter(TSCBaseUtils.getSelPropDot("tspr_canintventry", "indexdate"), "<=", DateUtils.getDateByLocalDateTime(DateUtils.getLocalDateTimeByDate(param.getEndTime())));
        return qFilter1.and(qFilter2).and(qFilter3);
    }

    /**
     * Same filter as getInterviewerAbleTime, but the "as" aliases flatten the entry fields, so
     * results expose indexdate, starttime and endtime without the entry prefix.
     */
    public static DynamicObject[] getInterviewerAbleTimeOriginArray(SetAbleInterviewTimeReqParam param) {
        QFilter selQFilter = ableInterviewTimeQFilter(param);
        return INTERVIEW_CALENDAR_HELPER.queryOriginalArray(TSCBaseUtils.getSelectPropertiesString(
                "interviewer",
                "tipendtime",
                "tspr_canintventry.indexdate as indexdate",
                "tspr_canintventry.starttime as starttime",
                "tspr_canintventry.endtime as endtime"
        ), selQFilter.toArray());
    }

    /**
     * Mirror of getInterviewerAbleTime for the unavailable entry list, using its u-prefixed
     * fields.
     */
    public static DynamicObject[] getInterviewerUnAbleTime(SetAbleInterviewTimeReqParam param) {
        QFilter selQFilter = unAbleInterviewTimeQFilter(param);
        return INTERVIEW_CALENDAR_HELPER.query(TSCBaseUtils.getSelectPropertiesString(
                "interviewer",
                "tipendtime",
                TSCBaseUtils.getSelPropDot("tspr_cannotintventry", "uindexdate"),
                TSCBaseUtils.getSelPropDot("tspr_cannotintventry", "ustarttime"),
                TSCBaseUtils.getSelPropDot("tspr_cannotintventry", "uendtime")
        ), selQFilter.toArray());
    }

    /**
     * Flattened variant of getInterviewerUnAbleTime; aliases keep the u-prefixed field names.
     */
    public static DynamicObject[] getInterviewerUnAbleTimeOriginArray(SetAbleInterviewTimeReqParam param) {
        QFilter selQFilter = unAbleInterviewTimeQFilter(param);
        return INTERVIEW_CALENDAR_HELPER.queryOriginalArray(TSCBaseUtils.getSelectPropertiesString(
                "interviewer",
                "tipendtime",
                "tspr_cannotintventry.uindexdate as uindexdate",
                "tspr_cannotintventry.ustarttime as ustarttime",
                "tspr_cannotintventry.uendtime as uendtime"
        ), selQFilter.toArray());
    }


    /**
     * Unlike the available-time filter, the start and end dates are passed through unchanged as
     * inclusive bounds on the unavailable entry's index date.
     */
    private static QFilter unAbleInterviewTimeQFilter(SetAbleInterviewTimeReqParam param) {
        QFilter qFilter1 = new QFilter(TSCBaseUtils.getSelPropDot("interviewer", "id"), "=", param.getInterviewerId());
        QFilter qFilter2 = new QFilter(TSCBaseUtils.getSelPropDot("tspr_cannotintventry", "uindexdate"), ">=", param.getStartTime());
        QFilter qFilter3 = new QFilter(TSCBaseUtils.getSelPropDot("tspr_cannotintventry", "uindexdate"), "<=", param.getEndTime());
        return qFilter1.and(qFilter2).and(qFilter3);
    }



    /**
     * 获取面试官未来两周的可用时间
     */
    public static DynamicObject[] getNearTwoWeekInterviewerAbleTime(Long interviewerId) {
        // The window runs from the current moment to whatever DateUtils.getNextWeekSunday returns
        // for that moment. The flattened query is used, so the result has one row per matching
        // available entry.
        SetAbleInterviewTimeReqParam setAbleInterviewTimeReqParam = new SetAbleInterviewTimeReqParam();
        setAbleInterviewTimeReqParam.setInterviewerId(interviewerId);
        LocalDateTime now = LocalDateTime.now();
        setAbleInterviewTimeReqParam.setStartTime(DateUtils.getDateByLocalDateTime(now));
        setAbleInterviewTimeReqParam.setEndTime(DateUtils.getDateByLocalDateTime(DateUtils.getNextWeekSunday(now)));
        return getInterviewerAbleTimeOriginArray(setAbleInterviewTimeReqParam);
    }


    /**
     * 下周是否设置过可用时间
     */
    public static boolean nearWeekHasSet(Long interviewerId) {
        // True as soon as the window query returns any row, that is, at least one available entry
        // exists between now and next week's Sunday.
        DynamicObject[] nearTwoWeekInterviewerAbleTime = getNearTwoWeekInterviewerAbleTime(interviewerId);
        return !HRArrayUtils.isEmpty(nearTwoWeekInterviewerAbleTime);

    }

    /**
     * Convenience overload that builds a request carrying only the interviewer id; the date fields
     * are not used by the lookup it delegates to.
     */
    public DynamicObject getInterviewTimeMainData(Long interviewerId) {
        SetAbleInterviewTimeReqParam param = new SetAbleInterviewTimeReqParam();
        param.setInterviewerId(interviewerId);
        return getInterviewTimeMainData(param);
    }

    /**
     * Only the interviewer and tip end time are selected, so entry lists are not read. queryOne is
     * expected to yield a single calendar per interviewer.
     */
    public static DynamicObject getInterviewTimeMainData(SetAbleInterviewTimeReqParam param) {
        QFilter qFilter = new QFilter(TSCBaseUtils.getSelPropDot("interviewer", "id"), "=", param.getInterviewerId());
        return INTERVIEW_CALENDAR_HELPER.queryOne(TSCBaseUtils.getSelectPropertiesString(
                "interviewer",
                "tipendtime"),
                qFilter.toArray());
    }

    /**
     * Loads the full calendar of the given user, overwrites only the tip end time with the
     * supplied moment, and saves the whole object back.
     */
    public static void updateNoPromptForWeek(long currentUserId, LocalDateTime localDateTime) {
        QFilter qFilter = new QFilter(StringUtils.joinWith(".", "interviewer", "id"), "=", currentUserId);
        DynamicObject object = INTERVIEW_CALENDAR_HELPER.loadDynamicObject(qFilter);
        object.set("tipendtime", DateUtils.getDateByLocalDateTime(localDateTime));
        INTERVIEW_CALENDAR_HELPER.save(new DynamicObject[]{object});
    }

    public static void save(DynamicObject dynamicObject) {
        INTERVIEW_CALENDAR_HELPER.save(new DynamicObject[]{dynamicObject});
    }

    public static void saveAll(DynamicObject[] dynamicObject) {
        INTERVIEW_CALENDAR_HELPER.save(dynamicObject);
    }

    /**
     * Removes in memory the available entries whose index date falls on one of the given days;
     * nothing is saved, so the caller must save dataEntity. Matches are gathered first and removed
     * afterwards, because removing while iterating the collection would break the loop.
     */
    public static void clearData(DynamicObject dataEntity, Set<LocalDate> cleanDate) {
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("tspr_canintventry");
        List<DynamicObject> rmvObj = Lists.newArrayList();
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            Date date = dynamicObject.getDate("indexdate");
            LocalDateTime localDateTimeByDate = DateUtils.getLocalDateTimeByDate(date);
            LocalDate from = localDateTimeByDate.toLocalDate();
            if (cleanDate.contains(from))
                rmvObj.add(dynamicObject);
        }
        dynamicObjectCollection.removeAll(rmvObj);
    }

    /**
     * Daily window, 08:00 to 22:00, used for each day after the first in a multi-day
     * unavailable block.
     */
    public static final int INT_EIGHT = 8;
    public static final int INT_TWENTY_TWO = 22;

    /**
     *
     * @param start 面试开始时间
     * @param end 面试结束时间
     * @return 面试开始到结束天之间的可用时间段 针对 8 - 22 从可用时间向不可用时间转化
     */
    public static List<AbleInterviewTimePeriod> getAbleInterviewTimePeriod(LocalDateTime start, LocalDateTime end) {
        // The capacity from LocalDate.compareTo plus one is only an initial size hint; the loop
        // below decides the real number of periods.
        List<AbleInterviewTimePeriod> list = Lists.newArrayListWithCapacity(end.toLocalDate().compareTo(start.toLocalDate()) + 1);
        AbleInterviewTimePeriod period = new AbleInterviewTimePeriod();
        // The first day keeps the exact start time and runs to 22:00 of that day; a start later
        // than 22:00 runs to the end of that day instead.
        period.setDate(DateUtils.getDateByLocalDateTime(start.withHour(0).withMinute(0).withSecond(0).withNano(0)));
        period.setStartTime(DateUtils.getDateByLocalDateTime(start));
        LocalDateTime firstDayEnd = start.withHour(INT_TWENTY_TWO).withMinute(0).withSecond(0);
        period.setEndTime(DateUtils.getDateByLocalDateTime(start.isAfter(firstDayEnd) ? start.toLocalDate().plusDays(1L).atStartOfDay() : firstDayEnd));
        list.add(period);
        // Each following day whose 08:00 is before the end gets 08:00 to 22:00, or to the real end
        // when that comes first. Example: start day 1 10:00, end day 3 09:00 gives day 1
        // 10:00–22:00, day 2 08:00–22:00 and day 3 08:00–09:00.
        start = start.plusDays(1L);
        while (start.withHour(INT_EIGHT).withMinute(0).withSecond(0).isBefore(end)) {
            AbleInterviewTimePeriod tempPeriod = new AbleInterviewTimePeriod();
            tempPeriod.setDate(DateUtils.getDateByLocalDateTime(start.withHour(0).withMinute(0).withSecond(0).withNano(0)));
            tempPeriod.setStartTime(DateUtils.getDateByLocalDateTime(start.withHour(INT_EIGHT).withMinute(0).withSecond(0)));
            LocalDateTime dayEnd = start.withHour(INT_TWENTY_TWO).withMinute(0).withSecond(0);
            tempPeriod.setEndTime(DateUtils.getDateByLocalDateTime(dayEnd.isAfter(end) ? end : dayEnd));
            list.add(tempPeriod);
            start = start.plusDays(1L);
        }
        return list;
    }

    /**
     * 根据 id 查询会议详情 - 获取面试官 id 、开始时间、结束时间 并设置对应面试官不可用时间
     */
    public void queryYzjDetailAndSetCantIntv(String id) {
        // A blank meeting id cannot be looked up, so the method logs and returns without touching
        // any calendar.
        if (HRStringUtils.isEmpty(id)) {
            log.error("Yzj-> id is empty");
            return;
        }
        Map<String,Object> meetingInfo = Maps.newHashMapWithExpectedSize(4);
        meetingInfo.put("id",id);
        // The map sent to the dispatch service carries only the meeting id and is replaced by the
        // service's reply map.
        meetingInfo = TscDispatchServiceHelper.invokeBizServiceByMap("getMeetingInfo", meetingInfo);
        // A reply with one entry or none is treated as carrying no meeting data and ends
        // processing.
        if (meetingInfo.isEmpty() || meetingInfo.size() <= 1) {
            log.info("Yzj->  ids is empty or unchanged");
            return ;
        }
        log.info("Yzj-> getMeetingInfo return {}", JSON.toJSONString(meetingInfo));
        YzjTimeHelperReturnBean resultObject = null;
        try {
            // The reply is round-tripped through a JSON string to bind it to the typed bean; a
            // parse failure is logged and aborts the whole call.
            resultObject = JSON.parseObject(JSON.toJSONString(meetingInfo), YzjTimeHelperReturnBean.class);
        } catch (Exception e) {
            log.error("Yzj->  json transform to  YzjTimeHelperReturnBean fail e: " , e);
            return;
        }
        boolean success = resultObject.isSuccess();
        // When the reply does not report success, nothing is written and no further logging
        // happens.
        if (success) {
            log.info("Yzj->  yzj return success ");
            YzjTimeHelperDataDetailBean data = resultObject.getData();
            String channelId = data.getId();
            long startDate = data.getStartDate();
            long endDate = data.getEndDate();
            List<String> openIds = data.getParticipants().stream().map(Participants::getOpenid).collect(Collectors.toList());
            log.info("Yzj->  yzj return openIds size {}", openIds.size());
            // Participant open ids are resolved to user records; only participants that resolve to
            // a user take part in the rest of the flow.
            DynamicObject[] users = BosUserServiceHelper.queryUserIdByOpenIds(openIds);
            log.info("Yzj->  yzj return interviews size {}", users.length);
            List<Long> userIds = Arrays.stream(users).map(user -> user.getLong("id")).
                    collect(Collectors.toList());
            // Only users that have an interviewer file get a calendar back; other participants are
            // silently skipped.
            DynamicObject[] intvCalendars = getOrGenerateIntverCalendar(userIds);
            if (HRArrayUtils.isEmpty(intvCalendars)) {
                log.info("Yzj->  till now there has no interview for calendar ");
                return ;
            }
            // Each returned calendar receives unavailable entries tagged with the meeting id, and
            // all of them are updated together.
            generateCantIntvCalendar(channelId, startDate, endDate, intvCalendars);
            return ;
        }

    }

    /**
     * 为有面试官档案但尚无面试日历的用户生成面试日历，并返回这些用户的面试日历
     */
    public DynamicObject[] getOrGenerateIntverCalendar(List<Long> userIds) {

        log.info("meeting user Ids : {}", userIds);
        // 已有 面试文件的面试官
        List<DynamicObject> resList = Lists.newArrayListWithExpectedSize(userIds.size());
        // Users without an interviewer file are never given a calendar by this method.
        DynamicObject[] intverFiles = IntvFileHelper.getInstance().getIntverFileByUserId(userIds);
        Collections.addAll(resList, intverFiles);
        List<Long> intverFileUser = Arrays.stream(intverFiles)
                .map(file -> file.getLong("userid")).collect(Collectors.toList());
        log.info("intverFileId : {}", intverFileUser);
        // 已有 面试日历的面试官
        DynamicObject[] dynamicObjects = queryExistInterviewer(userIds);
        List<Long> calendarUser = Arrays.stream(dynamicObjects)
                .map(calendar -> calendar.getDynamicObject("interviewer").getLong("id")).collect(Collectors.toList());
        log.info("has calendar data user Ids: {}", calendarUser);

        List<DynamicObject> newInterviewCalendar = Lists.newArrayList();
        // 需要为 参会人员生成 面试日历的 面试官
        for (Long intverFileUserId:intverFileUser) {
            // List.contains on Long compares by value, so the id match works for every value.
            if (!calendarUser.contains(intverFileUserId)) {
                DynamicObject emptyInterviewCalendar = getEmptyInterviewCalendar(intverFileUserId);
                newInterviewCalendar.add(emptyInterviewCalendar);
            }
        }
        // Save the newly built calendars before loading, so the reload below returns them
        // alongside the existing ones.
        SetAbleInterviewTimeHelper.saveAll(newInterviewCalendar.toArray(new DynamicObject[0]));
        // Full objects are loaded, not projections, because generateCantIntvCalendar edits their
        // entry lists and updates them.
        return getInterviewCalendar(intverFileUser);
    }

    private DynamicObject[] getInterviewCalendar(List<Long> ids) {
        // Loads calendars for all given interviewer ids without the enable filter used by
        // queryExistInterviewer.
        return INTERVIEW_CALENDAR_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("interviewer.id", "in", ids)});
    }

    public void deleteById(String meetingId) {
        // The filter picks only calendars holding at least one unavailable entry tagged with this
        // meeting id; the loop then strips exactly those entries.
        DynamicObject[] objects = INTERVIEW_CALENDAR_HELPER.loadDynamicObjectArray(QFilter
                .of("tspr_cannotintventry.channelid = ?", meetingId).toArray());
        for (DynamicObject object : objects) {
            DynamicObjectCollection dynamicObjectCollection = object.getDynamicObjectCollection("tspr_cannotintventry");
            List<DynamicObject> rmvObjs = Lists.newArrayList();
            // Matches are gathered first and removed after the loop, because removing during
            // iteration would break the traversal.
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                String channelId = dynamicObject.getString("channelid");
                if (HRStringUtils.equals(channelId,meetingId)) {
                    rmvObjs.add(dynamicObject);
                }
            }
            dynamicObjectCollection.removeAll(rmvObjs);
        }

        // One batch update writes back every touched calendar; when no calendar matched, the array
        // is empty.
        INTERVIEW_CALENDAR_HELPER.update(objects);

    }

    private void generateCantIntvCalendar(String channelId ,long startDate, long endDate, DynamicObject[] intvCalendars) {
        for (int i = 0; i < intvCalendars.length; i++) {
            DynamicObject intvCalendar = intvCalendars[i];
            DynamicObjectCollection canNotIntvEntry = intvCalendar.getDynamicObjectCollection("tspr_cannotintventry");
            // startDate and endDate are epoch milliseconds from the meeting reply, converted
            // through Date into local date-times.
            LocalDateTime localStartTime = DateUtils.getLocalDateTimeByDate(new Date(startDate));
            LocalDateTime localEndTime = DateUtils.getLocalDateTimeByDate(new Date(endDate));
            // 是同一天
            if (Objects.equals(localStartTime.toLocalDate(), localEndTime.toLocalDate())) {
                DynamicObject newCannotIntvEntry = canNotIntvEntry.addNew();
                newCannotIntvEntry.set("channelid", channelId);
                newCannotIntvEntry.set("uindexdate", getDateNoTime(localStartTime));
                newCannotIntvEntry.set("ustarttime", new Date(startDate));
                newCannotIntvEntry.set("uendtime", new Date(endDate));
                // Datasource "0" is written on every entry this meeting sync creates.
                newCannotIntvEntry.set("datasource", "0");
            } else {
                // A meeting spanning days is split by getAbleInterviewTimePeriod: the first day
                // runs from the real start to 22:00 (to midnight for a later start), and later days
                // run 08:00 to 22:00, or to the real end on the last day. Every piece carries the
                // same channel id.
                List<AbleInterviewTimePeriod> ableInterviewTimePeriod = getAbleInterviewTimePeriod(localStartTime, localEndTime);
                for (AbleInterviewTimePeriod interviewTimePeriod : ableInterviewTimePeriod) {
                    DynamicObject newCannotIntvEntry = canNotIntvEntry.addNew();
                    newCannotIntvEntry.set("channelid", channelId);
                    newCannotIntvEntry.set("uindexdate", interviewTimePeriod.getDate());
                    newCannotIntvEntry.set("ustarttime", interviewTimePeriod.getStartTime());
                    newCannotIntvEntry.set("uendtime", interviewTimePeriod.getEndTime());
                    newCannotIntvEntry.set("datasource", "0");
                }
            }

        }
        // All calendars, each carrying its new entries, are written in one batch update.
        INTERVIEW_CALENDAR_HELPER.update(intvCalendars);
    }

    /**
     * Zeroes hour, minute, second and nanosecond, giving midnight of the same day as the date used
     * for the index date.
     */
    public Date getDateNoTime(LocalDateTime localDateTime) {
        LocalDateTime noTimeDate = localDateTime.withHour(0).withSecond(0).withMinute(0).withNano(0);
        return DateUtils.getDateByLocalDateTime(noTimeDate);
    }

    /**
     * Matches on the interviewer reference itself and keeps only calendars whose enable field
     * equals "1".
     */
    public static DynamicObject[] queryExistInterviewer(List<Long> interviewerIds) {
        QFilter qFilter = new QFilter("interviewer", "in", interviewerIds).and(
                "enable","=","1"
                );
       return INTERVIEW_CALENDAR_HELPER.query(new QFilter[]{qFilter});
    }

    /**
     * Returns both entry lists for each of the given interviewers, with no date restriction
     * applied to either list.
     */
    public static DynamicObject[] getInterviewerTime(List<Long> interviewerIds, Date dateIndex) {
        QFilter qFilter1 = new QFilter(TSCBaseUtils.getSelPropDot("interviewer", "id"), "in", interviewerIds);
        return INTERVIEW_CALENDAR_HELPER.query(TSCBaseUtils.getSelectPropertiesString(
                "interviewer",
                "tipendtime",
                TSCBaseUtils.getSelPropDot("tspr_cannotintventry", "uindexdate"),
                TSCBaseUtils.getSelPropDot("tspr_cannotintventry", "ustarttime"),
                TSCBaseUtils.getSelPropDot("tspr_cannotintventry", "uendtime"),
                TSCBaseUtils.getSelPropDot("tspr_canintventry", "indexdate"),
                TSCBaseUtils.getSelPropDot("tspr_canintventry", "starttime"),
                TSCBaseUtils.getSelPropDot("tspr_canintventry", "endtime")
        ), qFilter1.toArray());
    }

}
