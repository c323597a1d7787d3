// The stand-in host's console: one line in, what the player would see out (syntax in README, "Running the stand-in game").
package host;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBoard;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Each line acts on the server level directly, as the player, and changed blocks, the player's
 * position and its inventory are copied into the client level in the same process, unlike the
 * game, where actions and updates travel as packets between client and server and the server ticks
 * twenty times a second on its own rather than only when a line asks for it.
 */
public final class Console {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final ClientLevel clientLevel;
    private final LocalPlayer localPlayer;
    private final CommandSourceStack source;
    private final Connection connection = new Connection();
    private final List<String> out = new ArrayList<>();
    private final ClientView client = new ClientView(this::print);
    boolean quit;

    Console(MinecraftServer server, ServerPlayer player, ClientLevel clientLevel, LocalPlayer localPlayer) {
        this.server = server;
        this.level = server.overworld();
        this.player = player;
        this.clientLevel = clientLevel;
        this.localPlayer = localPlayer;
        CommandSource toPlayer = new CommandSource() {
            @Override
            public void sendSystemMessage(Component message) {
                player.sendSystemMessage(message);
            }

            @Override
            public boolean acceptsSuccess() {
                return true;
            }

            @Override
            public boolean acceptsFailure() {
                return true;
            }
        };
        // Every command runs at the owners' permission level, unlike the game, where a player's
        // commands get that player's own level from the server's operator list.
        this.source = new CommandSourceStack(toPlayer, level, Commands.LEVEL_OWNERS, player.getName().getString(), server, player);
        sync();
    }

    /** Runs each line and returns everything printed, in order. */
    public synchronized List<String> run(List<String> lines) {
        quit = false;
        List<String> all = new ArrayList<>();
        for (String line : lines) {
            all.addAll(run(line));
            if (quit) break;
        }
        return all;
    }

