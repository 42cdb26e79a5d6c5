// Stand-in for Minecraft's client: one instance, a queue of work for the main loop, the open
// screen, the connection, the local player, the chat hud and the texture manager.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public final class_338 chatHud = new class_338();
    public class_437 screen;
    private final class_634 connection;
    private final class_1060 textureManager = new class_1060();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(class_634 connection) {
        this.connection = connection;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued work, as the main loop does once a frame. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public void method_1507(class_437 screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, 427, 240);
    }

    public class_634 method_1562() {
        return connection;
    }

    public class_1060 method_1531() {
        return textureManager;
    }
}
