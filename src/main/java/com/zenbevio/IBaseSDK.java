/*
 * Defines the common shape of a platform SDK adapter. Each public SDK method logs a start line,
 * calls its abstract hook, then logs an end line, so subclasses supply only the hooks and the
 * two-argument Log. Overloads that lack optional arguments fill them with empty strings or fixed
 * values and funnel into the fuller form. The constructor sets the tag to the concrete subclass's
 * simple name and starts with logging off. setLogState records a flag and a level in protected
 * fields that a subclass's Log can consult.
 */
package com.zenbevio;

/**
 *  代理类公用继承方法
 */
public abstract class IBaseSDK {
	public enum ELogLevel {
		None,
		VERBOSE,
		DEBUG,
		INFO,
		WARN,
		ERROR;

		/**
		 * Matches the trimmed text against the constant names exactly, case included. So " DEBUG "
		 * gives DEBUG, while "debug", an unknown name or null gives null rather than an exception.
		 */
		public static ELogLevel getByString(final String name) {
			if (name == null)
				return null;
			try {
				return ELogLevel.valueOf(name.trim());
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
	}

	protected String Tag;
	protected boolean mIsLog;
	protected ELogLevel mLogLevel;

	public IBaseSDK() {
		mIsLog = false;
		mLogLevel = ELogLevel.None;
		// getClass resolves at runtime, so a subclass named Foo gets the tag Foo rather than
		// IBaseSDK.
		this.Tag = this.getClass().getSimpleName();
	}

	/**
	 * sdk初始化
	 */
	public void SDKInit() {
		// The start and end lines bracket the hook; if Init throws, the end line is never logged.
		this.Log(this.Tag, "Start SDKInit");
		this.Init();

		this.Log(this.Tag, "End SDKInit");
	}

	protected abstract void Init();

	/**
	 * 应用程序更新
	 */
	public void SDKAppUpdate() {
		this.Log(this.Tag, "Start SDKAppUpdate");
		this.AppUpdate();

		this.Log(this.Tag, "End SDKAppUpdate");
	}

	protected abstract void AppUpdate();

	/**
	 * sdk登录
	 */
	public void SDKLogin() {
		// An empty string stands in for the absent parameter, so Login receives "" rather than
		// null.
		this.SDKLogin("");
	}

	/**
	 * sdk登录
	 */
	public void SDKLogin(String param) {
		this.Log(this.Tag, "Start SDKLogin");
		this.Login(param);

		this.Log(this.Tag, "End SDKLogin");
	}

	protected abstract void Login(String param);

	/**
	 * sdk登出
	 */
	public void SDKLogout() {
		this.Log(this.Tag, "Start SDKLogout");
		this.Logout();

		this.Log(this.Tag, "End SDKLogout");
	}

	protected abstract void Logout();

	/**
	 * sdk切换帐号
	 */
	public void SDKSwithAccount() {
		this.Log(this.Tag, "Start SDKSwithAccount");
		this.SwithAccount();

		this.Log(this.Tag, "End SDKSwithAccount");
	}

	protected abstract void SwithAccount();

	public void SDKPay(double nPrice, int pid, int nPayWay) {
		this.SDKPay(nPrice, "\u95bd\u8364\u7176", 10, pid, nPayWay, "");
	}

	public void SDKPay(double nPrice, int pid, int nPayWay, int order) {
		// Uses a fixed country string and an empty ext, passing pid, nPayWay and order through in
		// the same positions.
		this.SDKPay(nPrice, "\u95bd\u8364\u7176", pid, nPayWay, order, "");
	}

	public void SDKPay(double nPrice, int pid, int nPayWay, int orderid, String ext) {
		this.SDKPay(nPrice, "\u95bd\u8364\u7176", pid, nPayWay, orderid, ext);
	}

	public void SDKPay(double nPrice, String country, int pid, int nPayWay) {
		this.SDKPay(nPrice, country, 10, pid, nPayWay, "");
	}

	public void SDKPay(double nPrice, String country, int pid, int nPayWay, String ext) {
		this.SDKPay(nPrice, country, 10, pid, nPayWay, ext);
	}

	/**
	 * sdk支付
	 *
	 * @param nPrice  金额
	 * @param country 国家
	 * @param pid     道具id
	 * @param nPayWay 支付方案id
	 * @param order   订单号
	 * @param ext     自定义字段
	 */
	public void SDKPay(double nPrice, String country, int pid, int nPayWay, int order, String ext) {
		this.Log(this.Tag, "Start SDKPay");
		this.Pay(nPrice, country, pid, nPayWay, order, ext);

		this.Log(this.Tag, "End SDKPay");
	}

	protected abstract void Pay(double nPrice, String country, int pid, int nPayWay, int order, String ext);

	/**
	 * sdk退出
	 */
	public void SDKExit() {
		this.Log(this.Tag, "Start SDKExit");
		this.Exit();

		this.Log(this.Tag, "End SDKExit");
	}

	protected abstract void Exit();

	/**
	 * sdk调起中心
	 */
	public void SDKCenter() {
		// As with SDKLogin, Center receives "" when no parameter is given.
		this.SDKCenter("");
	}

	/**
	 * sdk调起中心
	 */
	public void SDKCenter(String param) {
		this.Log(this.Tag, "Start SDKCenter");
		this.Center(param);

		this.Log(this.Tag, "End SDKCenter");
	}

	protected abstract void Center(String param);

	/**
	 * sdk调起功能
	 */
	public void SDKFunction(String param) {
		this.Log(this.Tag, "Start SDKFunction");
		this.Function(param);

		this.Log(this.Tag, "End SDKFunction");
	}

	protected abstract void Function(String param);

	/**
	 * 收集玩家相关数据
	 */
	public void SDKCollectData(Object param) {
		this.Log(this.Tag, "Start SDKCollectData");
		this.CollectData(param);

		this.Log(this.Tag, "End SDKCollectData");
	}

	protected abstract void CollectData(Object param);

	/**
	 * 调用个性化跟踪接口
	 */
	public void SDKTracking() {
		this.Log(this.Tag, "Start SDKTracking");
		this.Tracking();

		this.Log(this.Tag, "End SDKTracking");
	}

	protected abstract void Tracking();

	/**
	 * 设置日志状态
	 *
	 * @param islog       是否输出日志
	 * @param nLogLevelId 日志级别
	 */
	public void setLogState(boolean islog, ELogLevel nLogLevelId) {
		// Only stored here; nothing in this class reads these fields, so any effect on output
		// depends on how a subclass implements Log.
		this.mIsLog = islog;
		this.mLogLevel = nLogLevelId;
	}

	/**
	 * Uses the instance Tag, which is the subclass name unless a subclass reassigns the protected
	 * field.
	 */
	public void Log(String aMessage) {
		this.Log(this.Tag, aMessage);
	}

	protected abstract void Log(String aTag, String aMessage);
}
