/*
 * A connection point for data: send gives each attached link its own duplicate of the buffer,
 * which that link's data consumers then read, and sendEvent passes event objects to the event
 * consumers of attached links the same way. Attachment is two-way, recorded in both links' lists.
 * A link owned by an FFilter is one end of a pair, and the checks below walk through filters,
 * using getOtherLink, to the chain of links behind them. canAttach refuses a pairing that would
 * close a loop through a filter, break an exclusive point-to-point chain, or clash with an
 * only-sender setting. The only-sender feature makes a link the sole sender that its neighbours,
 * and the links behind any filters in between, accept data from, putting those filters into
 * do-not-touch mode.
 */
package de.jallefen.serialport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

public class FLink {

    private FFilter mFilter;
    /**
     * When true, this link and every link reached through a single neighbour or a filter must form
     * one unbranched path.
     */
    private boolean mExclusiveAttachment = false;
    /**
     * Set on a receiving link; while non-null, send from any other link skips this one.
     */
    private FLink mOnlySender;
    /**
     * True on the link that was itself made the only sender.
     */
    private boolean mIsOnlySender;
    private final List<FLink> mAttachedLinks;
    private final List<FDataConsumer> mConsumers;
    private final List<FEventConsumer> mEventConsumers;
    /**
     * Links recorded by blockSending, kept in step by attach, detach and the only-sender calls.
     */
    private final List<FLink> mBlockedSender = new ArrayList<FLink>();
    private String mCaption = "";

    public FLink() {
        mFilter = null;
        mAttachedLinks = new ArrayList<FLink>();
        mConsumers = new ArrayList<FDataConsumer>();
        mEventConsumers = new ArrayList<FEventConsumer>();
    }

    public FLink(FDataConsumer pConsumer) {
        this();
        addConsumer(pConsumer);
    }

    void setFilter(FFilter pFilter) {
        mFilter = pFilter;
    }

    public void setCaption(String pCaption) {
        // Null or blank captions are stored as the empty string.
        if (pCaption == null || pCaption.trim().equals("")) {
            mCaption = "";
        } else {
            mCaption = pCaption;
        }
    }

    public String getCaption() {
        return mCaption;
    }

    public void send(byte[] pBytes) throws IOException {
        IoBuffer tBuffer = IoBuffer.wrap(pBytes);
        send(tBuffer);
    }

    public void send(byte[] pBytes, int pOffset, int pLength) throws IOException {
        byte[] tBytes = new byte[pLength];
        // The slice is copied, so the wrapped buffer covers exactly those pLength bytes.
        System.arraycopy(pBytes, pOffset, tBytes, 0, pLength);
        send(tBytes);
    }

    public void send(IoBuffer pBuffer) throws IOException {
        // Iterating a copy lets consumers attach or detach links during delivery without a
        // ConcurrentModificationException.
        FLink[] tLinks = mAttachedLinks.toArray(new FLink[mAttachedLinks.size()]);
        for (FLink tLink : tLinks) {
            if (tLink.mOnlySender == null || tLink.mOnlySender == this) {
                // Each receiver gets its own duplicate with its own position and limit over the
                // same content.
                tLink.receive(pBuffer.duplicate());
            }
        }
    }

    private void receive(IoBuffer pBuffer) throws IOException {
        FDataConsumer[] tConsumers = mConsumers.toArray(new FDataConsumer[mConsumers.size()]);
        for (FDataConsumer tConsumer : tConsumers) {
            // Each consumer starts reading at position zero, even if an earlier consumer advanced
            // the buffer.
            pBuffer.rewind();
            tConsumer.consume(pBuffer);
        }
    }

    public void sendEvent(Object pEvent) {
        FLink[] tLinks = mAttachedLinks.toArray(new FLink[mAttachedLinks.size()]);
        for (FLink tLink : tLinks) {
            tLink.receiveEvent(pEvent);
        }
    }

    private void receiveEvent(Object pEvent) {
        FEventConsumer[] tConsumers = mEventConsumers.toArray(new FEventConsumer[mEventConsumers.size()]);
        for (FEventConsumer tConsumer : tConsumers) {
            tConsumer.consumeEvent(pEvent);
        }
    }

    public boolean canAttach(FLink pOther) {
        // An existing pairing counts as allowed; attach then returns without changes.
        if (mAttachedLinks.contains(pOther)) return true;
        if (willCauseCycle(pOther)) return false;

        if (mOnlySender != null && !pOther.canBlockSending(this)) return false;
        if (pOther.mOnlySender != null && !canBlockSending(pOther)) return false;
        if (mIsOnlySender && !pOther.canMakeOnlySender(this)) return false;
        if (pOther.mIsOnlySender && !canMakeOnlySender(pOther)) return false;

        // If either side's chain needs exclusivity, both links must still be unattached and the
        // other side's chain must be able to stay exclusive.
        if (needsExclusiveAttachment(null)) {
            return mAttachedLinks.size() == 0 && pOther.mAttachedLinks.size() == 0 && pOther.canHaveExclusiveAttachment(null);
        } else if (pOther.needsExclusiveAttachment(null)) {
            return mAttachedLinks.size() == 0 && pOther.mAttachedLinks.size() == 0 && canHaveExclusiveAttachment(null);
        } else {
            return true;
        }
    }

