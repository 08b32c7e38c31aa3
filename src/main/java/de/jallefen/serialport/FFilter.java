/*
 * A two-ended stage placed between links: data sent into the up link is observed, passed through
 * filterDownstream and sent out of the down link, and data sent into the down link goes the other
 * way through filterUpstream. Subclasses override the filter and observe hooks, whose defaults
 * pass data on unchanged. The do-not-touch flag, set by FLink while an only-sender path runs
 * through this filter, skips the filter hooks and makes the insert methods do nothing, though the
 * observe hooks still run. Both links record this filter, so FLink can reach the opposite end
 * through getOtherLink.
 */
package de.jallefen.serialport;

import java.io.IOException;

import org.apache.mina.core.buffer.IoBuffer;

public class FFilter {

    private final FLink mDownLink;
    private final FLink mUpLink = new FLink();
    /**
     * While true, data crosses the filter unaltered and nothing may be inserted.
     */
    private boolean mDoNotTouch;

    public FFilter() {
        mDownLink = new FLink();

        mUpLink.addConsumer(new FDataConsumer() {
            @Override
            public void consume(IoBuffer pInput) throws IOException {
                // Observers get a read-only view, so they cannot change what is passed on.
                observeDownStream(pInput.asReadOnlyBuffer());
                if (mDoNotTouch) {
                    mDownLink.send(pInput);
                } else {
                    mDownLink.send(filterDownstream(pInput));
                }
            }
        });
        mDownLink.addConsumer(new FDataConsumer() {
            @Override
            public void consume(IoBuffer pInput) throws IOException {
                observeUpStream(pInput.asReadOnlyBuffer());
                if (mDoNotTouch) {
                    mUpLink.send(pInput);
                } else {
                    mUpLink.send(filterUpstream(pInput));
                }
            }
        });

        mUpLink.setFilter(this);
        mDownLink.setFilter(this);
    }

    /**
     * Only this filter's own two links are accepted; any other link throws
     * IllegalArgumentException.
     */
    FLink getOtherLink(FLink pFirstLink) {
        if (pFirstLink == mDownLink) return mUpLink;
        if (pFirstLink == mUpLink) return mDownLink;
        throw new IllegalArgumentException();
    }

    public IoBuffer filterUpstream(IoBuffer pInput) {
        return pInput;
    }

    public IoBuffer filterDownstream(IoBuffer pInput) {
        return pInput;
    }

    public void observeUpStream(IoBuffer pInput) {
    }

    public void observeDownStream(IoBuffer pInput) {
    }

    public final void insertUpstream(IoBuffer pInput) throws IOException {
        // FObserver subclasses may only watch data, so injecting throws IllegalStateException.
        if (this instanceof FObserver) throw new IllegalStateException();
        if (!mDoNotTouch) {
            mUpLink.send(pInput);
        }
    }

    public final void insertUpstream(byte[] pBytes) throws IOException {
        if (this instanceof FObserver) throw new IllegalStateException();
        if (!mDoNotTouch) {
            mUpLink.send(pBytes);
        }
    }

    public final void insertDownstream(IoBuffer pInput) throws IOException {
        if (this instanceof FObserver) throw new IllegalStateException();
        if (!mDoNotTouch) {
            mDownLink.send(pInput);
        }
    }

    public final void insertDownstream(byte[] pBytes) throws IOException {
        if (this instanceof FObserver) throw new IllegalStateException();
        if (!mDoNotTouch) {
            mDownLink.send(pBytes);
        }
    }

    public FLink getUpLink() {
        return mUpLink;
    }

    public FLink getDownLink() {
        return mDownLink;
    }

    protected boolean canSetDoNotTouch() {
        return !mDoNotTouch;
    }

    protected void setDoNotTouch() {
        // Setting the flag twice without unsetting it in between throws IllegalStateException.
        if (!canSetDoNotTouch()) throw new IllegalStateException();
        mDoNotTouch = true;
    }

    protected void unsetDoNotTouch() {
        if (!mDoNotTouch) throw new IllegalStateException();
        mDoNotTouch = false;
    }
}
