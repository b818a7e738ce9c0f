/*
 * Declares exit and refresh callback interfaces; hosting activities are checked for the exit one.
 */
package unnamed;

public class WeatherCallbacks {
    public interface ExitListener {
        void onExit();
    }
    public interface RefreshListener {
        void onRefresh();
    }
}
