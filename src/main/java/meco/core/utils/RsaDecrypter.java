/*
 * Recovers text from RSA data that was encrypted with the matching private key, using a Base64
 * X.509 public key. getPublicKey parses the key, and decrypt runs the data through a PKCS#1
 * cipher. Each checked crypto failure becomes a logged null.
 */
package meco.core.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import meco.logger.MLog;

public class RsaDecrypter {
  private static final String TAG = "Meco.RSAUtils";

  /**
   * decrypt data with a base64 encoded public key
   * @param data encrypted data
   * @param key base64 encoded public key
   * @return decrypted text, or null on failure
   */
  public static String decrypt(byte[] data, String key) {
    try {
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.DECRYPT_MODE, getPublicKey(key));
      // A single doFinal handles a single RSA block, so data must fit in one block the size of the
      // key modulus. Longer input fails with IllegalBlockSizeException and returns null.
      byte[] ret = cipher.doFinal(data);
      // The bytes are decoded with the platform default charset.
      return new String(ret);
    } catch (NoSuchAlgorithmException e) {
      MLog.e(TAG, "decrypt: ", e);
    } catch (NoSuchPaddingException e) {
      MLog.e(TAG, "decrypt: ", e);
    } catch (BadPaddingException e) {
      MLog.e(TAG, "decrypt: ", e);
    } catch (IllegalBlockSizeException e) {
      MLog.e(TAG, "decrypt: ", e);
    } catch (InvalidKeyException e) {
      MLog.e(TAG, "decrypt: ", e);
    }
    return null;
  }

  private static PublicKey getPublicKey(String key) {
    try {
      // Malformed Base64 throws IllegalArgumentException, which neither method catches, so it
      // reaches the caller of decrypt.
      byte[] decoded = Base64.decode(key, Base64.DEFAULT);
      X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(decoded);
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      PublicKey publicKey = keyFactory.generatePublic(bobPubKeySpec);
      return publicKey;
    } catch (NoSuchAlgorithmException e) {
      MLog.e(TAG, "getPublicKey: ", e);
    } catch (InvalidKeySpecException e) {
      MLog.e(TAG, "getPublicKey: ", e);
    }
    return null;
  }
}
