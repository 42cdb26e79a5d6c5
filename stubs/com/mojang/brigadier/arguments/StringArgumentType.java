// Stand-in for Brigadier's string argument: word() takes one unquoted word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        // An unknown name gives null here; Brigadier throws IllegalArgumentException.
        return (String) context.arguments.get(name);
    }

    @Override
    public String parse(String word) {
        return word.matches("[0-9A-Za-z_.+-]+") ? word : null;
    }
}
