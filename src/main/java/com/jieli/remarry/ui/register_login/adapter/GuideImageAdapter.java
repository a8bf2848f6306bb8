/*
 * Supplies ViewPager pages, one for each fixed drawable, each inflated from the same layout. Only
 * the last page shows a button layout, and its click goes to OnLoginClickListener. That listener
 * can be given in the constructor or later through setListener. instantiateItem adds each page to
 * the container and destroyItem removes it, and the page view itself serves as the page key.
 */
package com.jieli.remarry.ui.register_login.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;

public class GuideImageAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    /**
     * The array order is the page order; getCount is its length, so with three images the button
     * appears at position 2.
     */
    private int[] pageImages={R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};

    private OnLoginClickListener listener;

    public GuideImageAdapter(Context context) {
        this(context, null);
    }

    public GuideImageAdapter(Context context, OnLoginClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return pageImages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching because the view is added to the container explicitly below.
        View view = inflater.inflate(R.layout.activity_guide_img_layout, container, false);
        ImageView guideImage = (ImageView) view.findViewById(R.id.guide_img_view);
        View buttonLayout = view.findViewById(R.id.button_layout);
        Button loginButton = (Button) view.findViewById(R.id.to_login_page_btn);
        // only the last page shows the button leading to the login entrance
        if (position == pageImages.length - 1) {
            buttonLayout.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The listener is read when the click happens, so one set later through
                    // setListener still applies; with none set, the tap is ignored.
                    if (listener != null) {
                        listener.onLoginClick();
                    }
                }
            });

        } else {
            // GONE rather than INVISIBLE, so the button layout takes no space on the other pages.
            buttonLayout.setVisibility(View.GONE);
        }
        guideImage.setImageResource(pageImages[position]);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setListener(OnLoginClickListener listener) {
        this.listener = listener;
    }

    public interface OnLoginClickListener {
        void onLoginClick();
    }
}