    public void attach(FLink pOther) {
        if (mAttachedLinks.contains(pOther)) return;
        if (!canAttach(pOther)) throw new IllegalStateException();
        mAttachedLinks.add(pOther);
        pOther.mAttachedLinks.add(this);
        // A new neighbour inherits the only-sender state that is already in force on either side.
        if (mOnlySender != null) pOther.blockSending(this);
        if (pOther.mOnlySender != null) blockSending(pOther);
        if (mIsOnlySender) pOther.makeOnlySender(this);
        if (pOther.mIsOnlySender) makeOnlySender(pOther);
    }

    public void detach(FLink pOther) {
        if (mAttachedLinks.contains(pOther)) {
            // Only-sender state is undone before the lists are changed, because unsetOnlySender
            // walks those lists.
            if (mOnlySender == pOther) unsetOnlySender(pOther);
            if (pOther.mOnlySender == this) pOther.unsetOnlySender(this);
            unblockSending(pOther);
            pOther.unblockSending(this);
            mAttachedLinks.remove(pOther);
            pOther.mAttachedLinks.remove(this);
        }
    }

    public boolean canSetExclusiveAttachment() {
        return canHaveExclusiveAttachment(null);
    }

    public void setExclusiveAttachment(boolean pExclusive) {
        if (pExclusive == mExclusiveAttachment) return;
        // Only turning exclusivity on is checked; turning it off is always allowed.
        if (pExclusive && !canSetExclusiveAttachment()) throw new IllegalStateException();

        mExclusiveAttachment = pExclusive;
    }

    public boolean hasExclusiveAttachment() {
        return mExclusiveAttachment;
    }

    /**
     * pSkip is the link the recursion came from, so it does not bounce back; for A attached only
     * to B with no filters, A.canHaveExclusiveAttachment(null) asks B with skip A, and B, whose
     * only neighbour is A, returns true.
     */
    private boolean canHaveExclusiveAttachment(FLink pSkip) {
        int tAttSize = mAttachedLinks.size();
        if (tAttSize > 1) return false;
        if (tAttSize == 1) {
            FLink tOther = mAttachedLinks.get(0);
            if (tOther != pSkip && !tOther.canHaveExclusiveAttachment(this)) return false;
        }
        // A filter's far end counts as a neighbour, so the check runs along the whole chain behind
        // it.
        if (mFilter != null) {
            FLink tOther = mFilter.getOtherLink(this);
            if (tOther != pSkip && !tOther.canHaveExclusiveAttachment(this)) return false;
        }
        return true;
    }

    private boolean needsExclusiveAttachment(FLink pSkip) {
        if (mExclusiveAttachment) return true;
        if (mAttachedLinks.size() == 1) {
            FLink tOther = mAttachedLinks.get(0);
            if (tOther != pSkip && tOther.needsExclusiveAttachment(this)) return true;
        }
        if (mFilter != null) {
            FLink tOther = mFilter.getOtherLink(this);
            if (tOther != pSkip && tOther.needsExclusiveAttachment(this)) return true;
        }
        return false;
    }

    /**
     * Walks from this link through its filter to the far end, then recursively through the filters
     * of links attached there; for a filter with links U and D, D.canAttach(U) finds U as D's
     * other end and is refused.
     */
    private boolean willCauseCycle(FLink pPoison) {
        if (mFilter != null) {
            FLink tOther = mFilter.getOtherLink(this);
            if (tOther == pPoison) return true;
            for (FLink tOtherLink: tOther.mAttachedLinks) {
                if (tOtherLink.willCauseCycle(pPoison)) return true;
            }
        }
        return false;
    }

    public boolean isAttached() {
        return mAttachedLinks.size() > 0;
    }

    public boolean isAttached(FLink pLink) {
        return mAttachedLinks.contains(pLink);
    }

    public void addConsumer(FDataConsumer pConsumer) {
        mConsumers.add(pConsumer);
    }

    public void removeConsumer(FDataConsumer pConsumer) {
        mConsumers.remove(pConsumer);
    }

    public void addEventConsumer(FEventConsumer pConsumer) {
        mEventConsumers.add(pConsumer);
    }

    public void removeEventConsumer(FEventConsumer pConsumer) {
        mEventConsumers.remove(pConsumer);
    }

    public List<FLink> getAttachedLinks() {
        return mAttachedLinks;
    }

    public void detachAll() {
        while (mAttachedLinks.size() > 0) {
            detach(mAttachedLinks.get(0));
        }
    }

