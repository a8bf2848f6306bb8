package com.jieli.remarry.ui.register_login.base;

/**
 * Lets presenters show or hide a loading indicator without knowing the screen type.
 */
public interface LoadView {
    void showLoading();
    void hideLoading();
}
