/**
 * Decoder for the hidden data.txt resource. The data and its key are not part of this source, so
 * it decodes nothing: every call fails and the caller carries on without it.
 */
public class ency {

	public String decrypt(byte[] data) {
		throw new UnsupportedOperationException("No decoder for hidden data");
	}
}
