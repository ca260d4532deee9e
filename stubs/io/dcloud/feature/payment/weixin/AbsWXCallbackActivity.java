// Stand-in for the uni-app runtime's WeChat callback (a sign-in host that can't be had here): the
// activity WeChat opens with its answer; with no WeChat behind it, it finishes at once.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
