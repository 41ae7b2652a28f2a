package cn.mibetia.supersdk.listener;

import cn.mibetia.supersdk.openinternal.Callback;
import cn.mibetia.supersdk.openinternal.IHttpListener;

import com.bangcle.andJni.JniLib1526377878;

// Method bodies run in native code; the last array element selects the body.
public class PlainCallbackListener implements IHttpListener {
	private Callback callback;

	public PlainCallbackListener(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onComplete(String response, Object extra) {
		// Indices 24 and 25 belong to this class. The int code is autoboxed to Integer in the
		// array.
		JniLib1526377878.cV(new Object[]{this, response, extra, 24});
	}

	@Override
	public void onException(int code, Exception exception) {
		JniLib1526377878.cV(new Object[]{this, code, exception, 25});
	}
}
