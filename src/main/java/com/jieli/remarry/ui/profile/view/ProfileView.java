package com.jieli.remarry.ui.profile.view;

/**
 * Screen states for profile data: an error with a message, content, or empty.
 */
public interface ProfileView {
    public void showError(String msg);

    public void showContent();

    public void showEmpty();
}
