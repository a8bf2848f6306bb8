/*
 * Lazy singleton over an app-wide shared preferences file for UI state: visitor count, one-time
 * guide flags, cached message list documents, the each-like animation user list and the sensitive
 * word version. Each setter commits at once through PreferenceStore. Each getter supplies a
 * default when its key is unset, and that default is true for the guide and first-time flags.
 */
package com.jieli.remarry.settings.notify;

import android.content.Context;
import android.content.SharedPreferences;

import com.jieli.remarry.RemarryApplication;

public class CommonPrefs extends PreferenceStore {
    private static CommonPrefs instance;

    private CommonPrefs() {
    }

    public static CommonPrefs getInstance() {
        if (instance == null) {
            instance = new CommonPrefs();
        }
        return instance;
    }

    @Override
    public SharedPreferences getPreferences() {
        // The preferences are fetched from the application context on every call rather than kept
        // in a field.
        return RemarryApplication.getAppContext().getSharedPreferences("file_remarry_common_file", Context.MODE_PRIVATE);
    }

    public void setVisitorCount(int count) {
        saveInt("key_visitor_count", count);
    }

    public int getVisitorCount() {
        // 0 until a count has been stored.
        return getInt("key_visitor_count", 0);
    }

    public void setOpinionVoteGuide(boolean flag) {
        saveBoolean("key_opinion_vote_guide", flag);
    }

    public boolean isOpinionVoteGuide() {
        return getBoolean("key_opinion_vote_guide", true);
    }

    public void setOpinionScrollGuide(boolean flag) {
        saveBoolean("key_opinion_scroll_guide", flag);
    }

    public boolean isOpinionScrollGuide() {
        return getBoolean("key_opinion_scroll_guide", true);
    }

    // 记录消息列表状态
    public void setMessageListDocument(String document) {
        saveString("key_message_list_document", document);
    }

    public String getMessageListDocument() {
        return getString("key_message_list_document", "");
    }

    public void setVipMessageListDocument(String document) {
        saveString("key_vip_message_list_document", document);
    }

    public String getVipMessageListDocument() {
        return getString("key_vip_message_list_document", "");
    }

    public void setFirstOpenApp(boolean flag) {
        saveBoolean("key_first_open_app", flag);
    }

    public boolean isFirstOpenApp() {
        return getBoolean("key_first_open_app", true);
    }

    public void setFirstDoDislike(boolean flag) {
        saveBoolean("KEY_FIRST_DO_DISLIKE", flag);
    }

    public boolean isFirstDoDislike() {
        return getBoolean("KEY_FIRST_DO_DISLIKE", true);
    }

    public void addEachLikeAnimationUser(String userId) {
        // Appends with a leading comma and no duplicate check: starting from empty, adding 42 and
        // then 7 stores ",42,7", and adding 7 again stores ",42,7,7".
        String userList = getEachLikeAnimationUserList();
        userList = userList + "," + userId;
        saveString("KEY_EACH_LIKE_ANIMATION_USER_LIST", userList);
    }

    public String getEachLikeAnimationUserList() {
        return getString("KEY_EACH_LIKE_ANIMATION_USER_LIST", "");
    }

    public void setSensitiveVersion(int version) {
        saveInt("key_sensitive_version", version);
    }

    public int getSensitiveVersion() {
        // 0 when no version has been stored yet.
        return getInt("key_sensitive_version", 0);
    }
}
