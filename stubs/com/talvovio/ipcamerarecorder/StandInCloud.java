/*
 * Part of TalvoVioCore, the stand-in for the app's native core: the vendor cloud behind it (accounts, session,
 * status, devices, messages, events, orders, push token), in-process, kept in cloud.json in the files dir.
 * Calls answer after a short delay on the core's worker; status changes are made on the main thread, each
 * followed by IpCameraRecorderApp.dispatchStatus (0 foreground task finished, 1 signed state changed,
 * 2 configuration arrived). Codes: 0 ok, 101 refused, 105 no such account, 106 account exists, 107 wrong
 * password, 108 no account for this OAuth identity, 109 OAuth account exists. It grants no premium and no trial.
 */
package com.talvovio.ipcamerarecorder;

import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

class StandInCloud {
    static File file;
    static JSONObject db = new JSONObject();
    static WebApiMobileStatus status = new WebApiMobileStatus();
    static WebApiMobileSession session = new WebApiMobileSession();
    static int messagesState;
    static Message[] messages;
    static boolean devicesLoading;

    static {
        status.signedOut = true;
        status.localRecording = true;
        clearSession();
    }

    // Resumes the stored session
    static synchronized void start(File dir) {
        status = new WebApiMobileStatus();
        status.signedOut = true;
        status.localRecording = true;
        session = new WebApiMobileSession();
        clearSession();
        messagesState = 0;
        devicesLoading = false;
        file = new File(dir, "cloud.json");
        db = TalvoVioCore.readJson(file);
        final JSONObject stored = db.optJSONObject("session");
        if (stored != null) {
            status.signedOut = false;
            later(() -> {
                JSONObject account = account(stored.optString("email"));
                int code = account == null ? 105 : !account.optString("password").equals(stored.optString("password")) ? 107 : 0;
                finish(code, stored.optString("email"), stored.optInt("provider"), true);
            });
        }
    }

    static String norm(String email) {
        return email != null ? email.trim().toLowerCase(Locale.ROOT) : "";
    }

    static JSONObject account(String email) {
        JSONObject accounts = db.optJSONObject("accounts");
        return accounts != null ? accounts.optJSONObject(norm(email)) : null;
    }

    // The signed-in account's record, or the one of this device while signed out
    static JSONObject holder() throws Exception {
        JSONObject account = status.signedIn ? account(session.userEmail) : null;
        if (account == null) {
            if (db.optJSONObject("guest") == null) {
                db.put("guest", new JSONObject());
            }
            account = db.getJSONObject("guest");
        }
        return account;
    }

    static void add(String list, JSONObject item, int max) {
        try {
            JSONObject holder = holder();
            if (holder.optJSONArray(list) == null) {
                holder.put(list, new JSONArray());
            }
            JSONArray a = holder.getJSONArray(list);
            a.put(item);
            while (a.length() > max) {
                a.remove(0);
            }
            save();
        } catch (Exception e) {
            IpCameraRecorderApp.log(android.util.Log.ERROR, TalvoVioCore.TAG, "cloud " + list + ": " + e);
        }
    }

    static void create(String email, String password) throws Exception {
        if (db.optJSONObject("accounts") == null) {
            db.put("accounts", new JSONObject());
        }
        int userId = db.optInt("nextUserId", 1);
        db.put("nextUserId", userId + 1);
        db.getJSONObject("accounts").put(email, new JSONObject().put("password", password).put("userId", userId)
                .put("token", UUID.randomUUID().toString()).put("created", System.currentTimeMillis()));
        save();
    }

    static void save() {
        if (file != null) {
            TalvoVioCore.writeLater(file, db.toString());
        }
    }

    // Runs the request on the worker after a network-like delay
    static void later(final Runnable request) {
        TalvoVioCore.worker.schedule(() -> {
            synchronized (StandInCloud.class) {
                try {
                    request.run();
                } catch (Exception e) {
                    IpCameraRecorderApp.log(android.util.Log.ERROR, TalvoVioCore.TAG, "cloud: " + e);
                }
            }
        }, 300, TimeUnit.MILLISECONDS);
    }

    // Makes the change on the main thread, then tells the app
    static void step(final Runnable change, final int kind) {
        TalvoVioCore.main.post(() -> {
            synchronized (StandInCloud.class) {
                change.run();
            }
            IpCameraRecorderApp.dispatchStatus(kind);
        });
    }

