// Stand-in for NeoForge's loader and Architectury's build plugin: a Java agent that boots
// sponge-mixin, applies the mod's mixin config (named in META-INF/neoforge.mods.toml) as classes
// load, and rewrites @ExpectPlatform methods to call their NeoForge implementation.
package host.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent implements ClassFileTransformer {

    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern CONFIG_LINE = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"");

    /** Internal-name prefixes of classes that are never transformed. */
    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/",
        "org/spongepowered/", "org/objectweb/asm/", "it/unimi/dsi/fastutil/",
        "org/junit/", "org/opentest4j/", "org/apiguardian/", "com/google/gson/",
        "net/neoforged/bus/", "host/loader/",
    };

    /** Invalid class bytes: the JVM then fails the class load instead of loading it unchanged. */
    private static final byte[] BROKEN = {0, 0, 0, 0};

    private final IMixinTransformer mixins;

    private MixinAgent(IMixinTransformer mixins) {
        this.mixins = mixins;
    }

    public static void premain(String args, Instrumentation instrumentation) {
        try {
            // A @Mixin target class that is missing fails like a missing injection target,
            // instead of a warning and a mixin silently left out.
            if (System.getProperty("mixin.debug.strict.targets") == null) {
                System.setProperty("mixin.debug.strict.targets", "true");
            }
            MixinBootstrap.init();
            for (String config : findMixinConfigs()) {
                Mixins.addConfiguration(config);
            }
            // The side is always CLIENT here, while NeoForge sets it from whether the game runs as
            // a client or as a dedicated server.
            MixinEnvironment.getDefaultEnvironment().setSide(Side.CLIENT);
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, Phase.INIT);
            gotoPhase.invoke(null, Phase.DEFAULT);
            AgentMixinService service = (AgentMixinService) MixinService.getService();
            instrumentation.addTransformer(new MixinAgent(service.createTransformer()));
        } catch (Throwable t) {
            System.err.println("[loader] The stand-in loader failed to start:");
            t.printStackTrace(System.err);
            System.exit(1);
        }
    }

    /** The config = "..." values of every [[mixins]] block in every neoforge.mods.toml. */
    private static List<String> findMixinConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources(MODS_TOML))) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                boolean inMixins = false;
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    String trimmed = line.trim();
                    if (trimmed.startsWith("[")) {
                        inMixins = trimmed.equals("[[mixins]]");
                        continue;
                    }
                    Matcher matcher = CONFIG_LINE.matcher(line);
                    if (inMixins && matcher.find() && !configs.contains(matcher.group(1))) {
                        configs.add(matcher.group(1));
                    }
                }
            }
        }
        if (configs.isEmpty()) {
            System.err.println("[loader] No [[mixins]] config found in " + MODS_TOML + "; no mixins are applied");
        }
        return configs;
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
            ProtectionDomain domain, byte[] bytes) {
        if (className == null || classBeingRedefined != null || isSkipped(className)) {
            return null;
        }
        try {
            byte[] rewritten = ExpectPlatformRewriter.rewrite(bytes);
            byte[] input = rewritten != null ? rewritten : bytes;
            String name = className.replace('/', '.');
            byte[] output = mixins.transformClassBytes(name, name, input);
            return output == bytes ? null : output;
        } catch (Throwable t) {
            System.err.println("[loader] Transforming " + className + " failed; its class load will fail:");
            t.printStackTrace(System.err);
            return BROKEN;
        }
    }

    private static boolean isSkipped(String className) {
        for (String prefix : SKIPPED) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
