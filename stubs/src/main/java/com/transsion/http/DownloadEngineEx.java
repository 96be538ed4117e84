// Stand-in for the maker's download engine: named queues of resumable file downloads, paused and cancelled by tag.
package com.transsion.http;

import android.util.Log;

import com.transsion.http.impl.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Each engine runs at most its limit of downloads at once and queues the rest in order. A download
 * is written to pathname + ".tmp", which is renamed to pathname once complete; a later download of
 * the same pathname continues from the .tmp length with a Range request. Callbacks arrive on the
 * main thread, in order: onStart, onLoading..., then one of onSuccess, onFailure, onPause, onCancel.
 */
public class DownloadEngineEx {

    private static final Map<String, DownloadEngineEx> ENGINES = new HashMap<>();

    private static final long PROGRESS_INTERVAL_MS = 300;

    private enum State { WAITING, RUNNING, PAUSED, CANCELLED, DONE }

    private static class Job {
        final RequestCall call;
        final DownloadCallback callback;
        final String tag;
        volatile State state = State.WAITING;
        HttpURLConnection connection;

        Job(RequestCall call, DownloadCallback callback, String tag) {
            this.call = call;
            this.callback = callback;
            this.tag = tag;
        }

        File tmp() {
            return new File(call.pathname + ".tmp");
        }
    }

    private final int limit;
    private final Map<String, Job> jobs = new HashMap<>();
    private final ArrayDeque<Job> waiting = new ArrayDeque<>();
    /** Tags whose worker thread has not returned yet; a new download of the tag waits for it. */
    private final Set<String> activeTags = new HashSet<>();
    /** Tags cancelled while their worker was writing: the worker deletes the .tmp when it returns. */
    private final Set<String> deleteWhenIdle = new HashSet<>();
    private int running;

    private DownloadEngineEx(int limit) {
        this.limit = Math.max(1, limit);
    }

    /** The engine of this name, made with maxConcurrent on first use. */
    public static DownloadEngineEx getEngine(String name, int maxConcurrent) {
        synchronized (ENGINES) {
            DownloadEngineEx engine = ENGINES.get(name);
            if (engine == null) {
                engine = new DownloadEngineEx(maxConcurrent);
                ENGINES.put(name, engine);
            }
            return engine;
        }
    }

    /** Queues the download; a tag that is already waiting or running is left as it is. */
    public synchronized void execute(RequestCall call, DownloadCallback callback) {
        String tag = call.tag != null ? String.valueOf(call.tag) : call.url;
        Job job = jobs.get(tag);
        if (job != null && (job.state == State.WAITING || job.state == State.RUNNING)) {
            Log.d(RequestCall.TAG, "already downloading " + tag);
            return;
        }
        job = new Job(call, callback, tag);
        jobs.put(tag, job);
        waiting.add(job);
        schedule();
    }

    /** Stops a waiting or running download and keeps its .tmp; calls onPause. */
    public synchronized void pauseLoad(String tag) {
        Job job = jobs.get(tag);
        if (job == null) {
            return;
        }
        if (job.state == State.WAITING) {
            waiting.remove(job);
        } else if (job.state == State.RUNNING) {
            disconnect(job);
        } else {
            return;
        }
        job.state = State.PAUSED;
        RequestCall.onMain(job.callback::onPause);
    }

    /** Queues a paused download again; it continues from its .tmp. */
    public synchronized void continueLoad(String tag) {
        Job job = jobs.get(tag);
        if (job == null || job.state != State.PAUSED) {
            return;
        }
        job.state = State.WAITING;
        waiting.add(job);
        schedule();
    }

    /** Stops a waiting, running or paused download and deletes its .tmp; calls onCancel. */
    public synchronized void cancelLoad(String tag) {
        Job job = jobs.get(tag);
        if (job == null) {
            return;
        }
        if (job.state == State.WAITING) {
            waiting.remove(job);
        } else if (job.state == State.RUNNING) {
            disconnect(job);
        } else if (job.state != State.PAUSED) {
            return;
        }
        job.state = State.CANCELLED;
        jobs.remove(tag);
        if (activeTags.contains(tag)) {
            deleteWhenIdle.add(tag);
        } else {
            job.tmp().delete();
        }
        RequestCall.onMain(job.callback::onCancel);
    }