    static void finish(final int code, final String email, final int provider, final boolean resumed) {
        step(() -> status.foregroundErrorCode = code, 0);
        if (code != 0) {
            if (resumed) {
                step(() -> {
                    status.signedOut = true;
                    db.remove("session");
                    save();
                }, 1);
            }
            return;
        }
        step(() -> {
            JSONObject account = account(email);
            status.signedIn = true;
            status.signedOut = false;
            status.oAuthProvider = provider;
            session.sessionId = UUID.randomUUID().toString();
            session.expiration = System.currentTimeMillis() + 30 * 86400000L;
            session.userId = account.optInt("userId");
            session.userToken = account.optString("token");
            session.userEmail = norm(email);
            session.userPassword = account.optString("password");
            session.serviceUser = account.optBoolean("serviceUser");
            try {
                if (account.optJSONObject("devices") == null) {
                    account.put("devices", new JSONObject());
                }
                account.getJSONObject("devices").put(TalvoVioCore.deviceId(), TalvoVioCore.toJson(thisDevice()));
                db.put("session", new JSONObject().put("email", session.userEmail).put("password", session.userPassword)
                        .put("provider", provider));
            } catch (Exception e) {
            }
            save();
        }, 1);
        TalvoVioCore.main.post(TalvoVioCore::endFirstRun);
        step(() -> {
            JSONObject account = account(email);
            status.configReceived = true;
            status.trialNextNotice = account != null ? account.optLong("trialNextNotice") : 0;
        }, 2);
    }

    static void clearSession() {
        session.sessionId = session.userToken = session.userPassword = session.userEmail = "";
        session.webServiceUrl = session.installUrl = "";
        session.userId = 0;
        session.serviceUser = false;
        session.expiration = 0;
    }

    // ---- the calls ----

    static synchronized WebApiMobileStatus getStatus() {
        return TalvoVioCore.fromJson(TalvoVioCore.toJson(status), new WebApiMobileStatus());
    }

    static synchronized WebApiMobileSession getSession() {
        return TalvoVioCore.fromJson(TalvoVioCore.toJson(session), new WebApiMobileSession());
    }

    static void login(final String email, final String password) {
        later(() -> {
            JSONObject account = account(email);
            finish(account == null ? 105 : !account.optString("password").equals(password) ? 107 : 0, email, 0, false);
        });
    }

    // An OAuth identity is the e-mail that comes with the provider's token
    static void loginOAuth(final String token, final int provider, final String email) {
        later(() -> finish(token == null || token.isEmpty() ? 101 : account(email) == null ? 108 : 0, email, provider, false));
    }

    // An empty password only asks whether the account exists
    static void register(final String email, final String password) {
        later(() -> {
            if (account(email) != null) {
                finish(106, email, 0, false);
            } else if (password == null || password.isEmpty()) {
                finish(105, email, 0, false);
            } else if (!norm(email).contains("@")) {
                finish(101, email, 0, false);
            } else {
                try {
                    create(norm(email), password);
                    finish(0, email, 0, false);
                } catch (Exception e) {
                    finish(101, email, 0, false);
                }
            }
        });
    }

    // The account gets a generated password, which pairing a phone by QR code passes on
    static void registerOAuth(final String token, final int provider, final String email) {
        later(() -> {
            if (account(email) != null) {
                finish(109, email, provider, false);
            } else if (token == null || token.isEmpty() || !norm(email).contains("@")) {
                finish(101, email, provider, false);
            } else {
                try {
                    create(norm(email), UUID.randomUUID().toString().substring(0, 12));
                    finish(0, email, provider, false);
                } catch (Exception e) {
                    finish(101, email, provider, false);
                }
            }
        });
    }

    static void resetPassword(final String email) {
        later(() -> {
            try {
                if (db.optJSONArray("passwordResets") == null) {
                    db.put("passwordResets", new JSONArray());
                }
                db.getJSONArray("passwordResets").put(new JSONObject().put("email", norm(email))
                        .put("time", System.currentTimeMillis()).put("known", account(email) != null));
                save();
            } catch (Exception e) {
            }
        });
    }

    // Leaves foregroundErrorCode as it was
    static synchronized void logout() {
        status.signedIn = false;
        status.signedOut = true;
        status.configReceived = false;
        status.configFieldChange = false;
        status.oAuthProvider = 0;
        status.trialNextNotice = 0;
        clearSession();
        db.remove("session");
        db.remove("pushToken");
        save();
        step(() -> { }, 1);
    }

