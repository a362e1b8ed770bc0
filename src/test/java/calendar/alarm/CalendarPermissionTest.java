/*
 * The two permission checks of CalendarUtil, called from an Activity on a host that has the
 * calendar provider stand-in and lists the library's permissions in its manifest. When the user
 * allows in the dialog, AndPermission opens its BridgeActivity to ask the system; the test plays
 * the system prompt there, and granting through ShadowApplication stands for the user's answer.
 */
package calendar.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;

import calendar.provider.LocalCalendarProvider;

import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Each callback answer is appended to results, so tests can assert both the value and how many
 * times the callback ran.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarPermissionTest {
    private Activity activity;
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() {
        // permissionDenied is static and outlives a test, so it is cleared first; a refusal
        // recorded by one test would otherwise make later checks answer false without a dialog.
        CalendarUtil.permissionDenied = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.setupContentProvider(LocalCalendarProvider.class, CalendarContract.AUTHORITY);
        // Lists both calendar permissions as requested in the package info, so the app declares
        // what it asks for; nothing is granted here, so each test starts with them denied.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .requestedPermissions = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    }

    private void grantCalendar() {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    /**
     * Clicks a button on the newest alert dialog, then drains the main looper so the click handler
     * and any callback finish before the assertions.
     */
    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * AndPermission starts its BridgeActivity from a thread of its own, and reports after a
     * background check; both are waited for, up to five seconds each.
     */
    private void answerSystemPrompt(boolean allow) throws InterruptedException {
        Intent request = null;
        // Polls every 10 ms, up to 500 times, for the activity start that the request posts from
        // another thread.
        for (int i = 0; i < 500 && request == null; i++) {
            Thread.sleep(10);
            request = shadowOf(activity).getNextStartedActivity();
        }
        // Setting up the bridge activity makes it issue the permission request, which Robolectric
        // records instead of showing a prompt.
        Activity bridge = Robolectric.buildActivity(BridgeActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(bridge).getLastRequestedPermission();
        if (allow) {
            // The grant happens before the result is delivered, so the library's follow-up check
            // sees the new state.
            grantCalendar();
        }
        // An empty grant array is passed, and the answer still follows the state set above, so the
        // outcome comes from the permission check, not from this array.
        bridge.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
        // Keeps idling the main looper until the callback adds an answer, for up to 500 rounds of
        // 10 ms.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void readCheckAnswersTrueAtOnceWhenGranted() {
        grantCalendar();
        // With the permissions already granted, the callback runs exactly once, before
        // checkReadPermission returns.
        CalendarUtil.checkReadPermission(activity, false, results::add);
        assertEquals(List.of(true), results);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void writeCheckAnswersTrueAtOnceWhenGranted() {
        grantCalendar();
        CalendarUtil.checkWritePermission(activity, false, results::add);
        assertEquals(List.of(true), results);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dialogMessageFollowsAdapterLevelOK() {
        // The boolean argument picks the dialog message: true and false give different texts,
        // which are told apart by their opening words below.
        CalendarUtil.checkReadPermission(activity, true, results::add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("「保质期清单」申请使用日历权限", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("检测到云端数据和本地数据不一致"));

        CalendarUtil.checkWritePermission(activity, false, results::add);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("该权限用于向系统日历中添加和修改提醒事件信息"));
        // A dialog on screen means no answer yet; the callback waits for a button.
        assertTrue(results.isEmpty());
    }

    @Test
    public void allowThenGrantedAnswersTrue() throws InterruptedException {
        CalendarUtil.checkReadPermission(activity, false, results::add);
        click(AlertDialog.BUTTON_POSITIVE);
        answerSystemPrompt(true);
        assertEquals(List.of(true), results);
        // Granting after allowing leaves permissionDenied false.
        assertFalse(CalendarUtil.permissionDenied);
    }

    @Test
    public void allowThenStillDeniedAnswersFalseAndIsRemembered() throws InterruptedException {
        CalendarUtil.checkWritePermission(activity, false, results::add);
        click(AlertDialog.BUTTON_POSITIVE);
        answerSystemPrompt(false);
        assertEquals(List.of(false), results);
        // Allowing in the dialog while the permissions stay denied sets permissionDenied to true.
        assertTrue(CalendarUtil.permissionDenied);
    }

    @Test
    public void refusalAnswersFalseAndTheNextCheckShowsNoDialog() {
        CalendarUtil.checkReadPermission(activity, false, results::add);
        // Declining in the dialog answers false at once, with no system prompt.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of(false), results);

        // Clears the record of shown dialogs, so the null check below proves the second call
        // showed none.
        ShadowDialog.reset();
        // This is the write check, yet the earlier refusal of the read check also stops it; it
        // answers false at once.
        CalendarUtil.checkWritePermission(activity, false, results::add);
        assertEquals(List.of(false, false), results);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
