/*
 * Checks that ShortestPath joins patches into the chain with the fewest steps, or returns an empty
 * list when none reaches the target. It also checks that two patches differing only in their date
 * count as one in a hash set.
 */
package com.zoho.autoupgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class ShortestPathTest {

    /**
     * Patches here have no validity date and a ppm name of base-target.
     */
    private static PatchInfo patch(String base, String target) {
        return new PatchInfo("product", base, target, "link", "sum", "thumb", base + "-" + target + ".ppm", null, null);
    }

    @Test
    void picksTheSequentialChainWithFewestSteps() {
        PatchInfo a = patch("1.0", "1.5"), b = patch("1.2", "2.0"), c = patch("1.0", "1.7"), d = patch("1.7", "2.0");
        // Through c there are two routes to 2.0: 1.7 to 2.0 directly in one step, or through 1.8
        // in two.
        List<PatchInfo> patches = List.of(a, b, c, d, patch("1.7", "1.8"), patch("1.8", "2.0"));

        // 1.0 -> 1.5 .. 1.2 -> 2.0 has two steps too, but is found first and does not join up
        assertEquals(List.of(c, d), new ShortestPath(patches, "1.0", "2.0", Comparator.naturalOrder()).getShortestPath());
        // No patch targets 3.0, so the result is an empty list rather than null or an exception.
        assertTrue(new ShortestPath(patches, "1.0", "3.0", Comparator.naturalOrder()).getShortestPath().isEmpty());
    }

    @Test
    void patchesThatAreEqualHashAlike() {
        PatchInfo withValidity = new PatchInfo("product", "1.0", "2.0", "link", "sum", "thumb", "1.0-2.0.ppm", new Date(86_400_000), null);
        PatchInfo laterValidity = new PatchInfo("product", "1.0", "2.0", "link", "sum", "thumb", "1.0-2.0.ppm", new Date(172_800_000), null);
        // The two differ only in the date argument; a set size of 1 needs equals and hashCode both
        // to ignore it.
        assertEquals(1, new HashSet<>(List.of(withValidity, laterValidity)).size());
    }
}
