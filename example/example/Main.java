package example;

import com.intellij.ide.plugins.PluginManagerCore;

import java.io.PrintStream;
import java.util.*;

/** The host's part: starts the stand-in host, opens the given files and runs one job of the plug-in. */
public final class Main {
  private interface Job {
    void run(List<String> args, PrintStream out) throws Exception;
  }

  private static final Map<String, Job> JOBS = new LinkedHashMap<>();

  public static void main(String[] args) throws Exception {
    System.exit(run(args, System.out));
  }

  public static int run(String[] args, PrintStream out) throws Exception {
    PluginManagerCore.loadPlugins();
    Job job = args.length == 0 ? null : JOBS.get(args[0]);
    if (job == null) {
      out.println("usage: JOB ARGS...   jobs: " + String.join(", ", JOBS.keySet()));
      return 2;
    }
    job.run(Arrays.asList(args).subList(1, args.length), out);
    return 0;
  }
}
