/*
 * Checks the shared utilities: DateUtils day, month and age arithmetic, including a
 * daylight-saving day; MathUtils rounding and size spans; phone, email and digit checks with phone
 * masking; and the entry names ZipUtils writes. The date test changes the JVM-wide default time
 * zone, so the zone is saved when each test instance is made and restored after every test.
 */
package com.study.vascular.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {
    /**
     * JUnit makes a new instance for each test, so this holds the zone as it was before that test
     * ran.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void daysStartAtLocalMidnightAlsoAcrossDaylightSaving() {
        // The zone is set before anything is parsed, so all dates below are Berlin wall-clock
        // times.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        long noon = DateUtils.parse("2026-03-29 12:00", "yyyy-MM-dd HH:mm"); // 23-hour day
        // The day starts at local midnight. Subtracting a fixed 12 hours from noon would give
        // 23:00 of the previous day, because the clocks skip an hour that morning.
        assertEquals(DateUtils.parse("2026-03-29", "yyyy-MM-dd"), DateUtils.getDayStart(noon));
        // The end is one millisecond before the next midnight, which here falls only 23 hours
        // after the start.
        assertEquals(DateUtils.parse("2026-03-30", "yyyy-MM-dd") - 1, DateUtils.getDayEnd(noon));
        // Noon to 00:30 the next day is 12.5 hours apart but counts as 1 day, because calendar
        // days are compared, not 24-hour spans.
        assertEquals(1, DateUtils.getDaysBetween(DateUtils.parse("2026-03-30 00:30", "yyyy-MM-dd HH:mm"), noon));
        assertEquals("2026-03-01", DateUtils.toDateString(DateUtils.getMonthStart(noon)));
        assertEquals("2026-03-31 23:59:59", DateUtils.formatDateTime(DateUtils.getMonthEnd(noon)));
        // Unparsable text gives 0 instead of an exception.
        assertEquals(0, DateUtils.parse("not a date", "yyyy-MM-dd"));
    }

    @Test
    public void ageCountsFullYearsUpToTheBirthday() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // A 1 January birthday has always been reached by today, so exactly 30 full years have
        // passed.
        assertEquals(30, DateUtils.calcAge((year - 30) + "-01-01"));
        c.add(Calendar.DAY_OF_MONTH, 1); // birthday tomorrow: not yet 30
        // The Chinese year-month-day form is used here. The year offset covers 31 December:
        // tomorrow is 1 January of the next year, so the birth year becomes year − 29 and the
        // expected age is still 29.
        String tomorrow = String.format("%d年%d月%d日", year - 30 + (c.get(Calendar.YEAR) - year),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(29, DateUtils.calcAge(tomorrow));
        // Unparsable text gives −1.
        assertEquals(-1, DateUtils.calcAge("unknown"));
    }

    @Test
    public void valuesRoundToOneDecimalAndNumbersAreSized() {
        // A half rounds up: 6.25 gives 6.3, 6.249 gives 6.2, and 9.96 carries over to 10.0. 6.25
        // is exact as a float, so this is a true tie.
        assertEquals(6.3f, MathUtils.round(6.25f), 0f);
        assertEquals(6.2f, MathUtils.round(6.249f), 0f);
        assertEquals(10.0f, MathUtils.round(9.96f), 0f);
        // Characters 4 up to but not including 7 of "PWV 7.5m/s" are "7.5", the part given size
        // 40.
        SpannableString span = MathUtils.buildSizeSpan("PWV 7.5m/s", 4, 7, 40);
        AbsoluteSizeSpan size = span.getSpans(0, span.length(), AbsoluteSizeSpan.class)[0];
        assertEquals(4, span.getSpanStart(size));
        assertEquals(7, span.getSpanEnd(size));
        assertEquals(40, size.getSize());
    }

    @Test
    public void phoneNumbersAndEmailAddressesAreChecked() {
        assertTrue(PhoneChecker.isPhoneNumber("13812345678"));
        // The prefix "12" is refused even at full length, and ten digits are too short.
        assertFalse(PhoneChecker.isPhoneNumber("12812345678"));
        assertFalse(PhoneChecker.isPhoneNumber("1381234567"));
        assertTrue(PhoneChecker.isInputValid("13812345678"));
        // isInputValid refuses a letter even in an otherwise digit string.
        assertFalse(PhoneChecker.isInputValid("1381234567a"));
        assertTrue(ContactValidator.isEmail("ann.lee@example.org"));
        // An address whose domain has no dot is refused.
        assertFalse(ContactValidator.isEmail("ann.lee@example"));
        assertFalse(TextCheckUtils.isAllDigits("12a"));
        assertEquals("", PhoneMasker.maskPhone(""));
    }

    @Test
    public void zipHoldsFilesAndFoldersUnderTheirNames() throws Exception {
        File logs = folder.newFolder("xlogs");
        Files.write(new File(logs, "app.log").toPath(), "line".getBytes());
        File image = folder.newFile("a.jpg");
        String zip = new File(folder.getRoot(), "out.zip").getPath();
        // The flag is checked right after zipFiles returns, so the callback must have run before
        // then.
        boolean[] ok = {false};
        ZipUtils.zipFiles(Arrays.asList(logs.getPath(), image.getPath()), zip, new ZipUtils.ZipCallback() {
            @Override
            public void onSuccess() {
                ok[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        assertTrue(ok[0]);
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(file.entries())) {
                names.add(entry.getName());
            }
        }
        // A folder is stored as its name with a trailing slash, followed by its files under that
        // name. Plain files sit at the root under their own names, and entries follow the order of
        // the input list.
        assertEquals(Arrays.asList("xlogs/", "xlogs/app.log", "a.jpg"), names);
    }
}
