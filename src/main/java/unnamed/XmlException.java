package unnamed;

public final class XmlException extends Exception {
    public Throwable cause;

    public XmlException(String s, XmlParser parser, Throwable chain) {
        // The message joins the text, the parser position and the cause, each left out when null,
        // e.g. "bad tag (position:...) caused by: ...".
        super((s==null?"":s+" ")+
              (parser==null?"":"(position:"+parser.getPositionDescription()+") ")+
              (chain==null?"":"caused by: "+chain));

        cause = chain;
    } // constructor

    /** The exception this one was caused by, or null. */
    public Throwable getCause() {
        return cause;
    }

    /** 
     * Print stack trace stack. If this exception was caused by another exception, 
     * the stack trace for that exception will also be printed. If not, then
     * standard Exception stack trace will be used
     */
    public final void printStackTrace() {
        if (cause==null) {
            super.printStackTrace();
        }
        else {
            // Locking System.err keeps the header line and the nested trace together. Only the
            // cause's frames are printed.
            synchronized (System.err) {
                System.err.println(super.getMessage() + "; nested exception is:");
                cause.printStackTrace();
            }
        }
    } // printStackTrace
    
} // XmlException
