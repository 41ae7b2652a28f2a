/*
 * Forwards an HTTP request's outcome to JniLib1526377878.cV. Each call passes this listener, its
 * arguments and a selector: 0 for onComplete, 1 for onException. The context and callback from the
 * constructor are the only state, and the native bodies reach them through the listener object.
 */
package cn.mibetia.supersdk.listener;

import android.content.Context;

import cn.mibetia.supersdk.openinternal.Callback;
import cn.mibetia.supersdk.openinternal.IHttpListener;

import com.bangcle.andJni.JniLib1526377878;

// Method bodies run in native code; the last array element selects the body.
public class ContextCallbackListener implements IHttpListener {
	private Callback callback;
	private Context context;

	public ContextCallbackListener(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onComplete(String response, Object extra) {
		JniLib1526377878.cV(new Object[]{this, response, extra, 0});
	}

	@Override
	public void onException(int code, Exception exception) {
		JniLib1526377878.cV(new Object[]{this, code, exception, 1});
	}
}
