package unnamed;

// STAND-IN for the SMS billing SDK's code builder, which cannot be had.
// It makes the charge order SmsPayCanvas sends: one 2-yuan SMS per 2 yuan of the fee,
// to the number 1066<vendor>, with the ids and the fee as its text; no free SMS.
public final class SmsCodeBuilder {
    public static boolean isNumeric(String s) {
        if (s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    // {charge number, charge text, unit price, tip, free mode, free number}
    public static String[] buildSmsCode(String vendor, String game, String action, String model, int fee) {
        return new String[] {"1066" + vendor, vendor + game + action + model + fee, "2", "", "0", ""};
    }

    // {free number, free text}
    public static String[] buildFreeCode(String vendor, String game, String action, String model, int fee) {
        return new String[] {"1066" + vendor, vendor + game + action + model};
    }
}
