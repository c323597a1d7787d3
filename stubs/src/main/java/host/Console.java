// The stand-in host's console: one line in, what the player would see out (syntax in README, "Running the stand-in game").
package host;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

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
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class Console {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final ClientLevel clientLevel;
    private final LocalPlayer localPlayer;
    private final CommandSourceStack source;
    private final Connection connection = new Connection();
    private final List<String> out = new ArrayList<>();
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

    /** Leaving the game: the client logs out, the server unloads its level and its world's config. */
    void stop() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        NetworkRegistry.disconnect();
        Minecraft.getInstance().setLevel(null, null);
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
            case "fill" -> fill(pos(need(a, 6), 1), a[4], num(a[5]), a.length > 6 ? face(a[6]) : null);
            case "redstone" -> redstone(pos(need(a, 5), 1), num(a[4]), a.length > 5 ? face(a[5]) : Direction.UP);
            case "motor" -> motor(pos(need(a, 5), 1), num(a[4]), a.length > 5 ? a[5] : "");
            case "tick" -> tick(a.length > 1 ? num(a[1]) : 1);
            case "goggles" -> goggles(pos(need(a, 4), 1), a.length > 4 && a[4].equals("sneak"));
            case "tooltip" -> tooltip(a);
            case "inventory" -> inventory();
            case "block" -> block(pos(need(a, 4), 1));
            case "quit" -> quit = true;
            default -> throw new BadLine("unknown command " + a[0]
                    + " (try /command, place, use, hold, useitem, break, fill, redstone, motor, tick, goggles, tooltip, inventory, block, quit)");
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
        ItemStack stack = new ItemStack(block.asItem());
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5)), face, pos, false);
        BlockPlaceContext context = new BlockPlaceContext(level, player, InteractionHand.MAIN_HAND, stack, hit);
        BlockState state = block.getStateForPlacement(context);
        if (state == null) {
            print("[error] " + id(block) + " cannot be placed there");
            return;
        }
        state = withProps(state, props);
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
        boolean bypass = player.isSecondaryUseActive() && holding;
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
        InteractionResult result = stack.getItem().useOn(context);
        if (placedAt != null && level.getBlockState(placedAt) != before
                && NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, placedAt, level.getBlockState(placedAt), state, player)).isCanceled()) {
            level.setBlock(placedAt, before, Block.UPDATE_ALL);
            return InteractionResult.FAIL;
        }
        return result;
    }

    private InteractionResult useInAir(InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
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
        if (a[i].equals("main") || a[i].equals("off")) hand = a[i++].equals("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        need(a, i + 1);
        ItemStack stack = a[i].equals("empty") ? ItemStack.EMPTY : new ItemStack(item(a[i]), a.length > i + 1 ? num(a[i + 1]) : 1);
        player.setItemInHand(hand, stack);
        print("holding " + hand.name().toLowerCase(Locale.ROOT) + ": " + stackText(stack));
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
        level.destroyBlock(pos, !player.isCreative(), player);
        sync();
        print("broke " + id(state.getBlock()) + " at " + pos.toShortString());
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
        for (int i = 0; i < n; i++) {
            server.tickServer();
            sync();
            clientLevel.tick();
            Minecraft.getInstance().tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
        print("ticked " + n + " (game time " + level.getGameTime() + ")");
    }

    /** Sends changed blocks to the client level: the state, and the block entity's update packet or, when new, its update tag. */
    private void sync() {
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
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, localPlayer, TooltipFlag.NORMAL);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, localPlayer, lines));
        for (Component c : lines) print("[tooltip] " + c.getString());
    }

    /** The block as the client has it, with a kinetic block's speed (what the debug screen would show). */
    private void block(BlockPos pos) {
        String text = describe(clientLevel, pos);
        if (clientLevel.getBlockEntity(pos) instanceof KineticBlockEntity kinetic)
            text += ", speed " + String.format(Locale.ROOT, "%.1f", kinetic.getSpeed()) + " rpm";
        print("[block] " + text);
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

    /** Puts the player three blocks out from the clicked face, looking back into it. */
    private void lookAt(BlockPos pos, Direction face) {
        Vec3 at = Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(3));
        player.setPos(at.x, at.y - player.getEyeHeight(), at.z);
        Direction look = face.getOpposite();
        player.setXRot(look == Direction.DOWN ? 90 : look == Direction.UP ? -90 : 0);
        player.setYRot(look.getAxis().isHorizontal() ? look.toYRot() : 0);
    }
}
