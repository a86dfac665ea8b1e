// Stand-in for FTB Library's EnumConfig: a choice among a NameMap's values, parsed by name ignoring case.
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;

public class EnumConfig<E> extends ConfigValue<E> {
    /** A null {@code value} falls back to the NameMap's default, which is also this entry's default. */
    public EnumConfig(String id, E value, Consumer<E> setter, NameMap<E> nameMap) {
        super(id, value == null ? nameMap.defaultValue : value, nameMap.defaultValue, setter, nameMap::get);
    }
}
