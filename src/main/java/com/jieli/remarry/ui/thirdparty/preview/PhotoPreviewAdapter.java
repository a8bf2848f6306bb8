/*
 * Builds swipeable full-screen photo pages for a ViewPager. setPictures creates one page view per
 * picture up front, and instantiateItem and destroyItem then only add and remove those ready-made
 * views. Each page's MultiTouchImageView reports touch interception back to this adapter, and taps
 * and page resets are forwarded to OnPhotoClickListener as positions.
 */
package com.jieli.remarry.ui.thirdparty.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.image.loader.ImageLoadListener;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.entity.Picture;
import com.jieli.remarry.util.ImageUrlUtil;
import com.jieli.remarry.widget.MultiTouchImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewAdapter extends PagerAdapter implements MultiTouchImageView.OnTouchInterceptListener {

    private LayoutInflater inflater;
    /**
     * Pages are built in setPictures and kept for the adapter's lifetime, so getCount and
     * instantiateItem both read from this list.
     */
    private ArrayList<View> pageViews;
    private Context context;
    private float cornerRadius;
    private OnPhotoClickListener listener;
    private boolean useCompression;

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    public PhotoPreviewAdapter(Context context, OnPhotoClickListener listener) {
        this.pageViews = new ArrayList<View>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    private View createPageView(String url) {
        View view = inflater.inflate(R.layout.item_photo_preview, null);
        final MultiTouchImageView photoView = (MultiTouchImageView) view.findViewById(R.id.iv_photo);
        photoView.setViewpagerOnInterceptTouchEvent_interface(this);
        String processedUrl = ImageUrlUtil.buildImageUrl(url, 20);
        // In one branch the loader draws into the view with a placeholder and cornerRadius; in the
        // other the decoded bitmap is handed to the multi-touch view through setBitmap.
        if (useCompression) {
            ImageLoader.getInstance().display(context, processedUrl, photoView, R.drawable.img_default_bg, (int) cornerRadius);
        } else {
            ImageLoader.getInstance().display(context, processedUrl, new ImageLoadListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    photoView.setBitmap(bitmap, false, true, false);
                }
            });
        }
        return view;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The object returned by instantiateItem is the page view itself, so the two match by
        // identity.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The click listener is attached again on each instantiate and captures this position, so
        // a tap always reports the page it belongs to.
        View view = pageViews.get(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    listener.onPhotoClick(position);
                }
            }
        });
        // Adding works on a later call for the same page because destroyItem removes the view from
        // its parent first.
        container.addView(view);
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageReset() {
        if (listener != null) {
            listener.onPhotoClick(0);
        }
    }

    @Override
    public void onTouchInterceptChanged(boolean interceptTouch) {

    }

    public void setPictures(List<Picture> pictures) {
        // A null or empty list returns early and leaves the existing pages as they are.
        if (pictures == null || pictures.isEmpty()) {
            return;
        }
        // New pages are appended to the ones already there, and each page is tagged with its
        // source URL.
        for (int i = 0; i < pictures.size(); i++) {
            String url = pictures.get(i).pictureUrl;
            View pageView = createPageView(url);
            pageView.setTag(url);
            pageViews.add(pageView);
        }
    }
}
