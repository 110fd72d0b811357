/*
 * Part of TalvoVioCore, the stand-in for the app's native core: the recordings. A recording segment keeps
 * one JPEG picture a second in the archive folder (archive.json in the files dir lists the segments); motion
 * segments carry their event time. Playback keeps a position that moves with the clock while playing and
 * shows the recorded picture at that position.
 */
package com.talvovio.ipcamerarecorder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class StandInArchive {
    static class Seg {
        int cam, frames, w, h;
        long start, stop, eventTime;
        String dir = "";
    }

    // A picture of an open segment that is due to be stored
    static class Shot {
        Bitmap bitmap;
        File file;
    }

    static final List<Seg> segs = new ArrayList<>();
    static final Map<Integer, Seg> open = new HashMap<>();
    static final Map<String, Thumbnail> thumbnails = new HashMap<>();
    static final Map<Integer, Object[]> decoded = new HashMap<>();
    static File index;
    static long lastSave, playPos, playFrom, stopAt;
    static boolean playing;

    static synchronized void load(File filesDir) {
        segs.clear();
        open.clear();
        thumbnails.clear();
        playing = false;
        playPos = 0;
        index = new File(filesDir, "archive.json");
        JSONArray a = TalvoVioCore.readJson(index).optJSONArray("segments");
        for (int i = 0; a != null && i < a.length(); i++) {
            segs.add(TalvoVioCore.fromJson(a.optJSONObject(i), new Seg()));
        }
    }

    static synchronized void save() {
        lastSave = System.currentTimeMillis();
        if (index == null) {
            return;
        }
        JSONArray a = new JSONArray();
        for (Seg s : segs) {
            a.put(TalvoVioCore.toJson(s));
        }
        try {
            TalvoVioCore.writeLater(index, new JSONObject().put("segments", a).toString());
        } catch (Exception e) {
        }
    }

    static synchronized boolean isRecording(int cam) {
        return open.containsKey(cam);
    }

    // The device loop's recording step for one camera: opens and closes segments; returns a picture to store when one is due
    static synchronized Shot step(int cam, long now, boolean record, boolean moving, boolean motionStart, int w, int h, File dir) {
        int sw = w > 640 ? 640 : w, sh = w > 640 ? h * 640 / w : h;
        boolean wanted = (record || moving) && sw > 0 && sh > 0;
        Seg s = open.get(cam);
        if (s != null && (!wanted || motionStart || s.eventTime > 0 && !moving || s.w != sw || s.h != sh)) {
            open.remove(cam);
            s = null;
            save();
        }
        if (s == null && wanted) {
            s = new Seg();
            s.cam = cam;
            s.start = now;
            s.eventTime = moving ? now : 0;
            s.w = sw;
            s.h = sh;
            s.dir = dir.getPath();
            segs.add(s);
            open.put(cam, s);
            save();
        }
        if (s == null) {
            return null;
        }
        s.stop = now;
        if (now - lastSave > 10000) {
            save();
        }
        if (now < s.start + s.frames * 1000L) {
            return null;
        }
        Shot shot = new Shot();
        shot.bitmap = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        shot.file = file(s, s.frames++);
        return shot;
    }

    // Writes the picture as JPEG; returns its size
    static int store(Shot shot) {
        try {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            shot.bitmap.compress(Bitmap.CompressFormat.JPEG, 70, jpeg);
            shot.file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(shot.file)) {
                jpeg.writeTo(out);
            }
            return jpeg.size();
        } catch (Exception e) {
            IpCameraRecorderApp.log(android.util.Log.ERROR, TalvoVioCore.TAG, "store " + shot.file + ": " + e);
            return 0;
        }
    }

    static File file(Seg s, int k) {
        return new File(s.dir, s.start + "_" + k + ".jpg");
    }

    static int frameIndex(Seg s, long pos) {
        return (int) Math.max(0, Math.min((pos - s.start) / 1000, s.frames - 1));
    }

    static Seg at(int cam, long pos) {
        for (Seg s : segs) {
            if (s.cam == cam && s.frames > 0 && pos >= s.start && pos < s.stop + 1000) {
                return s;
            }
        }
        return null;
    }

    static synchronized Archive getArchiveSet(int cam, long startMs, long stopMs, boolean daysOnly) {
        List<Recording> list = new ArrayList<>();
        long lastDay = -1;
        for (Seg s : segs) {
            if (s.cam != cam || s.stop < startMs || s.start > stopMs) {
                continue;
            }
            Recording r = new Recording();
            r.start = s.start;
            r.stop = s.stop;
            r.eventTime = s.eventTime;
            if (daysOnly) {
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(s.start);
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                if (day.getTimeInMillis() == lastDay) {
                    continue;
                }
                lastDay = r.start = day.getTimeInMillis();
                day.add(Calendar.DAY_OF_MONTH, 1);
                r.stop = day.getTimeInMillis() - 1;
                r.eventTime = 0;
            }
            list.add(r);
        }
        Archive a = new Archive();
        a.status = 0;
        a.recordings = list.toArray(new Recording[0]);
        return a;
    }

    // type -1: motion events, 2: recorded pictures; direction 0: the nearest after posMs, 1: the nearest before; 0 = none
    static synchronized long getEventPos(int cam, long posMs, int type, int direction) {
        long best = 0;
        for (Seg s : segs) {
            if (s.cam != cam) {
                continue;
            }
            long t;
            if (type == -1) {
                t = s.eventTime;
            } else if (s.frames == 0) {
                continue;
            } else if (direction == 0) {
                t = posMs < s.start ? s.start : s.start + ((posMs - s.start) / 1000 + 1) * 1000;
                t = t <= s.start + (s.frames - 1) * 1000L ? t : 0;
            } else {
                t = posMs > s.start ? s.start + Math.min((posMs - s.start - 1) / 1000, s.frames - 1) * 1000 : 0;
            }
            if (t > 0 && (direction == 0 ? t > posMs && (best == 0 || t < best) : t < posMs && t > best)) {
                best = t;
            }
        }
        return best;
    }

    // eventTime 0 forgets the camera's thumbnails
    static synchronized Thumbnail getThumbnail(int cam, long eventTime) {
        Thumbnail result = new Thumbnail();
        if (eventTime == 0) {
            for (Iterator<String> it = thumbnails.keySet().iterator(); it.hasNext(); ) {
                if (it.next().startsWith(cam + ":")) {
                    it.remove();
                }
            }
            result.status = 2;
            return result;
        }
        String key = cam + ":" + eventTime;
        Thumbnail t = thumbnails.get(key);
        if (t == null) {
            if (thumbnails.size() > 200) {
                thumbnails.clear();
            }
            final Thumbnail loading = t = new Thumbnail();
            loading.status = 1;
            thumbnails.put(key, loading);
            Seg s = at(cam, eventTime);
            final File f = s != null ? file(s, frameIndex(s, eventTime)) : null;
            TalvoVioCore.worker.execute(() -> {
                byte[] image = null;
                try (InputStream in = new FileInputStream(f)) {
                    image = TalvoVioCore.readBytes(in);
                } catch (Exception e) {
                }
                synchronized (StandInArchive.class) {
                    loading.image = image;
                    loading.status = image != null ? 0 : 2;
                }
            });
        }
        result.status = t.status;
        result.image = t.image;
        return result;
    }

    // ---- playback ----

    static synchronized long playGetPos() {
        long now = System.currentTimeMillis();
        if (!playing) {
            return playPos;
        }
        long pos = playPos + now - playFrom;
        if (stopAt > 0 && pos >= stopAt) {
            playing = false;
            playPos = pos = stopAt;
        }
        return Math.min(pos, now);
    }

    static synchronized void playGoTo(int cam, long posMs) {
        playPos = posMs;
        playFrom = System.currentTimeMillis();
    }

    static synchronized void playPause(boolean pause, long stopAtMs) {
        playPos = playGetPos();
        playFrom = System.currentTimeMillis();
        playing = !pause;
        stopAt = stopAtMs;
    }

    // The recorded picture at the play position
    static synchronized ImageParams getImageParams(int cam) {
        long pos = playGetPos();
        Seg s = at(cam, pos);
        ImageParams p = new ImageParams();
        p.errorReason = "";
        p.debugStr = "";
        p.ipAddress = "";
        p.rtspUrl = "";
        p.hubName = "";
        p.errorCode = s == null ? 206 : 0;
        if (s != null) {
            p.connectionState = 3;
            p.width = s.w;
            p.height = s.h;
            p.timeStampMs = s.start + frameIndex(s, pos) * 1000L;
            p.fps = playing ? 1 : 0;
        }
        return p;
    }

    static synchronized int isImageReady(int cam, int width, int height, long lastFrameTime) {
        Seg s = at(cam, playGetPos());
        if (s == null) {
            return 206;
        }
        if (width != s.w || height != s.h) {
            return 6;
        }
        long time = s.start + frameIndex(s, playGetPos()) * 1000L;
        return lastFrameTime == -1 || time != lastFrameTime ? 0 : 201;
    }

    static long renderBitmap(int cam, Bitmap bitmap) {
        File f;
        long time;
        synchronized (StandInArchive.class) {
            long pos = playGetPos();
            Seg s = at(cam, pos);
            if (s == null) {
                return 206;
            }
            f = file(s, frameIndex(s, pos));
            time = s.start + frameIndex(s, pos) * 1000L;
        }
        Object[] cached;
        synchronized (decoded) {
            cached = decoded.get(cam);
        }
        if (cached == null || !f.getPath().equals(cached[0])) {
            Bitmap picture = null;
            try (InputStream in = new FileInputStream(f)) {
                byte[] jpeg = TalvoVioCore.readBytes(in);
                picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            } catch (Exception e) {
            }
            if (picture == null) {
                return 206;
            }
            cached = new Object[]{f.getPath(), picture};
            synchronized (decoded) {
                decoded.put(cam, cached);
            }
        }
        new Canvas(bitmap).drawBitmap((Bitmap) cached[1], null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        TalvoVioCore.movedBytes.addAndGet(bitmap.getByteCount());
        return -time;
    }

    // ---- removal ----

    static synchronized void removeArchive() {
        remove(-1, Long.MAX_VALUE, true);
    }

    static synchronized void removeCamera(int cam) {
        remove(cam, Long.MAX_VALUE, true);
    }

    // Drops recordings older than dayCnt days, and the oldest one while less than freeMB is free
    static synchronized void prune(int dayCnt, int freeMB) {
        if (dayCnt > 0) {
            remove(-1, System.currentTimeMillis() - dayCnt * 86400000L, false);
        }
        if (freeMB > 0 && !segs.isEmpty() && !open.containsValue(segs.get(0))
                && new File(segs.get(0).dir).getUsableSpace() < freeMB * 1048576L) {
            remove(segs.get(0).cam, segs.get(0).stop + 1, false);
        }
    }

    // Removes the segments of cam (-1: all) that stop before the given time, with their pictures
    static void remove(int cam, long before, boolean openToo) {
        final List<Seg> gone = new ArrayList<>();
        for (Iterator<Seg> it = segs.iterator(); it.hasNext(); ) {
            Seg s = it.next();
            if ((cam == -1 || s.cam == cam) && s.stop < before && (openToo || !open.containsValue(s))) {
                gone.add(s);
                it.remove();
                if (open.get(s.cam) == s) {
                    open.remove(s.cam);
                }
            }
        }
        if (gone.isEmpty()) {
            return;
        }
        thumbnails.clear();
        save();
        TalvoVioCore.worker.execute(() -> {
            for (Seg s : gone) {
                for (int k = 0; k < s.frames; k++) {
                    file(s, k).delete();
                }
            }
        });
    }
}
