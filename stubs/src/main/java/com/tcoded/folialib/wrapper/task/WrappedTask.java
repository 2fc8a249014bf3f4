// Stand-in for FoliaLib's WrappedTask: a scheduled task.
package com.tcoded.folialib.wrapper.task;

public interface WrappedTask {
    void cancel();

    boolean isCancelled();
}
