// The stand-in game's part in applying mixins, as the mod loader's: started as a Java agent (-javaagent, see pom.xml) before
// any of the game's classes load, it boots the real Mixin library on host.MixinHost, adds the mixin configs that the
// mods' neoforge.mods.toml files name, and hands each class, as it is first loaded, to Mixin's transformer.
package host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.ext.Extensions;
import org.spongepowered.asm.mixin.transformer.ext.IExtension;
import org.spongepowered.asm.mixin.transformer.ext.ITargetClassContext;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.util.Annotations;

public final class MixinAgent {
    private static final Logger LOG = LoggerFactory.getLogger("host");
    /** Classes that are Mixin's and the host's own, or the libraries it runs on: never targets, and loaded while transforming. */
    private static final List<String> NOT_TARGETS = List.of("org/spongepowered/", "org/objectweb/", "org/slf4j/",
            "com/electronwill/", "host/Mixin", "java/", "javax/", "jdk/", "sun/", "com/sun/");
    private static IMixinTransformer transformer;

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        // Mixin takes its service by this name (its global property service is found through META-INF/services).
        System.setProperty("mixin.service", MixinHost.class.getName());
        MixinBootstrap.init();
        // The highest Java level this host lets mixin configs ask for (MixinHost's: the mod's class files' level).
        MixinEnvironment.CompatibilityLevel.MAX_SUPPORTED = MixinService.getService().getMaxCompatibilityLevel();
        for (String config : configs()) {
            Mixins.addConfiguration(config);
            LOG.info("Mixin config {} added", config);
        }
        // The loader moves Mixin through its phases once the configs are in; classes load in the default phase.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        transformer = MixinHost.transformers.createTransformer();
        // Says in the log which mixins each class got.
        ((Extensions) transformer.getExtensions()).add(new IExtension() {
            @Override
            public boolean checkActive(MixinEnvironment environment) {
                return true;
            }

            @Override
            public void preApply(ITargetClassContext context) {
            }

            @Override
            public void postApply(ITargetClassContext context) {
                // What a mixin merged into the class carries its name in @MixinMerged.
                Set<String> applied = new TreeSet<>();
                for (MethodNode method : context.getClassNode().methods) {
                    AnnotationNode merged = Annotations.getVisible(method, MixinMerged.class);
                    if (merged != null) applied.add(Annotations.getValue(merged, "mixin"));
                }
                for (String mixin : applied) LOG.info("Applied mixin {} to {}", mixin, context.getClassInfo().getClassName().replace('/', '.'));
            }

            @Override
            public void export(MixinEnvironment environment, String name, boolean force, ClassNode classNode) {
            }
        });
        // Classes are changed here as the JVM first defines them, through this agent; NeoForge's
        // loader instead has Mixin transform game and mod classes inside its own transforming
        // class loader, with no Java agent.
        instrumentation.addTransformer(new ClassFileTransformer() {
            // Classes loaded while Mixin works on another are left as they are.
            private final ThreadLocal<Boolean> busy = ThreadLocal.withInitial(() -> false);

            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || redefined != null || busy.get()) return null;
                for (String prefix : NOT_TARGETS) if (name.startsWith(prefix)) return null;
                busy.set(true);
                try {
                    String className = name.replace('/', '.');
                    byte[] out = transformer.transformClassBytes(className, className, bytes);
                    if (out == bytes || Arrays.equals(out, bytes)) return null;
                    return out;
                } catch (Throwable e) {
                    // The JVM would drop the error and load the class as it is: the log says so.
                    LOG.error("Mixin could not transform {}", name, e);
                    return null;
                } finally {
                    busy.set(false);
                }
            }
        });
    }

    /** The mixin configs of every mod on the class path, from the [[mixins]] entries of its META-INF/neoforge.mods.toml. */
    private static List<String> configs() throws Exception {
        List<String> configs = new ArrayList<>();
        for (URL toml : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            try (InputStream in = toml.openStream()) {
                Config mod = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
                List<Config> mixins = mod.getOrElse("mixins", List.of());
                for (Config mixin : mixins) configs.add(mixin.get("config"));
            }
        }
        return configs;
    }

    /**
     * Mixin's audit, as a host runs it once the game has started: each class a mixin targets that has not loaded yet
     * is loaded now, so every mixin is applied (and its failures seen) at the start.
     */
    public static void audit() {
        if (transformer != null) MixinEnvironment.getCurrentEnvironment().audit();
    }
}
