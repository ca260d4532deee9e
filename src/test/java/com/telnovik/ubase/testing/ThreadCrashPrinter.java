package com.telnovik.ubase.testing;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Gives the test JVM the default handler a platform has for a thread that dies: it prints the
 * exception. Bugly's crash handler (started by the app) hands crashes on to it; without one it ends
 * the whole JVM, as it would end the app's process.
 */
public class ThreadCrashPrinter extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        install();
    }

    public static void install() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("uncaught in thread " + thread.getName() + ":");
            e.printStackTrace();
        });
    }
}
