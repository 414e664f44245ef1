/*
 * Passes every call to one shared static helper, always with the same fixed key.
 */
package com.dorvizo.qixun;

import c.b.a.a.b.a_2;

public final class StringDecoder {

    private static final a_2 decoder= new a_2();
    public static String decode(String encoded){
        return decoder.a(encoded, "QIXUNAPP");
    }
}
