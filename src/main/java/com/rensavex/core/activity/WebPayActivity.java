/*
 * Hosts one payment web page fragment, picked by an integer type, inside a common web layout.
 * start packs the type, title, URL, parameters, callback name, order and method into Intent
 * extras. readArguments copies them into fields, from the saved state after recreation or from the
 * Intent otherwise. The base activity then asks for the default tag and a fragment, and
 * createFragment hands the same strings to the chosen fragment as arguments. onSaveInstanceState
 * writes the fields back under the same keys, so a recreated activity gets them again.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rensavex.core.app.AppContext;
import com.rensavex.core.fragment.AliPayFragment;
import com.rensavex.core.fragment.BaseFragment;
import com.rensavex.core.fragment.TenPayFragment;
import com.rensavex.core.fragment.UnionPayFragment;

/**
 * 该页面用来加载第三方支付的 HTML
 */
public class WebPayActivity extends BaseFragmentActivity {

    /**
     * These keys are shared by the Intent extras, the saved state and the fragment arguments, so
     * renaming one breaks the hand-off between start, readArguments and createFragment.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    public static final String KEY_PARAM = "param";
    public static final String KEY_CALLBACK = "onResult";
    public static final String KEY_ORDER = "order";
    public static final String KEY_METHOD = "method";
    /**
     * Private, so callers outside this class can set the payment type only through start. The type
     * is kept in activity state but is not passed to the fragment.
     */
    private static final String KEY_TYPE = "type";

    /**
     * 支付宝支付
     */
    public static final int TYPE_ALIPAY = 0;

    /**
     * 财付通支付
     */
    public static final int TYPE_TENPAY = 1;

    /**
     * 银联支付
     */
    public static final int TYPE_UNIONPAY = 2;
    /**
     * Filled by readArguments and only read afterwards; type selects both the fragment class and
     * its tag.
     */
    protected int type;
    protected String url;
    protected String title;
    protected String param;
    protected String resultCallback;
    protected String order;
    protected String method;

    /**
     * Builds an explicit Intent for this activity and launches it through AppContext. type should
     * be one of the TYPE_ constants, because any other value makes createFragmentByType return
     * null.
     */
    public static void start(Context context, int type, String title, String url, String param,
                             String pCallback, String order, String method) {
        Intent intent = new Intent(context, WebPayActivity.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_PARAM, param);
        intent.putExtra(KEY_CALLBACK, pCallback);
        intent.putExtra(KEY_ORDER, order);
        intent.putExtra(KEY_METHOD, method);
        AppContext.startActivityByIntent(context, intent);
    }

    @Override
    protected void initViews() {
        // nothing to do here.
    }

    @Override
    protected void initData() {
        // nothing to do here.
    }

    @Override
    protected void readArguments(Bundle pSavedInstanceState) {
        // A non-null bundle means the activity is being recreated, so the values written by
        // onSaveInstanceState take precedence over the original Intent.
        if (pSavedInstanceState != null) {
            type = pSavedInstanceState.getInt(KEY_TYPE);
            title = pSavedInstanceState.getString(KEY_TITLE);
            url = pSavedInstanceState.getString(KEY_URL);
            param = pSavedInstanceState.getString(KEY_PARAM);
            resultCallback = pSavedInstanceState.getString(KEY_CALLBACK);
            order = pSavedInstanceState.getString(KEY_ORDER);
            method = pSavedInstanceState.getString(KEY_METHOD);
        } else {
            // A missing type extra falls back to 0, which is TYPE_ALIPAY.
            type = getIntent().getIntExtra(KEY_TYPE, 0);
            title = getIntent().getStringExtra(KEY_TITLE);
            url = getIntent().getStringExtra(KEY_URL);
            param = getIntent().getStringExtra(KEY_PARAM);
            resultCallback = getIntent().getStringExtra(KEY_CALLBACK);
            order = getIntent().getStringExtra(KEY_ORDER);
            method = getIntent().getStringExtra(KEY_METHOD);
        }
    }

    @Override
    protected String getDefaultFragmentTag() {
        // The tag depends on type, so readArguments must have run first; for example, type 1 gives
        // TenPayFragment.
        return getFragmentTagByType(type);
    }

    @Override
    protected String getContainerResName() {
        return "my_container";
    }

    @Override
    protected BaseFragment createFragment(String tag) {
        // The tag parameter is not consulted; the class comes from type, so it matches the tag
        // from getDefaultFragmentTag. Only the string fields are copied into the arguments.
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_PARAM, param);
        args.putString(KEY_CALLBACK, resultCallback);
        args.putString(KEY_ORDER, order);
        args.putString(KEY_METHOD, method);

        BaseFragment f = createFragmentByType(type);
        f.setArguments(args);
        return f;
    }

    @Override
    protected String getLayoutResName() {
        return "my_activity_common_web";
    }

    /**
     * Maps a TYPE_ constant to a new fragment instance; any other value leaves the result null.
     */
    protected BaseFragment createFragmentByType(int comType) {
        BaseFragment fragment = null;
        switch (comType) {
            case TYPE_ALIPAY: // 支付宝
                fragment = new AliPayFragment();
                break;
            case TYPE_TENPAY: // 财付通
                fragment = new TenPayFragment();
                break;
            case TYPE_UNIONPAY: // 银联支付
                fragment = new UnionPayFragment();
                break;
        }
        return fragment;
    }

    /**
     * Returns the simple class name of the fragment that createFragmentByType builds for the same
     * type, or null for an unknown type.
     */
    protected String getFragmentTagByType(int comType) {
        String tag = null;
        switch (comType) {
            case TYPE_ALIPAY: // 支付宝
                tag = "AliPayFragment";
                break;
            case TYPE_TENPAY: // 财付通
                tag = "TenPayFragment";
                break;
            case TYPE_UNIONPAY: // 银联支付
                tag = "UnionPayFragment";
                break;
        }
        return tag;
    }

    @Override
    protected void onSaveInstanceState(Bundle pOutState) {
        // Writes every field under the keys readArguments reads, before the base class saves its
        // own state.
        pOutState.putInt(KEY_TYPE, type);
        pOutState.putString(KEY_TITLE, title);
        pOutState.putString(KEY_URL, url);
        pOutState.putString(KEY_PARAM, param);
        pOutState.putString(KEY_CALLBACK, resultCallback);
        pOutState.putString(KEY_ORDER, order);
        pOutState.putString(KEY_METHOD, method);
        super.onSaveInstanceState(pOutState);
    }

}
