// Stand-in for the China Telecom (egame) payment SDK's listener, which can't be had here.
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {
    void payCancel(Map<String, String> response);

    void payFailed(Map<String, String> response, int resultCode);

    void paySuccess(Map<String, String> response);
}
