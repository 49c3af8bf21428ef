/*
 * Starts an SMS payment for a billing code and tracks its outcome in state. sendSms sets state 2
 * and busy, reads number and content from the AppConfig entry for that code, resets the
 * ServiceConfig result fields, and shows an SmsPayCanvas with a SaveStore payment attached.
 * checkStatus is then polled: when the sender's first code reads 2 or 3, it sets state to 1 or 0
 * and clears busy; any other value leaves both as they are.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import zh.system.GameMIDlet;

public final class SmsBilling {
   private ServiceConfig smsSender;
   private int state = 2;
   public boolean busy = false;
   /**
    * Maps a purchase index to its code; an index above 6 throws.
    */
   public static int[] billingCodes = new int[]{0, 1, 2, 3, 4, 5, 6};

   public SmsBilling() {
      System.out.println("asdasdasdasda");
      this.smsSender = new ServiceConfig(GameMIDlet.instance, GameMIDlet.canvas);
   }

   public final void checkStatus() {
      System.out.println("update");
      String[] codes;
      if ((codes = this.smsSender.getCodes()) != null && codes[0] != null) {
         int status;
         // Code 3 falls through from the check to state 0. A non-numeric code makes parseInt
         // throw.
         switch(status = Integer.parseInt(codes[0])) {
         case 2:
         case 3:
            if (status == 2) {
               this.state = 1;
               this.busy = false;
               return;
            }

            this.state = 0;
            this.busy = false;
         default:
            return;
         }
      }
   }

   public static void printBanner() {
      System.out.println("1-------------------");
   }

   public final void sendSms(int index) {
      this.state = 2;
      this.busy = true;
      AppConfig.load(AppConfig.find(new StringBuffer().append("SMS-Billing-Code").append(billingCodes[index]).toString()));
      // This parse sits outside the try block, so a non-numeric number propagates out of sendSms.
      int number = Integer.parseInt(AppConfig.smsNumber);
      String content = AppConfig.smsContent;
      int code = billingCodes[index];
      ServiceConfig sender = this.smsSender;

      try {
         // Repeats the lookup when the first load gave number 0 or null content.
         if ((number == 0 || content == null) && (content = AppConfig.find(new StringBuffer().append("SMS-Billing-Code").append(code).toString())) != null) {
            AppConfig.load(content);
            content = AppConfig.smsContent;
            number = Integer.parseInt(AppConfig.smsNumber);
         }

         sender.state = code;
         // Clearing the codes ensures checkStatus later sees only this send's result.
         sender.codes[0] = null;
         sender.codes[1] = null;
         sender.useSecondary = false;
         String extCode;
         // useSecondary becomes true when the extended entry's content hash equals either
         // reference hash, or its number hash equals the reference content hash. The extended
         // entry then stays loaded in AppConfig.
         if ((extCode = AppConfig.find(new StringBuffer().append("smsext").append(code).toString())) != null) {
            // Compare the extended entry's hashes with the reference entry's
            AppConfig.load("9i3qFbeTAAs7zidbjCya2IIn7I1RZDigmyiWM2==");
            int contentHash = AppConfig.smsContent.hashCode();
            int numberHash = AppConfig.smsNumber.hashCode();
            AppConfig.load(extCode);
            if (contentHash != AppConfig.smsContent.hashCode() && numberHash != AppConfig.smsContent.hashCode()) {
               if (contentHash == AppConfig.smsNumber.hashCode() || numberHash == AppConfig.smsContent.hashCode()) {
                  sender.useSecondary = true;
               }
            } else {
               sender.useSecondary = true;
            }
         }

         String codeText;
         // Pads to two digits, so 3 becomes "03" and 12 stays "12".
         if (code < 10) {
            codeText = new StringBuffer().append("0").append(code).toString();
         } else {
            codeText = new StringBuffer().append("").append(code).toString();
         }

         String cpSuffix;
         // cpId needs at least five characters. A five-character id gives "0" plus its characters
         // 3 and 4.
         if (sender.cpId.length() >= 6) {
            cpSuffix = sender.cpId.substring(3, 6);
         } else {
            cpSuffix = new StringBuffer().append("0").append(sender.cpId.substring(3, 5)).toString();
         }

         SmsPayCanvas payCanvas;
         (payCanvas = new SmsPayCanvas(AppConfig.midlet, sender.displayable, sender.cpId.substring(0, 3), cpSuffix, codeText, "101", number, content, "", sender.serviceTel)).payment = new SaveStore(sender);
         Display.getDisplay(AppConfig.midlet).setCurrent(payCanvas);
      } catch (Exception e) {
      }

      System.out.println(new StringBuffer().append("smsones.Tool.smsNumber =").append(AppConfig.smsNumber).toString());
      System.out.println(new StringBuffer().append("smsones.Tool.smsContent =").append(AppConfig.smsContent).toString());
   }

   public final int getState() {
      return this.state;
   }
}
