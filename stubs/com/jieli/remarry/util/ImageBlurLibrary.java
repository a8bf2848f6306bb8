// Stand-in for the app's native library libImageBlur.so (the code behind ImageBlur.blurIntArray),
// which is not among the sources: the same in-place blur of packed ARGB pixels, done in Java, for
// hosts where the library is not packaged.
package com.jieli.remarry.util;

public final class ImageBlurLibrary {

    private ImageBlurLibrary() {
    }

    /**
     * Blurs the w x h pixels in place: a box blur of the radius, one horizontal and one vertical
     * pass over each channel, the edges counting only the pixels inside.
     */
    public static void blurIntArray(int[] pixels, int w, int h, int radius) {
        if (radius < 1 || w < 1 || h < 1) {
            return;
        }
        int[] tmp = new int[w * h];
        pass(pixels, tmp, w, h, radius, true);
        pass(tmp, pixels, w, h, radius, false);
    }

    private static void pass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0, count = 0;
            for (int i = 0; i <= r && i < length; i++) {
                int p = in[at(line, i, w, horizontal)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                out[at(line, i, w, horizontal)] = ((a / count) << 24) | ((red / count) << 16) | ((g / count) << 8) | (b / count);
                int leaving = i - r;
                if (leaving >= 0) {
                    int p = in[at(line, leaving, w, horizontal)];
                    a -= p >>> 24;
                    red -= (p >> 16) & 0xff;
                    g -= (p >> 8) & 0xff;
                    b -= p & 0xff;
                    count--;
                }
                int entering = i + r + 1;
                if (entering < length) {
                    int p = in[at(line, entering, w, horizontal)];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
            }
        }
    }

    private static int at(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
