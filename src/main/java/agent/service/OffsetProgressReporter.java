/*
 * Progress callback for an install done in parts: each byte count is added to the bytes already
 * done and reported as a percentage of the overall target.
 */
package agent.service;

import java.util.function.LongConsumer;

/**
 * Reports install progress as {@code offset + bytes} out of {@code target}.
 */
public final class OffsetProgressReporter implements LongConsumer {

    public final int kind;
    public final RuntimeStatusUpdater sink;
    public final long offset;
    public final long target;

    public OffsetProgressReporter(RuntimeStatusUpdater sink, long offset, long target, int kind) {
      this.kind = kind;
      this.sink = sink;
      this.offset = offset;
      this.target = target;
    }

    @Override
    public void accept(long bytes) {
      // Both branches report in the same way under install_clis, so kind does not change the
      // result.
      switch (kind) {
        case 0:
          sink.updateProgress("install_clis", RuntimeInstaller.percent(offset + bytes, target));
          return;
        default:
          sink.updateProgress("install_clis", RuntimeInstaller.percent(offset + bytes, target));
          return;
      }
    }
  }
