package kr.co.brarania.mnat.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import kr.co.brarania.mnat.dto.IntWrapper;
import kr.co.brarania.mnat.dto.LongWrapper;

/**
 * kr.co.brarania.mnat.util.JNICall, the native "mnat" download engine: a small working replacement
 * doing the real work over HTTP against the content server named in each call
 * (http://domain:port/serverfilepath, with siteid, fileid, mk, rtime and etime sent along so the server
 * can check the key and its expiry): whole-file jobs by id (SetDownloadInfoWhole, StartDownloadWhole
 * answering "succ_down" or "downloaded", GetStatus 0-6 as DownManager reads them, GetCurrentFileSize,
 * GetSpeed with remaining time, StopDownloadWhole), the blocking DownloadSubtitle, and the streaming
 * session (SetDownloadInfo, StartDownload/StartDownloadFS by minute, RequestMediaData/RequestReadData
 * returning the bytes at an offset once fetched and null until then, StopDownload, GetHashInfo,
 * GetCurrentPeerInfo). The other members DownManager calls do what their names say in the plainest way.
 * Speeds are in KB/s, remaining times in seconds.
 */
public final class JNICall {

    /**
     * DownloadLoader's chunkSize: the most one read returns, and the bytes taken as one minute of media.
     * The engine is never told a duration, and the loader keeps its cache by minute with 4 MiB as its
     * unit, so minute m starts at byte m * 4 MiB.
     */
    private static final int CHUNK = 4 * 1024 * 1024;
    private static final String HTTP_JOB = "http";

    private static final Map<String, Job> jobs = new HashMap<>();
    private static volatile Stream stream;

    private static String key(String mk, String rtime, int etime) {
        return "&mk=" + mk + "&rtime=" + rtime + "&etime=" + etime;
    }

    private static String url(String domain, int port, String path, String siteid, long fileid, String key)
            throws IOException {
        return "http://" + domain + ":" + port + (path.startsWith("/") ? "" : "/") + path + "?siteid="
                + URLEncoder.encode(siteid, "UTF-8") + "&fileid=" + fileid + key;
    }

