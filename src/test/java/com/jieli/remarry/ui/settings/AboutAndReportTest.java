/*
 * Drives the about screen and the bad-info report under Robolectric with a fresh account logged
 * in, opening the about screen from settings through SettingsRun. One test reads the version,
 * follows rows by the intent each one starts, copies the contact, loads the terms page in
 * HtmlActivity, and runs the version check until its toast shows. The report tests pick a kind on
 * the wheel dialog and fill name, phone and text. They compare the reports BackendServer holds
 * under "badInfo" before and after submitting: the valid report adds one record, and the refused
 * ones leave the count unchanged.
 */
package com.jieli.remarry.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.ui.register_login.HtmlActivity;
import com.jieli.remarry.widget.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * The about screen (version, its links, the version check) and the bad-info report it opens: a
 * kind, a name, a phone number and at least five characters of text; the backend keeps the report.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutAndReportTest {

    private AboutActivity about;

    @Before
    public void setUp() {
        AndroidHost.startBackend();
        // SettingsRun.logIn gives null on success, and setUp requires that before settings opens.
        assertNull(SettingsRun.logIn(SettingsRun.newAccount(), SettingsRun.PASSWORD));
        SettingsRun.tap(SettingsRun.openSettings(), R.id.item_about_remarry);
        about = (AboutActivity) AndroidHost.follow(AboutActivity.class, 2000);
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
    }

    private String opened(int rowId) {
        SettingsRun.tap(about, rowId);
        Intent next = AndroidHost.nextStarted();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
    }

    @Test
    public void aboutShowsTheVersionOpensItsPagesAndFindsNoNewerVersion() {
        assertEquals("1.1.6", ((TextView) about.findViewById(R.id.tv_cur_version)).getText().toString());

        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.jieli.remarry", opened(R.id.item_goto_grade));
        assertEquals(BadInfoReportActivity.class.getName(), opened(R.id.item_bad_info_report));
        SettingsRun.tap(about, R.id.contact_tv);
        assertEquals("已复制微信号", SettingsRun.lastToast());

        // Taps whichever of the two terms links is visible, so the check holds for either layout.
        View terms = about.findViewById(R.id.service_tv).getVisibility() == View.VISIBLE
                ? about.findViewById(R.id.service_tv) : about.findViewById(R.id.service_hide_tv);
        SettingsRun.tap(terms);
        Activity page = AndroidHost.follow(HtmlActivity.class, 2000);
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The terms page is the app's own asset, read from the WebView shadow's last loaded URL.
        assertEquals("file:///android_asset/terms.html", shadowOf(web).getLastLoadedUrl());

        SettingsRun.tap(about, R.id.item_check_new_version);
        // The version check answers through the network, so the test waits for the toast instead
        // of asserting at once.
        SettingsRun.waitFor("the version check", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已是最新版本".equals(SettingsRun.lastToast());
            }
        });
        assertEquals(View.GONE, about.findViewById(R.id.iv_new_version_red_dot).getVisibility());
    }

    private Activity openReport() {
        SettingsRun.tap(about, R.id.item_bad_info_report);
        return AndroidHost.follow(BadInfoReportActivity.class, 2000);
    }

    /** Picks the kind rows below the first on the kind wheel and confirms it. */
    private static void pickKind(Activity report, int rows) {
        SettingsRun.tap(report, R.id.tv_select_report_type);
        // The wheel and its confirm button are both in the newest dialog, the one the kind row
        // opened.
        SettingsRun.turn((WheelView<?>) SettingsRun.latestDialog().findViewById(R.id.wheelView_dialog_single_wheel_view), 3, rows);
        SettingsRun.tap(SettingsRun.latestDialog().findViewById(R.id.btn_ok));
    }

    @Test
    public void aReportWithKindPhoneAndTextIsKeptByTheBackend() {
        Activity report = openReport();
        // The second row reads 广告骚扰 and is stored as kind 2, as the record checked below shows.
        pickKind(report, 1);
        assertEquals("广告骚扰", ((TextView) report.findViewById(R.id.tv_select_report_type)).getText().toString());
        SettingsRun.type(report, R.id.edt_real_name, "王芳");
        SettingsRun.type(report, R.id.edt_phone, "13800138000");
        SettingsRun.type(report, R.id.edt_report_detail, "有人冒充客服骗钱");
        // The counter shows characters typed against the 1500 limit; the eight-character text
        // gives 8/1500.
        assertEquals("8/1500", ((TextView) report.findViewById(R.id.tv_input_count)).getText().toString());

        // Counting before and after keeps reports from other tests out of the check.
        int before = BackendServer.reports("badInfo").size();
        SettingsRun.tap(report, R.id.btn_ok);
        SettingsRun.waitForLoading();

        assertEquals("举报成功，我们会尽快处理", SettingsRun.lastToast());
        assertTrue(report.isFinishing());
        List<String> kept = BackendServer.reports("badInfo");
        assertEquals(before + 1, kept.size());
        // The newest record joins kind, name, phone and text with '|'.
        assertEquals("2|王芳|13800138000|有人冒充客服骗钱", kept.get(kept.size() - 1));
    }

    @Test
    public void anUnfinishedReportCannotBeSentAndAWrongPhoneOrLongNameIsRefusedOnTheScreen() {
        Activity report = openReport();
        View submit = report.findViewById(R.id.btn_ok);
        SettingsRun.type(report, R.id.edt_real_name, "王芳");
        SettingsRun.type(report, R.id.edt_phone, "13800138000");
        // Submit stays disabled while the kind is unpicked, even with name and phone filled.
        assertFalse(submit.isEnabled());
        SettingsRun.type(report, R.id.edt_report_detail, "骗子骗子");
        assertFalse(submit.isEnabled());
        pickKind(report, 0);
        assertEquals("色情低俗", ((TextView) report.findViewById(R.id.tv_select_report_type)).getText().toString());
        // four characters are too few
        assertFalse(submit.isEnabled());
        // Five characters, the last one punctuation, are enough to enable submit.
        SettingsRun.type(report, R.id.edt_report_detail, "骗子骗子！");
        assertTrue(submit.isEnabled());
        // the clear icon empties the text again
        SettingsRun.tap(report, R.id.iv_clear);
        assertEquals("0/1500", ((TextView) report.findViewById(R.id.tv_input_count)).getText().toString());
        assertFalse(submit.isEnabled());

        int before = BackendServer.reports("badInfo").size();
        SettingsRun.type(report, R.id.edt_report_detail, "骗子骗子！");
        // Ten digits, refused on the screen when submit is tapped.
        SettingsRun.type(report, R.id.edt_phone, "1380013800");
        SettingsRun.tap(submit);
        assertEquals("请输入正确的手机号", SettingsRun.error(report, R.id.edt_phone));
        SettingsRun.type(report, R.id.edt_phone, "13800138000");
        // A six-character name is refused even though every character is Chinese.
        SettingsRun.type(report, R.id.edt_real_name, "欧阳娜娜娜娜");
        SettingsRun.tap(submit);
        assertEquals("请输入正确的姓名", SettingsRun.error(report, R.id.edt_real_name));

        // After 300 ms the report screen is still open and no record was added.
        AndroidHost.runFor(300);
        assertFalse(report.isFinishing());
        assertEquals(before, BackendServer.reports("badInfo").size());
    }
}
