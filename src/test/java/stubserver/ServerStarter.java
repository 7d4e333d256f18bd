/* Starts the stand-in for the SDK's servers (stubserver.StubServer) before the tests run; surefire names this listener. */
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ServerStarter extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        StubServer.start();
    }
}
