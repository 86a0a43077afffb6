package agent.service;

/** One permission kind: its group label, key, icon, title, description and offered levels. */
public final class SessionInfo {
    public final String group;
    public final String key;
    public final int iconRes;
    public final String title;
    public final String description;
    /** Comma-separated level names; the first is the level used while nothing is saved. */
    public final String levels;

    public SessionInfo(String group, String key, int iconRes, String title, String description, String levels) {
      this.group = group;
      this.key = key;
      this.iconRes = iconRes;
      this.title = title;
      this.description = description;
      this.levels = levels;
    }
  }
