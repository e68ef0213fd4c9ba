/*
 * Checks three things: values written through SPUtil's chained putters can still be read after
 * SPUtil.init runs again, the getters return defaults for keys never written, and TimeUtils builds
 * the expected strings from milliseconds.
 */
package com.elmemex.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The key/value store and the time labels the screens show. */
@RunWith(RobolectricTestRunner.class)
public class BaseUtilTest {

    @Test
    public void loginFlagsSurviveARestartAndUnsetStringsReadEmpty() {
        // LoginActivity's chained save after a successful login
        SPUtil.getInstance().putBoolean("islogin", true).putBoolean("isrememberuser", true)
                .putString("username", "13800000000").putString("userbean", "{\"msg\":\"OK\"}")
                .putInt("sort_type", 2).putLong("ad_spread_period", 30);
        SPUtil.init(RuntimeEnvironment.getApplication()); // as a new process would
        SPUtil sp = SPUtil.getInstance();
        assertTrue(sp.getBoolean("islogin"));
        assertEquals("13800000000", sp.getString("username"));
        assertEquals("{\"msg\":\"OK\"}", sp.getString("userbean"));
        assertEquals(2, sp.getInt("sort_type"));
        // The int 30 is widened to long here, matching getLong's result.
        assertEquals(30, sp.getLong("ad_spread_period"));
        // never stored: MyActivity/VipActivity compare and parse these
        assertEquals("", sp.getString("openid"));
        assertEquals("", sp.getString("logintype", ""));
        assertFalse(sp.getBoolean("isvip"));
        // An unset key returns the supplied default, which is true here; without a default, the
        // getters give "" and false.
        assertTrue(sp.getBoolean("firstTools", true));
        // MyActivity's logout writes "" and false back
        sp.putBoolean("islogin", false).putString("userbean", "");
        // Passing true as the default shows that a stored false is returned in preference to it.
        assertFalse(sp.getBoolean("islogin", true));
        assertEquals("", sp.getString("userbean"));
    }

    @Test
    public void playTimesAreHoursMinutesSecondsOfMilliseconds() {
        // Milliseconds are truncated to whole seconds, so 999 gives zero. 83 000 is 1 min 23 s,
        // and 3 723 000 is 3 723 s, which is 1 h 2 min 3 s.
        assertEquals("00:00:00", TimeUtils.millisToHHmmss(999));
        assertEquals("00:01:23", TimeUtils.millisToHHmmss(83_000)); // MediaPlayer.getDuration() is an int
        assertEquals("01:02:03", TimeUtils.millisToHHmmss(3_723_000L)); // AudioEditView times are longs
    }

    @Test
    public void rowsShowMonthDayHourMinuteOfSaveTime() {
        // The time is set in the default time zone, and the seconds are dropped from the label.
        Calendar c = Calendar.getInstance();
        c.set(2023, Calendar.MARCH, 5, 9, 7, 30);
        assertEquals("03-05 09:07", TimeUtils.timeToMMddHHmm(c.getTimeInMillis()));
    }

    @Test
    public void defaultFileNamesCarryTheDateWithoutSpacesOrColons() {
        String name = TimeUtils.getStringDate();
        // The name must be fourteen digits, the first eight being today's date as yyyyMMdd.
        assertTrue(name, name.matches("\\d{14}"));
        assertTrue(name.startsWith(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date())));
    }
}
