// Stand-in for the app's native library (libdralaro behind com.dralaro.jni.JNIUtil), which cannot be
// had. It does the same work in Java, in pair with the backend stand-in (stubs/backend/Backend.java):
//  - sign(data): HMAC-SHA256 of the signature source with an app key that the backend shares;
//  - a stand-in RSA key pair: the public half is here (encrypt, decryptByPubicKey, server time),
//    the private half is the backend's;
//  - decryptByPrivateKey: RSA with the user's private key (userPriKey from login, read through
//    com.dralaro.reader.app.Abc.a(), as the native side did);
//  - getChapterContent: the backend encrypts each chapter with a per-chapter content key and hands
//    out a token that wraps that key for one user and device (key derived from Abc.a() and Abc.b()).
// Chapter file: "IMPS", version 1, asset_type, bookId (int), chapterId (int), 16-byte IV,
// AES/CBC/PKCS5 ciphertext. Token: Base64(IV(16) + AES/CBC(bookId:chapterId:expiryMillis:
// Base64(contentKey))) with key = first 16 bytes of SHA-256(userPriKey + "|" + deviceId).
package com.dralaro.jni;

import android.util.Base64;

import com.dralaro.reader.app.Abc;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JNIUtil {

    /** Key of the request signature; the backend holds the same one. */
    private static final String SIGN_KEY = "brinotro-reader-stand-in-sign-key";
    /** Public half of the stand-in RSA key pair (X.509, Base64); the backend has the private half. */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCB3Zxcrzblvn2ta5TbtGDUNybgzyWAXdB2jzKJQDpHHDLfedgfBHFIgvpT1/Bq8Uhj8UETBbPYZ6et4GIikM9J/n12RXHX7xx4QZqg19ep+VjB4OiVpDqPVrJJv2L7i8lI+xdQ0Q0YzRvs1p0AqCgjmUUdj/qL/zxqkViRAMaIZwIDAQAB";
    private static final String TAG = "JNIUtil";
    /** Abc long-store key of the server time offset (server time minus local time). */
    private static final String KEY_TIME_OFFSET = "server_time_offset";

    private static PublicKey publicKey;
    private static long serverTimeOffset;
    private static boolean foreground;

    /** Loads the public key and the stored server time offset. */
    public static synchronized void init() {
        getPublicKey();
        try {
            serverTimeOffset = Abc.d(KEY_TIME_OFFSET);
        } catch (Throwable ignored) {
        }
    }

    public static void onAppForeground() {
        foreground = true;
    }

    public static void onAppBackground() {
        foreground = false;
    }

    /** Request signature: lower-case hex HMAC-SHA256 of the signature source. */
    public static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] out = mac.doFinal((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** RSA-encrypts with the stand-in public key; Base64 result, "" on failure. */
    public static String encrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** Opens what the backend encrypted with its private key; "" when empty or not openable. */
    public static String decryptByPubicKey(String data) {
        if (data == null || data.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, getPublicKey());
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Opens what the backend encrypted with the user's public key, using userPriKey (Abc.a()). */
    public static String decryptByPrivateKey(String data) {
        if (data == null || data.isEmpty()) {
            return "";
        }
        try {
            String priKey = Abc.a();
            if (priKey == null || priKey.isEmpty()) {
                return "";
            }
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(priKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Takes the encrypted server time (milliseconds) and keeps the offset to the local clock. */
    public static void setServerTime(String data) {
        String plain = decryptByPubicKey(data);
        try {
            long serverTime = Long.parseLong(plain.trim());
            serverTimeOffset = serverTime - System.currentTimeMillis();
            Abc.c(KEY_TIME_OFFSET, serverTimeOffset);
        } catch (Throwable e) {
            Abc.e(TAG, "setServerTime, bad data");
        }
    }

    /** The native side marked each page's lines while laying out; nothing is kept here. */
    public static void a(Object[] lines) {
    }

    /** The native side looked at the chapter text before layout; nothing is kept here. */
    public static void b(byte[] text) {
    }

    /**
     * Decrypts a chapter file with its token; returns the clear bytes, or null with
     * {@code result.status} saying why.
     */
    public static byte[] getChapterContent(String filePath, String token, DrmResult result) {
        if (result == null) {
            result = new DrmResult();
        }
        result.status = 0;
        result.asset_type = 0;
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile() || file.length() == 0) {
            result.status = 2;
            return null;
        }
        byte[] raw;
        try (FileInputStream in = new FileInputStream(file)) {
            raw = new byte[(int) file.length()];
            int off = 0;
            while (off < raw.length) {
                int n = in.read(raw, off, raw.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } catch (Exception e) {
            result.status = 2;
            return null;
        }
        if (raw.length < 30 || raw[0] != 'I' || raw[1] != 'M' || raw[2] != 'P' || raw[3] != 'S' || raw[4] != 1) {
            result.status = 3;
            return null;
        }
        ByteBuffer header = ByteBuffer.wrap(raw);
        int assetType = raw[5];
        int bookId = header.getInt(6);
        int chapterId = header.getInt(10);
        if (token == null || token.isEmpty()) {
            result.status = 9;
            return null;
        }
        String[] parts;
        try {
            byte[] tokenBytes = Base64.decode(token, Base64.DEFAULT);
            byte[] userKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest((Abc.a() + "|" + Abc.b()).getBytes(StandardCharsets.UTF_8)), 16);
            byte[] plain = aes(Cipher.DECRYPT_MODE, userKey, Arrays.copyOf(tokenBytes, 16),
                    Arrays.copyOfRange(tokenBytes, 16, tokenBytes.length));
            parts = new String(plain, StandardCharsets.UTF_8).split(":");
            if (parts.length != 4) {
                throw new IllegalStateException();
            }
        } catch (Throwable e) {
            result.status = 5;
            return null;
        }
        if (!String.valueOf(bookId).equals(parts[0]) || !String.valueOf(chapterId).equals(parts[1])) {
            result.status = 7;
            return null;
        }
        long now = System.currentTimeMillis() + serverTimeOffset;
        if (Long.parseLong(parts[2]) < now) {
            result.status = 6;
            return null;
        }
        try {
            byte[] contentKey = Base64.decode(parts[3], Base64.DEFAULT);
            byte[] content = aes(Cipher.DECRYPT_MODE, contentKey, Arrays.copyOfRange(raw, 14, 30),
                    Arrays.copyOfRange(raw, 30, raw.length));
            result.asset_type = assetType;
            return content;
        } catch (Throwable e) {
            result.status = 8;
            return null;
        }
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static synchronized PublicKey getPublicKey() {
        if (publicKey == null) {
            try {
                publicKey = KeyFactory.getInstance("RSA")
                        .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            } catch (Exception e) {
                Abc.e(TAG, "init, bad public key");
            }
        }
        return publicKey;
    }
}
