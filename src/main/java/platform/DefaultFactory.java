/*
 * Factory handed to WhisperConfigParser in AndroidPlatform.initialize. It turns each
 * ProtocolRequest into a DialApplicationLauncher and each ServiceInfo into a ServiceLauncher, and
 * holds no state.
 */
package platform;

import auth.device.ServiceLauncher;
import cymeren.dial.DialApplicationLauncher;
import app.discovery.DescribedLifecycle;
import app.discovery.ServiceDescribed;

/**
 * Default factory which creates launchers for DIAL applications and hosted services.
 */
class DefaultFactory implements LauncherFactory {

    @Override
    public DescribedLifecycle createLifecycle(ProtocolRequest ai) {
        return new DialApplicationLauncher(ai);
    }

    @Override
    public ServiceDescribed createService(ServiceInfo su) {
        return new ServiceLauncher(su);
    }

}
