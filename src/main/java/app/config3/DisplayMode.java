/*
 * Holds a display mode of 1 or 2 and an enabled flag, shared through one static instance.
 */
package app.config3;

public class DisplayMode {
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    public int mode = MODE_ONE;
    public boolean enabled = true;

    public static DisplayMode getInstance() {
        return InstanceHolder.getInstance();
    }

    public boolean isSecondMode() {
        return mode == MODE_TWO;
    }

    public void setSecondMode() {
        mode = MODE_TWO;
    }

    public void setFirstMode() {
        mode = MODE_ONE;
    }

    public static class InstanceHolder {
        /**
         * Created when the holder class is first initialized; every getInstance call returns this
         * same object.
         */
        public static DisplayMode instance = new DisplayMode();

        public static DisplayMode getInstance() {
            return instance;
        }
    }
}
