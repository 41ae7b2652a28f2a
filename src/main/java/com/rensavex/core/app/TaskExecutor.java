/*
 * A process-wide singleton that passes every submitted Runnable to one BackgroundTask, created on
 * first use. executeAll submits the tasks one at a time in list order.
 */
package com.rensavex.core.app;

import com.rensavex.common.util.BackgroundTask;

import java.util.List;

public class TaskExecutor {
  private static volatile TaskExecutor instance;
  private BackgroundTask executor;

  private TaskExecutor() {
    this.executor = null;
  }

  public static TaskExecutor getInstance() {
    if (null == instance) {
      synchronized (TaskExecutor.class) {
        if (null == instance) {
          instance = new TaskExecutor();
        }
      }
    }
    return instance;
  }

  /**
   * synchronized so threads that race on first use still share a single BackgroundTask.
   */
  private synchronized BackgroundTask getExecutor() {
    if (null == executor) {
      executor = new BackgroundTask(1, 1);
    }
    return executor;
  }

  public void executeAll(List<Runnable> tasks) {
    // A null list is ignored.
    if (null != tasks) {
      for (Runnable r : tasks) {
        getExecutor().execute(r);
      }
    }
  }

  public void execute(Runnable task) {
    getExecutor().execute(task);
  }
}
