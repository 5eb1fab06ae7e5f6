/*
 * Holds an RGB color as three ints, read from a hex string and written back as a lowercase
 * "#rrggbb" string.
 */
package com.garvolio.oops.liveroom.model;

import java.io.Serializable;

import junit.framework.Assert;

public class HeartColor implements Serializable{

	public int R = 0;
	public int G = 0;
	public int B = 0;

	public HeartColor() {
	}

	/**
	 * A 9-character string is read from the pairs after its first three characters, and any other
	 * string must be exactly 7 characters as "#rrggbb"; e.g. "#1a2b3c" gives R=26, G=43, B=60.
	 * Other lengths fail the JUnit assertion, and a null string throws.
	 */
	public HeartColor(String s) {
        if(s.length() == 9){
            R = Integer.parseInt(s.substring(3, 5),16);
            G = Integer.parseInt(s.substring(5, 7),16);
            B = Integer.parseInt(s.substring(7, 9),16);
        }else {
            Assert.assertEquals(s.length(),7);
            R = Integer.parseInt(s.substring(1, 3),16);
            G = Integer.parseInt(s.substring(3, 5),16);
            B = Integer.parseInt(s.substring(5, 7),16);
        }
	}

    public String toString(){
        // Each channel is zero-padded to two digits, so R=5, G=171, B=0 gives "#05ab00".
        String r = Integer.toHexString(R);
        if(r.length() == 1){
            r = "0".concat(r);
        }
        String g = Integer.toHexString(G);
        if(g.length() == 1){
            g = "0".concat(g);
        }
        String b = Integer.toHexString(B);
        if(b.length() == 1){
            b = "0".concat(b);
        }
        String ret = "#";
        ret = ret.concat(r);
        ret = ret.concat(g);
        ret = ret.concat(b);

        return ret;
    }

}
