package veldetix;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class MessageConnectionImpl implements MessageConnection {

    /** The type of the message connection */
    private final String type;
    /** The message listener for this message connection */
    private MessageListener listener;
    /** The timer length to control the sending process */
    private static final long TIMER_LENGTH = 500L;

    /** Constructs a message connection */
    public MessageConnectionImpl(final String type) {
        this.type = type;
        this.listener = null;
    }

    /**
     * Returns a new sendable/receivable text or binary message.
     *
     * @param type a constant specifying the message type.
     * text and binary message types are supported.
     *
     * @return new sendable/receivable Message, or null for other types.
     */
    public Message newMessage(final String type) {
        if (type == TEXT_MESSAGE) {
            return new TextMessageImpl(type, null);
        }
        if (type == BINARY_MESSAGE) {
            return new BinaryMessageImpl(type, null);
        }
        return null;
    }

    /**
     * Send a message.
     * @param msg Message object to be sent, which must be the correct type.
     */
    public void send(final Message msg) throws IOException, InterruptedIOException {
        if (msg == null) {
            throw new IllegalArgumentException("parameter can not be null");
        }
        System.out.println("开始发送短信,请等待" + TIMER_LENGTH + "毫秒...");
        try {
            Thread.sleep(TIMER_LENGTH);
        } catch (InterruptedException ex) {
        }
        System.out.println("发送完毕，请查看模拟器所显示的结果");
    }

    /**
     * Returns a new message of the given type addressed to address.
     */
    public Message newMessage(final String type, final String address) {
        Message msg = newMessage(type);
        if (msg instanceof TextMessage) {
            ((TextMessage) msg).setAddress(address);
        }
        return msg;
    }

    /** A message always goes in one segment here. */
    public int numberOfSegments(final Message msg) {
        return 1;
    }

    /** Nothing is ever received through this connection. */
    public Message receive() throws IOException, InterruptedIOException {
        throw new IOException("receiving is not supported");
    }

    public void setMessageListener(final MessageListener l) throws IOException {
        this.listener = l;
    }

    /**
     * Closes this connection.
     */
    public void close() throws IOException {
    }
}
