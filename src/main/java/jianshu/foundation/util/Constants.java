package jianshu.foundation.util;

public class Constants {

    /**
     * What a home-screen shortcut opens.
     */
    public enum SHORTCUT_TYPE {
        COLLECTION, USER, USER_CENTER
    }
}
