package app.ui;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decryption, the counterpart of LoginManager.encryptAes: AES/CBC with PKCS#7 (= PKCS#5 for
 * AES) padding, the key given in Base64 and used as its own IV, the data in Base64.
 */
public class AesUtil {

    /**
     * @return the plain text, or null when the key or data is empty or does not decrypt
     */
    public static String decrypt(String data, String key) {
        if (data == null || data.isEmpty() || key == null || key.isEmpty()) {
            return null;
        }
        try {
            byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
            SecretKeySpec aesKey = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(keyBytes));
            byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