    static synchronized void logEvent(int type, String json) {
        try {
            add("events", new JSONObject().put("type", type).put("data", json).put("time", System.currentTimeMillis()), 500);
        } catch (Exception e) {
        }
    }

    static synchronized void updateNotificationToken(String token) {
        try {
            db.put("pushToken", token != null ? token : "");
            save();
        } catch (Exception e) {
        }
    }

    // The configuration changed (a push "update", or a change made here): it arrives again
    static synchronized void configurationChanged() {
        if (status.signedIn) {
            later(() -> step(() -> {
                status.configReceived = true;
                status.configFieldChange = true;
            }, 2));
        }
    }

    // status 1 while loading, then 0 with the messages oldest first
    static synchronized Conversation getMessageSet() {
        Conversation c = new Conversation();
        if (messagesState == 2) {
            messagesState = 0;
            c.status = 0;
            c.messages = messages;
            return c;
        }
        c.status = 1;
        c.messages = new Message[0];
        if (messagesState == 0) {
            messagesState = 1;
            later(() -> {
                List<Message> list = new ArrayList<>();
                try {
                    JSONArray a = holder().optJSONArray("messages");
                    for (int i = 0; a != null && i < a.length(); i++) {
                        list.add(TalvoVioCore.fromJson(a.getJSONObject(i), new Message()));
                    }
                } catch (Exception e) {
                }
                messages = list.toArray(new Message[0]);
                messagesState = 2;
            });
        }
        return c;
    }

    static synchronized void sendMessage(String text, String logPath, String imagePath) {
        boolean attachment = logPath != null && !logPath.isEmpty() || imagePath != null && !imagePath.isEmpty();
        try {
            add("messages", new JSONObject().put("content", text).put("time", System.currentTimeMillis()).put("sender", 0)
                    .put("status", 0).put("attachment", attachment).put("messageType", 0)
                    .put("logPath", logPath).put("imagePath", imagePath), 1000);
        } catch (Exception e) {
        }
    }

    // Recorded only: it grants nothing
    static synchronized void addOrder(int type, String sku, String orderId, String purchaseToken, String packageName) {
        try {
            add("orders", new JSONObject().put("type", type).put("sku", sku).put("orderId", orderId)
                    .put("purchaseToken", purchaseToken).put("packageName", packageName).put("time", System.currentTimeMillis()), 100);
        } catch (Exception e) {
        }
    }

    // The devices that signed in to the account: this one first (status 1 while a refresh loads)
    static synchronized DeviceSet getDeviceSet(boolean refresh) {
        if (refresh && !devicesLoading) {
            devicesLoading = true;
            later(() -> devicesLoading = false);
        }
        DeviceSet set = new DeviceSet();
        set.status = devicesLoading ? 1 : 0;
        List<Device> list = new ArrayList<>();
        JSONObject account = status.signedIn ? account(session.userEmail) : null;
        if (account != null) {
            list.add(thisDevice());
            JSONObject devices = account.optJSONObject("devices");
            for (java.util.Iterator<String> it = devices != null ? devices.keys() : new ArrayList<String>().iterator(); it.hasNext(); ) {
                String id = it.next();
                if (!id.equals(TalvoVioCore.deviceId())) {
                    list.add(TalvoVioCore.fromJson(devices.optJSONObject(id), new Device()));
                }
            }
        }
        set.devices = list.toArray(new Device[0]);
        return set;
    }

    static Device thisDevice() {
        Device d = new Device();
        d.deviceId = TalvoVioCore.deviceId();
        d.deviceName = d.model = String.valueOf(Build.MODEL);
        d.manufacturer = String.valueOf(Build.MANUFACTURER);
        d.systemVersion = String.valueOf(Build.VERSION.RELEASE);
        d.systemId = Build.VERSION.SDK_INT;
        d.signedIn = true;
        d.receiveNotifications = !db.optString("pushToken").isEmpty();
        d.appVersion = "";
        try {
            android.content.pm.PackageInfo info = TalvoVioCore.context.getPackageManager()
                    .getPackageInfo(TalvoVioCore.context.getPackageName(), 0);
            d.appVersion = info.versionName;
            d.appBuild = info.versionCode;
        } catch (Exception e) {
        }
        return d;
    }

    static synchronized void setTrialNextNotice(long time) {
        status.trialNextNotice = time;
        try {
            JSONObject account = status.signedIn ? account(session.userEmail) : null;
            if (account != null) {
                account.put("trialNextNotice", time);
                save();
            }
        } catch (Exception e) {
        }
    }
}
