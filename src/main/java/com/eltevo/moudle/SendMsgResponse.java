/*
 * A Response subtype with nothing of its own: its body is empty.
 */
package com.eltevo.moudle;

public class SendMsgResponse extends Response {

}
