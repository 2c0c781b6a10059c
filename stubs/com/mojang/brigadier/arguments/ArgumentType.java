// Stand-in for the host (Minecraft/NeoForge), not the real class.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
