/*
 * Queries the voucher balance. On success the balance and count are copied into the current user's
 * data and cached, and then the VoucherBalance itself is passed to the caller.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.parser.ParseCallback;
import com.rensavex.core.parser.VoucherBalanceParser;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.bean.VoucherBalance;
import com.rensavex.core.data.DataManager;

/**
 * 代金券余额查询 API 请求，成功后更新用户的代金券余额和数量
 */
public class VoucherBalanceApiHelper extends BaseApiHelper<VoucherBalance> {
    private static final String TAG = LogUtil
            .prefixTag("VoucherBalanceApiHelper");

    public VoucherBalanceApiHelper(Context context, int apiType,
            ResultCallback<VoucherBalance> callback) {
        super(context, apiType, callback);
    }

    @Override
    protected void onSuccess(VoucherBalance t) {
        DataManager dataManager = DataManager.getInstance();
        // Only these two fields are set, on the object getUserData returns, and a single saveCache
        // then writes both. The rest of the user data is left as it was.
        UserData userData = dataManager.getUserData(context);
        userData.setVoucherBalance(t.getVoucherBalance());
        userData.setVoucherCount(t.getVoucherCount());
        dataManager.saveCache(context);

        super.onSuccess(t);
    }

    @Override
    protected void parseResponse(String response) {
        new VoucherBalanceParser(context, apiType, new ParseCallback<VoucherBalance>() {

            @Override
            public void onParsed(VoucherBalance t) {
                // This call goes through the override above, so the user's voucher fields are
                // updated for every parsed response.
                onSuccess(t);
            }

            @Override
            public void onError(int code, String msg) {
                onFailure(code, msg);
            }
        }).parse(response);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
