/*
 * Asserts the labels _F.getSessionName returns for several type codes and class levels, building
 * each year argument from today's date with yearFor so that the expected level holds whenever the
 * tests run.
 */
package cn.ralsavia.ansmip.util;

import java.util.Calendar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class _FTest {

    /** The entry year (year - schoolYear) whose class is at the given level today: a level lasts a school year (Sep to Aug). */
    private static int yearFor(int level, double schoolYear) {
        Calendar now = Calendar.getInstance();
        // Months count from zero, so month + 1 >= 9 picks September to December; from January to
        // August the school year began in the previous calendar year.
        int schoolYearStart = now.get(Calendar.YEAR) - (now.get(Calendar.MONTH) + 1 >= 9 ? 0 : 1);
        // Example: a school year starting in year Y, with level 3 and schoolYear 3.0, gives Y + 1
        // - 3 + 3 = Y + 1.
        return (int) (schoolYearStart + 1 - level + schoolYear);
    }

    @Test
    public void sessionNameHasStagePrefixForTypesZeroToThreeOnly() {
        int year = yearFor(3, 3.0);
        assertEquals("小学三", _F.getSessionName(0, year, 3.0));
        assertEquals("初中三", _F.getSessionName(1, year, 3.0));
        assertEquals("高中三", _F.getSessionName(2, year, 3.0));
        assertEquals("特殊三", _F.getSessionName(3, year, 3.0));
        assertEquals("三", _F.getSessionName(4, year, 3.0));
    }

    @Test
    public void sessionLevelInChineseFromOneToTenElseDigits() {
        assertEquals("初中一", _F.getSessionName(1, yearFor(1, 6.0), 6.0));
        assertEquals("初中十", _F.getSessionName(1, yearFor(10, 6.0), 6.0));
        assertEquals("初中11", _F.getSessionName(1, yearFor(11, 6.0), 6.0));
        assertEquals("初中0", _F.getSessionName(1, yearFor(0, 6.0), 6.0));
    }
}
