/*
 * Formats v as a truncated whole percentage of p, for example 3 of 8 as "37%", or "--/--" when
 * that is zero or less; p must be nonzero.
 */
package hd.uhd.amoled.wallpapers.best.quality.utils;

public final class PercentFormatter
{
    public static String formatPercent(long v, long p) {
        p = v * 100 / p;

        if ( p <= 0) {
            return "--/--";
        }

        return p+"%";
    }


}
