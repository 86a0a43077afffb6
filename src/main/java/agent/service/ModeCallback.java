package agent.service;

/** Receives the level ("off", "ask" or "full") picked in DialogHelper's dialog. */
public interface ModeCallback {
    void onModeSelected(String mode);
  }
