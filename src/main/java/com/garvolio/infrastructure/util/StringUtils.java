package com.garvolio.infrastructure.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Static string helpers. truncateByWidth and getDisplayWidth class a char as wide by its length in
 * the platform default charset, while getByteLength uses a fixed ASCII range. The two kinds of
 * method can therefore disagree on the same text.
 */
public final class StringUtils {
	/**
	 * Keys are entity names without the leading '&' and trailing ';'. Lookups are case-sensitive,
	 * so "Alpha" and "alpha" map to different letters. Each value is one char. The map is filled
	 * once in the static block below and stays public and mutable.
	 */
	public final static HashMap<String, Character> HTML_ENTITIES = new HashMap<String, Character>();

	// HTML 实体名到字符的映射
	static {
		HTML_ENTITIES.put("quot", '"');
		HTML_ENTITIES.put("amp", '&');
		HTML_ENTITIES.put("apos", '\'');
		HTML_ENTITIES.put("lt", '<');
		HTML_ENTITIES.put("gt", '>');
		HTML_ENTITIES.put("nbsp", '\u00a0');
		HTML_ENTITIES.put("iexcl", '\u00a1');
		HTML_ENTITIES.put("cent", '\u00a2');
		HTML_ENTITIES.put("pound", '\u00a3');
		HTML_ENTITIES.put("curren", '\u00a4');
		HTML_ENTITIES.put("yen", '\u00a5');
		HTML_ENTITIES.put("brvbar", '\u00a6');
		HTML_ENTITIES.put("sect", '\u00a7');
		HTML_ENTITIES.put("uml", '\u00a8');
		HTML_ENTITIES.put("copy", '\u00a9');
		HTML_ENTITIES.put("ordf", '\u00aa');
		HTML_ENTITIES.put("laquo", '\u00ab');
		HTML_ENTITIES.put("not", '\u00ac');
		HTML_ENTITIES.put("shy", '\u00ad');
		HTML_ENTITIES.put("reg", '\u00ae');
		HTML_ENTITIES.put("macr", '\u00af');
		HTML_ENTITIES.put("deg", '\u00b0');
		HTML_ENTITIES.put("plusmn", '\u00b1');
		HTML_ENTITIES.put("sup2", '\u00b2');
		HTML_ENTITIES.put("sup3", '\u00b3');
		HTML_ENTITIES.put("acute", '\u00b4');
		HTML_ENTITIES.put("micro", '\u00b5');
		HTML_ENTITIES.put("para", '\u00b6');
		HTML_ENTITIES.put("middot", '\u00b7');
		HTML_ENTITIES.put("cedil", '\u00b8');
		HTML_ENTITIES.put("sup1", '\u00b9');
		HTML_ENTITIES.put("ordm", '\u00ba');
		HTML_ENTITIES.put("raquo", '\u00bb');
		HTML_ENTITIES.put("frac14", '\u00bc');
		HTML_ENTITIES.put("frac12", '\u00bd');
		HTML_ENTITIES.put("frac34", '\u00be');
		HTML_ENTITIES.put("iquest", '\u00bf');
		HTML_ENTITIES.put("Agrave", '\u00c0');
		HTML_ENTITIES.put("Aacute", '\u00c1');
		HTML_ENTITIES.put("Acirc", '\u00c2');
		HTML_ENTITIES.put("Atilde", '\u00c3');
		HTML_ENTITIES.put("Auml", '\u00c4');
		HTML_ENTITIES.put("Aring", '\u00c5');
		HTML_ENTITIES.put("AElig", '\u00c6');
		HTML_ENTITIES.put("Ccedil", '\u00c7');
		HTML_ENTITIES.put("Egrave", '\u00c8');
		HTML_ENTITIES.put("Eacute", '\u00c9');
		HTML_ENTITIES.put("Ecirc", '\u00ca');
		HTML_ENTITIES.put("Euml", '\u00cb');
		HTML_ENTITIES.put("Igrave", '\u00cc');
		HTML_ENTITIES.put("Iacute", '\u00cd');
		HTML_ENTITIES.put("Icirc", '\u00ce');
		HTML_ENTITIES.put("Iuml", '\u00cf');
		HTML_ENTITIES.put("ETH", '\u00d0');
		HTML_ENTITIES.put("Ntilde", '\u00d1');
		HTML_ENTITIES.put("Ograve", '\u00d2');
		HTML_ENTITIES.put("Oacute", '\u00d3');
		HTML_ENTITIES.put("Ocirc", '\u00d4');
		HTML_ENTITIES.put("Otilde", '\u00d5');
		HTML_ENTITIES.put("Ouml", '\u00d6');
		HTML_ENTITIES.put("times", '\u00d7');
		HTML_ENTITIES.put("Oslash", '\u00d8');
		HTML_ENTITIES.put("Ugrave", '\u00d9');
		HTML_ENTITIES.put("Uacute", '\u00da');
		HTML_ENTITIES.put("Ucirc", '\u00db');
		HTML_ENTITIES.put("Uuml", '\u00dc');
		HTML_ENTITIES.put("Yacute", '\u00dd');
		HTML_ENTITIES.put("THORN", '\u00de');
		HTML_ENTITIES.put("szlig", '\u00df');
		HTML_ENTITIES.put("agrave", '\u00e0');
		HTML_ENTITIES.put("aacute", '\u00e1');
		HTML_ENTITIES.put("acirc", '\u00e2');
		HTML_ENTITIES.put("atilde", '\u00e3');
		HTML_ENTITIES.put("auml", '\u00e4');
		HTML_ENTITIES.put("aring", '\u00e5');
		HTML_ENTITIES.put("aelig", '\u00e6');
		HTML_ENTITIES.put("ccedil", '\u00e7');
		HTML_ENTITIES.put("egrave", '\u00e8');
		HTML_ENTITIES.put("eacute", '\u00e9');
		HTML_ENTITIES.put("ecirc", '\u00ea');
		HTML_ENTITIES.put("euml", '\u00eb');
		HTML_ENTITIES.put("igrave", '\u00ec');
		HTML_ENTITIES.put("iacute", '\u00ed');
		HTML_ENTITIES.put("icirc", '\u00ee');
		HTML_ENTITIES.put("iuml", '\u00ef');
		HTML_ENTITIES.put("eth", '\u00f0');
		HTML_ENTITIES.put("ntilde", '\u00f1');
		HTML_ENTITIES.put("ograve", '\u00f2');
		HTML_ENTITIES.put("oacute", '\u00f3');
		HTML_ENTITIES.put("ocirc", '\u00f4');
		HTML_ENTITIES.put("otilde", '\u00f5');
		HTML_ENTITIES.put("ouml", '\u00f6');
		HTML_ENTITIES.put("divide", '\u00f7');
		HTML_ENTITIES.put("oslash", '\u00f8');
		HTML_ENTITIES.put("ugrave", '\u00f9');
		HTML_ENTITIES.put("uacute", '\u00fa');
		HTML_ENTITIES.put("ucirc", '\u00fb');
		HTML_ENTITIES.put("uuml", '\u00fc');
		HTML_ENTITIES.put("yacute", '\u00fd');
		HTML_ENTITIES.put("thorn", '\u00fe');
		HTML_ENTITIES.put("yuml", '\u00ff');
		HTML_ENTITIES.put("OElig", '\u0152');
		HTML_ENTITIES.put("oelig", '\u0153');
		HTML_ENTITIES.put("Scaron", '\u0160');
		HTML_ENTITIES.put("scaron", '\u0161');
		HTML_ENTITIES.put("fnof", '\u0192');
		HTML_ENTITIES.put("circ", '\u02c6');
		HTML_ENTITIES.put("tilde", '\u02dc');
		HTML_ENTITIES.put("Alpha", '\u0391');
		HTML_ENTITIES.put("Beta", '\u0392');
		HTML_ENTITIES.put("Gamma", '\u0393');
		HTML_ENTITIES.put("Delta", '\u0394');
		HTML_ENTITIES.put("Epsilon", '\u0395');
		HTML_ENTITIES.put("Zeta", '\u0396');
		HTML_ENTITIES.put("Eta", '\u0397');
		HTML_ENTITIES.put("Theta", '\u0398');
		HTML_ENTITIES.put("Iota", '\u0399');
		HTML_ENTITIES.put("Kappa", '\u039a');
		HTML_ENTITIES.put("Lambda", '\u039b');
		HTML_ENTITIES.put("Mu", '\u039c');
		HTML_ENTITIES.put("Nu", '\u039d');
		HTML_ENTITIES.put("Xi", '\u039e');
		HTML_ENTITIES.put("Omicron", '\u039f');
		HTML_ENTITIES.put("Pi", '\u03a0');
		HTML_ENTITIES.put("Rho", '\u03a1');
		HTML_ENTITIES.put("Sigma", '\u03a3');
		HTML_ENTITIES.put("Tau", '\u03a4');
		HTML_ENTITIES.put("Upsilon", '\u03a5');
		HTML_ENTITIES.put("Phi", '\u03a6');
		HTML_ENTITIES.put("Chi", '\u03a7');
		HTML_ENTITIES.put("Psi", '\u03a8');
		HTML_ENTITIES.put("Omega", '\u03a9');
		HTML_ENTITIES.put("alpha", '\u03b1');
		HTML_ENTITIES.put("beta", '\u03b2');
		HTML_ENTITIES.put("gamma", '\u03b3');
		HTML_ENTITIES.put("delta", '\u03b4');
		HTML_ENTITIES.put("epsilon", '\u03b5');
		HTML_ENTITIES.put("zeta", '\u03b6');
		HTML_ENTITIES.put("eta", '\u03b7');
		HTML_ENTITIES.put("theta", '\u03b8');
		HTML_ENTITIES.put("iota", '\u03b9');
		HTML_ENTITIES.put("kappa", '\u03ba');
		HTML_ENTITIES.put("lambda", '\u03bb');
		HTML_ENTITIES.put("mu", '\u03bc');
		HTML_ENTITIES.put("nu", '\u03bd');
		HTML_ENTITIES.put("xi", '\u03be');
		HTML_ENTITIES.put("omicron", '\u03bf');
		HTML_ENTITIES.put("pi", '\u03c0');
		HTML_ENTITIES.put("rho", '\u03c1');
		HTML_ENTITIES.put("sigmaf", '\u03c2');
		HTML_ENTITIES.put("sigma", '\u03c3');
		HTML_ENTITIES.put("tau", '\u03c4');
		HTML_ENTITIES.put("upsilon", '\u03c5');
		HTML_ENTITIES.put("phi", '\u03c6');
		HTML_ENTITIES.put("chi", '\u03c7');
		HTML_ENTITIES.put("psi", '\u03c8');
		HTML_ENTITIES.put("omega", '\u03c9');
		HTML_ENTITIES.put("thetasym", '\u03d1');
		HTML_ENTITIES.put("upsih", '\u03d2');
		HTML_ENTITIES.put("piv", '\u03d6');
		HTML_ENTITIES.put("ensp", '\u2002');
		HTML_ENTITIES.put("emsp", '\u2003');
		HTML_ENTITIES.put("thinsp", '\u2009');
		HTML_ENTITIES.put("zwnj", '\u200c');
		HTML_ENTITIES.put("zwj", '\u200d');
		HTML_ENTITIES.put("lrm", '\u200e');
		HTML_ENTITIES.put("rlm", '\u200f');
		HTML_ENTITIES.put("ndash", '\u2013');
		HTML_ENTITIES.put("mdash", '\u2014');
		HTML_ENTITIES.put("lsquo", '\u2018');
		HTML_ENTITIES.put("rsquo", '\u2019');
		HTML_ENTITIES.put("sbquo", '\u201a');
		HTML_ENTITIES.put("ldquo", '\u201c');
		HTML_ENTITIES.put("rdquo", '\u201d');
		HTML_ENTITIES.put("bdquo", '\u201e');
		HTML_ENTITIES.put("dagger", '\u2020');
		HTML_ENTITIES.put("Dagger", '\u2021');
		HTML_ENTITIES.put("bull", '\u2022');
		HTML_ENTITIES.put("hellip", '\u2026');
		HTML_ENTITIES.put("permil", '\u2030');
		HTML_ENTITIES.put("prime", '\u2032');
		HTML_ENTITIES.put("Prime", '\u2033');
		HTML_ENTITIES.put("lsaquo", '\u2039');
		HTML_ENTITIES.put("rsaquo", '\u203a');
		HTML_ENTITIES.put("oline", '\u203e');
		HTML_ENTITIES.put("frasl", '\u2044');
		HTML_ENTITIES.put("euro", '\u20ac');
		HTML_ENTITIES.put("image", '\u2111');
		HTML_ENTITIES.put("weierp", '\u2118');
		HTML_ENTITIES.put("real", '\u211c');
		HTML_ENTITIES.put("trade", '\u2122');
		HTML_ENTITIES.put("alefsym", '\u2135');
		HTML_ENTITIES.put("larr", '\u2190');
		HTML_ENTITIES.put("uarr", '\u2191');
		HTML_ENTITIES.put("rarr", '\u2192');
		HTML_ENTITIES.put("darr", '\u2193');
		HTML_ENTITIES.put("harr", '\u2194');
		HTML_ENTITIES.put("crarr", '\u21b5');
		HTML_ENTITIES.put("lArr", '\u21d0');
		HTML_ENTITIES.put("uArr", '\u21d1');
		HTML_ENTITIES.put("rArr", '\u21d2');
		HTML_ENTITIES.put("dArr", '\u21d3');
		HTML_ENTITIES.put("hArr", '\u21d4');
		HTML_ENTITIES.put("forall", '\u2200');
		HTML_ENTITIES.put("part", '\u2202');
		HTML_ENTITIES.put("exist", '\u2203');
		HTML_ENTITIES.put("empty", '\u2205');
		HTML_ENTITIES.put("nabla", '\u2207');
		HTML_ENTITIES.put("isin", '\u2208');
		HTML_ENTITIES.put("notin", '\u2209');
		HTML_ENTITIES.put("ni", '\u220b');
		HTML_ENTITIES.put("prod", '\u220f');
		HTML_ENTITIES.put("sum", '\u2211');
		HTML_ENTITIES.put("minus", '\u2212');
		HTML_ENTITIES.put("lowast", '\u2217');
		HTML_ENTITIES.put("radic", '\u221a');
		HTML_ENTITIES.put("prop", '\u221d');
		HTML_ENTITIES.put("infin", '\u221e');
		HTML_ENTITIES.put("ang", '\u2220');
		HTML_ENTITIES.put("and", '\u2227');
		HTML_ENTITIES.put("or", '\u2228');
		HTML_ENTITIES.put("cap", '\u2229');
		HTML_ENTITIES.put("cup", '\u222a');
		HTML_ENTITIES.put("int", '\u222b');
		HTML_ENTITIES.put("there4", '\u2234');
		HTML_ENTITIES.put("sim", '\u223c');
		HTML_ENTITIES.put("cong", '\u2245');
		HTML_ENTITIES.put("asymp", '\u2248');
		HTML_ENTITIES.put("ne", '\u2260');
		HTML_ENTITIES.put("equiv", '\u2261');
		HTML_ENTITIES.put("le", '\u2264');
		HTML_ENTITIES.put("ge", '\u2265');
		HTML_ENTITIES.put("sub", '\u2282');
		HTML_ENTITIES.put("sup", '\u2283');
		HTML_ENTITIES.put("nsub", '\u2284');
		HTML_ENTITIES.put("sube", '\u2286');
		HTML_ENTITIES.put("supe", '\u2287');
		HTML_ENTITIES.put("oplus", '\u2295');
		HTML_ENTITIES.put("otimes", '\u2297');
		HTML_ENTITIES.put("perp", '\u22a5');
		HTML_ENTITIES.put("sdot", '\u22c5');
		HTML_ENTITIES.put("lceil", '\u2308');
		HTML_ENTITIES.put("rceil", '\u2309');
		HTML_ENTITIES.put("lfloor", '\u230a');
		HTML_ENTITIES.put("rfloor", '\u230b');
		HTML_ENTITIES.put("lang", '\u2329');
		HTML_ENTITIES.put("rang", '\u232a');
		HTML_ENTITIES.put("loz", '\u25ca');
		HTML_ENTITIES.put("spades", '\u2660');
		HTML_ENTITIES.put("clubs", '\u2663');
		HTML_ENTITIES.put("hearts", '\u2665');
		HTML_ENTITIES.put("diams", '\u2666');
	}

