/*
 * Launcher activity for purchases. onCreate records itself in instance, restores oneDayTimes from
 * private preferences, builds and initialises the UnitedPayListener, and creates myHandler on the
 * main looper. A message on myHandler carries a carrier name under the key str, and buy sends
 * CallProcessor.call_tag as the item to the matching carrier SDK with payListener. savebuyTime
 * writes oneDayTimes back to the preferences.
 */
package com.torvomex.fireworks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.egame.terminal.paysdk.EgamePay;

import com.chaoya.pay.Pay;
import com.solmeno.unitedSdk.UnitedPayListener;
import com.unicom.dcLoader.Utils;

/**
 * The game app's launcher. It holds the purchase state and starts each purchase with the carrier
 * named by the message that UnitedPayListener sends to myHandler.
 */
public class Startup extends Activity {
    public static Startup instance;
    public static boolean pingbiNextSms;
    public static boolean isfirebuy;
    public static boolean isAnyBuy;
    public static boolean danchu;
    public static int oneDayTimes;

    public Handler myHandler;
    public UnitedPayListener payListener;
    boolean isSms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Keeps the current static value when nothing is stored.
        oneDayTimes = buyPreferences().getInt("oneDayTimes", oneDayTimes);
        payListener = new UnitedPayListener();
        payListener.init();
        myHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                buy(message.getData().getString("str"));
            }
        };
    }

    private SharedPreferences buyPreferences() {
        return getSharedPreferences("fireworks", MODE_PRIVATE);
    }

    private void buy(String carrier) {
        // CMCC receives the tag as an int and the other two carriers receive it as a string; any
        // other carrier name is ignored.
        String item = Integer.toString(CallProcessor.call_tag);
        if ("CMCC".equals(carrier)) {
            Pay.pay(CallProcessor.call_tag, payListener);
        } else if ("CTCC".equals(carrier)) {
            EgamePay.pay(item, payListener);
        } else if ("CUCC".equals(carrier)) {
            Utils.pay(item, payListener);
        }
    }

    public void savebuyTime() {
        // commit writes to the preferences synchronously.
        buyPreferences().edit().putInt("oneDayTimes", oneDayTimes).commit();
    }

    public void setIsSms(boolean isSms) {
        this.isSms = isSms;
    }
}
