// The stand-in server's scheduler behind FoliaLib's PlatformScheduler. Sync tasks run when the
// server ticks; runAsync starts a daemon thread at once; async timers run their due runs on
// background threads during a tick, and the tick waits for them. A tick stands for 50 ms.
package standin;

import com.tcoded.folialib.enums.EntityTaskResult;
import com.tcoded.folialib.impl.PlatformScheduler;
import com.tcoded.folialib.wrapper.task.WrappedTask;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.entity.Entity;
import org.jetbrains.annotations.NotNull;

public class StandinScheduler implements PlatformScheduler {
    private final Logger logger;
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public StandinScheduler(Logger logger) {
        this.logger = logger;
    }

    private static class Task implements WrappedTask {
        final Runnable body;
        final boolean async;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(Runnable body, boolean async, long due, long period) {
            this.body = body;
            this.async = async;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    private synchronized Task schedule(Runnable body, boolean async, long delayTicks, long periodTicks) {
        // Tasks run only when tick() is called, never on their own as on a running server, and a
        // delay under 1 still waits one tick.
        Task task = new Task(body, async, currentTick + Math.max(1, delayTicks), periodTicks);
        tasks.add(task);
        return task;
    }

    private Task scheduleOnce(Consumer<WrappedTask> consumer, CompletableFuture<?> future, Object result) {
        Task[] holder = new Task[1];
        holder[0] = schedule(() -> {
            consumer.accept(holder[0]);
            complete(future, result);
        }, false, 1, 0);
        return holder[0];
    }

    @SuppressWarnings("unchecked")
    private static <T> void complete(CompletableFuture<T> future, Object result) {
        future.complete((T) result);
    }

    @Override
    public @NotNull CompletableFuture<Void> runNextTick(@NotNull Consumer<WrappedTask> consumer) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        scheduleOnce(consumer, future, null);
        return future;
    }

    @Override
    public @NotNull CompletableFuture<Void> runAsync(@NotNull Consumer<WrappedTask> consumer) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        // This task is never put in the list, so tick() never sees it; the body runs on a new
        // daemon thread of its own, started at once.
        Task task = new Task(null, true, 0, 0);
        Thread thread = new Thread(() -> {
            try {
                consumer.accept(task);
                future.complete(null);
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "An async task threw an exception", t);
                future.completeExceptionally(t);
            }
        }, "Standin-Async");
        thread.setDaemon(true);
        thread.start();
        return future;
    }

    @Override
    public @NotNull CompletableFuture<EntityTaskResult> runAtEntity(@NotNull Entity entity, @NotNull Consumer<WrappedTask> consumer) {
        CompletableFuture<EntityTaskResult> future = new CompletableFuture<>();
        // The entity is ignored: the consumer runs next tick even for a removed entity, and the
        // future always holds SUCCESS, where Folia's entity scheduler can report a retired entity.
        scheduleOnce(consumer, future, EntityTaskResult.SUCCESS);
        return future;
    }

    @Override
    public @NotNull WrappedTask runAtEntityLater(@NotNull Entity entity, @NotNull Runnable runnable, long delay) {
        return schedule(runnable, false, delay, 0);
    }

    @Override
    public @NotNull WrappedTask runTimerAsync(@NotNull Runnable runnable, long delay, long period, @NotNull TimeUnit unit) {
        return schedule(runnable, true, toTicks(delay, unit), Math.max(1, toTicks(period, unit)));
    }

    private static long toTicks(long time, TimeUnit unit) {
        return Math.max(1, unit.toMillis(time) / 50);
    }

    /** Advances one tick: runs the sync tasks due, then the due async timer runs, waiting for them. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
                Task task = it.next();
                if (task.cancelled) {
                    it.remove();
                } else if (task.due <= currentTick) {
                    due.add(task);
                    if (task.period > 0) {
                        task.due += task.period;
                    } else {
                        it.remove();
                    }
                }
            }
        }
        for (Task task : due) {
            if (task.async || task.cancelled) continue;
            try {
                task.body.run();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "A scheduled task threw an exception", t);
            }
        }
        // Unlike a running server, whose ticks never wait on async work, this tick joins every
        // async timer run it started, so a test sees their effects once tick() returns.
        List<Thread> threads = new ArrayList<>();
        for (Task task : due) {
            if (!task.async || task.cancelled) continue;
            Thread thread = new Thread(() -> {
                try {
                    task.body.run();
                } catch (Throwable t) {
                    logger.log(Level.SEVERE, "An async timer threw an exception", t);
                }
            }, "Standin-Async-Timer");
            thread.setDaemon(true);
            thread.start();
            threads.add(thread);
        }
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Drops every scheduled task (the server stops). */
    public synchronized void cancelAll() {
        for (Task task : tasks) task.cancel();
        tasks.clear();
    }
}
