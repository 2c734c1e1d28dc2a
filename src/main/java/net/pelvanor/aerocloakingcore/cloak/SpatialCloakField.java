/*
 * Each time scan runs, it finds which nearby sublevels overlap the space taken by a set of host
 * sublevels, and by how many non-air blocks. Each host gets a convex hull in its plot coordinates,
 * built from its blocks (or from its plot box when large) and bounded by two planes per direction;
 * hulls sit in a static cache keyed by host id. Candidate points are mapped from their plot to the
 * world and then into each host's plot. They are tested first as a whole box, then per section,
 * then per block centre and corner. A caller-owned ScanCache keeps per-candidate pose signatures
 * and results, so unmoved candidates reuse earlier answers, and a new full containment is reported
 * only after a later evaluation confirms it.
 */
package net.pelvanor.aerocloakingcore.cloak;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.joml.Vector3d;

public final class SpatialCloakField {

    /**
     * A cached hull is reused for fewer than this many ticks of game time, even when its host's
     * plot bounds are unchanged.
     */
    private static final int HULL_REBUILD_TICKS = 100;
    /**
     * Re-evaluation interval for a candidate whose signature has moved no more than MOTION_EPSILON
     * since its last full evaluation.
     */
    private static final int STATIONARY_RECHECK_TICKS = 20;
    /**
     * Interval for a slowly moving candidate; it is also the widest gap in ticks within which a
     * pending containment can be confirmed.
     */
    private static final int SLOW_MOVING_RECHECK_TICKS = 2;
    /**
     * Blocks per tick of the largest signature-corner movement at which a candidate counts as fast
     * and is evaluated every tick; scaled by the ticks since it was last seen.
     */
    private static final double FAST_MOTION_PER_TICK = 0.75;
    private static final double MOTION_EPSILON = 0.002;
    /**
     * Sentinel in pendingEntryTick meaning that no containment awaits confirmation.
     */
    private static final long NO_PENDING_ENTRY = Long.MIN_VALUE;
    /**
     * Blocks added on every side of a host's world bounding box when looking for candidates.
     */
    private static final double DISCOVERY_MARGIN = 4.0;
    /**
     * Example: a 64x64x64 plot box (262144) is scanned block by block, while a 70x70x70 one
     * (343000) uses its box planes.
     */
    private static final long MAX_HULL_SCAN_VOLUME = 300_000;
    /**
     * Slack on every plane test, so points lying on a hull face count as inside.
     */
    private static final double EPSILON = 0.0001;
    /**
     * The 49 plane normals that every hull uses, built once and shared by all hulls.
     */
    private static final int[][] DIRECTIONS = createDirections();
    /**
     * Hulls by host id, shared by all scans and callers until clear() empties it.
     */
    private static final Map<UUID, Hull> HULL_CACHE = new HashMap<>();

    private SpatialCloakField() {
    }