    /** Runs one console line and returns what it printed. */
    public synchronized List<String> run(String line) {
        out.clear();
        String trimmed = line.strip();
        if (!trimmed.isEmpty() && !trimmed.startsWith("#")) {
            try {
                execute(trimmed);
            } catch (BadLine e) {
                print("[error] " + e.getMessage());
            } catch (Throwable e) {
                print("[error] " + e);
                StackTraceElement[] trace = e.getStackTrace();
                for (int i = 0; i < Math.min(8, trace.length); i++) print("[error]   at " + trace[i]);
                for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) print("[error] caused by " + cause);
            }
            shown();
        }
        return List.copyOf(out);
    }

    /** Leaving the game: the client logs out, the server saves its level's chunks, then unloads it and its world's config. */
    void stop() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        NetworkRegistry.disconnect();
        Minecraft.getInstance().setLevel(null, null);
        for (ServerLevel saved : server.getAllLevels()) saved.getChunkSource().save();
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        level.close();
        ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.SERVER);
    }

    private void print(String text) {
        out.add(text);
    }

    private void execute(String line) {
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(source, line);
            sync();
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "place" -> place(pos(need(a, 5), 1), block(a[4]), a.length > 5 ? a[5] : "");
            case "use" -> use(pos(need(a, 4), 1), Arrays.copyOfRange(a, 4, a.length));
            case "hold" -> hold(need(a, 2));
            case "useitem" -> useItem(Arrays.copyOfRange(a, 1, a.length));
            case "break" -> breakBlock(pos(need(a, 4), 1));
            case "pickup" -> pickup(pos(need(a, 4), 1));
            case "fill" -> fill(pos(need(a, 6), 1), a[4], num(a[5]), a.length > 6 ? face(a[6]) : null);
            case "drain" -> drain(pos(need(a, 5), 1), num(a[4]), a.length > 5 ? face(a[5]) : null);
            case "redstone" -> redstone(pos(need(a, 5), 1), num(a[4]), a.length > 5 ? face(a[5]) : Direction.UP);
            case "motor" -> motor(pos(need(a, 5), 1), num(a[4]), a.length > 5 ? a[5] : "");
            case "tick" -> tick(a.length > 1 ? num(a[1]) : 1);
            case "goggles" -> goggles(pos(need(a, 4), 1), a.length > 4 && a[4].equals("sneak"));
            case "tooltip" -> tooltip(a);
            case "inventory" -> inventory();
            case "block" -> block(pos(need(a, 4), 1));
            case "rename" -> rename(line, need(a, 2));
            case "swap" -> swapHands();
            case "gamemode" -> gameMode(need(a, 2)[1]);
            case "addon" -> {
                if (!net.neoforged.fml.ModList.get().isLoaded(ExampleAddon.ID)) throw new BadLine("the example add-on is not loaded (-Dhost.mods=example_addon)");
                print("[addon] " + (need(a, 5)[1].equals("time") ? ExampleAddon.time(level, pos(need(a, 7), 2), face(a[5]), axis(a[6]))
                        : ExampleAddon.view(level, pos(a, 2))));
            }
            case "panel" -> panel(pos(need(a, 4), 1), Arrays.copyOfRange(a, 4, a.length));
            case "display" -> display(pos(need(a, 4), 1), a.length > 4 ? a[4] : "");
            case "comparator" -> comparator(pos(need(a, 4), 1));
            case "signal" -> signal(pos(need(a, 4), 1));
            case "advancements" -> advancements();
            case "energy" -> energy(pos(need(a, 5), 1), num(a[4]), a.length > 5 ? face(a[5]) : null);
            case "config" -> config(need(a, 3)[1], a[2]);
            case "deploy" -> deploy();
            case "select" -> select(num(need(a, 2)[1]));
            case "screen" -> client.screen();
            case "type" -> client.type(line.substring(line.indexOf("type") + 4).replaceFirst("^ ", ""));
            case "paste" -> client.paste();
            case "click" -> client.click(line.substring(line.indexOf("click") + 5).strip());
            case "render" -> client.render(a.length > 1 ? num(a[1]) : 1, a.length > 2 ? num(a[2]) : 0, () -> step());
            case "particles" -> client.particles(a.length > 1 ? num(a[1]) : 16);
            case "sounds" -> client.sounds();
            case "hitch" -> client.hitch(num(need(a, 2)[1]));
            case "listen" -> client.listen(Float.parseFloat(need(a, 3)[1]), java.nio.file.Path.of(a[2]), () -> step());
            case "colour" -> {
                if (a.length >= 4) client.colour(pos(a, 1));
                else client.colour(a.length > 1 ? new ItemStack(item(a[1])) : player.getMainHandItem());
            }
            case "model" -> client.model(pos(need(a, 4), 1));
            case "look" -> look(pos(need(a, 4), 1), a.length > 4 ? face(a[4]) : Direction.UP);
            case "ponder", "creative", "jei", "emi", "jade", "kubejs", "cc", "curios", "pollution", "sable" ->
                    ModHosts.line(a, level, player, clientLevel, localPlayer, this::print);
            case "rejoin" -> rejoin();
            case "quit" -> quit = true;
            default -> throw new BadLine("unknown command " + a[0]
                    + " (try /command, place, use, hold, useitem, break, pickup, fill, drain, redstone, motor, tick, goggles, tooltip, inventory, block, panel, display, comparator, signal, advancements, energy, config, deploy, select, screen, type, paste, click, render, particles, sounds, hitch, listen, colour, model, look, ponder, creative, jei, emi, jade, kubejs, cc, curios, pollution, sable, rejoin, quit)");
        }
    }

    /** A console line that cannot be run as typed: only its message is printed. */
    static final class BadLine extends RuntimeException {
        BadLine(String message) {
            super(message);
        }
    }

    // ---- world actions, as the player

    private void place(BlockPos pos, Block block, String props) {
        BlockState existing = level.getBlockState(pos);
        if (!existing.isAir() && !existing.canBeReplaced()) {
            print("[error] " + pos.toShortString() + " holds " + id(existing.getBlock()) + "; break it first");
            return;
        }
        Direction face = Direction.UP;
        for (String prop : props.isEmpty() ? new String[0] : props.split(",")) {
            String[] kv = prop.split("=", 2);
            if (kv[0].equals("facing") || kv[0].equals("axis")) {
                Direction d = kv[0].equals("facing") ? Direction.byName(kv[1]) : Direction.fromAxisAndDirection(
                        Direction.Axis.byName(kv[1]), Direction.AxisDirection.POSITIVE);
                if (d != null) face = d;
            }
        }
        // The player stands back from the clicked face and looks into it, as one placing it there would.
        lookAt(pos, face);
        // A new stack is built for the placement, so the held stack never shrinks, unlike the
        // game's block item, which takes one from the hand outside creative mode.
        ItemStack stack = new ItemStack(block.asItem());
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5)), face, pos, false);
        BlockPlaceContext context = new BlockPlaceContext(level, player, InteractionHand.MAIN_HAND, stack, hit);
        BlockState state = block.getStateForPlacement(context);
        if (state == null) {
            print("[error] " + id(block) + " cannot be placed there");
            return;
        }
        state = withProps(state, props);
        // The state is set as soon as the block offers one and no placing sound plays, unlike the
        // game's block item, which first refuses a state that cannot survive there or would
        // collide with an entity.
        if (!level.setBlock(pos, state, Block.UPDATE_ALL_IMMEDIATE)) {
            print("[error] " + id(block) + " was not placed");
            return;
        }
        BlockState placed = level.getBlockState(pos);
        BlockEntity be = level.getBlockEntity(pos);
        if (be != null) be.applyComponentsFromItemStack(stack);
        placed.getBlock().setPlacedBy(level, pos, placed, player, stack);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed, level.getBlockState(pos.relative(face.getOpposite())), player)).isCanceled()) {
            level.setBlock(pos, existing, Block.UPDATE_ALL);
            sync();
            print("placing " + id(block) + " was cancelled");
            return;
        }
        sync();
        print("placed " + describe(pos));
    }

    /** A right click on a block: the game's order of the block's useItemOn, useWithoutItem and the item's useOn, per hand. */
    private void use(BlockPos pos, String[] opts) {
        Direction face = Direction.UP;
        List<InteractionHand> hands = List.of(InteractionHand.MAIN_HAND, InteractionHand.OFF_HAND);
        boolean sneak = false;
        for (String o : opts) {
            if (o.equals("main")) hands = List.of(InteractionHand.MAIN_HAND);
            else if (o.equals("off")) hands = List.of(InteractionHand.OFF_HAND);
            else if (o.equals("sneak")) sneak = true;
            else if (Direction.byName(o) != null) face = Direction.byName(o);
            else throw new BadLine("use: unknown option " + o);
        }
        lookAt(pos, face);
        player.setShiftKeyDown(sneak);
        try {
            for (InteractionHand hand : hands) {
                InteractionResult result = useOn(pos, face, hand);
                if (result == InteractionResult.PASS && !player.getItemInHand(hand).isEmpty()) result = useInAir(hand);
                print("use " + hand.name().toLowerCase(Locale.ROOT) + " -> " + result);
                if (result != InteractionResult.PASS) break;
            }
        } finally {
            player.setShiftKeyDown(false);
        }
        sync();
    }

    private InteractionResult useOn(BlockPos pos, Direction face, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5)), face, pos, false);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (event.isCanceled()) return InteractionResult.FAIL;
        BlockState state = level.getBlockState(pos);
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean bypass = player.isSecondaryUseActive() && holding && !(player.getMainHandItem().doesSneakBypassUse(level, pos, player)
                && player.getOffhandItem().doesSneakBypassUse(level, pos, player));
        if (event.getUseBlock() == TriState.TRUE || (event.getUseBlock() != TriState.FALSE && !bypass)) {
            ItemInteractionResult onBlock = state.useItemOn(stack, level, player, hand, hit);
            if (onBlock.consumesAction()) return onBlock.result();
            if (onBlock == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult without = state.useWithoutItem(level, player, hit);
                if (without.consumesAction()) return without;
            }
        }
        if (stack.isEmpty() || event.getUseItem() == TriState.FALSE) return InteractionResult.PASS;
        UseOnContext context = new UseOnContext(player, hand, hit);
        // A block set by the item is reported as placed by the player, as NeoForge does around useOn.
        BlockPos placedAt = stack.getItem() instanceof BlockItem ? new BlockPlaceContext(context).getClickedPos() : null;
        BlockState before = placedAt == null ? null : level.getBlockState(placedAt);
        // Item cooldowns are not checked first, and in creative mode the stack's count is not put
        // back after useOn, unlike the game, where a cooling item is skipped and creative use
        // leaves the count as it was.
        InteractionResult result = stack.getItem().useOn(context);
        if (placedAt != null && level.getBlockState(placedAt) != before
                && NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, placedAt, level.getBlockState(placedAt), state, player)).isCanceled()) {
            level.setBlock(placedAt, before, Block.UPDATE_ALL);
            return InteractionResult.FAIL;
        }
        return result;
    }

    private InteractionResult useInAir(InteractionHand hand) {
        // The client uses the item first, as the game does before it tells the server (screens open there).
        mirrorPlayer();
        localPlayer.setShiftKeyDown(player.isShiftKeyDown());
        ItemStack held = localPlayer.getItemInHand(hand);
        if (!held.isEmpty()) {
            InteractionResultHolder<ItemStack> predicted = held.getItem().use(clientLevel, localPlayer, hand);
            if (predicted.getObject() != held) localPlayer.setItemInHand(hand, predicted.getObject());
        }
        localPlayer.setShiftKeyDown(false);
        ItemStack stack = player.getItemInHand(hand);
        // Unlike the game, no RightClickItem event is posted and no cooldown is checked before
        // use, and creative mode does not restore the stack's count afterwards.
        InteractionResultHolder<ItemStack> result = stack.getItem().use(level, player, hand);
        if (result.getObject() != stack) player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    private void useItem(String[] opts) {
        List<InteractionHand> hands = List.of(InteractionHand.MAIN_HAND, InteractionHand.OFF_HAND);
        boolean sneak = false;
        for (String o : opts) {
            if (o.equals("main")) hands = List.of(InteractionHand.MAIN_HAND);
            else if (o.equals("off")) hands = List.of(InteractionHand.OFF_HAND);
            else if (o.equals("sneak")) sneak = true;
            else throw new BadLine("useitem: unknown option " + o);
        }
        if (hands.stream().allMatch(hand -> player.getItemInHand(hand).isEmpty())) {
            print("useitem: nothing in hand");
            return;
        }
        player.setShiftKeyDown(sneak);
        try {
            for (InteractionHand hand : hands) {
                if (player.getItemInHand(hand).isEmpty()) continue;
                InteractionResult result = useInAir(hand);
                print("useitem " + hand.name().toLowerCase(Locale.ROOT) + " -> " + result);
                if (result != InteractionResult.PASS) break;
            }
        } finally {
            player.setShiftKeyDown(false);
        }
        sync();
    }

    private void hold(String[] a) {
        int i = 1;
        InteractionHand hand = InteractionHand.MAIN_HAND;
        boolean head = a[i].equals("head");
        if (head) i++;
        else if (a[i].equals("main") || a[i].equals("off")) hand = a[i++].equals("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        need(a, i + 1);
        int brace = a[i].indexOf('{');
        ItemStack stack = a[i].equals("empty") ? ItemStack.EMPTY
                : new ItemStack(item(brace < 0 ? a[i] : a[i].substring(0, brace)), a.length > i + 1 ? num(a[i + 1]) : 1);
        // Components given as JSON, {"namespace:component": value, ...}, as /give's item[component=value] sets them.
        if (brace >= 0)
            for (var entry : com.google.gson.JsonParser.parseString(a[i].substring(brace)).getAsJsonObject().entrySet())
                setComponent(stack, entry.getKey(), entry.getValue());
        if (head) {
            // The armour slot, as the inventory screen would set it.
            player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, stack);
            print("wearing on the head: " + stackText(stack));
            return;
        }
        player.setItemInHand(hand, stack);
        print("holding " + hand.name().toLowerCase(Locale.ROOT) + ": " + stackText(stack));
    }

    private static <T> void setComponent(ItemStack stack, String id, com.google.gson.JsonElement json) {
        @SuppressWarnings("unchecked")
        var type = (net.minecraft.core.component.DataComponentType<T>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(id));
        if (type == null || type.codec() == null) throw new BadLine("no saved item component " + id);
        stack.set(type, type.codec().parse(com.mojang.serialization.JsonOps.INSTANCE, json).getOrThrow(e -> new BadLine(id + ": " + e)));
    }

    private void breakBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            print("[error] nothing at " + pos.toShortString());
            return;
        }
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            print("break cancelled");
            return;
        }
        List<net.minecraft.world.entity.Entity> before = level.getAllEntities();
        // Level.destroyBlock drops loot as if the block were broken with an empty hand, unlike a
        // player's break in the game, where the block's playerWillDestroy runs first, the held
        // tool's enchantments shape the drops and the tool takes damage.
        level.destroyBlock(pos, !player.isCreative(), player);
        sync();
        print("broke " + id(state.getBlock()) + " at " + pos.toShortString());
        for (var e : level.getAllEntities())
            if (e instanceof net.minecraft.world.entity.item.ItemEntity drop && !before.contains(e)) print("dropped " + stackText(drop.getItem()));
    }

    /** The player walks over the dropped items within two blocks of the spot and takes what fits. */
    private void pickup(BlockPos pos) {
        for (var e : level.getAllEntities())
            if (e instanceof net.minecraft.world.entity.item.ItemEntity drop && !drop.isRemoved() && drop.blockPosition().closerThan(pos, 2)) {
                String text = stackText(drop.getItem());
                // Drops are taken at once, with no pickup delay and no pickup event, unlike the
                // game, where items popped from a broken block cannot be picked up during their
                // first ten ticks.
                if (!player.getInventory().add(drop.getItem())) continue;
                drop.discard();
                print("picked up " + text);
            }
        sync();
    }

    private void fill(BlockPos pos, String fluidId, int amount, Direction face) {
        Fluid fluid = BuiltInRegistries.FLUID.get(ResourceLocation.parse(fluidId));
        if (fluid == null || !BuiltInRegistries.FLUID.containsKey(ResourceLocation.parse(fluidId)))
            throw new BadLine("no fluid " + fluidId);
        IFluidHandler handler = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, face);
        if (handler == null) {
            print("[error] " + id(level.getBlockState(pos).getBlock()) + " at " + pos.toShortString() + " takes no fluid"
                    + (face == null ? "" : " from " + face.getName()));
            return;
        }
        int filled = handler.fill(new FluidStack(fluid, amount), IFluidHandler.FluidAction.EXECUTE);
        sync();
        print("filled " + filled + " of " + amount + " mB " + fluidId + " into " + describe(pos));
    }

    /** Takes fluid out of the block's fluid handler, as a pipe on that face would. */
    private void drain(BlockPos pos, int amount, Direction face) {
        IFluidHandler handler = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, face);
        if (handler == null) {
            print("[error] " + id(level.getBlockState(pos).getBlock()) + " at " + pos.toShortString() + " gives no fluid");
            return;
        }
        FluidStack drained = handler.drain(amount, IFluidHandler.FluidAction.EXECUTE);
        sync();
        print("drained " + drained.getAmount() + " of " + amount + " mB"
                + (drained.isEmpty() ? "" : " " + BuiltInRegistries.FLUID.getKey(drained.getFluid())) + " from " + describe(pos));
    }

    /**
     * A light weighted pressure plate holding the power level, set on the given side of the block (up by default);
     * 0 takes it away. It gives its power to every block beside it, as the game's plate does.
     */
    private void redstone(BlockPos pos, int power, Direction side) {
        BlockPos at = pos.relative(side);
        BlockState there = level.getBlockState(at);
        if (power <= 0) {
            if (there.is(Blocks.LIGHT_WEIGHTED_PRESSURE_PLATE)) level.setBlock(at, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            print("no power source at " + at.toShortString());
        } else {
            if (!there.isAir() && !there.is(Blocks.LIGHT_WEIGHTED_PRESSURE_PLATE)) {
                print("[error] " + at.toShortString() + " holds " + id(there.getBlock()) + "; choose another side");
                return;
            }
            level.setBlock(at, Blocks.LIGHT_WEIGHTED_PRESSURE_PLATE.defaultBlockState()
                    .setValue(BlockStateProperties.POWER, Math.min(15, power)), Block.UPDATE_ALL);
            print("power " + Math.min(15, power) + " at " + at.toShortString());
        }
        sync();
    }

    private void motor(BlockPos pos, int rpm, String props) {
        if (!level.getBlockState(pos).is(AllBlocks.CREATIVE_MOTOR.get())) place(pos, AllBlocks.CREATIVE_MOTOR.get(), props);
        if (!(level.getBlockEntity(pos) instanceof CreativeMotorBlockEntity motor)) {
            print("[error] no creative motor at " + pos.toShortString());
            return;
        }
        motor.setGeneratedSpeed(rpm);
        sync();
        print("motor at " + pos.toShortString() + " set to " + rpm + " rpm");
    }

    // ---- time

    /** One game tick of the server (levels, players), then the client: its level and the client tick. */
    private void tick(int n) {
        for (int i = 0; i < n; i++) step();
        print("ticked " + n + " (game time " + level.getGameTime() + ")");
    }

    private void step() {
        server.tickServer();
        sync();
        clientLevel.tick();
        Minecraft.getInstance().tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Sends changed blocks to the client level: the state, and the block entity's update packet or, when new, its update tag. */
    private void sync() {
        mirrorPlayer();
        for (BlockPos pos : level.takeChangedBlocks()) {
            BlockState state = level.getBlockState(pos);
            BlockEntity before = clientLevel.getBlockEntity(pos);
            if (clientLevel.getBlockState(pos) != state) clientLevel.setBlock(pos, state, Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE);
            BlockEntity serverBe = level.getBlockEntity(pos);
            BlockEntity clientBe = clientLevel.getBlockEntity(pos);
            if (serverBe == null || clientBe == null) continue;
            // A block entity new on the client gets the update tag, as with chunk data; one it had gets the update packet.
            if (clientBe != before)
                clientBe.handleUpdateTag(serverBe.getUpdateTag(server.registryAccess()), server.registryAccess());
            else if (serverBe.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet)
                clientBe.onDataPacket(connection, packet, server.registryAccess());
        }
    }

    /** What the server tells the client of its player: where it stands and looks, and what it carries. */
    private void mirrorPlayer() {
        localPlayer.setPos(player.getX(), player.getY(), player.getZ());
        localPlayer.setXRot(player.getXRot());
        localPlayer.setYRot(player.getYRot());
        var from = player.getInventory();
        var to = localPlayer.getInventory();
        to.selected = from.selected;
        for (int i = 0; i < from.getContainerSize(); i++)
            if (!ItemStack.matches(from.getItem(i), to.getItem(i))) to.setItem(i, from.getItem(i).copy());
    }

    // ---- what the player reads

    /** Create's goggle overlay: the client block entity's goggle lines. */
    private void goggles(BlockPos pos, boolean sneaking) {
        BlockEntity be = clientLevel.getBlockEntity(pos);
        if (!(be instanceof IHaveGoggleInformation info)) {
            print("[goggles] (nothing: " + describe(pos) + ")");
            return;
        }
        List<Component> lines = new ArrayList<>();
        if (!info.addToGoggleTooltip(lines, sneaking)) print("[goggles] (no lines)");
        for (Component c : lines) print("[goggles] " + c.getString());
    }

    private void tooltip(String[] a) {
        ItemStack stack;
        if (a.length < 2 || a[1].equals("main")) stack = player.getMainHandItem();
        else if (a[1].equals("off")) stack = player.getOffhandItem();
        else stack = new ItemStack(item(a[1]));
        if (stack.isEmpty()) {
            print("[tooltip] (empty hand)");
            return;
        }
        // Item.TooltipContext.EMPTY gives the item no registries or map data, unlike the game's
        // inventory screens, which pass a context made from the client level.
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, localPlayer, TooltipFlag.NORMAL);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, localPlayer, lines));
        for (Component c : lines) print("[tooltip] " + c.getString());
    }

    /** The block as the client has it, with a kinetic block's speed (what the debug screen would show). */
    private void block(BlockPos pos) {
        String text = describe(clientLevel, pos);
        if (clientLevel.getBlockEntity(pos) instanceof KineticBlockEntity kinetic)
            text += ", speed " + String.format(Locale.ROOT, "%.1f", kinetic.getSpeed()) + " rpm";
        // A rain cap's flap, as the client draws it.
        if (clientLevel.getBlockState(pos).getBlock() instanceof com.ixtano.content.raincap.RainCapBlock)
            text += ", flap open " + Math.round(com.ixtano.client.RainCaps.degrees(pos, clientLevel.getGameTime())) + "°";
        print("[block] " + text);
    }

    /** Create's value panel board on the block: lists its panels, or sets panel n to a board value (row 0 unless named). */
    private void panel(BlockPos pos, String[] args) {
        List<ValueSettingsBehaviour> panels = level.getBlockEntity(pos) instanceof SmartBlockEntity smart ? smart.getAllBehaviours()
                .stream().filter(b -> b instanceof ValueSettingsBehaviour).map(b -> (ValueSettingsBehaviour) b).toList() : List.of();
        if (panels.isEmpty()) throw new BadLine("no value panel on " + describe(pos));
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        if (args.length > 0) {
            int n = num(args[0]);
            if (n < 1 || n > panels.size() || args.length < 2) throw new BadLine("panel: x y z <1-" + panels.size() + "> <value> [row]");
            panels.get(n - 1).setValueSettings(player, new ValueSettingsBehaviour.ValueSettings(args.length > 2 ? num(args[2]) : 0, num(args[1])), false);
            sync();
        }
        for (int i = 0; i < panels.size(); i++) {
            if (args.length > 0 && i != num(args[0]) - 1) continue;
            ValueSettingsBoard board = panels.get(i).createBoard(player, hit);
            String value = panels.get(i) instanceof ScrollValueBehaviour scroll ? scroll.formatValue()
                    : board.formatter().format(panels.get(i).getValueSettings()).getString();
            print("[panel] " + (i + 1) + " " + board.title().getString() + ": " + value + " (board 0-" + board.maxValue()
                    + (board.rows().size() > 1 ? ", rows " + board.rows().stream().map(Component::getString).toList() : "") + ")");
        }
    }

    /** What a display link on the block shows from each source it offers, on a target of 4 rows of 32 columns, with the link's source settings given as key=number. */
    private void display(BlockPos pos, String config) {
        List<DisplaySource> sources = DisplaySource.allOf(level.getBlockState(pos).getBlock());
        if (sources.isEmpty()) print("[display] (no source: " + describe(pos) + ")");
        CompoundTag tag = new CompoundTag();
        for (String kv : config.isEmpty() ? new String[0] : config.split(",")) tag.putInt(kv.split("=", 2)[0], num(kv.split("=", 2)[1]));
        for (DisplaySource source : sources) {
            String id = DisplaySource.REGISTRY.entrySet().stream().filter(e -> e.getValue().get() == source)
                    .map(e -> e.getKey().toString()).findFirst().orElse(source.getClass().getSimpleName());
            List<String> lines = source.provideText(new DisplayLinkContext(level, pos, tag), new DisplayTargetStats(4, 32))
                    .stream().map(Component::getString).toList();
            print("[display] " + id + ": " + String.join(" | ", lines));
        }
    }

    /** Pushes FE into the block's energy storage (a negative amount pulls it out), as a cable on that face would. */
    private void energy(BlockPos pos, int amount, Direction face) {
        IEnergyStorage storage = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, face);
        if (storage == null) {
            print("[error] " + id(level.getBlockState(pos).getBlock()) + " at " + pos.toShortString() + " has no energy storage");
            return;
        }
        int moved = amount >= 0 ? storage.receiveEnergy(amount, false) : storage.extractEnergy(-amount, false);
        sync();
        print((amount >= 0 ? "put " + moved + " of " + amount + " FE into " : "took " + moved + " of " + -amount + " FE from ")
                + id(level.getBlockState(pos).getBlock()) + " at " + pos.toShortString() + ", now " + storage.getEnergyStored()
                + " of " + storage.getMaxEnergyStored() + " FE");
    }

    /** An operator's edit of a loaded config file (the world's server config, else the client's): the game reloads it. */
    private void config(String key, String text) {
        for (ModConfig.Type type : List.of(ModConfig.Type.SERVER, ModConfig.Type.CLIENT))
            for (ModConfig config : ConfigTracker.INSTANCE.configs(type)) {
                if (config.getLoadedConfig() == null || !config.getLoadedConfig().contains(key)) continue;
                Object was = config.getLoadedConfig().get(key);
                Object value = was instanceof Boolean ? Boolean.parseBoolean(text) : was instanceof Integer ? num(text)
                        : was instanceof Number ? Double.parseDouble(text) : text;
                config.getLoadedConfig().set(key, value);
                ((com.electronwill.nightconfig.core.file.FileConfig) config.getLoadedConfig()).save();
                ConfigTracker.INSTANCE.reloadConfig(config);
                print("[config] " + key + " = " + config.getLoadedConfig().get(key) + " (was " + was + ") in " + config.getFileName());
                return;
            }
        throw new BadLine("no loaded config has " + key);
    }

    /** A deployer holding the main-hand stack works on the off-hand stack (as on a depot): Create's recipe search event offers the recipe. */
    private void deploy() {
        ItemStack held = player.getMainHandItem(), processed = player.getOffhandItem();
        var found = NeoForge.EVENT_BUS.post(new com.simibubi.create.content.kinetics.deployer.DeployerRecipeSearchEvent(processed, held)).getRecipe();
        if (found.isEmpty() || !(found.get().value() instanceof com.simibubi.create.content.kinetics.deployer.ItemApplicationRecipe recipe)) {
            print("deploy: no recipe for " + stackText(held) + " on " + stackText(processed));
            return;
        }
        ItemStack result = recipe.getResultItem(server.registryAccess()).copy();
        processed.shrink(1);
        if (processed.isEmpty()) player.setItemInHand(InteractionHand.OFF_HAND, result);
        else player.getInventory().placeItemBackInInventory(result);
        if (!recipe.shouldKeepHeldItem()) held.shrink(1);
        print("deploy: recipe " + found.get().id() + " made " + stackText(result) + (recipe.shouldKeepHeldItem() ? ", tool kept" : ", tool used up"));
    }

    /** The advancements screen: every advancement the player has made, toasts and silent ones too. */
    private void advancements() {
        server.getAdvancements().getAllAdvancements().stream().filter(a -> a.value().display().isPresent())
                .filter(a -> player.getAdvancements().getOrStartProgress(a).isDone()).map(a -> "[advancement] "
                        + a.value().display().get().getTitle().getString() + " (" + a.id() + ")").sorted().forEach(this::print);
    }

    /** The player leaves and joins again: the login listeners run anew (a 1.x advancement file put in the world meanwhile is read). */
    private void rejoin() {
        // The client leaves first: the mod drops its per-session state, and the game stops every sound.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        Minecraft.getInstance().getSoundManager().stop();
        // The same player object is removed and placed again, unlike the game, where joining again
        // builds a new player and loads it from the saved player data.
        server.getPlayerList().remove(player);
        server.getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(player));
        print(player.getName().getString() + " left and joined again (" + player.getUUID() + ")");
    }

    /** What a comparator reading the block would output. */
    private void comparator(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        print("[comparator] " + (state.hasAnalogOutputSignal() ? String.valueOf(state.getAnalogOutputSignal(level, pos)) : "(no output)")
                + " from " + id(state.getBlock()));
    }

    /** The redstone power the block puts out: the strongest of its faces, as dust beside it would read. */
    private void signal(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, state.getSignal(level, pos, d));
        print("[signal] " + best + " from " + id(state.getBlock()) + " at " + pos.toShortString());
    }

    /** Names the stack in the hand as an anvil would (the rest of the line is the name). */
    private void rename(String line, String[] a) {
        InteractionHand hand = a[1].equals("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        String name = line.substring(a[0].length()).strip();
        if (a[1].equals("off") || a[1].equals("main")) name = name.substring(a[1].length()).strip();
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || name.isEmpty()) throw new BadLine("rename: nothing in hand, or no name");
        // The name is set at no cost, unlike an anvil, which charges experience levels for
        // renaming.
        stack.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, Component.literal(name));
        print("named " + stackText(stack) + " \"" + name + "\"");
    }

    /** The hotbar slot the main hand holds (the scroll wheel or number keys). */
    private void select(int slot) {
        if (slot < 0 || slot > 8) throw new BadLine("select: a hotbar slot 0-8");
        player.getInventory().selected = slot;
        print("hotbar slot " + slot + ", main hand: " + stackText(player.getMainHandItem()));
    }

    /** The swap-hands key: main and off hand trade stacks. */
    private void swapHands() {
        ItemStack main = player.getMainHandItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, player.getOffhandItem());
        player.setItemInHand(InteractionHand.OFF_HAND, main);
        print("main hand: " + stackText(player.getMainHandItem()) + ", off hand: " + stackText(player.getOffhandItem()));
    }

    /** The player's game mode: what it may build and whether it uses items up. */
    private void gameMode(String mode) {
        if (!List.of("survival", "creative", "adventure").contains(mode)) throw new BadLine("gamemode: survival, creative or adventure");
        // Only these two ability flags change, unlike the game's game-mode switch, which also sets
        // the player's game type and its other abilities, such as flying and invulnerability.
        player.getAbilities().instabuild = mode.equals("creative");
        player.getAbilities().mayBuild = !mode.equals("adventure");
        print("game mode " + mode);
    }

    private void inventory() {
        print("[inventory] main hand: " + stackText(player.getMainHandItem()));
        print("[inventory] off hand: " + stackText(player.getOffhandItem()));
        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++)
            if (!inv.getItem(i).isEmpty() && inv.getItem(i) != player.getMainHandItem() && inv.getItem(i) != player.getOffhandItem()) print("[inventory] slot " + i + ": " + stackText(inv.getItem(i)));
    }

    /** Messages the player was shown on either side since the last line. */
    private void shown() {
        for (Player p : List.<Player>of(player, localPlayer))
            for (Player.Shown s : p.takeShown()) print((s.actionBar() ? "[actionbar] " : "[chat] ") + s.text().getString());
        client.screenChanged();
    }

    // ---- parsing and naming

    private static String[] need(String[] a, int words) {
        if (a.length < words) throw new BadLine(a[0] + ": missing arguments (see README, \"Running the stand-in game\")");
        return a;
    }

    private static int num(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new BadLine("not a whole number: " + text);
        }
    }

    private static Direction.Axis axis(String name) {
        Direction.Axis axis = Direction.Axis.byName(name);
        if (axis == null) throw new BadLine("not an axis (x, y, z): " + name);
        return axis;
    }

    private static Direction face(String name) {
        Direction d = Direction.byName(name);
        if (d == null) throw new BadLine("not a face (up, down, north, south, east, west): " + name);
        return d;
    }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(num(a[i]), num(a[i + 1]), num(a[i + 2]));
    }

    private static Block block(String id) {
        ResourceLocation rl = ResourceLocation.parse(id);
        if (!BuiltInRegistries.BLOCK.containsKey(rl)) throw new BadLine("no block " + id);
        return BuiltInRegistries.BLOCK.get(rl);
    }

    private static Item item(String id) {
        ResourceLocation rl = ResourceLocation.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(rl)) throw new BadLine("no item " + id);
        return BuiltInRegistries.ITEM.get(rl);
    }

    private static String id(Block block) {
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
    }

    private static String stackText(ItemStack stack) {
        return stack.isEmpty() ? "empty" : stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    private String describe(BlockPos pos) {
        return describe(level, pos);
    }

    private static String describe(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        StringBuilder b = new StringBuilder(id(state.getBlock()));
        if (!state.getValues().isEmpty()) {
            List<String> props = new ArrayList<>();
            state.getValues().forEach((p, v) -> props.add(p.getName() + "=" + name(p, v)));
            b.append(props.stream().sorted().toList().toString().replace(" ", ""));
        }
        return b.append(" at ").append(pos.toShortString()).toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) {
        return p.getName((T) v);
    }

    private static BlockState withProps(BlockState state, String props) {
        if (props.isEmpty()) return state;
        for (String prop : props.split(",")) {
            String[] kv = prop.split("=", 2);
            Property<?> property = state.getBlock().getStateDefinition().getProperty(kv[0]);
            if (property == null) throw new BadLine(kv[0] + " is not a property of " + id(state.getBlock()));
            state = set(state, property, kv[1]);
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState set(BlockState state, Property<T> property, String value) {
        T v = property.getValue(value).orElseThrow(() -> new BadLine(value + " is not a value of " + property.getName()));
        return state.setValue(property, v);
    }

    private void look(BlockPos pos, Direction face) {
        lookAt(pos, face);
        sync();
        print("looking at the " + face.getName() + " face of " + describe(pos));
    }

    /** Puts the player three blocks out from the clicked face, looking back into it. */
    private void lookAt(BlockPos pos, Direction face) {
        Vec3 at = Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(3));
        player.setPos(at.x, at.y - player.getEyeHeight(), at.z);
        Direction look = face.getOpposite();
        player.setXRot(look == Direction.DOWN ? 90 : look == Direction.UP ? -90 : 0);
        player.setYRot(look.getAxis().isHorizontal() ? look.toYRot() : 0);
    }
}
