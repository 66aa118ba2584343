package kd.tsc.tspr.business.domain.intv.service.calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.common.entity.intv.calendar.AbleInterviewTimePeriod;
import kd.tsc.tspr.common.entity.intv.calendar.SetAbleInterviewTimeReqParam;
import kd.tsc.tsrbd.common.utils.DateUtils;
import meeting.MeetingService;

class SetAbleInterviewTimeHelperTest {

    /**
     * A fixed day keeps the range tests independent of today; only the near-week test, which
     * depends on the real week, uses LocalDate.now().
     */
    private static final LocalDate DAY = LocalDate.of(2030, 3, 4);

    private final SetAbleInterviewTimeHelper helper = SetAbleInterviewTimeHelper.getInstance();

    @Test
    void openCalendarGivesTheSameCalendarTwice() {
        long pkId = SetAbleInterviewTimeHelper.getAbleInterviewTimePagePkId(101L);
        assertEquals(pkId, SetAbleInterviewTimeHelper.getAbleInterviewTimePagePkId(101L));
        DynamicObject[] calendars = SetAbleInterviewTimeHelper.queryIntvCalendar("id,enable,tipendtime",
                new QFilter("interviewer.id", "=", 101L));
        assertEquals(1, calendars.length);
        assertEquals(pkId, calendars[0].getLong("id"));
        assertEquals("1", calendars[0].getString("enable"));
        assertTrue(calendars[0].getDate("tipendtime").before(new Date()));
    }

    @Test
    void ableTimeKeepsBothBoundsAndCutsEntriesToTheRange() {
        // The range DAY..DAY+1 at midnight keeps the entries of both bound days and cuts DAY+2, so
        // 2 of the 3 entries remain.
        calendar(102L, "tspr_canintventry", "", DAY, DAY.plusDays(1), DAY.plusDays(2));
        SetAbleInterviewTimeReqParam param = range(102L, DAY, DAY.plusDays(1));
        DynamicObject[] calendars = SetAbleInterviewTimeHelper.getInterviewerAbleTime(param);
        assertEquals(1, calendars.length);
        assertEquals(2, calendars[0].getDynamicObjectCollection("tspr_canintventry").size());
        // The flat form gives one row per kept entry, in entry order, with the entry fields on the
        // row itself.
        DynamicObject[] rows = SetAbleInterviewTimeHelper.getInterviewerAbleTimeOriginArray(param);
        assertEquals(Arrays.asList(date(DAY), date(DAY.plusDays(1))),
                Arrays.stream(rows).map(row -> row.getDate("indexdate")).collect(Collectors.toList()));
        // A range that holds no entry gives no calendar at all, not a calendar with an empty list.
        assertEquals(0, SetAbleInterviewTimeHelper.getInterviewerAbleTime(range(102L, DAY.plusDays(3), DAY.plusDays(4))).length);
    }

    @Test
    void unAbleTimeKeepsBothBoundsAndCutsEntriesToTheRange() {
        // The same check on the unavailable list, whose fields carry the prefix u; the range
        // DAY+1..DAY+2 keeps the last two of the three entries.
        calendar(103L, "tspr_cannotintventry", "u", DAY, DAY.plusDays(1), DAY.plusDays(2));
        SetAbleInterviewTimeReqParam param = range(103L, DAY.plusDays(1), DAY.plusDays(2));
        assertEquals(2, SetAbleInterviewTimeHelper.getInterviewerUnAbleTime(param)[0]
                .getDynamicObjectCollection("tspr_cannotintventry").size());
        DynamicObject[] rows = SetAbleInterviewTimeHelper.getInterviewerUnAbleTimeOriginArray(param);
        assertEquals(Arrays.asList(date(DAY.plusDays(1)), date(DAY.plusDays(2))),
                Arrays.stream(rows).map(row -> row.getDate("uindexdate")).collect(Collectors.toList()));
    }

