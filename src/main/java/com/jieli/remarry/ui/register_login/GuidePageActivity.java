/*
 * Shows a swipeable pager of guide images with a circle indicator, and opens EntranceActivity when
 * the button on the last page is tapped. The views are found in initListeners, the adapter is
 * attached in initViews and its listener in initOthers. Each step uses what the step before it set
 * up.
 */
package com.jieli.remarry.ui.register_login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.jieli.remarry.R;
import com.jieli.remarry.ui.register_login.adapter.GuideImageAdapter;
import com.jieli.remarry.ui.register_login.base.BaseLoginActivity;
import com.jieli.remarry.widget.CirclePageIndicator;

public class GuidePageActivity extends BaseLoginActivity {
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private GuideImageAdapter guideAdapter;

    @Override
    public boolean shouldHideHeader() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_layout);

    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
        viewPager = (ViewPager) findViewById(R.id.guide_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.circle_indicator);
    }

    @Override
    public void initViews() {
        guideAdapter = new GuideImageAdapter(this);
        viewPager.setAdapter(guideAdapter);
        // Binds the indicator to the pager, starting at page 0.
        pageIndicator.setViewPager(viewPager, 0);
    }

    @Override
    public void initOthers() {
        // The adapter was built without a listener, so taps on the last page's button do nothing
        // until this call sets one.
        guideAdapter.setListener(new GuideImageAdapter.OnLoginClickListener() {
            @Override
            public void onLoginClick() {
                openEntrance();
            }
        });
    }

    private void openEntrance() {
        Intent intent = new Intent(this, EntranceActivity.class);
        startActivity(intent);
    }
}
