/* Stand-in for the image-server client library (not available here): the index and volume of a stored image. */
package ISPack.ISUtil;

public class JPISIsIndex {
	public int m_nDocIndex;
	public short m_sVolumeId;
}
