package veldetix;

import java.util.Date;

import javax.wireless.messaging.BinaryMessage;

final class BinaryMessageImpl implements BinaryMessage {

    protected String address;
    protected byte[] payloadData;
    protected long timestamp;

    protected BinaryMessageImpl(String url, byte[] data) {
        this.payloadData = data;
        this.address = url;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Returns the binary payload data of this BinaryMessage.
     *
     * @return byte array containing the binary payload, or null
     * if the payload has not yet been set.
     */
    public final byte[] getPayloadData() {
        return this.payloadData;
    }

    /**
     * Set the payload data of this BinaryMessage.
     *
     * @param data byte array containing the binary payload
     *             to add to this BinaryMessage.
     */
    public final void setPayloadData(byte[] data) {
        this.payloadData = data;
    }

    /**
     * Returns the address of this BinaryMessage.
     *
     * @return address of this BinaryMessage, or null
     * if the address has not yet been set.
     */
    public final String getAddress() {
        return this.address;
    }

    /**
     * Set the address of this BinaryMessage.
     *
     * @param url String containing the address to be set on
     *            this BinaryMessage.
     */
    public final void setAddress(String url) {
        this.address = url;
    }

    /**
     * Returns the timestamp of this BinaryMessage.
     *
     * @return a java.util.Date object containing the time
     * at which this BinaryMessage was created.
     */
    public final java.util.Date getTimestamp() {
        return new java.util.Date(this.timestamp);
    }
}
