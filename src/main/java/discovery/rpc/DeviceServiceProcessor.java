/*
 * Serves DeviceService calls: it reads a message header from in, picks the branch whose name
 * matches, and decodes that call's args struct. It then invokes the matching DeviceServiceApi
 * method and writes a type 2 reply with the result struct to out. Every branch follows the same
 * order: read args, in.p(), call the service, write header, result, z() and a().b(). An unknown
 * name gets a type 3 reply with code 1. An o.a.b.n.j_2 failure gets a type 3 reply with code 7 and
 * makes the call return false.
 */
package discovery.rpc;

/**
 * RPC Processor for DeviceService.
 */
public class DeviceServiceProcessor <I extends DeviceServiceApi> implements o.a.b.i_2 {

  private DeviceServiceApi service;

  public DeviceServiceProcessor(DeviceServiceApi service) {
    this.service = service;
  }

  @Override
  public boolean a(o.a.b.n.i_2 in, o.a.b.n.i_2 out) throws o.a.b.h_2 {
    return processCall(in, out, null);
  }

  public boolean processCall(o.a.b.n.i_2 in, o.a.b.n.i_2 out, o.a.b.n.h_2 preReadMsg)
      throws o.a.b.h_2 {
    // A caller that has already read the message header passes it in. Then in.o() is skipped, so
    // the header is not read twice.
    o.a.b.n.h_2 msg = preReadMsg;
    if (preReadMsg == null) {
      msg = in.o();
    }

    // seqId is taken before the try, so the catch branch can put the same id on its error reply.
    int seqId = msg.c;

    try {
      if (msg.a.equals("getFullDeviceInfo")) {
        GetFullDeviceInfoArgs args = new GetFullDeviceInfoArgs();
        args.read(in);
        // in.p() runs after the args are read and before the service is called, so the request's
        // input is finished before any service code runs.
        in.p();

        GetFullDeviceInfoResult result = new GetFullDeviceInfoResult();
        result.success = service.getFullDeviceInfo();

        // The reply reuses the request's seqId, which is what ServiceRpcClient compares against
        // its own counter to accept a reply.
        out.a(new o.a.b.n.h_2("getFullDeviceInfo", (byte) 2, seqId));

        result.write(out);
        out.z();
        // Every reply path ends with this same z() followed by a().b() sequence on out.
        out.a().b();
        return true;
      }

      if (msg.a.equals("registerUserListener")) {
        RegisterUserListenerArgs args = new RegisterUserListenerArgs();
        args.read(in);
        in.p();

        RegisterUserListenerResult result = new RegisterUserListenerResult();
        // The service's return is not stored here, so the result is written with no value set.
        service.registerUserListener(args.listener, args.returnUserInfo);

        out.a(new o.a.b.n.h_2("registerUserListener", (byte) 2, seqId));

        result.write(out);
        out.z();
        out.a().b();
        return true;
      }

      if (msg.a.equals("deregisterUserListener")) {
        DeregisterUserListenerArgs args = new DeregisterUserListenerArgs();
        args.read(in);
        in.p();

        DeregisterUserListenerResult result = new DeregisterUserListenerResult();
        service.deregisterUserListener(args.listener);

        out.a(new o.a.b.n.h_2("deregisterUserListener", (byte) 2, seqId));

        result.write(out);
        out.z();
        out.a().b();
        return true;
      }

      if (msg.a.equals("getCurrentUserInfo")) {
        GetCurrentUserInfoArgs args = new GetCurrentUserInfoArgs();
        args.read(in);
        in.p();

        GetCurrentUserInfoResult result = new GetCurrentUserInfoResult();
        result.success = service.getCurrentUserInfo(args.returnUserinfo);

        out.a(new o.a.b.n.h_2("getCurrentUserInfo", (byte) 2, seqId));

        result.write(out);
        out.z();
        out.a().b();
        return true;
      }

      if (msg.a.equals("getLocalService")) {
        GetLocalServiceArgs args = new GetLocalServiceArgs();
        args.read(in);
        in.p();

        GetLocalServiceResult result = new GetLocalServiceResult();
        result.success = service.getLocalService(args.sid);

        out.a(new o.a.b.n.h_2("getLocalService", (byte) 2, seqId));

        result.write(out);
        out.z();
        out.a().b();
        return true;
      }

      if (msg.a.equals("getDeviceServices")) {
        GetDeviceServicesArgs args = new GetDeviceServicesArgs();
        args.read(in);
        in.p();

        GetDeviceServicesResult result = new GetDeviceServicesResult();
        result.success = service.getDeviceServices();

        out.a(new o.a.b.n.h_2("getDeviceServices", (byte) 2, seqId));

        result.write(out);
        out.z();
        out.a().b();
        return true;
      }

      if (msg.a.equals("exchangeDeviceServices")) {
        ExchangeDeviceServicesArgs args = new ExchangeDeviceServicesArgs();
        args.read(in);
        in.p();

        ExchangeDeviceServicesResult result = new ExchangeDeviceServicesResult();
        result.success = service.exchangeDeviceServices(args.deviceServices, args.explorerId);

        out.a(new o.a.b.n.h_2("exchangeDeviceServices", (byte) 2, seqId));

        result.write(out);
        out.z();
        out.a().b();
        return true;
      }

      if (msg.a.equals("getDeviceServicesBySid")) {
        GetDeviceServicesBySidArgs args = new GetDeviceServicesBySidArgs();
        args.read(in);
        in.p();

        GetDeviceServicesBySidResult result = new GetDeviceServicesBySidResult();
        result.success = service.getDeviceServicesBySid(args.sid);

        out.a(new o.a.b.n.h_2("getDeviceServicesBySid", (byte) 2, seqId));

        result.write(out);
        out.z();
        out.a().b();
        return true;
      }

      if (msg.a.equals("remoteServicesFound")) {
        RemoteServicesFoundArgs args = new RemoteServicesFoundArgs();
        args.read(in);
        in.p();

        RemoteServicesFoundResult result = new RemoteServicesFoundResult();
        service.remoteServicesFound(args.device, args.services, args.explorerId);

        out.a(new o.a.b.n.h_2("remoteServicesFound", (byte) 2, seqId));

        result.write(out);
        out.z();
        out.a().b();
        return true;
      }

      if (msg.a.equals("remoteServicesLost")) {
        RemoteServicesLostArgs args = new RemoteServicesLostArgs();
        args.read(in);
        in.p();

        RemoteServicesLostResult result = new RemoteServicesLostResult();
        service.remoteServicesLost(args.device, args.services, args.explorerId);

        out.a(new o.a.b.n.h_2("remoteServicesLost", (byte) 2, seqId));

        result.write(out);
        out.z();
        out.a().b();
        return true;
      }

      if (msg.a.equals("getDataExporterFor")) {
        GetDataExporterForArgs args = new GetDataExporterForArgs();
        args.read(in);
        in.p();

        GetDataExporterForResult result = new GetDataExporterForResult();
        result.success = service.getDataExporterFor(args.sid);

        out.a(new o.a.b.n.h_2("getDataExporterFor", (byte) 2, seqId));

        result.write(out);
        out.z();
        out.a().b();
        return true;
      }

      // unknown method: skip its arguments and reply with an exception
      o.a.b.n.l_2.a(in, (byte) 12);
      // The unknown method's arguments are skipped first, so the input is consumed before the
      // error reply is written.
      in.p();

      // The error message names the method, for example "Invalid method name: 'foo'" for a call
      // named foo.
      o.a.b.c x = new o.a.b.c(1, "Invalid method name: '" + msg.a +
              "'");
      out.a(new o.a.b.n.h_2(msg.a, (byte) 3, msg.c));
      x.a(out);
      out.z();
      out.a().b();
      return true;
    } catch (o.a.b.n.j_2 e) {
      in.p();

      o.a.b.c x = new o.a.b.c(7, e.getMessage());
      out.a(new o.a.b.n.h_2(msg.a, (byte) 3, seqId));
      x.a(out);
      out.z();
      out.a().b();
      return false;
    }
  }

}
