package agent.service;

import com.mitara.ai.RuntimeService;

/** Shows the runtime's install steps in its notification. */
public final class RuntimeStatusUpdater {
    public final RuntimeService service;

    public RuntimeStatusUpdater(RuntimeService service) {
      this.service = service;
    }

    public void updateProgress(String step, int percent) {
      service.updateNotification(step + ": " + percent + "٪");
    }
  }
