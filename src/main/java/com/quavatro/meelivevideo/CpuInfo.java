/*
 * Reads /proc/cpuinfo once, when the class is first loaded, and caches the CPU family, ARM
 * architecture level and floating-point/SIMD features in static fields that the getters return.
 * Lines are chosen by prefix, and extractValue takes the text after the colon. The architecture
 * level is recorded only when a Processor line starts with "ARM". Any exception ends parsing
 * quietly, so fields keep whatever was set so far, with UNKNOWN and false as their defaults.
 */
package com.quavatro.meelivevideo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

/**
 * CPU information helper class.
 */

public class CpuInfo {
    private static final String tag = "CpuInfo";
    
    public static final int CPU_FAMILY_UNKNOWN = 0;
    public static final int CPU_FAMILY_ARM = 1;
    public static final int CPU_FAMILY_X86 = 2;
    public static final int CPU_FAMILY_MIPS = 3;

    public static final int ARM_ARCH_UNKNOWN = 0;
    public static final int ARM_ARCH_V6 = 1;
    public static final int ARM_ARCH_V7 = 2;
    
	// vars
    private static int mCpuFamily = CPU_FAMILY_UNKNOWN;
    private static int mArmArch = ARM_ARCH_UNKNOWN;
    private static boolean mHasFeatureVFPv3 = false;
    private static boolean mHasFeatureNEON = false;
    private static boolean mHasFeatureVFP = false;
    private static final String CPU_INFO_FILE = "/proc/cpuinfo";
    
    static {
        // This runs before any getter can be called, so every getter sees the parsed result.
        getCpuInfo();
    }

	private static void getCpuInfo() {
		try {
			final BufferedReader reader = new BufferedReader(new FileReader(CPU_INFO_FILE));
			try {
			String line = null;
			String value = null;
			// The architecture number is kept across lines and mapped only after the loop, so it
			// works whichever order the Processor and CPU architecture lines appear in.
			int armArchNum = 0;
			while ((line = reader.readLine()) != null) {
				// Only this branch sets the family, and it sets only CPU_FAMILY_ARM; X86 and MIPS
				// are never assigned here.
				if (line.startsWith("Processor")) {
					value = extractValue(line, ":");
					if (value != null) {
						Log.i(tag, "Processor:" + value);
						if (value.startsWith("ARM")) {
							mCpuFamily = CPU_FAMILY_ARM;
						}						
					}
				} else if (line.startsWith("Features")) {
					value = extractValue(line, ":");
					if (value != null) {
						Log.i(tag, "Features:" + value);
						String[] feats = value.split(" ");
						if(feats != null) {
							for(int i = 0; i < feats.length; i++) {
								// neon also implies VFPv3. "vfpv3d16" matches the
								// startsWith("vfpv3") test, but "vfp" needs an exact match, so
								// "vfpv3" alone does not set mHasFeatureVFP.
								if (feats[i].startsWith("neon")) {
									mHasFeatureNEON = true;
									mHasFeatureVFPv3 = true;
									Log.i(tag, "mHasFeatureNEON");
								} else if (feats[i].startsWith("vfpv3")) {
									mHasFeatureVFPv3 = true;
									Log.i(tag, "mHasFeatureVFPv3");
								} else if (feats[i].equals("vfp")) {
									mHasFeatureVFP = true;
									Log.i(tag, "mHasFeatureVFP");
								}
							}
						}
					}
                } else if (line.startsWith("CPU architecture")) {
					value = extractValue(line, ":");
					if (value != null) {
						Log.i(tag, "CPU architecture:" + value);
						
                        // A value such as "7" is parsed as 7. Longer values keep only their first
                        // character. A non-digit first character makes parseInt throw, and the
                        // outer catch then ends the whole scan.
                        if (1 < value.length()) {
                            value = value.substring(0, 1);
                        }
                        armArchNum = Integer.parseInt(value);
						Log.i(tag, "archNum:" + armArchNum);
					}
                }

			}
            // 6 maps to V6 and 7 or more to V7. Anything else, including 0 when no architecture
            // line was read, leaves ARM_ARCH_UNKNOWN.
            if (mCpuFamily == CPU_FAMILY_ARM) {
                if (armArchNum == 6) {
                    mArmArch = ARM_ARCH_V6;
                } else if (7 <=armArchNum) {
                    mArmArch = ARM_ARCH_V7;   
                }
            }			
			
			} finally {
				reader.close();
			}
		} catch (Exception e) {
		}
	}

    public static int getCpuFamily() {
        return mCpuFamily;
    }

    public static int getArmArch() {
        return mArmArch;
    }

    public static boolean hasFeatureVFPv3() {
        return mHasFeatureVFPv3;
    }

    public static boolean hasFeatureNEON() {
    	// Logs on every call, not only once at load.
    	Log.i(tag, "hasFeatureNEON: " + mHasFeatureNEON);
        return mHasFeatureNEON;
    }

    public static boolean hasFeatureVFP() {
        return mHasFeatureVFP;
    }
	
	// helper function for scanning the CPU info
	private static final String extractValue(final String line, final String key) {
		String result = null;
		if ((line != null) && (line.length() > 0) && (key != null) && (key.length() > 0)) {
			if (key.length() > 1) {
				final StringTokenizer tokens = new StringTokenizer(line, key);
				while (tokens.hasMoreTokens()) {
					result = tokens.nextToken();
				}
			} else {
				final String[] array = line.split(key);
				if ((array != null) && (array.length >= 2)) {
					result = array[1].trim();
				}
			}
		}
    	return result;
	}
    

}
