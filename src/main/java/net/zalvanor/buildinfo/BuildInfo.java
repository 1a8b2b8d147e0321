/*
 * Reads build metadata from a JSON resource and falls back to placeholder values when that
 * resource is absent. load copies the "project", "git" and "build" sections into three nested
 * holder classes. loadOrDefault turns load's null result for a missing resource into the default
 * from makeDefault. getInstance caches whichever result it gets first. Each holder's toString
 * returns the "as_string" text from its own section instead of building one from its fields.
 */
package net.zalvanor.buildinfo;

import com.grack.nanojson.JsonObject;
import com.grack.nanojson.JsonParser;

import java.io.InputStream;
import java.time.ZonedDateTime;

/**
 * Build-time information. Attempts to read META-INF/buildinfo.json.
 */
public class BuildInfo {

  public static class ProjectInfo {
    private String name;
    private String version;
    private String asString;

    public String getName() {
      return name;
    }

    public String getVersion() {
      return version;
    }

    @Override
    public String toString() {
      return asString;
    }
  }

  public static class GitInfo {
    private String repository;
    private String reference;
    private String commit;
    private boolean dirty;
    private String asString;

    public String getRepository() {
      return repository;
    }

    public String getReference() {
      return reference;
    }

    public String getCommit() {
      return commit;
    }

    /**
     * @return An abbreviated 7-character commit hash.
     */
    public String getCommitShort() {
      // Throws StringIndexOutOfBoundsException when the commit has fewer than seven characters.
      return commit.substring(0, 7);
    }

    /**
     * @return true if the working directory contained uncommitted changes.
     */
    public boolean isDirty() {
      return dirty;
    }

    @Override
    public String toString() {
      return asString;
    }
  }

  public static class BuildInfoInner {
    private ZonedDateTime timestamp;
    private int number;
    private String trigger;
    private String asString;

    public ZonedDateTime getTimestamp() {
      return timestamp;
    }

    public int getNumber() {
      return number;
    }

    public String getTrigger() {
      return trigger;
    }
    
    @Override
    public String toString() {
      return asString;
    }
  }

  private String asString;
  public ProjectInfo project;
  public GitInfo git;
  public BuildInfoInner build;

  public ProjectInfo getProject() {
    return project;
  }

  public GitInfo getGit() {
    return git;
  }

  public BuildInfoInner getBuild() {
    return build;
  }
  
  /**
   * Builds the fallback used when the resource cannot be found; every string field is "undefined"
   * except the commit.
   */
  private static BuildInfo makeDefault() {
    BuildInfo result = new BuildInfo();
    result.project = new ProjectInfo();
    result.project.name = "undefined";
    result.project.version = "undefined";
    result.project.asString = "undefined";
    
    result.git = new GitInfo();
    result.git.repository = "undefined";
    result.git.reference = "undefined";
    // Forty characters, the length of a full SHA-1 hash, so getCommitShort still returns seven
    // characters for the default.
    result.git.commit = "z".repeat(40);
    result.git.dirty = false;
    result.git.asString = "undefined";
    
    result.build = new BuildInfoInner();
    // Set when the default is created, so it records that moment rather than any build time.
    result.build.timestamp = ZonedDateTime.now();
    result.build.number = 1;
    result.build.trigger = "undefined";
    result.build.asString = "undefined";
    
    result.asString = "undefined";
    
    return result;
  }
  
  @Override
  public String toString() {
    return asString;
  }

  private static BuildInfo load(String resource) {
    try {
      // Resolved through the current thread's context class loader; a null stream means the
      // resource was not found.
      InputStream input = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
      if (input == null) {
        return null;
      }
      JsonObject parsed;
      // Try-with-resources on the existing variable closes the stream after parsing, including
      // when parsing throws.
      try (input) {
        parsed = JsonParser.object().from(input);
      }
      BuildInfo result = new BuildInfo();
             
      result.project = new ProjectInfo();
      // An exception raised while reading a section is wrapped by the catch below instead of
      // producing a default.
      final var project = parsed.getObject("project");
      result.project.name = project.getString("name");
      result.project.version = project.getString("version");
      result.project.asString = project.getString("as_string");
      result.git = new GitInfo();
      final var git = parsed.getObject("git");
      result.git.repository = git.getString("repository");
      result.git.reference = git.getString("reference");
      result.git.commit = git.getString("commit");
      // Falls back to false when the key is absent; the other fields have no fallback.
      result.git.dirty = git.getBoolean("dirty", false);
      result.git.asString = git.getString("as_string");
      result.build = new BuildInfoInner();
      final var build = parsed.getObject("build");
      // Expects ISO-8601 text with an offset and optional zone ID; other text throws
      // DateTimeParseException, which is then wrapped.
      result.build.timestamp = ZonedDateTime.parse(build.getString("timestamp"));
      result.build.number = build.getInt("number");
      result.build.trigger = build.getString("trigger");
      result.build.asString = build.getString("as_string");
      result.asString = parsed.getString("as_string");
      return result;
    } catch (Exception ex) {
      // Malformed JSON and I/O errors end up here, so only a missing resource leads to the
      // default.
      throw new RuntimeException(ex);
    }
  }

  private static BuildInfo instance;
  /**
   * @return An instance of BuildInfo loaded using the loadOrDefault method from the resource at META-INF/buildinfo.json.
   */
  public static BuildInfo getInstance() {
    // The first successful result is kept for all later calls. A load that throws leaves instance
    // null, so the next call tries again.
    if (instance == null) {
      instance = BuildInfo.loadOrDefault("META-INF/buildinfo.json");
    }
    return instance;
  }
  
  /**
   * Loads build info information from a given resource or returns a default instance if the resource could not be found.
   * @param resource the name of the resource to load JSON data from.
   * @return An instance of BuildInfo populated by the information given in the resource path given or a default instance if the resource was not found.
   */
  public static BuildInfo loadOrDefault(String resource) {
    BuildInfo result = BuildInfo.load(resource);
    // Null comes only from a missing resource, because load rethrows every other failure.
    if (result == null) {
      result = BuildInfo.makeDefault();
    }
    return result;
  }

}
