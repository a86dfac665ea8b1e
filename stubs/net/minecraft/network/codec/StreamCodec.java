// Stand-in for Minecraft's net.minecraft.network.codec.StreamCodec: a paired encoder/decoder for a buffer type B.
package net.minecraft.network.codec;

import java.util.Objects;

public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    @Override V decode(B buf);

    @Override void encode(B buf, V value);

    /** Builds a codec from an encoder and a decoder, e.g. StreamCodec.of(MyPacket::write, MyPacket::read). */
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        Objects.requireNonNull(encoder, "encoder");
        Objects.requireNonNull(decoder, "decoder");
        return new StreamCodec<>() {
            @Override public V decode(B buf) { return decoder.decode(buf); }
            @Override public void encode(B buf, V value) { encoder.encode(buf, value); }
        };
    }
}
