// The stand-in host's part of the other mods that enter this one (JEI, EMI, Jade, KubeJS, ComputerCraft, Curios, the
// pollution mod, Sable, Ponder): each finds the mod's entry point the way that mod does and calls it; the console lines
// show what each got (syntax in README, "Running the stand-in game").
package host;

import com.endertech.minecraft.mods.adpother.init.Pollutants;
import com.ixtano.IxtaNo;
import com.ixtano.client.HeadphoneMuffle;
import com.ixtano.compat.sable.SableCompat;
import com.ixtano.content.headphones.HeadphoneWear;

import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.PeripheralCapability;
import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.SlotWidget;
import dev.emi.emi.registry.EmiRecorder;
import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.ryanhcode.sable.companion.SableCompanion;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.JeiRecorder;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.impl.JadeRecorder;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.fluids.FluidStack;

final class ModHosts {
    private static JeiRecorder jei;
    private static EmiRecorder emi;
    private static JadeRecorder jade;
    private static final Map<String, Object> KUBE_BINDINGS = new LinkedHashMap<>();
    private static final List<EventGroup> KUBE_GROUPS = new ArrayList<>();
    /** What the stand-in script's handlers were given since the console last asked. */
    private static final List<String> KUBE_FIRED = new ArrayList<>();

    private ModHosts() {
    }

