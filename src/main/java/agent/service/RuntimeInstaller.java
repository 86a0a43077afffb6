package agent.service;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The runtime's files: nodeDir() holds activity.log, which the runtime's programs write to. */
public final class RuntimeInstaller {
    /** activity.log of the last runtime created; countOwnProcesses reads its length. */
    public static volatile File activityLog;

    public final Context context;

    public RuntimeInstaller(Context context) {
      this.context = context;
      activityLog = new File(nodeDir(), "activity.log");
    }

    public File nodeDir() {
      return new File(context.getFilesDir(), "node");
    }

    /** {running child processes of this app's process, length of activity.log}. */
    public static long[] countOwnProcesses() {
      long running = 0;
      try {
        String self = new File("/proc/self").getCanonicalFile().getName();
        File[] entries = new File("/proc").listFiles();
        for (File entry : entries == null ? new File[0] : entries) {
          if (!entry.getName().matches("\\d+")) {
            continue;
          }
          try {
            String stat = new String(Files.readAllBytes(new File(entry, "stat").toPath()), StandardCharsets.UTF_8);
            // After the command name in brackets come the state and the parent's pid.
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
            if (fields[1].equals(self) && !fields[0].equals("Z")) {
              running++;
            }
          } catch (IOException | RuntimeException gone) {
            // The process ended while it was read.
          }
        }
      } catch (IOException ignored) {
      }
      File log = activityLog;
      return new long[] {running, log == null ? 0 : log.length()};
    }

    /** done as a percentage of total: 0 when total is 0 or less, never below 0 or above 100. */
    public static int percent(long done, long total) {
      return total <= 0 ? 0 : (int) Math.max(0, Math.min(100, done * 100 / total));
    }
  }
