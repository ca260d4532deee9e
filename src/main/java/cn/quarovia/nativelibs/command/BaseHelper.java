/*
 * Sends commands through the native layer as RxJava Observables and builds helper strings: an XML
 * login request with escaped values, and random alphanumeric text. Both sendCommand overloads wait
 * until subscription to make the native call and emit at most one reply.
 */
package cn.quarovia.nativelibs.command;

import cn.quarovia.nativelibs.rx.RxSchedulerHelper;

import com.application.Native;

import io.reactivex.Observable;

import java.util.Random;

public class BaseHelper {

    /**
     * @param session 连接会话,SDK初始化后的返回值，即SessionID
     * @param command 需要发送的指令
     */
    public synchronized Observable<String> sendCommand(final char serviceType, final String command, final int session) {
        // synchronized covers only building the Observable; the native call runs later, once for
        // each subscription, and a null reply completes without emitting anything.
        return Observable.<String>create(emitter -> {
            // The length passed is the number of chars in command, not a byte count.
            String str = Native.Command(serviceType, command, command.length(), session);
            if (str != null) {
                emitter.onNext(str);
            }
            emitter.onComplete();
        }).compose(RxSchedulerHelper.ioToMain());
    }

    /**
     * @param session 连接会话,SDK初始化后的返回值，即SessionID
     * @param command 开门指令
     */
    public synchronized Observable<String> sendCommand(final char serviceType, final byte[] command, final int session) {
        return Observable.<String>create(emitter -> {
            String str = Native.CommandByBytes(serviceType, command, command.length, session);
            if (str != null) {
                emitter.onNext(str);
            }
            emitter.onComplete();
        }).compose(RxSchedulerHelper.ioToMain());
    }

    /**
     * 本地获取xml
     *
     * @param userName 用户名
     * @param userPwd  密码
     */
    public String getConfigXml(String userName, String userPwd) {
        // A null userName or userPwd stays null after escapeXml, and %s writes it as the text
        // null, giving for example <USER>null</USER>.
        return String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><REQ><USER>%s</USER><PWD>%s</PWD></REQ>", escapeXml(userName), escapeXml(userPwd));
    }

    /**
     * 转义XML特殊字符
     */
    private String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // "&" must be replaced first, or the "&" in later entities would be escaped again. For
        // example, "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Picks each character on its own from the 62-character alphabet, so length 3 could give aQ7;
     * zero or a negative length returns an empty string.
     */
    public String getRandomString(int length) {
        String str = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }
}
