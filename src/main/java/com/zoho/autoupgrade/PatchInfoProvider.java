package com.zoho.autoupgrade;

import java.sql.Date;
import java.util.List;

/**
 * <p>
 * Interface used for getting the details required for upgrading
 * </p>
 */

public interface PatchInfoProvider {


    /**
     * Returns the patches to be applied
     *
     * @return PatchInfoList
     * 
     */
    List<PatchInfo> getPatchesToApply();


    /**
     * <p>
     * Returns the schedule time for applying the patch.
     * Should return null, if there is no schedule time
     * </p>
     * @return ScheduleDate
     */
    Date getScheduleTime();
}
