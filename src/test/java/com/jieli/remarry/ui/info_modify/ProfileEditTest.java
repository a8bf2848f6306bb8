/*
 * Robolectric tests of the profile editor reached from the app's "my" tab and the own page, of the
 * guide shown for an unfinished profile, and of per-field rules. A Listener is registered on the
 * default EventBus around every test and gathers ProfileSavedEvent and PhotoChangedEvent posts
 * into events, which the first test counts after saving. ROWS pairs each editable row with the
 * modify_from extra that its click must put on the ModifyDetailActivity intent. Fields are edited
 * through EditRun.openField and EditRun.ok, and a save is a tap on the editor's operation view
 * followed by a wait.
 */
package com.jieli.remarry.ui.info_modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.event.PhotoChangedEvent;
import com.jieli.remarry.event.ProfileSavedEvent;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.ui.profile.extra.ExtraProfileActivity;
import com.jieli.remarry.ui.thirdparty.ThirdpartyActivity;
import com.jieli.remarry.widget.GridPickerWrapperLayout;
import com.jieli.remarry.widget.gridpicker.GridPicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Editing my profile: the form shows the stand-in's values, each row opens its field editor, an
 * edit comes back to its row and the save stores it; the guide for an unfinished profile; and the
 * rules around it (nickname input, change counts, audited divorce detail).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    /** Each editable row and the item key it hands to ModifyDetailActivity. */
    private static final int[][] ROWS = {{R.id.education_item_layout, 5}, {R.id.height_item_layout, 6},
            {R.id.nickname_item_layout, 7}, {R.id.income_item_layout, 8}, {R.id.work_city_item_layout, 9},
            {R.id.native_place_item_layout, 28}, {R.id.weight_item_layout, 10}, {R.id.profession_item_layout, 11},
            {R.id.smoking_item_layout, 12}, {R.id.drinking_item_layout, 13}, {R.id.single_time_item_layout, 14},
            {R.id.house_item_layout, 15}, {R.id.car_item_layout, 16}, {R.id.child_item_layout, 17},
            {R.id.plan_item_layout, 29}, {R.id.child_desire_item_layout, 18}, {R.id.divorce_reason_item_layout, 19},
            {R.id.divorce_detail_item_layout, 20}, {R.id.parent_item_layout, 30}, {R.id.sibling_item_layout, 31},
            {R.id.concern_question_item_layout, 21}, {R.id.other_side_age_desire_item_layout, 22},
            {R.id.other_side_income_desire_item_layout, 23}, {R.id.other_side_house_desire_item_layout, 24},
            {R.id.other_side_child_desire_item_layout, 25}};

    /**
     * Filled only by the listener; JUnit makes a new test instance per test method, so each test
     * starts with an empty list.
     */
    private final List<Object> events = new ArrayList<>();

    public static class Listener {
        final List<Object> events;

        Listener(List<Object> events) {
            this.events = events;
        }

        @Subscribe
        public void onEvent(ProfileSavedEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onEvent(PhotoChangedEvent event) {
            events.add(event);
        }
    }

    private Listener listener;

    @Before
    public void setUp() {
        AndroidHost.startBackend();
        listener = new Listener(events);
        EventBus.getDefault().register(listener);
    }

    @After
    public void tearDown() {
        // Unregistering stops a finished test's listener from receiving posts on the shared
        // default bus; EventBus also refuses to register the same subscriber twice.
        EventBus.getDefault().unregister(listener);
        AndroidHost.destroyStarted();
    }

    @Test
    public void rowsShowTheProfileOpenTheirEditorsAndTheSaveStoresTheEdits() {
        String phone = EditRun.account(0, "老张", true, 3);
        // Path into the editor: the avatar on the my tab opens the own page, 300 ms lets it load,
        // and its operation view opens the editor; ownPage is kept so the end of the test can
        // check that it reloaded.
        EditRun.startOnMyTab(phone).findViewById(R.id.iv_avatar).performClick();
        Activity ownPage = AndroidHost.follow(ThirdpartyActivity.class, 3000);
        AndroidHost.runFor(300);
        ownPage.findViewById(R.id.rl_operation).performClick();
        Activity editor = EditRun.loaded(AndroidHost.follow(UserInfoModifyActivity.class, 3000));

        List<String> texts = AndroidHost.visibleTexts(editor);
        for (String value : new String[]{"离异", "1980-05-06", "老张", "170厘米", "北京北京", "广东广州",
                "8000-12000元", "1-2年", "有1个孩子", "性格不合", "经济问题", "我们性格不合，经常吵架", "你能接受对方带着孩子吗？",
                "不限", "有孩子但不同住"}) {
            assertTrue(value + " in " + texts, texts.contains(value));
        }
        // With 请填写 absent, every row shows a value.
        assertFalse(texts.contains("请填写"));
        for (int[] row : ROWS) {
            editor.findViewById(row[0]).performClick();
            // confirm follows every click because some rows, such as height, ask in a dialog
            // before opening their editor.
            EditRun.confirm();
            Intent opened = EditRun.nextStarted();
            assertEquals(ModifyDetailActivity.class.getName(), opened.getComponent().getClassName());
            // The default 0 is not among the keys in ROWS, so a missing extra fails here as well.
            assertEquals(row[1], opened.getIntExtra("modify_from", 0));
        }

        Activity nickname = EditRun.openField(editor, R.id.nickname_item_layout);
        EditText input = (EditText) nickname.findViewById(R.id.modify_edit_text_view);
        assertEquals("老张", input.getText().toString());
        input.setText("大海");
        EditRun.ok(nickname);
        assertTrue(nickname.isFinishing());
        assertTrue(AndroidHost.visibleTexts(editor).contains("大海"));

        Activity questions = EditRun.openField(editor, R.id.concern_question_item_layout);
        // 300 ms lets the question list fill before items are clicked by position.
        AndroidHost.runFor(300);
        ListView list = (ListView) questions.findViewById(R.id.lv);
        // Positions 3, 4 and 5 pick three questions, which replace the one shown before, as the
        // checks after the reload show.
        for (int position = 3; position < 6; position++) {
            list.performItemClick(list.getChildAt(position), position, position);
        }
        EditRun.ok(questions);

        EditRun.cell(editor, 1).findViewById(R.id.photo_img_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.set_avatar_layout).performClick();
        // The id is read before saving and must come back at index 0 with isAvatar set.
        int newAvatar = EditRun.editInfo().pictures.get(1).pictureId;
        EditRun.tap(editor.findViewById(R.id.rl_operation), 5, 5);
        AndroidHost.runFor(500);

        assertTrue(AndroidHost.visibleTexts(editor).contains("保存成功"));
        assertEquals("大海", EditRun.myInfo().nickname);
        assertEquals(newAvatar, EditRun.editInfo().pictures.get(0).pictureId);
        assertTrue(EditRun.editInfo().pictures.get(0).isAvatar);
        // The listener records only these two event types, so exactly two such posts follow this
        // save.
        assertEquals(2, events.size());
        // the main screen heard PhotoChangedEvent too and reloaded my info with the new avatar
        String avatar = EditRun.myInfo().avatar;
        // runUntil polls for up to 5000 ms; the assert after it reports the failure if the
        // account's avatar never matched.
        AndroidHost.runUntil(() -> avatar.equals(AccountManager.getInstance().getAccount().avatar), 5000);
        assertEquals(avatar, AccountManager.getInstance().getAccount().avatar);
        // the reloaded form shows the concern questions picked, not the old ones
        texts = AndroidHost.visibleTexts(EditRun.loaded(editor));
        assertTrue(texts.contains("你多久和前任联系一次？"));
        assertFalse(texts.contains("你能接受对方带着孩子吗？"));
        // The own page heard PhotoChangedEvent and loaded the profile again.
        assertEquals("大海", ((TextView) ownPage.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void editEntryOpensTheGuideWhileTheProfileIsUnfinished() {
        // An account made with false as the third argument has an unfinished profile, so the edit
        // entry opens the guide rather than the editor.
        String phone = EditRun.account(1, "小美", false, 0);
        EditRun.startOnMyTab(phone).findViewById(R.id.ll_edit_profile).performClick();
        Activity guide = AndroidHost.follow(UserInfoModifyGuideActivity.class, 3000);

        guide.findViewById(R.id.btn_fill_immediately).performClick();
        Intent next = EditRun.nextStarted();
        assertEquals(ExtraProfileActivity.class.getName(), next.getComponent().getClassName());
        // The next intent must carry is_from_me_edit_btn as true; the false default would fail
        // this check.
        assertTrue(next.getBooleanExtra("is_from_me_edit_btn", false));
    }

    @Test
    public void anEmptyOrSpacedNicknameCannotBeConfirmed() {
        Activity editor = EditRun.openEditor(EditRun.account(1, "小美", true, 0));
        Activity nickname = EditRun.openField(editor, R.id.nickname_item_layout);
        EditText input = (EditText) nickname.findViewById(R.id.modify_edit_text_view);

        input.setText("");
        // Empty text disables the operation view, and ok on it leaves the nickname editor open.
        assertFalse(nickname.findViewById(R.id.rl_operation).isEnabled());
        EditRun.ok(nickname);
        assertFalse(nickname.isFinishing());

        input.setText("小 美");
        // A space anywhere in the text sets this error on the input and keeps the operation view
        // disabled.
        assertEquals("昵称不能包含空格", String.valueOf(input.getError()));
        assertFalse(nickname.findViewById(R.id.rl_operation).isEnabled());

        input.setText("小美美");
        assertNull(input.getError());
        assertTrue(nickname.findViewById(R.id.rl_operation).isEnabled());
        // Nothing was confirmed, so the editor row still shows the old nickname.
        assertTrue(AndroidHost.visibleTexts(editor).contains("小美"));
    }

    @Test
    public void heightChangesOnlyAsOftenAsTheServerCounts() {
        Activity editor = EditRun.openEditor(EditRun.account(0, "老王", true, 0));
        editor.findViewById(R.id.height_item_layout).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt states how many height changes remain, here one.
        assertEquals("身高还可修改1次，确定要修改吗？",
                ((TextView) prompt.findViewById(R.id.tv_content)).getText().toString());
        Activity height = EditRun.openField(editor, R.id.height_item_layout);
        GridPickerWrapperLayout lines = (GridPickerWrapperLayout) height.findViewById(R.id.picker_layout);
        // Child 4 is the fifth line of the picker; item 5 of its grid gives 175厘米.
        GridView line170 = EditRun.first((GridPicker) lines.getChildAt(4), GridView.class);
        line170.performItemClick(line170.getChildAt(5), 5, 5);
        EditRun.ok(height);
        assertTrue(AndroidHost.visibleTexts(editor).contains("175厘米"));

        EditRun.tap(editor.findViewById(R.id.rl_operation), 5, 5);
        EditRun.loaded(editor);
        assertEquals(175, EditRun.myInfo().height);
        // Once the one allowed change is saved, the row is no longer clickable.
        assertFalse(editor.findViewById(R.id.height_item_layout).isClickable());
        // Drains every intent started so far, so the null check below only sees what the next
        // click opens.
        while (AndroidHost.nextStarted() != null) {
            // what the app opened before is not of interest here
        }
        editor.findViewById(R.id.height_item_layout).performClick();
        // The latest dialog is the earlier prompt, now closed: the locked row shows no new dialog
        // and starts nothing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AndroidHost.nextStarted());
    }

    @Test
    public void aDivorceDetailWithASensitiveWordShowsAsFailedWithItsReason() {
        Activity editor = EditRun.openEditor(EditRun.account(1, "小美", true, 0));
        Activity detail = EditRun.openField(editor, R.id.divorce_detail_item_layout);
        ((EditText) detail.findViewById(R.id.modify_edit_text_view)).setText("他总让我给陌生人转账");
        EditRun.ok(detail);
        EditRun.tap(editor.findViewById(R.id.rl_operation), 5, 5);
        // After the save, the row shows 审核未通过, and the reopened editor shows the reason naming the
        // matched word 转账.
        EditRun.loaded(editor);

        assertTrue(AndroidHost.visibleTexts(editor).contains("审核未通过"));
        detail = EditRun.openField(editor, R.id.divorce_detail_item_layout);
        assertTrue(AndroidHost.visibleTexts(detail).contains("包含敏感词“转账”"));
    }
}
