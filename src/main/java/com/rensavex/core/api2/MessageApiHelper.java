/*
 * Fetches message data through the shared encrypted exchange. MessageParser turns the decrypted
 * reply into MessageData for the callback, or reports its error code and message through
 * onFailure. URL and key come from the base defaults for apiType.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.parser.MessageParser;
import com.rensavex.core.parser.ParseCallback;
import com.rensavex.core.bean.MessageData;

public class MessageApiHelper extends BaseApiHelper<MessageData> {
	private static final String TAG = LogUtil
			.prefixTag("MessageApiHelper");

	public MessageApiHelper(Context context, int apiType,
			ResultCallback<MessageData> callback) {
		super(context, apiType, callback);
	}

	@Override
	protected void parseResponse(String response) {
		// This helper adds no side effects, so the callback sees the parsed MessageData unchanged.
		new MessageParser(context, apiType,
				new ParseCallback<MessageData>() {

					@Override
					public void onParsed(MessageData t) {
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
