/*
 * Checks the year report's download path against a local YearReportServer rooted in a cache
 * folder. The remote config is fetched, an archive is downloaded by FileDownloadTask, unpacked by
 * ZipTask and read back through ExploreConfig. It also checks that the loader's prepareData takes
 * a newer unpacked bundle after a config update, and that a download run without a listener does
 * not stop a later download of the same file. The server field is shared by the tests and stopped
 * after each one.
 */
package app.yearreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.explore.ChannelProvider;
import app.explore.ConfigUpdater;
import app.explore.ExploreFileUtils;
import app.explore.RemoteFetcher;
import app.explore.ZipListener;
import app.explore.ZipTask;
import app.explore.model.ExploreConfig;
import app.explore2.ExploreManager;
import app.yearreport2.YearReportUrls;
import download.DownloadListenerAdapter;
import download.FileDownloadTask;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import yearreport.server.YearReportServer;

/** The year report's config and bundle come from the server that the setting names. */
@RunWith(RobolectricTestRunner.class)
public class YearReportDownloadTest {
    /**
     * Set only by the tests that start a server; the update test leaves it null, which is why
     * stopServer checks for null.
     */
    private YearReportServer server;

    /**
     * Runs after every test, pass or fail, so a running server does not carry into the next test.
     */
    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Parent folders are created first because Files.write does not create them; an existing file
     * is overwritten.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void bundleIsFetchedFromTheConfiguredServerAndUnpacked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = new File(context.getCacheDir(), "server");
        // The remote config names version 3 under the key ver2, and the bundle files below are
        // placed under bundles/3 to match that version.
        write(new File(root, "remoteconfig.json"), "{\"ver2\":3}");
        write(new File(root, "bundles/3/config.json"), "{\"images\":{\"cover\":\"c.png\"},\"strings\":{\"title\":\"t1\"},\"lotties\":{},\"musics\":{}}");
        write(new File(root, "bundles/3/strings/en.json"), "{\"t1\":\"Your year\"}");
        write(new File(root, "bundles/3/images/c.png"), "png");
        server = new YearReportServer(root);
        // Points YearReportUrls at the local server, so both the config fetch and the download URL
        // below go to it.
        YearReportUrls.setServer(server.getUrl());

        String remote = RemoteFetcher.fetchConfigOrEmpty(context);
        int version = new JSONObject(remote).getInt("ver2");
        assertEquals(3, version);

        File zip = new File(context.getFilesDir(), "dl/explore.zip");
        zip.getParentFile().mkdirs();
        // A one-element array lets the anonymous listener record its result, since a captured
        // local must be effectively final.
        final File[] finished = new File[1];
        FileDownloadTask task = new FileDownloadTask();
        task.setFile(zip);
        // With version 3 the query ends in disver=3&quality=2, after the app's package name.
        task.setUrl(YearReportUrls.getDownloadUrl() + "?pkg=" + context.getPackageName() + "&disver=" + version + "&quality=2");
        task.setListener(new DownloadListenerAdapter() {
            @Override
            public void onFinish(File file) {
                finished[0] = file;
            }

            @Override
            public void onError(Throwable e) {
                // Rethrown as an AssertionError so that a failed download fails the test instead
                // of leaving finished empty.
                throw new AssertionError(e);
            }
        });
        task.run();
        // run is called on the test thread; idling the main looper runs any listener calls queued
        // there before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(zip, finished[0]);

        // The archive is unpacked into the folder for version 3.
        File dir = new File(context.getFilesDir(), "explore/ver/3");
        final boolean[] unpacked = new boolean[1];
        ZipTask unzip = new ZipTask(zip.getAbsolutePath(), dir.getAbsolutePath(), new ZipListener() {
            public void onStart() { }
            public void onProgress(int percent) { }
            public void onFinish() { unpacked[0] = true; }
            public void onError(Exception e) { throw new AssertionError(e); }
        });
        unzip.run();
        assertTrue(unpacked[0]);