    @Test
    void interviewerTimeGivesBothListsOfEachInterviewer() {
        // 104 has only an available entry and 105 only unavailable ones, so each returned calendar
        // shows its own list: one row for 104 and two for 105.
        calendar(104L, "tspr_canintventry", "", DAY);
        calendar(105L, "tspr_cannotintventry", "u", DAY, DAY.plusDays(1));
        DynamicObject[] calendars = SetAbleInterviewTimeHelper.getInterviewerTime(Arrays.asList(104L, 105L), new Date());
        assertEquals(2, calendars.length);
        assertEquals(1, calendars[0].getDynamicObjectCollection("tspr_canintventry").size());
        assertEquals(2, calendars[1].getDynamicObjectCollection("tspr_cannotintventry").size());
    }

    @Test
    void nearWeekHasSetOnlyWithAnEntryBeforeNextWeeksSunday() {
        // getNextWeekSunday lands 7 to 13 days ahead, at the end of that day, so an entry tomorrow
        // always falls inside the near window and one at today+15 always falls after it, whatever
        // weekday the test runs on.
        calendar(106L, "tspr_canintventry", "", LocalDate.now().plusDays(1));
        calendar(107L, "tspr_canintventry", "", LocalDate.now().plusDays(15));
        assertEquals(1, SetAbleInterviewTimeHelper.getNearTwoWeekInterviewerAbleTime(106L).length);
        assertTrue(SetAbleInterviewTimeHelper.nearWeekHasSet(106L));
        assertFalse(SetAbleInterviewTimeHelper.nearWeekHasSet(107L));
    }

    @Test
    void updateNoPromptForWeekStoresTheTipEndTime() {
        // Opens the calendar first so that there is a header record for the tip end time update to
        // change.
        SetAbleInterviewTimeHelper.getAbleInterviewTimePagePkId(108L);
        LocalDateTime tipEnd = LocalDateTime.of(DAY, LocalTime.NOON);
        SetAbleInterviewTimeHelper.updateNoPromptForWeek(108L, tipEnd);
        // The header read back gives the interviewer as a plain id through getLong, and the stored
        // tip end equals tipEnd converted in the system zone.
        DynamicObject mainData = helper.getInterviewTimeMainData(108L);
        assertEquals(108L, mainData.getLong("interviewer"));
        assertEquals(DateUtils.getDateByLocalDateTime(tipEnd), mainData.getDate("tipendtime"));
    }

    @Test
    void clearDataDropsOnlyTheGivenDays() {
        DynamicObject calendar = calendar(109L, "tspr_canintventry", "", DAY, DAY.plusDays(1), DAY.plusDays(2));
        // Clearing changes only the object in hand; the stored calendar changes with the save, and
        // the reload then shows DAY+1 alone.
        SetAbleInterviewTimeHelper.clearData(calendar, Set.of(DAY, DAY.plusDays(2)));
        SetAbleInterviewTimeHelper.save(calendar);
        assertEquals(List.of(date(DAY.plusDays(1))), dates(109L, "tspr_canintventry", "indexdate"));
    }

    @Test
    void periodsSplitASpanIntoDays() {
        LocalDateTime start = LocalDateTime.of(DAY, LocalTime.of(10, 0));
        // From 10:00 on DAY to 09:00 on DAY+2: the first period starts at the given start and ends
        // at 22:00, the middle one is dated DAY+1 at midnight and starts at 08:00, and the last
        // ends at the given end.
        List<AbleInterviewTimePeriod> periods = SetAbleInterviewTimeHelper.getAbleInterviewTimePeriod(start,
                LocalDateTime.of(DAY.plusDays(2), LocalTime.of(9, 0)));
        assertEquals(3, periods.size());
        assertEquals(DateUtils.getDateByLocalDateTime(start), periods.get(0).getStartTime());
        assertEquals(DateUtils.getDateByLocalDateTime(LocalDateTime.of(DAY, LocalTime.of(22, 0))), periods.get(0).getEndTime());
        assertEquals(DateUtils.getDateByLocalDateTime(LocalDateTime.of(DAY.plusDays(1), LocalTime.of(8, 0))), periods.get(1).getStartTime());
        assertEquals(date(DAY.plusDays(1)), periods.get(1).getDate());
        assertEquals(DateUtils.getDateByLocalDateTime(LocalDateTime.of(DAY.plusDays(2), LocalTime.of(9, 0))), periods.get(2).getEndTime());
        // Moving the end to 11:00 still gives three periods, so the count follows the days the
        // span touches and not the hours in its last day.
        assertEquals(3, SetAbleInterviewTimeHelper.getAbleInterviewTimePeriod(start,
                LocalDateTime.of(DAY.plusDays(2), LocalTime.of(11, 0))).size());
    }

