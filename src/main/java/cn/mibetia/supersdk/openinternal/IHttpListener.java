package cn.mibetia.supersdk.openinternal;

/**
 * Receives the outcome of a super-SDK HTTP request.
 */
public interface IHttpListener {

	/**
	 * The request succeeded with this response text; extra is whatever the request carried along.
	 */
	void onComplete(String response, Object extra);

	/**
	 * The request failed with this code and exception.
	 */
	void onException(int code, Exception exception);
}
