package com.ixtano.content.differential;

import com.ixtano.advancement.Operators;
import com.ixtano.content.GoggleLines;
import com.ixtano.engine.FlickerBudget;
import com.ixtano.engine.Signals;
import com.ixtano.engine.sim.DifferentialSplit;
import com.ixtano.registry.CELang;
import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.content.kinetics.base.DirectionalAxisKineticBlock;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.transmission.SplitShaftBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import com.simibubi.create.infrastructure.config.AllConfigs;

import java.util.List;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.TickPriority;

/**
 * Splits the rotation arriving at its input face between the two output shafts
 * according to their loads. A redstone signal, a full lock dial or a tie
 * between an output and the input keeps the split even.
 */
public class DifferentialBlockEntity extends SplitShaftBlockEntity {

	public record Shares(double left, double right) {}

	/**
	 * At 20 ticks per second, an interval of 4 polls the loads five times a second.
	 */
	private static final int LOOK_INTERVAL = 4;

	// Lock bias in percent, 0..100.
	public ScrollValueBehaviour lockDial;

	private DifferentialSplit.Split split = DifferentialSplit.Split.EVEN;
	/**
	 * The split the current loads ask for; {@link #split} settles toward it.
	 */
	private DifferentialSplit.Split free = DifferentialSplit.Split.EVEN;
	private boolean signalLocked;

	/**
	 * Whether an output shaft is also reached from the input or the other
	 * output without passing through the box.
	 */
	private boolean tied;

	// Comparator output derived from the current slip.
	private int signal;
	private int lookTicks;

