/*
 * Generic server reply envelope holding a numeric status code, a message text and an untyped data
 * payload.
 */
package cn.quarovia.nativelibs.bean.BaseBean;

/**
 * 服务器统一返回格式
 */
public class NewBaseObtain {

    public int code;

    public String msg;

    public Object data;
}
