/*
 * Feeds a RecyclerView grid of Picture items that can also show an upload cell and a blurred
 * "more" cell, in one of three display modes. Every getItemCount call recomputes showAddItem and
 * itemCount from limitMode, maxCount and the list. getItemViewType and adjustPosition then read
 * those cached fields, so they reflect the last count taken. adjustPosition maps an adapter
 * position back to a list index by skipping a leading avatar in the limit mode and stepping over
 * the upload cell. Taps go to the PhotoActionListener, which receives list indices rather than
 * adapter positions.
 */
package com.jieli.remarry.ui.info_modify.photogrid;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.entity.Picture;
import com.jieli.remarry.util.ImageBlur;
import com.jieli.remarry.util.ImageUrlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; they must stay distinct.
     */
    private final int typeNormal = 0x00;
    private final int typeUpload = 0x01;
    private final int typeMore = 0x02;
    private final int typeMorePhoto = 0x03;

    /**
     * Values for limitMode, set through setLimit; the default 0 matches neither, so no upload cell
     * appears until setLimit picks one.
     */
    private static final int LIMIT_LAST = 1;
    private static final int LIMIT_INTERMEDIATE = 2;

    /**
     * Values for displayMode: DISPLAY_LIMIT hides a leading avatar and caps the grid at maxCount
     * cells, while DISPLAY_MORE_PHOTO shows every picture as a selectable cell with no upload or
     * more cell.
     */
    private static final int DISPLAY_DEFAULT = 0;
    private static final int DISPLAY_LIMIT = 1;
    private static final int DISPLAY_MORE_PHOTO = 2;

    private Context context;
    private List<Picture> pictures;

    private int limitMode = 0;
    /**
     * Adapter position of the upload cell, or -1 to put it after the last picture.
     */
    private int limitPosition;
    /**
     * Cell cap in DISPLAY_LIMIT; left at 0, the limit mode shows no cells, since getPicturesCount
     * takes the minimum with it.
     */
    private int maxCount;
    private int displayMode = 0;
    /**
     * Both cached by getItemCount and read later during view typing and binding.
     */
    private boolean showAddItem;
    private int itemCount;

    private PhotoActionListener listener;

    public PhotoGridAdapter(Context context, List<Picture> pictures, int spanCount) {
        this.context = context;
        if (pictures == null)
            pictures = new ArrayList<>(0);
        // synchronizedList wraps the list rather than copying it, so later changes made through
        // the caller's list show up here; a null list becomes an empty one.
        this.pictures = Collections.synchronizedList(pictures);
        // Cell side in pixels is the screen width minus the pixel value dp2px gives for 20 + 2 ×
        // spanCount, split across the columns with integer division; for example, a 1080 px
        // screen, spanCount 3 and a result of 78 px give (1080 − 78) / 3 = 334 px.
        itemWidth = (DensityUtils.getScreenWidth(this.context) - DensityUtils.dp2px(this.context, 20 + 2 * spanCount)) / spanCount;
    }

    /**
     * Returns false for any input as written, so in LIMIT_INTERMEDIATE shouldShowAddItem yields
     * false.
     */
    public boolean exceedsLimit(List<Picture> pictures, int maxCount) {
        return false;
    }

    private boolean shouldShowAddItem() {
        // LIMIT_LAST always shows the add cell, LIMIT_INTERMEDIATE shows it only when exceedsLimit
        // reports true, and any other mode shows none.
        return limitMode == LIMIT_LAST || (limitMode == LIMIT_INTERMEDIATE && exceedsLimit(pictures, maxCount));
    }

    /**
     * Turns an adapter position into an index into pictures. In DISPLAY_LIMIT a leading avatar is
     * skipped by adding one; then, except for more-photo cells, positions after the upload cell
     * lose one because that cell has no picture. Example: limitPosition 2 with an avatar first
     * maps position 4 to 4 + 1 = 5, then 5 − 1 = 4. The upload test compares the original
     * position, not the shifted one.
     */
    private int adjustPosition(int itemType, int position) {
        int newPosition = position;
        if (displayMode == DISPLAY_LIMIT) {
            if (pictures.size() > 0 && pictures.get(0).isAvatar)
                newPosition = position + 1;
        }

        if (itemType != typeMorePhoto && showAddItem && limitPosition != -1) {
            if (position > limitPosition) {
                newPosition = newPosition - 1;
            }
        }

        return newPosition;
    }

    /**
     * Holder for a normal picture cell: the image plus an overlay shown while the picture's
     * auditStatus is 0.
     */
    private class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView photoImage;
        TextView auditingText;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photoImage = (ImageView) itemView.findViewById(R.id.photo_img_view);
            auditingText = (TextView) itemView.findViewById(R.id.tv_avatar_auditing);
        }
    }

    /**
     * Holder for DISPLAY_MORE_PHOTO cells; selectIcon marks the avatar or a tapped picture.
     */
    private class MorePhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView photoImage;
        ImageView selectIcon;

        MorePhotoViewHolder(View itemView) {
            super(itemView);
            photoImage = (ImageView) itemView.findViewById(R.id.photo_img_view);
            selectIcon = (ImageView) itemView.findViewById(R.id.select_icon_view);
        }
    }

    private class UploadViewHolder extends RecyclerView.ViewHolder {

        View container;

        UploadViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.upload_view);
        }
    }

    /**
     * Holder for the more cell, which shows a blurred picture inside moreView.
     */
    private class MoreViewHolder extends RecyclerView.ViewHolder {

        View moreView;
        ImageView moreImage;

        MoreViewHolder(View itemView) {
            super(itemView);
            moreView = itemView.findViewById(R.id.more_view);
            moreImage = (ImageView) itemView.findViewById(R.id.more_img_view);
        }
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setLimit(int limitMode, int limitPosition) {
        this.limitMode = limitMode;
        this.limitPosition = limitPosition;
    }

    /**
     * Number of cells for the current mode, using the showAddItem value just computed by
     * getItemCount. Example in DISPLAY_LIMIT: 6 pictures with an avatar first, the add cell on and
     * maxCount 4 give 6 + 1 − 1 = 6, capped to 4.
     */
    private int getPicturesCount() {
        int count = pictures.size();
        switch (displayMode) {
            case DISPLAY_LIMIT:
                if (showAddItem) {
                    count++;
                }
                if (pictures.size() > 0 && pictures.get(0).isAvatar)
                    count = count - 1;
                count = Math.min(count, maxCount);
                break;
            case DISPLAY_MORE_PHOTO:
                count = pictures.size();
                break;
            case DISPLAY_DEFAULT:
            default:
                count = pictures.size();
                if (showAddItem)
                    count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = typeNormal;
        switch (displayMode) {
            case DISPLAY_LIMIT:
                // Counts pictures other than a leading avatar, matching the index shift in
                // adjustPosition.
                int count = pictures.size();
                if (count > 0 && pictures.get(0).isAvatar) {
                    count = count - 1;
                }
                // The last allowed slot becomes the more cell when the pictures alone overflow
                // maxCount, or when they fill it and the add cell would need one more slot; for
                // example, maxCount 4 with 4 pictures and the add cell puts the more cell at
                // position 3.
                if (position == maxCount - 1 && (count > maxCount || (showAddItem && count >= maxCount))) {
                    viewType = typeMore;
                    break;
                }
                // not the "more" cell: the upload cell check applies as in the default mode
            case DISPLAY_DEFAULT:
                if (showAddItem) {
                    // With limitPosition -1 the upload cell is the last cell, found through the
                    // itemCount cached by getItemCount.
                    if (position == limitPosition || (limitPosition == -1 && position == itemCount - 1))
                        viewType = typeUpload;
                }
                break;
            case DISPLAY_MORE_PHOTO:
                viewType = typeMorePhoto;
                break;
            default:
                break;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // Order matters: getPicturesCount reads the showAddItem set here, and getItemViewType
        // reads both fields later.
        showAddItem = shouldShowAddItem();
        itemCount = getPicturesCount();
        return itemCount;
    }

    private int itemWidth;

    public void setListener(PhotoActionListener listener) {
        this.listener = listener;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case typeUpload:
                holder = new UploadViewHolder(inflater.inflate(R.layout.item_upload_view_layout, parent, false));
                break;
            case typeMore:
                holder = new MoreViewHolder(inflater.inflate(R.layout.item_more_view_layout, parent, false));
                break;
            case typeMorePhoto:
                holder = new MorePhotoViewHolder(inflater.inflate(R.layout.item_more_photo_grid_layout, parent, false));
                break;
            case typeNormal:
            default:
                holder = new PhotoViewHolder(inflater.inflate(R.layout.item_photo_grid_layout, parent, false));
                break;
        }
        return holder;
    }

    /**
     * Resizes the view's existing layout params in place and reapplies them so the change takes
     * effect; the view must already have layout params.
     */
    private void setSquareSize(View view, int size) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = size;
        lp.height = size;
        view.setLayoutParams(lp);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final int itemType = getItemViewType(position);
        switch (itemType) {
            case typeMorePhoto:
                final MorePhotoViewHolder morePhotoViewHolder = (MorePhotoViewHolder) holder;
                // Kept final so the click listener reports the index this cell was bound with.
                final int temp = adjustPosition(itemType, position);
                final Picture picture = pictures.get(temp);
                morePhotoViewHolder.selectIcon.setVisibility(picture.isAvatar ? View.VISIBLE : View.GONE);
                setSquareSize(morePhotoViewHolder.photoImage, itemWidth);
                String pictureUrl = ImageUrlUtil.buildImageUrl(picture.pictureUrl, 4);
                ImageLoader.getInstance().loadImage(context, pictureUrl, morePhotoViewHolder.photoImage);
                morePhotoViewHolder.photoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Marks this cell as selected at once, before the listener is told.
                        morePhotoViewHolder.selectIcon.setVisibility(View.VISIBLE);
                        if (listener != null) {
                            listener.onPhotoClick(pictures, picture, temp);
                        }
                    }
                });
                break;
            case typeUpload:
                UploadViewHolder uploadViewHolder = (UploadViewHolder) holder;
                setSquareSize(uploadViewHolder.container, itemWidth);
                uploadViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (listener != null)
                            listener.onUploadClick();
                    }
                });
                break;
            case typeMore:
                MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
                // The more cell shows, blurred, the picture that would have filled its slot.
                int tempPosition = adjustPosition(itemType, position);
                Picture pic = pictures.get(tempPosition);
                String url = ImageUrlUtil.buildImageUrl(pic.pictureUrl, 4);
                setSquareSize(moreViewHolder.moreView, itemWidth);
                ImageBlur.loadBlurredImage(context, url, moreViewHolder.moreImage);
                moreViewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (listener != null) {
                            listener.onMoreClick();
                        }
                    }
                });
                break;
            case typeNormal:
            default:
                PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                final int tempPos1 = adjustPosition(itemType, position);
                final Picture pic1 = pictures.get(tempPos1);
                // Audit status 0 shows the overlay and any other value hides it; both branches are
                // needed because holders are recycled.
                if (pic1.auditStatus == 0)
                    photoViewHolder.auditingText.setVisibility(View.VISIBLE);
                else
                    photoViewHolder.auditingText.setVisibility(View.GONE);
                setSquareSize(photoViewHolder.photoImage, itemWidth);
                // The overlay gets the same square size so it covers the whole image.
                setSquareSize(photoViewHolder.auditingText, itemWidth);
                String url1 = ImageUrlUtil.buildImageUrl(pic1.pictureUrl, 4);
                ImageLoader.getInstance().loadImage(context, url1, photoViewHolder.photoImage);

                photoViewHolder.photoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (listener != null)
                            listener.onPhotoClick(pictures, pic1, tempPos1);
                    }
                });
                break;
        }

    }

    /**
     * Callbacks for cell taps; selectIndex is the list index from adjustPosition, not the adapter
     * position, and pictures is the adapter's synchronized list.
     */
    public interface PhotoActionListener {
        void onPhotoClick(List<Picture> pictures, Picture selected, int selectIndex);

        void onMoreClick();

        void onUploadClick();
    }
}
