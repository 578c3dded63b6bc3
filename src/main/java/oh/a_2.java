/*
 * Overrides the inherited two-throwable method so that, when the SDK level is 19 or higher or
 * unknown, the second throwable is attached to the first with addSuppressed; lower levels fall
 * back to the superclass. The level is read once, reflectively, by the nested holder's static
 * initializer.
 */
package oh;

import java.lang.reflect.Field;

import th.k_2;

public class a_2 extends nh.a_2 {

    private static final class a_3 {

        public static final a_3 a = new a_3();
        public static final Integer b;

        // Reads Build.VERSION.SDK_INT reflectively; stays null when it is unavailable or not positive.
        static {
            Integer sdkInt;
            try {
                Class<?> buildClass = Class.forName("android.os.Build$VERSION");
                Field field = buildClass.getField("SDK_INT");
                Object value = field.get(null);
                sdkInt = value instanceof Integer ? (Integer) value : null;
            } catch (Throwable e) {
                sdkInt = null;
            }

            b = sdkInt != null && sdkInt > 0 ? sdkInt : null;
        }
    }

    private final boolean c(int reqVer) {
        Integer sdkInt = a_3.b;
        // A null level, as when the Build class cannot be found, passes every check; for example,
        // level 18 with reqVer 19 returns false.
        return sdkInt == null || sdkInt >= reqVer;
    }

    @Override
    public void a(Throwable thisThrowable, Throwable exception) {
        k_2.g(thisThrowable, "cause");
        k_2.g(exception, "exception");
        if (c(19)) {
            thisThrowable.addSuppressed(exception);
        } else {
            super.a(thisThrowable, exception);
        }
    }
}
