/*
 * Keeps a list of sensitive words as JSON in a file under the app directory. saveSensitiveWords
 * writes the list, loadSensitiveWords reads it back, and containsSensitiveWord checks text against
 * it by substring. The account's sensitive switch and VIP flag, whether the file exists, and a
 * version number kept in CommonPrefs decide whether filtering applies and whether the list should
 * be fetched again.
 */
package com.jieli.remarry.util;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.util.JsonUtil;
import com.jieli.remarry.config.AppStorage;
import com.jieli.remarry.settings.notify.CommonPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 敏感词
 */
public class SensitiveWords {

    public static void saveSensitiveWords(List<String> words) {
        // A null or empty list leaves any existing file untouched.
        if (words == null || words.size() == 0) return;

        File dirs = new File(AppStorage.appDirectory + "/data");
        if (!dirs.exists()) {
            dirs.mkdirs();
        }

        FileOutputStream os = null;
        try {
            String text = JsonUtil.toJson(words);
            // The whole file is overwritten. Bytes use the platform default charset, the same one
            // FileReader uses when loading.
            os = new FileOutputStream(new File(getSensitiveFilePath()));
            os.write(text.getBytes());
            os.flush();
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 是否在过滤敏感词
     */
    public static boolean shouldSkipFilter() {
        ZAAccount account = AccountManager.getInstance().getAccount();
        // Returns true when there is no account at all, or when the switch is on, the user isn't
        // VIP and the word file exists. A VIP user or a missing file gives false.
        return account == null || (account.sensitiveSwitch && !account.isVip && hasSensitiveFile());
    }

    /**
     * 开关打开时, 本地词库不存在或版本较旧则需要更新
     */
    public static boolean needsFilter(int version) {
        // With stored version 3, a call with version 4 returns true and version 3 returns false,
        // unless the file is missing.
        return isSensitiveSwitchOn() && (!hasSensitiveFile() || version > getSensitiveAgeLimit());
    }

    /**
     * 是否包含敏感词
     */
    public static boolean containsSensitiveWord(String text) {
        if (TextUtils.isEmpty(text)) return false;

        List<String> words = loadSensitiveWords();
        if (words.size() > 0) {
            for (String word : words) {
                // Matching is plain case-sensitive substring matching and returns on the first
                // hit. The file is re-read on every call.
                if (text.contains(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getSensitiveAgeLimit() {
        return CommonPrefs.getInstance().getSensitiveVersion();
    }

    public static void setSensitiveAgeLimit(int age) {
        CommonPrefs.getInstance().setSensitiveVersion(age);
    }

    public static List<String> loadSensitiveWords() {
        ArrayList<String> words = new ArrayList<>();
        File jsFile = new File(getSensitiveFilePath());
        if (jsFile.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(jsFile));
                StringBuilder builder = new StringBuilder();
                String line;
                // Lines are joined without separators, which fits the single-line JSON that
                // saveSensitiveWords writes.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                return (List<String>) JsonUtil.fromJson(builder.toString(), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // A missing or unreadable file yields an empty list.
        return words;
    }

    private static boolean hasSensitiveFile() {
        return new File(getSensitiveFilePath()).exists();
    }

    private static boolean isSensitiveSwitchOn() {
        ZAAccount account = AccountManager.getInstance().getAccount();
        // No account counts as the switch being on.
        return account == null || account.sensitiveSwitch;
    }

    /**
     * 敏感词存放的路径
     */
    private static String getSensitiveFilePath() {
        return AppStorage.appDirectory + "/data/sensitive.dat";
    }
}
