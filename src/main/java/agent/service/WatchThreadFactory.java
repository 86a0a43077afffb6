/*
 * Names every thread of the watchdog's scheduled executor nova-agent-watch.
 */
package agent.service;

import java.util.concurrent.ThreadFactory;

public final class WatchThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable task) {
      return new Thread(task, "nova-agent-watch");
    }
  }
