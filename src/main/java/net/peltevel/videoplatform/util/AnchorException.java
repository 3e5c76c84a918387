/*
 * Defines an unchecked exception that needs no throws clause and passes its message and cause
 * straight to RuntimeException.
 */
package net.peltevel.videoplatform.util;

/** 异常
 */
public class AnchorException extends RuntimeException {
    /**
     * A fixed serial version keeps serialized instances readable while this value stays unchanged.
     */
    private static final long serialVersionUID = -5758127013647427605L;

    public AnchorException() {
        super();
    }

    public AnchorException(String message) {
        super(message);
    }

    public AnchorException(Throwable cause) {

        super(cause);
    }

    public AnchorException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
