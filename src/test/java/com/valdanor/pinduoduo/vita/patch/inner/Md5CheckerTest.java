package com.valdanor.pinduoduo.vita.patch.inner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * How an installed component is verified against its ".md5checker" list.
 */
@RunWith(RobolectricTestRunner.class)
public class Md5CheckerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void write(File file, String text) throws IOException {
        // Creates "js/" under the component directory, the path the list names.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The list is keyed by path relative to the component directory and gives the expected md5 and
     * a length of 5.
     */
    private static Md5Checker checker() {
        // md5("hello") = 5d41402abc4b2a76b9719d911017c592
        return new Gson().fromJson("{\"md5PackMap\":{\"js/a.js\":{\"md5\":\"5d41402abc4b2a76b9719d911017c592\",\"length\":5}}}",
                Md5Checker.class);
    }

    @Test
    public void filesMatchingTheListPassAndAChangedOneFails() throws IOException {
        File dir = folder.newFolder("comp");
        write(new File(dir, "js/a.js"), "hello");
        assertTrue(checker().validateMd5(dir).first);

        // Still 5 bytes, but a different md5.
        write(new File(dir, "js/a.js"), "hellO");
        Pair<Boolean, String> changed = checker().validateMd5(dir);
        assertFalse(changed.first);
        // The failure message names the file that did not match.
        assertTrue(changed.second.contains("js/a.js"));
        // the length check alone does not see a change that keeps the size
        assertTrue(checker().validateFileLength(dir).first);

        // 6 bytes against the listed 5.
        write(new File(dir, "js/a.js"), "hello!");
        assertFalse(checker().validateFileLength(dir).first);
    }

    @Test
    public void aMissingFileOrListFails() throws IOException {
        File dir = folder.newFolder("empty");
        // A listed file that is absent fails, and so does a checker with no list at all.
        assertFalse(checker().validateMd5(dir).first);
        assertFalse(new Md5Checker().validateMd5(dir).first);
    }
}
