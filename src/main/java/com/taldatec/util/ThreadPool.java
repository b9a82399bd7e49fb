package com.taldatec.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed number of named daemon threads that run the tasks given to it in turn.
 */
public class ThreadPool {

  private ExecutorService executor;

  private ThreadPool(final String name, int size) {
    final AtomicInteger counter = new AtomicInteger();
    executor = Executors.newFixedThreadPool(size, new ThreadFactory() {
      public Thread newThread(Runnable r) {
        Thread t = new Thread(r, name + "." + counter.getAndIncrement());
        t.setDaemon(true);
        return t;
      }
    });
  }

  public static ThreadPool create(String name, int size) {
    return new ThreadPool(name, size);
  }

  /**
   * Runs the task on the next free thread; it waits in line while all threads are busy.
   */
  public void execute(Runnable task) {
    executor.execute(task);
  }

  public void stop() {
    executor.shutdown();
  }
}
