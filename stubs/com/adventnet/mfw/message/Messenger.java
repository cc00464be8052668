// Stand-in for the product framework's Messenger, written for this module: hands each message to
// the topic's subscribers before publish returns.
package com.adventnet.mfw.message;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Messenger {

    private static final Map<String, List<MessageListener>> SUBSCRIBERS = new ConcurrentHashMap<>();

    public static void subscribe(String topic, MessageListener listener) {
        SUBSCRIBERS.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public static void publish(String topic, Object message) {
        for (MessageListener listener : SUBSCRIBERS.getOrDefault(topic, List.of())) {
            listener.onMessage(message);
        }
    }
}