    private void schedule() {
        Iterator<Job> iterator = waiting.iterator();
        while (running < limit && iterator.hasNext()) {
            Job job = iterator.next();
            if (activeTags.contains(job.tag)) {
                continue;
            }
            iterator.remove();
            job.state = State.RUNNING;
            running++;
            activeTags.add(job.tag);
            RequestCall.onMain(job.callback::onStart);
            RequestCall.EXECUTOR.execute(() -> run(job));
        }
    }

    private void run(Job job) {
        String url = job.call.url;
        try {
            File file = download(job);
            if (file != null) {
                RequestCall.onMain(() -> job.callback.onSuccess(url, file));
            }
        } catch (IOException | RuntimeException e) {
            if (job.call.log) {
                Log.d(RequestCall.TAG, "download " + url + " failed", e);
            }
            if (finish(job)) {
                RequestCall.onMain(() -> job.callback.onFailure(url, e.toString()));
            }
        } finally {
            ended(job);
        }
    }

    /** Fetches the file; null when the download was paused or cancelled meanwhile. */
    private File download(Job job) throws IOException {
        File tmp = job.tmp();
        long finished = tmp.length();
        HttpURLConnection connection = job.call.open();
        synchronized (this) {
            if (job.state != State.RUNNING) {
                return null;
            }
            job.connection = connection;
        }
        try {
            if (finished > 0) {
                connection.setRequestProperty("Range", "bytes=" + finished + "-");
            }
            int code = connection.getResponseCode();
            long length = connection.getContentLengthLong();
            long total;
            if (code == 416 && finished > 0) {
                // Nothing lies past the .tmp: it already holds the whole file.
                total = finished;
            } else if (code == 206 || (code >= 200 && code < 300)) {
                boolean append = code == 206;
                if (!append) {
                    finished = 0;
                }
                total = length < 0 ? -1 : finished + length;
                File parent = tmp.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(tmp, append)) {
                    byte[] buffer = new byte[8192];
                    long reported = Long.MIN_VALUE / 2;
                    int count;
                    while (job.state == State.RUNNING && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        finished += count;
                        long now = System.nanoTime() / 1000000;
                        if (now - reported >= PROGRESS_INTERVAL_MS) {
                            reported = now;
                            progress(job, finished, total);
                        }
                    }
                }
            } else {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            if (job.state != State.RUNNING) {
                return null;
            }
            if (total >= 0 && finished != total) {
                throw new IOException("download ended at " + finished + " of " + total + " bytes");
            }
            progress(job, finished, total);
        } finally {
            connection.disconnect();
        }
        if (!finish(job)) {
            return null;
        }
        File file = new File(job.call.pathname);
        file.delete();
        if (!tmp.renameTo(file)) {
            String url = job.call.url;
            RequestCall.onMain(() -> job.callback.onFailure(url, "cannot rename " + tmp + " to " + file));
            return null;
        }
        return file;
    }

    private synchronized void progress(Job job, long finished, long total) {
        if (job.state == State.RUNNING) {
            RequestCall.onMain(() -> job.callback.onLoading(job.call.url, finished, total));
        }
    }

    /** Marks a running job done; false when it was paused or cancelled first. */
    private synchronized boolean finish(Job job) {
        if (job.state != State.RUNNING) {
            return false;
        }
        job.state = State.DONE;
        return true;
    }

    private synchronized void ended(Job job) {
        running--;
        job.connection = null;
        activeTags.remove(job.tag);
        if (deleteWhenIdle.remove(job.tag)) {
            job.tmp().delete();
        }
        if (jobs.get(job.tag) == job && job.state == State.DONE) {
            jobs.remove(job.tag);
        }
        schedule();
    }

    private static void disconnect(Job job) {
        if (job.connection != null) {
            job.connection.disconnect();
        }
    }
}
