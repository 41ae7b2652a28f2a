/*
 * Wraps ApiClient's account requests (registration, password login, phone code login, password
 * change and reset, phone binding, code checks, logout) in one static helper each. Whenever a
 * callback is given and ApiClient answers, the result goes to the caller through
 * AppContext.runOnUiThread. An empty server error text is replaced by ErrorMessages.getMessage for
 * the error code. Several success paths first write local state: an Account in AccountCache,
 * encoded values in PreferenceStore under username, password, sms_login_phone, sms_login_token and
 * user_login_type, or the UserData held by DataManager. Those writes run inside the ApiClient
 * callback before the hop to the UI thread, so they are stored by the time the caller's onSuccess
 * runs. The class keeps no state, and createGuestAccount is the only method that makes no request.
 */
package com.rensavex.core.manager;

import android.app.Activity;
import android.content.Context;

import com.rensavex.common.util.ActivityChecks;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.common.util.ToastUtil;
import com.rensavex.core.api.ApiClient;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.AccountCache;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.app.PreferenceStore;
import com.rensavex.core.bean.Account;
import com.rensavex.core.bean.CodeBean;
import com.rensavex.core.bean.LoginBean;
import com.rensavex.core.bean.LoginRequest;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.error.ErrorMessages;

/**
 * 用户相关业务
 */
public class AccountActions {

