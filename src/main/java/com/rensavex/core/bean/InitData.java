/*
 * Holds the values returned by the initialization call in one Serializable object: many URL
 * strings, int and boolean display switches, ad and notice settings, and a float rate with its
 * currency string. Apart from toString, every method is a plain getter or setter with no checks,
 * so the object is filled field by field and read back in any order. Fields start at the Java
 * defaults of null, 0 and false, except initUrlValidFlag, which starts at 1.
 */
package com.rensavex.core.bean;

import java.io.Serializable;

/**
 * 初始化接口返回参数的数据
 */
public class InitData implements Serializable {

	/**
	 * The fixed serialVersionUID lets streams written before a field was added still deserialize,
	 * with the new field set to its Java default. Field initializers do not run during
	 * deserialization, so initUrlValidFlag would come back 0, not 1, if it were missing from the
	 * stream. Changing a field's type instead makes old streams fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as the raw string it was set to; no method here splits or decodes it.
	 */
	private String content;
	private String payUrl;
	private String loginUrl;
	private String accountUrl;
    private String downloadUrl;
	/**
	 * Stored as a float, so a value like 0.1 is held only approximately; toString prints it with
	 * Java's float formatting.
	 */
	private float rate;
	private String currency;
	/**
	 * A new instance reports false here until setServerFlag runs, the same result as an explicit
	 * false.
	 */
	private boolean serverFlag;
	private String updateUrl;
	/**
	 * Unlike serverFlag above it, this switch is an int, so a caller can pass any value and this
	 * class does not map it to true or false.
	 */
	private int updateFlag;
	private String tipInfo;// 升级时的提示信息
	private String msgUrl;
	/**
	 * Another int switch; this class only stores it, and any meaning of 0, 1 or other values is
	 * decided by the code that reads it.
	 */
	private int customBillFlag;
	private String adsId;
	private String adsKey;
	private int adsFlag;
	/**
	 * An int, so fractional amounts cannot be stored here, while the minimum in fleastCustomBill
	 * is a float.
	 */
	private int spMaxBill;
	private String packetListUrl;
	private float fleastCustomBill = 0;// 启用自定义金额后，允许用户直接输入的最小金额
    private String servicePhone;
	private String rechargeUrl;
	private String forumUrl;// 论坛
	private String helpUrl;
	private String officialUrl;
	private String syncLoginUrl;
	private boolean buoyFlag; // 悬浮球
	private boolean logFlag;
	private boolean payDiscountFlag; // 是否拥有折扣
	private boolean exitFlag; // 登出按钮的显示
    private String appPackageName; // App包名
	private boolean showVoucher; // 代金券入口开关
	private int noticeFlag; // 公告弹框的默认显示
	private String noticeTitle; // 公告的标题
	private String noticeUrl; // 公告的URL
	private int showNoticeCount; // 公告的显示次数
	private String linkId;
	private String giftId;
	private int exitPopupFlag; // 显示退出游戏广告
	private String exitAdContent; // 退出游戏广告的内容
	private String exitAdUrl;
	private int exitAdClickEvent; // 点击事件类型
	private String qq; // QQ群
	private int reportFlag; // 上报登录状态开关
	private String reportUrl; // 上报URL
	private int sdkFlag;
    private String protocolKey;
	private String appealUrl; // 申诉或投诉地址
	private String userAgreementUrl; // 用户协议地址
	/**
	 * The only field with a non-zero initial value: a new InitData reports 1 from
	 * getInitUrlValidFlag until setInitUrlValidFlag stores something else.
	 */
	private int initUrlValidFlag = 1;
	private boolean showAppBtn; // 是否在SDK页面显示下载应用按钮的开关
	// 是否显示快速注册按钮的开关
	private boolean showQuickRegister;
	private String owoc;
	private String appealGuildUrl; // 申诉指南的地址
	// 注册按钮的标题内容
	private String regBtnText;
	// 注册界面的标题
	private String registerTitle;
	// 注册界面是否先显示账号注册
	private boolean accountMode;
	// 账号注册后是否绑定手机
	private boolean bindPhoneMode;

