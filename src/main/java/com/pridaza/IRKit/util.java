/*
 * String comparison helpers, a joiner for IR duration arrays and a country-code check.
 */
package com.pridaza.IRKit;

class util {

    // String 相等
    public static boolean strCmp(String first, String second) {
        // first must not be null; a null second simply gives false.
        return first.equals(second);
    }

    // String 相等 但 忽略大小寫
    public static boolean striCmp(String first, String second) {
        return first.equalsIgnoreCase(second);
    }

    private static boolean isLastHight(int lens) {
        // True when lens is odd, so the last entry has the same index parity as the first.
        return (lens & 1) == 1;    //即(x%2==1)
    }

    /**
     * With an odd-length first, its last entry and second's first entry are summed into one slot
     * to keep the alternation; {10,20,30} and {5,6} give {10,20,35,6}. With an even length, the
     * arrays are simply concatenated. The odd case needs at least one entry in second.
     */
    public static int[] CombineIRWave(int[] first, int[] second) {

        int[] rst;

        if (isLastHight(first.length)) {

            rst = new int[first.length + second.length - 1];

            int i;

            for (i = 0; i < first.length; ++i) {
                rst[i] = first[i];
            }

            rst[i - 1] += second[0];

            for (int j = 1; j < second.length; ++j, ++i) {
                rst[i] = second[j];
            }

            return rst;
        } else {
            rst = new int[first.length + second.length];

            int i = 0;

            for (i = 0; i < first.length; ++i) {
                rst[i] = first[i];
            }

            for (int j = 0; j < second.length; ++j, ++i) {
                rst[i] = second[j];
            }

            return rst;
        }
    }

    /**
     * Only the exact lowercase codes tw, en and cn pass; anything else, including TW, falls back
     * to en, and country must not be null.
     */
    public static String VerifyCountry(String country) {

        if (strCmp(country, "tw")) {
            return country;
        } else if (strCmp(country, "en")) {
            return country;
        }
        if (strCmp(country, "cn")) {
            return country;
        }

        return "en";
    }

}
