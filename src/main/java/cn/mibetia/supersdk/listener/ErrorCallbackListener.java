/*
 * Forwards IHttpListener events to JniLib1526377878.cV with this listener, the event arguments and
 * a selector: 6 on completion, 7 on an exception. The constructor stores a context and a callback,
 * which are the only state the native bodies can reach through the listener object.
 */
package cn.mibetia.supersdk.listener;

import android.content.Context;

import cn.mibetia.supersdk.openinternal.Callback;
import cn.mibetia.supersdk.openinternal.IHttpListener;

import com.bangcle.andJni.JniLib1526377878;

// Method bodies run in native code; the last array element selects the body.
public class ErrorCallbackListener implements IHttpListener {
	private Context context;
	private Callback callback;

	public ErrorCallbackListener(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onComplete(String response, Object obj) {
		JniLib1526377878.cV(new Object[]{this, response, obj, 6});
	}

	@Override
	public void onException(int what, Exception exception) {
		JniLib1526377878.cV(new Object[]{this, what, exception, 7});
	}
}
