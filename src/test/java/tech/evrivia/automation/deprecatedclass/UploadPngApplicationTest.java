/*
 * Runs UploadPngApplication as a separate JVM against a local SFTP server and checks which files
 * reach the server's LOEWE folder. The child starts in a temp folder that holds the converted PNGs
 * under ROOT. Its user.home, sftp.host and sftp.port point at the test server. Since b.png already
 * exists remotely, it must keep its old content while a.png is added beside it.
 */
package tech.evrivia.automation.deprecatedclass;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tech.evrivia.support.TestSftpServer;

class UploadPngApplicationTest {

    /** The fixed Windows folder of the code is one folder name in the working folder here. */
    private static final String ROOT = "D:\\brand_images\\loewe_source";

    @Test
    void uploadsTheConvertedPngsTheServerLacks(@TempDir Path work) throws Exception {
        Path converted = Files.createDirectories(work.resolve(ROOT).resolve("firstImage/newFirstImage/LOEWE"));
        Files.writeString(converted.resolve("a.png"), "new a");
        Files.writeString(converted.resolve("b.png"), "new b");
        Files.writeString(work.resolve(ROOT + "\\2c9fbd5974edb24c0174f17ab4c44376.jpg"), "test");

        try (TestSftpServer sftp = new TestSftpServer()) {
            Path remote = Files.createDirectories(sftp.file("/mnt/appfile/images/firstImage/newFirstImage/LOEWE"));
            Files.writeString(remote.resolve("b.png"), "old b");

            // A child process lets the application run with work as its working folder and with
            // its own system properties; its output and errors both go to out.log.
            Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-cp", System.getProperty("java.class.path"),
                    "-Duser.home=" + sftp.home, "-Dsftp.host=127.0.0.1", "-Dsftp.port=" + sftp.port(),
                    UploadPngApplication.class.getName())
                    .directory(work.toFile()).redirectErrorStream(true).redirectOutput(work.resolve("out.log").toFile()).start();
            // waitFor returns false if the child has not exited after 60 seconds, which fails the
            // test instead of letting it hang.
            assertThat(child.waitFor(60, TimeUnit.SECONDS)).isTrue();

            // The child's log becomes the failure description, so a non-zero exit shows what the
            // application printed.
            assertThat(child.exitValue()).as(Files.readString(work.resolve("out.log"))).isZero();
            // The test jpg goes first; JSch drops the backslashes of its name.
            assertThat(remote.toFile().list()).containsExactlyInAnyOrder("a.png", "b.png", "D:brand_imagesloewe_source2c9fbd5974edb24c0174f17ab4c44376.jpg");
            assertThat(remote.resolve("a.png")).hasContent("new a");
            assertThat(remote.resolve("b.png")).hasContent("old b");
        }
    }
}
