// Stand-in for the product framework's BeanUtil, written for this module: hands out its two beans.
package com.adventnet.mfw.bean;

import com.adventnet.persistence.Persistence;
import com.adventnet.taskengine.Scheduler;

public class BeanUtil {

    private static final Persistence PERSISTENCE = new Persistence();
    private static final Scheduler SCHEDULER = new Scheduler();

    public static Object lookup(String beanName) {
        switch (beanName) {
            case "Persistence":
                return PERSISTENCE;
            case "Scheduler":
                return SCHEDULER;
            default:
                throw new IllegalArgumentException("No bean " + beanName);
        }
    }
}
