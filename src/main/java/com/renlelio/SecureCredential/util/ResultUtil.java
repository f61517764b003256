package com.renlelio.SecureCredential.util;

/**
 * Maps the codes of the core component, the server and the transport to SDK result codes (0 = ok).
 */
public class ResultUtil {

	/** Core codes: 1 failure, 2 bad parameter, 3 wrong PIN, 4 PIN locked, 5 no key, 6 not initialised, 7 bad signature. */
	public static int CoreComponentResultCheck(int code) {
		switch (code) {
		case 0:
			return 0;
		case 2:
			return -3;
		case 3:
			return -13;
		case 4:
			return -14;
		case 5:
			return -18;
		case 6:
			return -24;
		case 7:
			return -12;
		default:
			return code < 0 ? code : -1;
		}
	}

	/** Business codes of the server: 0 ok, 100002 wrong PIN, 100013 unknown device. */
	public static int businessCheck(int business) {
		switch (business) {
		case 0:
			return 0;
		case 100002:
			return -13;
		case 100013:
			return -22;
		default:
			return -1;
		}
	}

	/** Transport codes: 0 ok, anything else a failed exchange. */
	public static int NetResultCheck(int code) {
		return code == 0 ? 0 : -1;
	}

	/** Result codes of the old models: 0 ok. */
	public static int resultCheck(int code) {
		return code == 0 ? 0 : -1;
	}
}