	public DifferentialBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Override
	public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
		super.addBehaviours(behaviours);
		// Each change a player makes to the dial is recorded before it is applied.
		lockDial = new ScrollValueBehaviour(CELang.translate("value.differential_lock").component(), this, new ValueBox()) {
			@Override
			public void setValueSettings(Player player, ValueSettingsBehaviour.ValueSettings settings, boolean ctrlDown) {
				Operators.record(getWorld(), getPos(), player);
				super.setValueSettings(player, settings, ctrlDown);
			}
		};
		lockDial.between(0, 100);
		lockDial.value = 0;
		lockDial.withFormatter(v -> v + "%");
		// A dial change re-evaluates at once instead of waiting for the next poll.
		lockDial.withCallback(v -> look());
		behaviours.add(lockDial);
	}

	public Direction input() {
		return getBlockState().getValue(DirectionalAxisKineticBlock.FACING);
	}

	public Direction.Axis outputs() {
		return ((IRotate) getBlockState().getBlock()).getRotationAxis(getBlockState());
	}

	public Shares shares() {
		return new Shares(split.left(), split.right());
	}

	public double bias() {
		// The dial is null until behaviours are added and counts as no bias; 50% gives 0.5, and
		// 100% gives 1, which locks.
		return lockDial == null ? 0 : lockDial.getValue() / 100d;
	}

	public boolean isLocked() {
		return signalLocked || tied || bias() >= 1;
	}

	public int comparatorSignal() {
		return signal;
	}

	@Override
	public void tick() {
		super.tick();
		if (level == null || level.isClientSide)
			return;

		// Loads have no event of their own, so they are polled.
		if (++lookTicks >= LOOK_INTERVAL) {
			lookTicks = 0;
			look();
		}
	}

	@Override
	public void lazyTick() {
		super.lazyTick();
		updateLock();
	}

	public void updateLock() {
		if (level == null || level.isClientSide || !Signals.neighboursLoaded(level, worldPosition))
			return;

		boolean now = Signals.bestNeighbour(level, worldPosition) > 0;
		// Nothing is sent or re-evaluated unless the lock state actually flips.
		if (now == signalLocked)
			return;

		signalLocked = now;
		sendData();
		look();
	}

	private void look() {
		if (level == null || level.isClientSide)
			return;

		// When driven from any face other than the input, the split is left as is and the
		// comparator reads 0.
		if (!hasSource() || getSourceFacing() != input()) {
			publishSignal(0);
			return;
		}

		Direction.Axis axis = outputs();
		DifferentialLoads.Loads loads = DifferentialLoads.read(this, axis);
		// The free split and the comparator signal come from the loads alone, so the signal still
		// reports slip while a lock holds the split even.
		free = DifferentialSplit.split(loads.left(), loads.right(), bias());
		publishSignal(DifferentialSplit.signal(free.slip()));

		int limit = AllConfigs.server().kinetics.maxRotationSpeed.get();
		// A redstone lock forces an even split; otherwise the free split is capped against the
		// configured maximum rotation speed.
		DifferentialSplit.Split wanted = signalLocked
			? DifferentialSplit.Split.EVEN
			: DifferentialSplit.capped(free, DifferentialSplit.ceiling(getTheoreticalSpeed(), limit));
		DifferentialSplit.Split next = DifferentialSplit.settle(split, wanted);
		// An unchanged split causes no detach, sync or scheduled tick.
		if (next.equals(split))
			return;

		// Only check for a tie when leaving the even split.
		if (split.equals(DifferentialSplit.Split.EVEN)) {
			boolean nowTied = DifferentialLoads.tied(this, input(), axis);
			if (nowTied != tied) {
				tied = nowTied;
				sendData();
			}
			// While tied, the split stays even and the next poll searches again.
			if (tied)
				return;
		}

		// Skip while the flicker budget is used up.
		if (FlickerBudget.busy(this))
			return;

		// Detach the subtree before changing the split so it is propagated
		// again with the new speeds.
		RotationPropagator.handleRemoved(level, worldPosition, this);
		split = next;
		setChanged();
		sendData();
		level.scheduleTick(worldPosition, getBlockState().getBlock(), 0, TickPriority.EXTREMELY_HIGH);
	}

	/**
	 * Updates the comparator output only when it changes.
	 */
	private void publishSignal(int now) {
		// Neighbours are notified only on a change, not on every poll.
		if (now == signal)
			return;
		signal = now;
		level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
	}

	@Override
	public float getRotationSpeedModifier(Direction face) {
		Direction in = input();
		// Not driven through the input: only the source face turns, at 1:1, and every other face
		// is stopped.
		if (!hasSource() || getSourceFacing() != in)
			return hasSource() && face == getSourceFacing() ? 1 : 0;

		// The input face runs at the source speed.
		if (face == in)
			return 1;

		// Faces off the output axis carry no rotation.
		if (face.getAxis() != outputs())
			return 0;

		// Each output gets its share, signed by the input's direction.
		float sign = in.getAxisDirection() == Direction.AxisDirection.POSITIVE ? -1 : 1;
		// The positive output face takes the right share, matching how the loads are summed.
		return sign * (float) (face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? split.right() : split.left());
	}

	@Override
	public float calculateStressApplied() {
		// The box itself applies no stress.
		lastStressApplied = 0;
		return 0;
	}

	@Override
	protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.write(tag, registries, clientPacket);
		// The poll counter and the free split are not saved; the free split is recomputed on the
		// next poll.
		tag.putDouble("LeftShare", split.left());
		tag.putDouble("RightShare", split.right());
		tag.putInt("Signal", signal);
		tag.putBoolean("SignalLocked", signalLocked);
		tag.putBoolean("Tied", tied);
	}

	@Override
	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.read(tag, registries, clientPacket);
		// Saves without shares start even.
		split = tag.contains("LeftShare")
			? new DifferentialSplit.Split(DifferentialSplit.share(tag.getDouble("LeftShare")),
				DifferentialSplit.share(tag.getDouble("RightShare")))
			: DifferentialSplit.Split.EVEN;
		// Clamped to the comparator range 0..15.
		signal = Math.max(0, Math.min(15, tag.getInt("Signal")));
		signalLocked = tag.getBoolean("SignalLocked");
		tied = tag.getBoolean("Tied");
	}

	@Override
	public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
		CELang.translate("goggles.differential").forGoggles(tooltip);
		GoggleLines.add(
			CELang.translate("goggles.differential.shares", percent(split.left()), percent(split.right())).style(ChatFormatting.AQUA), tooltip, 1);
		// Tooltip precedence: redstone lock, then tie, then the dial setting.
		if (signalLocked) {
			GoggleLines.add(CELang.translate("goggles.differential.locked").style(ChatFormatting.GOLD), tooltip, 1);
		} else if (tied) {
			GoggleLines.add(CELang.translate("goggles.differential.tied").style(ChatFormatting.GOLD), tooltip, 1);
		} else {
			GoggleLines.add(CELang.translate("goggles.differential.lock", lockDial == null ? 0 : lockDial.getValue()).style(ChatFormatting.DARK_AQUA), tooltip, 1);
		}
		if (isPlayerSneaking) {
			GoggleLines.add(CELang.translate("goggles.differential.hint").style(ChatFormatting.DARK_GRAY), tooltip, 2);
		}
		super.addToGoggleTooltip(tooltip, isPlayerSneaking);
		return true;
	}

	private static long percent(double share) {
		// A share of 0.333 shows as 33.
		return Math.round(share * 100);
	}

	private static class ValueBox extends ValueBoxTransform.Sided {
		@Override
		protected Vec3 getSouthLocation() {
			return VecHelper.voxelSpace(8, 8, 15.5);
		}

		@Override
		protected boolean isSideActive(BlockState state, Direction direction) {
			// The dial is shown on every face except the input face and the two output faces.
			return direction != state.getValue(DirectionalAxisKineticBlock.FACING)
				&& direction.getAxis() != ((IRotate) state.getBlock()).getRotationAxis(state);
		}
	}
}
