// Stand-in for FTB Library's NameMap: a fixed list of enum values, named by Enum.name() (matched ignoring case).
package dev.ftb.mods.ftblibrary.config;

public final class NameMap<E> {
    private final E[] values;

    private NameMap(E[] values) {
        this.values = values;
    }

    public static <E> Builder<E> of(E defaultValue, E[] values) {
        return new Builder<>(values);
    }

    /** The value whose name equals {@code name} ignoring case, or null when unknown. */
    public E get(String name) {
        for (E e : values) {
            if (((Enum<?>) e).name().equalsIgnoreCase(name)) {
                return e;
            }
        }
        return null;
    }

    public static final class Builder<E> {
        private final E[] values;

        private Builder(E[] values) {
            this.values = values;
        }

        public NameMap<E> create() {
            return new NameMap<>(values);
        }
    }
}
