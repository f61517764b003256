/*
 * A Response subtype that adds no fields or methods to Response.
 */
package com.eltevo.moudle;

public class IsUserResponse extends Response {

}
