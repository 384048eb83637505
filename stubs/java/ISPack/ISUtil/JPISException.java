/* Stand-in for the image-server client library (not available here): a failed image-server call. */
package ISPack.ISUtil;

public class JPISException extends Exception {
	public JPISException(String message, Throwable cause) {
		super(message, cause);
	}
}
