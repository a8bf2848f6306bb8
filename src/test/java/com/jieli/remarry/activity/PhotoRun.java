package com.jieli.remarry.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.ui.register_login.module_login.contract.LoginView;
import com.jieli.remarry.ui.register_login.module_login.presenter.LoginPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * What the photo and upload tests make for a run: an account logged in through the login screen's
 * presenter, photos as a gallery or camera would hold them, and the size of a stored image.
 */
public final class PhotoRun {

    public static final String PASSWORD = "secret12";

    private PhotoRun() {
    }

    /** A new account with a basic profile, logged in as a tap on the login button does. */
    public static String loggedInAccount(int gender, String nickname) {
        String phone = AndroidHost.newPhone();
        AndroidHost.registerAccount(phone, PASSWORD, gender, nickname);
        AccountManager.getInstance().setAccount(null);
        new LoginPresenter(AndroidHost.app(), new LoginView() {
            @Override
            public void showPhoneError(String tips) {
            }

            @Override
            public void showPasswordError(String tips) {
            }

            @Override
            public void onLoginSucceeded() {
            }

            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }
        }).login(phone, PASSWORD);
        boolean in = AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ZAAccount account = AccountManager.getInstance().getAccount();
                return account != null && account.uid > 0;
            }
        }, 10000);
        if (!in) {
            throw new AssertionError("login of " + phone + " failed");
        }
        return phone;
    }

    /** A JPEG of the given size in a temporary file. */
    public static File jpeg(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        File file = File.createTempFile("photo", ".jpeg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Width x height of the image file, as "WxH". */
    public static String size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth + "x" + options.outHeight;
    }

    /** The file the cloud-upload stand-in keeps for the object (bucket and path as the sign gave). */
    public static File cloudFile(String bucket, String cosPath) {
        return new File(new File(System.getProperty("remarry.cos.dir",
                new File(System.getProperty("java.io.tmpdir"), "remarry-cos").getPath()), bucket), cosPath);
    }
}
