/* Stand-in for the host platform core (not available here): a resource carrying bytes. */
package com.garlevel.mcap.core.external.resources.concrete;

import com.garlevel.mcap.core.external.resources.abstracted.Resource;

public class StreamedResource extends Resource {
	private byte[] stream;

	public StreamedResource() {
	}

	public StreamedResource(String text) {
		this.stream = text.getBytes();
	}

	public byte[] getStream() {
		return stream;
	}

	public void setStream(byte[] stream) {
		this.stream = stream;
	}
}
