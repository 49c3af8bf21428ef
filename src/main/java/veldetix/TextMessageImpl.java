package veldetix;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

public class TextMessageImpl implements TextMessage {

    /** The receiver url */
    protected String url;
    /** The message body */
    protected String data;
    /** The timestamp of the message */
    protected long timeStamp;

    /** Constructs a <code>TextMessageImpl</code> object */
    public TextMessageImpl(final String url, final String data) {
        this.data = data;
        this.url = url;
        this.timeStamp = System.currentTimeMillis();
    }

    /**
     * Returns the text payload data of this TextMessage.
     *
     * @return 字符串载荷
     */
    public String getPayloadText() {
        return data;
    }

    /**
     * Set the payload data of this TextMessage.
     *
     * @param data the payload data of the TextMessage.
     */
    public void setPayloadText(String data) {
        this.data = data;
    }

    /**
     * Returns the URL address of this TextMessage.
     *
     * @return address of this TextMessage.
     */
    public String getAddress() {
        return url;
    }

    /**
     * Set the URL address of this TextMessage.
     *
     * @param url URL to which the TextMessage is to be sent.
     */
    public void setAddress(String url) {
        this.url = url;
    }

    /**
     * Returns the timestamp of this TextMessage.
     *
     * @return a Date object containing the time at which
     * this TextMessage was created.
     */
    public java.util.Date getTimestamp() {
        return new java.util.Date(this.timeStamp);
    }
}
