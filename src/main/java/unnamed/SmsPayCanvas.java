/*
 * Shows an SMS purchase screen: the constructor loads or builds an order for the given vendor,
 * game, action and fee, then the soft keys drive sending that order's messages one at a time on a
 * background thread. Progress lives in the SmsInfo order (status counts sent messages,
 * recordVersion sums unit prices already charged, timestamp marks the free message). That progress
 * is saved through SaveStore after each successful send, so a reopened screen resumes it.
 * statusText and the two soft-key labels are shared by key handling, the sending thread and paint.
 * The labels also act as the screen's mode, since keyPressed picks its action by comparing them,
 * and leaving once paid reports the result through notifyPaid.
 */
package unnamed;

import veldetix.Connector;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsPayCanvas extends Canvas implements Runnable {
    /**
     * Order being paid; its status counts messages sent and its recordVersion sums the unit prices
     * charged so far, and both are compared against fee throughout.
     */
    private SmsInfo order;
    private String statusText;
    /**
     * Index of the first wrapped line paint draws; reset to 0 whenever the status text changes.
     */
    private int scrollOffset;
    /**
     * Set by paint to the number of wrapped lines that fell past the bottom; scrolling down only
     * moves while it is above zero.
     */
    private int lineCount;
    private Displayable returnScreen;
    /**
     * The left and right labels are drawn as soft-key captions and also select what keyPressed
     * does; an empty label makes that key do nothing.
     */
    private String leftLabel;
    private String rightLabel;
    private String vendorId;
    private String gameId;
    private String actionId;
    private String modelId;
    private String goodsName;
    private String rewardText;
    private String servicePhone;
    private String title;
    private MIDlet midlet;
    /**
     * Optional; when set, notifyPaid writes the payment outcome into its servicePointer.
     */
    public SaveStore payment;
    /**
     * Price of the order; a newly built order needs it even and within 2 to 30.
     */
    private int fee;

    public SmsPayCanvas(MIDlet midlet, Displayable displayable, String vendorId, String gameId, String actionId, String modelId, int fee, String goodsName, String rewardText, String servicePhone) {
        this.statusText = null;
        this.scrollOffset = 0;
        this.lineCount = 0;
        this.leftLabel = "\u70b9\u64ad";
        this.rightLabel = "\u8fd4\u56de";
        this.vendorId = null;
        this.gameId = null;
        this.actionId = null;
        this.modelId = null;
        this.fee = 0;
        this.goodsName = null;
        this.rewardText = null;
        this.servicePhone = null;
        this.title = "\u8ba2\u8d2d";
        this.midlet = null;
        this.payment = null;
        super.setFullScreenMode(true);
        try {
            this.midlet = midlet;
            this.returnScreen = displayable;
            this.vendorId = vendorId;
            this.gameId = gameId;
            // Blank action and model IDs fall back to zero codes of the lengths the validation
            // below requires, 2 and 3 digits.
            if (actionId == null || actionId.length() == 0) {
                actionId = "00";
            }
            if (modelId == null || modelId.length() == 0) {
                modelId = "000";
            }
            this.actionId = actionId;
            this.modelId = modelId;
            this.fee = fee;
            this.goodsName = goodsName;
            this.rewardText = rewardText;
            this.servicePhone = servicePhone;
            SmsPayCanvas smsPayCanvas = this;
            smsPayCanvas.leftLabel = "\u70b9\u64ad";
            smsPayCanvas.rightLabel = "\u8fd4\u56de";
            // Resumes any saved order for this vendor, game, action and fee, so messages already
            // sent are not asked for again.
            smsPayCanvas.order = SaveStore.loadRecord(smsPayCanvas.vendorId, smsPayCanvas.gameId, smsPayCanvas.actionId, smsPayCanvas.fee);
            if (smsPayCanvas.order != null && smsPayCanvas.order.flagged) {
                // a flagged order is only valid if it was started today
                Calendar calendar = Calendar.getInstance();
                // Fields 11 to 14 are hour of day, minute, second and millisecond, so the calendar
                // becomes midnight at the start of today.
                calendar.set(11, 0);
                calendar.set(12, 0);
                calendar.set(13, 0);
                calendar.set(14, 0);
                if (calendar.getTime().getTime() > smsPayCanvas.order.timestamp) {
                    smsPayCanvas.order = null;
                }
            }
            try {
                // A new order is built when nothing was saved or the saved one is already fully
                // paid; a partly paid order is reused as loaded.
                if (smsPayCanvas.order == null || smsPayCanvas.order.recordVersion >= smsPayCanvas.fee) {
                    String vendor = smsPayCanvas.vendorId;
                    String game = smsPayCanvas.gameId;
                    String action = smsPayCanvas.actionId;
                    String model = smsPayCanvas.modelId;
                    int amount = smsPayCanvas.fee;
                    // Vendor and game IDs must be exactly three digits; action and model cannot be
                    // null here because the constructor defaulted them, so only their length and
                    // digit checks matter.
                    if (vendor == null || game == null || vendor.length() != 3 || game.length() != 3 || !SmsCodeBuilder.isNumeric(vendor) || !SmsCodeBuilder.isNumeric(game)) {
                        throw new IllegalArgumentException("\u65e0\u6548\u5382\u5546\u3001\u6e38\u620fID\uff01");
                    }
                    if (action != null && (action.length() != 2 || !SmsCodeBuilder.isNumeric(action))) {
                        throw new IllegalArgumentException("\u65e0\u6548\u52a8\u4f5cID\uff01");
                    }
                    if (model != null && (model.length() != 3 || !SmsCodeBuilder.isNumeric(model))) {
                        throw new IllegalArgumentException("\u65e0\u6548\u673a\u578bID\uff01");
                    }
                    // Together with the odd check below, the fee must be even and between 2 and 30
                    // inclusive: 10 passes, while 0, 15 and 32 throw.
                    if (amount <= 0 || amount > 30) {
                        throw new IllegalArgumentException("\u65e0\u6548\u8ba1\u8d39\u91d1\u989d\uff01");
                    }
                    if (amount % 2 != 0) {
                        throw new IllegalArgumentException("\u65e0\u6548\u8ba1\u8d39\u91d1\u989d\uff01");
                    }
                    SmsInfo smsInfo = new SmsInfo();
                    String modelCode = model == null ? "000" : model;
                    String actionCode = action == null ? "00" : action;
                    // The returned array is read as charge number, content, unit price, tip text,
                    // free-message mode and, for mode 2, a separate free number.
                    String[] stringArray = SmsCodeBuilder.buildSmsCode(vendor, game, actionCode, modelCode, amount);
                    smsInfo.chargeNumber = stringArray[0];
                    smsInfo.chargeContent = stringArray[1];
                    int unitPrice = Integer.parseInt(stringArray[2]);
                    smsInfo.chargeUnitPrice = unitPrice;
                    smsInfo.chargeTip = stringArray[3];
                    // Integer division: a fee of 10 at unit price 2 gives 5 charge messages.
                    smsInfo.chargeCount = amount / unitPrice;
                    // Mode 1 builds a separate free message; mode 2 sends the charge content to
                    // the given free number and marks the order flagged, which switches to the
                    // shorter confirmation prompts and limits the order to the day it starts.
                    if ("1".equals(stringArray[4])) {
                        String[] freeCode = SmsCodeBuilder.buildFreeCode(vendor, game, actionCode, modelCode, amount);
                        smsInfo.freeNumber = freeCode[0];
                        smsInfo.freeContent = freeCode[1];
                    } else if ("2".equals(stringArray[4])) {
                        smsInfo.freeNumber = stringArray[5];
                        smsInfo.freeContent = smsInfo.chargeContent;
                        smsInfo.flagged = true;
                    }
                    smsPayCanvas.order = smsInfo;
                }
            }
            catch (Exception exception) {
                smsPayCanvas.leftLabel = "";
                smsPayCanvas.setStatusText(exception.toString());
                return;
            }
            smsPayCanvas.promptOrder();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Shows the opening offer while nothing has been sent (status 0), otherwise the progress text;
     * it reads order.status before its null check, so it needs a non-null order.
     */
    private void promptOrder() {
        if (this.order.status == 0) {
            SmsPayCanvas smsPayCanvas = this;
            if (smsPayCanvas.order != null) {
                StringBuffer stringBuffer = new StringBuffer("\u5c0a\u656c\u7684\u7528\u6237\uff0c\u60a8\u5c06\u83b7\u5f97");
                stringBuffer.append(smsPayCanvas.rewardText);
                // Flagged orders state only the total fee; others spell out the free message, the
                // charge count and the unit price, for example one free plus 5 charged at 2 each,
                // totalling 10.
                if (smsPayCanvas.order.flagged) {
                    stringBuffer.append("\u8d39\u7528\u4e3a").append(smsPayCanvas.fee).append("\u5143");
                } else {
                    stringBuffer.append("\n\u60a8\u9700\u53d1\u9001");
                    if (smsPayCanvas.order.freeContent != null && smsPayCanvas.order.freeContent.length() != 0) {
                        stringBuffer.append("1\u6761\u514d\u8d39\u77ed\u4fe1\u548c");
                    }
                    stringBuffer.append(smsPayCanvas.order.chargeCount).append("\u6761\u6536\u8d39\u77ed\u4fe1(");
                    stringBuffer.append(smsPayCanvas.order.chargeUnitPrice).append("\u5143/\u6761)\uff0c\u5408\u8ba1").append(smsPayCanvas.fee).append("\u5143");
                }
                stringBuffer.append("\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002");
                stringBuffer.append("\u5ba2\u670d\u7535\u8bdd\uff1a").append(smsPayCanvas.servicePhone).append("\n  ");
                stringBuffer.append(smsPayCanvas.order.chargeTip);
                smsPayCanvas.setStatusText(stringBuffer.toString());
            }
            return;
        }
        this.showSendStatus(false);
    }

    /**
     * delay is true only when called from run after the free message, pausing 3 seconds before the
     * flagged confirmation text.
     */
    private void showSendStatus(boolean delay) {
        SmsPayCanvas smsPayCanvas = this;
        if (smsPayCanvas.order.flagged) {
            if (delay) {
                try {
                    Thread.sleep(3000L);
                }
                catch (InterruptedException interruptedException) {
                }
            }
            String number = smsPayCanvas.order.chargeNumber;
            // Charge numbers beginning with this prefix are shown as the bare prefix.
            if (number.startsWith("10658008")) {
                number = "10658008";
            }
            smsPayCanvas.setStatusText(new StringBuffer("\u5c0a\u656c\u7684\u7528\u6237\uff0c\u518d\u6b21\u70b9\u64ad\u5373\u540c\u610f\u5411").append(number).append("\u53d1\u9001\u77ed\u4fe1\u4ee5\u786e\u8ba4\u8d2d\u4e70").append(smsPayCanvas.goodsName).append(",\u8d39\u7528\u4e3a\uff1a").append(smsPayCanvas.fee).append("\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff0c\u8bf7\u5728\u9875\u9762\u5b8c\u6210\u8d2d\u4e70\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002\u5ba2\u670d\u7535\u8bdd:").append(smsPayCanvas.servicePhone).toString());
            return;
        }
        // The total includes the free message, so 5 charge messages plus a free one with status 2
        // reads as 2 sent and 4 still to send.
        int total = smsPayCanvas.order.chargeCount;
        if (smsPayCanvas.order.freeContent != null && smsPayCanvas.order.freeContent.length() != 0) {
            total++;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(new StringBuffer("\u5c0a\u656c\u7684\u7528\u6237\uff0c\u60a8\u5df2\u7ecf\u53d1\u9001\u4e86").append(smsPayCanvas.order.status).append("\u6761\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u9001").append(total - smsPayCanvas.order.status).append("\u6761\u77ed\u4fe1").toString());
        if (smsPayCanvas.order.freeContent != null && smsPayCanvas.order.freeContent.length() != 0) {
            stringBuffer.append(",\u7b2c\u4e00\u6761\u514d\u8d39\u77ed\u4fe1\u662f\u7528\u4e8e\u63a5\u6536\u514d\u8d39\u6e38\u620f\u4fe1\u606f\u7684");
        }
        stringBuffer.append("\u3002\n").append(smsPayCanvas.order.chargeTip);
        smsPayCanvas.setStatusText(stringBuffer.toString());
    }

    /**
     * Runs on the thread started by the left key; the free message goes first, once, while
     * timestamp is still 0, and each later run sends one charge message, so the user presses once
     * per message.
     */
    public final void run() {
        SmsPayCanvas smsPayCanvas = this;
        if (smsPayCanvas.order.freeNumber != null && smsPayCanvas.order.freeContent.length() != 0 && smsPayCanvas.order.freeContent != null && smsPayCanvas.order.freeContent.length() != 0 && smsPayCanvas.order.timestamp == 0L) {
            smsPayCanvas.setStatusText(new StringBuffer("\u6b63\u5728\u53d1\u9001\u7b2c").append(smsPayCanvas.order.status + 1).append("\u6761\u77ed\u4fe1\uff0c\u8bf7\u7a0d\u5019... ...").toString());
            if (SmsPayCanvas.sendSms(smsPayCanvas.order.freeNumber, smsPayCanvas.order.freeContent)) {
                // Stamping the time marks the free message as done and feeds the same-day check in
                // the constructor.
                smsPayCanvas.order.timestamp = System.currentTimeMillis();
                smsPayCanvas.order.status = smsPayCanvas.order.status + 1;
                SmsInfo smsInfo = smsPayCanvas.order;
                // Saved after every success so a restart resumes from here instead of resending.
                SaveStore.saveRecord(smsInfo, smsPayCanvas.vendorId, smsPayCanvas.gameId, smsPayCanvas.actionId, smsPayCanvas.fee);
                smsPayCanvas.showSendStatus(true);
                smsPayCanvas.leftLabel = "\u70b9\u64ad";
                smsPayCanvas.rightLabel = "\u8fd4\u56de";
            } else {
                // On failure the left key gets the retry label; status is unchanged, so the same
                // message is attempted again after the prompt is re-shown.
                smsPayCanvas.leftLabel = "\u786e\u5b9a";
                smsPayCanvas.rightLabel = "\u8fd4\u56de";
                smsPayCanvas.setStatusText(new StringBuffer("\u53d1\u9001\u7b2c").append(smsPayCanvas.order.status + 1).append("\u6761\u77ed\u4fe1\u5931\u8d25\uff0c\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u91cd\u65b0\u518d\u8bd5\uff0c\u70b9\u51fb\u201c\u8fd4\u56de\u201d\uff0c\u56de\u5230\u6e38\u620f\u3002").toString());
            }
            smsPayCanvas.repaint();
        } else if (smsPayCanvas.order.recordVersion < smsPayCanvas.fee) {
            smsPayCanvas.setStatusText(new StringBuffer("\u6b63\u5728\u53d1\u9001\u7b2c").append(smsPayCanvas.order.status + 1).append("\u6761\u77ed\u4fe1\uff0c\u8bf7\u7a0d\u5019... ...").toString());
            if (SmsPayCanvas.sendSms(smsPayCanvas.order.chargeNumber, smsPayCanvas.order.chargeContent)) {
                // recordVersion climbs by the unit price per message: at fee 10 and price 2 it
                // reads 2, 4, 6, 8, 10, and equality with fee ends the purchase.
                smsPayCanvas.order.recordVersion = smsPayCanvas.order.recordVersion + smsPayCanvas.order.chargeUnitPrice;
                smsPayCanvas.order.status = smsPayCanvas.order.status + 1;
                SmsInfo smsInfo = smsPayCanvas.order;
                SaveStore.saveRecord(smsInfo, smsPayCanvas.vendorId, smsPayCanvas.gameId, smsPayCanvas.actionId, smsPayCanvas.fee);
                smsPayCanvas.rightLabel = "\u8fd4\u56de";
                if (smsPayCanvas.order.recordVersion == smsPayCanvas.fee) {
                    // The empty left label blocks further sends once the fee is fully paid.
                    smsPayCanvas.leftLabel = "";
                    smsPayCanvas.setStatusText(new StringBuffer("\u611f\u8c22\u60a8\u8d2d\u4e70").append(smsPayCanvas.goodsName).append("\uff0c\u8d39\u7528\u4e3a").append(smsPayCanvas.fee).append("\u5143,\u5ba2\u670d\u7535\u8bdd:").append(smsPayCanvas.servicePhone).toString());
                } else {
                    smsPayCanvas.leftLabel = "\u70b9\u64ad";
                    smsPayCanvas.showSendStatus(false);
                }
            } else {
                smsPayCanvas.leftLabel = "\u786e\u5b9a";
                smsPayCanvas.rightLabel = "\u8fd4\u56de";
                smsPayCanvas.setStatusText(new StringBuffer("\u53d1\u9001\u7b2c").append(smsPayCanvas.order.status + 1).append("\u6761\u77ed\u4fe1\u5931\u8d25\uff0c\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u91cd\u65b0\u518d\u8bd5\uff0c\u70b9\u51fb\u201c\u8fd4\u56de\u201d\uff0c\u56de\u5230\u6e38\u620f\u3002").toString());
            }
        }
    }

    private static boolean sendSms(String number, String text) {
        String url = new StringBuffer("sms://").append(number).toString();
        String smsc = System.getProperty("wireless.messaging.sms.smsc");
        // pick the address format from the message centre's number prefix
        int carrier;
        // Carrier 0 keeps the number as given; any other SMSC prefix, or a missing SMSC property,
        // makes the address start with a plus sign.
        if (smsc != null) {
            if (smsc.startsWith("138") || smsc.startsWith("+138") || smsc.startsWith("+86138")) {
                carrier = 0;
            } else if (smsc.startsWith("+86130") || smsc.startsWith("0086130") || smsc.startsWith("130") || smsc.startsWith("+130")) {
                carrier = 1;
            } else {
                carrier = 2;
            }
        } else {
            carrier = 2;
        }
        switch (carrier) {
            case 0:
                break;
            default:
                url = new StringBuffer("sms://+").append(number).toString();
                break;
        }
        MessageConnection connection = null;
        boolean sent = false;
        try {
            connection = (MessageConnection) Connector.open(url);
            TextMessage message = (TextMessage) connection.newMessage("text");
            message.setPayloadText(text);
            connection.send(message);
            connection.close();
            sent = true;
        }
        catch (SecurityException securityException) {
        }
        catch (InterruptedIOException interruptedIOException) {
        }
        catch (IOException ioException) {
        }
        catch (IllegalArgumentException illegalArgumentException) {
        }
        catch (Exception exception) {
        }
        finally {
            // The connection is closed again here even after a successful close above; an
            // IOException from this close is ignored.
            try {
                if (connection != null) {
                    connection.close();
                }
            }
            catch (IOException ioException) {
            }
        }
        return sent;
    }

    /**
     * Every status change restarts the view at the top line and repaints.
     */
    private void setStatusText(String text) {
        this.scrollOffset = 0;
        this.statusText = text;
        this.repaint();
    }

    /**
     * Writes the outcome into payment's service pointer: code 2 plus a saved unlock for its state
     * when the fee is fully paid, code 3 otherwise; nothing happens if payment was never set.
     */
    private void notifyPaid() {
        if (this.payment != null) {
            SaveStore saveStore = this.payment;
            boolean paid = this.order.recordVersion >= this.fee;
            if (paid) {
                saveStore.servicePointer.codes[0] = "2";
                AppConfig.unlocked[saveStore.servicePointer.state] = 1;
                AppConfig.save(true);
            } else {
                saveStore.servicePointer.codes[0] = "3";
            }
            System.out.println("callback-----\u652f\u4ed8\u5b8c\u6210");
        }
    }

    /**
     * -7 acts on the right label and -6 on the left, -2 scrolls down and -1 scrolls up; other
     * codes are only printed.
     */
    protected final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        switch (keyCode) {
            case -7: {
                // Leaving unpaid first asks the user to continue and swaps the right label for the
                // exit label; pressing again leaves through the exit branch, still reporting the
                // unpaid result.
                if ("\u8fd4\u56de".equals(this.rightLabel)) {
                    if (this.order.recordVersion < this.fee) {
                        this.leftLabel = "\u786e\u5b9a";
                        this.rightLabel = "\u9000\u51fa";
                        this.setStatusText("\u60a8\u8fd8\u672a\u5b8c\u6210\u4ed8\u8d39\uff0c\u5efa\u8bae\u60a8\u7ee7\u7eed\u4ed8\u8d39\u3002");
                        return;
                    }
                    this.notifyPaid();
                    Display.getDisplay(this.midlet).setCurrent(this.returnScreen);
                    return;
                }
                if ("\u9000\u51fa".equals(this.rightLabel)) {
                    this.notifyPaid();
                    Display.getDisplay(this.midlet).setCurrent(this.returnScreen);
                    return;
                }
                break;
            }
            case -6: {
                // Starts one send on a new thread and blanks both labels, so both soft keys are
                // ignored until run sets them again.
                if ("\u70b9\u64ad".equals(this.leftLabel) && this.order.chargeCount > 0) {
                    this.leftLabel = "";
                    this.rightLabel = "";
                    new Thread(this).start();
                    return;
                }
                // The retry label returns to the offer, or to the progress text if something was
                // already sent.
                if ("\u786e\u5b9a".equals(this.leftLabel)) {
                    this.leftLabel = "\u70b9\u64ad";
                    this.rightLabel = "\u8fd4\u56de";
                    this.promptOrder();
                    return;
                }
                break;
            }
            case -2: {
                // Down scrolls only while paint reported hidden lines below; up is clamped at 0.
                if (this.lineCount > 0) {
                    ++this.scrollOffset;
                }
                this.repaint();
                return;
            }
            case -1: {
                --this.scrollOffset;
                if (this.scrollOffset <= 0) {
                    this.scrollOffset = 0;
                }
                this.repaint();
                return;
            }
            default: {
                System.out.println(keyCode);
                break;
            }
        }
    }

    /**
     * Held keys repeat the press, so holding a scroll key keeps scrolling.
     */
    protected final void keyRepeated(int keyCode) {
        super.keyRepeated(keyCode);
        this.keyPressed(keyCode);
    }

    /**
     * Draws a 30-pixel header and footer bar and word-wraps statusText by character width between
     * them, starting from the scrollOffset-th line.
     */
    public final void paint(Graphics graphics) {
        Font.getDefaultFont();
        Font font = Font.getFont(0, 1, 0);
        graphics.setColor(0x4380BC);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(255, 102, 0);
        graphics.fillRect(0, 0, this.getWidth(), 30);
        graphics.setColor(0xFFFFFF);
        int titleY = (30 - font.getHeight()) / 2;
        graphics.drawString(this.title, 2, titleY, 0);
        graphics.setFont(font);
        String text = this.statusText;
        int maxWidth = this.getWidth() - 10;
        // Text stops 10 pixels above the footer; lines start at y 35 and advance by the font
        // height plus 5.
        int bottom = this.getHeight() - 30 - 10;
        int firstLine = this.scrollOffset;
        int y = 35;
        int lineIndex = 0;
        int hiddenLines = 0;
        while (true) {
            // find where the current line ends: after a newline or before the first char that overflows
            int lineWidth = 0;
            int pos = 0;
            int breakAt;
            while (true) {
                // breakAt 0 means the rest of the text fits on one line, which ends the loop; a
                // first char wider than maxWidth also gives 0.
                if (pos >= text.length()) {
                    breakAt = 0;
                    break;
                }
                char ch = text.charAt(pos);
                if (ch == '\n') {
                    breakAt = pos + 1;
                    break;
                }
                // The break falls before the overflowing char: with maxWidth 100 and 12-pixel
                // chars, index 8 reaches 108, so the line holds 8 chars (96 pixels).
                if ((lineWidth += font.charWidth(ch)) > maxWidth) {
                    breakAt = pos;
                    break;
                }
                pos++;
            }
            if (breakAt == 0) {
                // The final segment is drawn at the current y whatever the scroll offset, then
                // lineCount is published for keyPressed and the footer labels are drawn.
                graphics.drawString(text, 5, y, 0);
                this.lineCount = hiddenLines;
                graphics.setColor(255, 102, 0);
                graphics.fillRect(0, this.getHeight() - 30, this.getWidth(), 30);
                graphics.setColor(0xFFFFFF);
                int labelY = this.getHeight() - 30 + font.getHeight() / 2;
                graphics.drawString(this.leftLabel, 2, labelY, 0);
                int width = this.getWidth();
                String right = this.rightLabel;
                int rightWidth = 0;
                for (int i = 0; i < right.length(); i++) {
                    rightWidth += font.charWidth(right.charAt(i));
                }
                // The right label is right-aligned by summing its char widths, with a 4-pixel
                // margin.
                graphics.drawString(this.rightLabel, width - rightWidth - 2 - 2, labelY, 0);
                return;
            }
            String line;
            // A newline break leaves the newline out of the drawn text; both cases continue from
            // breakAt.
            if (text.charAt(breakAt - 1) == '\n') {
                line = text.substring(0, breakAt - 1);
            } else {
                line = text.substring(0, breakAt);
            }
            // Lines before the scroll position or below the bottom are not drawn, and each line
            // processed once y has reached the bottom counts as hidden.
            if (lineIndex >= firstLine && y < bottom) {
                graphics.drawString(line, 5, y, 0);
                y = y + font.getHeight() + 5;
            }
            if (y >= bottom) {
                hiddenLines++;
            }
            lineIndex++;
            text = text.substring(breakAt, text.length());
        }
    }
}
