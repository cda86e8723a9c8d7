package meco.core.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import garnolix.core.KernelHost;

/**
 * A downloaded core component is used only when all its parts check out; these are the ways an
 * incomplete one is refused, which leaves the app on the system WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class MecoComponentTest {

    private File dir;

    @Before
    public void writeComponent() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        KernelHost.initMeco(app);
        // The folder is named after the version the config declares, 1.2.0.
        dir = new File(app.getCacheDir(), "dex_1.2.0");
        dir.mkdirs();
        // Size 4 matches the four bytes of "abcd" that the poisoned-component test writes as the
        // apk.
        String config = "{\"pluginName\":\"meco.apk\",\"size\":4,\"md5\":\"a\",\"quickMd5\":\"b\","
                + "\"minApiLevel\":21,\"maxApiLevel\":99,\"semanticVersion\":\"1.2.0\",\"minMecoSDKVersion\":1}";
        write(new File(dir, DirMecoComponent.CONFIG), config);
    }

    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void componentWithoutItsApkIsRefused() {
        DirMecoComponent component = new DirMecoComponent(dir.getAbsolutePath());
        // The config alone makes the component exist, but the quick check refuses it without
        // meco.apk.
        assertTrue(component.isComponentExist());
        assertFalse(component.isAvailableQuick());
    }

    @Test
    public void poisonedComponentIsRefusedAndStaysSo() throws IOException {
        write(new File(dir, "meco.apk"), "abcd");
        DirMecoComponent component = new DirMecoComponent(dir.getAbsolutePath());
        // markIllegal writes the poison file, which keeps the component refused even with its apk
        // present.
        component.markIllegal();
        assertTrue(new File(dir, MecoComponent.POISON_FILE_NAME).exists());
        assertFalse(component.isAvailable());
    }
}
