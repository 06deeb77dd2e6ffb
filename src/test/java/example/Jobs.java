package example;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Runs a job of the example as the host does and returns what it printed. */
final class Jobs {
  private Jobs() {
  }

  static String run(String... args) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Any exit status but 0 fails the test, so run suits only jobs expected to succeed.
    assertEquals(0, Main.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8)));
    return bytes.toString(StandardCharsets.UTF_8);
  }

  static String file(String name, String text) throws Exception {
    // Each call gets its own directory, so tests can reuse a name such as a.sql without clashing.
    Path dir = Files.createTempDirectory("sql");
    return Files.writeString(dir.resolve(name), text).toString();
  }
}
