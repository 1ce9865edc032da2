/*
 * Turns arbitrary text into names usable on a file system, in two ways: makeFilesystemSafe swaps a
 * fixed set of path, wildcard and quoting characters one-for-one for underscores, while
 * makeFilesystemSafeID keeps only ASCII letters, digits, underscore and hyphen.
 */
package com.fennerix.location;

import java.util.HashMap;
import java.util.Map;

public class FileUtil
{
    private static Map<Character,Character> charMap = new HashMap<Character,Character>();
    static {
        charMap.put('/', '_');
        charMap.put('\\', '_');
        charMap.put('?', '_');
        charMap.put('%', '_');
        charMap.put('*', '_');
        charMap.put(':', '_');
        charMap.put('|', '_');
        charMap.put('\"', '_');
        charMap.put('<', '_');
        charMap.put('>', '_');
    }
    
    public static String makeFilesystemSafe(String src)
    {
        // Trimming comes first, so a trailing dot followed by spaces is still removed; only one
        // dot is dropped, so "a.." becomes "a.".
        src = src.trim();
        
        if (src.endsWith("."))
            src = src.substring(0, src.length() - 1);
        
        char[] ca = src.toCharArray();
        // Every character is copied or replaced one-for-one, so the result is as long as the
        // trimmed input, e.g. "a/b:c" becomes "a_b_c".
        char[] caOut = new char[ca.length];
        
        for( int i = 0; i < ca.length; i++ ){
            char c = ca[i];
            Character charMapped = charMap.get(c);
            if( charMapped != null ){
                caOut[i] = charMapped;
                continue;
            }
            
            caOut[i] = c;
        }
            
        return new String(caOut);
    }
    
    public static String makeFilesystemSafeID(String id) {
        if (id == null) {
            return null;
        }
        // Each run of disallowed characters collapses into one underscore, e.g. " my id!! "
        // becomes "my_id_".
        return id.trim().replaceAll("[^a-zA-Z0-9_-]+", "_");
    }
}
