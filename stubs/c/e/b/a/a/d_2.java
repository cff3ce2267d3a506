/*
 * Stand-in for an ad SDK's ad request and its builder, under the names that the app calls.
 */
package c.e.b.a.a;

import java.util.ArrayList;
import java.util.List;

public class d_2 {

    public List<String> testDevices;

    public d_2(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class a_2 {

        public List<String> testDevices = new ArrayList<>();

        // Adds a test device.
        public a_2 c(String testDevice) {
            testDevices.add(testDevice);
            return this;
        }

        // Builds the request.
        public d_2 d() {
            return new d_2(testDevices);
        }
    }
}
