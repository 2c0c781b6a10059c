// Stand-in for the host (Minecraft/NeoForge), not the real class.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers commands under a nameless root and runs a line by walking it word by word, where
 * Brigadier instead tries every branch and allows quoted or greedy arguments with spaces.
 */
public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Walks the input word by word down the tree and runs the command of the node where it ends. */
    public int execute(String input, S source) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        Map<String, Object> arguments = new HashMap<>();
        for (String word : input.trim().split(" +")) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (child.getRequirement().test(source) && child.accepts(word, arguments)) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
