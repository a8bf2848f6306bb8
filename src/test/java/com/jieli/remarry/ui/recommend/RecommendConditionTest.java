/*
 * Drives RecommendConditionActivity against the local backend. Each test registers a man aged 45,
 * completes his profile and logs in again, then opens the filter from the recommend tab or by
 * intent and waits out its loading dialog. The tests then work the age and single-wheel dialogs,
 * save, and compare the labels, the filter the backend saved and the next recommend list. Other
 * tests cover the VIP-only condition for a non-VIP and then a VIP, an inverted age range, and
 * not-limited bounds kept when OK is pressed unchanged.
 */
package com.jieli.remarry.ui.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.dialog.AgeRangeDialog;
import com.jieli.remarry.dialog.SingleWheelDialog;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.RecommendService;
import com.jieli.remarry.ui.payment.PayProductActivity;
import com.jieli.remarry.ui.recommend.entity.RecommendCondition;
import com.jieli.remarry.ui.recommend.widget.RecommendCard;
import com.jieli.remarry.widget.ScrollLayout;
import com.jieli.remarry.widget.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The filter job: the conditions load from /recommend/getFilter.do, change through AgeRangeDialog
 * and SingleWheelDialog, save with /recommend/saveFilter.do and shape the next list; the VIP-only
 * conditions stay locked for a non-VIP account.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendConditionTest {

    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
    }

    /** Opens the filter from the recommend tab's header, as a tap on "推荐条件" does. */
    private static RecommendConditionActivity openFilter(MainActivity main) {
        // The tab header exists only once the cards have loaded.
        RecommendHost.waitForCards(main);
        View header = main.getSupportFragmentManager().findFragmentByTag("RecommendFragment").getView();
        header.findViewById(R.id.rl_operation).performClick();
        // Waits up to 5000 ms for the header tap to start the filter screen, then until its
        // conditions are shown.
        return loaded((RecommendConditionActivity) AndroidHost.follow(RecommendConditionActivity.class, 5000));
    }

    /** Waits until the saved conditions are shown (the loading dialog is gone). */
    private static RecommendConditionActivity loaded(RecommendConditionActivity filter) {
        // The latest dialog just after the screen starts is taken to be the loading one. The
        // wait's result is ignored, so a timeout does not fail here.
        final Dialog loading = ShadowDialog.getLatestDialog();
        AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        }, 5000);
        return filter;
    }

    private static String text(RecommendConditionActivity filter, int id) {
        return RecommendHost.text(filter.getWindow().getDecorView(), id);
    }

    @SuppressWarnings("unchecked")
    private static WheelView<String> wheel(Dialog dialog, int id) {
        return (WheelView<String>) dialog.findViewById(id);
    }

    private static RecommendCondition savedFilter() {
        ZAResponse<RecommendCondition> response = RetrofitClient.create2(AndroidHost.app(), RecommendService.class)
                .getRecommendCondition().toBlocking().single();
        RecommendHost.check(response);
        return response.data;
    }

    @Test
    public void filterIsChangedWithTheDialogsSavedAndShapesTheNextList() {
        // The two women are 40 and 50; only the one aged 50 falls in the range set below.
        String me = RecommendHost.register(0, "老王", 45);
        RecommendHost.register(1, "小青", 40);
        RecommendHost.register(1, "小紫", 50);
        RecommendHost.login(me);
        RecommendHost.completeProfile();
        RecommendHost.login(me);
        RecommendConditionActivity filter = openFilter(RecommendHost.openMain());
        assertEquals("不限", text(filter, R.id.tv_age));
        assertEquals("不限", text(filter, R.id.tv_salary));

        // Age 45 to 55: the upper wheel starts five years above the lower bound.
        filter.findViewById(R.id.item_age).performClick();
        Dialog age = ShadowDialog.getLatestDialog();
        assertTrue(age instanceof AgeRangeDialog);
        // Lower position = age - 18 + 1, so 45 is position 28; position 0 precedes age 18.
        wheel(age, R.id.wheelView_age_lower_limit).setSelection(45 - 18 + 1);
        WheelView<String> upper = wheel(age, R.id.wheelView_age_upper_limit);
        // Upper position 1 reads "50", five above the lower bound of 45, so age 55 is position 55
        // - 50 + 1 = 6.
        upper.setSelection(1);
        assertEquals("50", upper.getSelectedItem());
        upper.setSelection(55 - 50 + 1);
        age.findViewById(R.id.btn_ok).performClick();
        assertEquals("45岁-55岁", text(filter, R.id.tv_age));

        filter.findViewById(R.id.item_salary).performClick();
        Dialog salary = ShadowDialog.getLatestDialog();
        assertTrue(salary instanceof SingleWheelDialog);
        // Wheel position 2 shows the label asserted next and is saved as salary 3.
        wheel(salary, R.id.wheelView_dialog_single_wheel_view).setSelection(2);
        salary.findViewById(R.id.btn_ok).performClick();
        assertEquals("5000元以上", text(filter, R.id.tv_salary));

        // The header button saves the filter; the screen finishes once the save returns, and a
        // toast confirms it.
        filter.findViewById(R.id.rl_operation).performClick();
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return filter.isFinishing();
            }
        }, 5000));
        assertEquals("推荐条件保存成功", ShadowToast.getTextOfLatestToast());
        RecommendCondition saved = savedFilter();
        assertEquals(45, saved.ageLowerLimit);
        assertEquals(55, saved.ageUpperLimit);
        assertEquals(3, saved.salary);

        // The next list holds only people of 45 to 55, the newest first.
        ScrollLayout scroll = RecommendHost.waitForCards(RecommendHost.openMain());
        RecommendCard first = (RecommendCard) scroll.getChildAt(0);
        assertEquals("小紫", first.visibleData.nickname);
        for (int i = 0; i < scroll.getChildCount(); i++) {
            // Only RecommendCard children are checked; the scroll layout may hold other views.
            if (scroll.getChildAt(i) instanceof RecommendCard) {
                int cardAge = ((RecommendCard) scroll.getChildAt(i)).visibleData.age;
                assertTrue(cardAge >= 45 && cardAge <= 55);
            }
        }
    }

    @Test
    public void vipOnlyConditionsStayLockedForANonVipAndOpenForAVip() {
        String me = RecommendHost.register(0, "老王", 45);
        RecommendHost.login(me);
        RecommendHost.completeProfile();
        RecommendHost.login(me);
        RecommendConditionActivity filter = openFilter(RecommendHost.openMain());
        Dialog before = ShadowDialog.getLatestDialog();

        // For a non-VIP the tap opens PayProductActivity with pay_request_from 1005. It shows no
        // dialog, since the latest dialog is still the loading one.
        filter.findViewById(R.id.item_other_has_children).performClick();
        Intent next = AndroidHost.nextStarted();
        assertEquals(PayProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1005, next.getIntExtra("pay_request_from", 0));
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.btn_buy_vip).getVisibility());

        // After the VIP purchase, logging in again and reopening the filter hides the buy button
        // and opens the condition.
        RecommendHost.buyVip(me);
        RecommendHost.login(me);
        filter = openFilter(RecommendHost.openMain());
        assertEquals(View.GONE, filter.findViewById(R.id.btn_buy_vip).getVisibility());
        filter.findViewById(R.id.item_other_has_children).performClick();
        Dialog children = ShadowDialog.getLatestDialog();
        assertTrue(children instanceof SingleWheelDialog);
        // Position 1 shows the asserted label and is saved as child condition 0.
        wheel(children, R.id.wheelView_dialog_single_wheel_view).setSelection(1);
        children.findViewById(R.id.btn_ok).performClick();
        assertEquals("没有孩子", text(filter, R.id.tv_other_has_children));
        filter.findViewById(R.id.rl_operation).performClick();
        // The test waits a fixed 500 ms for the save rather than for the screen to finish.
        AndroidHost.runFor(500);
        assertEquals(0, savedFilter().childCondition);
    }

    @Test
    public void raisingTheLowerAgeAboveTheUpperResetsTheUpperToNotLimited() {
        String me = RecommendHost.register(0, "老王", 45);
        RecommendHost.login(me);
        RecommendHost.completeProfile();
        RecommendHost.login(me);
        RecommendConditionActivity filter = openFilter(RecommendHost.openMain());

        filter.findViewById(R.id.item_age).performClick();
        Dialog age = ShadowDialog.getLatestDialog();
        WheelView<String> lower = wheel(age, R.id.wheelView_age_lower_limit);
        WheelView<String> upper = wheel(age, R.id.wheelView_age_upper_limit);
        // With no lower bound chosen, the upper wheel also starts at 18, so 40 is position 23.
        upper.setSelection(40 - 18 + 1);
        assertEquals("40", upper.getSelectedItem());
        // Setting the lower bound to 60 (position 43), above the upper 40, resets the upper wheel
        // to not limited, giving an open-ended label.
        lower.setSelection(60 - 18 + 1);
        assertEquals("不限", upper.getSelectedItem());
        age.findViewById(R.id.btn_ok).performClick();
        assertEquals("60岁以上", text(filter, R.id.tv_age));
    }

    @Test
    public void savedNotLimitedBoundsComeBackUnchangedThroughTheAgeDialog() {
        String me = RecommendHost.register(0, "老王", 45);
        RecommendHost.login(me);
        RecommendHost.completeProfile();
        RecommendHost.login(me);
        RecommendService service = RetrofitClient.create2(AndroidHost.app(), RecommendService.class);

        // -1 stands for a not-limited bound; each range is saved by request before the screen
        // opens, and each label is the text expected for it.
        int[][] ranges = {{-1, 40}, {40, -1}, {30, 40}, {-1, -1}};
        String[] labels = {"40岁以下", "40岁以上", "30岁-40岁", "不限"};
        for (int i = 0; i < ranges.length; i++) {
            // The four trailing -1 arguments leave the other conditions not limited.
            RecommendHost.check(service.saveRecommendCondition(ranges[i][0], ranges[i][1], -1, -1, -1, -1)
                    .toBlocking().single());
            RecommendConditionActivity filter = loaded((RecommendConditionActivity) AndroidHost.start(
                    new Intent(AndroidHost.app(), RecommendConditionActivity.class)));
            assertEquals(labels[i], text(filter, R.id.tv_age));
            filter.findViewById(R.id.item_age).performClick();
            AgeRangeDialog age = (AgeRangeDialog) ShadowDialog.getLatestDialog();
            // OK is pressed without touching either wheel, so the selected min, max and label must
            // be exactly what was saved.
            age.findViewById(R.id.btn_ok).performClick();
            assertEquals(ranges[i][0], age.getSelectedMin());
            assertEquals(ranges[i][1], age.getSelectedMax());
            assertEquals(labels[i], text(filter, R.id.tv_age));
        }
    }
}