    /**
     * Checks that given string is blank.
     * @param str to check
     * @return {@code true} if given {@code str} is {@code null}, empty, contains
     * whitespace characters only or equals "null" ignoring case.
     */
    public static boolean isBlank(String str) {
        // "null" in any letter case counts as blank, but only without padding: "NULL" is blank
        // while " null " is not. trim() strips only chars up to U+0020, so a string of U+00A0
        // alone is not blank.
        return str == null || "".equals(str.trim()) || "null".equalsIgnoreCase(str);
    }

    /**
     * Checks that given string is not blank.
     * @param str to check
     * @return {@code true} if given {@code str} is not blank.
     * @see #isBlank(String)
     */
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * @return {@code true} if given {@code str} is {@code null} or has no characters.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
    
    /**
     * Parses a String into integer type.
     * 
     * @param str to parse
     * @return the parsed value, or -1 if {@code str} is not a valid integer.
     */
    public static int parseInt(String str) {
    	// -1 is also the failure value, so callers cannot tell "-1" from unparsable input. Null,
    	// surrounding spaces and overflow such as "2147483648" all give -1.
    	int result = -1;
    	try {
    		result = Integer.valueOf(str);
		} catch (NumberFormatException e) {
		}
    	return result;
    }
    
    /**
     * Parses a String into float type.
     * @param str to parse
     * @return the parsed value, or -1 if {@code str} is not a valid float.
     */
    public static float parseFloat(String str) {
    	// Float.valueOf trims whitespace and accepts forms like "1e3", "NaN" and "2.5f". Only
    	// NumberFormatException is caught here; anything else propagates.
    	float result = -1;
    	try {
    		result = Float.valueOf(str);
		} catch (NumberFormatException e) {
		}
    	return result;
    }
    
