/*
 * Shows a list of accounts in a drop-down popup under an anchor view, at the same width as the
 * anchor. The constructor builds the adapter and the popup at once, so the width is the anchor's
 * width at construction time, and an anchor not yet laid out gives 0. The listener goes to
 * AccountAdapter for selection and deletion events. This class itself calls onPrepare before each
 * show and onDismiss on every dismissal. setAccounts refreshes the list in place.
 */
package com.rensavex.core.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.adapter.AccountAdapter;
import com.rensavex.core.bean.Account;

import java.util.List;

public class AccountListPopup {
    private Context context;
    private PopupWindow popupWindow;
    private View anchorView;
    private AccountAdapter adapter;
    private AccountPopupListener listener;

    public interface AccountPopupListener {
        void onPrepare();

        void onAccountSelected(Account account);

        void onAccountDeleted(Account account);

        void onDismiss();
    }

    public AccountListPopup(Context context, View anchorView, List<Account> accounts,
            AccountPopupListener listener) {
        this.context = context;
        this.anchorView = anchorView;
        this.listener = listener;
        adapter = new AccountAdapter(context, accounts, listener);
        init();
    }

    private void init() {
        View view = ResourceUtil.inflateLayout(context, "my_account_list", null);
        ListView listView = ResourceUtil.findView(view, "my_list_view");
        // 空的占位 header
        ViewStub headerView = new ViewStub(context);

        // The header is added before setAdapter, the order that older ListView versions require;
        // it also shifts every adapter row's list position by one.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        popupWindow = new PopupWindow(anchorView);
        popupWindow.setWidth(anchorView.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background is what lets touches outside the popup dismiss it, together with
        // setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(view);
        // Runs for dismiss() and also for outside-touch or back-key dismissal.
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setAccounts(List<Account> accounts) {
        adapter.setAccounts(accounts);
        adapter.notifyDataSetChanged();
    }

    public void show() {
        // With an empty adapter nothing is shown and onPrepare is not called.
        if (popupWindow == null || anchorView == null
                || adapter == null || adapter.getCount() == 0) {
            return;
        }
        if (listener != null) {
            listener.onPrepare();
        }
        popupWindow.showAsDropDown(anchorView);
    }
}
