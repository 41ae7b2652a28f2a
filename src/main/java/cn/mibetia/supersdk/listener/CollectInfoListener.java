/*
 * Receives an HTTP request's outcome through IHttpListener and hands it to JniLib1526377878.cV.
 * Each call passes this listener, the callback's two arguments and a selector: 2 on completion, 3
 * on failure. The context and callback set in the constructor are its only instance state.
 */
package cn.mibetia.supersdk.listener;

import android.content.Context;

import cn.mibetia.superdata.host.util.LogTag;
import cn.mibetia.supersdk.openinternal.Callback;
import cn.mibetia.supersdk.openinternal.IHttpListener;

import com.bangcle.andJni.JniLib1526377878;

// Method bodies run in native code; the last array element selects the body.
public class CollectInfoListener implements IHttpListener {
	/**
	 * Gives SD_CollectInfoListener, which is 22 characters long, so nothing is cut.
	 */
	private static final String TAG = LogTag.toSdTag("CollectInfoListener");
	Context context;
	private Callback callback;

	public CollectInfoListener(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onComplete(String response, Object extra) {
		JniLib1526377878.cV(new Object[]{this, response, extra, 2});
	}

	@Override
	public void onException(int code, Exception exception) {
		JniLib1526377878.cV(new Object[]{this, code, exception, 3});
	}
}
