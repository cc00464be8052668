package com.zoho.autoupgrade;

import java.util.List;

/**
 * <p>
 * Interface used for validating PatchInfo
 * </p>
 */
public interface PatchInfoValidator {


    /**
     * Return list of valid PatchInfo
     * @param patchInfo patches to validate
     * @return list of validated PatchInfo 
     * 
     */
    public List<PatchInfo> getValidPatches(List<PatchInfo> patchInfo);

}