        String config = new String(Files.readAllBytes(new File(dir, "config.json").toPath()), "UTF-8");
        String strings = new String(Files.readAllBytes(new File(dir, "strings/en.json").toPath()), "UTF-8");
        // Built from the version, the language en, the raw remote config, the unpacked config and
        // English strings, and the images folder; the last two arguments are empty.
        ExploreConfig bundle = new ExploreConfig(version, "en", remote, config, strings, dir + "/images", "", "");
        assertTrue(bundle.isReady());
        String textKey = bundle.getMappings().getJSONObject("strings").getString("title");
        // Trace: the config maps strings.title to t1, and en.json maps t1 to Your year.
        assertEquals("Your year", bundle.getTexts().getString(textKey));
        // images.cover gives c.png, which must exist as a file in the images folder.
        assertTrue(new File(bundle.getImagePath(), bundle.getMappings().getJSONObject("images").getString("cover")).isFile());
    }

    /** A bundle as an update unpacks it: config, strings in the app's language, images and lotties. */
    private static void writeBundle(Context context, int version, String title) throws Exception {
        // The config file is written as config with no extension, and the strings file is named
        // after the channel that ChannelProvider returns.
        String dir = ExploreFileUtils.getVersionDir(context, version);
        write(new File(dir, "config"), "{\"images\":{},\"lotties\":{},\"musics\":{},\"strings\":{\"title\":\"t1\"}}");
        write(new File(dir, "strings/" + ChannelProvider.getInstance().getChannel(context)), "{\"t1\":\"" + title + "\"}");
        new File(dir, "images").mkdirs();
        new File(dir, "lotties").mkdirs();
    }

    private static String fill(Context context) {
        final String[] text = new String[1];
        // The item is a T_TXT named title; the loader hands its text back through setPath, so fill
        // returns null if setPath is never called.
        YearReportLoader.fillItem(context, new ReportItem() {
            public ItemType getType() { return ItemType.T_TXT; }
            public String getName() { return "title"; }
            public void setPath(String path) { text[0] = path; }
        });
        return text[0];
    }

    @Test
    public void anItemFilledAfterAnUpdateTakesTheNewBundle() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // What the loader runs on start and again when an update has been unpacked.
        Method prepareData = YearReportLoader.class.getDeclaredMethod("prepareData", Context.class, ArrayList.class);
        // prepareData is private, so it is reached by reflection and invoked with a null receiver,
        // as it is static.
        prepareData.setAccessible(true);

        writeBundle(context, 3, "Your year");
        ConfigUpdater.saveExploreConfig(context, "{\"ver2\":3}", true);
        prepareData.invoke(null, context, new ArrayList<ReportItem>());
        assertEquals("Your year", fill(context));

        writeBundle(context, 4, "Your new year");
        // Version 4 is saved through saveServiceConfig, whereas version 3 went through
        // saveExploreConfig; the second prepareData must then switch to the newer bundle.
        ConfigUpdater.saveServiceConfig(context, "{\"ver2\":4}");
        prepareData.invoke(null, context, new ArrayList<ReportItem>());
        assertEquals(4, ExploreManager.getExploreConfig().getVersion());
        assertEquals("Your new year", fill(context));
    }

    @Test
    public void aDownloadWithoutListenerDoesNotBlockTheNextOneOfThatFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = new File(context.getCacheDir(), "server");
        write(new File(root, "bundles/3/config.json"), "{}");
        server = new YearReportServer(root);
        // Only bundles/3/config.json exists, and the URL asks for disver=3 directly.
        String url = server.getUrl() + "/api/yearreport/download?disver=3";
        File zip = new File(context.getFilesDir(), "dl/again.zip");

        FileDownloadTask first = new FileDownloadTask();
        first.setFile(zip);
        first.setUrl(url);
        // The first download runs with no listener set.
        first.run();
        ShadowLooper.idleMainLooper();

        final File[] finished = new File[1];
        FileDownloadTask second = new FileDownloadTask();
        second.setFile(zip);
        second.setUrl(url);
        second.setListener(new DownloadListenerAdapter() {
            @Override
            public void onFinish(File file) {
                finished[0] = file;
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        second.run();
        ShadowLooper.idleMainLooper();
        // finished[0] equals zip only if the second run reached onFinish for the same file.
        assertEquals(zip, finished[0]);
    }
}
