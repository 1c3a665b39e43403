/*
 * Robolectric tests of MainActivity's startup: copying the bundled words database into the app's
 * databases folder, removing outdated database files while keeping the user data file and
 * unrelated files, and loading the web page. They also check that an existing copy is not
 * overwritten, that a failed copy leaves no file, that a missing asset folder changes nothing, and
 * that the manifest declares and requests its signature permission. Each test works in a fixed
 * databases folder, and the After method empties and removes that folder afterwards.
 */
package com.fenverix.loxo.korean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String DB = "words_2.2.0.sqlite";
    final File dir = new File("/data/data/com.fenverix.loxo.korean/databases");

    @After
    public void clear() {
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
    }

    MainActivity start() {
        // Only the parent folder is created here, so in the first test the databases folder comes
        // from write() before start().
        dir.getParentFile().mkdirs();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    File write(String name, String text) throws Exception {
        dir.mkdirs();
        return Files.write(new File(dir, name).toPath(), text.getBytes()).toFile();
    }

    @Test
    public void startCopiesDatabaseRemovesOutdatedAndLoadsPage() throws Exception {
        File old = write("words_2.1.0.sqlite", "old");
        File user = write(MainActivity.user_data, "user");
        File other = write("notes.txt", "other");
        MainActivity activity = start();
        // The copy must match the asset in the source tree byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/www/data", DB).toPath()),
                Files.readAllBytes(new File(dir, DB).toPath()));
        assertFalse(old.exists());
        assertTrue(user.exists() && other.exists());
        // The WebView is looked up by the fixed id 100.
        assertEquals("file:///android_asset/www/index.html",
                shadowOf(activity.<android.webkit.WebView>findViewById(100)).getLastLoadedUrl());
    }

    @Test
    public void existingDatabaseIsNotOverwritten() throws Exception {
        MainActivity activity = start();
        File copy = write(DB, "kept");
        File existing = activity.getDatabasePath(DB);
        existing.getParentFile().mkdirs();
        existing.createNewFile();
        activity.prepareDatabase();
        assertEquals("kept", Files.readString(copy.toPath()));
    }

    @Test
    public void failedCopyLeavesNoFile() throws Exception {
        MainActivity activity = start();
        File db = new File(dir, DB);
        db.delete();
        // Linking the target to /dev/full makes every write fail with a no-space error, so the
        // copy fails partway.
        Files.createSymbolicLink(db.toPath(), new File("/dev/full").toPath());
        activity.prepareDatabase();
        assertFalse(db.exists());
    }

    @Test
    public void missingAssetFolderCopiesAndDeletesNothing() throws Exception {
        MainActivity activity = start();
        write("words_2.1.0.sqlite", "old");
        String[] before = dir.list();
        activity.copyFileOrDir("www/missing", dir.getPath() + "/");
        // Matching listings before and after show that nothing was copied and the outdated file
        // was not deleted.
        assertArrayEquals(before, dir.list());
    }

    @Test
    public void appDeclaresAndRequestsItsSignaturePermission() throws Exception {
        PackageManager pm = start().getPackageManager();
        String name = Manifest.permission.C2D_MESSAGE;
        // The permission must be declared with signature protection as well as requested.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, pm.getPermissionInfo(name, 0).getProtection());
        String[] requested = pm.getPackageInfo(MainActivity.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(requested).contains(name));
    }
}
