import com.hp.util.health.Health;
import com.hp.util.health.HealthUtils;
import com.hp.util.health.State;
import com.hp.util.health.StateAggregator;

/**
 * A caller's use: its own categories and Health subclass, states, the aggregate, and a blueprint round trip.
 */
public class HealthExample {

    public enum Part { DISK, FAN, POWER }

    /** Public, with a public no-arg constructor: decode builds it by reflection. */
    public static class ServerHealth extends Health<Part> {
        @Override
        protected Class<Part> getCategoryEnumClass() {
            return Part.class;
        }
    }

    public static void main(String[] args) {
        ServerHealth health = new ServerHealth();
        health.setState(Part.DISK, State.WARNING);
        health.setState(Part.FAN, State.CRITICAL);
        new StateAggregator().aggregate(health);

        String blueprint = HealthUtils.encode(health);
        Health<Part> decoded = HealthUtils.decode(blueprint);

        System.out.println("blueprint: " + blueprint);
        System.out.print(decoded.toDebugString());
        System.out.println("equal to the original: " + decoded.equals(health));
    }
}
