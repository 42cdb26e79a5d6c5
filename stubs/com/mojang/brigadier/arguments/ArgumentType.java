// Stand-in for Brigadier's argument type: parses one word, or gives null when it does not fit.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    T parse(String word);
}
