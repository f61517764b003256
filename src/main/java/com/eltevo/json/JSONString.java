/*
 * Lets an object supply its own JSON text through toJSONString.
 */
package com.eltevo.json;

public interface JSONString {

    public String toJSONString();
}
