package app.voice.keyboard.common;

/**
 * The setup flow's state, shared by the setup screens for the life of the process.
 */
public class AppState {

    // "Splash" until the user starts the enable step, then "Enable".
    public static String screenState = "Splash";
    /**
     * Zero until setNextTime is called.
     */
    public static long nextTime;
    /**
     * In hours; read through getIntervalHours.
     */
    public static int intervalHours = 2;

    public static String getScreenState() {
        return screenState;
    }

    public static void setScreenState(String state) {
        screenState = state;
    }

    public static void setNextTime(long time) {
        nextTime = time;
    }

    public static int getIntervalHours() {
        return intervalHours;
    }
}
