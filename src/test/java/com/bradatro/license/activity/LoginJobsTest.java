package com.bradatro.license.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bradatro.license.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void registrationAndManualVerificationOpenTheDashboard() throws Exception {
        AppTestSupport.verifiedInstall("9845022222", "1234");
        assertTrue(UILApplication.getBoolean(RuntimeEnvironment.getApplication(), "Successfulverification"));
    }
}
