/*
 * Provides symmetric string encryption helpers: an AES pair that outputs and reads hex via
 * HexUtil, and a Triple-DES pair that outputs and reads Base64. Each encrypt method has a matching
 * decrypt method that must be given the same key string to rebuild the same cipher key.
 * makeKey3Des turns any key string into a DESede key for the 3DES pair. main runs
 * encrypt-then-decrypt round trips on sample values and prints the results.
 */
package com.rennemex.sm3_mobile;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
	/**
	 * The AES key is not the key string itself: a SHA1PRNG generator seeded with the key bytes
	 * drives a 128-bit KeyGenerator. decAES repeats the same steps, so a round trip works only
	 * where that seeded generator produces the same key again. Returns null if anything fails.
	 */
	static String encAES(String text, String id_key) {
		try{
			byte[] rawKey = id_key.getBytes();
      SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
      sr.setSeed(rawKey);
      KeyGenerator kgen = KeyGenerator.getInstance("AES");
      kgen.init(128, sr);
      
      SecretKey skey = kgen.generateKey();
      byte[] raw = skey.getEncoded();
      
      SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
      // Plain "AES" leaves the mode and padding to the provider's default, so decAES must use the
      // same transformation string.
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
      
      byte[] encrypted = cipher.doFinal(text.getBytes());
      return HexUtil.encodeHexStr(encrypted);
		} catch(Exception e){ e.printStackTrace(); }
		return null;
	}
	
  /**
   * Reverses encAES: it hex-decodes the text, then decrypts with a key derived the same way. The
   * bytes are turned into a String with the platform default charset, matching text.getBytes() in
   * encAES.
   */
  public static String decAES(String text, String id_key)
  {
  	try{
  		byte[] rawKey = id_key.getBytes();
  		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
  		sr.setSeed(rawKey);
  		KeyGenerator kgen = KeyGenerator.getInstance("AES");
  		kgen.init(128, sr);

  		SecretKey skey = kgen.generateKey();
  		byte[] raw = skey.getEncoded();

  		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
  		Cipher cipher = Cipher.getInstance("AES");
  		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
  		
  		byte[] encrypted = cipher.doFinal(HexUtil.decodeHex(text.toCharArray()));
  		return new String(encrypted);
  	} catch(Exception e){ e.printStackTrace(); }
  	return null;
  }
  
  /**
   * Stretches the key to exactly 24 characters by doubling and then truncating. For example, a
   * 10-character key grows to 20, then 40, and is cut to its first 24. Returns null if the key
   * spec or factory fails.
   */
  public static Key makeKey3Des(String key){

		while(key.length() < 24)
      key += key;
		
		String origin_key = "";
		
		if(key.length() > 24)
			origin_key = key.substring(0, 24);
		else
			origin_key = key;
		
		DESedeKeySpec spec;
		try {
			spec = new DESedeKeySpec(origin_key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			return keyFactory.generateSecret(spec);
		} catch (Exception e) {
		}
		return null;

	}
  
  /**
   * Returns "" for null or empty input, and null if encryption throws. Otherwise it gives
   * single-line Base64 (NO_WRAP), so the result can be URL-encoded as one token.
   */
  public static String enc3DES(String val, String key) {
  	
  	if(val != null && val.length() != 0) {
  		try {
				Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, makeKey3Des(key));
				byte[] enc = cipher.doFinal(val.getBytes("UTF-8"));
				return Base64.encodeToString(enc, Base64.NO_WRAP);
			} catch (Exception e) {
				e.printStackTrace();
			}
  		
  	} else
  		return "";
  	return null;
  }
  
  public static String dec3DES(String val, String key){	// 3Des 복호화
		if (val != null && val.length() != 0){
			try {
				Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, makeKey3Des(key));
				// Flag 0 is Base64.DEFAULT, which also accepts the NO_WRAP output of enc3DES.
				byte[] enc = Base64.decode(val,0);
				return new String(cipher.doFinal(enc), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			return "";
		
		return null;
	}

	public static void main(String[] args) throws UnsupportedEncodingException {
		String ID = "sampleuser";
		String IDKey = "ID_KEY_PLACEHOLDER";
		// The value key is the ID key with the ID appended, so each user's values use a different
		// key.
		String valueKey = IDKey+ID;
		System.out.println("ID: " + ID + " / IDKey: " + IDKey);
		String AES_enc_id = EncryptUtil.encAES(ID, IDKey);
    String DES_enc_id = EncryptUtil.enc3DES(ID, IDKey);
		System.out.println("AES Enc.ID: " + AES_enc_id);
    System.out.println("3DES Enc.ID: " + DES_enc_id);
    // Base64 output may contain '+', '/' and '=', so it is URL-encoded before going into a query
    // string.
    System.out.println("3DES Enc.ID(URL Encoded): " + URLEncoder.encode(DES_enc_id, "UTF-8"));
		System.out.println("Dec. AES Enc.ed ID: " + EncryptUtil.decAES(AES_enc_id, IDKey));
    System.out.println("Dec. 3DES Enc.ed ID: " + EncryptUtil.dec3DES(DES_enc_id, IDKey));
    System.out.println();
    
		
		
		final String value = "paperSerial=20160426da00a01004&timeLimit=&incHeader=true";
		System.out.println("VALUE: "+value + " / ValueKey: " + valueKey);
		String AES_enc_value = EncryptUtil.encAES(value, valueKey);
    String DES_enc_value = EncryptUtil.enc3DES(value, valueKey);
		System.out.println("AES Enc.Value: " + AES_enc_value);
    System.out.println("3DES Enc.Value: " + DES_enc_value);
    System.out.println("3DES Enc.Value: " + new String(Base64.encode(DES_enc_value.getBytes(), Base64.DEFAULT), "UTF-8"));
    System.out.println("3DES Enc.Value(URL Encoded): " + URLEncoder.encode(DES_enc_value, "UTF-8"));
		System.out.println("Dec. AES Enc.ed Value: " + EncryptUtil.decAES(AES_enc_value, valueKey));
    System.out.println("Dec. 3DES Enc.ed Value: " + EncryptUtil.dec3DES(DES_enc_value, valueKey));
		
		
		System.out.println("Dec. URL: https://search.example/nsearch/newsShare?ev1=" + URLEncoder.encode(DES_enc_id, "UTF-8") + "&ev2=" + URLEncoder.encode(DES_enc_value, "UTF-8"));
		
		
	}
}
