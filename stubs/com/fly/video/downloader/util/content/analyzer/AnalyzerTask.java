package com.fly.video.downloader.util.content.analyzer;

import android.content.Context;
import android.os.AsyncTask;

import com.fly.video.downloader.util.model.Video;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the video downloader library's share-link analyzer (com.fly.video.downloader, which
 * no registry serves). execute(text, method) takes the first http(s) address in the share text,
 * fetches it off the main thread and reads the video's id and play address from the site's answer
 * (JSON "item_id", "play_addr"). The listener is called on the main thread.
 */
public class AnalyzerTask extends AsyncTask<String, Void, Video> {
    private static final Pattern LINK = Pattern.compile("https?://[\\w\\-.~:/?#@!$&'()*+,;=%]+");

    public interface AnalyzeListener {
        void onAnalyzed(Video video);

        void onAnalyzeCanceled();

        void onAnalyzeError(Exception e);
    }

    private final AnalyzeListener listener;
    private Exception error;

    public AnalyzerTask(Context context, AnalyzeListener listener) {
        this.listener = listener;
    }

    @Override
    protected Video doInBackground(String... params) {
        try {
            Matcher link = LINK.matcher(params[0]);
            if (!link.find()) {
                throw new IOException("no link in the share text");
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(link.group()).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("the site knows no video at " + link.group() + " (HTTP " + connection.getResponseCode() + ")");
                }
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
                JSONObject json = new JSONObject(answer.toString("UTF-8"));
                return new Video(json.getString("item_id"), json.optString("play_addr", null));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Video video) {
        if (error != null) {
            listener.onAnalyzeError(error);
        } else {
            listener.onAnalyzed(video);
        }
    }

    @Override
    protected void onCancelled() {
        listener.onAnalyzeCanceled();
    }
}
