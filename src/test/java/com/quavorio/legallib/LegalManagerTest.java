/*
 * Tests legal consent and document lookup against a per-test copy of the cloud files. Each test
 * copies stubs/cloud into a temporary folder, points the cloud.dir property at it and restarts
 * VendorCloud, so a test can edit or withhold files without touching the originals. Teardown
 * clears the property and restarts the server on its default directory. LegalManager.init fetches
 * in the background, so the tests poll with await until privacy content appears.
 */
package com.quavorio.legallib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.quavorio.host.cloud.VendorCloud;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Legal consent and documents against the cloud stand-in (a copy of stubs/cloud per test). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the rules alone, without the app's start-up
public class LegalManagerTest {
  private static final String URL = "https://storage.vendor.example/release/legal/android2/legal_global.json";
  /**
   * DIR is the URL's path without the file name, and it is also where the copied files sit under
   * the temporary root.
   */
  private static final String DIR = "storage.vendor.example/release/legal/android2/";

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final Context ctx = RuntimeEnvironment.getApplication();
  private File cloud;

  @Before
  public void cloudUp() throws Exception {
    // TemporaryFolder gives each test a fresh, empty root, so edits made in one test never reach
    // another.
    cloud = tmp.getRoot();
    Path from = Paths.get("stubs/cloud");
    // Files.walk returns a stream that must be closed, hence the try-with-resources; casting to
    // Iterable allows a for-each that can throw IOException. Each file's parent directories are
    // created before the copy.
    try (var files = Files.walk(from)) {
      for (Path p : (Iterable<Path>) files::iterator) {
        if (Files.isRegularFile(p)) {
          Path to = cloud.toPath().resolve(from.relativize(p));
          Files.createDirectories(to.getParent());
          Files.copy(p, to);
        }
      }
    }
    // The property is set before the restart, so the server started next serves this copy.
    System.setProperty("cloud.dir", cloud.getPath());
    VendorCloud.start();
  }

  @After
  public void cloudBack() throws Exception {
    // Clearing the property before restarting returns the server to the default files for later
    // test classes.
    System.clearProperty("cloud.dir");
    VendorCloud.start();
  }

  @Test
  public void consentIsNeededForANewVersionOnly() throws Exception {
    LegalManager.INSTANCE.init(ctx, URL, "4.0.0");
    // Privacy content turning non-empty is the sign that the background fetch has finished.
    await(() -> !privacy("en").isEmpty());
    assertTrue(LegalManager.INSTANCE.isNewVersionAvailable(ctx));
    LegalManager.INSTANCE.acceptNewVersion(ctx);
    assertFalse(LegalManager.INSTANCE.isNewVersionAvailable(ctx));

    // A second init with the same version finds the acceptance stored, so no consent is asked for.
    LegalManager.INSTANCE.init(ctx, URL, "4.0.0");
    assertFalse(LegalManager.INSTANCE.isNewVersionAvailable(ctx));

    File json = new File(cloud, DIR + "legal_global.json");
    // The replace only matches the exact spacing of the "version" entry. If the file were written
    // differently nothing would change, and the await below would fail after about 5 s.
    Files.writeString(json.toPath(), Files.readString(json.toPath()).replace("\"version\": \"4.0.0\"", "\"version\": \"4.1.0\""));
    LegalManager.INSTANCE.init(ctx, URL, "4.0.0");
    await(() -> LegalManager.INSTANCE.isNewVersionAvailable(ctx));
  }

  @Test
  public void documentsComeInTheAppLanguageOrEnglish() throws Exception {
    LegalManager.INSTANCE.init(ctx, URL, "4.0.0");
    await(() -> !privacy("en").isEmpty());
    // The EULA comes back as the file's text, while privacy (below) comes back as a URL. "fr" and
    // "ja" have no documents of their own and fall back to the English ones.
    assertEquals(Files.readString(new File(cloud, DIR + "eula_de.txt").toPath()), eula("de"));
    assertEquals(Files.readString(new File(cloud, DIR + "eula_en.txt").toPath()), eula("fr"));
    assertEquals("https://" + DIR + "privacy_de.html", privacy("de"));
    assertEquals("https://" + DIR + "privacy_en.html", privacy("ja"));
  }

  @Test
  public void cloudDownServesTheStoredCopy() throws Exception {
    LegalManager.INSTANCE.init(ctx, URL, "4.0.0");
    await(() -> !privacy("en").isEmpty());
    String text = eula("en");
    // With the server stopped, the refetch fails, and the edited file must not show up. The 300 ms
    // sleep gives the failed fetch time to finish before the stored copy is read.
    VendorCloud.stop();
    Files.writeString(new File(cloud, DIR + "eula_en.txt").toPath(), "changed");
    LegalManager.INSTANCE.init(ctx, URL, "4.0.0");
    Thread.sleep(300);
    assertEquals(text, eula("en"));
    assertEquals("https://" + DIR + "privacy_en.html", privacy("en"));
  }

  private String eula(String lang) {
    // The locale carries only a language, so lookup is by language alone.
    return LegalManager.INSTANCE.getLegalFileContent(ctx, LegalConfig.Type.EULA, new Locale(lang, "", ""));
  }

  private String privacy(String lang) {
    return LegalManager.INSTANCE.getLegalFileContent(ctx, LegalConfig.Type.PRIVACY, new Locale(lang, "", ""));
  }

  private static void await(BooleanSupplier done) throws InterruptedException {
    // Polls up to 100 times 50 ms, about 5 s. The final assertTrue turns a timeout into a failure.
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(done.getAsBoolean());
  }
}
