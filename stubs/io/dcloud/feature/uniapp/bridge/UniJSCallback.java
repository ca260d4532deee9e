// Stand-in for the uni-app runtime (host program): a JS callback handed to a module or component.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {

    /** Answers once; the JS side drops the callback afterwards. */
    void invoke(Object data);

    /** Answers and keeps the callback for later answers. */
    void invokeAndKeepAlive(Object data);
}
