/*
 * Defines the gateway response codes and maps any code to its message text, loaded from the string
 * array resource http_code_tip. Each getInstance call builds a new instance that parses entries of
 * the form "code#text". getCodeString returns "" for a code it doesn't know or after onDestory.
 * isSuccess treats only CODE_SUCCESS as success.
 */
package cn.quarovia.nativelibs.constant;

import android.content.Context;
import android.util.SparseArray;

import cn.quarovia.nativelibs.R;

/**
 * android api网关错误码信息
 *
 */
public class HttpCode {


    /**
     * response success
     */
    public static final int CODE_SUCCESS = 20001;

    /**
     * 登陆异常
     */
    public static final int CODE_LOGIN_ERROR = 40002;

    /**
     * 服务器异常
     */
    public static final int CODE_ERROR = -9999;

    /**
     * token无效
     */
    public static final int TOKEN_INVALID = 401001;

    /**
     * token过期
     */
    public static final int TOKEN_EXPIRED = 401002;

    /**
     * 不支持的token
     */
    public static final int TOKEN_UNSUPPORTED = 401003;

    /**
     * 未知错误Malformed
     */
    public static final int TOKEN_MALFORMED = 401004;

    /**
     * 签名失败
     */
    public static final int TOKEN_SIGNATURE = 401005;

    /**
     * token非法
     */
    public static final int TOKEN_ILLEGAL = 401006;

    private SparseArray<String> codeMaps;

    private final String SPLIT_VALUE = "#";

    private Context mContext;


    private HttpCode (Context context) {
        this.mContext = context;

        String[] codes = context.getResources().getStringArray(R.array.http_code_tip);
        if (codeMaps != null)
            codeMaps.clear();

        codeMaps = new SparseArray<String>(codes.length);

        for (String temp : codes) {
            // Null or empty entries are skipped.
            if (temp == null || "".equals(temp)) {
                continue;
            }

            // "40002#text" gives key 40002 and text "text". A text that itself contains "#" splits
            // into more than two parts, so the entry is dropped.
            String[] code = temp.split(SPLIT_VALUE);
            if (code.length == 2 && code[0] != null) {
                try {
                    // Only the code part is trimmed; the text is kept exactly as written. A
                    // non-numeric code is logged and the entry skipped.
                    int key = Integer.parseInt(code[0].trim());
                    // SparseArray.append falls back to put when keys are not ascending, so for a
                    // repeated code the later entry wins.
                    codeMaps.append(key, code[1]);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static HttpCode getInstance(Context mContext) {
        return new HttpCode (mContext);
    }

    /**
     * 将int型错误码转成文字提示，
     * @param code 错误码
     * @return 文字提示信息
     */
    public String getCodeString(int code) {
        if (codeMaps == null)
            return "";

        return codeMaps.get(code, "");
    }

    /**
     * This clears the map and drops the context; after it, every lookup returns "".
     */
    public void onDestory() {
        if (codeMaps != null) {
            codeMaps.clear();
            codeMaps = null;
        }
        mContext = null;
    }

    /**
     * 如果网关返回为成功状态码
     *
     * @param code 请求网络码
     * @return true or false
     */
    public static boolean isSuccess(final int code) {
        return CODE_SUCCESS == code;
    }
}
