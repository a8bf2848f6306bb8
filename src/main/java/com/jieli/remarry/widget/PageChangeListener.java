package com.jieli.remarry.widget;

import android.support.v4.view.ViewPager;

/**
 * Declares nothing of its own. All members come from ViewPager.OnPageChangeListener.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
