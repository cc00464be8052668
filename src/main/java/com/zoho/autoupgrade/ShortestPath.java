package com.zoho.autoupgrade;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Finds the chain of patches with the fewest steps from currentVersion to versionToUpgrade. It
 * enumerates all paths depth-first and compares versions with the supplied comparator.
 */
public class ShortestPath {

    private List<PatchInfo> shortestPath;
    private final List<List<PatchInfo>> shortestPathsList;
    private final List<PatchInfo> patchList;
    private final Comparator<String> comparator;
    private final String versionToUpgrade;

    public ShortestPath(List<PatchInfo> patchList, String currentVersion, String versionToUpgrade, Comparator<String> comparator) {
        this.patchList = patchList;
        this.comparator = comparator;
        this.versionToUpgrade = versionToUpgrade;
        this.shortestPathsList = new ArrayList<>();
        this.shortestPath = new ArrayList<>();

        List<String> currentPath = new ArrayList<>();
        currentPath.add(currentVersion);
        // The whole search runs in the constructor, so the result is fixed once the object is
        // built.
        computePossiblePaths(currentVersion, currentPath);
        shortestPath = computeShortestPath();
    }

    public List<PatchInfo> getShortestPath(){
        return shortestPath;
    }
    
    private List<PatchInfo> computeShortestPath() {
        // List.sort is stable, so paths of equal length keep the order in which they were found.
        shortestPathsList.sort(Comparator.comparingInt(List::size));
        if(!shortestPathsList.isEmpty()) {
            List<PatchInfo> minPatch = shortestPathsList.get(0);
            List<List<PatchInfo>> minPatchInfoList = shortestPathsList.stream().filter(patch -> patch.size() == minPatch.size()).collect(Collectors.toList());
            // Among paths of equal length, prefers one where each patchVersion equals the next
            // baseVersion under the comparator. Otherwise the first one found is used.
            if(minPatchInfoList.size() > 1) {
                List<PatchInfo> patchinfo = minPatchInfoList.get(0);
                for(List<PatchInfo> patch : minPatchInfoList){
                    boolean isSequential = true;
                    for(int i=0; i<patch.size() - 1;i++){
                        if(comparator.compare(patch.get(i).getPatchVersion(), patch.get(i+1).getBaseVersion()) != 0){
                            isSequential = false;
                            break;
                        }
                    }
                    if(isSequential) {
                        return patch;
                    }
                }
                return patchinfo;
            }
            return minPatch;
        }
        return new ArrayList<>();
    }


    private void computePossiblePaths(String currentVersion, List<String> patchBaseStringList) {

        // On reaching the target, consecutive version pairs are turned into patches and recorded.
        // The search then carries on past the target as well.
        if(comparator.compare(currentVersion, versionToUpgrade) == 0) {
            for(int i = 0; i < patchBaseStringList.size()-1 ; i++) {
                addEntries(patchBaseStringList.get(i), patchBaseStringList.get(i+1));
            }
            clear();
        }

        // Children are sorted by natural String order, not by the comparator. This order decides
        // which equal-length path is found first.
        List<String> childs = patchList.stream().filter(patchInfo -> comparator.compare(patchInfo.getBaseVersion(), currentVersion) == 0).map(PatchInfo::getPatchVersion).sorted().collect(Collectors.toList());
        if(!childs.isEmpty()){

            for(String s : childs) {
                patchBaseStringList.add(s);
                computePossiblePaths(s, patchBaseStringList);
                // Backtracks so the list holds only the current branch.
                patchBaseStringList.remove(s);
            }
        }
        else{
            // When no patch starts exactly at currentVersion, the search steps back to the bases
            // of patches that span it (base lower, target higher). It tries the highest base first
            // and skips any base that leads forward to currentVersion.
            List<String> succesor = patchList.stream().filter(patchInfo -> comparator.compare(patchInfo.getBaseVersion(), currentVersion) < 0).filter(patchInfo -> comparator.compare(patchInfo.getPatchVersion(), currentVersion) > 0).map(PatchInfo::getBaseVersion).distinct().sorted(Comparator.reverseOrder()).collect(Collectors.toList());
            for(String str : succesor) {
                if(!isPathFormingCycle(str, currentVersion)) {
                    patchBaseStringList.add(str);
                    computePossiblePaths(str, patchBaseStringList);
                    patchBaseStringList.remove(str);
                }
            }
        }
    }

    private boolean isPathFormingCycle(String subVersion, String base) {
        if(comparator.compare(subVersion, base) == 0) {
            return true;
        }
        List<String> succesor = patchList.stream().filter(patchInfo -> comparator.compare(patchInfo.getBaseVersion(), subVersion) == 0).map(PatchInfo::getPatchVersion).distinct().collect(Collectors.toList());

        for(String st : succesor) {
            if(isPathFormingCycle(st, base)) {
                return true;
            }
        }
        return false;
    }



    private void clear() {
        // Empty paths are not recorded, e.g. when currentVersion already equals the target.
        if(!shortestPath.isEmpty()) {
            this.shortestPathsList.add(new ArrayList<>(shortestPath));
            shortestPath.clear();
        }
    }

    private void addEntries(String child, String target) {
        // Matches with String.equals, not the comparator. A pair with no exact patch is skipped,
        // so a recorded path can have fewer entries than its version steps.
        PatchInfo patchinfo = patchList.stream().filter(patchInfo -> patchInfo.getBaseVersion().equals(child) && patchInfo.getPatchVersion().equals(target)).findFirst().orElse(null);
        if(patchinfo!=null) {
            shortestPath.add(patchinfo);
        }
    }
}
