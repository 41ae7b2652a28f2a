/*
 * Binds a list of Account objects to rows that show the username and a delete icon, and sends taps
 * back through an AccountPopupListener. getView tags both the name text and the delete icon with
 * the row's Account and makes the adapter itself their click handler. onClick then reads that tag
 * to learn which account was tapped.
 */
package com.rensavex.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavex.common.util.ViewHolder;
import com.rensavex.core.bean.Account;
import com.rensavex.core.view.AccountListPopup.AccountPopupListener;

import java.util.List;

/**
 * <pre>
 * Description: 登录账号列表适配器
 * </pre>
 */
public class AccountAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<Account> accounts;
    private AccountPopupListener listener;

    public AccountAdapter(Context context, List<Account> accounts, AccountPopupListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
    }

    /**
     * Only swaps the list reference; rows reflect the new list the next time the list view asks
     * for data, for example after notifyDataSetChanged.
     */
    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = ViewHolder.get(context, convertView, parent, "my_account_list_item");

        TextView tvAccount = vh.findView("my_account_tv");
        ImageView ivDelete = vh.findView("my_delete_iv");

        Account account = accounts.get(position);

        tvAccount.setText(account.getUsername());
        // Set again on every bind so the tag always matches the account now shown in this row,
        // including when the row view is reused.
        tvAccount.setTag(account);
        tvAccount.setOnClickListener(this);

        ivDelete.setTag(account);
        ivDelete.setOnClickListener(this);

        return vh.getRootView();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view class: the name text means the account was chosen and the delete icon
        // means it should be removed. With no listener set, the tap is ignored.
        if (v instanceof TextView) {
            if (listener != null) {
                Account account = (Account) v.getTag();
                listener.onAccountSelected(account);
            }
        } else if (v instanceof ImageView) {
            if (listener != null) {
                Account account = (Account) v.getTag();
                listener.onAccountDeleted(account);
            }
        }
    }
}
