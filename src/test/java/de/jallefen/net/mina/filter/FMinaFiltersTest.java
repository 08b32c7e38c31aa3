/*
 * Checks ConnectionLimitFilter and WhiteListFilter by putting each into a DummySession's filter
 * chain ahead of a recording filter. create() fires sessionCreated, so a session the filter lets
 * through lands in mPassed and a refused one is left closing. Another test calls the limit
 * filter's sessionCreated and sessionClosed directly from four threads, to check that its count of
 * open connections ends at zero.
 */
package de.jallefen.net.mina.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.junit.jupiter.api.Test;

/**
 * The session filters, in the filter chains of MINA sessions.
 */
class FMinaFiltersTest {

    /** sessions that passed the filter under test */
    private final List<IoSession> mPassed = new ArrayList<>();

    @Test
    void theConnectionLimitClosesSessionsAboveItsMaximum() {
        ConnectionLimitFilter tFilter = new ConnectionLimitFilter(2);
        DummySession tFirst = create(tFilter, "127.0.0.1");
        DummySession tSecond = create(tFilter, "127.0.0.1");
        DummySession tThird = create(tFilter, "127.0.0.1");
        assertEquals(List.of(tFirst, tSecond), mPassed);
        assertTrue(tThird.isClosing());
        assertFalse(tSecond.isClosing());
        // Only the two sessions that passed are counted, not the refused third.
        assertEquals(2, tFilter.getOpenedConnections());

        // a closed session makes room for a new one
        tFirst.closeNow();
        // Closing the first session lowered the filter's count to 1, so this session passes.
        DummySession tFourth = create(tFilter, "127.0.0.1");
        assertFalse(tFourth.isClosing());
        assertEquals(List.of(tFirst, tSecond, tFourth), mPassed);
    }

    @Test
    void theConnectionCountHoldsWhenSessionsComeAndGoAtOnce() throws Exception {
        ConnectionLimitFilter tFilter = new ConnectionLimitFilter();
        // A NextFilter whose every method does nothing and returns null, so the filter's callbacks
        // can be called without a chain.
        IoFilter.NextFilter tNext = (IoFilter.NextFilter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IoFilter.NextFilter.class }, (pProxy, pMethod, pArgs) -> null);
        List<Thread> tThreads = new ArrayList<>();
        // Four threads each run 100000 created/closed pairs, 400000 of each in all. A lost update
        // to the shared count would leave it off zero.
        for (int i = 0; i < 4; i++) {
            DummySession tSession = new DummySession();
            tThreads.add(new Thread(() -> {
                for (int j = 0; j < 100000; j++) {
                    tFilter.sessionCreated(tNext, tSession);
                    try {
                        tFilter.sessionClosed(tNext, tSession);
                    } catch (Exception e) {
                        // sessionClosed declares a checked exception, which a Runnable cannot
                        // throw.
                        throw new IllegalStateException(e);
                    }
                }
            }));
        }
        for (Thread tThread : tThreads) {
            tThread.start();
        }
        for (Thread tThread : tThreads) {
            tThread.join();
        }
        assertEquals(0, tFilter.getOpenedConnections());
    }

    @Test
    void theWhiteListLetsOnlyListedAddressesThrough() {
        WhiteListFilter tFilter = new WhiteListFilter();
        tFilter.addAddress("127.0.0.1");
        DummySession tListed = create(tFilter, "127.0.0.1");
        DummySession tOther = create(tFilter, "127.0.0.2");
        assertEquals(List.of(tListed), mPassed);
        assertFalse(tListed.isClosing());
        assertTrue(tOther.isClosing());
    }

    /**
     * The filter under test comes first and the recorder named "passed" after it, so the recorder
     * only sees sessions the filter forwards. Port 4000 is any port.
     */
    private DummySession create(IoFilter pFilter, String pRemote) {
        DummySession tSession = new DummySession();
        tSession.setRemoteAddress(new InetSocketAddress(pRemote, 4000));
        tSession.getFilterChain().addLast("filter", pFilter);
        tSession.getFilterChain().addLast("passed", new IoFilterAdapter() {
            @Override
            public void sessionCreated(NextFilter pNext, IoSession pSession) {
                mPassed.add(pSession);
            }
        });
        tSession.getFilterChain().fireSessionCreated();
        return tSession;
    }
}
