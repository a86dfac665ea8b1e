// Stand-in for FTB Library's ConfigValue: one editable setting that holds its value and writes it back through its setter.
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;
import java.util.function.Function;

public abstract class ConfigValue<T> {
    private final String id;
    private final T defaultValue;
    private final Consumer<T> setter;
    private final Function<String, T> parser;
    private T value;
    private String nameKey = "";

    /** {@code parser} turns text into a value, or returns null when the text is not valid. */
    protected ConfigValue(String id, T value, T defaultValue, Consumer<T> setter, Function<String, T> parser) {
        this.id = id;
        this.value = value;
        this.defaultValue = defaultValue;
        this.setter = setter;
        this.parser = parser;
    }

    public String getId() {
        return id;
    }

    public T getValue() {
        return value;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public ConfigValue<T> setNameKey(String key) {
        nameKey = key;
        return this;
    }

    public String getNameKey() {
        return nameKey;
    }

    /** Parses {@code text}, stores it and passes it to the setter; false (and nothing changed) if unparsable. */
    public boolean setValueFromString(String text) {
        T parsed = text == null ? null : parser.apply(text);
        if (parsed == null) {
            return false;
        }
        value = parsed;
        if (setter != null) {
            setter.accept(parsed);
        }
        return true;
    }

    @Override
    public String toString() {
        return id + "=" + value;
    }
}
