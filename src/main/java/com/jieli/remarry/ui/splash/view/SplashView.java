/*
 * Splash view adding two outcomes to the loading view: login success and entrance.
 */
package com.jieli.remarry.ui.splash.view;

import com.jieli.remarry.ui.register_login.base.LoadView;

public interface SplashView extends LoadView {
    void bindViews();

    void goToEntrance();
}
