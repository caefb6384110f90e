/*
 * Starts Startup under Robolectric, fills in the CallProcessor fields, calls pay on the listener
 * and prints the outcome.
 */
package com.torvomex.fireworks;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts Startup and drives one unicom purchase as the native game would, printing what came back:
 * mvn -B test -Dtest=StartupRun
 */
@RunWith(RobolectricTestRunner.class)
public class StartupRun {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(Startup.class).setup();
        CallProcessor.m_id = 31;
        CallProcessor.provider = 3;
        CallProcessor.call_id = 4;
        CallProcessor.call_tag = 5;
        CallProcessor.call_msg = "gem";
        System.out.println("pay(" + CallProcessor.provider + ", 600), call " + CallProcessor.call_id
                + "/" + CallProcessor.call_tag + "/" + CallProcessor.call_msg);
        Startup.instance.payListener.pay(CallProcessor.provider, 600);
        // Reads the head message on the main looper's queue by reflection before idling, to show
        // which carrier name was sent.
        Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        System.out.println("carrier reached: " + message.getData().getString("str"));
        // Idling runs the queued message, so myHandler calls buy.
        shadowOf(Looper.getMainLooper()).idle();
        // A log under the InterfaceForNDK tag counts as a paid answer, and no such log means not
        // paid.
        System.out.println("answer: " + (ShadowLog.getLogsForTag("InterfaceForNDK").isEmpty()
                ? "not paid" : "paid, native code called"));
        System.out.println("isSms: " + Startup.instance.isSms);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("oneDayTimes: " + Startup.oneDayTimes + ", isAnyBuy: " + Startup.isAnyBuy
                + ", pingbiNextSms: " + Startup.pingbiNextSms);
    }
}
