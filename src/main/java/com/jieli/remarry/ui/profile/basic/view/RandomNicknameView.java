/*
 * Receives one loaded page of nicknames, possibly null, from RandomNicknamePresenter.
 */
package com.jieli.remarry.ui.profile.basic.view;

import java.util.List;

public interface RandomNicknameView {
    void onNicknamesLoaded(List<String> nicknames);
}