    /**
     * 提交角色信息
     *
     * @param context
     * @param roleInfo
     * @param callback
     */
    public static void submitRoleData(final Context context, LoginRequest roleInfo, final ResultCallback<Void> callback) {
        // Pure relay: nothing local is read or written, and the outcome of
        // ApiClient.submitRoleData is passed straight to the caller.
        ApiClient.submitRoleData(context, roleInfo, new ResultCallback<Void>() {

            @Override
            public void onSuccess(final Void result) {
                // A null callback is accepted in every method of this class. The request still
                // runs and any local side effects still happen, but the result is dropped.
                if (callback != null) {
                    // The caller's code is posted through AppContext.runOnUiThread rather than run
                    // on whatever thread ApiClient reports from, so callers may update views
                    // inside it. The same hop is used for every success and error below.
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: with errorCode 1001 and errorMessage null or "", the caller
                            // receives ErrorMessages.getMessage(context, 1001). A non-empty server
                            // message is passed through unchanged. Every onError in this class
                            // applies this same rule.
                            callback.onError(errorCode, StringUtil.isEmpty(errorMessage) ? ErrorMessages.getMessage(context,
                                    errorCode)
                                    : errorMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * 使用用户名密码登录
     *
     * @param context
     * @param username 用户名
     * @param password 密码
     * @param callback
     */
    public static void registerAccount(final Context context, final String username, final String password,
                                       final ResultCallback<UserData> callback) {

        // Registers with the given username and password. On success the account is cached and the
        // preferences are rewritten before the caller is told, so a later automatic login can read
        // them back.
        ApiClient.registerAccount(context, username, password, new ResultCallback<UserData>() {

            @Override
            public void onSuccess(final UserData userData) {
                // 保存用户账号到缓存
                saveAccount2Cache(userData);
                // 保存用户信息
                saveLoginResult(userData);

                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(userData);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, StringUtil.isEmpty(errorMessage) ? ErrorMessages.getMessage(context,
                                    errorCode)
                                    : errorMessage);
                        }
                    });
                }
            }

            // Builds the cache entry from the username and password captured from the outer call,
            // with an empty token and type 1. The same shape is used by the other password flows
            // in this class.
            private void saveAccount2Cache(UserData userData) {
                // 缓存登录信息到本地
                AccountCache accountCache = new AccountCache(context);
                accountCache.saveAccount(new Account(username, password, "", 1));
            }

            // Besides storing the credentials, this empties sms_login_phone and sms_login_token
            // and sets user_login_type to 0. Values left by an earlier phone-code login therefore
            // do not outlive a fresh registration.
            private void saveLoginResult(UserData userData) {
                // 把帐号密码保存到偏好中。
                PreferenceStore.getInstance(context).putEncodedString("username", username);
                PreferenceStore.getInstance(context).putEncodedString("password", password);
                PreferenceStore.getInstance(context).putEncodedString("sms_login_phone", "");
                PreferenceStore.getInstance(context).putEncodedString("sms_login_token", "");
                PreferenceStore.getInstance(context).putInt("user_login_type", 0);

                // The toast is shown only when context is an Activity that ActivityChecks reports
                // as active. With an application context or a finishing activity it is skipped,
                // but everything above is still saved.
                if (context instanceof Activity && ActivityChecks.isActive((Activity) context)) {
                    ToastUtil.showLong(context, ResourceUtil.getString(context, "my_register_capture"));
                }

            }
        });
    }

    /**
     * 注册用户
     *
     * @param context
     * @param phone
     * @param password
     * @param validateCode
     * @param callback
     */
    public static void resetPassword(final Context context, final String phone, final String validateCode, final String password,
                                    final ResultCallback<Void> callback) {

        // On success the phone becomes the stored username and the new password replaces the
        // stored one, with user_login_type 0. AccountCache and the SMS keys are left untouched
        // here.
        ApiClient.resetPassword(context, phone, validateCode, password, new ResultCallback<Void>() {
            @Override
            public void onSuccess(final Void result) {
                // 把帐号密码保存到偏好中。
                PreferenceStore.getInstance(context).putEncodedString("username", phone);
                PreferenceStore.getInstance(context).putEncodedString("password", password);
                PreferenceStore.getInstance(context).putInt("user_login_type", 0);
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, StringUtil.isEmpty(errorMessage) ? ErrorMessages.getMessage(context,
                                    errorCode) : errorMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * 改变自动登录设置
     *
     * @param context
     * @param phone
     * @param validateCode
     * @param password
     * @param bindStatus 绑定状态
     * @param callback
     */
    public static void changeAutoLogin(final Context context, final String phone, final String validateCode, final String password, final boolean bindStatus, final ResultCallback<Void> callback) {

        // Sends bindStatus through ApiClient.bindPhone. The local auto-login flag changes only
        // after the server accepts, so a failed request leaves the cached UserData as it was.
        ApiClient.bindPhone(context, phone, validateCode, password, bindStatus, new ResultCallback<Void>() {
            @Override
            public void onSuccess(final Void result) {

                // The UserData returned by DataManager is changed in place. saveCache is the step
                // that persists that change, so it must come after setAutoLogin.
                DataManager dataManager = DataManager.getInstance();
                UserData userData = dataManager.getUserData(context);
                userData.setAutoLogin(bindStatus);
                dataManager.saveCache(context);

                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, StringUtil.isEmpty(errorMessage) ? ErrorMessages.getMessage(context,
                                    errorCode) : errorMessage);
                        }
                    });
                }
            }
        });
    }


