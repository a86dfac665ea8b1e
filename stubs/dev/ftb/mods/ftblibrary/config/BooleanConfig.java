// Stand-in for FTB Library's BooleanConfig: accepts only "true"/"false", ignoring case.
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;

public class BooleanConfig extends ConfigValue<Boolean> {
    public BooleanConfig(String id, Consumer<Boolean> setter) {
        super(id, setter, BooleanConfig::parse);
    }

    private static Boolean parse(String text) {
        return "true".equalsIgnoreCase(text) ? Boolean.TRUE : "false".equalsIgnoreCase(text) ? Boolean.FALSE : null;
    }
}
