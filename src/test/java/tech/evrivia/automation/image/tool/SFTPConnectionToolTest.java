/*
 * Uploads two local files through SFTPConnectionTool to a test SFTP server and lists a remote
 * folder back. upload creates missing folders below /mnt/appfile, whether the path has a doubled
 * slash or a trailing slash. getFileNameSet cuts only the last extension, so b.tar.gz lists as
 * b.tar, and a missing folder gives an empty set. disconnect runs in finally.
 */
package tech.evrivia.automation.image.tool;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tech.evrivia.support.TestSftpServer;

class SFTPConnectionToolTest {

    @Test
    void uploadMakesNestedFoldersAndListingGivesBaseNames(@TempDir Path local) throws Exception {
        File a = Files.writeString(local.resolve("a.png"), "a").toFile();
        File b = Files.writeString(local.resolve("b.tar.gz"), "b").toFile();
        try (TestSftpServer server = new TestSftpServer()) {
            // Only /mnt/appfile is made in advance; the upload has to create everything below it.
            Files.createDirectories(server.file("/mnt/appfile"));
            SFTPConnectionTool sf = SFTPConnectionTool.getInstance();
            try {
                assertThat(sf.upload("/mnt/appfile/images//X/Y", a.getAbsolutePath())).isTrue();
                assertThat(sf.upload("/mnt/appfile/images/X/Y", b.getAbsolutePath())).isTrue();
                assertThat(sf.upload("/mnt/appfile/images/X/Z/", a.getAbsolutePath())).isTrue();
                assertThat(server.file("/mnt/appfile/images/X/Y/a.png")).hasContent("a");
                assertThat(server.file("/mnt/appfile/images/X/Z/a.png")).exists();
                assertThat(sf.getFileNameSet("/mnt/appfile/images/X/Y")).contains("a", "b.tar").doesNotContain("a.png");
                assertThat(sf.getFileNameSet("/mnt/appfile/images/none")).isEmpty();
            } finally {
                sf.disconnect();
            }
        }
    }
}
