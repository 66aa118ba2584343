/*
 * Does the host's part for SetAbleInterviewTimeHelper: puts users, interviewer files and meetings
 * into the stand-ins, then calls each of the helper's jobs and prints what it gives back.
 */
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.intv.service.calendar.SetAbleInterviewTimeHelper;
import kd.tsc.tspr.common.entity.intv.calendar.SetAbleInterviewTimeReqParam;
import kd.tsc.tsrbd.common.utils.DateUtils;
import meeting.MeetingService;

/**
 * Exercises each job of SetAbleInterviewTimeHelper once, in an order where later jobs read what
 * earlier ones wrote, so reordering the steps changes what is printed.
 */
public class CalendarExample {

    public static void main(String[] args) {
        // Each helper is made for the entity name that BosUserServiceHelper and IntvFileHelper
        // query, so the users and files saved here are the ones those lookups find later.
        HRBaseServiceHelper users = new HRBaseServiceHelper("bos_user");
        HRBaseServiceHelper files = new HRBaseServiceHelper("tsrbd_intvfile");
        // Users 11, 12 and 13 each get the open id "open-<id>", by which meeting participants are
        // matched to users; only 11 and 12 get an interviewer file, so 13 is a user but not an
        // interviewer.
        for (long userId = 11L; userId <= 13L; userId++) {
            DynamicObject user = users.generateEmptyDynamicObject();
            user.set("id", userId);
            user.set("openid", "open-" + userId);
            users.saveOne(user);
            if (userId < 13L) {
                DynamicObject file = files.generateEmptyDynamicObject();
                file.set("userid", userId);
                files.saveOne(file);
            }
        }
        LocalDate today = LocalDate.now();
        SetAbleInterviewTimeHelper helper = SetAbleInterviewTimeHelper.getInstance();

        // Asking twice for 11 should give the same id, and the first call makes the calendar that
        // the next line reads at index 0; for an interviewer without a calendar the array is
        // empty, as the test asserts for user 112.
        long pkId = SetAbleInterviewTimeHelper.getAbleInterviewTimePagePkId(11L);
        print("1. calendar id, twice", Arrays.asList(pkId, SetAbleInterviewTimeHelper.getAbleInterviewTimePagePkId(11L)));
        DynamicObject calendar = SetAbleInterviewTimeHelper.getSetAbleInterviewTime(11L)[0];
        // Three available entries, on today, today+1 and today+2, each from 09:00 to 12:00, with
        // indexdate at midnight marking the entry's day.
        for (int day = 0; day < 3; day++) {
            DynamicObject entry = calendar.getDynamicObjectCollection("tspr_canintventry").addNew();
            entry.set("indexdate", date(today.plusDays(day), LocalTime.MIDNIGHT));
            entry.set("starttime", date(today.plusDays(day), LocalTime.of(9, 0)));
            entry.set("endtime", date(today.plusDays(day), LocalTime.of(12, 0)));
        }
        SetAbleInterviewTimeHelper.save(calendar);
        SetAbleInterviewTimeHelper.saveAll(new DynamicObject[]{SetAbleInterviewTimeHelper.getEmptyInterviewCalendar(12L)});
        print("1. calendars of 11 and 12", SetAbleInterviewTimeHelper.queryIntvCalendar("id,interviewer,tipendtime,enable",
                new QFilter("interviewer.id", "in", Arrays.asList(11L, 12L))));

        // meeting-1 runs tomorrow from 14:00 to 15:00 for 11 and 13; since 13 has no interviewer
        // file, only 11 should get an unavailable entry for it.
        MeetingService.putMeeting("meeting-1", millis(today.plusDays(1), LocalTime.of(14, 0)),
                millis(today.plusDays(1), LocalTime.of(15, 0)), "open-11", "open-13");
        // meeting-2 runs from today+3 10:00 to today+4 18:00, so the sync should write one
        // unavailable entry for each of the two days it touches, for both 11 and 12.
        MeetingService.putMeeting("meeting-2", millis(today.plusDays(3), LocalTime.of(10, 0)),
                millis(today.plusDays(4), LocalTime.of(18, 0)), "open-11", "open-12");
        helper.queryYzjDetailAndSetCantIntv("meeting-1");
        helper.queryYzjDetailAndSetCantIntv("meeting-2");
        // An id the meeting service does not know should write nothing, as
        // meetingSyncWritesNothingForABlankIdOrAnUnknownMeeting asserts.
        helper.queryYzjDetailAndSetCantIntv("meeting-unknown");

        SetAbleInterviewTimeReqParam param = new SetAbleInterviewTimeReqParam();
        param.setInterviewerId(11L);
        param.setStartTime(date(today, LocalTime.MIDNIGHT));
        // The range from today 00:00 to tomorrow 00:00 keeps entries dated on either bound, so
        // today's and tomorrow's entries come back and the one on today+2 does not.
        param.setEndTime(date(today.plusDays(1), LocalTime.MIDNIGHT));
        print("2. available, today and tomorrow", SetAbleInterviewTimeHelper.getInterviewerAbleTime(param));
        print("2. available rows", SetAbleInterviewTimeHelper.getInterviewerAbleTimeOriginArray(param));
        // Widened to a week so the unavailable lists take in the meeting entries of tomorrow,
        // today+3 and today+4.
        param.setEndTime(date(today.plusDays(7), LocalTime.MIDNIGHT));
        print("3. unavailable, this week", SetAbleInterviewTimeHelper.getInterviewerUnAbleTime(param));
        print("3. unavailable rows", SetAbleInterviewTimeHelper.getInterviewerUnAbleTimeOriginArray(param));
        print("4. both lists of 11 and 12", SetAbleInterviewTimeHelper.getInterviewerTime(Arrays.asList(11L, 12L), new Date()));
        print("5. next two weeks", SetAbleInterviewTimeHelper.getNearTwoWeekInterviewerAbleTime(11L));
        print("5. set for 11, for 12", Arrays.asList(SetAbleInterviewTimeHelper.nearWeekHasSet(11L),
                SetAbleInterviewTimeHelper.nearWeekHasSet(12L)));

        // On a Wednesday, getNextWeekSunday gives the Sunday 11 days later at 23:59:59.999999999
        // (4 days to this week's Sunday plus one week); the header printed next should show it as
        // tipendtime.
        SetAbleInterviewTimeHelper.updateNoPromptForWeek(11L, DateUtils.getNextWeekSunday(LocalDateTime.now()));
        print("6. header data", helper.getInterviewTimeMainData(11L));

        // Reloaded so that the object carries the unavailable entries the meeting sync wrote after
        // the first load; saving the earlier object would write back its older entry lists.
        calendar = SetAbleInterviewTimeHelper.getSetAbleInterviewTime(11L)[0];
        SetAbleInterviewTimeHelper.clearData(calendar, Set.of(today));
        SetAbleInterviewTimeHelper.save(calendar);
        print("7. available after clearing today", SetAbleInterviewTimeHelper.getSetAbleInterviewTime(11L)[0]
                .getDynamicObjectCollection("tspr_canintventry"));

        // This span should split into three day periods: the first runs from 10:00 to 22:00, the
        // next starts at 08:00, and the last ends at 11:00 on today+2.
        print("8. day periods", SetAbleInterviewTimeHelper.getAbleInterviewTimePeriod(
                LocalDateTime.of(today, LocalTime.of(10, 0)), LocalDateTime.of(today.plusDays(2), LocalTime.of(11, 0))));

        // 13 got no calendar from the meeting sync, because it has no interviewer file, so it
        // should add nothing here.
        print("9. unavailable after meeting sync", SetAbleInterviewTimeHelper.getInterviewerTime(Arrays.asList(11L, 12L, 13L), new Date()));
        // Only meeting-2's unavailable entries should go, leaving meeting-1's entry and the
        // available entries in place.
        helper.deleteById("meeting-2");
        print("10. unavailable after deleting meeting-2", SetAbleInterviewTimeHelper.getInterviewerTime(Arrays.asList(11L, 12L), new Date()));
    }

    private static Date date(LocalDate day, LocalTime time) {
        return DateUtils.getDateByLocalDateTime(LocalDateTime.of(day, time));
    }

    /**
     * Epoch milliseconds are the form that putMeeting takes for a meeting's start and end.
     */
    private static long millis(LocalDate day, LocalTime time) {
        return date(day, time).getTime();
    }

    private static void print(String job, Object result) {
        // The minute-precision format drops seconds, so the 23:59:59.999 tip end time prints as
        // 23:59.
        System.out.println(job + ": " + JSON.toJSONStringWithDateFormat(result, "yyyy-MM-dd HH:mm"));
    }
}
