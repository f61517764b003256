// Stand-in for the outside BASE64.BASE64Encoder helper: plain Base64 on one line (no line breaks),
// as a form field needs.
package BASE64;

public class BASE64Encoder {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
