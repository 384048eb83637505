/* Stand-in for the image-server client library (not available here): recovery data of a stored document. */
package ISPack.ISUtil;

public class JPDBRecoverDocData {
}
