// Stand-in for Minecraft's chat Component: literal and translatable text, resolved by getString().
package net.minecraft.network.chat;

public interface Component {

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** The plain text of this component and its siblings, translated in the current language. */
    String getString();

    MutableComponent copy();
}
