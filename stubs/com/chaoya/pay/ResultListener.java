// Stand-in for the China Mobile (chaoya) payment SDK's listener, which can't be had here.
package com.chaoya.pay;

public interface ResultListener {
    void succeed(int tag);

    void failed(int tag);
}
