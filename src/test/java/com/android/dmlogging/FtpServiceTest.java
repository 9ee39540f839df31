package com.android.dmlogging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.preference.PreferenceManager;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** FtpService uploads the log folder to the server that ftp_url names, on 127.0.0.1 here. */
@RunWith(RobolectricTestRunner.class)
public class FtpServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FtpServer server;
    private int port;
    private File upload;
    private File logs;

    @Before
    public void setUp() throws Exception {
        upload = tmp.newFolder("server", "up");
        // Where the Set tab commits with its default log file name, before the app was opened.
        logs = new File(Environment.getExternalStorageDirectory(), "syslog");
        logs.mkdirs();
        Files.write(new File(logs, "dmlog_0000_20261216").toPath(), new byte[] { 0, 1, 2, (byte) 255 });
        Files.write(new File(logs, "adblog_main.txt").toPath(), "main buffer\n".getBytes("UTF-8"));

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("secret");
        user.setHomeDirectory(upload.getParent());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        port = factory.getListener("default").getPort();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private FtpService runService() throws Exception {
        final FtpService service = Robolectric.buildService(FtpService.class).create()
                .startCommand(0, 1).get();
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean met() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
        return service;
    }

    @Test
    public void uploadsEachLogFileAndStops() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ftp_url", "ftp://tester:secret@127.0.0.1:" + port + "/up/").commit();
        assertTrue(shadowOf(runService()).isStoppedBySelf());
        String[] names = upload.list();
        Arrays.sort(names);
        assertEquals("[adblog_main.txt, dmlog_0000_20261216]", Arrays.toString(names));
        assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255 },
                Files.readAllBytes(new File(upload, "dmlog_0000_20261216").toPath()));
    }

    @Test
    public void withoutAnUrlUploadsNothing() throws Exception {
        assertTrue(shadowOf(runService()).isStoppedBySelf());
        assertEquals(0, upload.list().length);
    }
}