    /**
     * Returns, keyed by candidate id, how each nearby sublevel overlaps the hosts' hulls;
     * candidates with no overlap are absent and members of connectedMembers are never candidates.
     * The same cache instance must be passed on every call for the recheck intervals and for
     * containment confirmation to work.
     */
    public static Map<UUID, Intersection> scan(
            List<SubLevel> hosts, Set<UUID> connectedMembers, ScanCache cache, long tick) {
        if (hosts.isEmpty()) {
            return Map.of();
        }

        List<HostField> fields = new ArrayList<>();
        Map<UUID, SubLevel> candidates = new LinkedHashMap<>();
        // Hosts with no candidate in range are skipped before their hull is built, so an isolated
        // host costs only the spatial query.
        for (SubLevel host : hosts) {
            if (host == null || host.isRemoved()) {
                continue;
            }
            BoundingBox3dc box = host.boundingBox();
            BoundingBox3d query = new BoundingBox3d(
                    box.minX() - DISCOVERY_MARGIN,
                    box.minY() - DISCOVERY_MARGIN,
                    box.minZ() - DISCOVERY_MARGIN,
                    box.maxX() + DISCOVERY_MARGIN,
                    box.maxY() + DISCOVERY_MARGIN,
                    box.maxZ() + DISCOVERY_MARGIN
            );
            List<SubLevel> nearby = new ArrayList<>();
            // The query is in world space around the host's world box, so one candidate may be
            // found by several hosts.
            for (SubLevel candidate : Sable.HELPER.getAllIntersecting(host.getLevel(), query)) {
                if (candidate == null || candidate.isRemoved() || connectedMembers.contains(candidate.getUniqueId())) {
                    continue;
                }
                nearby.add(candidate);
            }
            if (nearby.isEmpty()) {
                continue;
            }
            Hull hull = hullFor(host);
            // A null hull means the host's plot has invalid bounds or no non-air block, so that
            // host cannot cover anything.
            if (hull == null) {
                continue;
            }
            fields.add(new HostField(host, hull));
            for (SubLevel candidate : nearby) {
                // putIfAbsent keeps the first instance seen and keeps discovery order in the
                // LinkedHashMap.
                candidates.putIfAbsent(candidate.getUniqueId(), candidate);
            }
        }
        // Drops cached state for candidates that are no longer near any host with a hull, so a
        // returning candidate starts fresh and is evaluated at once.
        cache.candidates.keySet().retainAll(candidates.keySet());
        if (fields.isEmpty()) {
            return Map.of();
        }

        Map<UUID, Intersection> result = new LinkedHashMap<>();
        for (SubLevel candidate : candidates.values()) {
            UUID id = candidate.getUniqueId();
            CandidateCache previous = cache.candidates.computeIfAbsent(id, ignored -> new CandidateCache());
            // The signature places the candidate relative to every host, so a moving host also
            // counts as candidate movement.
            double[] pose = relativePose(candidate, fields);
            double recentMovement = poseDisplacement(previous.lastSeenPose, pose);
            // On first sight the movement is infinite, so the candidate counts as fast.
            long lastSeenGap = previous.lastSeenPose == null ? 1L : Math.max(1L, tick - previous.lastSeenTick);
            // Example: if the candidate was last seen 4 ticks ago, it is fast when a signature
            // corner moved at least 3.0 blocks.
            boolean movingFast = recentMovement >= FAST_MOTION_PER_TICK * lastSeenGap;
            // This compares against the pose at the last full evaluation, so slow drift adds up
            // until it passes MOTION_EPSILON.
            boolean moving = poseDisplacement(previous.evaluatedPose, pose) > MOTION_EPSILON;
            previous.lastSeenPose = pose;
            previous.lastSeenTick = tick;

            int interval = movingFast
                    ? 1
                    : moving ? SLOW_MOVING_RECHECK_TICKS : STATIONARY_RECHECK_TICKS;
            // A containment awaiting confirmation is re-evaluated on the next tick so it can be
            // confirmed within SLOW_MOVING_RECHECK_TICKS.
            if (previous.pendingEntryTick != NO_PENDING_ENTRY) {
                interval = 1;
            }
            // A moving candidate that is only partly inside can change its overlap on any tick, so
            // it is not served from the cache.
            if (moving && previous.intersection != null && !previous.intersection.contained()) {
                interval = 1;
            }
            long elapsed = tick - previous.evaluatedTick;
            // The last result is reused only while it is recent and the signatures are comparable.
            // A different host count or a rebuilt hull makes the displacement infinite and forces
            // evaluation, and so does tick going backwards.
            if (previous.evaluatedPose != null
                    && elapsed >= 0
                    && elapsed < interval
                    && poseDisplacement(previous.evaluatedPose, pose) != Double.POSITIVE_INFINITY) {
                if (previous.intersection != null) {
                    result.put(id, previous.intersection);
                }
                continue;
            }

            // Shortcut: if LinearBearingCloakCompat reports a bearing inside any host's world box,
            // or the whole plot box lies inside one hull, every non-air block counts as contained
            // without per-block tests.
            boolean bearing = false;
            for (HostField field : fields) {
                if (LinearBearingCloakCompat.hasBearingInside(candidate, field.subLevel().boundingBox())) {
                    bearing = true;
                    break;
                }
            }
            if (bearing || fullyInsideOneHost(candidate, fields)) {
                int total = countBlocks(candidate);
                Intersection hit = total > 0 ? new Intersection(total, true, bearing) : null;
                hit = confirmContainment(previous, hit, tick);
                previous.evaluatedPose = pose;
                previous.evaluatedTick = tick;
                previous.intersection = hit;
                if (hit != null) {
                    result.put(id, hit);
                }
                continue;
            }

            int total = 0;
            int intersecting = 0;
            boolean fullyContained = true;
            Vector3d world = new Vector3d();
            Vector3d local = new Vector3d();
            // Slow path: counts every non-air block in the loaded chunks, how many of them touch
            // some hull, and whether all of them lie fully inside.
            for (PlotChunkHolder chunkHolder : candidate.getPlot().getLoadedChunks()) {
                var chunk = chunkHolder.getChunk();
                if (chunk == null) {
                    continue;
                }
                var sections = chunk.getSections();
                for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
                    var section = sections[sectionIndex];
                    if (section == null || section.hasOnlyAir()) {
                        continue;
                    }
                    int baseX = chunk.getPos().getMinBlockX();
                    // Converts the section index to a section Y, and the shift by 4 turns it into
                    // the block Y of the section's bottom.
                    int baseY = chunk.getSectionYFromSectionIndex(sectionIndex) << 4;
                    int baseZ = chunk.getPos().getMinBlockZ();
                    // Sections decided whole skip the per-block loop: inside adds all their blocks
                    // to intersecting, while outside only clears full containment.
                    int sectionCoverage = classifySection(candidate, fields, baseX, baseY, baseZ);
                    if (sectionCoverage != 0) {
                        int solidCount = countBlocks(section);
                        total += solidCount;
                        if (sectionCoverage > 0) {
                            intersecting += solidCount;
                        } else {
                            fullyContained = false;
                        }
                        continue;
                    }
                    for (int y = 0; y < 16; y++) {
                        for (int z = 0; z < 16; z++) {
                            for (int x = 0; x < 16; x++) {
                                if (section.getBlockState(x, y, z).isAir()) {
                                    continue;
                                }
                                total++;
                                double bx = baseX + x;
                                double by = baseY + y;
                                double bz = baseZ + z;
                                world.set(bx + 0.5, by + 0.5, bz + 0.5);
                                candidate.logicalPose().transformPosition(world);
                                // containsAny tries each host in turn, with local serving as
                                // scratch for the host-plot position.
                                boolean centerInside = containsAny(fields, world, local);
                                boolean allCornersInside = centerInside;
                                boolean anyCornerInside = centerInside;
                                // Corners are tested while full containment is still possible,
                                // since all eight must be inside, or when the centre is outside,
                                // since one inside corner is enough for an overlap.
                                if (fullyContained || !centerInside) {
                                    corners:
                                    for (int cx = 0; cx <= 1; cx++) {
                                        for (int cy = 0; cy <= 1; cy++) {
                                            for (int cz = 0; cz <= 1; cz++) {
                                                world.set(bx + cx, by + cy, bz + cz);
                                                candidate.logicalPose().transformPosition(world);
                                                boolean inside = containsAny(fields, world, local);
                                                allCornersInside &= inside;
                                                anyCornerInside |= inside;
                                                // Once full containment is already ruled out, the
                                                // first inside corner settles the block and the rest
                                                // are skipped.
                                                if (!fullyContained && anyCornerInside) {
                                                    break corners;
                                                }
                                            }
                                        }
                                    }
                                }
                                // A block adds to the load when its centre or any corner lies in
                                // some hull, and it breaks containment unless every tested point
                                // was inside.
                                if (anyCornerInside) {
                                    intersecting++;
                                }
                                if (!allCornersInside) {
                                    fullyContained = false;
                                }
                            }
                        }
                    }
                }
            }
            // Containment needs no failed point and every non-air block touching a hull; example:
            // 40 of 50 blocks touching gives Intersection(40, false, false).
            Intersection hit = total <= 0 || intersecting <= 0
                    ? null
                    : new Intersection(intersecting, fullyContained && intersecting == total, false);
            // Confirmation runs before caching, so the cache holds the reported value, which may
            // be downgraded.
            hit = confirmContainment(previous, hit, tick);
            previous.evaluatedPose = pose;
            previous.evaluatedTick = tick;
            previous.intersection = hit;
            if (hit != null) {
                result.put(id, hit);
            }
        }
        return result;
    }

    // A new full containment only counts once it is seen again shortly after; until then it is reported as partial.
    private static Intersection confirmContainment(
            CandidateCache previous, Intersection hit, long tick) {
        // Misses, partial hits and bearing hits pass through unchanged and cancel any pending
        // entry, so containment that lapses must wait again.
        if (hit == null || !hit.contained() || hit.linearBearing()) {
            previous.pendingEntryTick = NO_PENDING_ENTRY;
            return hit;
        }
        // A candidate already reported as contained stays contained without a new wait.
        if (previous.intersection != null && previous.intersection.contained()) {
            previous.pendingEntryTick = NO_PENDING_ENTRY;
            return hit;
        }
        // Confirms when this evaluation comes 1 or 2 ticks after the pending one; example: pending
        // at 100 and contained again at 101 is reported contained.
        if (previous.pendingEntryTick != NO_PENDING_ENTRY
                && tick > previous.pendingEntryTick
                && tick - previous.pendingEntryTick <= SLOW_MOVING_RECHECK_TICKS) {
            previous.pendingEntryTick = NO_PENDING_ENTRY;
            return hit;
        }
        // Otherwise the wait restarts at this tick (pending at 100 and seen again at 103 becomes
        // pending at 103). The load keeps the full count while containment is withheld.
        previous.pendingEntryTick = tick;
        return new Intersection(hit.load(), false, false);
    }

    // Per host: four reference corners in host-local space (12 values) followed by the hull build tick.
    private static double[] relativePose(SubLevel candidate, List<HostField> fields) {
        // The plot has no bounds here, so the signature is empty; two empty signatures compare as
        // zero displacement.
        var bounds = candidate.getPlot().getBoundingBox();
        if (bounds == null) {
            return new double[0];
        }
        double[] signature = new double[fields.size() * 13];
        Vector3d world = new Vector3d();
        Vector3d local = new Vector3d();
        for (int h = 0; h < fields.size(); h++) {
            HostField host = fields.get(h);
            // Corner 0 is the plot-box minimum and corners 1 to 3 lie one block along x, y and z,
            // so rotation changes the signature as well as translation.
            for (int corner = 0; corner < 4; corner++) {
                world.set(
                        bounds.minX() + (corner == 1 ? 1 : 0),
                        bounds.minY() + (corner == 2 ? 1 : 0),
                        bounds.minZ() + (corner == 3 ? 1 : 0)
                );
                // Maps plot to world through the candidate's pose, then world to the host's plot
                // through the inverse host pose.
                candidate.logicalPose().transformPosition(world);
                local.set(world);
                host.subLevel().logicalPose().transformPositionInverse(local);
                int offset = h * 13 + corner * 3;
                signature[offset] = local.x;
                signature[offset + 1] = local.y;
                signature[offset + 2] = local.z;
            }
            // Storing the build tick lets poseDisplacement see that a host's hull was rebuilt.
            signature[h * 13 + 12] = host.hull().builtAtTick;
        }
        return signature;
    }

    /**
     * Largest distance any reference corner moved between two signatures. It is infinite when
     * either signature is missing, the lengths differ or any hull build tick changed.
     */
    private static double poseDisplacement(double[] previous, double[] current) {
        if (previous == null || current == null || previous.length != current.length) {
            return Double.POSITIVE_INFINITY;
        }
        double greatest = 0.0;
        for (int i = 0; i + 12 < current.length; i += 13) {
            if (previous[i + 12] != current[i + 12]) {
                return Double.POSITIVE_INFINITY;
            }
            for (int corner = 0; corner < 4; corner++) {
                int j = i + corner * 3;
                double dx = previous[j] - current[j];
                double dy = previous[j + 1] - current[j + 1];
                double dz = previous[j + 2] - current[j + 2];
                greatest = Math.max(greatest, Math.sqrt(dx * dx + dy * dy + dz * dz));
            }
        }
        return greatest;
    }

    /**
     * Empties only the shared hull cache; each ScanCache is cleared through its own clear().
     */
    public static void clear() {
        HULL_CACHE.clear();
    }

    /**
     * Per-caller state for scan; each call prunes its entries to that call's candidates, so
     * sharing one across unrelated host groups drops state.
     */
    public static final class ScanCache {

        private final Map<UUID, CandidateCache> candidates = new HashMap<>();

        public void clear() {
            candidates.clear();
        }
    }

    private static final class CandidateCache {

        /**
         * Signature and tick from the last scan that saw the candidate, used for the speed test.
         */
        private double[] lastSeenPose;
        private long lastSeenTick;
        /**
         * Signature, tick and reported result of the last full evaluation; the result is served
         * until the interval ends or the pose changes.
         */
        private double[] evaluatedPose;
        private long evaluatedTick;
        private Intersection intersection;
        /**
         * Tick of a containment awaiting confirmation, or NO_PENDING_ENTRY.
         */
        private long pendingEntryTick = NO_PENDING_ENTRY;
    }

    /**
     * load counts non-air blocks overlapping the hulls, or all of them on the shortcut path;
     * linearBearing marks a bearing shortcut hit, which skips confirmation.
     */
    public record Intersection(int load, boolean contained, boolean linearBearing) {
    }

    /**
     * Non-air blocks in the plot's loaded chunks; missing chunks and all-air sections add nothing.
     */
    public static int countBlocks(SubLevel subLevel) {
        int total = 0;
        for (PlotChunkHolder chunkHolder : subLevel.getPlot().getLoadedChunks()) {
            var chunk = chunkHolder.getChunk();
            if (chunk == null) {
                continue;
            }
            for (var section : chunk.getSections()) {
                if (section != null && !section.hasOnlyAir()) {
                    total += countBlocks(section);
                }
            }
        }
        return total;
    }

    /**
     * Sums the occurrences of each non-air state in the section's palette instead of reading 4096
     * positions; the one-element array lets the callback add to the count.
     */
    private static int countBlocks(LevelChunkSection section) {
        int[] count = {0};
        section.getStates().count((state, occurrences) -> {
            if (!state.isAir()) {
                count[0] += occurrences;
            }
        });
        return count[0];
    }

    // 1: section fully inside some hull, -1: outside all hulls, 0: undecided.
    private static int classifySection(
            SubLevel candidate, List<HostField> fields, int baseX, int baseY, int baseZ) {
        // The eight corners of the 16-block section cube are mapped from plot to world once and
        // reused for every host.
        Vector3d[] world = new Vector3d[8];
        int i = 0;
        for (int x = 0; x <= 1; x++) {
            for (int y = 0; y <= 1; y++) {
                for (int z = 0; z <= 1; z++) {
                    Vector3d point = new Vector3d(baseX + x * 16.0, baseY + y * 16.0, baseZ + z * 16.0);
                    candidate.logicalPose().transformPosition(point);
                    world[i++] = point;
                }
            }
        }
        boolean uncertain = false;
        Vector3d[] local = new Vector3d[8];
        // Any one hull enclosing the cube returns 1 at once, while -1 needs every hull to rule it
        // out. A section split across two hulls therefore stays undecided and falls to per-block
        // tests.
        for (HostField field : fields) {
            for (int corner = 0; corner < 8; corner++) {
                local[corner] = new Vector3d(world[corner]);
                field.subLevel().logicalPose().transformPositionInverse(local[corner]);
            }
            int coverage = field.hull().classify(local);
            if (coverage > 0) {
                return 1;
            }
            if (coverage == 0) {
                uncertain = true;
            }
        }
        return uncertain ? 0 : -1;
    }

    /**
     * True if all eight corners of the plot box lie in the same host's hull; the max corners add 1
     * to cover the last blocks' far faces. Since hulls are convex, the whole box is then inside.
     */
    private static boolean fullyInsideOneHost(SubLevel candidate, List<HostField> fields) {
        BoundingBox3ic bounds = candidate.getPlot().getBoundingBox();
        if (bounds == null
                || bounds.maxX() < bounds.minX()
                || bounds.maxY() < bounds.minY()
                || bounds.maxZ() < bounds.minZ()) {
            return false;
        }
        Vector3d world = new Vector3d();
        Vector3d local = new Vector3d();
        for (HostField host : fields) {
            boolean enclosed = true;
            // The enclosed test in the outer loops ends checking this host after its first outside
            // corner.
            for (int dx = 0; dx <= 1 && enclosed; dx++) {
                for (int dy = 0; dy <= 1 && enclosed; dy++) {
                    for (int dz = 0; dz <= 1; dz++) {
                        double x = dx == 0 ? bounds.minX() : bounds.maxX() + 1.0;
                        double y = dy == 0 ? bounds.minY() : bounds.maxY() + 1.0;
                        double z = dz == 0 ? bounds.minZ() : bounds.maxZ() + 1.0;
                        world.set(x, y, z);
                        candidate.logicalPose().transformPosition(world);
                        local.set(world);
                        host.subLevel().logicalPose().transformPositionInverse(local);
                        if (!host.hull().contains(local)) {
                            enclosed = false;
                            break;
                        }
                    }
                }
            }
            if (enclosed) {
                return true;
            }
        }
        return false;
    }

    /**
     * scratch is overwritten for each host, while world is left unchanged for the caller.
     */
    private static boolean containsAny(List<HostField> fields, Vector3d world, Vector3d scratch) {
        for (HostField field : fields) {
            scratch.set(world);
            field.subLevel().logicalPose().transformPositionInverse(scratch);
            if (field.hull().contains(scratch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the cached hull when the plot bounds match and it is younger than
     * HULL_REBUILD_TICKS; otherwise it builds and caches a new one. It returns null, uncached, for
     * missing or inverted bounds or a plot with no non-air block.
     */
    private static Hull hullFor(SubLevel host) {
        var bounds = host.getPlot().getBoundingBox();
        if (bounds == null
                || bounds.maxX() < bounds.minX()
                || bounds.maxY() < bounds.minY()
                || bounds.maxZ() < bounds.minZ()) {
            return null;
        }

        Level level = host.getLevel();
        long tick = level.getGameTime();
        UUID id = host.getUniqueId();
        Hull cached = HULL_CACHE.get(id);
        if (cached != null
                && cached.minX == bounds.minX() && cached.maxX == bounds.maxX()
                && cached.minY == bounds.minY() && cached.maxY == bounds.maxY()
                && cached.minZ == bounds.minZ() && cached.maxZ == bounds.maxZ()
                && tick - cached.builtAtTick < HULL_REBUILD_TICKS
                && tick >= cached.builtAtTick) {
            return cached;
        }

        Hull hull = new Hull(bounds.minX(), bounds.minY(), bounds.minZ(), bounds.maxX(), bounds.maxY(), bounds.maxZ(), tick);
        // Bounds are inclusive, so a one-block plot has volume 1; the cast of the first factor
        // makes the whole product long.
        long volume = (long) (hull.maxX - hull.minX + 1) * (hull.maxY - hull.minY + 1) * (hull.maxZ - hull.minZ + 1);
        if (volume > MAX_HULL_SCAN_VOLUME || volume <= 0) {
            // Too large to scan block by block; fall back to the bounding box planes.
            hull.setBoundingBoxPlanes();
        } else {
            // Each non-air block of each loaded chunk widens the hull's ranges.
            for (PlotChunkHolder chunkHolder : host.getPlot().getLoadedChunks()) {
                var chunk = chunkHolder.getChunk();
                if (chunk == null) {
                    continue;
                }
                var sections = chunk.getSections();
                for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
                    var section = sections[sectionIndex];
                    if (section == null || section.hasOnlyAir()) {
                        continue;
                    }
                    int baseX = chunk.getPos().getMinBlockX();
                    int baseY = chunk.getSectionYFromSectionIndex(sectionIndex) << 4;
                    int baseZ = chunk.getPos().getMinBlockZ();
                    for (int y = 0; y < 16; y++) {
                        for (int z = 0; z < 16; z++) {
                            for (int x = 0; x < 16; x++) {
                                if (!section.getBlockState(x, y, z).isAir()) {
                                    hull.include(baseX + x, baseY + y, baseZ + z);
                                }
                            }
                        }
                    }
                }
            }
            // A plot with no loaded non-air block gets no hull and nothing is cached, so each call
            // builds again.
            if (hull.occupied == 0) {
                return null;
            }
        }
        HULL_CACHE.put(id, hull);
        return hull;
    }

    /**
     * Each nonzero vector in -2..2 is divided by the gcd of its components and flipped so its
     * first nonzero component is positive; example: (-2,0,2) becomes (1,0,-1). The string key
     * drops duplicates, leaving 49 directions, among them the axes and the face and space
     * diagonals.
     */
    private static int[][] createDirections() {
        Set<String> unique = new HashSet<>();
        List<int[]> directions = new ArrayList<>();
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    if (x == 0 && y == 0 && z == 0) {
                        continue;
                    }
                    int gcd = gcd(gcd(Math.abs(x), Math.abs(y)), Math.abs(z));
                    int dx = x / gcd;
                    int dy = y / gcd;
                    int dz = z / gcd;
                    if (dx < 0 || dx == 0 && dy < 0 || dx == 0 && dy == 0 && dz < 0) {
                        dx = -dx;
                        dy = -dy;
                        dz = -dz;
                    }
                    if (unique.add(dx + "," + dy + "," + dz)) {
                        directions.add(new int[]{dx, dy, dz});
                    }
                }
            }
        }
        return directions.toArray(new int[0][]);
    }

    /**
     * Euclid's algorithm: gcd(0, 0) is 0 and gcd(0, n) is n, so (0,0,2) is reduced by 2 through
     * the nested calls.
     */
    private static int gcd(int a, int b) {
        while (b != 0) {
            int remainder = a % b;
            a = b;
            b = remainder;
        }
        return a;
    }

    /**
     * A host paired with the hull used for it throughout one scan.
     */
    private record HostField(SubLevel subLevel, Hull hull) {
    }

    /**
     * Convex polytope in host plot coordinates. For each direction it keeps the lowest and highest
     * dot product reached by any included block cube, and a point is inside when its projection
     * falls in every range.
     */
    private static final class Hull {

        /**
         * Plot bounds the hull was built for; hullFor compares them for reuse, and
         * setBoundingBoxPlanes projects them.
         */
        private final int minX;
        private final int minY;
        private final int minZ;
        private final int maxX;
        private final int maxY;
        private final int maxZ;
        /**
         * Game tick of construction, checked for hull age and copied into candidate pose
         * signatures.
         */
        private final long builtAtTick;
        private final double[] minimum = new double[DIRECTIONS.length];
        private final double[] maximum = new double[DIRECTIONS.length];
        /**
         * Number of blocks included; zero means no non-air block was found.
         */
        private int occupied;

        private Hull(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, long tick) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
            this.builtAtTick = tick;
            // The ranges start empty, so until include or setBoundingBoxPlanes runs the hull
            // contains nothing.
            Arrays.fill(minimum, Double.POSITIVE_INFINITY);
            Arrays.fill(maximum, Double.NEGATIVE_INFINITY);
        }

        /**
         * Widens each range by the block's unit cube: the low end uses the low face on positive
         * components and the high face on negative ones. Example: direction (1,-1,0) and block
         * (3,5,0) give lo 3-6 = -3 and hi 4-5 = -1.
         */
        private void include(int x, int y, int z) {
            occupied++;
            for (int i = 0; i < DIRECTIONS.length; i++) {
                int[] d = DIRECTIONS[i];
                double lo = d[0] * (d[0] >= 0 ? x : x + 1.0)
                        + d[1] * (d[1] >= 0 ? y : y + 1.0)
                        + d[2] * (d[2] >= 0 ? z : z + 1.0);
                double hi = d[0] * (d[0] >= 0 ? x + 1.0 : x)
                        + d[1] * (d[1] >= 0 ? y + 1.0 : y)
                        + d[2] * (d[2] >= 0 ? z + 1.0 : z);
                minimum[i] = Math.min(minimum[i], lo);
                maximum[i] = Math.max(maximum[i], hi);
            }
        }

        /**
         * Sets every range to the projection of the whole plot box, far block faces included,
         * which makes the hull exactly that box.
         */
        private void setBoundingBoxPlanes() {
            for (int i = 0; i < DIRECTIONS.length; i++) {
                int[] d = DIRECTIONS[i];
                minimum[i] = d[0] * (d[0] >= 0 ? minX : maxX + 1.0)
                        + d[1] * (d[1] >= 0 ? minY : maxY + 1.0)
                        + d[2] * (d[2] >= 0 ? minZ : maxZ + 1.0);
                maximum[i] = d[0] * (d[0] >= 0 ? maxX + 1.0 : minX)
                        + d[1] * (d[1] >= 0 ? maxY + 1.0 : minY)
                        + d[2] * (d[2] >= 0 ? maxZ + 1.0 : minZ);
            }
        }

        /**
         * Returns -1 as soon as all corner projections fall on one side of a range, which proves
         * the cube apart. Returns 1 if every projection stays in all ranges, which means the whole
         * cube is inside since both shapes are convex, and 0 otherwise.
         */
        private int classify(Vector3d[] corners) {
            boolean enclosed = true;
            for (int i = 0; i < DIRECTIONS.length; i++) {
                int[] d = DIRECTIONS[i];
                double lowest = Double.POSITIVE_INFINITY;
                double highest = Double.NEGATIVE_INFINITY;
                for (Vector3d point : corners) {
                    double dot = d[0] * point.x + d[1] * point.y + d[2] * point.z;
                    lowest = Math.min(lowest, dot);
                    highest = Math.max(highest, dot);
                }
                if (highest < minimum[i] - EPSILON || lowest > maximum[i] + EPSILON) {
                    return -1;
                }
                if (lowest < minimum[i] - EPSILON || highest > maximum[i] + EPSILON) {
                    enclosed = false;
                }
            }
            return enclosed ? 1 : 0;
        }

        /**
         * Tests directions in order until one projection falls outside its range by more than
         * EPSILON.
         */
        private boolean contains(Vector3d point) {
            for (int i = 0; i < DIRECTIONS.length; i++) {
                int[] d = DIRECTIONS[i];
                double dot = d[0] * point.x + d[1] * point.y + d[2] * point.z;
                if (dot < minimum[i] - EPSILON || dot > maximum[i] + EPSILON) {
                    return false;
                }
            }
            return true;
        }
    }
}
