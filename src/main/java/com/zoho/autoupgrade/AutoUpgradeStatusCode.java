package com.zoho.autoupgrade;

/**
 * Codes of the statuses published on "AutoUpgradeTopic".
 */
public enum AutoUpgradeStatusCode {

    REMAINDER_TASK_NOTIFICATION,
    SCHEDULE_DATE_AHEAD,
    PATCH_INSTALLATION_RESCHEDULED;

    public String get() {
        return name();
    }
}
