// Stand-in for the China Telecom (egame) payment SDK, which can't be had here: no purchase is
// made, and every pay call answers payFailed.
package cn.egame.terminal.paysdk;

import java.util.HashMap;
import java.util.Map;

public final class EgamePay {
    public static final int NOT_PAID = -1;

    private EgamePay() {
    }

    public static void pay(String item, EgamePayListener listener) {
        Map<String, String> response = new HashMap<String, String>();
        response.put("item", item);
        listener.payFailed(response, NOT_PAID);
    }
}
