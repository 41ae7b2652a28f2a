/*
 * Keeps remembered login accounts as a JSON array in one preference string. Every operation reads
 * the whole list, changes it in memory and writes the whole array back. As a result, the most
 * recently saved account comes first and a username appears at most once.
 */
package com.rensavex.core.app;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.bean.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地缓存的登录账号列表, 最近登录的账号在最前面.
 */
public class AccountCache {
  private static final String TAG = LogUtil.prefixTag("AccountCache");
  private static final String KEY_ACCOUNTS = "account_list";

  private PreferenceStore store;

  public AccountCache(Context context) {
    store = PreferenceStore.getInstance(context);
  }

  /**
   * 读取缓存的账号, 没有缓存时返回空列表
   */
  public List<Account> getAccounts() {
    // A new list is parsed on each call; changes to it persist only through save.
    List<Account> accounts = new ArrayList<Account>();
    String value = store.getString(KEY_ACCOUNTS, "");
    if (StringUtil.isEmpty(value)) {
      return accounts;
    }
    try {
      JSONArray array = new JSONArray(value);
      for (int i = 0; i < array.length(); i++) {
        JSONObject json = array.getJSONObject(i);
        // optString and optInt fill missing fields with an empty string and 0, so a cached entry
        // never yields a null username.
        accounts.add(new Account(json.optString("username"), json.optString("password"),
            json.optString("token"), json.optInt("type")));
      }
    } catch (JSONException e) {
      // A broken entry stops parsing, but the entries read before it are still returned. An
      // unreadable cache therefore gives a partial or empty list rather than an error.
      LogUtil.errorWithThrowable(TAG, "getAccounts: invalid cache", e);
    }
    return accounts;
  }

  /**
   * 保存账号: 同名的旧记录被替换, 新记录放到最前面
   */
  public void saveAccount(Account account) {
    List<Account> accounts = getAccounts();
    // Example: with [a, b, c] cached, saving a new b gives [a, c] after removal and then [b, a,
    // c].
    remove(accounts, account.getUsername());
    accounts.add(0, account);
    save(accounts);
  }

  public void removeAccount(String username) {
    List<Account> accounts = getAccounts();
    remove(accounts, username);
    save(accounts);
  }

  /**
   * 先按用户名查找, 找不到再按手机号查找
   */
  public Account findAccount(String username, String phone) {
    Account account = findByUsername(username);
    // The phone number is matched against the stored username field; there is no separate phone
    // field.
    return account != null ? account : findByUsername(phone);
  }

  public Account findByUsername(String username) {
    for (Account account : getAccounts()) {
      // Matching is exact and case-sensitive, and a null argument matches nothing.
      if (account.getUsername().equals(username)) {
        return account;
      }
    }
    return null;
  }

  private static void remove(List<Account> accounts, String username) {
    // The loop walks backward so that removing an index does not shift entries not yet checked,
    // and every entry with that name is removed.
    for (int i = accounts.size() - 1; i >= 0; i--) {
      if (accounts.get(i).getUsername().equals(username)) {
        accounts.remove(i);
      }
    }
  }

  private void save(List<Account> accounts) {
    JSONArray array = new JSONArray();
    try {
      for (Account account : accounts) {
        JSONObject json = new JSONObject();
        json.put("username", account.getUsername());
        json.put("password", account.getPassword());
        json.put("token", account.getToken());
        json.put("type", account.getType());
        array.put(json);
      }
    } catch (JSONException e) {
      // On a JSON error nothing is written, so the stored list stays as it was.
      LogUtil.errorWithThrowable(TAG, "saveAccount failed", e);
      return;
    }
    store.putEncodedString(KEY_ACCOUNTS, array.toString());
  }
}
