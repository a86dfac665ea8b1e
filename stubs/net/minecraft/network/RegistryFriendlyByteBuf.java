// Stand-in for Minecraft's RegistryFriendlyByteBuf: here just a FriendlyByteBuf (no registry access).
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {}

    public RegistryFriendlyByteBuf(byte[] bytes) { super(bytes); }
}
