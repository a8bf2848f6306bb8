/*
 * Lets the user choose which of their photos becomes the avatar. initListeners builds a
 * four-column PhotoGridAdapter over this fragment's own pictures list, then fills that list from
 * the "photos" argument through showPictures. showPictures clears and refills the list in place,
 * so the adapter sees the new contents after notifyDataSetChanged. Tapping a photo hides the
 * previous cell's selection icon, records the new index and stores the picture id under
 * "toAvatarPicId".
 */
package com.jieli.remarry.ui.info_modify.detail_fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.entity.Picture;
import com.jieli.remarry.ui.info_modify.photogrid.PhotoGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改头像 fragment
 */
public class ProfilePhotoFragment extends BaseProfileFragment implements View.OnClickListener {

    private RecyclerView photoGrid;
    private PhotoGridAdapter adapter;
    private View loadFailView;
    private View reloadView;
    private List<Picture> pictures = new ArrayList<>();
    private TextView avatarTipView;
    private TextView loadFailTipsView;

    /**
     * Position whose selection icon is hidden on the next tap; starts at 0, the first cell.
     */
    private int selectedIndex = 0;

    /**
     * Only mode 27 copies pictures, keeping those that may be or already are the avatar; in any
     * other mode, or with a null or empty argument, the list stays empty and the no-pictures tip
     * shows with the reload button hidden.
     */
    public void showPictures(List<Picture> pictureList) {
        pictures.clear();
        if (pictureList != null && pictureList.size() > 0) {
            if (modifyFrom == 27) {
                for (Picture picture : pictureList) {
                    if (picture.allowAvatar || picture.isAvatar) {
                        pictures.add(picture);
                    }
                }
            }
        }
        if (pictures.size() == 0) {
            photoGrid.setVisibility(View.GONE);
            loadFailView.setVisibility(View.VISIBLE);
            loadFailTipsView.setText(getString(R.string.no_pictures_tips));
            reloadView.setVisibility(View.GONE);
        } else {
            avatarTipView.setVisibility(View.VISIBLE);
            photoGrid.setVisibility(View.VISIBLE);
            loadFailView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void initData() {
        photoGrid = (RecyclerView) findView(R.id.photo_grid_view);
        loadFailView = findView(R.id.loading_fail_view);
        reloadView = findView(R.id.reload_view);
        avatarTipView = (TextView) findView(R.id.tv_change_avatar_tip);
        loadFailTipsView = (TextView) findView(R.id.load_fail_tips_view);
    }

    @Override
    public void initListeners() {
        adapter = new PhotoGridAdapter(activity, pictures, 4);
        adapter.setDisplayMode(2);
        adapter.setLimit(0, 0);
        photoGrid.setLayoutManager(new GridLayoutManager(activity, 4));
        photoGrid.setAdapter(adapter);
        showPictures((List<Picture>) getArguments().getSerializable("photos"));
    }

    @Override
    public void initOthers() {
        adapter.setListener(new PhotoGridAdapter.PhotoActionListener() {
            @Override
            public void onUploadClick() {
            }

            @Override
            public void onPhotoClick(List<Picture> pictureList, Picture picture, int position) {
                // The old icon is hidden only if its cell is currently laid out; an off-screen
                // cell is skipped, and tapping the same position again just repeats the store.
                if (position != selectedIndex && selectedIndex >= 0) {
                    View previousView = photoGrid.getLayoutManager().findViewByPosition(selectedIndex);
                    if (previousView != null) {
                        previousView.findViewById(R.id.select_icon_view).setVisibility(View.GONE);
                    }
                }
                selectedIndex = position;
                notifyChanged(true);
                // The id is read from the list the adapter passes, at the tapped position, and
                // sent as a string.
                String id = String.valueOf(pictureList.get(position).pictureId);
                putValue("toAvatarPicId", id);
            }

            @Override
            public void onMoreClick() {

            }
        });
        reloadView.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_photo_layout;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.reload_view:
                // Reloads through the base class's lazy-load hook.
                onLazyLoad();
                break;
        }
    }
}