    /**
     * Truncates the given string to some width.
     * @param str we give the string "卖油炸面筋的老人" for example
     * @return the resultant string is "卖油炸"
     */
    public static String truncateByWidth(String str) {
    	// Keeps chars until the running width reaches 3, where two single-byte chars make one unit
    	// and each multi-byte char makes one. "abcdefgh" gives "abcdef" and "ab卖油炸" gives "ab卖油".
    	// Text that never reaches width 3, such as "ab卖", comes back unchanged. Blank input,
    	// including "null", gives "".
    	if (isBlank(str)) return "";
    	final int tolerance = 3;
    	int asciiCount = 0;
    	int wideCount = 0;
    	StringBuffer sb = new StringBuffer();
    	for (int i = 0; i < str.length() ; i++) {
    		final String tmp = String.valueOf(str.charAt(i));
    		// getBytes() encodes with the platform default charset; under UTF-8 every non-ASCII
    		// char is at least 2 bytes, so it counts as wide.
    		if (tmp.getBytes().length < 2) {
    			asciiCount++;
    		} else {
    			wideCount++;
    		}
    		// 2 characters unit
    		final int width = asciiCount / 2 + wideCount;
    		// Width grows by at most one per char, so the char that brings it exactly to the limit
    		// is kept in the result.
    		if (width == tolerance) {
    			return sb.append(tmp).toString();
    		} else if (width > tolerance) {
    			// 删除最后一个字符
    			return sb.delete(sb.length()-1, sb.length()).toString();
    		}
    		sb.append(tmp);
    	}
    	// Reached only when the width stayed below the limit, so sb holds the same text as str.
    	return str;
    }
    
