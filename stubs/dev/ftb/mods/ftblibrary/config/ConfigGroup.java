// Stand-in for FTB Library's ConfigGroup: a named tree of subgroups and values, both kept in insertion order.
package dev.ftb.mods.ftblibrary.config;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class ConfigGroup {
    private final String id;
    private final Map<String, ConfigGroup> subgroups = new LinkedHashMap<>();
    private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
    private String nameKey = "";

    public ConfigGroup(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The subgroup with this id, created (and appended) on first request. */
    public ConfigGroup getOrCreateSubgroup(String id) {
        return subgroups.computeIfAbsent(id, ConfigGroup::new);
    }

    public ConfigGroup getSubgroup(String id) {
        return subgroups.get(id);
    }

    public ConfigGroup setNameKey(String key) {
        nameKey = key;
        return this;
    }

    public String getNameKey() {
        return nameKey;
    }

    public ConfigValue<Boolean> addBool(String id, boolean value, Consumer<Boolean> setter, boolean defaultValue) {
        return put(new BooleanConfig(id, value, setter, defaultValue));
    }

    public <E> ConfigValue<E> addEnum(String id, E value, Consumer<E> setter, NameMap<E> nameMap) {
        return put(new EnumConfig<>(id, value, setter, nameMap));
    }

    public ConfigValue<?> getValue(String id) {
        return values.get(id);
    }

    public Collection<ConfigValue<?>> getValues() {
        return Collections.unmodifiableCollection(values.values());
    }

    public Collection<ConfigGroup> getSubgroups() {
        return Collections.unmodifiableCollection(subgroups.values());
    }

    private <V extends ConfigValue<?>> V put(V value) {
        values.put(value.getId(), value);
        return value;
    }
}
