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
    public static void authorize(final Context context, LoginRequest roleInfo, final ResultCallback<Void> callback) {
        ApiClient.submitRoleData(context, roleInfo, new ResultCallback<Void>() {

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
    public static void loginByPassword(final Context context, final String username, final String password,
                                       final ResultCallback<UserData> callback) {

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

            private void saveAccount2Cache(UserData userData) {
                // 缓存登录信息到本地
                AccountCache accountCache = new AccountCache(context);
                accountCache.saveAccount(new Account(username, password, "", 1));
            }

            private void saveLoginResult(UserData userData) {
                // 把帐号密码保存到偏好中。
                PreferenceStore.getInstance(context).putEncodedString("username", username);
                PreferenceStore.getInstance(context).putEncodedString("password", password);
                PreferenceStore.getInstance(context).putEncodedString("sms_login_phone", "");
                PreferenceStore.getInstance(context).putEncodedString("sms_login_token", "");
                PreferenceStore.getInstance(context).putInt("user_login_type", 0);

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
     * @param username
     * @param password
     * @param phone
     * @param callback
     */
    public static void registerUser(final Context context, final String username, final String phone, final String password,
                                    final ResultCallback<Void> callback) {

        ApiClient.resetPassword(context, username, phone, password, new ResultCallback<Void>() {
            @Override
            public void onSuccess(final Void result) {
                // 把帐号密码保存到偏好中。
                PreferenceStore.getInstance(context).putEncodedString("username", username);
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
     * @param username
     * @param phone
     * @param password
     * @param bindStatus 绑定状态
     * @param callback
     */
    public static void changeAutoLogin(final Context context, final String username, final String phone, final String password, final boolean bindStatus, final ResultCallback<Void> callback) {

        ApiClient.bindPhone(context, username, phone, password, bindStatus, new ResultCallback<Void>() {
            @Override
            public void onSuccess(final Void result) {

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
     * @param token
     * @param requestOrder
     * @param callback
     */
    public static void loginByPhoneToken(final Context context, final long userId, final String token,
                                         final String requestOrder, final ResultCallback<UserData> callback) {

        ApiClient.reLogin(context, userId, token, requestOrder, new ResultCallback<UserData>() {

            @Override
            public void onSuccess(final UserData userData) {
                new AccountCache(context).saveAccount(new Account(userData.getPhone(), requestOrder, userData.getToken(),
                        1));

                // 把帐号密码保存到偏好中。
                PreferenceStore.getInstance(context).putEncodedString("username", userData.getPhone());
                PreferenceStore.getInstance(context).putEncodedString("password", requestOrder);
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
     * @param requestNo
     * @param amount
     * @param orderName
     * @param orderId
     * @param callback
     */
    public static void requestOrder(final Context context, final long userId, final String requestNo, final String amount,
                                    final String orderName, final int orderId, final ResultCallback<CodeBean> callback) {

        ApiClient.sendPhoneCode(context, userId, requestNo, amount, orderName, orderId, new ResultCallback<CodeBean>() {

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
    public static void refreshSession(final Context context, final ResultCallback<Void> callback) {
        DataManager dataManager = DataManager.getInstance();
        if (!dataManager.isLoggedIn(context)) {
            return;
        }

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
    public static void loginSilently(final Context context, final String username, final String password, final ResultCallback<UserData> callback) {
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
     * @param username
     * @param verifyCode
     * @param password
     * @param callback
     */
    public static void resetPassword(final Context context, final String username, final String verifyCode, final String password, final ResultCallback<Void> callback) {
        ApiClient.bindPhoneByCode(context, username, verifyCode, password, new ResultCallback<Void>() {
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
     * @param bindUsername
     * @param verifyCode
     * @param callback
     */
    public static void bindPassword(final Context context, final String bindUsername, final String verifyCode, final ResultCallback<Void> callback) {

        ApiClient.changePassword(context, bindUsername, verifyCode, new ResultCallback<Void>() {
            @Override
            public void onSuccess(final Void result) {
                // 保存登录信息到缓存。
                AccountCache accountCache = new AccountCache(context);
                accountCache.saveAccount(new Account(PreferenceStore
                        .getInstance(context).getString("username"),
                        verifyCode, "", 1));
                PreferenceStore.getInstance(context).putEncodedString("password", verifyCode);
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
     * @param username 原账号就是退出登录
     * @param phone
     * @param callback
     */
    public static void unbindAccount(final Context context, final String username, final String phone, final ResultCallback<Void> callback) {

        ApiClient.sendForgetPasswordCode(context, username, phone, new ResultCallback<Void>() {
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
     * @param bindUsername
     * @param verifyCode
     * @param callback
     */
    public static void verifyCode(final Context context, final String bindUsername, final String verifyCode, final ResultCallback<Void> callback) {

        ApiClient.updatePassword(context, bindUsername, verifyCode, new ResultCallback<Void>() {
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
     * @param requestOrder
     * @param callback
     */
    public static void sendSmsCode(final Context context, final String phone, final String requestOrder, final ResultCallback<Void> callback) {

        ApiClient.verifyPhone(context, phone, requestOrder, new ResultCallback<Void>() {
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
        String suffix1 = timeStamp.length() < 13 ? StringUtil.randomDigits(4)
                : (timeStamp.substring(9, timeStamp.length()));
        String suffix2 = timeStamp.length() < 13 ? StringUtil.randomDigits(8)
                : (timeStamp.substring(5, timeStamp.length()));

        // "my" + 2 位字母 + 4 位数字 + 2 位字母
        String username = "my" + StringUtil.randomLetter() + StringUtil.randomLetter() + suffix1
                + StringUtil.randomLetter()
                + StringUtil.randomLetter();
        // "my" + 8 位数字
        String password = "my" + suffix2;
        return new Account(username, password, "", 1);
    }

    /**
     * 查询用户-用于查询用户注册信息
     *
     * @param context
     * @param username
     * @param phone
     * @param callback
     */
    public static void queryUserInfo(final Context context, final String username, final String phone, final ResultCallback<LoginBean> callback) {

        ApiClient.quickLogin(context, username, phone, new ResultCallback<LoginBean>() {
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
                accountCache.saveAccount(new Account(userData.getPhone(), "",
                        userData.getToken(),
                        2));

                PreferenceStore.getInstance(context).putEncodedString("sms_login_phone", userData.getPhone());
                PreferenceStore.getInstance(context).putEncodedString("sms_login_token", userData.getToken());
                // 避免账号密码登录失败
                PreferenceStore.getInstance(context).putEncodedString("username", userData.getPhone());
                Account account = accountCache.findAccount(userData.getUsername(), userData.getPhone());
                PreferenceStore.getInstance(context).putEncodedString("password",
                        account == null ? "" : account.getPassword());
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
                accountCache.saveAccount(new Account(phone, "", verifyCode, 2));

                PreferenceStore.getInstance(context).putEncodedString("sms_login_phone", userData.getPhone());
                PreferenceStore.getInstance(context).putEncodedString("sms_login_token", userData.getToken());

                // 避免账号密码登录失败
                PreferenceStore.getInstance(context).putEncodedString("username", userData.getPhone());
                Account account = accountCache.findAccount(userData.getUsername(), userData.getPhone());
                PreferenceStore.getInstance(context).putEncodedString("password",
                        account == null ? "" : account.getPassword());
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
     * @param requestOrder
     * @param callback
     */
    public static void bindPhoneNumber(final Context context, final String phone, final String requestOrder, final ResultCallback<Void> callback) {
        ApiClient.requestVerifyCode(context, phone, requestOrder, 1, new ResultCallback<Void>() {
            @Override
            public void onSuccess(final Void result) {
                DataManager dataManager = DataManager.getInstance();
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
     * @param requestOrder
     * @param callback
     */
    public static void logout(final Context context, final String phone, final String requestOrder, final ResultCallback<Void> callback) {
        ApiClient.requestVerifyCode(context, phone, requestOrder, 0, new ResultCallback<Void>() {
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
                    Account pwdAccount = accountCache.findByUsername(userData.getUsername());
                    password = pwdAccount == null ? "" : pwdAccount.getPassword();
                }
                accountCache.saveAccount(new Account(userData.getUsername(), password, "", 1));

                // 重置偏号为退出短信登录
                PreferenceStore.getInstance(context).putEncodedString("username",
                        userData.getUsername());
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