    /**
     * 将字符串数组中的字符串含分割符加入到一个字符串中
     * @param strs 字符串数组
     * @param separator 分割符 如"/"
     */
    public static String join(ArrayList<String> strs,String separator){
    	// An empty list gives "", and no separator follows the last element: ["a","b"] with "/"
    	// gives "a/b". A null element is appended as the text "null".
    	String tags = "";
		  for(int i = 0;i< strs.size();i++){
			    if(i != strs.size()-1){
			    	tags = tags + strs.get(i) + separator;
			    }else{
			    	tags = tags + strs.get(i);
			    }
		  }
		  return tags;
    }
    
    /**
     * 计算指定的字符串长度，ASCII字符计1，其他字符计2
     */
    public static int getByteLength(CharSequence str) {
        // Only chars 1 to 126 count 1; NUL, DEL and every char from 127 up count 2, so "ab中" gives
        // 4. Counting is per UTF-16 unit, so a surrogate pair counts 4.
        int length = 0;
        for (int i=0;i<str.length();i++){
            char temp = str.charAt(i);
            if (temp>0&&temp<127){
                length+=1;
            }else{
                length+=2;
            }
        }
        return length;
    }
    
    /**
     * Gets the display length of a given string.
     * @param str to get display length
     * @return display length of the given string.
     * @see #getByteLength(CharSequence)
     */
    public static int getDisplayWidth(String str) {
    	// Blank input, including "null", yields 0.
    	if (isBlank(str)) return 0;

    	// Same classification as truncateByWidth, but an odd count of single-byte chars rounds up
    	// here: "abc" gives (3+1)/2 = 2 and "a中" gives 1 + 1 = 2.
    	int asciiCount = 0;
    	int wideCount = 0;
    	for (int i = 0; i < str.length() ; i++) {
    		final String tmp = String.valueOf(str.charAt(i));
    		if (tmp.getBytes().length < 2) {
    			asciiCount++;
    		} else {
    			wideCount++;
    		}
    	}
    	// 2 characters unit
    	return (asciiCount + 1) / 2 + wideCount;
    }
    
