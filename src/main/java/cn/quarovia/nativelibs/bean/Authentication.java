/*
 * Carries a token, with appType copied from UrlManganger at construction.
 */
package cn.quarovia.nativelibs.bean;

import cn.quarovia.nativelibs.NetWork.UrlManganger;

public class Authentication {

    private String appType = UrlManganger.appType;

    /**
     * TOKEN
     */
    private String token;

    public Authentication(String token) {
        this.token = token;
    }
}