    /**
     * 手机验证码方式登录
     *
     * @param context
     * @param userId
     * @param username
     * @param password
     * @param callback
     */
    public static void registerPhoneAccount(final Context context, final long userId, final String username,
                                         final String password, final ResultCallback<UserData> callback) {

        // On success the phone returned in userData, not the username argument, becomes the cached
        // account name and the stored username.
        ApiClient.registerPhoneAccount(context, userId, username, password, new ResultCallback<UserData>() {

            @Override
            public void onSuccess(final UserData userData) {
                // This entry holds both the password and the server token under type 1, unlike
                // registerAccount, which stores an empty token.
                new AccountCache(context).saveAccount(new Account(userData.getPhone(), password, userData.getToken(),
                        1));

                // 把帐号密码保存到偏好中。
                PreferenceStore.getInstance(context).putEncodedString("username", userData.getPhone());
                // Both the password keys and the SMS keys are filled, yet user_login_type is set
                // to 0, the same value the password flows use.
                PreferenceStore.getInstance(context).putEncodedString("password", password);
                PreferenceStore.getInstance(context).putEncodedString("sms_login_phone", userData.getPhone());
                PreferenceStore.getInstance(context).putEncodedString("sms_login_token", userData.getToken());
                PreferenceStore.getInstance(context).putInt("user_login_type", 0);
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(userData);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, StringUtil.isEmpty(errorMessage) ? ErrorMessages.getMessage(context,
                                    errorCode) : errorMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * 请求订单
     *
     * @param context
     * @param userId
     * @param sessionId
     * @param username
     * @param phone
     * @param type
     * @param callback
     */
    public static void sendPhoneCode(final Context context, final long userId, final String sessionId, final String username,
                                    final String phone, final int type, final ResultCallback<CodeBean> callback) {

        // Pure relay: the CodeBean from ApiClient reaches the caller unchanged, and no preference
        // or cache is written.
        ApiClient.sendPhoneCode(context, userId, sessionId, username, phone, type, new ResultCallback<CodeBean>() {

            @Override
            public void onSuccess(final CodeBean codeBean) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(codeBean);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, StringUtil.isEmpty(errorMessage) ? ErrorMessages.getMessage(context,
                                    errorCode) : errorMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * 退出登录
     *
     * @param context
     */
    public static void logout(final Context context, final ResultCallback<Void> callback) {
        // Guard: when DataManager reports no login, the method returns without calling ApiClient
        // or the callback. A caller waiting on the callback hears nothing in that case.
        DataManager dataManager = DataManager.getInstance();
        if (!dataManager.isLoggedIn(context)) {
            return;
        }

        // Only the server outcome is relayed. No preference, AccountCache entry or DataManager
        // data is cleared in this method.
        ApiClient.logout(context, new ResultCallback<Void>() {
            @Override
            public void onSuccess(final Void result) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, StringUtil.isEmpty(errorMessage) ? ErrorMessages.getMessage(context,
                                    errorCode) : errorMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * 使用帐号密码登陆
     *
     * @param context
     * @param username
     * @param password
     * @param callback
     */
    public static void loginByAccount(final Context context, final String username, final String password, final ResultCallback<UserData> callback) {
        // Password login. The local save runs before the UI-thread hop, so the stored credentials
        // are already in place when the caller's onSuccess runs.
        ApiClient.loginByAccount(context, username, password, new ResultCallback<UserData>() {
            @Override
            public void onSuccess(final UserData userData) {
                // 保存用户信息到缓存中
                saveLoginResult(userData);

                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(userData);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, StringUtil.isEmpty(errorMessage) ? ErrorMessages.getMessage(context,
                                    errorCode) : errorMessage);
                        }
                    });
                }
            }

            // Unlike the helper in registerAccount, this one leaves sms_login_phone and
            // sms_login_token as they were. Only the username, the password and type 0 are
            // rewritten, and the cache entry is stored with an empty token.
            private void saveLoginResult(UserData userData) {
                // 把帐号密码保存到偏好中。
                PreferenceStore.getInstance(context).putEncodedString("username", username);
                PreferenceStore.getInstance(context).putEncodedString("password", password);
                PreferenceStore.getInstance(context).putInt("user_login_type", 0);
                // 缓存登录信息到本地
                AccountCache accountCache = new AccountCache(context);
                accountCache.saveAccount(new Account(username, password, "", 1));
            }
        });
    }

    /**
     * 重置密码
     *
     * @param context
     * @param phone
     * @param validateCode
     * @param password
     * @param callback
     */
    public static void bindPhoneByCode(final Context context, final String phone, final String validateCode, final String password, final ResultCallback<Void> callback) {
        // Pure relay of ApiClient.bindPhoneByCode. Nothing local changes, so any DataManager
        // update is left to the caller.
        ApiClient.bindPhoneByCode(context, phone, validateCode, password, new ResultCallback<Void>() {
            @Override
            public void onSuccess(final Void result) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, StringUtil.isEmpty(errorMessage) ? ErrorMessages.getMessage(context,
                                    errorCode) : errorMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * 绑定密码
     *
     * @param context
     * @param oldPassword
     * @param newPassword
     * @param callback
     */
    public static void changePassword(final Context context, final String oldPassword, final String newPassword, final ResultCallback<Void> callback) {

        // On success the cache entry is rebuilt from the username already stored in
        // PreferenceStore plus newPassword. This depends on an earlier login or registration
        // having written that key.
        ApiClient.changePassword(context, oldPassword, newPassword, new ResultCallback<Void>() {
            @Override
            public void onSuccess(final Void result) {
                // 保存登录信息到缓存。
                AccountCache accountCache = new AccountCache(context);
                accountCache.saveAccount(new Account(PreferenceStore
                        .getInstance(context).getString("username"),
                        newPassword, "", 1));
                // Only the password preference is replaced. user_login_type and the SMS keys keep
                // their previous values.
                PreferenceStore.getInstance(context).putEncodedString("password", newPassword);
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, StringUtil.isEmpty(errorMessage) ? ErrorMessages.getMessage(context,
                                    errorCode) : errorMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * 解除绑定账号
     *
     * @param context
     * @param phone 原账号就是退出登录
     * @param validateCode
     * @param callback
     */
    public static void checkFindPasswordCode(final Context context, final String phone, final String validateCode, final ResultCallback<Void> callback) {

        // Pure relay of the server's verdict on the phone and code pair. It returns Void and keeps
        // no local record that the check passed.
        ApiClient.checkFindPasswordCode(context, phone, validateCode, new ResultCallback<Void>() {
            @Override
            public void onSuccess(final Void result) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, StringUtil.isEmpty(errorMessage) ? ErrorMessages.getMessage(context,
                                    errorCode) : errorMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * 核对验证码
     *
     * @param context
     * @param oldPassword
     * @param newPassword
     * @param callback
     */
    public static void updatePassword(final Context context, final String oldPassword, final String newPassword, final ResultCallback<Void> callback) {

        // Unlike changePassword, this relays the result without touching AccountCache or the
        // stored password. Any later local credential update has to be done by the caller.
        ApiClient.updatePassword(context, oldPassword, newPassword, new ResultCallback<Void>() {
            @Override
            public void onSuccess(final Void result) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, StringUtil.isEmpty(errorMessage) ? ErrorMessages.getMessage(context,
                                    errorCode) : errorMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * 发送手机验证码
     *
     * @param context
     * @param phone
     * @param validateCode
     * @param callback
     */
    public static void verifyPhone(final Context context, final String phone, final String validateCode, final ResultCallback<Void> callback) {

        // Pure relay of ApiClient.verifyPhone, with no local side effects.
        ApiClient.verifyPhone(context, phone, validateCode, new ResultCallback<Void>() {
            @Override
            public void onSuccess(final Void result) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, StringUtil.isEmpty(errorMessage) ? ErrorMessages.getMessage(context,
                                    errorCode) : errorMessage);
                        }
                    });
                }
            }
        });
    }

    /*
     * 游客账号-使用时间戳保证唯一性
     */
    public static Account createGuestAccount() {
        // 使用时间戳保证唯一性
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // For a 13-digit millisecond value such as "1234567890123", substring(9) yields the last
        // four digits, "0123". If the value ever has fewer than 13 digits, four random digits are
        // used instead.
        String suffix1 = timeStamp.length() < 13 ? StringUtil.randomDigits(4)
                : (timeStamp.substring(9, timeStamp.length()));
        // For the same "1234567890123", substring(5) yields the last eight digits, "67890123". So
        // the password is "my67890123", and the user name might read like "myab0123cd".
        String suffix2 = timeStamp.length() < 13 ? StringUtil.randomDigits(8)
                : (timeStamp.substring(5, timeStamp.length()));

        // "my" + 2 位字母 + 4 位数字 + 2 位字母
        String username = "my" + StringUtil.randomLetter() + StringUtil.randomLetter() + suffix1
                + StringUtil.randomLetter()
                + StringUtil.randomLetter();
        // "my" + 8 位数字
        String password = "my" + suffix2;
        // The account is only returned, with an empty token and type 1. Nothing is written to
        // AccountCache or PreferenceStore here, so storing it is left to the caller.
        return new Account(username, password, "", 1);
    }

    /**
     * 查询用户-用于查询用户注册信息
     *
     * @param context
     * @param phone
     * @param validateCode
     * @param callback
     */
    public static void checkPhoneRegisterCode(final Context context, final String phone, final String validateCode, final ResultCallback<LoginBean> callback) {

        // Pure relay: the LoginBean from ApiClient.checkPhoneRegisterCode is handed on unchanged,
        // and no local state is written.
        ApiClient.checkPhoneRegisterCode(context, phone, validateCode, new ResultCallback<LoginBean>() {
            @Override
            public void onSuccess(final LoginBean loginBean) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(loginBean);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, StringUtil.isEmpty(errorMessage) ? ErrorMessages.getMessage(context,
                                    errorCode) : errorMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * 手机号验证码登录
     *
     * @param context
     * @param phone
     * @param verifyCode
     * @param callback
     */
    public static void loginByPhoneSms(final Context context, final String phone, final String verifyCode, final ResultCallback<UserData> callback) {
        // Phone-code login through ApiClient.loginByPhoneCode. The local helper runs before the
        // caller is notified, in the same order as the other login methods.
        ApiClient.loginByPhoneCode(context, phone, verifyCode, new ResultCallback<UserData>() {
            @Override
            public void onSuccess(final UserData userData) {
                // 保存用户登录信息
                saveLoginResult(userData);

                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(userData);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, StringUtil.isEmpty(errorMessage) ? ErrorMessages.getMessage(context,
                                    errorCode)
                                    : errorMessage);
                        }
                    });
                }
            }

            public void saveLoginResult(UserData userData) {
                // 缓存登录信息到本地
                AccountCache accountCache = new AccountCache(context);
                // The cache entry is keyed by the returned phone, with an empty password, the
                // server token and type 2. This separates it from the type 1 password entries.
                accountCache.saveAccount(new Account(userData.getPhone(), "",
                        userData.getToken(),
                        2));

                PreferenceStore.getInstance(context).putEncodedString("sms_login_phone", userData.getPhone());
                PreferenceStore.getInstance(context).putEncodedString("sms_login_token", userData.getToken());
                // 避免账号密码登录失败
                PreferenceStore.getInstance(context).putEncodedString("username", userData.getPhone());
                // The lookup runs after the type 2 entry above is saved. Its result depends on how
                // findAccount matches the username and phone pair. A match's password is copied
                // into the password preference, and no match stores "".
                Account account = accountCache.findAccount(userData.getUsername(), userData.getPhone());
                PreferenceStore.getInstance(context).putEncodedString("password",
                        account == null ? "" : account.getPassword());
                // user_login_type 1 marks this phone-code path. loginByVerifyCode stores 2 and the
                // password flows store 0.
                PreferenceStore.getInstance(context).putInt("user_login_type",
                        1);
            }
        });
    }

    /**
     * 登录使用验证码
     *
     * @param context
     * @param phone
     * @param verifyCode
     * @param callback
     */
    public static void loginByVerifyCode(final Context context, final String phone, final String verifyCode, final ResultCallback<UserData> callback) {
        // Calls ApiClient.loginByToken, with verifyCode passed as the second value after phone.
        ApiClient.loginByToken(context, phone, verifyCode, new ResultCallback<UserData>() {
            @Override
            public void onSuccess(final UserData userData) {
                // 保存用户登录信息
                saveLoginResult(userData);

                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(userData);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, StringUtil.isEmpty(errorMessage) ? ErrorMessages.getMessage(context,
                                    errorCode)
                                    : errorMessage);
                        }
                    });
                }
            }

            public void saveLoginResult(UserData userData) {
                // 缓存登录信息到本地
                AccountCache accountCache = new AccountCache(context);
                // Unlike loginByPhoneSms, the entry is built from the phone and verifyCode
                // arguments rather than from userData, with verifyCode placed in the token slot
                // and type 2.
                accountCache.saveAccount(new Account(phone, "", verifyCode, 2));

                // The SMS keys still take the phone and token returned by the server, so they can
                // differ from the values in the cache entry written just above.
                PreferenceStore.getInstance(context).putEncodedString("sms_login_phone", userData.getPhone());
                PreferenceStore.getInstance(context).putEncodedString("sms_login_token", userData.getToken());

                // 避免账号密码登录失败
                PreferenceStore.getInstance(context).putEncodedString("username", userData.getPhone());
                // Same password carry-over as in loginByPhoneSms: a matching cached account
                // supplies the stored password, otherwise "" is stored.
                Account account = accountCache.findAccount(userData.getUsername(), userData.getPhone());
                PreferenceStore.getInstance(context).putEncodedString("password",
                        account == null ? "" : account.getPassword());
                // user_login_type 2 sets this path apart from loginByPhoneSms, which stores 1.
                PreferenceStore.getInstance(context).putInt("user_login_type",
                        2);
            }
        });
    }

    /**
     * 绑定短信验证方式
     *
     * @param context
     * @param phone
     * @param validateCode
     * @param callback
     */
    public static void bindPhoneNumber(final Context context, final String phone, final String validateCode, final ResultCallback<Void> callback) {
        // Calls the same ApiClient.changePhoneBinding endpoint as unbindPhone, with the flag 1 in
        // place of 0.
        ApiClient.changePhoneBinding(context, phone, validateCode, 1, new ResultCallback<Void>() {
            @Override
            public void onSuccess(final Void result) {
                DataManager dataManager = DataManager.getInstance();
                // The phone and the bound flag are set on DataManager's UserData, then saveCache
                // persists both. The preferences and AccountCache are not touched on this path.
                dataManager.getUserData(context).setPhone(phone);
                dataManager.getUserData(context).setBoundPhone(true);
                dataManager.saveCache(context);

                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, StringUtil.isEmpty(errorMessage) ? ErrorMessages.getMessage(context,
                                    errorCode) : errorMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * 登出手机登录方式
     *
     * @param context
     * @param phone
     * @param validateCode
     * @param callback
     */
    public static void unbindPhone(final Context context, final String phone, final String validateCode, final ResultCallback<Void> callback) {
        // Flag 0 selects the unbind operation of ApiClient.changePhoneBinding. Everything below
        // runs only after the server accepts it.
        ApiClient.changePhoneBinding(context, phone, validateCode, 0, new ResultCallback<Void>() {
            @Override
            public void onSuccess(final Void result) {
                DataManager dataManager = DataManager.getInstance();
                UserData userData = dataManager.getUserData(context);
                userData.setPhone("");
                userData.setBoundPhone(false);

                // 更新全局配置Userdata
                dataManager.getGlobalData(context).setUserData(userData);

                dataManager.saveCache(context);

                // 缓存登录信息到本地
                String password = null;
                AccountCache accountCache = new AccountCache(context);

                // 获取短信登录的account
                Account account = accountCache.findByUsername(phone);
                if (account != null && !StringUtil.isEmpty(account.getPassword())) {
                    password = account.getPassword();
                }
                // 根据username查找密码
                if (StringUtil.isEmpty(password)) {
                    // Fallback: the entry under the account's own username supplies the password.
                    // With no such entry, password becomes "". Example: if the phone entry's
                    // password is "" and the username entry's is "abc", then "abc" is used.
                    Account pwdAccount = accountCache.findByUsername(userData.getUsername());
                    password = pwdAccount == null ? "" : pwdAccount.getPassword();
                }
                // The username entry is rewritten as a type 1 password account with an empty
                // token. Any token it held before is therefore replaced.
                accountCache.saveAccount(new Account(userData.getUsername(), password, "", 1));

                // 重置偏号为退出短信登录
                PreferenceStore.getInstance(context).putEncodedString("username",
                        userData.getUsername());
                // The preferences go back to the username and the recovered password with
                // user_login_type 0. The SMS keys are not cleared here.
                PreferenceStore.getInstance(context).putEncodedString("password", password);
                PreferenceStore.getInstance(context).putInt("user_login_type", 0);

                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode, StringUtil.isEmpty(errorMessage) ? ErrorMessages.getMessage(context,
                                    errorCode) : errorMessage);
                        }
                    });
                }
            }
        });
    }
}