    /**
     * extracts the Chinese string(s) from a string.
     * NOTE: extracts the FIRST found Chinese string only.
     * @param source to extract Chinese from.
     * @return extracted Chinese string.
     * @throws PatternSyntaxException if an illegal pattern
     */
    public static String extractChinese(String source)
    		throws PatternSyntaxException {
    	// U+4E00 to U+9FA5 covers only the common CJK ideographs. Punctuation such as "，" ends a
    	// run, so "ab中文，国" gives "中文".
    	return extractFirstMatch(source, "([\\u4e00-\\u9fa5]+)");
    }
    
    /**
     * extracts the Chinese and alpha-numeric string(s) from a string.
     * NOTE: extracts the FIRST found the Chinese and alpha-numeric string only.
     * @param source to extract the Chinese and alpha-numeric string from.
     * @return extracted Chinese string.
     * @throws PatternSyntaxException if an illegal pattern
     */
    public static String extractAlphanumericChinese(String source)
    		throws PatternSyntaxException {
    	// Letters, digits and those ideographs form a single run, so "--ab中文12!x" gives "ab中文12".
    	// Spaces and underscores end the run.
    	return extractFirstMatch(source, "([a-zA-Z0-9\\u4e00-\\u9fa5]+)");
    }
    
    /**
     * extracts the first matched string per given <code>regexPattern</code>
     * from a string.
     * @param source to extract the first matched string.
     * @param regexPattern used to extract the first matched string.
     * @return a string. "" will be returned if no matched string found.
     * @throws PatternSyntaxException
     */
    private static String extractFirstMatch(String source, String regexPattern)
    		throws PatternSyntaxException {
    	String result = "";
    	// The pattern is compiled on every call and must have a capturing group 1, since group(1)
    	// is read. Source must be non-null. No match gives "".
    	Pattern pattern = Pattern.compile(regexPattern);
    	Matcher matcher = pattern.matcher(source);
    	if (matcher.find()) {
    		result = matcher.group(1);
    	}
    	return result;
    }
    
    /**
     * Helper function to convert a {@code Integer} list into an {@code int} array.
     * @param intList Only contains object of type {@link Integer}, otherwise it will
     * crash the program.
     * @return The corresponding int array.
     */
    public static int[] toIntArray(List<Integer> intList) {
    	// An empty list gives an empty array, and a null element throws NullPointerException at
    	// intValue(). Elements are read with get(i), so the cost depends on the list's random
    	// access.
    	int[] output = new int[intList.size()];
    	for (int i = 0; i < output.length; i++) {
    		output[i] = intList.get(i).intValue();
    	}
    	return output;
    }
}
