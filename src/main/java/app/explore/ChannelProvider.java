/*
 * Lazily creates one shared instance whose getChannel reports LocaleHelper's getLanguageCode2
 * value for the given context as the channel.
 */
package app.explore;

import android.content.Context;
import app.locale.LocaleHelper;

public class ChannelProvider {

    private static ChannelProvider provider;

    private ChannelProvider() {
    }

    public static ChannelProvider getInstance() {
        if (provider == null) {
            provider = new ChannelProvider();
        }
        return provider;
    }

    public String getChannel(Context context) {
        return LocaleHelper.INSTANCE.getLanguageCode2(context);
    }
}
