/*
 * Status message published to listeners for each step of the upgrade flow. Its setters are
 * package-private, so only code in this package fills in the message, patch list, times and
 * location after the object is built with a status code.
 */
package com.zoho.autoupgrade;

import java.sql.Date;
import java.util.Collections;
import java.util.List;

/**
 * Class to get the patch status for the respective patch installation process
 */
public class PatchStatus {
    
    private AutoUpgradeStatusCode code;
    private String message;
    private List<PatchInfo> patchInfoList;
    private Date scheduledTime;
  	private Date patchFetchTime;
    private String patchLocation;
    
    public PatchStatus(AutoUpgradeStatusCode code) {
        this.code = code;
    }
    

    public String getCode() {
        return code.get();
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the patch information
     * @return PatchInfo list, null if there are no patches.
     * @see com.zoho.autoupgrade.PatchInfo
    */
    public List<PatchInfo> getPatchInfoList() {
        // An empty list is reported as null, so callers need only one null check to know there are
        // no patches.
        return patchInfoList != null && !patchInfoList.isEmpty() ? patchInfoList : null;
    }

    public Date getScheduledTime() {
        return scheduledTime;
    }
    
    public Date getPatchFetchTime() {
    	return patchFetchTime;
    }

    public String getPatchLocation() {
        return patchLocation;
    }
    

    void setMessage(String message) {
        this.message = message;
    }

    void setPatchInfoList(List<PatchInfo> patchInfoList) {
        // Stores a read-only view; a null argument throws NullPointerException, so pass an empty
        // list when there are no patches.
        this.patchInfoList = Collections.unmodifiableList(patchInfoList);
    }

    void setScheduledTime(Date scheduledTime) {
        this.scheduledTime = scheduledTime;
    }
    
    void setPatchFetchTime(Date patchFetchTime) {
  	this.patchFetchTime = patchFetchTime;
    }

    void setPatchLocation(String patchDownloadDir) {
        this.patchLocation = patchDownloadDir;
    }
}