    /**
     * True if any down link lists any up link among its attachments; null lists give false, null
     * entries are skipped.
     */
    public static boolean areConnected(ArrayList<FLink> pUpLinks, ArrayList<FLink> pDownLinks) {
        if (pUpLinks == null || pDownLinks == null) return false;
        FLink[] tUpLinks = pUpLinks.toArray(new FLink[pUpLinks.size()]);
        FLink[] tDownLinks = pDownLinks.toArray(new FLink[pDownLinks.size()]);
        for (FLink tUpLink : tUpLinks) {
            if (tUpLink != null) {
                for (FLink tDownLink : tDownLinks) {
                    if (tDownLink != null) {
                        List<FLink> tLinks = tDownLink.getAttachedLinks();
                        if (tLinks != null && tLinks.contains(tUpLink)) return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean areConnected(FLink pUpLink, List<FLink> pDownLinks) {
        if (pUpLink == null || pDownLinks == null) return false;
        FLink[] tDownLinks = pDownLinks.toArray(new FLink[pDownLinks.size()]);
        for (FLink tDownLink : tDownLinks) {
            if (tDownLink != null) {
                List<FLink> tLinks = tDownLink.getAttachedLinks();
                if (tLinks != null && tLinks.contains(pUpLink)) return true;
            }
        }
        return false;
    }

    /***********************************************************************************************
     * Implementation of an force-only-sender-feature
     **********************************************************************************************/

    public boolean canMakeOnlySender() {
        // A link cannot be made the only sender twice, and every current neighbour must accept it.
        if (mIsOnlySender) return false;
        for (FLink tOther : mAttachedLinks) {
            if (!tOther.canMakeOnlySender(this)) return false;
        }
        return true;
    }

    public void makeOnlySender() {
        if (!canMakeOnlySender()) throw new IllegalStateException();
        mIsOnlySender = true;
        for (FLink tOther : mAttachedLinks) {
            tOther.makeOnlySender(this);
        }
    }

    public void unsetOnlySender() {

        if (!mIsOnlySender) {
            throw new IllegalStateException();
        }

        // Each neighbour must name this link as its only sender, or its unsetOnlySender call
        // throws IllegalStateException.
        for (FLink tOther : mAttachedLinks) {
            tOther.unsetOnlySender(this);
        }
        mIsOnlySender = false;
    }

    private boolean canMakeOnlySender(FLink pOnlySender) {
        // A link already bound to one only sender cannot accept another.
        if (mOnlySender != null) return false;

        boolean found = false;
        for (FLink tAttached : mAttachedLinks) {
            if (tAttached == pOnlySender) found = true;
            else if (!tAttached.canBlockSending(this)) return false;
        }
        // The only sender must be a direct neighbour of this link.
        if (!found) return false;

        // Behind a filter, the filter must be free to switch to do-not-touch, and the links at its
        // far end must accept that far end as their only sender, so the rule spreads through
        // chains of filters.
        if (mFilter != null) {
            if (!mFilter.canSetDoNotTouch()) return false;
            FLink tOtherEnd = mFilter.getOtherLink(this);
            for (FLink tAttachedOther : tOtherEnd.mAttachedLinks) {
                if (!tAttachedOther.canMakeOnlySender(tOtherEnd)) return false;
            }
        }
        return true;
    }

    private void makeOnlySender(FLink pOnlySender) {
        if (!canMakeOnlySender(pOnlySender)) throw new IllegalStateException();

        // Other neighbours are blocked, and the rule is pushed through the filter to the far side,
        // mirroring the checks in canMakeOnlySender.
        mOnlySender = pOnlySender;
        for (FLink tAttached : mAttachedLinks) {
            if (tAttached != pOnlySender) tAttached.blockSending(this);
        }

        if (mFilter != null) {
            mFilter.setDoNotTouch();
            FLink tOtherEnd = mFilter.getOtherLink(this);
            for (FLink tAttachedOther : tOtherEnd.mAttachedLinks) {
                tAttachedOther.makeOnlySender(tOtherEnd);
            }
        }
    }

    private void unsetOnlySender(FLink pOnlySender) {
        // Only the link that was set as only sender can undo it; any other throws
        // IllegalStateException.
        if (mOnlySender != pOnlySender) throw new IllegalStateException();

        // Steps run in reverse of makeOnlySender: far side first, then the filter flag is cleared,
        // then the neighbours are unblocked.
        if (mFilter != null) {
            FLink tOtherEnd = mFilter.getOtherLink(this);
            for (FLink tAttachedOther : tOtherEnd.mAttachedLinks) {
                tAttachedOther.unsetOnlySender(tOtherEnd);
            }
            mFilter.unsetDoNotTouch();
        }

        for (FLink tAttached : mAttachedLinks) {
            if (tAttached != pOnlySender) tAttached.unblockSending(this);
        }

        mOnlySender = null;
    }

    private boolean canBlockSending(FLink pTo) {
        return true;
    }

    private void blockSending(FLink pTo) {
        // Null is ignored and a link is recorded at most once.
        if (pTo != null && !mBlockedSender.contains(pTo)) mBlockedSender.add(pTo);
    }

    private void unblockSending(FLink pTo) {
        if (pTo != null && mBlockedSender.contains(pTo)) mBlockedSender.remove(pTo);
    }
}
