/*
 * Wraps one private SharedPreferences file, named by PREF_NAME, behind a lazily created singleton,
 * with typed getters that take an optional default through varargs. Strings written by
 * putEncodedString are stored Base64-encoded and decoded by getString. Serializable objects are
 * written with Java object streams and stored as uppercase hex text, which getObject turns back
 * into bytes with hexToBytes. The boolean, int, long and encoded-string setters write with commit,
 * which blocks until the write finishes; putObject uses apply, so its write completes in the
 * background.
 */
package com.rensavex.core.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.rensavex.common.util.Base64;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PreferenceStore {

  private static final String CHARSET = "UTF-8";
  private static final String PREF_NAME = "wp";
  /**
   * volatile lets the double-checked locking in getInstance publish a fully built instance.
   */
  private static volatile PreferenceStore instance;
  private static final String TAG = LogUtil.prefixTag("SPUtil");

  @SuppressLint("DefaultLocale")
  public static byte[] hexToBytes(String hexString) {
    // Uppercasing first lets lowercase hex parse. An odd length or any non-hex character returns
    // null rather than partial data; " 0aFf " trims to "0AFF" and yields the bytes 0x0A and 0xFF.
    String string = hexString.toUpperCase().trim();
    if (string.length() % 2 != 0) {
      return null;
    }
    byte[] retData = new byte[string.length() / 2];
    for (int i = 0; i < string.length(); i++) {
      int intVal = 0;
      if (string.charAt(i) >= '0' && string.charAt(i) <= '9') {
        intVal = string.charAt(i) - '0';
      } else if (string.charAt(i) >= 'A' && string.charAt(i) <= 'F') {
        intVal = string.charAt(i) - 'A' + 10;
      } else {
        return null;
      }
      // The high nibble is shifted, then i is advanced inside the body to read the low nibble, so
      // each pass consumes two characters.
      intVal = intVal << 4;
      i++;
      if (string.charAt(i) >= '0' && string.charAt(i) <= '9') {
        intVal += string.charAt(i) - '0';
      } else if (string.charAt(i) >= 'A' && string.charAt(i) <= 'F') {
        intVal += string.charAt(i) - 'A' + 10;
      } else {
        return null;
      }
      // i now points at the second character of the pair, so i / 2 is the pair index: i=1 gives 0
      // and i=3 gives 1.
      retData[i / 2] = (byte) intVal;
    }
    return retData;
  }

  /**
   * Only the context from the first call is used; later calls ignore their argument.
   */
  public static PreferenceStore getInstance(Context context) {
    if (null == instance) {
      synchronized (PreferenceStore.class) {
        if (null == instance) {
          instance = new PreferenceStore(context);
        }
      }
    }
    return instance;
  }

  @SuppressLint("DefaultLocale")
  public static String bytesToHex(byte[] byteArray) {
    // null maps to null and an empty array to "".
    if (byteArray == null) {
      return null;
    } else if (byteArray.length == 0) {
      return "";
    }
    StringBuffer hexStringBuffer = new StringBuffer(byteArray.length);
    for (int i = 0; i < byteArray.length; i++) {
      // Masking with 0xFF turns negative bytes into 0..255, so (byte) -1 becomes "ff".
      // Single-digit results get a leading 0, so every byte takes exactly two characters.
      String appen = Integer.toHexString(byteArray[i] & 0x00FF);
      if (appen.length() < 2) {
        hexStringBuffer.append(0);
      }
      hexStringBuffer.append(appen.toUpperCase());
    }
    return hexStringBuffer.toString();
  }

  private SharedPreferences preferences;

  private PreferenceStore(Context context) {
    preferences = context.getApplicationContext().getSharedPreferences(
        PREF_NAME, Context.MODE_PRIVATE);
  }

  public boolean contains(String key) {
    return preferences.contains(key);
  }

  /**
   * Only the first vararg serves as the default; with none given, a missing key gives false.
   */
  public Boolean getBoolean(String key, Boolean... defValues) {
    if (defValues.length > 0) {
      return preferences.getBoolean(key, defValues[0]);
    }
    return preferences.getBoolean(key, false);
  }

  public Object getObject(String key) {
    ObjectInputStream oi = null;
    ByteArrayInputStream bais = null;
    // A missing key yields null. Any read failure is logged and also yields null, including text
    // that is not valid hex, where hexToBytes returns null and the stream constructor then throws.
    if (preferences.contains(key)) {
      Object object = null;
      try {
        bais = new ByteArrayInputStream(hexToBytes(preferences.getString(key, "")));
        oi = new ObjectInputStream(bais);
        object = oi.readObject();
      } catch (Exception e) {
        LogUtil.error(TAG, "readObject Failed");
      } finally {
        try {
          if (null != bais) {
            bais.close();
          }
          if (null != oi) {
            oi.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      return object;
    }
    return null;
  }

  /**
   * A missing key gives the first vararg, or 0 when none is passed.
   */
  public Integer getInt(String key, Integer... defValues) {
    if (defValues.length > 0) {
      return preferences.getInt(key, defValues[0]);
    }
    return preferences.getInt(key, 0);
  }

  /**
   * A missing key gives the first vararg, or 0L when none is passed.
   */
  public Long getLong(String key, Long... defValues) {
    if (defValues.length > 0) {
      return preferences.getLong(key, defValues[0]);
    }
    return preferences.getLong(key, 0L);
  }

  public String getString(String key, String... defValues) {
    if (defValues.length > 0) {
      String strRet = preferences.getString(key, defValues[0]);
      // An empty stored value, or one equal to the default, returns the default without decoding.
      // Anything else is Base64-decoded as UTF-8, and a failed decode also returns the default.
      if (StringUtil.isEmpty(strRet) || strRet.equals(defValues[0])) {
        return defValues[0];
      }
      try {
        return new String(Base64.decode(strRet.toCharArray()), CHARSET);
      } catch (Exception e) {
        return defValues[0];
      }
    }
    // Without a default, a failed decode returns the stored text unchanged rather than a fallback.
    String strResult = preferences.getString(key, "");
    if (StringUtil.isEmpty(strResult)) {
      return "";
    }

    try {
      return new String(Base64.decode(strResult.toCharArray()), CHARSET);
    } catch (Exception e) {
      return strResult;
    }
  }

  public void putEncodedString(String key, String value) {
    String strSave = value;
    // Empty values are stored as they are, and getString then returns the default or "".
    if (!StringUtil.isEmpty(value)) {
      strSave = String.valueOf(Base64.encode(value.getBytes()));
    }
    preferences.edit().putString(key, strSave).commit();
  }

  public void putObject(String key, Serializable value) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream out = null;
    try {
      out = new ObjectOutputStream(baos);
      out.writeObject(value);
      // Each serialized byte becomes two hex characters, so the stored text is twice the byte
      // count.
      String objectStr = bytesToHex(baos.toByteArray());
      // apply queues the write instead of blocking, unlike the other setters.
      preferences.edit().putString(key, objectStr).apply();
    } catch (IOException e) {
      e.printStackTrace();
      LogUtil.error(TAG, "Save Obj Failed");
    } finally {
      try {
        baos.close();
        if (null != out) {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public void putBoolean(String key, Boolean value) {
    preferences.edit().putBoolean(key, value).commit();
  }

  public void putInt(String key, Integer value) {
    preferences.edit().putInt(key, value).commit();
  }

  public void putLong(String key, Long value) {
    preferences.edit().putLong(key, value).commit();
  }

}
