package com.telnovik.ubase.example;

import com.telnovik.ubase.testing.ThreadCrashPrinter;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The example host's start: runs a script of calls on one page under Robolectric (see README).
 * Usage: ExampleHost SCRIPT_FILE
 */
public class ExampleHost {

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: ExampleHost SCRIPT_FILE");
            System.exit(2);
        }
        // Robolectric loads its own copy of each class, so the script path travels as a property.
        System.setProperty(ExamplePage.SCRIPT_PROPERTY, args[0]);
        ThreadCrashPrinter.install();
        Result result = new JUnitCore().run(Request.method(ExamplePage.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
