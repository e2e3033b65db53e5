/*
 * Runs each DeviceServiceApi method as one remote call over an output and an input protocol. Every
 * method takes the same steps in order: increment seqId, write a header with the method name, type
 * 1 and that id, write the matching Args, call z() and then a().b() on the output, and read a
 * reply header from the input. A type-3 reply is read into an o.a.b.c and thrown. Any other reply
 * must carry the id just sent in its c before the matching Result is read and p() is called. All
 * calls share seqId and both protocols with no locking, so one call must finish before the next
 * starts on the same client.
 */
package discovery.rpc;

import java.util.List;

/**
 * RPC client for the device service calls: each call is written to the output
 * protocol and its reply is read back from the input protocol.
 */
@SuppressWarnings("all")
public class DeviceServiceClient implements o.a.b.l_2, DeviceServiceApi {

    /**
     * Replies are read here, the header first and then the Result or exception body; it may be the
     * very object held in outputProtocol.
     */
    protected o.a.b.n.i_2 inputProtocol;
    protected o.a.b.n.i_2 outputProtocol;
    /**
     * Starts at 0 and is pre-incremented, so the first call sends 1 and the value compared with
     * the reply is the one just written. After Integer.MAX_VALUE it wraps to Integer.MIN_VALUE and
     * is still compared as written.
     */
    protected int seqId;

    /**
     * No null checks are made here; a null protocol throws NullPointerException at the first call
     * instead.
     */
    public DeviceServiceClient(o.a.b.n.i_2 iprot, o.a.b.n.i_2 oprot) {
        
        this.inputProtocol = iprot;
        this.outputProtocol = oprot;
    }

