// Part of the backend stand-in (see BackendServer): writes small PNG images by hand (no AWT), the
// captcha with its digits drawn from a 5x7 pixel font, and the plain pictures served for uploaded photos.
package standin.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    /** Rows of the digits 0-9, five pixels wide, the leftmost pixel in bit 4. */
    private static final int[][] FONT = {
            {14, 17, 19, 21, 25, 17, 14}, {4, 12, 4, 4, 4, 4, 14}, {14, 17, 1, 2, 4, 8, 31},
            {31, 2, 4, 2, 1, 17, 14}, {2, 6, 10, 18, 31, 2, 2}, {31, 16, 30, 1, 1, 17, 14},
            {6, 8, 16, 30, 17, 17, 14}, {31, 1, 2, 4, 8, 8, 8}, {14, 17, 17, 14, 17, 17, 14},
            {14, 17, 17, 15, 1, 2, 12}};
    private static final int SCALE = 4;

    /** The captcha picture of these digits, dark on light, with scattered noise dots. */
    static byte[] captcha(String digits) {
        int w = digits.length() * 7 * SCALE + 2 * SCALE, h = 11 * SCALE;
        int[] rgb = new int[w * h];
        java.util.Arrays.fill(rgb, 0xEEF2F7);
        for (int n = 0; n < digits.length(); n++) {
            int[] glyph = FONT[digits.charAt(n) - '0'];
            int x0 = SCALE * 2 + n * 7 * SCALE, y0 = 2 * SCALE + Store.RND.nextInt(SCALE);
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if ((glyph[row] >> (4 - col) & 1) == 0) continue;
                    for (int dy = 0; dy < SCALE; dy++) {
                        for (int dx = 0; dx < SCALE; dx++) {
                            rgb[(y0 + row * SCALE + dy) * w + x0 + col * SCALE + dx] = 0x1F3A93;
                        }
                    }
                }
            }
        }
        for (int k = 0; k < w * h / 40; k++) {
            rgb[Store.RND.nextInt(w * h)] = 0x9AA5B1;
        }
        return encode(w, h, rgb);
    }

    /** A plain picture of one colour taken from the name, standing in for an uploaded photo. */
    static byte[] solid(String name) {
        int[] rgb = new int[64 * 64];
        java.util.Arrays.fill(rgb, 0x404040 | (name.hashCode() & 0x7F7F7F));
        return encode(64, 64, rgb);
    }

    static byte[] encode(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0); // filter type None
                    for (int x = 0; x < w; x++) {
                        int c = rgb[y * w + x];
                        z.write(c >> 16 & 0xFF);
                        z.write(c >> 8 & 0xFF);
                        z.write(c & 0xFF);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, no interlace
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
