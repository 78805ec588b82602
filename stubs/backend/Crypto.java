// Part of the backend stand-in (see Backend.java): the server half of the scheme that
// com.dralaro.jni.JNIUtil (stubs/) implements on the app side: the shared HMAC signature key, the
// private half of the stand-in RSA key pair, per-user RSA keys, chapter files and chapter tokens.
package backend;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {
    /** Same key as JNIUtil.SIGN_KEY. */
    static final String SIGN_KEY = "brinotro-reader-stand-in-sign-key";
    /** Private half of the stand-in RSA pair (PKCS#8, Base64); JNIUtil holds the public half. */
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAIHdnFyvNuW+fa1rlNu0YNQ3JuDPJYBd0HaPMolAOkccMt952B8EcUiC+lPX8GrxSGPxQRMFs9hnp63gYiKQz0n+fXZFcdfvHHhBmqDX16n5WMHg6JWkOo9Wskm/YvuLyUj7F1DRDRjNG+zWnQCoKCOZRR2P+ov/PGqRWJEAxohnAgMBAAECgYAVomYTQ2CUCyp5CAQ/SlWb35OQqGGueLKASyBs9gVfZaa3TQnrN5G/CzbfCIkgP7xCuLpnDAWnJl7W8XECd3kDX5fmJpu9dwvSzXvwxMdvsn3g6C+tEC4qsGDA28CQfhlbjIOWhPUPm9IsoMuHwBapUo/n0ZFZhT0Qnt/LGxrQeQJBAM8cDkR9XmX8vLC6sNvzql7oAwqNaSev8pjGqzdrOUJnnieyYoofhEEOYn8fHV9kb8kyGaFix7AYCAEY1H1MZC8CQQCghZajMYICXbx/IngA+1hj7h2ltSovJHb0XyIy2ZRmM9S+6cogj8CFviCms+khts7izMSwlrupoh+nCNVp6LlJAkBCBQR7Sqd7xTv07h4QjzTg+f52L6u0jf68OqA7kz92bodYyiFlPDSxdD9rnGSFkwObVBAdhNp4xMBQcTTTGDXbAkEAg8TloVU0qgiUgbCj3fp11qJTCAItfMFsPLITeraNUVBe5dE4sX4PxjoKx42MZLaSIi+BjoxNxLRnU1C3D9eQsQJAdPU+ZebSbT1Jr3VARYUOuySAHIgq6/k3BZh5rwbiY6eJOTZM7AIPncMo3nfWC8anly6kd577K1tA6aSYQ/XGeg==";
    /** Server secret from which each chapter's content key is derived. */
    private static final byte[] CONTENT_SECRET = "brinotro-stand-in-content-secret".getBytes(StandardCharsets.UTF_8);
    static final SecureRandom RANDOM = new SecureRandom();
    private static PrivateKey serverKey;

    static String hmacHex(String data) {
        byte[] out = hmac(SIGN_KEY.getBytes(StandardCharsets.UTF_8), data.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : out) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized PrivateKey serverKey() throws Exception {
        if (serverKey == null) {
            serverKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        }
        return serverKey;
    }

    /** Encrypts with the server's private key; the app opens it with JNIUtil.decryptByPubicKey. */
    static String rsaPrivateEncrypt(String text) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, serverKey());
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Opens what JNIUtil.encrypt made with the public key. */
    static String rsaPrivateDecrypt(String b64) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, serverKey());
        return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
    }

    /** Encrypts for one user (opened by JNIUtil.decryptByPrivateKey with userPriKey). */
    static String rsaEncryptFor(PublicKey key, String text) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static KeyPair newUserKeys() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024, RANDOM);
        return g.generateKeyPair();
    }

    /** AES/CBC with the key as its own IV, Base64 in and out: the form of LoginManager.encryptAes / AesUtil. */
    static String aesKeyIv(int mode, String data, String keyB64) throws Exception {
        byte[] key = Base64.getMimeDecoder().decode(keyB64);
        byte[] in = mode == Cipher.ENCRYPT_MODE ? data.getBytes(StandardCharsets.UTF_8) : Base64.getMimeDecoder().decode(data);
        byte[] out = aes(mode, key, key, in);
        return mode == Cipher.ENCRYPT_MODE ? Base64.getEncoder().encodeToString(out) : new String(out, StandardCharsets.UTF_8);
    }

    /** What VipUtil.decryptWithKey makes of a signature source (the user signature): null when it does not open. */
    static String userSign(String source, String priKey) {
        try {
            return aesKeyIv(Cipher.DECRYPT_MODE, source, priKey);
        } catch (Throwable e) {
            return null;
        }
    }

    static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    static byte[] contentKey(int bookId, int chapterId) {
        return Arrays.copyOf(hmac(CONTENT_SECRET, ("chapter:" + bookId + ":" + chapterId).getBytes(StandardCharsets.UTF_8)), 16);
    }

    /** The .impscp file: "IMPS", 1, assetType, bookId, chapterId, IV(16), AES/CBC(text). */
    static byte[] chapterFile(int bookId, int chapterId, int assetType, String text) throws Exception {
        // The same file every time (IV derived from the content key), so a resumed download fits.
        byte[] iv = Arrays.copyOf(hmac(contentKey(bookId, chapterId), text.getBytes(StandardCharsets.UTF_8)), 16);
        byte[] enc = aes(Cipher.ENCRYPT_MODE, contentKey(bookId, chapterId), iv, text.getBytes(StandardCharsets.UTF_8));
        ByteBuffer b = ByteBuffer.allocate(30 + enc.length);
        b.put(new byte[]{'I', 'M', 'P', 'S', 1, (byte) assetType}).putInt(bookId).putInt(chapterId).put(iv).put(enc);
        return b.array();
    }

    /** Token that opens one chapter for one user (userPriKey) on one device, until expiry. */
    static String chapterToken(int bookId, int chapterId, String userPriKey, String deviceId, long expiry) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest((userPriKey + "|" + deviceId).getBytes(StandardCharsets.UTF_8)), 16);
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        String plain = bookId + ":" + chapterId + ":" + expiry + ":" + Base64.getEncoder().encodeToString(contentKey(bookId, chapterId));
        byte[] enc = aes(Cipher.ENCRYPT_MODE, key, iv, plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + enc.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(enc, 0, out, 16, enc.length);
        return Base64.getEncoder().encodeToString(out);
    }

    static String randomKeyB64(int bytes) {
        byte[] k = new byte[bytes];
        RANDOM.nextBytes(k);
        return Base64.getEncoder().encodeToString(k);
    }
}
