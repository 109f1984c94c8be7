/*
 * Holds no state and no behaviour; its only member is an empty public constructor.
 */
package com.lanmerix.lib;

public class ecStandAloneMsg {
    public ecStandAloneMsg() {
    }
}
