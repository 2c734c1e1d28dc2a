/*
 * Checks which sub-levels join a host's cloak and how SpatialCloakField.scan reuses its ScanCache.
 * The first test places ships fully inside the hull, partly outside it and carried on a linear
 * bearing, then reads their strengths from CloakingClient. The second test calls scan directly
 * across ticks and asserts the candidate's load after each step. Between calls it removes blocks
 * without notifications, moves the candidate, changes game time and places blocks through
 * Level.setBlock.
 */
package net.pelvanor.aerocloakingcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.pelvanor.aerocloakingcore.client.CloakRenderMode;
import net.pelvanor.aerocloakingcore.cloak.SpatialCloakField;
import net.pelvanor.aerocloakingcore.network.CloakingClient;

import org.junit.jupiter.api.Test;

class CloakFieldTest {
    @Test
    void shipsInsideTheHullOrOnABearingShareTheHostsCloak() throws Exception {
        Level level = Ships.freshLevel();
        ClientSubLevel host = Ships.ship(200, 0, 8, 8, 8);
        ClientSubLevel inside = Ships.ship(202, 0, 2, 2, 2);
        // Positions are written as a target world x minus a base x: 3203 - 3232 = -29.
        inside.logicalPose().position().set(3203 - 3232, 3, 3);
        ClientSubLevel pokingOut = Ships.ship(204, 0, 2, 2, 2);
        pokingOut.logicalPose().position().set(3207 - 3264, 3, 3);
        ModList.get().setLoaded("linearbearing", true);
        Block bearing = BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("linearbearing", "linear_bearing"),
                new Block(BlockBehaviour.Properties.of()));
        // A ship one by one by twelve, placed against a linear_bearing block at x 3296. The block
        // is registered only after the linearbearing mod is marked loaded.
        ClientSubLevel carried = Ships.ship(206, 0, 1, 1, 12);
        level.setBlock(new BlockPos(3296, 0, 0), bearing.defaultBlockState(), 3);
        carried.logicalPose().position().set(3204 - 3296, 2, 4);
        try {
            Ships.cloak(host, CloakRenderMode.ALPHA, 1);
            assertEquals(0.0F, CloakingClient.getViewerCloakStrength(inside));
            // After one tick, the bearing-carried ship already shares 0.05 while the ship inside
            // the hull still reads 0. The hull member only appears on the next tick, at 2 × 0.05 =
            // 0.1.
            assertEquals(0.05F, CloakingClient.getViewerCloakStrength(carried), 1e-4);
            Ships.tick(1);
            assertEquals(0.1F, CloakingClient.getViewerCloakStrength(inside), 1e-4);
            // pokingOut is not wholly inside the hull, so it stays uncloaked even after the second
            // tick.
            assertEquals(0.0F, CloakingClient.getViewerCloakStrength(pokingOut));
        } finally {
            // ModList is global state, so the flag is cleared even if an assertion fails.
            ModList.get().setLoaded("linearbearing", false);
        }
    }

    @Test
    void fieldRechecksAndRebuildsOnlyWhenItMust() throws Exception {
        Level level = Ships.freshLevel();
        ClientSubLevel host = Ships.ship(300, 0, 8, 8, 8);
        ClientSubLevel candidate = Ships.ship(302, 0, 2, 2, 2);
        candidate.logicalPose().position().set(4807 - 4832, 3, 3);
        SpatialCloakField.ScanCache cache = new SpatialCloakField.ScanCache();
        // The load starts at 8 and drops by one for each removed block, but only once the scan
        // actually re-evaluates.
        assertEquals(8, load(host, candidate, cache, 0));
        // Removed behind the field's back, so only a fresh evaluation sees it.
        removeSilently(level, 4832, 1, 0);
        // A silent removal is not seen at tick 19, since the cached result is reused. At tick 20 a
        // fresh evaluation reports 7.
        assertEquals(8, load(host, candidate, cache, 19));
        assertEquals(7, load(host, candidate, cache, 20));
        removeSilently(level, 4832, 0, 1);
        candidate.logicalPose().position().z += 1;
        // Moving the candidate forces a recount at the very next tick, picking up the second
        // removal: 6.
        assertEquals(6, load(host, candidate, cache, 21));
        removeSilently(level, 4832, 1, 1);
        assertEquals(6, load(host, candidate, cache, 22));
        level.setGameTime(100);
        // A removal that was still cached at tick 22 is counted only once the level's game time is
        // changed to 100: 5.
        assertEquals(5, load(host, candidate, cache, 23));
        level.setGameTime(101);
        removeSilently(level, 4833, 0, 0);
        assertEquals(5, load(host, candidate, cache, 24));
        level.setBlock(new BlockPos(4800, 20, 0), Blocks.STONE.defaultBlockState(), 3);
        // A notified setBlock of stone at y 20 forces a recount: 4.
        assertEquals(4, load(host, candidate, cache, 25));
        level.setGameTime(105);
        removeSilently(level, 4833, 1, 0);
        level.setBlock(new BlockPos(4801, 0, 0), Blocks.DIRT.defaultBlockState(), 3);
        // Placing dirt at 4801 does not force a recount, so the silent removal made at game time
        // 105 is still unseen at 4.
        assertEquals(4, load(host, candidate, cache, 26));
        level.setBlock(new BlockPos(4802, 0, 0), Blocks.AIR.defaultBlockState(), 3);
        // Setting 4802 to air forces a recount, which also picks up that removal: 3.
        assertEquals(3, load(host, candidate, cache, 27));

        ClientSubLevel empty = Ships.ship(310, 0, 0, 0, 0);
        Ships.ship(312, 0, 1, 1, 1).logicalPose().position().set(-4992, 0, 0);
        // A host of zero size yields an empty result, even with another ship placed nearby.
        assertTrue(SpatialCloakField.scan(List.of(empty), Set.of(empty.getUniqueId()), cache, 28).isEmpty());
    }

    /**
     * Scans with the host alone as both the ship list and the id set. Returns the candidate's
     * load, or 0 when the scan reports no hit for it.
     */
    private static int load(SubLevel host, SubLevel candidate, SpatialCloakField.ScanCache cache, long tick) {
        var hit = SpatialCloakField.scan(List.of(host), Set.of(host.getUniqueId()), cache, tick).get(candidate.getUniqueId());
        return hit == null ? 0 : hit.load();
    }

    /**
     * Writes air straight into the chunk section instead of calling Level.setBlock, so no block
     * update or listener runs. The section index is y >> 4 minus the lowest section, and & 15
     * gives local coordinates: x 4833 → 1.
     */
    private static void removeSilently(Level level, int x, int y, int z) {
        BlockState air = Blocks.AIR.defaultBlockState();
        level.getChunkAt(new BlockPos(x, y, z)).getSections()[(y >> 4) - level.getMinSection()].setBlockState(x & 15, y & 15, z & 15, air);
    }
}