    /** Each present mod enters this one as it would once the world is joined (recipes and scripts loaded). */
    static void start(ClientLevel clientLevel) {
        ModList mods = ModList.get();
        if (mods.isLoaded("adpother")) {
            // The pollution mod's gases are blocks of its own.
            for (Pollutants.BuiltIn gas : Pollutants.BuiltIn.values())
                Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("adpother", gas.name().toLowerCase(Locale.ROOT)), gas.get());
        }
        if (mods.isLoaded("jade")) {
            jade = new JadeRecorder();
            for (Class<?> type : annotated(WailaPlugin.class)) {
                String needs = type.getAnnotation(WailaPlugin.class).value();
                if (needs.isEmpty() || mods.isLoaded(needs)) jade.load((IWailaPlugin) create(type));
            }
        }
        if (mods.isLoaded("kubejs")) loadKubeJS();
        if (mods.isLoaded("jei")) {
            jei = new JeiRecorder();
            for (Class<?> type : annotated(JeiPlugin.class)) jei.load((IModPlugin) create(type));
        }
        if (mods.isLoaded("emi")) {
            emi = new EmiRecorder(clientLevel.getRecipeManager());
            for (Class<?> type : annotated(EmiEntrypoint.class)) emi.load((EmiPlugin) create(type));
        }
    }

    /**
     * The mod's classes that carry the annotation, found as the loader's scan of the mod file finds them: every class
     * file under the mod's package whose bytes name the annotation, then checked on the loaded class.
     */
    static List<Class<?>> annotated(Class<? extends Annotation> annotation) {
        String descriptor = "L" + annotation.getName().replace('.', '/') + ";";
        // Only this mod's own package is searched, while the loader's scan data covers every mod
        // file, so JEI, EMI and Jade plugins that other mods on the class path declare are never
        // found or loaded here.
        String root = IxtaNo.class.getPackageName().replace('.', '/');
        List<Class<?>> found = new ArrayList<>();
        try {
            Path base = Path.of(IxtaNo.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (FileSystem jar = Files.isDirectory(base) ? null : FileSystems.newFileSystem(base)) {
                Path top = jar == null ? base : jar.getPath("/");
                try (Stream<Path> files = Files.walk(top.resolve(root))) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                        if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(descriptor)) continue;
                        String name = top.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                        Class<?> type = Class.forName(name, false, ModHosts.class.getClassLoader());
                        if (type.isAnnotationPresent(annotation)) found.add(type);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("scanning the mod for @" + annotation.getSimpleName(), e);
        }
        return found;
    }

    private static Object create(Class<?> type) {
        try {
            return type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + type.getName(), e);
        }
    }

    /**
     * KubeJS reads kubejs.plugins.txt from each mod and makes the classes named there; their init runs at once, then
     * its script loading takes their event groups and bindings. The stand-in script listens to every event.
     */
    private static void loadKubeJS() {
        List<KubeJSPlugin> plugins = new ArrayList<>();
        try {
            for (URL url : java.util.Collections.list(ModHosts.class.getClassLoader().getResources("kubejs.plugins.txt"))) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        line = line.strip();
                        if (line.isEmpty() || line.startsWith("#")) continue;
                        // Only the first word of a line is used: any further words are ignored.
                        // KubeJS reads those words as conditions, such as mod ids that must be
                        // loaded, before it makes the plugin.
                        plugins.add((KubeJSPlugin) create(Class.forName(line.split("\\s+")[0])));
                    }
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("reading kubejs.plugins.txt", e);
        }
        plugins.forEach(KubeJSPlugin::init);
        for (KubeJSPlugin plugin : plugins) {
            plugin.registerEvents(KUBE_GROUPS::add);
            plugin.registerBindings(KUBE_BINDINGS::put);
        }
        for (EventGroup group : KUBE_GROUPS)
            for (EventHandler handler : group.getHandlers().values())
                handler.listen(event -> KUBE_FIRED.add(handler + " " + beanText(event)));
    }

    // ---- console lines

    /** Runs one of the mods' console lines (the first word names it). */
    static void line(String[] a, ServerLevel level, ServerPlayer player, ClientLevel clientLevel, LocalPlayer localPlayer,
                     Consumer<String> print) {
        switch (a[0]) {
            case "ponder" -> ponder(a.length > 1 ? ResourceLocation.parse(a[1])
                    : BuiltInRegistries.ITEM.getKey(player.getMainHandItem().getItem()), print);
            case "creative" -> creative(a.length > 1 ? a[1] : IxtaNo.MOD_ID + ":main", print);
            case "jei" -> jei(print);
            case "emi" -> emi(print);
            case "jade" -> jade(level, clientLevel, pos(a, 1), print);
            case "kubejs" -> kubejs(level, a.length >= 4 ? pos(a, 1) : null, print);
            case "cc" -> cc(level, pos(a, 1), a.length > 4 ? a[4] : "getEngine", a.length > 5 ? Direction.byName(a[5]) : null, print);
            case "curios" -> curios(player, localPlayer, a, print);
            case "pollution" -> pollution(level, pos(a, 1), print);
            case "sable" -> sable(level, a, print);
            default -> throw new Console.BadLine("not a mod line: " + a[0]);
        }
    }

    private static BlockPos pos(String[] a, int i) {
        if (a.length < i + 3) throw new Console.BadLine(a[0] + ": missing x y z (see README, \"Running the stand-in game\")");
        try {
            return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
        } catch (NumberFormatException e) {
            throw new Console.BadLine("not a position: " + String.join(" ", Arrays.copyOfRange(a, i, i + 3)));
        }
    }

    private static boolean absent(String mod, String name, String tag, Consumer<String> print) {
        if (ModList.get().isLoaded(mod)) return false;
        print.accept("[" + tag + "] " + name + " is not loaded (start with -Dhost.mods=" + mod + ")");
        return true;
    }

    /** Ponder's index for a component: each scene's title and text steps, in the language the game reads. */
    private static void ponder(ResourceLocation component, Consumer<String> print) {
        List<PonderScene> scenes = PonderIndex.getSceneAccess().compile(component);
        print.accept("[ponder] " + component + ": " + scenes.size() + " scene(s)");
        int n = 0;
        for (PonderScene scene : scenes) {
            long changes = scene.getSteps().stream().filter(s -> s.action() != null).count();
            print.accept("[ponder] " + ++n + ". " + tr(scene.langKey("header")) + " (" + scene.getId() + ", "
                    + scene.getTicks() + " ticks, " + changes + " world changes)");
            for (PonderScene.Text text : scene.getTexts()) print.accept("[ponder]    " + text.number + ": " + tr(text.key()));
        }
    }

    private static String tr(String key) {
        return Component.translatable(key).getString();
    }

    private static void creative(String tabId, Consumer<String> print) {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse(tabId));
        if (tab == null) throw new Console.BadLine("no creative tab " + tabId);
        List<String> ids = tab.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
        print.accept("[creative] " + tab.getDisplayName().getString() + " (" + tabId + "): " + ids.size() + " items");
        for (int i = 0; i < ids.size(); i += 10)
            print.accept("[creative]  " + String.join(", ", ids.subList(i, Math.min(ids.size(), i + 10))));
    }

    private static void jei(Consumer<String> print) {
        if (absent("jei", "JEI", "jei", print)) return;
        for (IRecipeCategory<?> category : jei.getCategories()) {
            List<Object> recipes = jei.getRecipes(category.getRecipeType());
            print.accept("[jei] " + category.getRecipeType().getUid() + " \"" + category.getTitle().getString() + "\": "
                    + recipes.size() + " recipes; catalysts: " + jei.getCatalysts(category.getRecipeType()).stream()
                    .map(c -> BuiltInRegistries.ITEM.getKey(c.asItem()).toString()).toList());
            for (Object recipe : recipes) {
                List<String> slots = JeiRecorder.layout(category, recipe).stream().map(s -> s.role.name().toLowerCase(Locale.ROOT)
                        + " @" + s.x + "," + s.y + " " + stacks(s.ingredients)).toList();
                print.accept("[jei]   " + String.join("; ", slots));
            }
        }
    }

    private static void emi(Consumer<String> print) {
        if (absent("emi", "EMI", "emi", print)) return;
        for (EmiRecipeCategory category : emi.getCategories()) {
            List<EmiRecipe> recipes = emi.getRecipes().stream().filter(r -> r.getCategory() == category).toList();
            print.accept("[emi] " + category.getId() + " \"" + category.getName().getString() + "\": " + recipes.size()
                    + " recipes; workstations: " + emi.getWorkstations(category).stream().map(w -> stacks(w.getEmiStacks())).toList());
            for (EmiRecipe recipe : recipes) {
                List<String> slots = EmiRecorder.widgets(recipe).stream().filter(w -> w instanceof SlotWidget)
                        .map(w -> (SlotWidget) w).map(s -> "slot @" + s.x + "," + s.y + " " + stacks(s.stack.getEmiStacks())
                                + (s.catalyst ? " catalyst" : "")).toList();
                print.accept("[emi]   " + recipe.getId() + ": " + String.join("; ", slots));
            }
        }
    }

    private static String stacks(Collection<?> stacks) {
        return stacks.stream().map(ModHosts::stackText).toList().toString();
    }

    private static String stackText(Object stack) {
        if (stack instanceof EmiIngredient ingredient && !(stack instanceof EmiStack)) return stacks(ingredient.getEmiStacks());
        if (stack instanceof EmiStack emiStack) stack = emiStack.getStack();
        if (stack instanceof ItemStack item) return (item.getCount() == 1 ? "" : item.getCount() + " ") + BuiltInRegistries.ITEM.getKey(item.getItem());
        if (stack instanceof FluidStack fluid) return fluid.getAmount() + " mB " + BuiltInRegistries.FLUID.getKey(fluid.getFluid());
        return String.valueOf(stack);
    }

    private static void jade(ServerLevel level, ClientLevel clientLevel, BlockPos pos, Consumer<String> print) {
        if (absent("jade", "Jade", "jade", print)) return;
        List<Component> lines = jade.tooltip(level, clientLevel, pos);
        if (lines.isEmpty()) print.accept("[jade] (no lines for " + BuiltInRegistries.BLOCK.getKey(clientLevel.getBlockState(pos).getBlock()) + ")");
        for (Component line : lines) print.accept("[jade] " + line.getString());
    }

    /** The script events fired since last asked; with a position, also what the binding's engineAt gives there. */
    private static void kubejs(ServerLevel level, BlockPos pos, Consumer<String> print) {
        if (absent("kubejs", "KubeJS", "kubejs", print)) return;
        print.accept("[kubejs] events: " + KUBE_GROUPS.stream().flatMap(g -> g.getHandlers().values().stream()).map(String::valueOf).toList()
                + "; bindings: " + KUBE_BINDINGS.keySet());
        KUBE_FIRED.forEach(fired -> print.accept("[kubejs] " + fired));
        if (KUBE_FIRED.isEmpty()) print.accept("[kubejs] (no events since last asked)");
        KUBE_FIRED.clear();
        if (pos == null) return;
        for (Map.Entry<String, Object> binding : KUBE_BINDINGS.entrySet()) {
            if (!(binding.getValue() instanceof Class<?> type)) continue;
            for (Method method : type.getMethods()) {
                if (!method.getName().equals("engineAt") || !Modifier.isStatic(method.getModifiers())) continue;
                print.accept("[kubejs] " + binding.getKey() + ".engineAt(" + pos.toShortString() + ") = " + invoke(method, null, level, pos));
            }
        }
    }

    private static Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(method.getName() + " threw", e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A script's view of an event object: its getters as properties (getPos() is pos), without the level. */
    private static String beanText(KubeEvent event) {
        List<String> props = new ArrayList<>();
        Arrays.stream(event.getClass().getMethods()).filter(m -> m.getParameterCount() == 0 && m.getDeclaringClass() != Object.class)
                .filter(m -> (m.getName().startsWith("get") || m.getName().startsWith("is")) && !m.getName().equals("getLevel"))
                .sorted(Comparator.comparing(Method::getName)).forEach(m -> {
                    String name = m.getName().replaceFirst("^(get|is)", "");
                    Object value = invoke(m, event);
                    props.add(Character.toLowerCase(name.charAt(0)) + name.substring(1) + "="
                            + (value instanceof BlockPos p ? p.toShortString().replace(" ", "") : value));
                });
        return String.join(" ", props);
    }

    /** A computer beside the block: wraps the peripheral there (as peripheral.wrap) and calls one of its Lua methods. */
    private static void cc(ServerLevel level, BlockPos pos, String name, Direction side, Consumer<String> print) {
        if (absent("computercraft", "ComputerCraft", "cc", print)) return;
        IPeripheral peripheral = level.getCapability(PeripheralCapability.get(), pos, side);
        if (peripheral == null) {
            print.accept("[cc] no peripheral at " + pos.toShortString() + " (peripheral.wrap gives nil)");
            return;
        }
        for (Method method : peripheral.getClass().getMethods()) {
            LuaFunction lua = method.getAnnotation(LuaFunction.class);
            if (lua == null || !(lua.value().length == 0 ? List.of(method.getName()) : List.of(lua.value())).contains(name)) continue;
            // The method is invoked with no arguments, so only Lua functions that take no
            // parameters can be called here; ComputerCraft passes the Lua arguments, and a
            // context, to methods that declare them.
            print.accept("[cc] " + peripheral.getType() + "." + name + "() = " + lua(invoke(method, peripheral)));
            return;
        }
        print.accept("[cc] error: no such method " + name + " on " + peripheral.getType());
    }

    private static String lua(Object value) {
        if (value == null) return "nil";
        if (value instanceof Map<?, ?> table) {
            List<String> entries = new ArrayList<>();
            table.forEach((k, v) -> entries.add(k + " = " + lua(v)));
            return "{ " + String.join(", ", entries) + " }";
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.4g", d);
        }
        return value instanceof String s ? "\"" + s + "\"" : String.valueOf(value);
    }

    /** Curios' screen: puts the item (or nothing) in the player's curio slot; Curios sends the slots to the client. */
    private static void curios(ServerPlayer player, LocalPlayer localPlayer, String[] a, Consumer<String> print) {
        if (absent("curios", "Curios", "curios", print)) return;
        if (a.length >= 3) {
            if (!a[2].equals("empty") && !BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(a[2]))) throw new Console.BadLine("no item " + a[2]);
            ItemStack stack = a[2].equals("empty") ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[2])));
            if (!CuriosApi.setEquipped(player, a[1], stack)) {
                print.accept("[curios] " + a[2] + " does not fit a " + a[1] + " slot");
                return;
            }
            // The client's copy is set directly here; Curios itself sends the server's change to
            // the client over the network.
            CuriosApi.setEquipped(localPlayer, a[1], stack);
            print.accept("[curios] " + a[1] + " slot: " + (stack.isEmpty() ? "empty" : stackText(stack)));
        }
        print.accept("[curios] worn: " + CuriosApi.getCuriosInventory(localPlayer).orElseThrow().getEquippedCurios().stream()
                .map(s -> stackText(s) + (CuriosRendererRegistry.getRenderer(s.getItem()).isPresent() ? " (drawn by its renderer)" : ""))
                .toList() + "; headphones worn: " + (HeadphoneWear.isWorn(localPlayer) ? "yes" : "no")
                + " (muffling " + (HeadphoneMuffle.worn() ? "on" : "off") + ")");
    }

    /** The gas a player would see around a block: the pollution mod's carbon and sulfur in the 7x7x7 cube around it. */
    private static void pollution(ServerLevel level, BlockPos pos, Consumer<String> print) {
        if (absent("adpother", "The pollution mod", "pollution", print)) return;
        long carbon = 0, sulfur = 0;
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-3, -3, -3), pos.offset(3, 3, 3))) {
            BlockState state = level.getBlockState(at);
            carbon += Pollutants.BuiltIn.CARBON.get().getCarriedPollutionAmount(state);
            sulfur += Pollutants.BuiltIn.SULFUR.get().getCarriedPollutionAmount(state);
        }
        print.accept("[pollution] carbon " + carbon + ", sulfur " + sulfur + " within 3 blocks of " + pos.toShortString());
    }

    /**
     * {@code sable x1 y1 z1 x2 y2 z2 dx dy dz} makes the box a sub-level carried by the offset; {@code sable clear}
     * removes them; {@code sable x y z} prints what the mod reads there through its Sable bridge.
     */
    private static void sable(ServerLevel level, String[] a, Consumer<String> print) {
        if (absent("sable", "Sable", "sable", print)) return;
        if (a.length >= 10) {
            BlockPos from = pos(a, 1), to = pos(a, 4), by = pos(a, 7);
            SableCompanion.SUB_LEVELS.add(new SableCompanion.SubLevel(
                    new BlockPos(Math.min(from.getX(), to.getX()), Math.min(from.getY(), to.getY()), Math.min(from.getZ(), to.getZ())),
                    new BlockPos(Math.max(from.getX(), to.getX()), Math.max(from.getY(), to.getY()), Math.max(from.getZ(), to.getZ())),
                    Vec3.atLowerCornerOf(by)));
            print.accept("[sable] sub-level " + SableCompanion.SUB_LEVELS.size() + ": " + from.toShortString() + " to "
                    + to.toShortString() + ", carried by " + by.toShortString());
        } else if (a.length == 2 && a[1].equals("clear")) {
            SableCompanion.SUB_LEVELS.clear();
            print.accept("[sable] no sub-levels");
        } else {
            BlockPos pos = pos(a, 1);
            print.accept("[sable] " + pos.toShortString() + ": " + (SableCompat.onStructure(level, pos) ? "on a sub-level" : "in the world")
                    + ", world block " + SableCompat.worldBlockPos(level, pos).toShortString()
                    + ", world y " + SableCompat.worldY(level, pos) + ", wet in world: " + (SableCompat.wetInWorld(level, pos) ? "yes" : "no"));
        }
    }
}
