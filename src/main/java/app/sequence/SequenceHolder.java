/*
 * Wraps one long sequence number; volatile makes writes visible across threads.
 */
package app.sequence;

public class SequenceHolder {
    public volatile long sequenceNumber;

    public SequenceHolder(long sequence) {
        this.sequenceNumber = sequence;
    }
}
