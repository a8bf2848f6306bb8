/*
 * Robolectric tests of the photo grid in the profile editor, in the photos page opened from the
 * editor's "more" cell, and in the avatar chooser. setUp grants camera and storage permissions,
 * writes a small PNG and puts its path in the system property remarry.takephoto.image, which
 * tearDown clears. addPhoto adds through a grid's upload cell and waits for the grid to grow, and
 * tapPhoto returns a photo's action dialog. The tests check the extras the photos page returns,
 * and the order, avatar flag and members of the picture list that the editor then saves.
 */
package com.jieli.remarry.ui.info_modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.jieli.remarry.R;
import com.jieli.remarry.entity.Picture;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.ui.thirdparty.PhotoPreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * My photos: the photos page (reached from the editor's "more" cell) adds one through the
 * photo-picking and upload stand-ins, deletes one, sets one as avatar and shows one large, and
 * hands back only those differences; the editor's own grid and the avatar editor.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    @Before
    public void setUp() throws Exception {
        AndroidHost.startBackend();
        shadowOf(AndroidHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = File.createTempFile("picked", ".png");
        // The bitmap is 64 x 48 in one solid colour, written as PNG; PNG is lossless, so the
        // quality argument of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("remarry.takephoto.image", picked.getPath());
    }

    @After
    public void tearDown() {
        // Clearing the property keeps this path out of later tests that run in the same JVM.
        System.clearProperty("remarry.takephoto.image");
        AndroidHost.destroyStarted();
    }

    /**
     * A click on the photo opens its action dialog; getLatestDialog returns it so the caller can
     * click one of its rows.
     */
    private static Dialog tapPhoto(Activity activity, int position) {
        EditRun.cell(activity, position).findViewById(R.id.photo_img_view).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the upload cell, picks a photo by the given source and waits until the grid has one more item. */
    private static void addPhoto(Activity activity, int sourceId) {
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.photo_grid_view);
        // The count is taken before the click so the wait below can tell that exactly this upload
        // arrived; cell 0 holds the upload view.
        final int before = grid.getAdapter().getItemCount();
        EditRun.cell(activity, 0).findViewById(R.id.upload_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(sourceId).performClick();
        // runUntil polls for up to 10000 ms, and assertTrue fails the test if the grid never grew.
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getItemCount() > before;
            }
        }, 10000));
    }

    /**
     * Keeps the pictures' order, so lists compare by both id and position.
     */
    private static List<Integer> ids(List<Picture> pictures) {
        List<Integer> ids = new ArrayList<>();
        for (Picture picture : pictures) {
            ids.add(picture.pictureId);
        }
        return ids;
    }

    @Test
    public void photosPageHandsBackOnlyItsChangesAndTheEditorSavesThem() {
        Activity editor = EditRun.openEditor(EditRun.account(1, "小美", true, 12));
        List<Integer> before = ids(EditRun.editInfo().pictures);
        EditRun.cell(editor, 9).findViewById(R.id.more_view).performClick();
        Intent request = EditRun.nextStarted();
        Activity photos = AndroidHost.start(EditRun.carried(request));
        // 13 items are the upload cell at position 0 plus 12 photos, so grid position p holds
        // before.get(p - 1).
        assertEquals(13, ((RecyclerView) photos.findViewById(R.id.photo_grid_view)).getAdapter().getItemCount());

        // Position 3 holds before.get(2), and setting it as avatar later comes back as
        // toAvatarPicId.
        Dialog actions = tapPhoto(photos, 3);
        assertEquals(Arrays.asList("查看大图", "设为头像", "删除"), EditRun.texts(actions.getWindow().getDecorView()));
        actions.findViewById(R.id.set_avatar_layout).performClick();
        // Position 4 still holds before.get(3), the id that removePicIds lists, so setting the
        // avatar did not reorder the grid.
        tapPhoto(photos, 4).findViewById(R.id.delete_layout).performClick();
        tapPhoto(photos, 1).findViewById(R.id.view_large_pic_layout).performClick();
        Intent large = EditRun.nextStarted();
        assertEquals(PhotoPreviewActivity.class.getName(), large.getComponent().getClassName());
        // Position 1 is the first photo, so the preview opens at index 0.
        assertEquals(0, large.getIntExtra("pos", -1));
        addPhoto(photos, R.id.take_photo_view);

        EditRun.tap(photos.findViewById(R.id.rl_operation), 5, 5);
        Intent result = shadowOf(photos).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
        // Exactly three extras: toAvatarPicId, removePicIds and addPicUrls, one for each kind of
        // change made above.
        assertEquals(3, result.getExtras().size());
        assertEquals((int) before.get(2), result.getIntExtra("toAvatarPicId", 0));
        assertEquals(Arrays.asList(before.get(3)), ids((List<Picture>) result.getSerializableExtra("removePicIds")));
        List<Picture> added = (List<Picture>) result.getSerializableExtra("addPicUrls");
        assertEquals(1, added.size());

        // The result goes back to the editor under the original request before the editor saves:
        // 12 - 1 + 1 = 12 pictures, the new avatar first, the upload last, matched by
        // uploadFileName.
        shadowOf(editor).receiveResult(request, shadowOf(photos).getResultCode(), EditRun.carried(result));
        EditRun.tap(editor.findViewById(R.id.rl_operation), 5, 5);
        EditRun.loaded(editor);
        List<Picture> saved = EditRun.editInfo().pictures;
        assertEquals(12, saved.size());
        assertEquals(before.get(2), ids(saved).get(0));
        assertTrue(saved.get(0).isAvatar);
        assertFalse(ids(saved).contains(before.get(3)));
        assertEquals(added.get(0).uploadFileName, saved.get(saved.size() - 1).uploadFileName);

        // Opened again, a photo added and deleted again: nothing to hand back.
        EditRun.cell(editor, 9).findViewById(R.id.more_view).performClick();
        photos = AndroidHost.start(EditRun.carried(EditRun.nextStarted()));
        addPhoto(photos, R.id.take_photo_view);
        tapPhoto(photos, 2).findViewById(R.id.delete_layout).performClick();
        photos.findViewById(R.id.rl_back).performClick();
        assertTrue(photos.isFinishing());
        // Leaving by back sets no result, so the page reports RESULT_CANCELED with no intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(photos).getResultCode());
        assertNull(shadowOf(photos).getResultIntent());
    }

    @Test
    public void aPhotoAddedAndDeletedBeforeSavingIsNotSentAndTheAvatarEditorListsAvatarPhotos() {
        Activity editor = EditRun.openEditor(EditRun.account(0, "老张", true, 2));
        List<Integer> before = ids(EditRun.editInfo().pictures);
        addPhoto(editor, R.id.from_album_view);
        assertTrue(AndroidHost.visibleTexts(editor).contains("审核中"));
        // Both original ids survive the save below, so position 1 of the editor grid held the new
        // upload here.
        tapPhoto(editor, 1).findViewById(R.id.delete_layout).performClick();

        editor.findViewById(R.id.iv_avatar).performClick();
        Dialog actions = ShadowDialog.getLatestDialog();
        // The avatar's own dialog offers only these two rows; its set_avatar row opens the
        // chooser, which lists the two saved photos.
        assertEquals(Arrays.asList("查看大图", "更换头像"), EditRun.texts(actions.getWindow().getDecorView()));
        actions.findViewById(R.id.set_avatar_layout).performClick();
        Activity avatar = AndroidHost.start(EditRun.carried(EditRun.nextStarted()));
        RecyclerView choices = (RecyclerView) avatar.findViewById(R.id.photo_grid_view);
        assertEquals(2, choices.getAdapter().getItemCount());
        // Picking cell 1 makes before.get(1) the avatar, so the save puts it first, marked
        // isAvatar, ahead of before.get(0).
        EditRun.cell(avatar, 1).findViewById(R.id.photo_img_view).performClick();
        EditRun.ok(avatar);
        assertTrue(avatar.isFinishing());

        EditRun.tap(editor.findViewById(R.id.rl_operation), 5, 5);
        EditRun.loaded(editor);
        List<Picture> saved = EditRun.editInfo().pictures;
        assertEquals(Arrays.asList(before.get(1), before.get(0)), ids(saved));
        assertTrue(saved.get(0).isAvatar);
    }
}
