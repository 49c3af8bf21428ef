package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

// STAND-IN for the SMS billing SDK's sender object, which cannot be had.
// cpId (vendor id + game id) and serviceTel come from the JAD keys SMS-CP-ID and SMS-Service-Tel.
public final class ServiceConfig {
    public String[] codes = new String[2];   // [0]: "2" paid, "3" failed, set by SmsPayCanvas
    public int state;                        // the billing code being paid
    public boolean useSecondary;
    public String cpId;
    public Displayable displayable;
    public String serviceTel;

    public ServiceConfig(MIDlet midlet, Displayable displayable) {
        AppConfig.midlet = midlet;
        this.displayable = displayable;
        cpId = AppConfig.find("SMS-CP-ID");
        serviceTel = AppConfig.find("SMS-Service-Tel");
    }

    public String[] getCodes() {
        return codes;
    }
}
