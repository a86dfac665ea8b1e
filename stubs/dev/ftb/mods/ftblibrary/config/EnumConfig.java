// Stand-in for FTB Library's EnumConfig: a choice among a NameMap's values, parsed by name ignoring case.
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;

public class EnumConfig<E> extends ConfigValue<E> {
    public EnumConfig(String id, Consumer<E> setter, NameMap<E> nameMap) {
        super(id, setter, nameMap::get);
    }
}
