package net.pelvanor.aerocloakingcore;

import com.mojang.blaze3d.vertex.BufferUploader;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.irisshaders.iris.pipeline.transform.TransformPatcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.pelvanor.aerocloakingcore.block.CloakingCoreBlock;
import net.pelvanor.aerocloakingcore.client.CloakRenderMode;
import net.pelvanor.stubs.Launcher;

/** Test world: the mod started once, a fresh client level per test, ships of stone and cloaking cores. */
public final class Ships {
    private Ships() {}

    public static ClientLevel freshLevel() throws Exception {
        Launcher.start();
        Minecraft.getInstance().level = new ClientLevel();
        BufferUploader.DRAWS.clear();
        return Minecraft.getInstance().level;
    }

    /** A ship whose plot is one chunk, with stone filling the box from its corner, y 0 up. */
    public static ClientSubLevel ship(int chunkX, int chunkZ, int sizeX, int sizeY, int sizeZ) {
        ClientLevel level = Minecraft.getInstance().level;
        ClientSubLevel ship = new ClientSubLevel(level, new LevelPlot(level, new ChunkPos(chunkX, chunkZ)));
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
                for (int z = 0; z < sizeZ; z++) {
                    level.setBlock(new BlockPos(chunkX * 16 + x, y, chunkZ * 16 + z), Blocks.STONE.defaultBlockState(), 3);
                }
            }
        }
        return ship;
    }

    /** Puts a powered core in the mode at the ship's plot corner, then runs that many client ticks. */
    public static BlockPos cloak(ClientSubLevel ship, CloakRenderMode mode, int ticks) {
        ClientLevel level = Minecraft.getInstance().level;
        var chunk = ship.getPlot().getLoadedChunks().iterator().next().getChunk().getPos();
        BlockPos core = new BlockPos(chunk.getMinBlockX(), 0, chunk.getMinBlockZ());
        level.setBlock(core, AeroCloakingCoreBlocks.CLOAKING_CORE.get().defaultBlockState()
                .setValue(CloakingCoreBlock.MODE, mode), 3);
        level.setSignal(core, true);
        tick(ticks);
        return core;
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) Minecraft.getInstance().tick();
    }

    /** A frame start (IrisCloakCompat.beginFrame). */
    public static void frame() {
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
    }

    /** A stand-in shader pack in use or not; in use, IrisCloakCompat.canQueueAlpha() holds. */
    public static void shaderPack(boolean inUse) {
        IrisApi.shaderPackInUse = inUse;
        TransformPatcher.patchVanilla("", "void main() {}");
        frame();
        new IrisRenderingPipeline().finalizeLevelRendering();
    }
}
