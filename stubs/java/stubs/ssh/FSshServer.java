/*
 * Stand-in for the SSH server that the SSH ports log in to (a host or device reached over SSH), which
 * is not rebuilt here: Apache SSHD's own server on 127.0.0.1 with
 *   password auth for the one user it was started with,
 *   a shell: the system's interactive shell (/bin/sh -i) per session,
 *   remote port forwarding, the forwarded port bound on 127.0.0.1 only.
 * Its host key is made at start. The SSH ports accept only hosts listed in ~/.ssh/known_hosts, so
 * addKnownHost writes the key's line ("[127.0.0.1]:<port> <key>") there, replacing an older line of
 * the same address.
 * Start: main(port, user, password[, known_hosts file]); port 0 takes any free port.
 */
package stubs.ssh;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.forward.DefaultForwarder;
import org.apache.sshd.common.forward.DefaultForwarderFactory;
import org.apache.sshd.common.forward.Forwarder;
import org.apache.sshd.common.session.ConnectionService;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.InteractiveProcessShellFactory;

public class FSshServer {

    private static final String HOST = "127.0.0.1";

    private final SshServer mServer = SshServer.setUpDefaultServer();

    public FSshServer(String pUser, String pPassword) {
        mServer.setHost(HOST);
        mServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        mServer.setPasswordAuthenticator((pName, pPass, pSession) -> pName.equals(pUser) && pPass.equals(pPassword));
        mServer.setShellFactory(InteractiveProcessShellFactory.INSTANCE);
        mServer.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        // a port forwarded from the server side is bound on 127.0.0.1, whatever address is asked for
        mServer.setForwarderFactory(new DefaultForwarderFactory() {
            @Override
            public Forwarder create(ConnectionService pService) {
                return new DefaultForwarder(pService) {
                    @Override
                    public synchronized SshdSocketAddress localPortForwardingRequested(SshdSocketAddress pLocal) throws IOException {
                        return super.localPortForwardingRequested(new SshdSocketAddress(HOST, pLocal.getPort()));
                    }

                    @Override
                    public synchronized void localPortForwardingCancelled(SshdSocketAddress pLocal) throws IOException {
                        super.localPortForwardingCancelled(new SshdSocketAddress(HOST, pLocal.getPort()));
                    }
                };
            }
        });
    }

    /**
     * @return the bound port (the chosen one when pPort is 0)
     */
    public int start(int pPort) throws IOException {
        mServer.setPort(pPort);
        mServer.start();
        return mServer.getPort();
    }

    public void stop() throws IOException {
        mServer.stop(true);
    }

    /**
     * Writes the host key's line into the known_hosts file (made if missing).
     */
    public void addKnownHost(Path pKnownHosts) throws Exception {
        String tHost = "[" + HOST + "]:" + mServer.getPort();
        List<String> tLines = new ArrayList<>();
        if (Files.exists(pKnownHosts)) {
            for (String tLine : Files.readAllLines(pKnownHosts, StandardCharsets.UTF_8)) {
                if (!tLine.startsWith(tHost + " ")) {
                    tLines.add(tLine);
                }
            }
        }
        for (KeyPair tKey : mServer.getKeyPairProvider().loadKeys(null)) {
            tLines.add(tHost + " " + PublicKeyEntry.toString(tKey.getPublic()));
        }
        Files.createDirectories(pKnownHosts.toAbsolutePath().getParent());
        Files.write(pKnownHosts, tLines, StandardCharsets.UTF_8);
    }

    public static void main(String[] pArgs) throws Exception {
        FSshServer tServer = new FSshServer(pArgs[1], pArgs[2]);
        int tPort = tServer.start(Integer.parseInt(pArgs[0]));
        System.out.println("SSH server stand-in on " + HOST + ":" + tPort + ", user " + pArgs[1]);
        if (pArgs.length > 3) {
            tServer.addKnownHost(Paths.get(pArgs[3]));
            System.out.println("Host key written to " + pArgs[3]);
        }
        Thread.currentThread().join();
    }
}
