/*
 * Prints two BuildInfo objects to standard output: the one getInstance returns, and the one
 * loadOrDefault gives for a resource path that is not on the classpath, so loaded values and
 * fallback values appear side by side.
 */
import net.zalvanor.buildinfo.BuildInfo;

/**
 * A caller of the library: prints the build info of its own META-INF/buildinfo.json, then the defaults.
 */
public class Example {

  public static void main(String[] args) {
    print("getInstance()", BuildInfo.getInstance());
    print("loadOrDefault(\"META-INF/missing.json\")", BuildInfo.loadOrDefault("META-INF/missing.json"));
  }

  /**
   * Prints each section's individual getters and then that section's toString in parentheses, so
   * both forms can be compared.
   */
  private static void print(String title, BuildInfo info) {
    System.out.println(title + ": " + info);
    System.out.println("  project: " + info.getProject().getName() + " " + info.getProject().getVersion()
        + " (" + info.getProject() + ")");
    System.out.println("  git: " + info.getGit().getRepository() + " " + info.getGit().getReference()
        + " " + info.getGit().getCommit() + " short " + info.getGit().getCommitShort()
        + " dirty " + info.getGit().isDirty() + " (" + info.getGit() + ")");
    System.out.println("  build: " + info.getBuild().getTimestamp() + " #" + info.getBuild().getNumber()
        + " " + info.getBuild().getTrigger() + " (" + info.getBuild() + ")");
  }
}
