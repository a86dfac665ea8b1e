// Stand-in for Minecraft's HolderLookup: only the registry provider handed to writeData/readData.
package net.minecraft.core;

public interface HolderLookup {

    interface Provider {
        Provider EMPTY = new Provider() {
        };
    }
}
