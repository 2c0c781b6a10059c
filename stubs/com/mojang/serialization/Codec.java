// Stand-in for the host (Minecraft/NeoForge), not the real class.
package com.mojang.serialization;

import java.util.function.Function;

/** Turns a value into its saved string form and back. */
public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {
        @Override
        public String encode(String value) {
            return value;
        }

        @Override
        public String decode(String encoded) {
            return encoded;
        }
    };

    String encode(A value);

    A decode(String encoded);

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public String encode(S value) {
                return self.encode(from.apply(value));
            }

            @Override
            public S decode(String encoded) {
                return to.apply(self.decode(encoded));
            }
        };
    }
}
