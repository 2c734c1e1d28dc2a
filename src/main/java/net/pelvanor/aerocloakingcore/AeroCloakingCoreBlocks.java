/*
 * Declares the cloaking core's block, block item and block entity type through three deferred
 * registers under the mod's namespace. The holders are filled only after register() has attached
 * the registers to the mod bus and the registry events have fired. Calling get() on a holder
 * before then is not possible.
 */
package net.pelvanor.aerocloakingcore;

import net.pelvanor.aerocloakingcore.block.CloakingCoreBlock;
import net.pelvanor.aerocloakingcore.block.CloakingCoreBlockEntity;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The cloaking core's block, block item and block entity type. */
public final class AeroCloakingCoreBlocks {
    /**
     * Each deferred register queues its entries and adds them when the matching registry event
     * fires on the bus it was attached to.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(BuiltInRegistries.BLOCK, AeroCloakingCore.MOD_ID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, AeroCloakingCore.MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, AeroCloakingCore.MOD_ID);

    public static final DeferredHolder<Block, CloakingCoreBlock> CLOAKING_CORE =
            BLOCKS.register("cloaking_core", () -> new CloakingCoreBlock(BlockBehaviour.Properties.of()));
    /**
     * CLOAKING_CORE.get() runs only inside the supplier, at item registration, when the block
     * registry has already been filled.
     */
    public static final DeferredHolder<Item, BlockItem> CLOAKING_CORE_ITEM =
            ITEMS.register("cloaking_core", () -> new BlockItem(CLOAKING_CORE.get(), new Item.Properties()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CloakingCoreBlockEntity>> CLOAKING_CORE_ENTITY =
            BLOCK_ENTITY_TYPES.register("cloaking_core",
                    () -> BlockEntityType.Builder.of(CloakingCoreBlockEntity::new, CLOAKING_CORE.get()).build(null));

    private AeroCloakingCoreBlocks() {
    }

    /**
     * Must run once, from the mod constructor, so that all three registers are on the bus before
     * the registry events fire. A register not attached here leaves its holders empty.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
