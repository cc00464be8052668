// Stand-in for the product framework's MessageListener, written for this module.
package com.adventnet.mfw.message;

public interface MessageListener {

    void onMessage(Object message);
}
