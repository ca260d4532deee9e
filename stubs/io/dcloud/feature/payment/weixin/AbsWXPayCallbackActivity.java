// Stand-in for the uni-app runtime's WeChat pay callback (a billing host that can't be had here):
// it always answers unpaid (cancelled, errCode -2) and finishes.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {

    public static final String EXTRA_ERR_CODE = "errCode";
    public static final int ERR_USER_CANCEL = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL));
        finish();
    }
}
