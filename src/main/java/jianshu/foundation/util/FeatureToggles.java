package jianshu.foundation.util;

/**
 * Features that can be switched off; each is on unless its "feature_<name>" setting says false.
 */
public enum FeatureToggles {
    PUSH_HELP, ALARM_PUSH;

    public boolean isEnabled() {
        return SettingsPrefs.getBoolean("feature_" + name(), true);
    }
}
