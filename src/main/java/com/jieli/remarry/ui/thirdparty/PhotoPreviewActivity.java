/*
 * Full-screen pager over the pictures passed in the intent, starting at the given index, with a
 * counter such as 3/5. Taps on a photo or on the root layout, and the back key, all close the
 * screen with a fade. initData reads and checks the extras, initViews builds the adapter and the
 * counter from them, and initOthers wires the page and click listeners.
 */
package com.jieli.remarry.ui.thirdparty;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.entity.Picture;
import com.jieli.remarry.ui.thirdparty.preview.PhotoPreviewAdapter;
import com.jieli.remarry.util.LogReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方页自定义查看大图界面
 */
public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener, PhotoPreviewAdapter.OnPhotoClickListener {

    private ViewPager pager;
    private TextView countView;
    /**
     * Never null after initData, because a missing or empty extra is replaced by an empty list.
     */
    public List<Picture> photos;
    private PhotoPreviewAdapter adapter;
    /**
     * Start index; the page listener's parameter shadows it, so this field keeps the start value.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview_layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the fade close, and then the default key handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            bindViews();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initData() {
        LogReporter.sendViewLog(this, 1073);
        photos = (List) getIntent().getSerializableExtra("photos");
        position = getIntent().getIntExtra("pos", position);
        // finish() does not stop this method, so the empty list keeps initViews and the listeners
        // from hitting null.
        if (photos == null || photos.isEmpty()) {
            finish();
            photos = new ArrayList<Picture>();
        }
        // Only negative values are clamped; for example, -1 becomes 0.
        if (position < 0) {
            position = 0;
        }
    }

    @Override
    public void initListeners() {
        pager = (ViewPager) findView(R.id.pager_photo);
        countView = (TextView) findView(R.id.tv_count);
    }

    @Override
    public void initViews() {
        hideHeader();
        setMainBackgroundColor(R.color.black);
        adapter = new PhotoPreviewAdapter(this, this);
        adapter.setPictures(photos);
        pager.setAdapter(adapter);
        // With no pictures the counter is hidden; otherwise an index of 2 in five photos reads
        // 3/5.
        if (photos.size() < 1) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setText((position + 1) + "/" + photos.size());
        }
        pager.setCurrentItem(position);
    }

    @Override
    public void initOthers() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                countView.setText((position + 1) + "/" + photos.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        findView(R.id.layout).setOnClickListener(this);
    }

    @Override
    public void onPhotoClick(int position) {
        bindViews();
    }

    private void bindViews() {
        finishWithAnim(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.layout:
                bindViews();
                break;
        }
    }
}
