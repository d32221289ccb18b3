package com.zalrevio.plugin.mhuaweiobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrevio.plugin.RecordingCallback;
import com.zalrevio.smartengineer.MainActivity;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import obsstandin.ObsStandIn;

@RunWith(RobolectricTestRunner.class)
public class HuaWeiOBSPluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ObsStandIn obs;
    private MainActivity activity;
    private CordovaPlugin plugin;

    @Before
    public void setUp() throws Exception {
        obs = ObsStandIn.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin = RecordingCallback.plugin(activity, "HuaWeiOBSPlugin");
    }

    @After
    public void tearDown() {
        obs.stop();
    }

    private JSONObject item(String key, File file) throws Exception {
        return new JSONObject().put("bucket", "photos").put("objectKey", key).put("objectLocalPath", "file://" + file.getPath());
    }

    private JSONObject auth(JSONObject json) throws Exception {
        return json.put("federationAuthUrl", obs.credentialUrl()).put("endPoint", obs.endPoint());
    }

    /** Runs an action until its onFinish (code 3) and gives the codes of its events in order. */
    private RecordingCallback transfer(String action, JSONObject bean) throws Exception {
        RecordingCallback callback = new RecordingCallback(RecordingCallback.webView(activity));
        assertTrue(plugin.execute(action, new JSONArray().put(bean).put(new JSONObject()), callback));
        long end = System.currentTimeMillis() + 30000;
        // The count is taken before the codes are read, so a result arriving in between isn't waited for.
        for (int seen = callback.results.size(); !codes(callback).contains(3) && System.currentTimeMillis() < end;
             seen = callback.results.size()) {
            callback.await(seen + 1);
        }
        return callback;
    }

    private static List<Integer> codes(RecordingCallback callback) throws Exception {
        List<Integer> codes = new ArrayList<>();
        for (String message : new ArrayList<>(callback.messages)) {
            codes.add(new JSONArray(message).getInt(0));
        }
        return codes;
    }

    private static JSONObject errorOf(RecordingCallback callback) throws Exception {
        for (String message : callback.messages) {
            JSONArray array = new JSONArray(message);
            if (array.getInt(0) == 4) {
                return array.getJSONObject(2);
            }
        }
        return null;
    }

    @Test
    public void putObjectThenGetObjectGivesTheSameBytes() throws Exception {
        File source = folder.newFile("a.txt"), copy = new File(folder.getRoot(), "down/a.txt");
        Files.write(source.toPath(), "hello obs".getBytes("UTF-8"));

        RecordingCallback put = transfer("putObject", auth(item("dir/a b+c.txt", source).put("acl", "public-read")));
        List<Integer> codes = codes(put);
        assertEquals(Integer.valueOf(1), codes.get(0));
        assertTrue(codes.contains(2) && codes.contains(5));
        assertEquals(Integer.valueOf(3), codes.get(codes.size() - 1));
        assertEquals(-1, codes.indexOf(4));
        assertTrue(put.results.get(0).getKeepCallback());
        assertEquals(false, put.results.get(put.results.size() - 1).getKeepCallback());
        assertEquals("hello obs", read(obs.endPoint() + "/photos/dir/a%20b%2Bc.txt"));

        RecordingCallback get = transfer("getObject", auth(item("dir/a b+c.txt", copy)));
        assertEquals(-1, codes(get).indexOf(4));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void badParametersGiveCodeFourAndStillFinish() throws Exception {
        File source = folder.newFile("b.txt");
        RecordingCallback noEndPoint = transfer("putObject", item("b.txt", source).put("endPoint", ""));
        assertEquals("参数错误", errorOf(noEndPoint).getString("errMsg"));
        assertEquals(Integer.valueOf(3), codes(noEndPoint).get(codes(noEndPoint).size() - 1));

        JSONObject noCredentials = item("b.txt", source).put("endPoint", obs.endPoint())
                .put("federationAuthUrl", obs.endPoint() + "/photos/none");
        assertEquals("sts参数错误", errorOf(transfer("putObject", noCredentials)).getString("errMsg"));
    }

    @Test
    public void batchGoesOnPastAMissingFile() throws Exception {
        File one = folder.newFile("1.txt"), three = folder.newFile("3.txt");
        Files.write(one.toPath(), new byte[]{1});
        Files.write(three.toPath(), new byte[]{3, 3});
        JSONArray data = new JSONArray().put(item("1.txt", one).put("acl", "public-read")).put(item("2.txt", new File(folder.getRoot(), "gone")))
                .put(item("3.txt", three));
        RecordingCallback put = transfer("putObjects", auth(new JSONObject().put("data", data)));
        List<String> progress = new ArrayList<>();
        int errors = 0;
        for (String message : put.messages) {
            JSONArray array = new JSONArray(message);
            if (array.getInt(0) == 2) {
                progress.add(array.getLong(2) + "/" + array.getLong(3));
            } else if (array.getInt(0) == 4) {
                errors++;
                assertEquals("2.txt", array.getJSONObject(1).getString("objectKey"));
            }
        }
        assertEquals(List.of("1/3", "3/3"), progress);
        assertEquals(1, errors);
        assertEquals("\u0001", read(obs.endPoint() + "/photos/1.txt"));

        File down = new File(folder.getRoot(), "down");
        JSONArray back = new JSONArray().put(item("1.txt", new File(down, "1.txt"))).put(item("3.txt", new File(down, "3.txt")));
        assertEquals(-1, codes(transfer("getObjects", auth(new JSONObject().put("data", back)))).indexOf(4));
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(new File(down, "1.txt").toPath()));
        assertArrayEquals(new byte[]{3, 3}, Files.readAllBytes(new File(down, "3.txt").toPath()));
    }

    private RecordingCallback once(String action, JSONObject bean) throws Exception {
        RecordingCallback callback = new RecordingCallback(RecordingCallback.webView(activity));
        assertTrue(plugin.execute(action, new JSONArray().put(bean), callback));
        callback.await(1);
        assertEquals(1, callback.results.size());
        return callback;
    }

    @Test
    public void headObjectAnswersTheHeaders() throws Exception {
        File source = folder.newFile("h.txt");
        Files.write(source.toPath(), "12345".getBytes("UTF-8"));
        transfer("putObject", auth(item("h.txt", source)));

        RecordingCallback head = once("headObject", auth(item("h.txt", source)));
        assertEquals(PluginResult.Status.OK.ordinal(), head.results.get(0).getStatus());
        assertEquals("5", new JSONObject(head.messages.get(0)).getString("content-length"));

        RecordingCallback missing = once("headObject", auth(item("none.txt", source)));
        assertEquals(PluginResult.Status.ERROR.ordinal(), missing.results.get(0).getStatus());
    }

    /** Reads a URL with no credentials: a signed link, or an object whose ACL is public-read. */
    private static String read(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void presignedUrlServesTheObjectForAnHour() throws Exception {
        File source = folder.newFile("p.txt");
        Files.write(source.toPath(), "signed".getBytes("UTF-8"));
        transfer("putObject", auth(item("p.txt", source)));

        String url = once("getPresignedUrl", auth(item("p.txt", source))).messages.get(0);
        long expires = Long.parseLong(url.replaceAll(".*[?&]Expires=(\\d+).*", "$1"));
        assertEquals(System.currentTimeMillis() / 1000 + 3600, expires, 60);
        assertEquals("signed", read(url));
    }
}
