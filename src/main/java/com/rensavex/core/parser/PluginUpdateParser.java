/*
 * Reads a plugin update check into PluginUpdateData: version code, whether an update is needed, a
 * tip text and the download URL.
 */
package com.rensavex.core.parser;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.bean.PluginUpdateData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能描述: 插件更新回调信息解析类
 */
public class PluginUpdateParser extends BaseParser<PluginUpdateData> {

    private static final String TAG = LogUtil.prefixTag("PluginUpdateParser");

    public PluginUpdateParser(Context context, int requestCode, ParseCallback<PluginUpdateData> listener) {
        super(context, requestCode, listener);
    }

    @Override
    protected PluginUpdateData parseObject(JSONObject rootObj) throws JSONException {
        return parsePluginUpdate(rootObj);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    protected PluginUpdateData parsePluginUpdate(JSONObject rootObj) throws JSONException{
        PluginUpdateData data = new PluginUpdateData();
        // Unlike the other parsers, this one uses JSONObject's throwing getters. A reply missing
        // any of cid, uflag, tips or url fails as a parse error instead of yielding partial data.
        // Only a uflag of 1 means an update is needed.
        data.setVersionCode(rootObj.getInt("cid"));
        data.setNeedUpdate(rootObj.getInt("uflag")==1);
        data.setMsg(rootObj.getString("tips"));
        data.setDownloadUrl(rootObj.getString("url"));

        return data;
    }
}
