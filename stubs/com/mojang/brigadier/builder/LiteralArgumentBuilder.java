// Stand-in for Brigadier's literal node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;

/**
 * Brigadier's constructor is protected and it has build(); this stub has neither.
 */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public boolean accepts(String word, CommandContext<S> context) {
        return word.equals(literal);
    }
}
