// Stand-in for FTB Library's NameMap: a fixed list of values with a default, named by Enum.name() (matched ignoring case).
package dev.ftb.mods.ftblibrary.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class NameMap<E> {
    public final E defaultValue;
    public final List<E> values;

    private NameMap(E defaultValue, List<E> values) {
        this.defaultValue = defaultValue;
        this.values = values;
    }

    public static <E> Builder<E> of(E defaultValue, E[] values) {
        return new Builder<>(defaultValue, values);
    }

    /** The value whose name equals {@code name} ignoring case, or null when unknown. */
    public E get(String name) {
        if (name != null) {
            for (E e : values) {
                if (getName(e).equalsIgnoreCase(name)) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Enum.name() for enum constants, otherwise String.valueOf. */
    public String getName(E value) {
        return value instanceof Enum<?> en ? en.name() : String.valueOf(value);
    }

    public static final class Builder<E> {
        private final E defaultValue;
        private final E[] values;

        private Builder(E defaultValue, E[] values) {
            this.defaultValue = defaultValue;
            this.values = values.clone();
        }

        public NameMap<E> create() {
            return new NameMap<>(defaultValue, Collections.unmodifiableList(Arrays.asList(values.clone())));
        }
    }
}
