// Stand-in for FTB Library's ConfigGroup: a named tree of subgroups and values.
package dev.ftb.mods.ftblibrary.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class ConfigGroup {
    private final Map<String, ConfigGroup> subgroups = new LinkedHashMap<>();
    private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

    public ConfigGroup(String id) {
    }

    /** The subgroup with this id, created on first request. */
    public ConfigGroup getOrCreateSubgroup(String id) {
        return subgroups.computeIfAbsent(id, ConfigGroup::new);
    }

    public ConfigGroup getSubgroup(String id) {
        return subgroups.get(id);
    }

    public ConfigGroup setNameKey(String key) {
        return this;
    }

    /**
     * Unlike FTB Library, the current and default values are dropped here and in addEnum, and only
     * the setter is kept.
     */
    public ConfigValue<Boolean> addBool(String id, boolean value, Consumer<Boolean> setter, boolean defaultValue) {
        return put(new BooleanConfig(id, setter));
    }

    public <E> ConfigValue<E> addEnum(String id, E value, Consumer<E> setter, NameMap<E> nameMap) {
        return put(new EnumConfig<>(id, setter, nameMap));
    }

    public ConfigValue<?> getValue(String id) {
        return values.get(id);
    }

    private <V extends ConfigValue<?>> V put(V value) {
        values.put(value.getId(), value);
        return value;
    }
}
