/*
 * Holds one upgrade step that takes a product from baseVersion to patchVersion, with where to
 * download it, its checksum, signer thumbprint and file name, an optional validity date and extra
 * key-value data. All fields except the hotswapped flag are set once in the constructor.
 * ShortestPath treats each instance as an edge from its base version to its patch version, and
 * PatchStatus carries lists of them to listeners.
 */
package com.zoho.autoupgrade;

import java.io.Serializable;
import java.sql.Date;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public class PatchInfo implements Serializable {

    /**
     * Kept fixed so that serialized instances stay readable after compatible class changes;
     * changing it makes previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = -7219985312328460535L;
    private final String productName;
    private final String baseVersion;
    private final String patchVersion;
    private final String patchDownloadLink;
    private final String checkSum;
    private final String signerThumbPrint;
    private final String fileName;
    private final Date patchValidity;
    private final Map<String, Object> additionalInfo;
    /**
     * The only mutable state, set through setHotswapped; equals and hashCode ignore it, so
     * toggling it does not move an instance within a hash-based collection.
     */
    private boolean isHotswapped;

    /**
     * Constructor to instantiate the PatchInfo object
     * @param productName (non-nullable)
     * @param baseVersion (non-nullable)
     * @param patchVersion (non-nullable)
     * @param ppmDownloadLink (non-nullable)
     * @param checkSum (non-nullable)
     * @param signerThumbPrint (non-nullable)
     * @param fileName fileName of PPM (non-nullable)
     * @param patchValidity patchValidity date (nullable)
     * @param additionalInfo map of key-value pair for additional info (nullable)
     */
    public PatchInfo(String productName, String baseVersion, String patchVersion, String ppmDownloadLink, String checkSum, String signerThumbPrint, String fileName, Date patchValidity, Map<String, Object> additionalInfo) {
        this.productName = productName;
        this.baseVersion = baseVersion;
        this.patchVersion = patchVersion;
        this.patchDownloadLink = ppmDownloadLink;
        this.checkSum = checkSum; 
        this.signerThumbPrint = signerThumbPrint;
        this.fileName = fileName;
        this.patchValidity = patchValidity;
        // A null map becomes an empty map, so getAdditionalInfo never returns null; a non-null map
        // is wrapped in a read-only view, so callers cannot modify it through this object, though
        // later changes to the caller's own map still show through.
        this.additionalInfo = additionalInfo != null ? Collections.unmodifiableMap(additionalInfo) : Collections.emptyMap();
    }

    public String getProductName() {
        return productName;
    }

    public String getBaseVersion() {
        return baseVersion;
    }

    public String getPatchVersion() {
        return patchVersion;
    }

    public String getPatchDownloadLink() {
        return patchDownloadLink;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public Date getPatchValidity() {
        return patchValidity;
    }

    public Map<String, Object> getAdditionalInfo() {
        return additionalInfo;
    }

    @Override
    public String toString() {
        return getBaseVersion() + " -> " + getPatchVersion();
    }

    public String getSignerThumbprint() {
        return signerThumbPrint;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PatchInfo)) {
            return false;
        }
        PatchInfo patchInfo = (PatchInfo) o;

        // Only the presence of a validity date is compared, not its value, so two patches that
        // differ only in validity date are equal.
        if((patchValidity == null && patchInfo.patchValidity != null) || (patchInfo.patchValidity == null && patchValidity != null)) {
            return false;
        }
        
        if((additionalInfo == null && patchInfo.additionalInfo != null) || (patchInfo.additionalInfo == null && additionalInfo != null)) {
            return false;
        }

        // The seven string fields are compared with String.equals, so each must be non-null on
        // this instance, as the constructor documents.
        return productName.equals(patchInfo.productName) && baseVersion.equals(patchInfo.baseVersion) && 
            patchVersion.equals(patchInfo.patchVersion) && patchDownloadLink.equals(patchInfo.patchDownloadLink) && checkSum.equals(patchInfo.checkSum) && signerThumbPrint.equals(patchInfo.signerThumbPrint) &&
            fileName.equals(patchInfo.fileName);
    }


    @Override
    public int hashCode() {
        // Hashes the nullness flags rather than the date and map themselves, matching what equals
        // compares so that equal objects share a hash.
        return Objects.hash(productName, baseVersion, patchVersion, patchDownloadLink, checkSum, signerThumbPrint, fileName, patchValidity == null, additionalInfo == null);
    }

    public boolean isHotswapped() {
        return isHotswapped;
    }

    public void setHotswapped(boolean isHotswapped) {
        this.isHotswapped = isHotswapped;
    }
}
