// Stand-in for Minecraft's BlockItem: an item that places its block.
package net.minecraft.world.item;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    @Override
    public Component getName(ItemStack stack) { return block.getName(); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    /** Sets the block where the context says, lets it see who placed it and with what, and uses up one item. */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockPlaceContext where = updatePlacementContext(context);
        if (where == null) return InteractionResult.FAIL;
        BlockState state = getPlacementState(where);
        if (state == null) return InteractionResult.FAIL;
        Level level = where.getLevel();
        BlockPos pos = where.getClickedPos();
        // No place sound, game event or placement trigger follows here, as they do in Minecraft.
        if (!level.setBlock(pos, state, Block.UPDATE_ALL_IMMEDIATE)) return InteractionResult.FAIL;
        Player player = where.getPlayer();
        ItemStack stack = where.getItemInHand();
        BlockState placed = level.getBlockState(pos);
        BlockEntity entity = level.getBlockEntity(pos);
        if (entity != null) entity.applyComponentsFromItemStack(stack);
        placed.getBlock().setPlacedBy(level, pos, placed, player, stack);
        if (player == null || !player.isCreative()) stack.shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Nullable
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
        return context;
    }

    @Nullable
    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState state = block.getStateForPlacement(context);
        // Only canSurvive is checked; Minecraft's BlockItem also refuses a state whose collision
        // shape an entity is standing in.
        return state != null && state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }
}
