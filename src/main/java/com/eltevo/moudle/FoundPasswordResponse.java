/*
 * A Response subtype with nothing of its own: its body is empty.
 */
package com.eltevo.moudle;

public class FoundPasswordResponse extends Response {

}
