/*
 * Bridges four payment SDK callback interfaces to the game's shared state on Startup and to native
 * code through InterfaceForNDK. pay turns a provider number into a carrier code string and posts
 * it to the handler on Startup.instance. succeed and failed react to per-purchase tags: success
 * notifies native code, updates purchase flags, counts down the daily total and saves it, while
 * most failures start pay again. The remaining SDK callbacks reset the SMS flag and forward the
 * pending CallProcessor call to native code only on success.
 */
package com.solmeno.unitedSdk;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePayListener;

import com.chaoya.pay.ResultListener;
import com.torvomex.fireworks.CallProcessor;
import com.torvomex.fireworks.Startup;
import com.torvomex.ndk.InterfaceForNDK;
import com.torvomex.pay.UnitedListener;
import com.unicom.dcLoader.Utils;

import java.util.Map;

public class UnitedPayListener implements UnitedListener,
        EgamePayListener, Utils.UnipayPayResultListener, ResultListener {
    @Override
    public void init() {

    }

    @Override
    public void pay(int provider, int priceCent) {
        // Provider 1 and any unknown value fall back to "CMCC"; priceCent is never read.
        switch (provider) {
            case 1:
                buyHandler("CMCC");
                break;
            case 3:
                buyHandler("CUCC");
                break;
            case 2:
                buyHandler("CTCC");
                break;
            default:
                buyHandler("CMCC");
        }
    }

    /**
     * A fresh Message carries the code under bundle key "str", so Startup.instance and its
     * myHandler must exist before pay runs.
     */
    private void buyHandler(String type) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("str", type);
        message.setData(bundle);
        Startup.instance.myHandler.sendMessage(message);
    }

    @Override
    public void succeed(int tag) {
        InterfaceForNDK.callCppFunction(CallProcessor.m_id, 0, "");
        Startup.pingbiNextSms = true;
        // Tags 15 and 115 clear only isfirebuy, tags 11 and 114 clear both flags, and every other
        // tag clears only isAnyBuy.
        switch (tag) {
            case 15:
            case 115:
                Startup.isfirebuy = false;
                break;
            case 11:
            case 114:
                Startup.isfirebuy = false;
                Startup.isAnyBuy = false;
                break;
            default:
                Startup.isAnyBuy = false;
                break;
        }
        Startup.danchu = false;
        // The count is decremented before savebuyTime so the saved value includes this purchase.
        Startup.oneDayTimes -= 1;
        Startup.instance.savebuyTime();
    }

    @Override
    public void failed(int tag) {
        // Except for tags 15 and 115, each failure re-enters pay with the current
        // CallProcessor.provider and posts another message.
        switch (tag) {
            case 15:
            case 115:
                break;
            default:
                pay(CallProcessor.provider, -1);
                break;
        }
    }

    @Override
    public void payCancel(Map<String, String> response) {
        Startup.instance.setIsSms(true);
    }

    @Override
    public void payFailed(Map<String, String> response, int resultCode) {
        Startup.instance.setIsSms(true);
    }

    @Override
    public void paySuccess(Map<String, String> response) {
        Startup.instance.setIsSms(true);
        // Only this success path passes the stored call id, tag and message on to native code.
        InterfaceForNDK.callCppFunction(CallProcessor.call_id,
                CallProcessor.call_tag, CallProcessor.call_msg);
    }

    @Override
    public void PayResult(String s, int result, int profrom, String s1) {
        Startup.instance.setIsSms(true);
        // Results 1 and 21 count as success; 2 and 3 only show a toast; anything else just resets
        // the SMS flag.
        switch (result) {
            case 1:
            case 21:
                InterfaceForNDK.callCppFunction(CallProcessor.call_id, CallProcessor.call_tag, CallProcessor.call_msg);
                break;
            case 2:
                Toast.makeText(Startup.instance, "支付失败", 1000).show();
                break;
            case 3:
                Toast.makeText(Startup.instance, "取消支付", 1000).show();
                break;
            default:
                break;
        }

    }

}