	/**
	 * Like every setter in this class, this stores its argument unchanged, with no range check,
	 * null check or side effect, so any validation has to happen before the call.
	 */
	public void setExitPopupFlag(int exitPopupFlag) {
		this.exitPopupFlag = exitPopupFlag;
	}

	public void setExitAdClickEvent(int exitAdClickEvent) {
		this.exitAdClickEvent = exitAdClickEvent;
	}

	public void setReportFlag(int reportFlag) {
		this.reportFlag = reportFlag;
	}

	public void setSdkFlag(int sdkFlag) {
		this.sdkFlag = sdkFlag;
	}

	public void setInitUrlValidFlag(int initUrlValidFlag) {
		this.initUrlValidFlag = initUrlValidFlag;
	}

	/**
	 * A negative, zero or NaN rate is stored as given.
	 */
	public void setRate(float rate) {
		this.rate = rate;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public void setAccountUrl(String accountUrl) {
		this.accountUrl = accountUrl;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public void setTipInfo(String tipInfo) {
		this.tipInfo = tipInfo;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}

	public void setAdsId(String adsId) {
		this.adsId = adsId;
	}

	public void setAdsKey(String adsKey) {
		this.adsKey = adsKey;
	}

	public void setPacketListUrl(String packetListUrl) {
		this.packetListUrl = packetListUrl;
	}

	public void setRechargeUrl(String rechargeUrl) {
		this.rechargeUrl = rechargeUrl;
	}

	public void setForumUrl(String forumUrl) {
		this.forumUrl = forumUrl;
	}

	public void setHelpUrl(String helpUrl) {
		this.helpUrl = helpUrl;
	}

	public void setOfficialUrl(String officialUrl) {
		this.officialUrl = officialUrl;
	}

	public void setSyncLoginUrl(String syncLoginUrl) {
		this.syncLoginUrl = syncLoginUrl;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public void setExitAdContent(String exitAdContent) {
		this.exitAdContent = exitAdContent;
	}

	public void setExitAdUrl(String exitAdUrl) {
		this.exitAdUrl = exitAdUrl;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	/**
	 * Overwrites the explicit initial 0; there is no check here against spMaxBill or any other
	 * limit.
	 */
	public void setFleastCustomBill(float fleastCustomBill) {
		this.fleastCustomBill = fleastCustomBill;
	}

	/**
	 * Each string getter returns the field itself, so any URL that was never set comes back null
	 * and callers must handle that.
	 */
	public String getPayUrl() {
		return payUrl;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public String getAccountUrl() {
		return accountUrl;
	}

	public float getRate() {
		return rate;
	}

	public String getCurrency() {
		return currency;
	}

	/**
	 * Boolean switches use the is prefix while int switches such as updateFlag use get, so
	 * changing a switch's type between int and boolean also renames its accessor and breaks its
	 * callers.
	 */
	public boolean isServerFlag() {
		return serverFlag;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public int getUpdateFlag() {
		return updateFlag;
	}

	public String getTipInfo() {
		return tipInfo;
	}

	public String getMsgUrl() {
		return msgUrl;
	}

	public int getCustomBillFlag() {
		return customBillFlag;
	}

	public String getAdsId() {
		return adsId;
	}

	public String getAdsKey() {
		return adsKey;
	}

	public int getAdsFlag() {
		return adsFlag;
	}

	public int getSpMaxBill() {
		return spMaxBill;
	}

	public String getPacketListUrl() {
		return packetListUrl;
	}

	/**
	 * Returns 0 both when the value set was zero and when the setter was never called; the two
	 * cases cannot be told apart here.
	 */
	public float getFleastCustomBill() {
		return fleastCustomBill;
	}

	public String getRechargeUrl() {
		return rechargeUrl;
	}

	public String getForumUrl() {
		return forumUrl;
	}

	public String getHelpUrl() {
		return helpUrl;
	}

	public String getOfficialUrl() {
		return officialUrl;
	}

	public String getSyncLoginUrl() {
		return syncLoginUrl;
	}

	public boolean isBuoyFlag() {
		return buoyFlag;
	}

	public boolean isLogFlag() {
		return logFlag;
	}

	public boolean isPayDiscountFlag() {
		return payDiscountFlag;
	}

	public void setProtocolKey(String protocolKey) {
		this.protocolKey = protocolKey;
	}

	public void setAppealUrl(String appealUrl) {
		this.appealUrl = appealUrl;
	}

	public void setUserAgreementUrl(String userAgreementUrl) {
		this.userAgreementUrl = userAgreementUrl;
	}

	public void setOwoc(String owoc) {
		this.owoc = owoc;
	}

	public void setAppealGuildUrl(String appealGuildUrl) {
		this.appealGuildUrl = appealGuildUrl;
	}

	public void setRegBtnText(String regBtnText) {
		this.regBtnText = regBtnText;
	}

	public String getContent() {
		return content;
	}

	public String getLinkId() {
		return linkId;
	}

	public boolean isExitFlag() {
		return exitFlag;
	}

	public boolean isShowVoucher() {
		return showVoucher;
	}

	public int getNoticeFlag() {
		return noticeFlag;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public int getShowNoticeCount() {
		return showNoticeCount;
	}

	public String getGiftId() {
		return giftId;
	}

	public int getExitPopupFlag() {
		return exitPopupFlag;
	}

	public String getExitAdContent() {
		return exitAdContent;
	}

	public String getExitAdUrl() {
		return exitAdUrl;
	}

	public int getExitAdClickEvent() {
		return exitAdClickEvent;
	}

	public String getQq() {
		return qq;
	}

	public int getReportFlag() {
		return reportFlag;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public int getSdkFlag() {
		return sdkFlag;
	}

	public String getProtocolKey() {
		return protocolKey;
	}

	public String getAppealUrl() {
		return appealUrl;
	}

	public String getUserAgreementUrl() {
		return userAgreementUrl;
	}

	/**
	 * Returns 1 on a new instance, even if no value has been applied yet.
	 */
	public int getInitUrlValidFlag() {
		return initUrlValidFlag;
	}

	public boolean isShowAppBtn() {
		return showAppBtn;
	}

	public String getOwoc() {
		return owoc;
	}

	public String getAppealGuildUrl() {
		return appealGuildUrl;
	}

	public boolean isShowQuickRegister() {
		return showQuickRegister;
	}

	public String getRegBtnText() {
		return regBtnText;
	}

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public void setServerFlag(boolean serverFlag) {
		this.serverFlag = serverFlag;
	}

	public void setBuoyFlag(boolean buoyFlag) {
		this.buoyFlag = buoyFlag;
	}

	public void setLogFlag(boolean logFlag) {
		this.logFlag = logFlag;
	}

	public void setPayDiscountFlag(boolean payDiscountFlag) {
		this.payDiscountFlag = payDiscountFlag;
	}

	public void setExitFlag(boolean exitFlag) {
		this.exitFlag = exitFlag;
	}

	public void setShowVoucher(boolean showVoucher) {
		this.showVoucher = showVoucher;
	}

	public void setShowAppBtn(boolean showAppBtn) {
		this.showAppBtn = showAppBtn;
	}

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }

    /**
	 * 用于标识是否显示快速注册按钮
	 */
	public void setShowQuickRegister(boolean showQuickRegister) {
		this.showQuickRegister = showQuickRegister;
	}

	/**
	 * Prints every parsed field, but labels three differently from their names: fleastcustombill,
	 * syncloginurl and initURLValidFlag. Search logs by those labels.
	 */
	@Override
	public String toString() {
		// The string leaves out registerTitle, accountMode and bindPhoneMode, so their values
		// never appear in logs built from it; a new field must be added here by hand to show up.
		return "InitData{" +
				"content='" + content + '\'' +
				", payUrl='" + payUrl + '\'' +
				", loginUrl='" + loginUrl + '\'' +
				", accountUrl='" + accountUrl + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
				", rate=" + rate +
				", currency='" + currency + '\'' +
				", serverFlag=" + serverFlag +
				", updateUrl='" + updateUrl + '\'' +
				", updateFlag=" + updateFlag +
				", tipInfo='" + tipInfo + '\'' +
				", msgUrl='" + msgUrl + '\'' +
				", customBillFlag=" + customBillFlag +
				", adsId='" + adsId + '\'' +
				", adsKey='" + adsKey + '\'' +
				", adsFlag=" + adsFlag +
				", spMaxBill=" + spMaxBill +
				", packetListUrl='" + packetListUrl + '\'' +
				", fleastcustombill=" + fleastCustomBill +
                ", servicePhone='" + servicePhone + '\'' +
                ", rechargeUrl='" + rechargeUrl + '\'' +
				", forumUrl='" + forumUrl + '\'' +
				", helpUrl='" + helpUrl + '\'' +
				", officialUrl='" + officialUrl + '\'' +
				", syncloginurl='" + syncLoginUrl + '\'' +
				", buoyFlag=" + buoyFlag +
				", logFlag=" + logFlag +
				", payDiscountFlag=" + payDiscountFlag +
				", exitFlag=" + exitFlag +
                ", appPackageName='" + appPackageName + '\'' +
				", showVoucher=" + showVoucher +
				", noticeFlag=" + noticeFlag +
				", noticeTitle='" + noticeTitle + '\'' +
				", noticeUrl='" + noticeUrl + '\'' +
				", showNoticeCount=" + showNoticeCount +
				", giftId='" + giftId + '\'' +
				", exitPopupFlag=" + exitPopupFlag +
				", exitAdContent='" + exitAdContent + '\'' +
				", exitAdUrl='" + exitAdUrl + '\'' +
				", exitAdClickEvent=" + exitAdClickEvent +
				", qq='" + qq + '\'' +
				", reportFlag=" + reportFlag +
				", reportUrl='" + reportUrl + '\'' +
				", sdkFlag=" + sdkFlag +
				", protocolKey='" + protocolKey + '\'' +
				", appealUrl='" + appealUrl + '\'' +
				", userAgreementUrl='" + userAgreementUrl + '\'' +
				", initURLValidFlag=" + initUrlValidFlag +
				", linkId='" + linkId + '\'' +
				", showAppBtn=" + showAppBtn +
				", owoc='" + owoc + '\'' +
				", appealGuildUrl='" + appealGuildUrl + '\'' +
				", showQuickRegister=" + showQuickRegister +
				", regBtnText='" + regBtnText + '\'' +
				'}';
	}

    /**
     * Stores any int; no particular updateFlag value is given a meaning inside this class.
     */
    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public void setCustomBillFlag(int customBillFlag) {
        this.customBillFlag = customBillFlag;
    }


    public void setAdsFlag(int adsFlag) {
        this.adsFlag = adsFlag;
    }

    public void setSpMaxBill(int spMaxBill) {
        this.spMaxBill = spMaxBill;
    }



    /**
     * noticeFlag and showNoticeCount are independent ints; setting one does not change the other.
     */
    public void setNoticeFlag(int noticeFlag) {
        this.noticeFlag = noticeFlag;
    }



    public void setShowNoticeCount(int showNoticeCount) {
        this.showNoticeCount = showNoticeCount;
    }

    public String getRegisterTitle() {
        return registerTitle;
    }

    public boolean isAccountMode() {
        return accountMode;
    }

    public boolean isBindPhoneMode() {
        return bindPhoneMode;
    }


}
