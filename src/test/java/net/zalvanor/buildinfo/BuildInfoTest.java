/*
 * Checks BuildInfo against test resources. getInstance must parse the test buildinfo.json so that
 * every getter and toString form matches, and must return the same object on each call.
 * loadOrDefault must fall back to placeholder values when the resource is absent, but throw when
 * the resource exists and cannot be read as build info.
 */
package net.zalvanor.buildinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZonedDateTime;
import org.junit.jupiter.api.Test;

class BuildInfoTest {

  @Test
  void getInstanceLoadsBuildInfoJsonOnce() {
    BuildInfo info = BuildInfo.getInstance();
    assertEquals("buildinfo-test", info.getProject().getName());
    assertEquals("1.2.3", info.getProject().getVersion());
    assertEquals("buildinfo-test 1.2.3", info.getProject().toString());
    assertEquals("https://example.com/buildinfo.git", info.getGit().getRepository());
    assertEquals("main", info.getGit().getReference());
    assertEquals("0123456789abcdef0123456789abcdef01234567", info.getGit().getCommit());
    // The short commit is the first seven characters of the full commit.
    assertEquals("0123456", info.getGit().getCommitShort());
    assertTrue(info.getGit().isDirty());
    assertEquals("main@0123456 (dirty)", info.getGit().toString());
    assertEquals(ZonedDateTime.parse("2026-12-01T10:15:30Z"), info.getBuild().getTimestamp());
    assertEquals(42, info.getBuild().getNumber());
    assertEquals("push", info.getBuild().getTrigger());
    assertEquals("#42 by push", info.getBuild().toString());
    // The whole-object form joins the project form, the git form and the build number, without the
    // trigger.
    assertEquals("buildinfo-test 1.2.3 main@0123456 (dirty) #42", info.toString());
    // This checks identity rather than equality: a second call must return the cached instance
    // instead of loading again.
    assertSame(info, BuildInfo.getInstance());
  }

  @Test
  void loadOrDefaultOfMissingResourceGivesDefaults() {
    BuildInfo info = BuildInfo.loadOrDefault("META-INF/missing.json");
    assertEquals("undefined", info.getProject().getName());
    assertEquals("undefined", info.getProject().getVersion());
    // With defaults, each section's toString and the whole object's toString are just "undefined"
    // rather than a join of the default fields.
    assertEquals("undefined", info.getProject().toString());
    assertEquals("undefined", info.getGit().getRepository());
    assertEquals("undefined", info.getGit().getReference());
    assertEquals("z".repeat(40), info.getGit().getCommit());
    assertEquals("zzzzzzz", info.getGit().getCommitShort());
    assertFalse(info.getGit().isDirty());
    assertEquals("undefined", info.getGit().toString());
    assertEquals(1, info.getBuild().getNumber());
    assertEquals("undefined", info.getBuild().getTrigger());
    assertEquals("undefined", info.getBuild().toString());
    assertEquals("undefined", info.toString());
  }

  @Test
  void loadOrDefaultOfResourceThatIsNotBuildInfoThrows() {
    assertThrows(RuntimeException.class, () -> BuildInfo.loadOrDefault("not-json.txt"));
    // A resource that exists but fails to load as build info must throw, unlike a missing one,
    // which yields defaults.
    assertThrows(RuntimeException.class, () -> BuildInfo.loadOrDefault("no-git.json"));
  }
}
