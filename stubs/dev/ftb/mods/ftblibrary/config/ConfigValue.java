// Stand-in for FTB Library's ConfigValue: one editable setting that writes parsed text back through its setter.
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;
import java.util.function.Function;

public abstract class ConfigValue<T> {
    private final String id;
    private final Consumer<T> setter;
    private final Function<String, T> parser;

    /** {@code parser} turns text into a value, or returns null when the text is not valid. */
    protected ConfigValue(String id, Consumer<T> setter, Function<String, T> parser) {
        this.id = id;
        this.setter = setter;
        this.parser = parser;
    }

    public String getId() {
        return id;
    }

    public ConfigValue<T> setNameKey(String key) {
        return this;
    }

    /** Parses {@code text} and passes it to the setter; false (and nothing changed) if unparsable. */
    public boolean setValueFromString(String text) {
        T parsed = parser.apply(text);
        if (parsed == null) {
            return false;
        }
        setter.accept(parsed);
        return true;
    }
}
