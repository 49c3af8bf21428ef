package unnamed;

import javax.microedition.midlet.MIDlet;

// STAND-IN for the SMS billing SDK's static tool class, which cannot be had.
// It reads the JAD properties and decodes a billing entry of the plain form
// "price,goods name" (e.g. "SMS-Billing-Code1: 4,兑换金钱"); anything else gives price 0.
public final class AppConfig {
    public static MIDlet midlet;
    public static String smsNumber = "0";    // the price, numeric
    public static String smsContent;         // the goods name
    public static int[] unlocked = new int[7];

    public static String find(String key) {
        return midlet == null ? null : midlet.getAppProperty(key);
    }

    public static void load(String entry) {
        int comma = entry == null ? -1 : entry.indexOf(',');
        smsNumber = "0";
        smsContent = entry;
        if (comma > 0 && SmsCodeBuilder.isNumeric(entry.substring(0, comma).trim())) {
            smsNumber = entry.substring(0, comma).trim();
            smsContent = entry.substring(comma + 1).trim();
        }
    }

    // the SDK keeps unlocked[] for itself; nothing in the game reads it back
    public static void save(boolean paid) {
    }
}
