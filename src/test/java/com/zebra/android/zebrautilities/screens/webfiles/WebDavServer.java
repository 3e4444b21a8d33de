/*
 * Runs rclone serve webdav as a child process over a fresh temporary root and waits until its port
 * accepts connections. close stops the process and removes the folders.
 */
package com.zebra.android.zebrautilities.screens.webfiles;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Test helper: rclone's WebDAV server on a free port of this machine, serving a temporary folder;
 * its subfolder dir is at url ("http://localhost:PORT/dav"), for user USER, password PASS.
 */
public final class WebDavServer implements AutoCloseable {
    public static final String USER = "demo";
    public static final String PASS = "secret";
    private final File root = Files.createTempDirectory("web").toFile();
    public final File dir = new File(root, "dav");
    public final String url;
    private final Process process;

    public WebDavServer() throws Exception {
        dir.mkdir();
        int port;
        // Binding port 0 lets the system pick a free port. The socket closes at the end of the
        // block so rclone can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        url = "http://localhost:" + port + "/dav";
        // A directory cache time of 0s makes each listing read the folder again, so files added
        // during a test are listed.
        process = new ProcessBuilder("rclone", "serve", "webdav", root.getPath(), "--addr", "127.0.0.1:" + port, "--user", USER, "--pass", PASS, "--dir-cache-time", "0s").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Up to 101 tries, 100 ms apart. After the last failure the process is stopped and the
        // exception rethrown.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                if (i == 100) {
                    close();
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Puts a file of size bytes into the served folder. */
    public File put(String name, int size) throws Exception {
        return Files.write(new File(dir, name).toPath(), new byte[size]).toFile();
    }

    public void close() throws Exception {
        process.destroy();
        process.waitFor();
        // Only entries directly inside dir are deleted, which covers the empty subfolder
        // WebFilesTest makes.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
        root.delete();
    }
}
