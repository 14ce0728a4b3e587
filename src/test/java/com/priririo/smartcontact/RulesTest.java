/*
 * Checks three helpers under Robolectric, which supplies Activity, Manifest and the shadows the
 * permission test inspects: operator lookup from a dialled number, the short text for how long ago
 * a call was, and permission status and requests. The permission test runs in order, since each
 * step changes what the shadow package manager or application reports before the next status is
 * read.
 */
package com.priririo.smartcontact;

import android.Manifest;
import android.app.Activity;

import com.priririo.smartcontact.data.OperatorData;
import com.priririo.smartcontact.utils.DateUtil;
import com.priririo.smartcontact.utils.PermissionLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that the jobs rest on: operator prefixes, easy dates and permission checks. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Milliseconds: MINUTE is 60,000 and DAY is 24 × 60 × 60,000 = 86,400,000.
     */
    private static final long MINUTE = 60000, DAY = 24 * 60 * MINUTE;

    @Test
    public void operatorPrefixes_stripPunctuationAndRejectShortOrForeignNumbers() {
        assertEquals("cootel", OperatorData.getOperatorByPhoneNumber("(038) 555-666").getLogo());
        assertEquals("qb", OperatorData.getOperatorByPhoneNumber("+855-13-555-6666").getLogo());
        assertNull(OperatorData.getOperatorByPhoneNumber("0123"));
        assertNull(OperatorData.getOperatorByPhoneNumber("855 13 5556"));
        // Same length as 012 345 678 but without the leading zero, and still expected to give
        // null.
        assertNull(OperatorData.getOperatorByPhoneNumber("112 345 678"));
    }

    @Test
    public void easyDate_describesTheTimeSinceACall() {
        // Read once, with each case well inside its range (30 s, 5 min, 180 min and so on), so the
        // few milliseconds before getEasyDate reads the clock cannot carry a case across a
        // boundary.
        long now = System.currentTimeMillis();
        assertEquals("", DateUtil.getEasyDate(0L));
        assertEquals("now", DateUtil.getEasyDate(now - 30000));
        assertEquals("5m ago", DateUtil.getEasyDate(now - 5 * MINUTE));
        assertEquals("3h ago", DateUtil.getEasyDate(now - 180 * MINUTE));
        assertEquals("2d ago", DateUtil.getEasyDate(now - 2 * DAY));
        assertEquals("1Mth ago", DateUtil.getEasyDate(now - 40 * DAY));
        assertEquals("1 year ago", DateUtil.getEasyDate(now - 400 * DAY));
        // The expected full date uses the same pattern and default locale, so the test holds in
        // any locale.
        assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(new Date(now - 800 * DAY)),
                DateUtil.getEasyDate(now - 800 * DAY));
    }

    @Test
    public void permissions_areRequestedOnceMissingAndReportedByStatus() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        String phone = Manifest.permission.CALL_PHONE;
        // Nothing is granted yet and no rationale is set, so the status is expected to read
        // BLOCKED.
        assertEquals(PermissionLoader.BLOCKED, PermissionLoader.getPermissionStatus(activity, phone));
        assertFalse(PermissionLoader.check(activity, phone, PermissionLoader.REQUEST_CODE_STORAGE));
        // The request code passed to check is carried into the request unchanged, whatever
        // permission is asked.
        assertEquals(PermissionLoader.REQUEST_CODE_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{phone}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(phone, true);
        assertEquals(PermissionLoader.DENIED, PermissionLoader.getPermissionStatus(activity, phone));

        shadowOf(activity.getApplication()).grantPermissions(phone);
        assertTrue(PermissionLoader.isAuthorized(activity, phone));
        assertTrue(PermissionLoader.check(activity, phone, PermissionLoader.REQUEST_CODE_STORAGE));
        assertEquals(PermissionLoader.GRANTED, PermissionLoader.getPermissionStatus(activity, phone));
    }
}
