package com.dortaro.moca.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Base64;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCACallback;
import com.dortaro.moca.MOCACoreReceiver;
import com.dortaro.moca.MOCAException;
import com.dortaro.moca.utils.MLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Queues tracked events on disk, uploads them, schedules the background upload and sync, and
 * talks to the MOCA cloud.
 */
public class StorageManager {

  /**
   * The MOCA production cloud. The custom property moca.CUSTOM_API_URL points the SDK elsewhere.
   */
  public static final String DEFAULT_API_URL = "https://api.moca.dortaro.com/v1";
  private static final String CUSTOM_API_URL = "moca.CUSTOM_API_URL";
  private static final String EVENTS_FILE = "moca_events";
  private static final int TIMEOUT_MS = 15000;

  private final MOCA.LibContext _ctx;
  private final File _eventsFile;

  private StorageManager(MOCA.LibContext ctx) {
    _ctx = ctx;
    _eventsFile = new File(ctx.getApplication().getFilesDir(), EVENTS_FILE);
  }

  public static StorageManager getOrCreateInstance(MOCA.LibContext ctx) {
    return new StorageManager(ctx);
  }

  /**
   * Queues the event on disk, in the background.
   *
   * @return true when the event fits in the disk cache and is queued.
   */
  public boolean addEventAsync(Event event) {
    final String line;
    try {
      line = event.toJson().toString();
    } catch (JSONException e) {
      MLog.e("Invalid event", e);
      return false;
    }
    long limit = _ctx.getConfig().getCacheDiskSizeInMB() * 1024L * 1024L;
    if (_eventsFile.length() + line.length() + 1 > limit) {
      MLog.w("MOCA event cache is full, event dropped");
      return false;
    }
    runAsync(new Callable<Void>() {
      public Void call() throws IOException {
        try (FileWriter writer = new FileWriter(_eventsFile, true)) {
          writer.write(line + "\n");
        }
        return null;
      }
    }, null);
    return true;
  }

  /**
   * Sends the queued events to the cloud in the background and drops them once it accepts them.
   */
  public void uploadAsync() {
    runAsync(new Callable<Void>() {
      public Void call() throws IOException, JSONException {
        uploadEvents();
        return null;
      }
    }, null);
  }

  private void uploadEvents() throws IOException, JSONException {
    if (!_eventsFile.exists()) {
      return;
    }
    JSONArray events = new JSONArray();
    try (BufferedReader reader = new BufferedReader(new FileReader(_eventsFile))) {
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        events.put(new JSONObject(line));
      }
    }
    if (events.length() == 0) {
      return;
    }
    JSONObject body = new JSONObject()
        .put("instance", _ctx.getInstance().getId())
        .put("events", events);
    send("POST", "/events", body.toString());
    // Appends wait behind this task on the serial executor, so the file holds only what was sent.
    _eventsFile.delete();
    MLog.d("Uploaded %d events", events.length());
  }

  /**
   * Sends a request to the MOCA cloud with the app's key and secret.
   *
   * @return the body of the answer.
   * @throws MOCAException without a connection, on an HTTP error or when the cloud is unreachable.
   */
  public String send(String method, String path, String body) {
    if (!_ctx.hasInternetConnection()) {
      throw new MOCAException(MOCAException.ErrorCode.NoInternetConnection, "No internet connection");
    }
    String base = _ctx.getConfig().getCustomProperty(CUSTOM_API_URL);
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL((base != null ? base : DEFAULT_API_URL) + path).openConnection();
      conn.setConnectTimeout(TIMEOUT_MS);
      conn.setReadTimeout(TIMEOUT_MS);
      conn.setRequestMethod(method);
      String credentials = _ctx.getAppKey() + ":" + _ctx.getAppSecret();
      conn.setRequestProperty("Authorization", "Basic "
          + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
      if (body != null) {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = conn.getOutputStream()) {
          out.write(body.getBytes(StandardCharsets.UTF_8));
        }
      }
      int status = conn.getResponseCode();
      if (status >= 500) {
        throw new MOCAException(MOCAException.ErrorCode.HTTPServerError, method + " " + path + ": " + status);
      } else if (status >= 400) {
        throw new MOCAException(MOCAException.ErrorCode.HTTPClientError, method + " " + path + ": " + status);
      }
      try (InputStream in = conn.getInputStream()) {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
          answer.write(buffer, 0, n);
        }
        return answer.toString("UTF-8");
      }
    } catch (IOException e) {
      throw new MOCAException(MOCAException.ErrorCode.HTTPError, method + " " + path + " failed", e);
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  /**
   * Uploads the queued events and sets the repeating upload and sync alarms, replacing any set
   * before.
   */
  public void start() {
    uploadAsync();
    AlarmManager am = alarmManager();
    long upload = _ctx.getConfig().getEventUploadIntervalMs();
    long sync = _ctx.getConfig().getDataFetchIntervalMs();
    am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + upload,
        upload, alarmIntent(MOCACoreReceiver.ACTION_UPLOAD));
    am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + sync,
        sync, alarmIntent(MOCACoreReceiver.ACTION_SYNC));
  }

  /**
   * Keeps the alarms set, so the upload and sync go on while the app is in the background.
   */
  public void stop() {
  }

  /**
   * Cancels the repeating alarms.
   */
  public void shutdown() {
    alarmManager().cancel(alarmIntent(MOCACoreReceiver.ACTION_UPLOAD));
    alarmManager().cancel(alarmIntent(MOCACoreReceiver.ACTION_SYNC));
  }

  private AlarmManager alarmManager() {
    return (AlarmManager) _ctx.getApplication().getSystemService(Context.ALARM_SERVICE);
  }

  private PendingIntent alarmIntent(String action) {
    return MOCACoreReceiver.pendingIntent(_ctx.getApplication(), action);
  }

  /**
   * Runs the call on the serial background executor and hands its outcome to the callback, if
   * any, on the main thread. Errors become MOCAExceptions.
   */
  public static <T> void runAsync(final Callable<T> call, final MOCACallback<T> callback) {
    new AsyncTask<Void, Void, Object>() {
      protected Object doInBackground(Void... params) {
        try {
          return call.call();
        } catch (MOCAException e) {
          return e;
        } catch (JSONException e) {
          return new MOCAException(MOCAException.ErrorCode.InvalidJSON, e.getMessage(), e);
        } catch (Exception e) {
          return new MOCAException(MOCAException.ErrorCode.Unknown, String.valueOf(e.getMessage()), e);
        }
      }

      @SuppressWarnings("unchecked")
      protected void onPostExecute(Object result) {
        if (result instanceof MOCAException) {
          MLog.w(((MOCAException) result).getMessage());
          if (callback != null) callback.failure((MOCAException) result);
        } else if (callback != null) {
          callback.success((T) result);
        }
      }
    }.execute();
  }
}
