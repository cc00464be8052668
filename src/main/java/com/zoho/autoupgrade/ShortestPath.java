/*
 * Picks the shortest chain of patches that leads from the current version to the target version.
 * The constructor runs a depth-first search in which each patch is an edge from its base version
 * to its patch version. Each version sequence that reaches the target is turned into a patch list
 * in the shared shortestPath field and copied into shortestPathsList. computeShortestPath then
 * overwrites shortestPath with the chosen result. The comparator decides version equality and
 * order, except that addEntry matches by String.equals and children are sorted in natural string
 * order.
 */
package com.zoho.autoupgrade;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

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
        computePossiblePaths(currentVersion, currentPath);
        shortestPath = computeShortestPath();
    }

    public List<PatchInfo> getShortestPath(){
        return shortestPath;
    }
    
    private List<PatchInfo> computeShortestPath() {
        // List.sort is stable, so equally short paths keep their discovery order. Example: from 1
        // to 3 with patches 1->2, 2->3 and 1->3, the search records [1->2, 2->3] and then [1->3],
        // and [1->3] is returned.
        shortestPathsList.sort(Comparator.comparingInt(List::size));
        if(!shortestPathsList.isEmpty()) {
            List<PatchInfo> minPath = shortestPathsList.get(0);
            List<List<PatchInfo>> minPaths = shortestPathsList.stream().filter(path -> path.size() == minPath.size()).collect(Collectors.toList());
            if(minPaths.size() > 1) {
                List<PatchInfo> firstPath = minPaths.get(0);
                for(List<PatchInfo> path : minPaths){
                    // A path chains when each patch's patchVersion compares equal to the next
                    // patch's baseVersion; paths built through a backward step can skip pairs that
                    // have no matching patch.
                    boolean isSequential = true;
                    for(int i=0; i<path.size() - 1;i++){
                        if(comparator.compare(path.get(i).getPatchVersion(), path.get(i+1).getBaseVersion()) != 0){
                            isSequential = false;
                            break;
                        }
                    }
                    if(isSequential) {
                        return path;
                    }
                }
                return firstPath;
            }
            return minPath;
        }
        return new ArrayList<>();
    }


    private void computePossiblePaths(String currentVersion, List<String> currentPath) {

        // Reaching the target does not stop the search: the target's children are explored too, so
        // longer routes through it are also recorded.
        if(comparator.compare(currentVersion, versionToUpgrade) == 0) {
            for(int i = 0; i < currentPath.size()-1 ; i++) {
                addEntry(currentPath.get(i), currentPath.get(i+1));
            }
            recordPath();
        }

        List<String> children = patchList.stream().filter(patchInfo -> comparator.compare(patchInfo.getBaseVersion(), currentVersion) == 0).map(PatchInfo::getPatchVersion).sorted().collect(Collectors.toList());
        if(!children.isEmpty()){

            for(String s : children) {
                currentPath.add(s);
                computePossiblePaths(s, currentPath);
                currentPath.remove(s);
            }
        }
        else{
            // At a dead end, the search steps back to older base versions whose patch jumps over
            // the current version, newest first. It skips any base from which the current version
            // can be reached again, so the walk does not loop.
            List<String> spanningBases = patchList.stream().filter(patchInfo -> comparator.compare(patchInfo.getBaseVersion(), currentVersion) < 0).filter(patchInfo -> comparator.compare(patchInfo.getPatchVersion(), currentVersion) > 0).map(PatchInfo::getBaseVersion).distinct().sorted(Comparator.reverseOrder()).collect(Collectors.toList());
            for(String str : spanningBases) {
                if(!isPathFormingCycle(str, currentVersion)) {
                    currentPath.add(str);
                    computePossiblePaths(str, currentPath);
                    currentPath.remove(str);
                }
            }
        }
    }

    private boolean isPathFormingCycle(String subVersion, String base) {
        if(comparator.compare(subVersion, base) == 0) {
            return true;
        }
        List<String> successors = patchList.stream().filter(patchInfo -> comparator.compare(patchInfo.getBaseVersion(), subVersion) == 0).map(PatchInfo::getPatchVersion).distinct().collect(Collectors.toList());

        for(String st : successors) {
            if(isPathFormingCycle(st, base)) {
                return true;
            }
        }
        return false;
    }



    private void recordPath() {
        // Only non-empty patch lists are kept, so a current version already equal to the target
        // yields an empty result.
        if(!shortestPath.isEmpty()) {
            this.shortestPathsList.add(new ArrayList<>(shortestPath));
            shortestPath.clear();
        }
    }

    private void addEntry(String baseVersion, String patchVersion) {
        PatchInfo patchinfo = patchList.stream().filter(patchInfo -> patchInfo.getBaseVersion().equals(baseVersion) && patchInfo.getPatchVersion().equals(patchVersion)).findFirst().orElse(null);
        if(patchinfo!=null) {
            shortestPath.add(patchinfo);
        }
    }
}
