/* Stand-in for the host platform core (not available here): a resource that carries a byte stream. */
package com.garlevel.mcap.core.external.basic.interfaces;

public interface Streamable {
	void consumeStream(byte[] stream) throws Exception;

	byte[] getStream() throws Exception;
}
