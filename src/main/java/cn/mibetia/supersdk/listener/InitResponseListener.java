/*
 * Handles the HTTP outcome of an init request. onComplete and onException forward this listener
 * and their arguments to JniLib1526377878.cV with selectors 10 and 11. The helper methods use the
 * same bridge with selectors 12 to 15. The context and callback from the constructor are the only
 * instance state.
 */
package cn.mibetia.supersdk.listener;

import android.content.Context;

import cn.mibetia.supersdk.openinternal.Callback;
import cn.mibetia.supersdk.openinternal.IHttpListener;
import cn.mibetia.supersdk.openinternal.ResponseInit;

import com.bangcle.andJni.JniLib1526377878;

// Method bodies run in native code; the last array element selects the body.
public class InitResponseListener implements IHttpListener {
	Context context;
	private Callback callback;

	public InitResponseListener(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * This method is static, so only the ResponseInit and selector 12 are passed, with no listener
	 * instance.
	 */
	public static void handleInit(ResponseInit init) {
		JniLib1526377878.cV(new Object[]{init, 12});
	}

	private void reportFinish() {
		JniLib1526377878.cV(new Object[]{this, 13});
	}

	private void reportState(boolean isOK) {
		JniLib1526377878.cV(new Object[]{this, isOK, 14});
	}

	/**
	 * Uses cI rather than cV and returns the int that comes back for the given code under selector
	 * 15.
	 */
	private int queryCode(int code) {
		return JniLib1526377878.cI(new Object[]{this, code, 15});
	}

	@Override
	public void onComplete(String response, Object obj) {
		JniLib1526377878.cV(new Object[]{this, response, obj, 10});
	}

	@Override
	public void onException(int what, Exception e) {
		JniLib1526377878.cV(new Object[]{this, what, e, 11});
	}
}
