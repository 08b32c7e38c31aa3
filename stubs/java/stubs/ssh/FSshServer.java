/*
 * Stand-in for the SSH server that the SSH ports log in to (a host or device reached over SSH), which
 * is not rebuilt here: Apache SSHD's own server on 127.0.0.1 with
 *   password auth for the one user it was started with,
 *   a shell: the system's interactive shell (/bin/sh -i) per session, its output lines ending in
 *   CR LF as from a terminal,
 *   remote port forwarding, the forwarded port bound on 127.0.0.2 only (FORWARD_HOST): the forward
 *   port connects it to the same port on 127.0.0.1 of the Workbench's machine, so on one host a
 *   port bound on 127.0.0.1 would loop.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.sshd.common.channel.PtyMode;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.forward.DefaultForwarder;
import org.apache.sshd.common.forward.DefaultForwarderFactory;
import org.apache.sshd.common.forward.Forwarder;
import org.apache.sshd.common.session.ConnectionService;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.InteractiveProcessShellFactory;
import org.apache.sshd.server.shell.InvertedShell;
import org.apache.sshd.server.shell.ProcessShell;

public class FSshServer {

    private static final String HOST = "127.0.0.1";

    /** Where a port forwarded from the server side is bound. */
    public static final String FORWARD_HOST = "127.0.0.2";

    private final SshServer mServer = SshServer.setUpDefaultServer();

    public FSshServer(String pUser, String pPassword) {
        mServer.setHost(HOST);
        mServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        mServer.setPasswordAuthenticator((pName, pPass, pSession) -> pName.equals(pUser) && pPass.equals(pPassword));
        // the shell runs without a terminal; its output gets a terminal's line ends (ONLCR: CR LF)
        mServer.setShellFactory(new InteractiveProcessShellFactory() {
            @Override
            protected InvertedShell createInvertedShell(ChannelSession pChannel) {
                return new ProcessShell(resolveEffectiveCommand(pChannel, getCommand(), getElements())) {
                    @Override
                    protected Map<PtyMode, Integer> resolveShellTtyOptions(Map<PtyMode, Integer> pModes) {
                        Map<PtyMode, Integer> tModes = new HashMap<>(super.resolveShellTtyOptions(pModes));
                        tModes.putIfAbsent(PtyMode.ONLCR, 1);
                        return tModes;
                    }
                };
            }
        });
        mServer.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        // a port forwarded from the server side is bound on FORWARD_HOST, whatever address is asked for
        mServer.setForwarderFactory(new DefaultForwarderFactory() {
            @Override
            public Forwarder create(ConnectionService pService) {
                return new DefaultForwarder(pService) {
                    @Override
                    public synchronized SshdSocketAddress localPortForwardingRequested(SshdSocketAddress pLocal) throws IOException {
                        return super.localPortForwardingRequested(new SshdSocketAddress(FORWARD_HOST, pLocal.getPort()));
                    }

                    @Override
                    public synchronized void localPortForwardingCancelled(SshdSocketAddress pLocal) throws IOException {
                        super.localPortForwardingCancelled(new SshdSocketAddress(FORWARD_HOST, pLocal.getPort()));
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
        System.out.println("SSH server stand-in on " + HOST + ":" + tPort + ", user " + pArgs[1] + ", forwarded ports on " + FORWARD_HOST);
        if (pArgs.length > 3) {
            tServer.addKnownHost(Paths.get(pArgs[3]));
            System.out.println("Host key written to " + pArgs[3]);
        }
        Thread.currentThread().join();
    }
}
