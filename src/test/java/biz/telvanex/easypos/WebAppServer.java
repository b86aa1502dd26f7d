/*
 * Runs `stubs/webapp.py` with python3 as a child process on a free local port and exposes its base
 * URL in `url`. Construction blocks until the script's first output line. `close` destroys the
 * process, so a try-with-resources block ends the web app with the test.
 */
package biz.telvanex.easypos;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;

// Test helper: runs stubs/webapp.py on a free port of 127.0.0.1
public class WebAppServer implements AutoCloseable {
    private final Process process;
    public final String url;

    public WebAppServer() throws IOException {
        this(new File("stubs/webapp"));
    }

    // An empty folder gives a web app that holds no records
    public WebAppServer(File dataFolder) throws IOException {
        int port;
        // Port 0 makes the OS choose a free port; the socket is closed so the script can bind that
        // port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The script path and the default folder are relative, so they resolve against the working
        // directory. Errors from the script go to the test's own error output.
        process = new ProcessBuilder("python3", "stubs/webapp.py", String.valueOf(port), dataFolder.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the script prints its first line; null means it exited without printing
        // anything.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.contains("listening")) {
            process.destroy();
            throw new IOException("web app did not start: " + line);
        }
        url = "http://127.0.0.1:" + port + "/";
    }

    @Override
    public void close() {
        process.destroy();
    }
}
