/*
 * One screen for three pages chosen by an int type. start puts the type and URL into the Intent,
 * and readArguments maps the type to a fragment tag. createFragment builds the fragment for that
 * tag with the URL as its only argument. Only type and URL are saved; the tag is recomputed on
 * every creation.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rensavex.core.app.AppContext;
import com.rensavex.core.fragment.BaseFragment;
import com.rensavex.core.fragment.MessageFragment;
import com.rensavex.core.fragment.NoticeFragment;
import com.rensavex.core.fragment.PreDownloadNoticeFragment;

public class NoticeActivity extends BaseFragmentActivity {

    /**
     * Public key under which the URL reaches the fragments' arguments.
     */
    public static final String URL_KEY = "url";

    /**
     * 公告界面
     */
    public static final int TYPE_NOTICE = 0;
    /**
     * 预下载公告界面
     */
    public static final int TYPE_PRE_DOWNLOAD = 1;
    /**
     * 消息界面
     */
    public static final int TYPE_MESSAGE = 2;

    private static final String TYPE_KEY = "type";

    private String url;
    private int type;
    private String fragmentTag;

    public static void start(Context context, int type, String url) {
        Intent intent = new Intent(context, NoticeActivity.class);
        intent.putExtra(TYPE_KEY, type);
        intent.putExtra(URL_KEY, url);
        AppContext.startActivityByIntent(context, intent);
    }

    @Override
    protected void initViews() {
        // do nothing
    }

    @Override
    protected void initData() {
        // do nothing
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(URL_KEY);
            // A missing type here reads as 0, which is TYPE_NOTICE, the same default the Intent
            // path uses.
            type = savedInstanceState.getInt(TYPE_KEY);
        } else {
            url = getIntent().getStringExtra(URL_KEY);
            type = getIntent().getIntExtra(TYPE_KEY, TYPE_NOTICE);
        }
        // For example, type 1 gives "PreDownloadNoticeFragment", while an unknown value such as 5
        // falls through to "NoticeFragment".
        switch (type) {
            case TYPE_PRE_DOWNLOAD:
                fragmentTag = "PreDownloadNoticeFragment";
                break;
            case TYPE_MESSAGE:
                fragmentTag = "MessageFragment";
                break;
            case TYPE_NOTICE:
            default:
                fragmentTag = "NoticeFragment";
                break;
        }
    }

    @Override
    protected String getDefaultFragmentTag() {
        // Valid only after readArguments has set fragmentTag.
        return fragmentTag;
    }

    @Override
    protected String getContainerResName() {
        return "my_container";
    }

    @Override
    protected BaseFragment createFragment(String tag) {
        // All three pages get the same Bundle holding only the URL; the tags match those set in
        // readArguments, and any other tag gives NoticeFragment.
        Bundle arguments = new Bundle();
        arguments.putString(URL_KEY, url);
        if ("PreDownloadNoticeFragment".equals(tag)) {
            PreDownloadNoticeFragment fragment = new PreDownloadNoticeFragment();
            fragment.setArguments(arguments);
            return fragment;
        } else if ("MessageFragment".equals(tag)) {
            MessageFragment fragment = new MessageFragment();
            fragment.setArguments(arguments);
            return fragment;
        }
        NoticeFragment fragment = new NoticeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected String getLayoutResName() {
        return "my_activity_notice";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(URL_KEY, url);
        // fragmentTag is not saved because readArguments derives it again from type.
        outState.putInt(TYPE_KEY, type);
        super.onSaveInstanceState(outState);
    }
}
