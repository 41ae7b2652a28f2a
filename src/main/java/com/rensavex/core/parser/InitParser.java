/*
 * Maps a successful initialization reply onto one InitData object: service URLs, display text, the
 * currency rate and many server-driven switches. Fields are read with JsonUtil's opt helpers
 * rather than JSONObject's throwing getters. The one exception is leastcustombill, which also goes
 * through Float.parseFloat. Integer switches are stored either as raw ints or as booleans, and the
 * two groups use different rules for what counts as on.
 */
package com.rensavex.core.parser;

import android.content.Context;

import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.core.bean.InitData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能描述: 初始化回调信息解析类
 */
public class InitParser extends BaseParser<InitData> {

    private static final String TAG = LogUtil.prefixTag("InitParser");

    public InitParser(Context context, int requestCode, ParseCallback<InitData> listener) {
        super(context, requestCode, listener);
    }

    @Override
    protected InitData parseObject(JSONObject rootObj) throws JSONException {
        return parseInit(rootObj);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 解析初始化信息
     */
    protected InitData parseInit(JSONObject rootObj) {
        InitData data = new InitData();
        data.setInitUrlValidFlag(JsonUtil.optInt(rootObj, "validflag"));
        data.setContent(JsonUtil.optString(rootObj, "content"));

        data.setProtocolKey(JsonUtil.optString(rootObj, "k"));

        data.setPayUrl(JsonUtil.optString(rootObj, "payurl"));
        data.setLoginUrl(JsonUtil.optString(rootObj, "loginurl"));
        data.setAccountUrl(JsonUtil.optString(rootObj, "accounturl"));
        data.setDownloadUrl(JsonUtil.optString(rootObj, "downloadurl"));
        data.setReportUrl(JsonUtil.optString(rootObj, "logurl"));
        // Float.parseFloat throws NumberFormatException on text such as "abc". That escapes
        // parseObject and ends in BaseParser's catch, so no InitData is delivered for that reply.
        data.setFleastCustomBill(Float.parseFloat(JsonUtil.optString(rootObj,"leastcustombill")));
        data.setServicePhone(JsonUtil.optString(rootObj,"servicephone"));
        data.setRechargeUrl(JsonUtil.optString(rootObj,"rechargeurl"));
        data.setForumUrl(JsonUtil.optString(rootObj, "bbsurl"));
        data.setHelpUrl(JsonUtil.optString(rootObj, "helpurl"));
        data.setOfficialUrl(JsonUtil.optString(rootObj, "weburl"));
        data.setSyncLoginUrl(JsonUtil.optString(rootObj, "syncloginurl"));
        data.setMsgUrl(JsonUtil.optString(rootObj,"mu"));
        data.setPacketListUrl(JsonUtil.optString(rootObj,"gpurl"));
        data.setAppPackageName(JsonUtil.optString(rootObj,"pn"));

        float rate = JsonUtil.optFloat(rootObj, "rate");
        // A zero or negative rate is replaced by 1, so a reply with "rate": 0 stores 1.0.
        if (rate <= 0) {
            rate = 1f;
        }
        data.setRate(rate);
        data.setCurrency(JsonUtil.optString(rootObj, "currency"));

        data.setUpdateUrl(JsonUtil.optString(rootObj, "updateurl"));

        data.setUpdateFlag(JsonUtil.optInt(rootObj, "updateflag"));
        data.setUpdateFlag(JsonUtil.optInt(rootObj, "updateflag"));
        data.setTipInfo(JsonUtil.optString(rootObj, "tipinfo"));

        // These switches treat any nonzero value as on, so 2 or -1 turns vflag on.
        data.setShowVoucher(JsonUtil.optInt(rootObj, "vflag") != 0);
        data.setNoticeFlag(JsonUtil.optInt(rootObj, "nflag"));
        data.setSdkFlag(JsonUtil.optInt(rootObj, "sdkflag"));

        data.setNoticeTitle(JsonUtil.optString(rootObj, "nt"));
        data.setNoticeUrl(JsonUtil.optString(rootObj, "nurl"));
        data.setShowNoticeCount(JsonUtil.optInt(rootObj, "st"));

        // Unlike the other string fields, the gift id is given "0" as its fallback.
        data.setGiftId(JsonUtil.optStringOrDefault(rootObj, "gid", "0"));

        data.setServerFlag(JsonUtil.optInt(rootObj, "serverflag") != 0);
        data.setBuoyFlag(JsonUtil.optInt(rootObj, "buoyflag") != 0);

        data.setLogFlag(JsonUtil.optInt(rootObj, "logflag") != 0);
        data.setPayDiscountFlag(JsonUtil.optInt(rootObj, "paydiscountflag") != 0);
        data.setExitFlag(JsonUtil.optInt(rootObj, "eg") != 0);
        // The rd, es, ecou and edoc values are stored as raw ints, not booleans, so the meaning of
        // each number is left to the code that reads InitData.
        data.setReportFlag(JsonUtil.optInt(rootObj, "rd"));
        data.setAdsId(JsonUtil.optString(rootObj, "ap"));
        data.setAdsKey(JsonUtil.optString(rootObj, "ak"));

        data.setAdsFlag(JsonUtil.optInt(rootObj, "es"));
        // The custom-bill flag is fixed at 0 and is not read from the reply.
        data.setCustomBillFlag(0);

        data.setSpMaxBill(JsonUtil.optInt(rootObj, "spmaxbill"));

        data.setExitPopupFlag(JsonUtil.optInt(rootObj, "ecou"));
        data.setExitAdContent(JsonUtil.optString(rootObj, "ec"));
        data.setExitAdClickEvent(JsonUtil.optInt(rootObj, "edoc"));
        data.setExitAdUrl(JsonUtil.optString(rootObj, "edu"));

        // 获取客服QQ
        data.setQq(JsonUtil.optString(rootObj, "serviceqq"));
        // 申诉系统地址
        data.setAppealUrl(JsonUtil.optString(rootObj, "zhss"));
        // 用户协议地址
        data.setUserAgreementUrl(JsonUtil.optString(rootObj, "uaurl"));
        // 传递信息
        data.setLinkId(JsonUtil.optString(rootObj, "linkid"));

        // Only a value of exactly 1 enables this, and the same holds for qreg below. A value of 2,
        // which the != 0 switches above treat as on, leaves it off.
        data.setShowAppBtn(JsonUtil.optInt(rootObj, "appflag") == 1);

        data.setOwoc(JsonUtil.optString(rootObj, "owoc"));

        data.setAppealGuildUrl(JsonUtil.optString(rootObj,"findpwdurl"));

        data.setShowQuickRegister(JsonUtil.optInt(rootObj,"qreg") == 1);
        data.setRegBtnText(JsonUtil.optString(rootObj,"regtext"));

        return data;
    }
}
