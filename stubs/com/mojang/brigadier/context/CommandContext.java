// Stand-in for Brigadier's command context: the parsed arguments.
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

public class CommandContext<S> {
    public final Map<String, Object> arguments = new HashMap<>();
}