    /** Opens the answer from byte from (to byte to when >= 0); an error answer throws with its code word. */
    private static HttpURLConnection open(String url, long from, long to) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (from > 0 || to >= 0) c.setRequestProperty("Range", "bytes=" + from + "-" + (to >= 0 ? to : ""));
        int code = c.getResponseCode();
        if (code / 100 == 2) return c;
        InputStream es = c.getErrorStream();
        byte[] b = new byte[64];
        int n = es == null ? -1 : es.read(b);
        c.disconnect();
        throw new IOException(n > 0 ? new String(b, 0, n, "UTF-8").trim() : "HTTP " + code);
    }

    /** One connection and the bytes it has brought; its speed is their average since it opened. */
    private abstract static class Transfer implements Runnable {
        volatile HttpURLConnection conn;
        volatile long start, received;

        InputStream begin(String url, long from, long to) throws IOException {
            conn = open(url, from, to);
            start = System.currentTimeMillis();
            received = 0;
            return conn.getInputStream();
        }

        int speed() {
            return conn == null ? 0 : (int) (received * 1000 / Math.max(1, System.currentTimeMillis() - start) / 1024);
        }

        void end() {
            HttpURLConnection c = conn;
            conn = null;
            if (c != null) c.disconnect();
        }
    }

    /** A whole file copied into file, after the bytes already there, until it holds size bytes. */
    private static final class Job extends Transfer {
        final String url, file;
        final long size;
        volatile int status; // 0 ready, 1 connecting, 2 sending, 3 completed, 4 stopped, 5 error, 6 file exists
        volatile long done;
        volatile boolean stopped;
        volatile String error = "";

        Job(String url, String file, long size) {
            this.url = url;
            this.file = file;
            this.size = size;
        }

        boolean complete() {
            return new File(file).length() >= size;
        }

        int remain() {
            if (done >= size) return 0;
            return conn == null || received == 0 ? -1
                    : (int) ((size - done) * (System.currentTimeMillis() - start) / received / 1000);
        }

        @Override
        public void run() {
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                done = out.length();
                InputStream in = begin(url, done, -1);
                out.seek(done);
                status = 2;
                byte[] b = new byte[65536];
                for (int n; !stopped && (n = in.read(b)) > 0; received += n, done += n) out.write(b, 0, n);
                status = stopped ? 4 : done >= size ? 3 : 5;
            } catch (IOException e) {
                error = e.getMessage();
                status = stopped ? 4 : 5;
            }
            end();
        }
    }

    /** The stream being played: its file fetched into the cache file, in the byte runs that have holds. */
    private static final class Stream {
        final String url, file;
        final long size;
        final TreeMap<Long, Long> have = new TreeMap<>(); // start -> end of each run of bytes on disk
        RandomAccessFile data;
        Fetch fetch; // the running fetch, or null
        long pos; // where it writes next
        long moved; // when the fetch last moved
        boolean stopped;

        Stream(String url, String file, long size) throws IOException {
            this.url = url;
            this.file = file;
            this.size = size;
            open();
        }

        /** Starts an empty cache file. */
        synchronized void open() throws IOException {
            if (data != null) data.close();
            data = new RandomAccessFile(file, "rw");
            data.setLength(0);
            have.clear();
        }

        /** The first byte not on disk at or after from, wrapping round to the start; -1 once all is there. */
        long hole(long from) {
            Map.Entry<Long, Long> e = have.floorEntry(from);
            long p = e != null && e.getValue() > from ? e.getValue() : from;
            return p < size ? p : from > 0 ? hole(0) : -1;
        }

        /** Moves the fetch to the first missing byte at or after at, unless it is already there. */
        synchronized void fetchFrom(long at) {
            stopped = false;
            long p = hole(at);
            if (p < 0 || fetch != null && p == pos) return;
            stop();
            pos = p;
            moved = System.currentTimeMillis();
            fetch = new Fetch(this);
            new Thread(fetch).start();
        }

        synchronized void stop() {
            if (fetch != null) fetch.end();
            fetch = null;
        }

        synchronized void write(byte[] b, int n) throws IOException {
            data.seek(pos);
            data.write(b, 0, n);
            long from = pos, to = pos += n;
            Map.Entry<Long, Long> e = have.floorEntry(from);
            if (e != null && e.getValue() >= from) from = e.getKey();
            Long next = have.higherKey(from);
            if (next != null && next <= to) to = have.remove(next);
            have.put(from, to);
        }

        synchronized byte[] read(long offset, boolean first) throws IOException {
            Map.Entry<Long, Long> e = have.floorEntry(offset);
            if (e != null && e.getValue() > offset) {
                byte[] b = new byte[(int) Math.min(CHUNK, e.getValue() - offset)];
                data.seek(offset);
                data.readFully(b);
                return b;
            }
            // A response starting here, away from what the fetch is bringing in, moves the fetch here; a
            // response waiting here does so at most once a second, so two waiting ones do not thrash.
            if (!stopped && (fetch == null || offset < pos || offset >= pos + CHUNK)
                    && (first || System.currentTimeMillis() - moved > 1000)) fetchFrom(offset);
            return null;
        }

        synchronized long onDisk() {
            long n = 0;
            for (Map.Entry<Long, Long> e : have.entrySet()) n += e.getValue() - e.getKey();
            return n;
        }
    }

    /** Fills the stream's missing runs, from its position to the end and then from the start. */
    private static final class Fetch extends Transfer {
        final Stream s;

        Fetch(Stream s) {
            this.s = s;
        }

        @Override
        public void run() {
            byte[] b = new byte[65536];
            try {
                while (true) {
                    long from, to;
                    synchronized (s) {
                        if (s.fetch != this) return;
                        from = s.hole(s.pos);
                        if (from < 0) {
                            s.fetch = null;
                            return;
                        }
                        Long next = s.have.higherKey(from);
                        to = next == null ? s.size : next;
                        s.pos = from;
                    }
                    InputStream in = begin(s.url, from, to - 1);
                    for (int n; (n = in.read(b)) > 0; received += n) {
                        synchronized (s) {
                            if (s.fetch != this) return;
                            s.write(b, n);
                        }
                    }
                }
            } catch (IOException e) {
                // A failed fetch ends here; a response starting at a missing byte or a start call retries.
                synchronized (s) {
                    if (s.fetch == this) s.fetch = null;
                }
            } finally {
                end();
            }
        }
    }

    public static int SetDownloadInfo(String serverdomain, int serverport, String serverfilepath, String siteid,
            String streamFileName, long fileid, long filesize, String mk, String rtime, int etime) {
        Stream old = stream;
        stream = null;
        try {
            if (old != null) {
                synchronized (old) {
                    old.stop();
                    old.data.close();
                }
            }
            stream = new Stream(url(serverdomain, serverport, serverfilepath, siteid, fileid, key(mk, rtime, etime)),
                    streamFileName, filesize);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** istriming is not used. DownloadLoader may have deleted the cache file just before (a new minute). */
    public static int StartDownload(int seekminute, int istriming) {
        Stream s = stream;
        if (s == null) return -1;
        try {
            synchronized (s) {
                if (!new File(s.file).exists()) s.open();
                s.fetchFrom(Math.min((long) seekminute * CHUNK, s.size - 1));
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** The same start; DownloadLoader picks this one before the hash is known and for a seek. */
    public static int StartDownloadFS(int seekminute, int istriming) {
        return StartDownload(seekminute, istriming);
    }

    /** The bytes from offset that are on disk (at most 4 MiB), or null while there are none. */
    public static byte[] RequestMediaData(long offset, boolean isWrite) {
        Stream s = stream;
        try {
            return s == null ? null : s.read(offset, isWrite);
        } catch (IOException e) {
            return null;
        }
    }

    /** There is one stream, so the name is not needed. */
    public static byte[] RequestReadData(long offset, String filename, boolean isWrite) {
        return RequestMediaData(offset, isWrite);
    }

    public static void StopDownload() {
        Stream s = stream;
        if (s == null) return;
        synchronized (s) {
            s.stop();
            s.stopped = true;
        }
    }

    /** "hash_ok" when the content server serves the stream with its key, else the server's code word. */
    public static String GetHashInfo(int mode) {
        try {
            open(stream.url, 0, 0).disconnect();
            return "hash_ok";
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    /** One server while fetching, its speed, no peers, and the stream's bytes on disk. */
    public static void GetCurrentPeerInfo(IntWrapper ServerCount, IntWrapper ServerSpeed, IntWrapper PeerCount,
            IntWrapper PeerSpeed, LongWrapper SDFileSize) {
        Stream s = stream;
        if (s == null) return;
        synchronized (s) {
            ServerCount.setInt(s.fetch == null ? 0 : 1);
            ServerSpeed.setInt(s.fetch == null ? 0 : s.fetch.speed());
            SDFileSize.setLong(s.onDisk());
        }
    }

    /** Returns 0, or -1 when the siteid cannot be encoded. A running job of that id is stopped first. */
    public static synchronized int SetDownloadInfoWhole(String serverdomain, int serverport, String serverfilepath,
            String siteid, String btfilename, long fileid, long sdfilesize, String mk, String rtime, int etime,
            String filename) {
        StopDownloadWhole(filename);
        try {
            jobs.put(filename, new Job(url(serverdomain, serverport, serverfilepath, siteid, fileid,
                    key(mk, rtime, etime)), btfilename, sdfilesize));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static synchronized String StartDownloadWhole(String filename) {
        Job j = jobs.get(filename);
        if (j == null) return "no_info";
        if (j.status == 1 || j.status == 2) return "succ_down";
        if (j.complete()) {
            j.status = 6;
            j.done = new File(j.file).length();
            return "downloaded";
        }
        j.status = 1;
        j.stopped = false;
        new Thread(j).start();
        return "succ_down";
    }

    /** The job's status (see Job.status), or -1 for an id never set. */
    public static synchronized int GetStatus(String filename) {
        Job j = jobs.get(filename);
        return j == null ? -1 : j.status;
    }

    public static synchronized long GetCurrentFileSize(String filename) {
        Job j = jobs.get(filename);
        return j == null ? 0 : j.done;
    }

    /** Remaining time is -1 while it cannot be measured. */
    public static synchronized int GetSpeed(IntWrapper remainTime, String filename) {
        Job j = jobs.get(filename);
        if (j == null) return 0;
        remainTime.setInt(j.remain());
        return j.speed();
    }

    public static int GetSpeedSD(IntWrapper remainTime, String filename) {
        return GetSpeed(remainTime, filename);
    }

    public static synchronized long GetFileSizeSD(String filename) {
        Job j = jobs.get(filename);
        return j == null ? 0 : new File(j.file).length();
    }

    public static synchronized void GetCurrentPeerInfoWhole(IntWrapper ServerCount, IntWrapper ServerSpeed,
            IntWrapper PeerCount, IntWrapper PeerSpeed, LongWrapper SDFileSize, String filename) {
        Job j = jobs.get(filename);
        if (j == null) return;
        ServerCount.setInt(j.conn == null ? 0 : 1);
        ServerSpeed.setInt(j.speed());
        SDFileSize.setLong(j.done);
    }

    public static synchronized void StopDownloadWhole(String filename) {
        Job j = jobs.get(filename);
        if (j == null || j.status != 1 && j.status != 2) return;
        j.stopped = true;
        j.status = 4;
        j.end();
    }

    /** Blocks until localFileName holds filesize bytes: 0, else -1. The call carries no key, so none is sent. */
    public static int DownloadSubtitle(String domain, int port, String serverfilepath, String siteid, long sitefileid,
            long filesize, String localFileName) {
        try {
            Job j = new Job(url(domain, port, serverfilepath, siteid, sitefileid, ""), localFileName, filesize);
            if (!j.complete()) j.run();
            return j.complete() ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Moves the stream's fetch to a byte position; one stream, so filepath is not needed. */
    public static String SetPosDownStream(String filepath, long Position) {
        Stream s = stream;
        if (s == null) return "no_info";
        s.fetchFrom(Position);
        return "succ_down";
    }

    public static String StartDownStream(String filepath) {
        return SetPosDownStream(filepath, 0);
    }

    /** A whole-file job from a plain URL under the id "http"; rangesec is not used. */
    public static synchronized String StartDownloadHttp(String url, String filename, int rangesec, int size) {
        StopDownloadWhole(HTTP_JOB);
        jobs.put(HTTP_JOB, new Job(url, filename, size));
        return StartDownloadWhole(HTTP_JOB);
    }

    public static String StopDownloadHttp() {
        StopDownloadWhole(HTTP_JOB);
        return GetHttpDownState(new IntWrapper(), new IntWrapper(), new IntWrapper(), new IntWrapper(), new IntWrapper());
    }

    /** Fills the "http" job's figures (no speed limit, so limSpeed stays 0) and returns its error text. */
    public static synchronized String GetHttpDownState(IntWrapper speed, IntWrapper downSize, IntWrapper speed3s,
            IntWrapper limSpeed, IntWrapper state) {
        Job j = jobs.get(HTTP_JOB);
        if (j == null) return "";
        speed.setInt(j.speed());
        speed3s.setInt(j.speed());
        downSize.setInt((int) j.done);
        state.setInt(j.status);
        return j.error;
    }
}
