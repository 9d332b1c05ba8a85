/*
 * When the class is initialized, it reads a fixed series of system properties in order and keeps
 * the first value that is not null in imei. A generic name is tried first, then vendor-specific
 * names. If none of the properties is set, imei stays null.
 */
package unnamed;

public final class ImeiHolder {
    /**
     * The IMEI of the device or null if it could not be determined.
     */
    public static String imei;

    static {
         // Each test assigns inside the condition, so the loop stops at the first property with a
         // value, and that value stays in imei.
         if ((imei = System.getProperty("IMEI")) == null) {
          if ((imei = System.getProperty("device.imei")) == null) {
           if ((imei = System.getProperty("phone.imei")) == null) {
            if ((imei = System.getProperty("com.nokia.IMEI")) == null) { // Nokia
             if ((imei = System.getProperty("com.nokia.mid.imei")) == null) {
              if ((imei = System.getProperty("com.nokia.imei")) == null) {
               if ((imei = System.getProperty("com.sonyericsson.imei")) == null) {

                // Motorola
                if ((imei = System.getProperty("com.motorola.IMEI")) == null) {
                 if ((imei = System.getProperty("com.motorola.imei")) == null) {

                  // Samsung
                  if ((imei = System.getProperty("com.samsung.imei")) == null) {
                   if ((imei = System.getProperty("com.siemens.IMEI")) == null) { // Siemens
                    // This is the last name tried; its result, null or not, is the final value.
                    imei = System.getProperty("com.siemens.imei");
                   }
                  }
                 }
                }
               }
              }
             }
            }
           }
          }
         }
    }
}
