/*
 * Stores Java-serialized objects as preference strings under im_login_info and user_account.
 * serialize writes the object with ObjectOutputStream, turns the bytes into an ISO-8859-1 string
 * with one char per byte, and URL-encodes that into plain text. deserialize undoes these steps in
 * reverse order. A missing or empty preference value reads back as null.
 */
package com.jieli.remarry.util;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.remarry.base.util.PrefUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * <p>
 * 序列化用户信息、字符串转换工具类
 */
public class SerializationUtil {

    /**
     * 读取IM登录信息
     */
    public static Object readLoginInfo(Context context) throws IOException, ClassNotFoundException {
        String str = PrefUtil.getString(context, "im_login_info", "");
        if (!TextUtils.isEmpty(str)) {
            return deserialize(str);
        }
        return null;
    }

    /**
     * 解码
     */
    public static Object deserialize(String str) throws IOException, ClassNotFoundException {
        str = URLDecoder.decode(str, "UTF-8");
        // ISO-8859-1 maps each char back to exactly one byte, so the decoded text must be the
        // exact output of serialize for the object stream to parse.
        ByteArrayInputStream bis = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        ObjectInputStream ois = new ObjectInputStream(bis);
        Object obj = ois.readObject();
        ois.close();
        bis.close();
        return obj;
    }

    /**
     * 编码
     */
    public static String serialize(Object object) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        // ISO-8859-1 keeps every byte value 0 to 255 as a single char. URL-encoding then turns
        // those chars, including control bytes, into ASCII text for the preference.
        String string = baos.toString("ISO-8859-1");
        string = URLEncoder.encode(string, "UTF-8");
        oos.close();
        baos.close();
        return string;
    }

    /**
     * 保存IM登录信息
     */
    public static void saveLoginInfo(Context context, Object object) throws IOException {
        // Any object, including "", is serialized, so the stored string is never empty and
        // readLoginInfo returns the object rather than null.
        PrefUtil.put(context, "im_login_info", (Object) serialize(object));
    }

    /**
     * 读取用户信息
     */
    public static Object readUserAccount(Context context) throws IOException, ClassNotFoundException {
        String str = PrefUtil.getString(context, "user_account", "");
        if (!TextUtils.isEmpty(str)) {
            return deserialize(str);
        }
        return null;
    }

    /**
     * 保存登录用户信息
     */
    public static void saveUserAccount(Context context, Object object) throws IOException {
        PrefUtil.put(context, "user_account", (Object) serialize(object));
    }
}
