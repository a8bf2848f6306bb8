package com.jieli.remarry.ui.profile.view;

/**
 * Outcome of saving a profile field: an error with a message, or the saved birthplace or plan.
 */
public interface ProfileView {
    public void showError(String msg);

    public void onBirthPlaceSaved();

    public void onMarriagePlanSaved();
}
