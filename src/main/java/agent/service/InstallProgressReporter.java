/*
 * Turns each byte count reported during an install into a percentage of the fixed target and posts
 * it to the status sink under the install_clis step.
 */
package agent.service;

import java.util.function.LongConsumer;

public final class InstallProgressReporter implements LongConsumer {

    public final RuntimeStatusUpdater sink;
    public final long target;

    public InstallProgressReporter(RuntimeStatusUpdater sink, long target) {
      this.sink = sink;
      this.target = target;
    }

    @Override
    public void accept(long bytes) {
      sink.updateProgress("install_clis", RuntimeInstaller.percent(bytes, target));
    }
  }
