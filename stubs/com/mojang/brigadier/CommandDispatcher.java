// Stand-in for Brigadier's dispatcher: walks the registered tree one space-separated word at a
// time and runs the command of the node it ends on.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>();
        List<ArgumentBuilder<S, ?>> nodes = roots;
        ArgumentBuilder<S, ?> node = null;
        int position = 0;
        for (String word : input.split(" ", -1)) {
            node = null;
            // This takes the first child in registration order that accepts the word and never
            // backtracks, whereas Brigadier prefers a matching literal over an argument.
            for (ArgumentBuilder<S, ?> candidate : nodes) {
                if (candidate.accepts(word, context)) {
                    node = candidate;
                    break;
                }
            }
            if (node == null) throw unknownOrIncomplete(input.substring(0, position));
            nodes = node.children;
            position += word.length() + 1;
        }
        if (node.command == null) throw unknownOrIncomplete(input);
        return node.command.run(context);
    }

    private static CommandSyntaxException unknownOrIncomplete(String readUpTo) {
        return new CommandSyntaxException("Unknown or incomplete command, see below for error: " + readUpTo + "<--[HERE]");
    }
}
