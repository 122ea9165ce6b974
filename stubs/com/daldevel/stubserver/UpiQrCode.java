package com.daldevel.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the replacement for the app's SOAP web service (see ReplacementServer): draws the QR
 * code that GetQRCode sends for a UPI link. A QR code of versions 1 to 5 with error correction
 * level L (one Reed-Solomon block), the text in byte mode and mask 0, written as a grey PNG with
 * 4 pixels a module and a 4-module quiet zone.
 */
public class UpiQrCode {

    private static final int[] DATA_CODEWORDS = {0, 19, 34, 55, 80, 108};
    private static final int[] ECC_CODEWORDS = {0, 7, 10, 15, 20, 26};
    private static final int SCALE = 4;

    private final int size;
    private final boolean[][] modules;
    private final boolean[][] function;

    private UpiQrCode(int version) {
        size = version * 4 + 17;
        modules = new boolean[size][size];
        function = new boolean[size][size];
    }

    /** The QR code of the text as a Base64 PNG. */
    public static String pngBase64(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int version = 1;
        while (version <= 5 && 12 + bytes.length * 8 > DATA_CODEWORDS[version] * 8) version++;
        if (version > 5) throw new IllegalArgumentException("Text too long for a QR code: " + text);
        UpiQrCode qr = new UpiQrCode(version);
        qr.drawFunctionPatterns(version);
        qr.drawCodewords(codewords(bytes, version));
        return Base64.getEncoder().encodeToString(qr.png());
    }

    /** Mode 0100, the 8-bit count, the bytes, the terminator and padding, then the ECC codewords. */
    static byte[] codewords(byte[] bytes, int version) {
        int dataLength = DATA_CODEWORDS[version];
        byte[] all = new byte[dataLength + ECC_CODEWORDS[version]];
        int bit = 0;
        long[] fields = new long[bytes.length + 2];
        fields[0] = 4;
        fields[1] = bytes.length;
        for (int i = 0; i < bytes.length; i++) fields[i + 2] = bytes[i] & 0xFF;
        for (int i = 0; i < fields.length; i++) {
            int width = i == 0 ? 4 : 8;
            for (int b = width - 1; b >= 0; b--, bit++) {
                if (((fields[i] >>> b) & 1) != 0) all[bit >>> 3] |= (byte) (0x80 >>> (bit & 7));
            }
        }
        bit = Math.min(bit + 4, dataLength * 8);
        for (int i = (bit + 7) / 8, pad = 0xEC; i < dataLength; i++, pad ^= 0xEC ^ 0x11) all[i] = (byte) pad;
        byte[] ecc = reedSolomon(all, dataLength, ECC_CODEWORDS[version]);
        System.arraycopy(ecc, 0, all, dataLength, ecc.length);
        return all;
    }

    /** The remainder of the data by the generator polynomial of the degree, over GF(256) mod 0x11D. */
    static byte[] reedSolomon(byte[] data, int length, int degree) {
        int[] generator = new int[degree];
        generator[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                generator[j] = multiply(generator[j], root);
                if (j + 1 < degree) generator[j] ^= generator[j + 1];
            }
            root = multiply(root, 2);
        }
        int[] remainder = new int[degree];
        for (int i = 0; i < length; i++) {
            int factor = (data[i] & 0xFF) ^ remainder[0];
            System.arraycopy(remainder, 1, remainder, 0, degree - 1);
            remainder[degree - 1] = 0;
            for (int j = 0; j < degree; j++) remainder[j] ^= multiply(generator[j], factor);
        }
        byte[] result = new byte[degree];
        for (int i = 0; i < degree; i++) result[i] = (byte) remainder[i];
        return result;
    }

    static int multiply(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    private void set(int x, int y, boolean dark) {
        modules[y][x] = dark;
        function[y][x] = true;
    }

    private void drawFunctionPatterns(int version) {
        for (int i = 0; i < size; i++) {
            set(6, i, i % 2 == 0);
            set(i, 6, i % 2 == 0);
        }
        int[][] finders = {{3, 3}, {size - 4, 3}, {3, size - 4}};
        for (int[] f : finders) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dx = -4; dx <= 4; dx++) {
                    int x = f[0] + dx, y = f[1] + dy;
                    int distance = Math.max(Math.abs(dx), Math.abs(dy));
                    if (x >= 0 && x < size && y >= 0 && y < size) set(x, y, distance != 2 && distance != 4);
                }
            }
        }
        if (version > 1) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) set(size - 7 + dx, size - 7 + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
            }
        }
        // Format bits of level L (01) and mask 0, with their BCH code and XOR mask.
        int data = 1 << 3;
        int remainder = data;
        for (int i = 0; i < 10; i++) remainder = (remainder << 1) ^ ((remainder >>> 9) * 0x537);
        int bits = (data << 10 | remainder) ^ 0x5412;
        for (int i = 0; i <= 5; i++) set(8, i, bit(bits, i));
        set(8, 7, bit(bits, 6));
        set(8, 8, bit(bits, 7));
        set(7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) set(14 - i, 8, bit(bits, i));
        for (int i = 0; i < 8; i++) set(size - 1 - i, 8, bit(bits, i));
        for (int i = 8; i < 15; i++) set(8, size - 15 + i, bit(bits, i));
        set(8, size - 8, true);
    }

    private static boolean bit(int value, int i) {
        return ((value >>> i) & 1) != 0;
    }

    /** Places the codewords in the zigzag from the bottom right corner, masked with (x + y) % 2 == 0. */
    private void drawCodewords(byte[] codewords) {
        int i = 0;
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) right = 5;
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    int y = ((right + 1) & 2) == 0 ? size - 1 - vert : vert;
                    if (!function[y][x]) {
                        boolean dark = i < codewords.length * 8 && bit(codewords[i >>> 3], 7 - (i & 7));
                        modules[y][x] = dark ^ ((x + y) % 2 == 0);
                        i++;
                    }
                }
            }
        }
    }

    private byte[] png() {
        int side = (size + 8) * SCALE;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(pixels)) {
            for (int py = 0; py < side; py++) {
                out.write(0);
                for (int px = 0; px < side; px++) {
                    int x = px / SCALE - 4, y = py / SCALE - 4;
                    boolean dark = x >= 0 && y >= 0 && x < size && y < size && modules[y][x];
                    out.write(dark ? 0 : 255);
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(0x89);
        byte[] signature = "PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1);
        png.write(signature, 0, signature.length);
        chunk(png, "IHDR", new byte[]{0, 0, (byte) (side >>> 8), (byte) side, 0, 0, (byte) (side >>> 8), (byte) side, 8, 0, 0, 0, 0});
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) {
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(png, body.length);
        png.write(typeBytes, 0, typeBytes.length);
        png.write(body, 0, body.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
