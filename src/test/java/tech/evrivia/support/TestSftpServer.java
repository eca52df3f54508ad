package tech.evrivia.support;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.Collections;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpFileSystemAccessor;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemProxy;

/**
 * An SFTP server (Apache MINA SSHD) on a free loopback port, its file system rooted in a temp
 * folder, accepting the user and password of SFTPConnectionTool. Starting it writes its host key
 * into the known_hosts of a temp user.home and points user.home, sftp.host and sftp.port at it;
 * close() stops it and gives the three properties back their old values.
 */
public final class TestSftpServer implements AutoCloseable {
    private static final String[] PROPERTIES = {"user.home", "sftp.host", "sftp.port"};

    public final Path root;
    public final Path home;
    private final SshServer sshd;
    private final String[] saved = new String[PROPERTIES.length];

    public TestSftpServer() throws IOException {
        root = Files.createTempDirectory("sftp-root");
        home = Files.createTempDirectory("sftp-home");
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> "sftpuser".equals(user) && "PASSWORD_PLACEHOLDER".equals(password));
        // MINA resolves a path with a trailing '/' to "<path>/." and then fails to create it
        // (apache/mina-sshd#397); OpenSSH does not, so paths are normalized here.
        SftpFileSystemAccessor accessor = new SftpFileSystemAccessor() {
            @Override
            public Path resolveLocalFilePath(SftpSubsystemProxy subsystem, Path rootDir, String remotePath) throws IOException {
                return SftpFileSystemAccessor.super.resolveLocalFilePath(subsystem, rootDir, remotePath).normalize();
            }
        };
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory.Builder().withFileSystemAccessor(accessor).build()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
        sshd.start();
        try {
            PublicKey key = sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic();
            Files.createDirectories(home.resolve(".ssh"));
            Files.writeString(home.resolve(".ssh/known_hosts"), "[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(key) + "\n");
        } catch (Exception e) {
            sshd.stop(true);
            throw new IOException(e);
        }
        String[] values = {home.toString(), "127.0.0.1", String.valueOf(sshd.getPort())};
        for (int i = 0; i < PROPERTIES.length; i++) {
            saved[i] = System.setProperty(PROPERTIES[i], values[i]);
        }
    }

    public int port() {
        return sshd.getPort();
    }

    /** The local file behind an absolute remote path. */
    public Path file(String remotePath) {
        return root.resolve(remotePath.substring(1));
    }

    @Override
    public void close() throws IOException {
        sshd.stop(true);
        for (int i = 0; i < PROPERTIES.length; i++) {
            if (saved[i] == null) {
                System.clearProperty(PROPERTIES[i]);
            } else {
                System.setProperty(PROPERTIES[i], saved[i]);
            }
        }
    }
}
