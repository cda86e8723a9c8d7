package com.valdanor.pinduoduo.lifecycle;

import static org.junit.Assert.assertEquals;

import com.valdanor.pinduoduo.reporting.LocalCrashReports;
import com.valdanor.pinduoduo.reporting.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The startup report goes out, and then the caller's launch listener hears of the launch.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpReporterTest {

    private LocalServer server;

    @Before
    public void setUp() throws IOException {
        server = new LocalServer(request -> "{}");
        LocalCrashReports.start(RuntimeEnvironment.getApplication(), server.url("/cmt/s.webp"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theLaunchListenerHearsOfTheFirstLaunchAfterTheReport() {
        List<Object> launches = new ArrayList<>();

        StartUpReporter.reportStartUp((type, first) -> launches.addAll(Arrays.asList(type, first)), "cold", true);

        assertEquals(Arrays.asList("cold", true), launches);
    }
}
