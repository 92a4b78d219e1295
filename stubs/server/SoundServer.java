// A small stand-in for the publisher's audio server, which cannot be had: it answers sound.php?id=<language>
// with a zip of that language's phrase audio (short placeholder sounds) for the course data shipped in assets.
package server;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoundServer {

    private final HttpServer mServer;
    private final File mAssets;

    /** Serves on this machine's loopback address, on a free port. */
    public SoundServer(File assets) throws IOException {
        mAssets = assets;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/15minapp/sound.php", exchange -> {
            String language = exchange.getRequestURI().getQuery().replace("id=", "");
            byte[] zip = zip(language);
            exchange.sendResponseHeaders(zip.length > 22 ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        });
        mServer.start();
    }

    public String address() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** One entry per phrase (week, lesson, section, phrase) and per section (its instructions). */
    private byte[] zip(String language) throws IOException {
        TreeSet<String> names = new TreeSet<>();
        File[] catalogues = mAssets.listFiles((dir, name) -> name.startsWith("lib_1.0"));
        for (File catalogue : catalogues) {
            String edition = catalogue.getName().replace("lib_1.0", "").replace(".json", "").replace("_", "");
            File datafiles = new File(mAssets, edition.isEmpty() ? "LibraryAssets/datafiles" : "SourceAssets/" + edition + "/datafiles");
            try {
                JSONArray books = new JSONArray(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < books.length(); i++) {
                    JSONObject book = books.getJSONObject(i);
                    if (book.getString("Languages").split(",")[0].equals(language)) {
                        addNames(new File(datafiles, book.getString("DbPath")), names);
                    }
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(sound());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void addNames(File course, TreeSet<String> names) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(course.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT wrefid, lrefid, srefid, wordrefid FROM word", null)) {
            while (c.moveToNext()) {
                names.add("" + c.getInt(0) + c.getInt(1) + c.getInt(2) + c.getInt(3));
                names.add("" + c.getInt(0) + c.getInt(1) + c.getInt(2));
            }
        }
        db.close();
    }

    /** A tenth of a second of silence as 8 kHz 8-bit mono WAV. */
    private static byte[] sound() {
        int samples = 800;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        while (b.hasRemaining()) {
            b.put((byte) 128);
        }
        return b.array();
    }
}