    @Test
    void meetingSyncWritesUnavailableEntriesForInterviewersWithAFile() {
        // 110 and 111 have interviewer files and 112 does not; only 111's calendar is opened
        // beforehand, so 110's calendar must come from the sync itself.
        user(110L, true);
        user(111L, true);
        user(112L, false);
        SetAbleInterviewTimeHelper.getAbleInterviewTimePagePkId(111L);
        // sync-1 is one hour on DAY; sync-2 runs from DAY+1 10:00 to DAY+3 09:00 and so touches
        // three days.
        MeetingService.putMeeting("sync-1", millis(DAY, 14), millis(DAY, 15), "open-110", "open-111", "open-112");
        MeetingService.putMeeting("sync-2", millis(DAY.plusDays(1), 10), millis(DAY.plusDays(3), 9), "open-110");
        helper.queryYzjDetailAndSetCantIntv("sync-1");
        helper.queryYzjDetailAndSetCantIntv("sync-2");

        DynamicObjectCollection entries = SetAbleInterviewTimeHelper.getSetAbleInterviewTime(110L)[0]
                .getDynamicObjectCollection("tspr_cannotintventry");
        // 110 gets one row for sync-1 and one for each day of sync-2, each tagged in channelid
        // with its meeting id, in the order the syncs ran.
        assertEquals(List.of("sync-1", "sync-2", "sync-2", "sync-2"), entries.stream().map(entry -> entry.getString("channelid")).collect(Collectors.toList()));
        assertEquals(List.of(date(DAY), date(DAY.plusDays(1)), date(DAY.plusDays(2)), date(DAY.plusDays(3))),
                entries.stream().map(entry -> entry.getDate("uindexdate")).collect(Collectors.toList()));
        // The row keeps the meeting's own end time, not the end of the day, and rows written by
        // the sync carry datasource "0".
        assertEquals(new Date(millis(DAY, 15)), entries.get(0).getDate("uendtime"));
        assertEquals("0", entries.get(0).getString("datasource"));
        // Two syncs still leave 110 with a single calendar, not one per meeting.
        assertEquals(1, SetAbleInterviewTimeHelper.getSetAbleInterviewTime(110L).length);
        DynamicObject[] calendars = SetAbleInterviewTimeHelper.getSetAbleInterviewTime(111L);
        assertEquals(1, calendars.length);
        // 111's existing calendar gains only sync-1's row, because 111 is not in sync-2.
        assertEquals(1, calendars[0].getDynamicObjectCollection("tspr_cannotintventry").size());
        // 112 is a participant but has no interviewer file, so it gets no calendar.
        assertEquals(0, SetAbleInterviewTimeHelper.getSetAbleInterviewTime(112L).length);
    }

    @Test
    void meetingSyncWritesNothingForABlankIdOrAnUnknownMeeting() {
        user(113L, true);
        // Neither a blank id nor an id the meeting service does not know may create a calendar,
        // even for a user who has a file.
        helper.queryYzjDetailAndSetCantIntv("");
        helper.queryYzjDetailAndSetCantIntv("no-such-meeting");
        assertEquals(0, SetAbleInterviewTimeHelper.getSetAbleInterviewTime(113L).length);
    }

