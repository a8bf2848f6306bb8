/*
 * Reads a channel string stored at the end of the installed APK file and caches it in a static
 * field, using a fixed default when none is found. getChannel is the entry point,
 * readChannelOrDefault swallows I/O errors, and readChannelFromApk checks a trailing magic
 * sequence and then reads a little-endian length and that many bytes before it.
 */
package com.jieli.remarry.network.channel;

import android.content.Context;
import android.text.TextUtils;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 读取apk渠道信息
 *
 */
public final class ApkChannel {
    private static final byte[] endMagic = new byte[]{0x21, 0x5A, 0x58, 0x4B, 0x21};
    /**
     * Empty means not yet read. The fallback is non-empty, so once this is filled, later calls
     * return it without reopening the file.
     */
    private static String         cachedChannel = "";
    public static String getChannel(Context context) {
        if (TextUtils.isEmpty(cachedChannel)) {
            cachedChannel = readChannelOrDefault(context);
        }
        return cachedChannel;
    }
    private static short readShortLittleEndian(DataInput raf) throws IOException {
        final byte[] b = new byte[2];
        raf.readFully(b);
        // Wrapping the bytes reads them low byte first, which DataInput.readShort would not do
        // because it reads big-endian.
        ByteBuffer byteBuffer = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getShort(0);
    }
    private static boolean matchesEndMagic(byte[] magic) {
        if (magic.length != endMagic.length) {
            return false;
        }
        for (int i = 0; i < endMagic.length; i++) {
            if (magic[i] != endMagic[i]) {
                return false;
            }
        }
        return true;
    }
  private static String readChannelOrDefault(Context context) {
    String result = "";
    try {
      result = readChannelFromApk(context);
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Two cases end here with the fixed default: an I/O failure, such as a file shorter than the
    // magic where the negative seek throws, and a missing or empty channel.
    return TextUtils.isEmpty(result) ? "904435" : result;

  }
    // The channel string sits just before a 2-byte little-endian length and the end magic at the end of the apk
    private static String readChannelFromApk(Context context) throws IOException {
        String result = "";
        File contextFile = new File(context.getPackageCodePath());
        RandomAccessFile raf = new RandomAccessFile(contextFile, "r");
        try {
            long contextFileLength = raf.length();
            byte[] magic = new byte[endMagic.length];
            raf.seek(contextFileLength - endMagic.length);
            raf.readFully(magic);
            if (matchesEndMagic(magic)) {
                raf.seek(contextFileLength - endMagic.length - 2);
                short length = readShortLittleEndian(raf);
                // A stored length of 32768 or more reads as negative and, like zero, leaves the
                // result empty. Example: in a 1000-byte file the magic takes offsets 995–999 and
                // the length 993–994, so a length of 10 puts the channel at 983–992.
                if (length > 0) {
                    raf.seek(contextFileLength - endMagic.length - 2 - length);
                    final byte[] name = new byte[length];
                    raf.readFully(name);
                    result = new String(name, "UTF-8");
                }
            }
        } finally {
            raf.close();
        }
        return result;
    }
}
