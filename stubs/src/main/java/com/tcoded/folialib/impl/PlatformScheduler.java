// Stand-in for FoliaLib's PlatformScheduler: sync tasks run on server ticks, async ones off the
// tick thread. Delays and periods given as longs without a unit are ticks.
package com.tcoded.folialib.impl;

import com.tcoded.folialib.enums.EntityTaskResult;
import com.tcoded.folialib.wrapper.task.WrappedTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.bukkit.entity.Entity;
import org.jetbrains.annotations.NotNull;

public interface PlatformScheduler {
    /** Runs the task on the next tick. */
    @NotNull CompletableFuture<Void> runNextTick(@NotNull Consumer<WrappedTask> consumer);

    /** Runs the task on a background thread, now. */
    @NotNull CompletableFuture<Void> runAsync(@NotNull Consumer<WrappedTask> consumer);

    /** Runs the task on the entity's next tick. */
    @NotNull CompletableFuture<EntityTaskResult> runAtEntity(@NotNull Entity entity, @NotNull Consumer<WrappedTask> consumer);

    /** Runs the task on the entity's thread after delay ticks. */
    @NotNull WrappedTask runAtEntityLater(@NotNull Entity entity, @NotNull Runnable runnable, long delay);

    /** Runs the task off the tick thread after delay, then every period. */
    @NotNull WrappedTask runTimerAsync(@NotNull Runnable runnable, long delay, long period, @NotNull TimeUnit unit);
}