    @Test
    void deleteByIdRemovesOnlyThatMeetingsEntries() {
        user(114L, true);
        calendar(114L, "tspr_canintventry", "", DAY);
        MeetingService.putMeeting("delete-1", millis(DAY, 9), millis(DAY, 10), "open-114");
        MeetingService.putMeeting("delete-2", millis(DAY.plusDays(1), 9), millis(DAY.plusDays(1), 10), "open-114");
        helper.queryYzjDetailAndSetCantIntv("delete-1");
        helper.queryYzjDetailAndSetCantIntv("delete-2");
        // Deleting delete-1 removes only that meeting's unavailable row; delete-2's row and the
        // available entry on DAY stay.
        helper.deleteById("delete-1");
        assertEquals(List.of(date(DAY.plusDays(1))), dates(114L, "tspr_cannotintventry", "uindexdate"));
        assertEquals(List.of(date(DAY)), dates(114L, "tspr_canintventry", "indexdate"));
    }

    private static void user(long userId, boolean withFile) {
        HRBaseServiceHelper users = new HRBaseServiceHelper("bos_user");
        DynamicObject user = users.generateEmptyDynamicObject();
        user.set("id", userId);
        user.set("openid", "open-" + userId);
        users.saveOne(user);
        if (withFile) {
            HRBaseServiceHelper files = new HRBaseServiceHelper("tsrbd_intvfile");
            DynamicObject file = files.generateEmptyDynamicObject();
            file.set("userid", userId);
            files.saveOne(file);
        }
    }

    /**
     * The interviewer's calendar with an entry on each day, its fields named with the prefix.
     */
    private static DynamicObject calendar(long interviewerId, String entryName, String prefix, LocalDate... days) {
        // Opening first makes the calendar exist, so the read below has an element at index 0.
        SetAbleInterviewTimeHelper.getAbleInterviewTimePagePkId(interviewerId);
        DynamicObject calendar = SetAbleInterviewTimeHelper.getSetAbleInterviewTime(interviewerId)[0];
        for (LocalDate day : days) {
            DynamicObject entry = calendar.getDynamicObjectCollection(entryName).addNew();
            entry.set(prefix + "indexdate", date(day));
            // Each entry runs from 09:00 to 10:00 on its day, with the index date at midnight.
            entry.set(prefix + "starttime", new Date(millis(day, 9)));
            entry.set(prefix + "endtime", new Date(millis(day, 10)));
        }
        // Stores the calendar with its new entries; the returned object can still be changed and
        // saved again, as clearDataDropsOnlyTheGivenDays does.
        SetAbleInterviewTimeHelper.saveAll(new DynamicObject[]{calendar});
        return calendar;
    }

    private static List<Date> dates(long interviewerId, String entryName, String field) {
        // Reads the stored calendar, not the caller's object, so the result shows only what was
        // saved.
        return SetAbleInterviewTimeHelper.getSetAbleInterviewTime(interviewerId)[0].getDynamicObjectCollection(entryName)
                .stream().map(entry -> entry.getDate(field)).collect(Collectors.toList());
    }

    private static SetAbleInterviewTimeReqParam range(long interviewerId, LocalDate start, LocalDate end) {
        SetAbleInterviewTimeReqParam param = new SetAbleInterviewTimeReqParam();
        param.setInterviewerId(interviewerId);
        param.setStartTime(date(start));
        param.setEndTime(date(end));
        return param;
    }

    /**
     * Midnight of the day in the system zone, the form that the index date fields hold.
     */
    private static Date date(LocalDate day) {
        return DateUtils.getDateByLocalDateTime(day.atStartOfDay());
    }

    private static long millis(LocalDate day, int hour) {
        return DateUtils.getDateByLocalDateTime(day.atTime(hour, 0)).getTime();
    }
}
