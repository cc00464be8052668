package com.zoho.autoupgrade;

import java.util.concurrent.Semaphore;

/**
 * Holds the lock that PatchInstallerTask takes while it clears the schedules and restarts.
 */
public class AutoUpgrade {

    public static final Semaphore SEMAPHORE = new Semaphore(1);
}