    /**
     * The one call with no try block: whatever it throws leaves directly rather than through
     * rethrowUnchecked, and o.a.b.h_2 is the checked type its signature declares.
     */
    @Override
    public DeviceServiceList exchangeDeviceServices(DeviceServiceList services, String appId) throws o.a.b.h_2 {
        
        // message type 1 is a call
        outputProtocol.a(new o.a.b.n.h_2("exchangeDeviceServices", (byte) 1, ++seqId));
        new ExchangeDeviceServicesArgs(services, appId).write(outputProtocol);
        // Each method runs z() and then a().b() on the output after writing its Args and before
        // reading anything from the input.
        outputProtocol.z();
        outputProtocol.a().b();

        o.a.b.n.h_2 msg = inputProtocol.o();

        // message type 3 is an exception reply
        if (msg.b == 3) {
            // p() follows the exception body just as it follows a Result body, so both reply paths
            // end with the same call before control leaves.
            o.a.b.c ex = o.a.b.c.b(inputProtocol);
            inputProtocol.p();
            throw ex;
        }

        // Checked only after the type-3 branch, so an exception reply is thrown whatever its c.
        // Example: after two earlier calls this one sends 3; a normal reply whose c is 2 raises
        // the out of sequence error, and its Result is never read.
        if (msg.c != seqId) {
            throw new o.a.b.c(4, "exchangeDeviceServices failed: out of sequence response");
        }

        ExchangeDeviceServicesResult result = new ExchangeDeviceServicesResult();
        result.read(inputProtocol);
        inputProtocol.p();

        // A Result whose success is null, including one that read no fields, ends in the unknown
        // result error, so this method never returns null.
        if (result.success != null) {
            return result.success;
        }

        throw new o.a.b.c(5, "exchangeDeviceServices failed: unknown result");
    }
    @Override
    public UserInfo getCurrentUserInfo(boolean listenMe) {
        try {
            outputProtocol.a(new o.a.b.n.h_2("getCurrentUserInfo", (byte) 1, ++seqId));
            new GetCurrentUserInfoArgs(listenMe).write(outputProtocol);
            outputProtocol.z();
            outputProtocol.a().b();

            o.a.b.n.h_2 msg = inputProtocol.o();

            if (msg.b == 3) {
                o.a.b.c ex = o.a.b.c.b(inputProtocol);
                inputProtocol.p();
                throw ex;
            }

            if (msg.c != seqId) {
                throw new o.a.b.c(4, "getCurrentUserInfo failed: out of sequence response");
            }

            GetCurrentUserInfoResult result = new GetCurrentUserInfoResult();
            result.read(inputProtocol);
            inputProtocol.p();

            if (result.success != null) {
                return result.success;
            }

            throw new o.a.b.c(5, "getCurrentUserInfo failed: unknown result");
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }
    @Override
    public void remoteServicesFound(Device from, List<Service> services, String appId) {
        try {
            outputProtocol.a(new o.a.b.n.h_2("remoteServicesFound", (byte) 1, ++seqId));
            new RemoteServicesFoundArgs(from, services, appId).write(outputProtocol);
            outputProtocol.z();
            outputProtocol.a().b();

            o.a.b.n.h_2 msg = inputProtocol.o();

            if (msg.b == 3) {
                o.a.b.c ex = o.a.b.c.b(inputProtocol);
                inputProtocol.p();
                throw ex;
            }

            if (msg.c != seqId) {
                throw new o.a.b.c(4, "remoteServicesFound failed: out of sequence response");
            }

            // Nothing from the Result is used; reading it and calling p() keeps the same reply
            // steps as the calls that return a value.
            RemoteServicesFoundResult result = new RemoteServicesFoundResult();
            result.read(inputProtocol);
            inputProtocol.p();

            return;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }
    @Override
    public void registerUserListener(DeviceCallback callback, boolean identifyMe) {
        try {
            outputProtocol.a(new o.a.b.n.h_2("registerUserListener", (byte) 1, ++seqId));
            new RegisterUserListenerArgs(callback, identifyMe).write(outputProtocol);
            outputProtocol.z();
            outputProtocol.a().b();

            o.a.b.n.h_2 msg = inputProtocol.o();

            if (msg.b == 3) {
                o.a.b.c ex = o.a.b.c.b(inputProtocol);
                inputProtocol.p();
                throw ex;
            }

            if (msg.c != seqId) {
                throw new o.a.b.c(4, "registerUserListener failed: out of sequence response");
            }

            RegisterUserListenerResult result = new RegisterUserListenerResult();
            result.read(inputProtocol);
            inputProtocol.p();

            return;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }
    @Override
    public DeviceServiceList getDeviceServicesBySid(String sid) {
        try {
            outputProtocol.a(new o.a.b.n.h_2("getDeviceServicesBySid", (byte) 1, ++seqId));
            new GetDeviceServicesBySidArgs(sid).write(outputProtocol);
            outputProtocol.z();
            outputProtocol.a().b();

            o.a.b.n.h_2 msg = inputProtocol.o();

            if (msg.b == 3) {
                o.a.b.c ex = o.a.b.c.b(inputProtocol);
                inputProtocol.p();
                throw ex;
            }

            if (msg.c != seqId) {
                throw new o.a.b.c(4, "getDeviceServicesBySid failed: out of sequence response");
            }

            GetDeviceServicesBySidResult result = new GetDeviceServicesBySidResult();
            result.read(inputProtocol);
            inputProtocol.p();

            if (result.success != null) {
                return result.success;
            }

            throw new o.a.b.c(5, "getDeviceServicesBySid failed: unknown result");
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }
    @Override
    public void remoteServicesLost(Device from, List<Service> services, String appId) {
        try {
            outputProtocol.a(new o.a.b.n.h_2("remoteServicesLost", (byte) 1, ++seqId));
            new RemoteServicesLostArgs(from, services, appId).write(outputProtocol);
            outputProtocol.z();
            outputProtocol.a().b();

            o.a.b.n.h_2 msg = inputProtocol.o();

            if (msg.b == 3) {
                o.a.b.c ex = o.a.b.c.b(inputProtocol);
                inputProtocol.p();
                throw ex;
            }

            if (msg.c != seqId) {
                throw new o.a.b.c(4, "remoteServicesLost failed: out of sequence response");
            }

            RemoteServicesLostResult result = new RemoteServicesLostResult();
            result.read(inputProtocol);
            inputProtocol.p();

            return;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }
    @Override
    public void deregisterUserListener(DeviceCallback callback) {
        try {
            outputProtocol.a(new o.a.b.n.h_2("deregisterUserListener", (byte) 1, ++seqId));
            new DeregisterUserListenerArgs(callback).write(outputProtocol);
            outputProtocol.z();
            outputProtocol.a().b();

            o.a.b.n.h_2 msg = inputProtocol.o();

            if (msg.b == 3) {
                o.a.b.c ex = o.a.b.c.b(inputProtocol);
                inputProtocol.p();
                throw ex;
            }

            if (msg.c != seqId) {
                throw new o.a.b.c(4, "deregisterUserListener failed: out of sequence response");
            }

            DeregisterUserListenerResult result = new DeregisterUserListenerResult();
            result.read(inputProtocol);
            inputProtocol.p();

            return;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }
    @Override
    public DeviceCallback getDataExporterFor(String sid) {
        try {
            outputProtocol.a(new o.a.b.n.h_2("getDataExporterFor", (byte) 1, ++seqId));
            new GetDataExporterForArgs(sid).write(outputProtocol);
            outputProtocol.z();
            outputProtocol.a().b();

            o.a.b.n.h_2 msg = inputProtocol.o();

            if (msg.b == 3) {
                o.a.b.c ex = o.a.b.c.b(inputProtocol);
                inputProtocol.p();
                throw ex;
            }

            if (msg.c != seqId) {
                throw new o.a.b.c(4, "getDataExporterFor failed: out of sequence response");
            }

            GetDataExporterForResult result = new GetDataExporterForResult();
            result.read(inputProtocol);
            inputProtocol.p();

            if (result.success != null) {
                return result.success;
            }

            throw new o.a.b.c(5, "getDataExporterFor failed: unknown result");
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }
    @Override
    public DeviceServiceList getDeviceServices() {
        try {
            outputProtocol.a(new o.a.b.n.h_2("getDeviceServices", (byte) 1, ++seqId));
            new GetDeviceServicesArgs().write(outputProtocol);
            outputProtocol.z();
            outputProtocol.a().b();

            o.a.b.n.h_2 msg = inputProtocol.o();

            if (msg.b == 3) {
                o.a.b.c ex = o.a.b.c.b(inputProtocol);
                inputProtocol.p();
                throw ex;
            }

            if (msg.c != seqId) {
                throw new o.a.b.c(4, "getDeviceServices failed: out of sequence response");
            }

            GetDeviceServicesResult result = new GetDeviceServicesResult();
            result.read(inputProtocol);
            inputProtocol.p();

            if (result.success != null) {
                return result.success;
            }

            throw new o.a.b.c(5, "getDeviceServices failed: unknown result");
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }
    @Override
    public Service getLocalService(String sid) {
        try {
            outputProtocol.a(new o.a.b.n.h_2("getLocalService", (byte) 1, ++seqId));
            new GetLocalServiceArgs(sid).write(outputProtocol);
            outputProtocol.z();
            outputProtocol.a().b();

            o.a.b.n.h_2 msg = inputProtocol.o();

            if (msg.b == 3) {
                o.a.b.c ex = o.a.b.c.b(inputProtocol);
                inputProtocol.p();
                throw ex;
            }

            if (msg.c != seqId) {
                throw new o.a.b.c(4, "getLocalService failed: out of sequence response");
            }

            GetLocalServiceResult result = new GetLocalServiceResult();
            result.read(inputProtocol);
            inputProtocol.p();

            if (result.success != null) {
                return result.success;
            }

            throw new o.a.b.c(5, "getLocalService failed: unknown result");
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }
    @Override
    public Device getFullDeviceInfo() {
        try {
            outputProtocol.a(new o.a.b.n.h_2("getFullDeviceInfo", (byte) 1, ++seqId));
            new GetFullDeviceInfoArgs().write(outputProtocol);
            outputProtocol.z();
            outputProtocol.a().b();

            o.a.b.n.h_2 msg = inputProtocol.o();

            if (msg.b == 3) {
                o.a.b.c ex = o.a.b.c.b(inputProtocol);
                inputProtocol.p();
                throw ex;
            }

            if (msg.c != seqId) {
                throw new o.a.b.c(4, "getFullDeviceInfo failed: out of sequence response");
            }

            GetFullDeviceInfoResult result = new GetFullDeviceInfoResult();
            result.read(inputProtocol);
            inputProtocol.p();

            if (result.success != null) {
                return result.success;
            }

            throw new o.a.b.c(5, "getFullDeviceInfo failed: unknown result");
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to the type parameter is erased and unchecked, so the compiler accepts throwing
        // any Throwable here without a throws clause. The RuntimeException return type lets
        // callers write throw rethrowUnchecked(e), so the compiler sees their path end, though
        // this method never returns normally.
        throw (T) thrown;
    }

    /**
     * Gives a client whose input and output are the same protocol, so requests and replies pass
     * through one object.
     */
    public static class Factory implements o.a.b.m_2<DeviceServiceClient> {
        
        @Override
        public DeviceServiceClient a(o.a.b.n.i_2 prot) {
            return new DeviceServiceClient(prot, prot);
        }
    }
}
