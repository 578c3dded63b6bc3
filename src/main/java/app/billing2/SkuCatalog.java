/*
 * Holds the fixed product catalog as public constants, each computed by TextDecoder when the class
 * is first initialised. Parallel arrays of eight entries describe each product by index, and
 * skuList sets the order. SkuLookup reads skuList and cachedRewards together, and copySkuList
 * hands out a modifiable copy of skuList.
 */
package app.billing2;

import app.lifecycle.TextDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SkuCatalog {
    /**
     * Every decode in this class runs once, in the static initialiser. If TextDecoder throws, the
     * first use of SkuCatalog fails with an initialisation error rather than a normal exception.
     */
    public static final String catalogKey = TextDecoder.decode("A3IRZi1rDHkxcxJiFWMdaQVlbnRLcGU=", "testflag");
    public static final String altSku101 = TextDecoder.decode("VzlaOTk=", "testflag");
    public static final String altSku202 = TextDecoder.decode("VzNBLko4", "testflag");
    public static final String altSku301 = TextDecoder.decode("VzVNLks5", "testflag");
    public static final String altSku203 = TextDecoder.decode("VzFFLko4", "testflag");
    public static final String altSku302 = TextDecoder.decode("VzJNLks5", "testflag");
    public static final String altSku102 = TextDecoder.decode("VzdaOTk=", "testflag");
    public static final String altSku204 = TextDecoder.decode("VzNNLks5", "testflag");
    public static final String altSku205 = TextDecoder.decode("VzJNLks5", "testflag");
    public static final String extraSku101 = TextDecoder.decode("XW0bbgZoBXk=", "testflag");
    public static final String extraSku202 = TextDecoder.decode("XWIBeQJsCG5AeQJhFGx5", "testflag");
    public static final String extraSku301 = TextDecoder.decode("XWIBeQJsCG5AbA5mA3QGbWU=", "testflag");
    public static final String extraSku203 = TextDecoder.decode("XWIBeQJsCG4dZQRvCGQbaQplH3lXYS1seQ==", "testflag");
    public static final String extraSku302 = TextDecoder.decode("XWIBeQJsCG4dZQRvCGQbaQplH2xbZjp0HW1l", "testflag");
    public static final String extraSku102 = TextDecoder.decode("XXAGbx9vHWkBbkltCW4baAt5", "testflag");
    public static final String extraSku204 = TextDecoder.decode("XXkRYQBseQ==", "testflag");
    public static final String extraSku205 = TextDecoder.decode("XXAGbx9vHWkBbkl5A2EdbHk=", "testflag");
    private static final String reservedSku = TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuZw==", "testflag");
    public static final String sku101 = TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4Zbwt0G2x5", "testflag");
    public static final String sku202 = TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4WdRxwH2EaLgplFXIeeQ==", "testflag");
    public static final String sku301 = TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4WdRxwH2EaLh9pEmUGaQRl", "testflag");
    public static final String sku203 = TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4WdRxwH2EacxZjG24WdABtCy4eZQdyA3k=", "testflag");
    public static final String sku302 = TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4WdRxwH2EacxZjG24WdABtCy4LaQBlG2kKZQ==", "testflag");
    public static final String sku102 = TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4EcgptHHQdbx0uGW8cdAFseQ==", "testflag");
    public static final String sku204 = TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4NZQRyH3k=", "testflag");
    public static final String sku205 = TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4EcgptHHQdbx0uDWUTcgV5", "testflag");

    public static final String catalogData = TextDecoder.decode("Pkk9QjtqKE4sZwxxDmsGR153AUJzURpGNUEqQzJRTEE-ST1CMWciQy9RIkELUitFBlBdQmZIK0whaQRJNC8mUBlSFjQbUFpuDWFMOSlKPkcXZnVTBnAPU0ZrHEoxaQ5HKTQFbAJSKk4WeCp3Fm0XaihNUCtAcypsA3IRUUd6RVREThJ1A1kxeTpqElUhWQJOFVN2MmQzanclOARiCmUWZRBtIzcYOCVZFkMgOSdDJFIQbmM2QlIrcxxGFHUFUkErNW0nSQdzMzIMLyNICUtEaCV2fVl1NjcvHWtVNQAvN244RB83CnkCSl5zIG4vYjd0IU9yVHV4b0hBSiNvBlEcUEJRMVA9cANzXkNWcTRrB0IjakB4SjYbVBtkIXUZMRM2WGYzVBRnPlQsODNLD28DUjRHA251MzxjDDhXOEMxNXcCNCdDJFkPMCV0PTRVVT5EVWdDZ2dkDXICZSNjATY9UxxWBjQWZF1xH0ouMQFDDTAMY0hjZ2I8UUUxEEc8RBlOIlE9RDNRKEI=", "testflag");

    /**
     * Sets the index order for extraSkus, labels, altSkus, prices and cachedRewards: entry i of
     * each of those belongs to skuList[i]. Any reorder, insert or removal must be made in all six
     * arrays together, or SkuLookup will return the code of another product. Because final fixes
     * only the array reference, any caller can still overwrite elements.
     */
    public static final String[] skuList = {
            sku101, sku202, sku301, sku203, sku302, sku102, sku204, sku205};

    /**
     * Holds a second identifier for each skuList entry, in the same order.
     */
    public static final String[] extraSkus = {extraSku101, extraSku202, extraSku301, extraSku203, extraSku302, extraSku102, extraSku204, extraSku205};

    /**
     * Holds one label per skuList entry, in the same order. Several entries are built from the
     * same encoded input.
     */
    public static final String[] labels = {TextDecoder.decode("Hm8adBpsEDEMYRRl", "testflag"), TextDecoder.decode("HW8=", "testflag"),
            TextDecoder.decode("HW8=", "testflag"), TextDecoder.decode("HW8=", "testflag"), TextDecoder.decode("HW8=", "testflag"),
            TextDecoder.decode("Hm8adBpsEDIMYRRl", "testflag"), TextDecoder.decode("CmUVch55W2IPc2U=", "testflag"),
            TextDecoder.decode("CmUVch55WGIPc2U=", "testflag")};

    /**
     * Holds another identifier for each skuList entry, aligned by index with skuList.
     */
    public static final String[] altSkus = {altSku101, altSku202, altSku301, altSku203, altSku302, altSku102, altSku204, altSku205};

    /**
     * Holds one long value per skuList entry, in the same order. For example, index 0, which
     * belongs to sku101, holds 9990000.
     */
    public static final long[] prices = {9990000, 35880000, 59990000, 11880000, 29990000, 7990000, 39990000, 29990000};

    /**
     * SkuLookup.indexOfSku returns the value at the matched index. For example, a match on sku301
     * at index 2 gives 301. Each value repeats the number in the name of the sku constant at that
     * index.
     */
    public static final int[] cachedRewards = {101, 202, 301, 203, 302, 102, 204, 205};

    /**
     * Copies the elements into a new ArrayList, so callers can add, remove or reorder entries
     * without changing the shared skuList array.
     */
    public static List<String> copySkuList() {
        List<String> skus = new ArrayList(skuList.length);
        skus.addAll(Arrays.asList(skuList));
        return skus;
    }
}
