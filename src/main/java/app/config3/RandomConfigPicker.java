/*
 * Returns configuration strings, either fixed ones from TextDecoder.decode or one drawn from a
 * list. Each pick method pairs with one private builder, which rebuilds and decodes its list on
 * every call. The pick method then creates a new Random and indexes the list with nextInt(size),
 * so every entry is equally likely.
 */
package app.config3;

import java.util.ArrayList;
import java.util.Random;

import app.lifecycle.TextDecoder;

public class RandomConfigPicker {
    /**
     * 从列表中随机返回一个解码后的字符串
     */
    public static String pickRandomKey() {
        ArrayList<String> keys = buildSingleKeyList();
        // The list has one entry, so nextInt(1) is always 0 and the same string comes back on
        // every call.
        return keys.get(new Random().nextInt(keys.size()));
    }

    /**
     * 从列表中随机返回一个解码后的字符串
     */
    public static String pickRandomUrl() {
        ArrayList<String> urls = buildUrlList();
        // With eight entries nextInt(8) yields 0 to 7; for example, 3 selects the fourth literal
        // added in buildUrlList.
        return urls.get(new Random().nextInt(urls.size()));
    }

    public static String getDefaultName() {
        return TextDecoder.decode("RDBMMkY3", "testflag");
    }
    public static String pickRandomToken() {
        ArrayList<String> tokens = buildTokenList();
        // Three entries make each token come back with probability one third.
        return tokens.get(new Random().nextInt(tokens.size()));
    }

    public static String getDefaultSuffix() {
        return TextDecoder.decode("RzVFMDE=", "testflag");
    }

    private static ArrayList<String> buildSingleKeyList() {
        ArrayList<String> result = new ArrayList<>();
        result.add(TextDecoder.decode("RDlANUc3", "testflag"));
        return result;
    }

    private static ArrayList<String> buildUrlList() {
        ArrayList<String> result = new ArrayList<>();
        result.add(TextDecoder.decode("RThNNg==", "testflag"));
        result.add(TextDecoder.decode("QjBFMzg=", "testflag"));
        result.add(TextDecoder.decode("QDhMMzc=", "testflag"));
        result.add(TextDecoder.decode("RTRMMQ==", "testflag"));
        result.add(TextDecoder.decode("SjNGMzM=", "testflag"));
        result.add(TextDecoder.decode("QjBGNkcy", "testflag"));
        result.add(TextDecoder.decode("QjBFNkIw", "testflag"));
        result.add(TextDecoder.decode("RjdDNEs4", "testflag"));
        return result;
    }

    private static ArrayList<String> buildTokenList() {
        ArrayList<String> result = new ArrayList<>();
        result.add(TextDecoder.decode("RTVNMA==", "testflag"));
        result.add(TextDecoder.decode("QDBFNTA=", "testflag"));
        result.add(TextDecoder.decode("RjRNMjM=", "testflag"));
        return result;
    }
}
