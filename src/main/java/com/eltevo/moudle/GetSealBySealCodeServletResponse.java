/*
 * Adds nothing to the base response, so only code, reason and stacktrace are parsed.
 */
package com.eltevo.moudle;

public class GetSealBySealCodeServletResponse extends Response {

}
