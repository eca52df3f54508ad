/*
 * Starts stubs/EditorSites.java as a separate java process, hands it a port, and treats the
 * process as ready once its first stdout line contains "listening". After that, root gives the
 * address to call until close() destroys the process. If the first line is missing or different,
 * the constructor destroys the process itself and throws, so a caller only has to close an
 * instance that was fully built.
 */
package tech.evrivia.support;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Paths;

/**
 * Runs the stand-in stubs/EditorSites.java in its own JVM on a free localhost port; close it after
 * use.
 */
public final class EditorSitesStub implements AutoCloseable {
    public static final String CHROMEDRIVER = "/usr/bin/chromedriver";

    private final Process process;

    /** http://127.0.0.1:port, without a trailing slash. */
    public final String root;

    public EditorSitesStub() throws IOException {
        int port;
        // Port 0 lets the OS choose a free port; the socket is closed before the child process
        // binds that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Starts the java launcher of the JDK running the tests, which runs a .java file directly
        // in source-file mode.
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        process = new ProcessBuilder(java, "stubs/EditorSites.java", String.valueOf(port))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the child prints its first line, or returns null if the child exits without
        // printing.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.contains("listening")) {
            process.destroy();
            throw new IOException("stubs/EditorSites.java did not start: " + line);
        }
        root = "http://127.0.0.1:" + port;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
