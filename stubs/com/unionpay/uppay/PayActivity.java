/*
 * Stand-in for the UnionPay plugin's pay screen. It takes no payment: it finishes at once with
 * the answer of UPPayAssistEx in the pay_result extra.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", UPPayAssistEx.takePayResult());
        setResult(RESULT_OK, data);
        finish();
    }
}
