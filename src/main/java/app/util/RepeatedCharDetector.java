/*
 * Counts each character of a string in a map and reports whether any count exceeds a limit,
 * optionally folding case so the upper and lower forms of a letter share one count.
 */
package app.util;

import java.util.HashMap;

public final class RepeatedCharDetector {
    // Returns true if any character occurs more than maxOccurrences times.
    public static boolean hasRepeatedChars(String str, int maxOccurrences, boolean isCaseSensitive) {
        // A zero limit turns the check off; a negative one flags any non-empty string, since every
        // count is at least 1.
        if (maxOccurrences == 0) {
            return false;
        }
        HashMap<Character, Integer> hashMap = new HashMap<>();
        for (char c : str.toCharArray()) {
            if (!isCaseSensitive) {
                char lowerCase = Character.toLowerCase(c);
                if (hashMap.containsKey(lowerCase) || hashMap.containsKey(Character.toUpperCase(lowerCase))) {
                    hashMap.put(lowerCase, (hashMap.get(lowerCase) + 1));
                } else {
                    hashMap.put(lowerCase, 1);
                }
            } else if (hashMap.containsKey(c)) {
                hashMap.put(c, (hashMap.get(c) + 1));
            } else {
                hashMap.put(c, 1);
            }
        }
        for (Integer num : hashMap.values()) {
            // Example: "aAb" with limit 1 gives true when case is ignored ('a' is counted twice
            // and 2 >= 2) and false when case counts.
            if (num != null && num >= maxOccurrences + 1) {
                return true;
            }
        }
        return false;
    }
}
