/*
 * Stand-in for the app's native core (the TalvoVio camera library) and the vendor cloud behind it, which
 * can't be had here. It keeps the cameras, groups and settings in files in the app's files dir, gives each
 * enabled camera a plain moving picture of its own size (the phone's camera: the frames CameraController
 * hands in), finds the cameras of the stand-in network (stand-in-network.json beside this file) or probes
 * a host / RTSP URL it is given, detects motion, records and plays back (StandInArchive) and answers the
 * cloud calls in-process (StandInCloud). Its answers are computed from what the app gave it.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

class TalvoVioCore {
    static final String TAG = "TalvoVioCore";
    static final int FRAME_MS = 200;

    // One camera, configured or pending (found by a search). Transient fields are not stored.
    static class Cam {
        int id, type, port, p2pId, internalId, internalW, internalH, rotation = -1, fps = 5;
        int width = 640, height = 360, moveSec = 60;
        String name = "", host = "", rtsp = "", user = "", password = "", uuid = "", owner = "";
        boolean enabled = true, record, notify, motion, prebuffer;
        int sensitivity = 50, prebufferTime, maintainMs = 5000, resX = 8, resY = 6;
        int[] cells = allCells(8, 6);
        transient JSONObject net;
        transient boolean probing, reachable = true, dataUpdated;
        transient String failure = "";
        transient Bitmap frame;
        transient int[] argb, samples, motionCells = new int[0];
        transient long frameTime, motionUntil, receivedBytes, rateFrom;
        transient int frameCount, rateKbs, recordKbs;
        transient double measuredFps;
    }

    static Context context;
    static File filesDir;
    static final ScheduledExecutorService worker = Executors.newScheduledThreadPool(3, r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    // one thread writes the files, so that saves land in the order they were made
    static final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    static final Handler main = new Handler(Looper.getMainLooper());
    static final Map<Integer, Cam> cams = new TreeMap<>();
    static final Map<Integer, Cam> pending = new TreeMap<>();
    static JSONObject groups = new JSONObject();
    static final Set<Integer> p2pJoined = new HashSet<>();
    static GlobalConfig global = defaultGlobal();
    static SystemState system = defaultSystem();
    static int nextId = 1, p2pState, discoverRun, guiState;
    static String phoneAddress = "";
    static JSONArray network = new JSONArray();
    static final AtomicLong movedBytes = new AtomicLong();
    static ScheduledFuture<?> throughputTask;
    static int throughputInterval = 10;
    static long lastPrune;

    // Loads what the app's files dir holds; a new application (as in tests) starts over from its own files
    static void start(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        boolean first;
        synchronized (TalvoVioCore.class) {
            if (app == context) {
                return;
            }
            first = context == null;
            context = app;
            filesDir = ctx.getFilesDir();
            cams.clear();
            pending.clear();
            p2pJoined.clear();
            p2pState = 0;
            global = defaultGlobal();
            system = defaultSystem();
            try (InputStream in = TalvoVioCore.class.getResourceAsStream("stand-in-network.json")) {
                network = new JSONObject(new String(readBytes(in), StandardCharsets.UTF_8)).getJSONArray("cameras");
            } catch (Exception e) {
                IpCameraRecorderApp.log(Log.ERROR, TAG, "stand-in network not loaded: " + e);
            }
            JSONObject j = readJson(new File(filesDir, "cameras.json"));
            nextId = j.optInt("nextId", 1);
            JSONArray a = j.optJSONArray("cameras");
            for (int i = 0; a != null && i < a.length(); i++) {
                Cam c = fromJson(a.optJSONObject(i), new Cam());
                cams.put(c.id, c);
            }
            groups = j.optJSONObject("groups") != null ? j.optJSONObject("groups") : new JSONObject();
            fromJson(j.optJSONObject("global"), global);
            fromJson(j.optJSONObject("system"), system);
            for (Cam c : cams.values()) {
                connect(c);
            }
            save();
        }
        StandInArchive.load(filesDir);
        StandInCloud.start(filesDir);
        if (first) {
            worker.scheduleWithFixedDelay(TalvoVioCore::tick, FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
        }
    }

    // ---- cameras ----

    static synchronized IpCamera[] getCameraSet(int kind, int unused, int cameraId) {
        List<IpCamera> list = new ArrayList<>();
        for (Cam c : (kind == 2 ? pending : cams).values()) {
            if (cameraId == -1 || c.id == cameraId) {
                IpCamera ic = new IpCamera();
                ic.cameraId = c.id;
                ic.cameraType = c.type;
                ic.name = c.name;
                ic.enabled = c.enabled;
                ic.host = c.host;
                ic.port = c.port;
                ic.rtspUrl = c.rtsp;
                ic.user = c.user;
                ic.password = c.password;
                ic.p2pDeviceId = c.p2pId;
                ic.internalCameraId = c.internalId;
                ic.internalCameraDeviceId = c.owner;
                ic.internalCameraWidth = c.internalW;
                ic.internalCameraHeight = c.internalH;
                ic.internalCameraRotation = c.rotation;
                ic.imageParams = params(c);
                list.add(ic);
            }
        }
        return list.toArray(new IpCamera[0]);
    }

    static Cam find(int id) {
        Cam c = cams.get(id);
        return c != null ? c : pending.get(id);
    }

    static synchronized void enable(int cameraId, boolean enabled) {
        Cam c = cams.get(cameraId);
        if (c != null) {
            c.enabled = enabled;
            save();
        }
    }

    static synchronized void record(int cameraId, boolean on) {
        Cam c = cams.get(cameraId);
        if (c != null) {
            c.record = on;
            save();
        }
    }

    static synchronized void addNewCamera(int pendingCameraId) {
        Cam c = pending.remove(pendingCameraId);
        if (c != null) {
            c.enabled = true;
            cams.put(c.id, c);
            save();
            IpCameraRecorderApp.log(Log.DEBUG, TAG, "addNewCamera: " + c.id + " " + c.name);
        }
    }

    static synchronized boolean removeCamera(int cameraId) {
        Cam c = cams.remove(cameraId);
        if (c == null) {
            return false;
        }
        for (int i = 0; groups.names() != null && i < groups.names().length(); i++) {
            removeCameraFromGroup(Integer.parseInt(groups.names().optString(i)), cameraId);
        }
        StandInArchive.removeCamera(cameraId);
        save();
        return true;
    }

    static synchronized void setCameraHost(int cameraId, String host, int port) {
        Cam c = find(cameraId);
        if (c != null) {
            c.host = host != null ? host.trim() : "";
            c.port = port;
            connect(c);
            save();
        }
    }

    static synchronized void setCameraRtsp(int cameraId, String rtspUrl) {
        Cam c = find(cameraId);
        if (c != null) {
            c.rtsp = rtspUrl != null ? rtspUrl.trim() : "";
            connect(c);
            save();
        }
    }

    static synchronized void setCameraName(int cameraId, String name) {
        Cam c = find(cameraId);
        if (c != null) {
            c.name = name != null ? name : "";
            save();
        }
    }

    static synchronized void setCredentials(int cameraId, String user, String password) {
        Cam c = find(cameraId);
        if (c != null) {
            c.user = user != null ? user : "";
            c.password = password != null ? password : "";
            c.dataUpdated = true;
            save();
        }
    }

    // A phone camera's hub is the device that captures it (empty: none); the change is a configuration update
    static void setCameraHub(int cameraId, String hubDeviceId) {
        synchronized (TalvoVioCore.class) {
            Cam c = cams.get(cameraId);
            if (c == null) {
                return;
            }
            c.owner = hubDeviceId != null ? hubDeviceId : "";
            if (!isOwn(c)) {
                c.frame = null;
            }
            save();
        }
        StandInCloud.configurationChanged();
    }

    static synchronized void setCameraInternal(int cameraId, int width, int height, int fps, int rotation, int internalCameraId) {
        Cam c = cams.get(cameraId);
        if (c != null) {
            c.internalW = width;
            c.internalH = height;
            c.fps = fps;
            c.rotation = rotation;
            c.internalId = internalCameraId;
            save();
        }
    }

    // This phone's own camera: one per device, set up again if it exists
    static synchronized void addInternalCamera(int width, int height, int fps, int rotation, int internalCameraId) {
        Cam c = null;
        for (Cam o : cams.values()) {
            if (o.type == 4 && isOwn(o)) {
                c = o;
            }
        }
        if (c == null) {
            c = new Cam();
            c.id = nextId++;
            c.type = 4;
            c.name = Build.MODEL != null ? Build.MODEL : "";
            c.owner = deviceId();
            cams.put(c.id, c);
        }
        c.enabled = true;
        c.internalW = width;
        c.internalH = height;
        c.fps = fps;
        c.rotation = rotation;
        c.internalId = internalCameraId;
        save();
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "addInternalCamera: " + c.id + ", facing " + internalCameraId);
    }

    // After signing in for the "phone as camera" use: the phone becomes the camera if there is none, else a viewer
    static void addInternalCameraOrSetViewer() {
        boolean none;
        synchronized (TalvoVioCore.class) {
            none = cams.isEmpty();
        }
        if (none) {
            addInternalCamera(0, 0, 5, -1, 1);
        } else {
            GlobalConfig config = getGlobalConfig();
            config.deviceRole = 2;
            setGlobalConfig(config);
        }
    }

    // Groups: {"id": {"columnCount": n, "cameras": {"cameraId": true, ...}}}; group 0 is the whole grid
    static JSONObject group(int groupId) {
        try {
            if (groups.optJSONObject(Integer.toString(groupId)) == null) {
                groups.put(Integer.toString(groupId), new JSONObject().put("columnCount", 1).put("cameras", new JSONObject()));
            }
        } catch (Exception e) {
        }
        return groups.optJSONObject(Integer.toString(groupId));
    }

    static synchronized void addCameraToGroup(int groupId, int cameraId) {
        try {
            group(groupId).getJSONObject("cameras").put(Integer.toString(cameraId), true);
        } catch (Exception e) {
        }
        save();
    }

    static synchronized void removeCameraFromGroup(int groupId, int cameraId) {
        group(groupId).optJSONObject("cameras").remove(Integer.toString(cameraId));
        save();
    }

    static synchronized boolean removeGroup(int groupId) {
        boolean removed = groups.remove(Integer.toString(groupId)) != null;
        save();
        return removed;
    }

    static synchronized int getGroupColumnCount(int groupId) {
        return group(groupId).optInt("columnCount", 1);
    }

    static synchronized void setGroupColumnCount(int groupId, int columnCount) {
        try {
            group(groupId).put("columnCount", columnCount);
        } catch (Exception e) {
        }
        save();
    }

    static synchronized MotionConfig getMotionConfig(int cameraId) {
        Cam c = find(cameraId);
        if (c == null) {
            return null;
        }
        MotionConfig m = new MotionConfig();
        m.enable = c.motion;
        m.sensitivity = c.sensitivity;
        m.prebuffer = c.prebuffer;
        m.prebufferTime = c.prebufferTime;
        m.maintainMs = c.maintainMs;
        m.motionRoi = roi(c.resX, c.resY, c.cells);
        return m;
    }

    static synchronized void setMotionConfig(int cameraId, MotionConfig config) {
        Cam c = find(cameraId);
        if (c != null && config != null) {
            c.motion = config.enable;
            c.sensitivity = config.sensitivity;
            c.prebuffer = config.prebuffer;
            c.prebufferTime = config.prebufferTime;
            c.maintainMs = config.maintainMs;
            if (config.motionRoi != null && config.motionRoi.resX > 0 && config.motionRoi.resY > 0) {
                c.resX = config.motionRoi.resX;
                c.resY = config.motionRoi.resY;
                c.cells = config.motionRoi.activeSet != null ? config.motionRoi.activeSet.clone() : new int[0];
                c.samples = null;
            }
            save();
        }
    }

    // The cells in which the last motion was seen
    static synchronized MotionRoi getMotionStatus(int cameraId) {
        Cam c = find(cameraId);
        return c == null ? null : roi(c.resX, c.resY, c.motionCells);
    }

    static synchronized RecordingConfig getRecordingConfig(int cameraId) {
        Cam c = find(cameraId);
        if (c == null) {
            return null;
        }
        RecordingConfig r = new RecordingConfig();
        r.enable = c.record;
        r.sendNotifications = c.notify;
        return r;
    }

    static synchronized void setRecordingConfig(int cameraId, RecordingConfig config) {
        Cam c = find(cameraId);
        if (c != null && config != null) {
            c.record = config.enable;
            c.notify = config.sendNotifications;
            save();
        }
    }

    static MotionRoi roi(int resX, int resY, int[] cells) {
        MotionRoi r = new MotionRoi();
        r.resX = resX;
        r.resY = resY;
        r.activeSet = cells.clone();
        return r;
    }

    static int[] allCells(int resX, int resY) {
        int[] cells = new int[resX * resY];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = i;
        }
        return cells;
    }

    // ---- connection: the stand-in network's cameras answer; any other host is probed with a TCP connect ----

    static JSONObject netEntry(Cam c) {
        for (int i = 0; i < network.length(); i++) {
            JSONObject n = network.optJSONObject(i);
            if (c.type == 1 ? !c.uuid.isEmpty() && c.uuid.equals(n.optString("uuid"))
                    : c.type == 3 ? !c.rtsp.isEmpty() && c.rtsp.equals(n.optString("rtsp"))
                    : c.type == 5 ? c.p2pId != 0 && c.p2pId == n.optInt("p2pId")
                    : c.type == 2 && !c.host.isEmpty() && c.host.equalsIgnoreCase(n.optString("host")) && c.port == n.optInt("port", -1)) {
                return n;
            }
        }
        return null;
    }

    static void connect(final Cam c) {
        if (c.type == 4) {
            return;
        }
        c.net = netEntry(c);
        if (c.net != null) {
            c.width = c.net.optInt("width", c.width);
            c.height = c.net.optInt("height", c.height);
            c.moveSec = Math.max(1, c.net.optInt("moveEverySec", c.moveSec));
            c.reachable = true;
            c.probing = false;
            return;
        }
        if (c.type != 2 && c.type != 3) {
            c.reachable = false;
            c.failure = "not found on the network";
            return;
        }
        c.probing = true;
        worker.execute(() -> {
            String failure = probe(c);
            synchronized (TalvoVioCore.class) {
                c.probing = false;
                c.reachable = failure == null;
                c.failure = failure != null ? failure : "";
            }
        });
    }

    // null when the camera's host:port (RTSP: 554 by default) accepts a TCP connection
    static String probe(Cam c) {
        String host = c.type == 3 ? Uri.parse(c.rtsp).getHost() : c.host;
        int port = c.type == 3 ? Uri.parse(c.rtsp).getPort() : c.port;
        port = port > 0 ? port : c.type == 3 ? 554 : 80;
        if (host == null || host.isEmpty()) {
            return "no host";
        }
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, port), 2000);
            return null;
        } catch (Exception e) {
            return host + ":" + port + ": " + e.getMessage();
        }
    }

    // ---- discovery ----

    static synchronized void startDiscover(boolean first) {
        if (first) {
            pending.clear();
        }
        final int run = ++discoverRun;
        for (int i = 0; i < network.length(); i++) {
            final JSONObject n = network.optJSONObject(i);
            worker.schedule(() -> {
                synchronized (TalvoVioCore.class) {
                    if (run == discoverRun && (n.optInt("p2pId") == 0 || p2pJoined.contains(n.optInt("p2pId")))) {
                        addPending(fromNet(n));
                    }
                }
            }, 300L * (i + 1), TimeUnit.MILLISECONDS);
        }
    }

    static Cam fromNet(JSONObject n) {
        Cam c = new Cam();
        c.name = n.optString("name");
        c.uuid = n.optString("uuid");
        c.host = n.optString("host");
        c.port = n.optInt("port");
        c.rtsp = n.optString("rtsp");
        c.p2pId = n.optInt("p2pId");
        c.type = !c.uuid.isEmpty() ? 1 : !c.rtsp.isEmpty() ? 3 : c.p2pId != 0 ? 5 : 2;
        return c;
    }

    // Adds a found camera unless it is configured or pending already
    static void addPending(Cam c) {
        for (Cam o : cams.values()) {
            if (same(o, c)) {
                return;
            }
        }
        for (Cam o : pending.values()) {
            if (same(o, c)) {
                return;
            }
        }
        c.id = nextId++;
        c.enabled = true;
        connect(c);
        pending.put(c.id, c);
        save();
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "found camera " + c.id + ": " + c.name);
    }

    static boolean same(Cam a, Cam b) {
        return a.type == b.type && a.uuid.equals(b.uuid) && a.host.equalsIgnoreCase(b.host) && a.port == b.port
                && a.rtsp.equals(b.rtsp) && a.p2pId == b.p2pId;
    }

    // host: an rtsp:// URL, or a host name / address with an optional :port
    static synchronized void startDiscoverIp(String host, int port, String user, String password, boolean first) {
        if (first) {
            pending.clear();
        }
        final int run = ++discoverRun;
        final Cam c = new Cam();
        String text = host != null ? host.trim() : "";
        if (text.toLowerCase().startsWith("rtsp://")) {
            c.type = 3;
            c.rtsp = text;
            c.name = Uri.parse(text).getHost() != null ? Uri.parse(text).getHost() : text;
        } else {
            c.type = 2;
            int colon = text.lastIndexOf(':');
            if (port == 0 && colon > 0 && text.indexOf(':') == colon) {
                try {
                    port = Integer.parseInt(text.substring(colon + 1));
                    text = text.substring(0, colon);
                } catch (NumberFormatException e) {
                }
            }
            c.host = text;
            c.port = port > 0 ? port : 80;
            c.name = text;
        }
        c.user = user != null ? user : "";
        c.password = password != null ? password : "";
        JSONObject n = netEntry(c);
        if (n != null) {
            c.name = n.optString("name", c.name);
            addPending(c);
            return;
        }
        worker.execute(() -> {
            String failure = probe(c);
            IpCameraRecorderApp.log(Log.DEBUG, TAG, "probe " + c.name + ": " + (failure == null ? "open" : failure));
            synchronized (TalvoVioCore.class) {
                if (failure == null && run == discoverRun) {
                    addPending(c);
                }
            }
        });
    }

    static synchronized void stopDiscover() {
        discoverRun++;
    }

    // Sends the home Wi-Fi to a P2P camera: a stand-in network camera with that id joins it and is found (pending)
    static synchronized void p2pWifiConfigure(final int p2pDeviceId, final String ssid, String password) {
        p2pState = 1;
        worker.schedule(() -> {
            JSONObject known = null;
            for (int i = 0; i < network.length(); i++) {
                known = network.optJSONObject(i).optInt("p2pId") == p2pDeviceId ? network.optJSONObject(i) : known;
            }
            synchronized (TalvoVioCore.class) {
                if (known != null && ssid != null && !ssid.isEmpty()) {
                    p2pJoined.add(p2pDeviceId);
                    addPending(fromNet(known));
                    p2pState = 3;
                } else {
                    p2pState = 2;
                }
            }
        }, 2, TimeUnit.SECONDS);
    }

    static synchronized int getP2pWifiConfigureState() {
        return p2pState;
    }

    // ---- frames ----

    static boolean isOwn(Cam c) {
        return c.owner.equals(deviceId());
    }

    static String deviceId() {
        return IpCameraRecorderApp.deviceId != null ? IpCameraRecorderApp.deviceId : "";
    }

    // 0 ok, 2 credentials needed, 4 unreachable, 111 waiting for the first picture, 206 disabled
    static int error(Cam c) {
        if (!c.enabled) {
            return 206;
        }
        if (c.type == 4) {
            return c.frame != null ? 0 : 111;
        }
        if (c.probing) {
            return 111;
        }
        if (!c.reachable) {
            return 4;
        }
        if (c.net != null && c.net.has("password")
                && (!c.net.optString("user").equals(c.user) || !c.net.optString("password").equals(c.password))) {
            return 2;
        }
        return 0;
    }

    static long frameTime(Cam c, long now) {
        return c.type == 4 ? c.frameTime : now - now % FRAME_MS;
    }

    static int frameWidth(Cam c) {
        return c.type == 4 ? (c.frame != null ? c.frame.getWidth() : 0) : c.width;
    }

    static int frameHeight(Cam c) {
        return c.type == 4 ? (c.frame != null ? c.frame.getHeight() : 0) : c.height;
    }

    static ImageParams params(Cam c) {
        long now = System.currentTimeMillis();
        ImageParams p = new ImageParams();
        p.errorCode = error(c);
        p.connectionState = p.errorCode == 206 ? 0 : p.errorCode == 111 ? 1 : p.errorCode == 0 ? 3 : p.errorCode;
        p.errorReason = p.errorCode == 4 ? c.failure : "";
        p.debugStr = "";
        p.waitingImage = p.errorCode == 111;
        p.ipAddress = c.type == 4 ? phoneAddress : c.type == 3 ? String.valueOf(Uri.parse(c.rtsp).getHost()) : c.host;
        p.rtspUrl = c.rtsp;
        p.port = c.port;
        p.hubName = c.type != 4 || c.owner.isEmpty() ? "" : isOwn(c) ? String.valueOf(Build.MODEL) : c.owner;
        p.viewer = c.type == 4 && !isOwn(c);
        p.motionEnabled = c.motion;
        p.motionDetected = c.motion && now < c.motionUntil;
        p.recordingState = StandInArchive.isRecording(c.id) ? 1 : c.motion ? 2 : 0;
        p.connectionDataUpdated = c.dataUpdated;
        c.dataUpdated = false;
        if (p.errorCode == 0) {
            p.width = frameWidth(c);
            p.height = frameHeight(c);
            p.timeStampMs = frameTime(c, now);
            p.frozenImage = c.type == 4 && now - c.frameTime > 3000;
            p.fps = c.type == 4 ? c.measuredFps : 1000.0 / FRAME_MS;
            p.receiveStreamRate = c.type == 4 ? c.rateKbs : p.width * p.height * 12 / FRAME_MS;
            p.recordStreamRate = c.recordKbs;
        }
        return p;
    }

    static ImageParams getImageParams(int cameraId, int imageType) {
        if (imageType == 1) {
            return known(cameraId) ? StandInArchive.getImageParams(cameraId) : null;
        }
        synchronized (TalvoVioCore.class) {
            Cam c = find(cameraId);
            return c == null ? null : params(c);
        }
    }

    static int isImageReady(int cameraId, int width, int height, long lastFrameTime, int imageType) {
        if (imageType == 1) {
            return known(cameraId) ? StandInArchive.isImageReady(cameraId, width, height, lastFrameTime) : 206;
        }
        synchronized (TalvoVioCore.class) {
            Cam c = find(cameraId);
            if (c == null) {
                return 206;
            }
            int error = error(c);
            if (error != 0) {
                return error;
            }
            if (width != frameWidth(c) || height != frameHeight(c)) {
                return 6;
            }
            return lastFrameTime == -1 || frameTime(c, System.currentTimeMillis()) > lastFrameTime ? 0 : 201;
        }
    }

    static long renderBitmap(int cameraId, Bitmap bitmap, long lastFrameTime, int imageType) {
        if (imageType == 1) {
            return StandInArchive.renderBitmap(cameraId, bitmap);
        }
        Cam c;
        long time;
        synchronized (TalvoVioCore.class) {
            c = find(cameraId);
            if (c == null || error(c) != 0) {
                return 206;
            }
            time = frameTime(c, System.currentTimeMillis());
        }
        draw(c, time, bitmap);
        movedBytes.addAndGet(bitmap.getByteCount());
        return -time;
    }

    static final Paint blockPaint = new Paint();

    // The stand-in camera's picture: a solid field with a white block that moves every moveSec seconds
    static Rect block(Cam c, long time, int w, int h) {
        int cell = (int) ((time / (c.moveSec * 1000L) * 5 + c.id) % 12);
        int col = cell % 4, row = cell / 4;
        return new Rect(col * w / 4 + w / 40, row * h / 3 + h / 30, (col + 1) * w / 4 - w / 40, (row + 1) * h / 3 - h / 30);
    }

    static int background(Cam c) {
        return Color.HSVToColor(new float[]{(c.id * 67) % 360, 0.6f, 0.45f});
    }

    static void draw(Cam c, long time, Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        if (c.type == 4) {
            synchronized (c) {
                if (c.frame != null) {
                    canvas.drawBitmap(c.frame, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
                }
            }
            return;
        }
        blockPaint.setColor(Color.WHITE);
        bitmap.eraseColor(background(c));
        canvas.drawRect(block(c, time, bitmap.getWidth(), bitmap.getHeight()), blockPaint);
    }

    // Brightness at (x, y) of the picture, for motion detection
    static int luma(Cam c, Rect block, int bg, int x, int y) {
        int color = c.type == 4 ? c.argb[y * c.frame.getWidth() + x] : block.contains(x, y) ? Color.WHITE : bg;
        return (Color.red(color) * 77 + Color.green(color) * 150 + Color.blue(color) * 29) >> 8;
    }

    // The phone's camera frames (NV21), turned by the camera's rotation (0..3 quarter turns)
    static void putInternalFrame(int cameraId, byte[] nv21, int width, int height) {
        Cam c;
        synchronized (TalvoVioCore.class) {
            c = cams.get(cameraId);
        }
        if (c == null || c.type != 4 || !isOwn(c) || nv21 == null || nv21.length < width * height * 3 / 2) {
            return;
        }
        int rot = c.rotation > 0 ? c.rotation % 4 : 0;
        int ow = rot % 2 == 1 ? height : width, oh = rot % 2 == 1 ? width : height;
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int yy = nv21[y * width + x] & 0xff;
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(yy + (359 * v >> 8)), g = clamp(yy - ((88 * u + 183 * v) >> 8)), b = clamp(yy + (454 * u >> 8));
                int ox = rot == 0 ? x : rot == 1 ? height - 1 - y : rot == 2 ? width - 1 - x : y;
                int oy = rot == 0 ? y : rot == 1 ? x : rot == 2 ? height - 1 - y : width - 1 - x;
                out[oy * ow + ox] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        long now = System.currentTimeMillis();
        synchronized (c) {
            if (c.frame == null || c.frame.getWidth() != ow || c.frame.getHeight() != oh) {
                c.frame = Bitmap.createBitmap(ow, oh, Bitmap.Config.ARGB_8888);
            }
            c.frame.setPixels(out, 0, ow, 0, 0, ow, oh);
            c.argb = out;
        }
        synchronized (TalvoVioCore.class) {
            c.frameTime = now;
            c.frameCount++;
            c.receivedBytes += nv21.length;
            if (now - c.rateFrom >= 2000) {
                c.measuredFps = c.frameCount * 1000.0 / (now - c.rateFrom);
                c.rateKbs = (int) (c.receivedBytes * 8 / (now - c.rateFrom));
                c.frameCount = 0;
                c.receivedBytes = 0;
                c.rateFrom = now;
            }
        }
        movedBytes.addAndGet(nv21.length);
    }

    static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    // ---- the device loop: motion detection and recording of the enabled cameras ----

    static void tick() {
        try {
            long now = System.currentTimeMillis();
            List<Object[]> frames = new ArrayList<>();
            synchronized (TalvoVioCore.class) {
                for (Cam c : cams.values()) {
                    boolean live = error(c) == 0 && (c.type != 4 || now - c.frameTime < 3000);
                    boolean motionStart = live && c.motion && detect(c, now);
                    StandInArchive.Shot shot = StandInArchive.step(c.id, now, live && c.record, live && c.motion && now < c.motionUntil,
                            motionStart, frameWidth(c), frameHeight(c), archiveDir(c.id));
                    if (shot != null) {
                        frames.add(new Object[]{c, shot});
                    }
                }
                if (now - lastPrune > 60000) {
                    lastPrune = now;
                    StandInArchive.prune(global.archiveDayCnt, global.archiveFreeMB);
                }
            }
            for (Object[] f : frames) {
                Cam c = (Cam) f[0];
                StandInArchive.Shot shot = (StandInArchive.Shot) f[1];
                draw(c, frameTime(c, now), shot.bitmap);
                int bytes = StandInArchive.store(shot);
                shot.bitmap.recycle();
                movedBytes.addAndGet(bytes);
                c.recordKbs = bytes * 8 / 1000;
            }
        } catch (Exception e) {
            IpCameraRecorderApp.log(Log.ERROR, TAG, "tick: " + e);
        }
    }

    // Compares the picture with the last one, 3 x 3 samples in each region cell; true when motion starts
    static boolean detect(Cam c, long now) {
        int w = frameWidth(c), h = frameHeight(c), n = c.resX * c.resY;
        Rect block = block(c, frameTime(c, now), w, h);
        int bg = background(c);
        int[] s = new int[n * 9];
        synchronized (c) {
            for (int cell = 0; cell < n; cell++) {
                for (int k = 0; k < 9; k++) {
                    int x = (int) ((cell % c.resX + (k % 3 + 0.5) / 3) * w / c.resX);
                    int y = (int) ((cell / c.resX + (k / 3 + 0.5) / 3) * h / c.resY);
                    s[cell * 9 + k] = luma(c, block, bg, Math.min(x, w - 1), Math.min(y, h - 1));
                }
            }
        }
        int[] last = c.samples;
        c.samples = s;
        if (last == null || last.length != s.length) {
            return false;
        }
        int threshold = 2 + (100 - Math.max(0, Math.min(100, c.sensitivity))) * 3 / 4;
        List<Integer> moved = new ArrayList<>();
        for (int cell : c.cells) {
            int sum = 0;
            for (int k = 0; cell >= 0 && cell < n && k < 9; k++) {
                sum += Math.abs(s[cell * 9 + k] - last[cell * 9 + k]);
            }
            if (sum / 9 > threshold) {
                moved.add(cell);
            }
        }
        if (moved.isEmpty()) {
            return false;
        }
        boolean starts = now >= c.motionUntil;
        c.motionCells = new int[moved.size()];
        for (int i = 0; i < moved.size(); i++) {
            c.motionCells[i] = moved.get(i);
        }
        c.motionUntil = now + Math.max(1000, c.maintainMs);
        return starts;
    }

    static File archiveDir(int cameraId) {
        File root = global.archivePath != null && !global.archivePath.isEmpty() ? new File(global.archivePath) : null;
        if (root == null || !(root.isDirectory() || root.mkdirs()) || !root.canWrite()) {
            root = new File(filesDir, "archive");
        }
        return new File(root, "camera" + cameraId);
    }

    // ---- archive and playback (StandInArchive) ----

    // status 0 done, 2 no such camera
    static Archive getArchiveSet(int cameraId, long startMs, long stopMs, boolean daysOnly) {
        if (known(cameraId)) {
            return StandInArchive.getArchiveSet(cameraId, startMs, stopMs, daysOnly);
        }
        Archive a = new Archive();
        a.status = 2;
        a.recordings = new Recording[0];
        return a;
    }

    static synchronized boolean known(int cameraId) {
        return cams.containsKey(cameraId);
    }

    static long getEventPos(int cameraId, long posMs, int type, int direction) {
        return StandInArchive.getEventPos(cameraId, posMs, type, direction);
    }

    static Thumbnail getThumbnail(int cameraId, long eventTime) {
        return StandInArchive.getThumbnail(cameraId, eventTime);
    }

    static long playGetPos() {
        return StandInArchive.playGetPos();
    }

    static void playGoTo(int cameraId, long posMs) {
        StandInArchive.playGoTo(cameraId, posMs);
    }

    static void playPause(boolean pause, long stopAtMs) {
        StandInArchive.playPause(pause, stopAtMs);
    }

    static void removeArchive() {
        StandInArchive.removeArchive();
    }

    // ---- app state ----

    static synchronized void setGuiState(int state) {
        guiState = state;
    }

    static synchronized void updateAppDataPaths() {
        if (filesDir != null) {
            IpCameraRecorderApp.log(Log.DEBUG, TAG, "archive path: " + archiveDir(0).getParent());
        }
    }

    // The network may have changed: reach the cameras again
    static synchronized void updateAppStatus() {
        for (Cam c : cams.values()) {
            if (!c.probing) {
                connect(c);
            }
        }
    }

    static synchronized void setNetworkData(String address, String mask, String gateway) {
        phoneAddress = address != null ? address : "";
    }

    static GlobalConfig defaultGlobal() {
        GlobalConfig g = new GlobalConfig();
        g.language = "";
        g.archivePath = "";
        g.archiveDayCnt = 30;
        g.archiveFreeMB = 500;
        return g;
    }

    static SystemState defaultSystem() {
        SystemState s = new SystemState();
        s.firstRun = true;
        s.pairingDeviceName = "";
        s.pairingDeviceUserEmail = "";
        s.pairingDeviceUserPassword = "";
        return s;
    }

    static synchronized GlobalConfig getGlobalConfig() {
        return fromJson(toJson(global), new GlobalConfig());
    }

    static synchronized void setGlobalConfig(GlobalConfig config) {
        fromJson(toJson(config), global);
        save();
    }

    // The first run lasts until the device's first sign-in has brought the configuration
    static synchronized void endFirstRun() {
        if (system.firstRun) {
            system.firstRun = false;
            save();
        }
    }

    static synchronized SystemState getSystemState() {
        return fromJson(toJson(system), new SystemState());
    }

    // ---- the cloud (StandInCloud) ----

    static WebApiMobileStatus getWebApiStatusOrNew() {
        return StandInCloud.getStatus();
    }

    static WebApiMobileSession getWebApiSession() {
        return StandInCloud.getSession();
    }

    static void webApiLogin(String email, String password) {
        StandInCloud.login(email, password);
    }

    static void webApiLoginOAuth(String token, int provider, String email, boolean foreground) {
        StandInCloud.loginOAuth(token, provider, email);
    }

    static void webApiOAuth(String token, int provider, String email) {
        StandInCloud.loginOAuth(token, provider, email);
    }

    static void webApiRegister(String email, String password) {
        StandInCloud.register(email, password);
    }

    static void webApiRegisterOAuth(String token, int provider, String email) {
        StandInCloud.registerOAuth(token, provider, email);
    }

    static void webApiResetPassword(String email) {
        StandInCloud.resetPassword(email);
    }

    static void webApiLogout(boolean userRequest) {
        StandInCloud.logout();
    }

    static void webApiLogEvent(int type, String json) {
        StandInCloud.logEvent(type, json);
    }

    static void updateNotificationToken(String token) {
        StandInCloud.updateNotificationToken(token);
    }

    static void notificationUpdateReceived(int configVersion, String deviceId) {
        StandInCloud.configurationChanged();
    }

    static Conversation getMessageSet() {
        return StandInCloud.getMessageSet();
    }

    static void sendMessage(String text, String logPath, String imagePath) {
        StandInCloud.sendMessage(text, logPath, imagePath);
    }

    static void addOrder(int type, String sku, String orderId, String purchaseToken, String packageName) {
        StandInCloud.addOrder(type, sku, orderId, purchaseToken, packageName);
    }

    static DeviceSet getDeviceSet(boolean refresh) {
        return StandInCloud.getDeviceSet(refresh);
    }

    static void setTrialNextNotice(long time) {
        StandInCloud.setTrialNextNotice(time);
    }

    // ---- throughput: the bytes of frames the core renders, takes in and records, written as CSV lines ----

    static String rdThroughputGetFilePath() {
        return new File(filesDir, "throughput.csv").getPath();
    }

    static synchronized int rdThroughputGetInterval() {
        return throughputInterval;
    }

    static synchronized boolean rdThroughputIsRunning() {
        return throughputTask != null;
    }

    static synchronized void rdThroughputStart(final int intervalSec) {
        rdThroughputStop();
        throughputInterval = Math.max(1, intervalSec);
        final File file = new File(rdThroughputGetFilePath());
        movedBytes.set(0);
        append(file, "time,bytes,bytesPerSecond\n");
        throughputTask = worker.scheduleAtFixedRate(() -> {
            long bytes = movedBytes.getAndSet(0);
            append(file, System.currentTimeMillis() + "," + bytes + "," + bytes / throughputInterval + "\n");
        }, throughputInterval, throughputInterval, TimeUnit.SECONDS);
    }

    static synchronized void rdThroughputStop() {
        if (throughputTask != null) {
            throughputTask.cancel(false);
            throughputTask = null;
        }
    }

    // ---- files ----

    static void append(File file, String line) {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            IpCameraRecorderApp.log(Log.ERROR, TAG, "append " + file + ": " + e);
        }
    }

    static byte[] readBytes(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static JSONObject readJson(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return new JSONObject(new String(readBytes(in), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    // Writes the text on the worker thread, through a temporary file
    static void writeLater(final File file, final String text) {
        writer.execute(() -> {
            synchronized (file.getPath().intern()) {
                try {
                    File tmp = new File(file.getPath() + ".tmp");
                    try (FileOutputStream out = new FileOutputStream(tmp)) {
                        out.write(text.getBytes(StandardCharsets.UTF_8));
                    }
                    if (!tmp.renameTo(file)) {
                        throw new java.io.IOException("rename failed");
                    }
                } catch (Exception e) {
                    IpCameraRecorderApp.log(Log.ERROR, TAG, "write " + file + ": " + e);
                }
            }
        });
    }

    static synchronized void save() {
        if (filesDir == null) {
            return;
        }
        try {
            JSONObject j = new JSONObject();
            j.put("nextId", nextId);
            JSONArray a = new JSONArray();
            for (Cam c : cams.values()) {
                a.put(toJson(c));
            }
            j.put("cameras", a);
            j.put("groups", groups);
            j.put("global", toJson(global));
            j.put("system", toJson(system));
            writeLater(new File(filesDir, "cameras.json"), j.toString());
        } catch (Exception e) {
            IpCameraRecorderApp.log(Log.ERROR, TAG, "save: " + e);
        }
    }

    // The plain fields of a holder (int, long, boolean, String, int[]) to JSON and back
    static JSONObject toJson(Object o) {
        JSONObject j = new JSONObject();
        for (Field f : o.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic()) {
                continue;
            }
            try {
                f.setAccessible(true);
                Object v = f.get(o);
                j.put(f.getName(), v instanceof int[] ? new JSONArray(v) : v);
            } catch (Exception e) {
            }
        }
        return j;
    }

    static <T> T fromJson(JSONObject j, T o) {
        for (Field f : o.getClass().getDeclaredFields()) {
            if (j == null || !j.has(f.getName()) || Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) {
                continue;
            }
            try {
                f.setAccessible(true);
                Class<?> t = f.getType();
                if (t == int[].class) {
                    JSONArray a = j.getJSONArray(f.getName());
                    int[] v = new int[a.length()];
                    for (int i = 0; i < v.length; i++) {
                        v[i] = a.getInt(i);
                    }
                    f.set(o, v);
                } else {
                    f.set(o, t == int.class ? j.getInt(f.getName()) : t == long.class ? j.getLong(f.getName())
                            : t == boolean.class ? j.getBoolean(f.getName()) : t == double.class ? j.getDouble(f.getName())
                            : j.get(f.getName()));
                }
            } catch (Exception e) {
            }
        }
        return o;
    }
}
