package app.constants;

/**
 * Names of remote configuration switches.
 */
public class RemoteKeys {
    public static final String FEATURE_SWITCH = "feature_switch";
}
